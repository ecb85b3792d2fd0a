/*
 * Gives a typed repository over one entity class: each method asks the shared initializer for a
 * select, insert, update or delete builder, narrows it with an "id" condition where needed, and
 * runs it. The initializer is built in the constructor, which parses the entity's annotations, so
 * a bad model fails at construction with DBException.
 */
package com.mivotia.orm.database;

import com.mivotia.orm.database.exceptions.DBException;
import com.mivotia.orm.database.interfaces.DBEntity;
import com.mivotia.orm.database.postgres.PostgresEntityInitializer;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class DatabaseStorage<T extends DBEntity> {
    private final Class<? extends DBEntity> clazz;
    protected final DBConnectionPool pool;
    private final PostgresEntityInitializer entityInitializer;

    public DatabaseStorage(DBConnectionPool pool,
                           Class<? extends DBEntity> clazz) throws DBException {
        this.pool = pool;
        this.entityInitializer = new PostgresEntityInitializer(clazz, pool);
        this.clazz = clazz;
    }

    /**
     * Finds the entity class from the generic superclass, so this works only through a subclass
     * that fixes T, as in class UserStorage extends DatabaseStorage<User>; otherwise the cast to
     * ParameterizedType fails.
     */
    public DatabaseStorage(DBConnectionPool pool) throws DBException {
        this.pool = pool;

        this.clazz = (Class<? extends DBEntity>) ((ParameterizedType) getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0];

        this.entityInitializer = new PostgresEntityInitializer(this.clazz, pool);

    }

    public void save(T entity) throws DBException {
        entityInitializer
                .getInsertQuery()
                .execute(entity);
    }

    public String getTableName() {
        return entityInitializer.fieldsMap.getTableName();
    }

    public long saveAndGetLastInsertID(T entity) throws DBException {
        return entityInitializer
                .getInsertQuery()
                .executeQueryWithKey(entity);
    }

    /**
     * The int and long overloads both match on the id column; the caller's id type picks the
     * overload.
     */
    public void update(T entity, int id) throws DBException {
        entityInitializer
                .getUpdateQuery()
                .where("id", id)
                .execute(entity);
    }

    public void update(T entity, long id) throws DBException {
        entityInitializer
                .getUpdateQuery()
                .where("id", id)
                .execute(entity);
    }

    /**
     * Unlike the typed methods, this passes the entity class to the condition and returns the base
     * type, so the caller casts.
     */
    public DBEntity getByID(Object id) throws DBException {
        return entityInitializer
                .getSelectQuery()
                .where("id", id, clazz)
                .getOne();
    }

    public void deleteByID(long id) throws DBException {
        entityInitializer.getDeleteQuery()
                .where("id", id)
                .execute();
    }

    public void deleteByID(int id) throws DBException {
        entityInitializer.getDeleteQuery()
                .where("id", id)
                .execute();
    }

    public List<DBEntity> getAll() throws DBException {
        return entityInitializer.getSelectQuery().execute();
    }

    /**
     * Erasure makes the cast to T unchecked, so a wrong element type shows up only where the
     * caller reads an element.
     */
    public List<T> getAllCasted() throws DBException {
        List<DBEntity> entities = entityInitializer.getSelectQuery().execute();

        List<T> result = new ArrayList<>();
        for (DBEntity entity: entities) {
            result.add((T)entity);
        }

        return result;
    }

    /**
     * Runs the delete builder with no where condition added.
     */
    public void clear() throws DBException {
        entityInitializer.getDeleteQuery().execute();
    }

    public long count() throws DBException {
        return entityInitializer.getSelectQuery().getCount();
    }

    public PostgresEntityInitializer getSession() {
        return entityInitializer;
    }

}
