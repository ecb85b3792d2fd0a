/*
 * Callback contract that copies one ResultSet column, looked up by name, into a reflected field of
 * an entity.
 */
package com.mivotia.orm.database.handlers;

import com.mivotia.orm.database.DBParsedField;
import com.mivotia.orm.database.interfaces.DBEntity;

import java.lang.reflect.Field;
import java.sql.ResultSet;

public interface ReadableHandler {
    void set(Field field, DBEntity entity, ResultSet resultSet, String fieldName, DBParsedField parsedField) throws Exception;
}
