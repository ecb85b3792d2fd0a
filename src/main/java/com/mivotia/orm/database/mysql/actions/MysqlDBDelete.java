package com.mivotia.orm.database.mysql.actions;

import com.mivotia.orm.database.DBConnectionPool;
import com.mivotia.orm.database.DBParsedFieldsList;
import com.mivotia.orm.database.actions.AbstractDBDelete;
import com.mivotia.orm.database.mysql.helpers.MysqlWritableHelper;

/**
 * MySQL DELETE action. It adds the MySQL writable handlers, for where values, on top of the
 * defaults.
 */
public class MysqlDBDelete extends AbstractDBDelete<MysqlDBDelete> {

    public MysqlDBDelete(DBParsedFieldsList fieldsList, DBConnectionPool connectionPool) {
        super(fieldsList, connectionPool);
    }

    @Override
    protected void setupWritableHandlers() {
        super.setupWritableHandlers();
        writableHandlers.putAll(MysqlWritableHelper.getWritableHandlers());
    }

    /**
     * Returns this so inherited fluent builder methods keep the concrete MysqlDBDelete type.
     */
    @Override
    public MysqlDBDelete getInstance() {
        return this;
    }
}
