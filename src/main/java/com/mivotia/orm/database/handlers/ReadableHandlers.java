/*
 * Maps each DBSupportedTypes constant to a lambda that reads one named column from a ResultSet and
 * stores it into an entity field through Field.set. A new instance is empty until
 * initializeDefaults fills it. Callers pick the handler for a field's type and pass the field,
 * entity, result set and column name. No shown lambda uses the parsedField argument, and none
 * calls setAccessible, so field access is left to the caller.
 */
package com.mivotia.orm.database.handlers;

import com.mivotia.orm.database.DBParsedField;
import com.mivotia.orm.database.DBSupportedTypes;
import com.mivotia.orm.database.interfaces.DBEntity;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.util.HashMap;

public class ReadableHandlers extends HashMap<DBSupportedTypes, ReadableHandler> {


    /**
     * Puts twelve entries; calling it again overwrites the same keys instead of adding more.
     */
    public void initializeDefaults() {
        // Primitive getters return 0 or false for SQL NULL, so NULL columns land as zero values.
        // set unboxes them into a primitive field and keeps them boxed in a wrapper field.
        put(DBSupportedTypes.BYTE, (field, entity, resultSet, resultSetFieldName, parsedField) -> {
            field.set(entity, resultSet.getByte(resultSetFieldName));

        });
        put(DBSupportedTypes.SHORT, (field, entity, resultSet, resultSetFieldName, parsedField) -> {
            field.set(entity, resultSet.getShort(resultSetFieldName));
        });
        put(DBSupportedTypes.INTEGER, (field, entity, resultSet, resultSetFieldName, parsedField) -> {
            field.set(entity, resultSet.getInt(resultSetFieldName));
        });
        put(DBSupportedTypes.LONG, (field, entity, rs, resultSetFieldName, parsedField) -> {
            field.set(entity, rs.getLong(resultSetFieldName));
        });
        put(DBSupportedTypes.FLOAT, (field, entity, resultSet, resultSetFieldName, parsedField) -> {
            // Field.set widens primitives, so a Float read here also fills a double field, but a
            // Double wrapper field rejects it with IllegalArgumentException.
            field.set(entity, resultSet.getFloat(resultSetFieldName));
        });
        put(DBSupportedTypes.DOUBLE, (field, entity, rs, resultSetFieldName, parsedField) -> {
            field.set(entity, rs.getDouble(resultSetFieldName));
        });
        put(DBSupportedTypes.BIGDECIMAL, (field, entity, resultSet, resultSetFieldName, parsedField) -> {
            // getBigDecimal returns null for SQL NULL, so the field is set to null rather than to
            // zero.
            field.set(entity, resultSet.getBigDecimal(resultSetFieldName));
        });
        put(DBSupportedTypes.CHAR, (field, entity, rs, resultSetFieldName, parsedField) -> {
            // Only the first character is kept, e.g. "abc" sets 'a'; a null or empty column leaves
            // the field's current value in place.
            String string = rs.getString(resultSetFieldName);
            if (string != null && string.length() != 0) {
                field.set(entity, string.charAt(0));
            }
        });
        put(DBSupportedTypes.STRING, (field, entity, rs, resultSetFieldName, parsedField) -> {
            field.set(entity, rs.getString(resultSetFieldName));
        });
        put(DBSupportedTypes.BOOLEAN, (field, entity, rs, resultSetFieldName, parsedField) -> {
            field.set(entity, rs.getBoolean(resultSetFieldName));
        });
        put(DBSupportedTypes.BYTE_ARRAY, (field, entity, rs, resultSetFieldName, parsedField) -> {
            field.set(entity, rs.getBytes(resultSetFieldName));
        });

        put(DBSupportedTypes.ENUM, (field, entity, rs, resultSetFieldName, parsedField) -> {
            //helper for enum mapping: the stored name is resolved to the field's enum constant
            String value = rs.getString(resultSetFieldName);
            if (value != null) {
                // valueOf throws IllegalArgumentException when the text names no constant, e.g.
                // "red" against a constant RED; a null column leaves the field unchanged.
                field.set(entity, Enum.valueOf((Class<? extends Enum>) field.getType(), value));
            }
        });
    }
}
