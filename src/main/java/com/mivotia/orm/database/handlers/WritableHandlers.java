/*
 * Maps each DBSupportedTypes constant to a WritableHandler that binds a Java value to a JDBC
 * PreparedStatement parameter. Each field-based set reads the value from the entity by reflection,
 * casts it to the handler's type and delegates to the value-based set, which calls the matching
 * typed setter. A new instance is empty until initializeDefaults fills it. Only STRING,
 * BYTE_ARRAY, CHAR and ENUM turn null into setNull; the numeric and BOOLEAN handlers unbox their
 * argument.
 */
package com.mivotia.orm.database.handlers;

import com.mivotia.orm.database.DBParsedField;
import com.mivotia.orm.database.DBSupportedTypes;
import com.mivotia.orm.database.interfaces.DBEntity;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

/**
 * Keyed by DBSupportedTypes; the index passed to each set follows JDBC's one-based parameter
 * numbering.
 */
public class WritableHandlers extends HashMap<DBSupportedTypes, WritableHandler<?>> {
    /**
     * Registers the same twelve types that ReadableHandlers does; calling it again overwrites
     * entries with equal keys.
     */
    public void initializeDefaults() {
        put(DBSupportedTypes.SHORT, new WritableHandler<Short>() {
            @Override
            public void set(Field field, DBEntity entity, DBParsedField parsedField, int parameterIndex, PreparedStatement preparedStatement) throws Exception {
                // get boxes a primitive field and reads a wrapper field as it is.
                Short value = (Short) field.get(entity);
                set(value, parameterIndex, preparedStatement);
            }

            @Override
            public void set(Short value, int index, PreparedStatement preparedStatement) throws SQLException {
                // Unboxing throws NullPointerException for a null Short, so a null wrapper field
                // is refused.
                preparedStatement.setShort(index, value);
            }
        });

        put(DBSupportedTypes.INTEGER, new WritableHandler<Integer>() {
            @Override
            public void set(Field field, DBEntity entity, DBParsedField parsedField, int parameterIndex, PreparedStatement preparedStatement) throws Exception {
                // The cast throws ClassCastException when the field holds another type, e.g. a
                // Long from a long field registered as INTEGER.
                Integer value = (Integer) field.get(entity);
                set(value, parameterIndex, preparedStatement);
            }

            @Override
            public void set(Integer value, int index, PreparedStatement preparedStatement) throws SQLException {
                // As with SHORT, a null wrapper fails at unboxing; a primitive int field always
                // reads as a non-null Integer.
                preparedStatement.setInt(index, value);
            }
        });

        put(DBSupportedTypes.DOUBLE, new WritableHandler<Double>() {
            @Override
            public void set(Field field, DBEntity entity, DBParsedField parsedField, int parameterIndex, PreparedStatement preparedStatement) throws Exception {
                // Boxed values are never widened, so a float field boxes to Float and fails this
                // Double cast.
                Double value = (Double) field.get(entity);
                set(value, parameterIndex, preparedStatement);
            }

            @Override
            public void set(Double value, int index, PreparedStatement preparedStatement) throws SQLException {
                preparedStatement.setDouble(index, value);
            }
        });
        put(DBSupportedTypes.LONG, new WritableHandler<Long>() {
            @Override
            public void set(Field field, DBEntity entity, DBParsedField parsedField, int parameterIndex, PreparedStatement preparedStatement) throws Exception {

                // field.get returns a Long for both a long and a Long field, so either field kind
                // passes this cast.
                Long value = (Long) field.get(entity);
                set(value, parameterIndex, preparedStatement);
            }

            @Override
            public void set(Long value, int index, PreparedStatement preparedStatement) throws SQLException {
                preparedStatement.setLong(index, value);
            }
        });

        put(DBSupportedTypes.FLOAT, new WritableHandler<Float>() {
            @Override
            public void set(Field field, DBEntity entity, DBParsedField parsedField, int parameterIndex, PreparedStatement preparedStatement) throws Exception {
                Float value = (Float) field.get(entity);
                set(value, parameterIndex, preparedStatement);
            }

            @Override
            public void set(Float value, int index, PreparedStatement preparedStatement) throws SQLException {
                preparedStatement.setFloat(index, value);
            }
        });

        put(DBSupportedTypes.BOOLEAN, new WritableHandler<Boolean>() {
            @Override
            public void set(Field field, DBEntity entity, DBParsedField parsedField, int parameterIndex, PreparedStatement preparedStatement) throws Exception {
                Boolean value = (Boolean) field.get(entity);
                set(value, parameterIndex, preparedStatement);
            }

            @Override
            public void set(Boolean value, int index, PreparedStatement preparedStatement) throws SQLException {
                // A null Boolean wrapper throws here instead of being stored as SQL NULL, so a
                // nullable flag must be set before writing.
                preparedStatement.setBoolean(index, value);
            }
        });

        put(DBSupportedTypes.BIGDECIMAL, new WritableHandler<BigDecimal>() {
            @Override
            public void set(Field field, DBEntity entity, DBParsedField parsedField, int parameterIndex, PreparedStatement preparedStatement) throws Exception {
                BigDecimal value = (BigDecimal) field.get(entity);
                set(value, parameterIndex, preparedStatement);
            }

            @Override
            public void set(BigDecimal value, int index, PreparedStatement preparedStatement) throws SQLException {
                // There is no null check and no unboxing here: a null BigDecimal is passed
                // straight to setBigDecimal as it is.
                preparedStatement.setBigDecimal(index, value);
            }
        });
        put(DBSupportedTypes.STRING, new WritableHandler<String>() {
            @Override
            public void set(Field field, DBEntity entity, DBParsedField parsedField, int parameterIndex, PreparedStatement preparedStatement) throws Exception {
                String value = (String) field.get(entity);
                // Handle NULL
                set(value, parameterIndex, preparedStatement);
            }

            @Override
            public void set(String value, int index, PreparedStatement preparedStatement) throws SQLException {
                // Null binds SQL NULL typed VARCHAR; an empty string is not null and is bound as
                // an empty string.
                if (value == null) {
                    preparedStatement.setNull(index, Types.VARCHAR);
                    return;
                }

                preparedStatement.setString(index, value);
            }
        });

        put(DBSupportedTypes.BYTE, new WritableHandler<Byte>() {
            @Override
            public void set(Field field, DBEntity entity, DBParsedField parsedField, int parameterIndex, PreparedStatement preparedStatement) throws Exception {

                Byte value = (Byte) field.get(entity);
                set(value, parameterIndex, preparedStatement);
            }

            @Override
            public void set(Byte value, int index, PreparedStatement preparedStatement) throws SQLException {
                // setByte takes the unboxed value, so only a null Byte wrapper fails; a primitive
                // byte field always boxes to a non-null value.
                preparedStatement.setByte(index, value);
            }
        });

        put(DBSupportedTypes.BYTE_ARRAY, new WritableHandler<byte[]>() {
            @Override
            public void set(Field field, DBEntity entity, DBParsedField parsedField, int parameterIndex, PreparedStatement preparedStatement) throws Exception {

                byte[] value = (byte[]) field.get(entity);
                set(value, parameterIndex, preparedStatement);
            }

            @Override
            public void set(byte[] value, int index, PreparedStatement preparedStatement) throws SQLException {
                // Null binds SQL NULL typed BINARY; a zero-length array is not null and goes
                // through setBytes.
                if (value == null) {
                    preparedStatement.setNull(index, Types.BINARY);
                    return;
                }

                preparedStatement.setBytes(index, value);
            }
        });

        put(DBSupportedTypes.CHAR, new WritableHandler<Character>() {
            @Override
            public void set(Field field, DBEntity entity, DBParsedField parsedField, int parameterIndex, PreparedStatement preparedStatement) throws Exception {
                Character value = (Character) field.get(entity);
                set(value, parameterIndex, preparedStatement);
            }


            @Override
            public void set(Character value, int index, PreparedStatement preparedStatement) throws SQLException {
                // The zero character also counts as empty, and it is the default of an unset
                // primitive char field, so such fields write SQL NULL typed CHAR. The null test
                // must come first, since the comparison with (char) 0 unboxes value.
                if (value == null || value == (char) 0) {
                    preparedStatement.setNull(index, Types.CHAR);
                    return;
                }

                // Any other character is bound as a one-character string, e.g. 'x' as "x", which
                // matches the reader keeping only a column's first character.
                preparedStatement.setString(index, String.valueOf(value));
            }
        });

        // Typed as Object so that one handler serves every enum class without a cast.
        put(DBSupportedTypes.ENUM, new WritableHandler<Object>() {
            @Override
            public void set(Field field, DBEntity entity, DBParsedField parsedField, int parameterIndex, PreparedStatement preparedStatement) throws Exception {
                // The parsed field itself is read, so an entity of a subclass of the parsed class
                // is written too.
                // Needed to read a private field.
                field.setAccessible(true);
                set(field.get(entity), parameterIndex, preparedStatement);
            }

            @Override
            public void set(Object value, int index, PreparedStatement preparedStatement) throws SQLException {
                if (value == null) {
                    // Both branches pass Types.OTHER, which leaves the database-specific type for
                    // the driver to resolve.
                    preparedStatement.setNull(index, Types.OTHER);
                    return;
                }
                // The constant is written as its toString text, e.g. RED as "RED". The reader
                // resolves it with Enum.valueOf, so a toString that differs from name() writes
                // text that cannot be read back.
                preparedStatement.setObject(index, value.toString(), Types.OTHER);
            }
        });
    }
}
