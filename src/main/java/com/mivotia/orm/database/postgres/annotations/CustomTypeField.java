/*
 * Runtime-visible field annotation. Its fieldName element has no default, so every use must give
 * it.
 */
package com.mivotia.orm.database.postgres.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CustomTypeField {
    String fieldName();
}
