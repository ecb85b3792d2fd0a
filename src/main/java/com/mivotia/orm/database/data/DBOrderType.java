/*
 * Two sort directions as constants, with DESC declared first at ordinal zero.
 */
package com.mivotia.orm.database.data;

public enum DBOrderType {
    DESC,
    ASC;
}
