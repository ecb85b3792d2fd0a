/*
 * Builds, once in a static block, a WritableHandlers map that holds only an ENUM writer, and
 * shares that one map through getWritableHandlers. The writer reads the field reflectively and
 * binds the enum's toString text as a string parameter.
 */
package com.mivotia.orm.database.mysql.helpers;

import com.mivotia.orm.database.DBParsedField;
import com.mivotia.orm.database.DBSupportedTypes;
import com.mivotia.orm.database.handlers.WritableHandler;
import com.mivotia.orm.database.handlers.WritableHandlers;
import com.mivotia.orm.database.interfaces.DBEntity;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Writers that MySQL needs over the defaults: an enum goes as its text, since the MySQL drivers
 * refuse the default's OTHER-typed value.
 */
public class MysqlWritableHelper {

    private static final WritableHandlers writableHandlers = new WritableHandlers();

    static {
        writableHandlers.put(DBSupportedTypes.ENUM, new WritableHandler<Object>() {
            // The field form only reads the value and passes it to the value form, so both paths
            // bind the same way.
            @Override
            public void set(Field field, DBEntity entity, DBParsedField parsedField, int parameterIndex, PreparedStatement preparedStatement) throws Exception {
                set(field.get(entity), parameterIndex, preparedStatement);
            }

            @Override
            public void set(Object value, int index, PreparedStatement preparedStatement) throws SQLException {
                // A null enum is bound as a VARCHAR null, to match the string type used for set
                // values.
                if (value == null) {
                    preparedStatement.setNull(index, Types.VARCHAR);
                    return;
                }
                preparedStatement.setString(index, value.toString());
            }
        });
    }

    public static WritableHandlers getWritableHandlers() {
        return writableHandlers;
    }
}
