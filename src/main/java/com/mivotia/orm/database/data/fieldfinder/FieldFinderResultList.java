/*
 * A named ArrayList of FieldFinderResult items that adds no members of its own.
 */
package com.mivotia.orm.database.data.fieldfinder;

import java.util.ArrayList;

public class FieldFinderResultList extends ArrayList<FieldFinderResult> {
}
