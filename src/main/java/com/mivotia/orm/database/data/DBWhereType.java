/*
 * Two logical connectives, OR then AND, held as plain enum constants.
 */
package com.mivotia.orm.database.data;

public enum DBWhereType {
    OR,
    AND;
}
