package com.mivotia.orm.database;

/**
 * Database types an entity field maps to; handlers are registered per type.
 */
public enum DBSupportedTypes {
    BYTE,
    BYTE_ARRAY,
    SHORT,
    SHORT_ARRAY,
    INTEGER,
    INTEGER_ARRAY,
    LONG,
    LONG_ARRAY,
    FLOAT,
    FLOAT_ARRAY,
    DOUBLE,
    DOUBLE_ARRAY,
    BOOLEAN,
    BOOLEAN_ARRAY,
    BIGDECIMAL,
    BIGDECIMAL_ARRAY,
    CHAR,
    CHAR_ARRAY,
    STRING,
    STRING_ARRAY,
    /**
     * Every array kind below has a Postgres handler except BYTE_ARRAY.
     */
    ENUM,
    ENUM_ARRAY,
    CUSTOM_TYPE,
    JOIN_OBJECT,
    UNKNOWN
}
