package com.mivotia.orm.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Joins another entity (or an array of them) into this one: currentDBFieldName is the column on
 * this entity's table, insideDBFieldName the column on the joined entity's table.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DBJoinModel {
    // The join pairs this column with insideDBFieldName on the joined table.
    String currentDBFieldName();

    String insideDBFieldName();
}
