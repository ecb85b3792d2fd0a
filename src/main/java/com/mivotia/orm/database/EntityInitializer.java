/*
 * Turns an annotated entity class into a DBParsedFieldsList by reflection: fields marked DBField
 * become columns, and fields marked DBJoinModel become join fields pointing at their target
 * class's own list, which is parsed recursively. Finished lists go into a static cache shared
 * across initializers, so later lookups for the same class reuse them. The constructor parses the
 * root class into fieldsMap, and subclasses build queries from it through the four abstract
 * getters.
 */
package com.mivotia.orm.database;

import com.mivotia.orm.database.actions.AbstractDBDelete;
import com.mivotia.orm.database.actions.AbstractDBInsert;
import com.mivotia.orm.database.actions.AbstractDBSelect;
import com.mivotia.orm.database.actions.AbstractDBUpdate;
import com.mivotia.orm.database.annotations.DBField;
import com.mivotia.orm.database.annotations.DBJoinModel;
import com.mivotia.orm.database.annotations.DBModel;
import com.mivotia.orm.database.data.UniqueTableDictionary;
import com.mivotia.orm.database.exceptions.DBException;
import com.mivotia.orm.database.interfaces.DBEntity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class EntityInitializer {

    /**
     * Finished lists keyed by entity class and shared by all initializers; a class is added only
     * after its field loop completes.
     */
    private static final Map<Class<?>, DBParsedFieldsList> parsedEntities = new HashMap<>();

    /**
     * The root entity's list, which the query builders and DatabaseStorage read.
     */
    protected final DBParsedFieldsList fieldsMap;
    protected final DBConnectionPool<?> connectionPool;
    /**
     * Source of the one-character tag that each newly parsed list receives.
     */
    private final UniqueTableDictionary uniqueTableDictionary = new UniqueTableDictionary();
    /**
     * Lists this initializer has begun to parse, so a join back to one of them takes that list.
     */
    private final Map<Class<?>, DBParsedFieldsList> parsingEntities = new HashMap<>();

    public EntityInitializer(Class<? extends DBEntity> clazz, DBConnectionPool<?> pool) throws DBException {
        this.connectionPool = pool;
        this.fieldsMap = parseEntity(clazz);
    }

    /**
     * A DBField marked isCustomType maps to CUSTOM_TYPE whatever its Java type; otherwise the
     * class decides. Call this only for fields carrying DBField, since the annotation is read
     * without a null check.
     */
    private static DBSupportedTypes javaTypeToDBType (Field field) {
        boolean customType = field.getAnnotation(DBField.class).isCustomType();

        return customType ? DBSupportedTypes.CUSTOM_TYPE : javaTypeToDBType(field.getType());
    }

    /**
     * Enums are tested first, so any enum maps to ENUM whatever its name. Other types match on
     * simple name, so Integer[] (simple name "Integer[]") reaches the default and, having no enum
     * component, gives UNKNOWN.
     */
    public static DBSupportedTypes javaTypeToDBType (Class<?> type) {
        if (type.isEnum()) return DBSupportedTypes.ENUM;

        switch (type.getSimpleName()) {
            case "Integer", "int":
                return  DBSupportedTypes.INTEGER;
            case "int[]":
                return DBSupportedTypes.INTEGER_ARRAY;
            case "Short", "short":
                return DBSupportedTypes.SHORT;
            case "short[]":
                return DBSupportedTypes.SHORT_ARRAY;
            case "String":
                return DBSupportedTypes.STRING;
            case "String[]":
                return DBSupportedTypes.STRING_ARRAY;
            case "Byte", "byte":
                return DBSupportedTypes.BYTE;
            case "byte[]":
                return DBSupportedTypes.BYTE_ARRAY;
            case "Float", "float":
                return DBSupportedTypes.FLOAT;
            case "float[]":
                return DBSupportedTypes.FLOAT_ARRAY;
            case "Long", "long":
                return DBSupportedTypes.LONG;
            case "long[]":
                return DBSupportedTypes.LONG_ARRAY;
            case "Character", "char":
                return DBSupportedTypes.CHAR;
            case "char[]":
                return DBSupportedTypes.CHAR_ARRAY;
            case "Double", "double":
                return DBSupportedTypes.DOUBLE;
            case "double[]":
                return DBSupportedTypes.DOUBLE_ARRAY;
            case "boolean[]":
                return DBSupportedTypes.BOOLEAN_ARRAY;
            case "Boolean", "boolean":
                return DBSupportedTypes.BOOLEAN;
            case "BigDecimal":
                return DBSupportedTypes.BIGDECIMAL;
            case "BigDecimal[]":
                return DBSupportedTypes.BIGDECIMAL_ARRAY;
            default:
                if (type.isArray() && type.getComponentType().isEnum()) {
                    return DBSupportedTypes.ENUM_ARRAY;
                }

                return DBSupportedTypes.UNKNOWN;
        }
    }

    private DBParsedFieldsList parseEntity(Class<? extends DBEntity> clazz) throws DBException {
        // The finished cache wins, then this initializer's in-progress lists; null means the class
        // is new here.
        DBParsedFieldsList parsedEntity = parsedEntities.getOrDefault(clazz, parsingEntities.get(clazz));

        if (parsedEntity != null) return parsedEntity;

        DBEntity dbEntity;

        try {
            // Needs an accessible no-argument constructor; the instance serves only to reach the
            // class's annotations and fields.
            dbEntity =  clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new DBException(" Unable to create new instance ", e);
        }

        if (!dbEntity.getClass().isAnnotationPresent(DBModel.class)) throw new DBException(" DBModel annotation didn't found");

        String tableName = dbEntity.getClass().getAnnotation(DBModel.class).tableName();

        DBParsedFieldsList fieldsList = new DBParsedFieldsList(tableName, clazz, uniqueTableDictionary.getNext());
        // Registered before the field loop, so a recursive parse that reaches this class again
        // gets this same object, which the loop goes on filling.
        parsingEntities.put(clazz, fieldsList);


        // getDeclaredFields covers only this class, not superclasses, and returns fields in no
        // guaranteed order, so list order need not match source order.
        for (Field field: dbEntity.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(DBField.class)) {
                String fieldName = field.getName();

                DBField dbFieldAnnotation = field.getAnnotation(DBField.class);

                String dbFieldName = dbFieldAnnotation.fieldName();
                boolean isAutoIncrement = dbFieldAnnotation.isAutoIncrement();

                fieldsList.add(new DBParsedField(tableName, fieldName, dbFieldName, field.getType(), field, javaTypeToDBType(field), isAutoIncrement));
            }

            if (field.isAnnotationPresent(DBJoinModel.class)) {
                String fieldName = field.getName();

                String parentField = field.getAnnotation(DBJoinModel.class).currentDBFieldName();
                String childField = field.getAnnotation(DBJoinModel.class).insideDBFieldName();

                // Join targets are parsed recursively; a target whose parse is under way, as in a
                // self-join or two entities joining each other, gives its list as it stands.
                if (field.getType().isArray()) {
                    Class<?> componentClass = field.getType().getComponentType();

                    DBParsedFieldsList parsedFields = parseEntity((Class<DBEntity>) componentClass);
                    // An array join gets a null column name and its type from the array class,
                    // which for an array of non-enum entities falls to UNKNOWN.
                    DBParsedField parsedField = new DBParsedField(tableName, fieldName, null, field.getType(), field, javaTypeToDBType(field.getType()), false);

                    fieldsList.add(parsedField);
                    parsedField.setJoinField(new DBJoinField(parentField, childField, true, parsedFields));
                } else {
                    Class<?> fieldClass = field.getType();
                    DBParsedFieldsList parsedFields = parseEntity((Class<DBEntity>) fieldClass);
                    // A single-object join gets an empty column name and JOIN_OBJECT; both join
                    // kinds are marked not auto-increment, so getPrimaryKey skips them.
                    DBParsedField parsedField = new DBParsedField(tableName, fieldName, "", field.getType(), field, DBSupportedTypes.JOIN_OBJECT, false);

                    fieldsList.add(parsedField);
                    parsedField.setJoinField(new DBJoinField(parentField, childField, false, parsedFields));
                }

            }
        }

        // Cached only now, when every field is in; the class's in-progress entry stays in
        // parsingEntities.
        parsedEntities.put(clazz, fieldsList);

        return fieldsList;
    }

    public abstract AbstractDBSelect<?> getSelectQuery();

    public abstract AbstractDBInsert<?> getInsertQuery();

    public abstract AbstractDBUpdate<?> getUpdateQuery();

    public abstract AbstractDBDelete<?> getDeleteQuery();
}
