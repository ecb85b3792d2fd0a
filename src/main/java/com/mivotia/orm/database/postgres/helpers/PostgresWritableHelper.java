/*
 * Builds, once in a static block, the Postgres writers that are added to the defaults, and shares
 * them through getWritableHandlers. One array writer is registered for every type in ARRAY_TYPES
 * and turns any Java array, primitive or not, into an array literal string. The custom type writer
 * gathers the fields marked with CustomTypeField into a composite literal. Both writers bind their
 * literal as Types.OTHER and pass each non-null element through quote.
 */
package com.mivotia.orm.database.postgres.helpers;

import com.mivotia.orm.database.DBParsedField;
import com.mivotia.orm.database.DBSupportedTypes;
import com.mivotia.orm.database.handlers.WritableHandler;
import com.mivotia.orm.database.handlers.WritableHandlers;
import com.mivotia.orm.database.interfaces.DBEntity;
import com.mivotia.orm.database.postgres.annotations.CustomTypeField;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringJoiner;

/**
 * Writers for what Postgres has beyond the defaults: arrays, sent as array literals, and custom
 * types, sent as composite literals of their parts. Both are typed OTHER so the server takes the
 * column's own type.
 */
public class PostgresWritableHelper {

    /**
     * Package-private so that PostgresReadableHelper registers its array reader under exactly
     * these types.
     */
    static final DBSupportedTypes[] ARRAY_TYPES = {DBSupportedTypes.SHORT_ARRAY, DBSupportedTypes.INTEGER_ARRAY,
            DBSupportedTypes.LONG_ARRAY, DBSupportedTypes.FLOAT_ARRAY, DBSupportedTypes.DOUBLE_ARRAY,
            DBSupportedTypes.BOOLEAN_ARRAY, DBSupportedTypes.BIGDECIMAL_ARRAY, DBSupportedTypes.CHAR_ARRAY,
            DBSupportedTypes.STRING_ARRAY, DBSupportedTypes.ENUM_ARRAY};

    private static final WritableHandlers writableHandlers = new WritableHandlers();

    static {
        WritableHandler<Object> arrayHandler = new WritableHandler<Object>() {
            @Override
            public void set(Field field, DBEntity entity, DBParsedField parsedField, int parameterIndex, PreparedStatement preparedStatement) throws Exception {
                set(field.get(entity), parameterIndex, preparedStatement);
            }

            @Override
            public void set(Object value, int index, PreparedStatement preparedStatement) throws SQLException {
                if (value == null) {
                    // A null array is bound as a typed null, not as the empty literal {}.
                    preparedStatement.setNull(index, Types.OTHER);
                    return;
                }
                // e.g. {"1","2"}; enum elements are written by their toString text
                StringBuilder sb = new StringBuilder("{");
                // Reflective Array access lets one writer handle int[], char[] and object arrays
                // alike.
                for (int i = 0; i < Array.getLength(value); i++) {
                    Object element = Array.get(value, i);
                    // A null element is written as the bare NULL keyword, and every other element
                    // is quoted, so a string that reads NULL stays text.
                    sb.append(i == 0 ? "" : ",").append(element == null ? "NULL" : quote(element.toString()));
                }
                preparedStatement.setObject(index, sb.append("}").toString(), Types.OTHER);
            }
        };
        for (DBSupportedTypes type : ARRAY_TYPES) {
            writableHandlers.put(type, arrayHandler);
        }

        writableHandlers.put(DBSupportedTypes.CUSTOM_TYPE, new WritableHandler<Object>() {
            @Override
            public void set(Field field, DBEntity entity, DBParsedField parsedField, int parameterIndex, PreparedStatement preparedStatement) throws Exception {
                set(field.get(entity), parameterIndex, preparedStatement);
            }

            @Override
            public void set(Object value, int index, PreparedStatement preparedStatement) throws SQLException {
                if (value == null) {
                    preparedStatement.setNull(index, Types.OTHER);
                    return;
                }
                // The parts in declaration order, e.g. (5,"EUR"); a null part stays empty, which is NULL
                StringJoiner parts = new StringJoiner(",", "(", ")");
                // Only fields declared on the value's own class are read, and unmarked fields are
                // left out of the literal.
                for (Field part : value.getClass().getDeclaredFields()) {
                    if (part.isAnnotationPresent(CustomTypeField.class)) {
                        // setAccessible lets private parts be read.
                        part.setAccessible(true);
                        try {
                            Object partValue = part.get(value);
                            parts.add(partValue == null ? "" : quote(partValue.toString()));
                        } catch (IllegalAccessException e) {
                            // The reflection failure is wrapped as SQLException, the only checked
                            // exception this set method declares.
                            throw new SQLException("Unable to read custom type field " + part, e);
                        }
                    }
                }
                preparedStatement.setObject(index, parts.toString(), Types.OTHER);
            }
        });
    }

    /**
     * Quotes one element of an array or composite literal, escaping backslashes and quotes.
     */
    private static String quote(String value) {
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again; a"b becomes "a\"b".
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static WritableHandlers getWritableHandlers() {
        return writableHandlers;
    }
}
