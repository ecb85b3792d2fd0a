/*
 * Keeps an entity's parsed fields as a list in the order the initializer adds them, plus two
 * lookups, by Java field name and by column name, that add keeps in step with the list. It also
 * carries the table name, the entity class and a one-character tag given by the initializer.
 */
package com.mivotia.orm.database;

import com.mivotia.orm.database.interfaces.DBEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class DBParsedFieldsList extends ArrayList<DBParsedField> {
    private final HashMap<String, DBParsedField> dbFieldsMap = new HashMap<>();
    private final HashMap<String, DBParsedField> fieldsMap = new HashMap<>();
    private final String tableName;
    private final char uniqueIdentification;
    private final Class<? extends DBEntity> clazz;

    public DBParsedFieldsList(String tableName, Class<? extends DBEntity> clazz, char uniqueIdentification) {
        this.tableName = tableName;
        this.clazz = clazz;
        this.uniqueIdentification = uniqueIdentification;
    }

    /**
     * Only this add fills the maps; other ArrayList mutators such as addAll or remove leave them
     * as they are. A second field with the same key replaces the first in its map, while the list
     * keeps both.
     */
    @Override
    public boolean add(DBParsedField field) {
        dbFieldsMap.put(field.getDbFieldName(), field);
        fieldsMap.put(field.getFieldName(), field);
        return super.add(field);
    }

    public Class<? extends DBEntity> getClazz() {
        return clazz;
    }

    public String getTableName() {
        return tableName;
    }

    public char getUniqueIdentification() {
        return uniqueIdentification;
    }

    public DBParsedField getFieldByDBFieldName(String dbFieldName) {
        return dbFieldsMap.get(dbFieldName);
    }

    /**
     * Returns the first field in list order that is marked auto-increment, or null when none is;
     * no separate primary-key flag is read.
     */
    public DBParsedField getPrimaryKey() {
        for (DBParsedField parsedField: this) {
            if (parsedField.isAutoincrement()) {
                return parsedField;
            }
        }
        return null;
    }

    public DBParsedField getFieldByFieldName(String fieldName) {
        return fieldsMap.get(fieldName);
    }

    @Override
    public String toString() {
        return "DBParsedFieldsList{" +
                "dbFieldsMap=" + dbFieldsMap +
                ", fieldsMap=" + fieldsMap +
                ", tableName='" + tableName + '\'' +
                ", uniqueIdentification=" + uniqueIdentification +
                ", clazz=" + clazz +
                '}';
    }
}
