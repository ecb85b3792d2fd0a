/*
 * Enumerates five aggregate function kinds, SUM through COUNT, as plain constants.
 */
package com.mivotia.orm.database.data;

public enum AggregateFunctionTypes {
    SUM,
    MAX,
    MIN,
    AVG,
    COUNT
}
