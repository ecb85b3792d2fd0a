/*
 * Builds PostgreSQL query actions for one entity class. The base constructor takes the class and
 * the pool. Each get*Query call creates a new PostgreSQL select, insert, update or delete action
 * from the inherited fieldsMap and connectionPool. Actions from separate calls therefore share
 * those two objects and nothing else created here.
 */
package com.mivotia.orm.database.postgres;

import com.mivotia.orm.database.DBConnectionPool;
import com.mivotia.orm.database.EntityInitializer;
import com.mivotia.orm.database.exceptions.DBException;
import com.mivotia.orm.database.interfaces.DBEntity;
import com.mivotia.orm.database.postgres.actions.PostgresDBDelete;
import com.mivotia.orm.database.postgres.actions.PostgresDBInsert;
import com.mivotia.orm.database.postgres.actions.PostgresDBSelect;
import com.mivotia.orm.database.postgres.actions.PostgresDBUpdate;

public class PostgresEntityInitializer extends EntityInitializer {

    public PostgresEntityInitializer(Class<? extends DBEntity> cls, DBConnectionPool connectionPool) throws DBException {
        super(cls, connectionPool);
    }

    @Override
    public PostgresDBSelect getSelectQuery() {
        return new PostgresDBSelect(fieldsMap, connectionPool);
    }

    @Override
    public PostgresDBInsert getInsertQuery() {
        return new PostgresDBInsert(fieldsMap, connectionPool);
    }

    @Override
    public PostgresDBUpdate getUpdateQuery() {
        return new PostgresDBUpdate(fieldsMap, connectionPool);
    }

    @Override
    public PostgresDBDelete getDeleteQuery() {
        return new PostgresDBDelete(fieldsMap, connectionPool);
    }

    /**
     * Exposes the same pool that every action built here receives, for callers that need direct
     * connection access.
     */
    public DBConnectionPool getConnectionPool() {
        return connectionPool;
    }
}
