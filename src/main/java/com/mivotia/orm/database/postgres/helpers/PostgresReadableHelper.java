/*
 * Builds, once in a static block, the readers Postgres needs beyond the defaults, and shares them
 * through getReadableHandlers. One array reader is registered under every type in
 * PostgresWritableHelper.ARRAY_TYPES, so reading covers the same array types as writing. It
 * rebuilds the driver's array as an array of the field's own component type. The custom type
 * reader creates the field's class through its no-argument constructor and passes it the split
 * composite text through initialize.
 */
package com.mivotia.orm.database.postgres.helpers;

import com.mivotia.orm.database.DBSupportedTypes;
import com.mivotia.orm.database.handlers.ReadableHandler;
import com.mivotia.orm.database.handlers.ReadableHandlers;
import com.mivotia.orm.database.postgres.data.ICustomType;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Readers for Postgres arrays, converted to the field's array type, and for custom types, whose
 * composite text is split into the strings of its parts for ICustomType.initialize.
 */
public class PostgresReadableHelper {

    private static final ReadableHandlers readableHandlers = new ReadableHandlers();

    static {
        ReadableHandler arrayHandler = (field, entity, rs, resultSetFieldName, parsedField) -> {
            java.sql.Array array = rs.getArray(resultSetFieldName);
            // A SQL NULL array leaves the field null rather than empty; otherwise the driver's
            // elements are treated as an object array.
            field.set(entity, array == null ? null : toFieldArray(field.getType().getComponentType(), (Object[]) array.getArray()));
        };
        for (DBSupportedTypes type : PostgresWritableHelper.ARRAY_TYPES) {
            readableHandlers.put(type, arrayHandler);
        }

        readableHandlers.put(DBSupportedTypes.CUSTOM_TYPE, (field, entity, rs, resultSetFieldName, parsedField) -> {
            String text = rs.getString(resultSetFieldName);
            ICustomType value = null;
            if (text != null) {
                // The field's class must have an accessible no-argument constructor and must
                // implement ICustomType.
                value = (ICustomType) field.getType().getDeclaredConstructor().newInstance();
                value.initialize(splitComposite(text));
            }
            field.set(entity, value);
        });
    }

    /**
     * The driver gives boxed elements, and strings for enum and char arrays.
     */
    private static Object toFieldArray(Class<?> component, Object[] values) {
        Object result = Array.newInstance(component, values.length);
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            if (component.isEnum()) {
                // An element such as "RED" is looked up by constant name, so the stored text must
                // equal a constant's name exactly.
                value = Enum.valueOf((Class<? extends Enum>) component, (String) value);
            } else if (component == char.class) {
                // Only the first character of each string is kept.
                value = ((String) value).charAt(0);
            }
            Array.set(result, i, value);
        }
        return result;
    }

    /**
     * Splits composite text such as (5,"a b,""c") into its parts; an empty unquoted part is NULL.
     */
    private static String[] splitComposite(String text) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        boolean inQuotes = false;
        boolean quoted = false;
        // Starting at 1 and stopping before the last index skips the enclosing parentheses.
        for (int i = 1; i < text.length() - 1; i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                part.append(text.charAt(++i));
            } else if (c == '"' && inQuotes && text.charAt(i + 1) == '"') {
                part.append(text.charAt(++i));
            } else if (c == '"') {
                inQuotes = !inQuotes;
                quoted = true;
            } else if (c == ',' && !inQuotes) {
                // A quoted empty part "" stays an empty string, while an unquoted empty part
                // becomes null; for example, (5,,"") gives "5", null and "".
                parts.add(quoted || part.length() > 0 ? part.toString() : null);
                part.setLength(0);
                quoted = false;
            } else {
                part.append(c);
            }
        }
        parts.add(quoted || part.length() > 0 ? part.toString() : null);
        return parts.toArray(new String[0]);
    }

    public static ReadableHandlers getReadableHandlers() {
        return readableHandlers;
    }
}
