/*
 * Runtime-visible class annotation naming the database table an entity maps to.
 */
package com.mivotia.orm.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface DBModel {
    String tableName();
}
