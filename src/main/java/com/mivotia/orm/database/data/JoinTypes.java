/*
 * Four join kinds as constants, with NONE alongside INNER, LEFT and RIGHT.
 */
package com.mivotia.orm.database.data;

public enum JoinTypes {
    NONE,
    INNER,
    LEFT,
    RIGHT,
}
