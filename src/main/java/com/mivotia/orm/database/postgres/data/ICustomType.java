/*
 * Contract for objects that are filled in from an array of string field values.
 */
package com.mivotia.orm.database.postgres.data;

public interface ICustomType {
    void initialize(String[] fieldValues);
}
