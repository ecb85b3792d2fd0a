/*
 * Builds MySQL INSERT statements from one entity's parsed fields.
 */
package com.mivotia.orm.database.mysql.actions;

import com.mivotia.orm.database.DBConnectionPool;
import com.mivotia.orm.database.DBParsedFieldsList;
import com.mivotia.orm.database.actions.AbstractDBInsert;
import com.mivotia.orm.database.mysql.helpers.MysqlWritableHelper;

/**
 * MySQL INSERT action. It adds the MySQL writable handlers on top of the defaults.
 */
public class MysqlDBInsert extends AbstractDBInsert<MysqlDBInsert> {

    public MysqlDBInsert(DBParsedFieldsList fieldsMap, DBConnectionPool connectionPool) {
        super(fieldsMap, connectionPool);
    }

    @Override
    protected void setupWritableHandlers() {
        // The defaults go in first so that putAll lets a MySQL handler override a default stored
        // under the same key.
        super.setupWritableHandlers();
        writableHandlers.putAll(MysqlWritableHelper.getWritableHandlers());
    }

    @Override
    public MysqlDBInsert getInstance() {
        return this;
    }
}
