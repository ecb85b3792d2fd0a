/*
 * Contract for binding a value to a PreparedStatement parameter, either read by reflection from an
 * entity field or passed in directly as type T.
 */
package com.mivotia.orm.database.handlers;

import com.mivotia.orm.database.DBParsedField;
import com.mivotia.orm.database.interfaces.DBEntity;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface WritableHandler<T> {
    void set(Field field, DBEntity entity, DBParsedField parsedField, int parameterIndex, PreparedStatement preparedStatement) throws Exception;

    void set(T value, int index, PreparedStatement preparedStatement) throws SQLException;
}
