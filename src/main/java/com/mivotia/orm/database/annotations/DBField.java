package com.mivotia.orm.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps an entity field to a table column. Kept at runtime so the entity parser can read it.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DBField {
    String fieldName();

    // The database fills this column, so its value is left out of insert and update values.
    boolean isAutoIncrement() default false;

    /**
     * Marks a field whose class is a Postgres custom type.
     */
    boolean isCustomType() default false;
}
