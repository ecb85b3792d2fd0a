/*
 * Holds what the entity parser found for one mapped field, so that the query builders and handlers
 * can read it back. It keeps the table and column names for SQL, the reflective Field for getting
 * and setting values, and the DBSupportedTypes value that picks the read or write handler. All
 * values except the join are final and are set in the constructor. The join is attached afterwards
 * through setJoinField, and isJoinField reports whether one was attached, which the binders use to
 * skip the field.
 */
package com.mivotia.orm.database;

import java.lang.reflect.Field;

/**
 * One parsed entity field: its column, its Java field and the database type that picks its
 * handlers. A join field carries the parsed fields of the joined entity.
 */
public class DBParsedField {
    private final String tableName;
    private final String fieldName;
    private final String dbFieldName;
    private final Class<?> type;
    private final Field field;
    private final DBSupportedTypes fieldType;
    /**
     * True for columns that the database fills, such as a serial key;
     * FieldsPrepareStatementQueryBuilder leaves these out of the values it binds.
     */
    private final boolean isAutoincrement;
    /**
     * Null unless the field joins another entity; it is not final because it is attached after
     * construction.
     */
    private DBJoinField joinField;

    public DBParsedField(String tableName,
                         String fieldName,
                         String dbFieldName,
                         Class<?> type,
                         Field field,
                         DBSupportedTypes fieldType,
                         boolean isAutoincrement) {
        this.tableName = tableName;
        this.fieldName = fieldName;
        this.dbFieldName = dbFieldName;
        this.type = type;
        this.field = field;
        this.fieldType = fieldType;
        this.isAutoincrement = isAutoincrement;
    }

    public String getTableName() {
        return tableName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getDbFieldName() {
        return dbFieldName;
    }

    public Field getField() {
        return field;
    }

    public DBSupportedTypes getFieldType() {
        return fieldType;
    }

    public boolean isAutoincrement() {
        return isAutoincrement;
    }

    public DBJoinField getJoinField() {
        return joinField;
    }

    public void setJoinField(DBJoinField joinField) {
        this.joinField = joinField;
    }

    public boolean isJoinField() {
        return joinField != null;
    }

    @Override
    public String toString() {
        return "DBParsedField{" +
                "tableName='" + tableName + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", dbFieldName='" + dbFieldName + '\'' +
                ", type=" + type +
                ", fieldType=" + fieldType +
                ", isAutoincrement=" + isAutoincrement +
                ", joinField=" + joinField +
                '}';
    }
}
