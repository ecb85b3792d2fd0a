/*
 * Builds MySQL query actions for one entity class. The base constructor takes the class and the
 * pool. Each get*Query call then creates a new MySQL select, insert, update or delete action from
 * the inherited fieldsMap and connectionPool. Actions from separate calls share those two objects
 * but are otherwise distinct.
 */
package com.mivotia.orm.database.mysql;

import com.mivotia.orm.database.DBConnectionPool;
import com.mivotia.orm.database.EntityInitializer;
import com.mivotia.orm.database.exceptions.DBException;
import com.mivotia.orm.database.interfaces.DBEntity;
import com.mivotia.orm.database.mysql.actions.MysqlDBDelete;
import com.mivotia.orm.database.mysql.actions.MysqlDBInsert;
import com.mivotia.orm.database.mysql.actions.MysqlDBSelect;
import com.mivotia.orm.database.mysql.actions.MysqlDBUpdate;

public class MysqlEntityInitializer extends EntityInitializer {

    public MysqlEntityInitializer(Class<? extends DBEntity> cls, DBConnectionPool connectionPool) throws DBException {
        super(cls, connectionPool);
    }

    @Override
    public MysqlDBSelect getSelectQuery() {
        return new MysqlDBSelect(fieldsMap, connectionPool);
    }

    @Override
    public MysqlDBInsert getInsertQuery() {
        return new MysqlDBInsert(fieldsMap, connectionPool);
    }

    @Override
    public MysqlDBUpdate getUpdateQuery() {
        return new MysqlDBUpdate(fieldsMap, connectionPool);
    }

    @Override
    public MysqlDBDelete getDeleteQuery() {
        return new MysqlDBDelete(fieldsMap, connectionPool);
    }

    /**
     * Exposes the same pool that every action built here receives.
     */
    public DBConnectionPool getConnectionPool() {
        return connectionPool;
    }
}
