/*
 * ArrayList of StringKeyValue entries, built empty or as a copy of any such collection.
 */
package com.mivotia.orm.defaultentityes;

import java.util.ArrayList;
import java.util.Collection;

public class StringKeyValueList extends ArrayList<StringKeyValue> {
    public StringKeyValueList(Collection<? extends StringKeyValue> c) {
        super(c);
    }

    public StringKeyValueList() {
    }
}
