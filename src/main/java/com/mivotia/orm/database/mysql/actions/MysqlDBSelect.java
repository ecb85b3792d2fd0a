package com.mivotia.orm.database.mysql.actions;

import com.mivotia.orm.database.DBConnectionPool;
import com.mivotia.orm.database.DBParsedFieldsList;
import com.mivotia.orm.database.actions.AbstractDBSelect;
import com.mivotia.orm.database.mysql.helpers.MysqlWritableHelper;

/**
 * MySQL SELECT action. It adds the MySQL writable handlers, for where values, and its own paging
 * syntax.
 */
public class MysqlDBSelect extends AbstractDBSelect<MysqlDBSelect> {
    public MysqlDBSelect(DBParsedFieldsList fieldsMap, DBConnectionPool connectionPool) {
        super(fieldsMap, connectionPool);
    }

    /**
     * With limit 10 and offset 20 this gives "LIMIT 20,10"; with offset 0 it gives "LIMIT 10".
     */
    @Override
    protected String buildLimitQuery(long limit, long offset) {
        // MySQL syntax is "LIMIT offset,count"
        return (offset == 0) ? "LIMIT " + limit : "LIMIT " + offset + "," + limit;
    }

    @Override
    protected void setupWritableHandlers() {
        super.setupWritableHandlers();
        writableHandlers.putAll(MysqlWritableHelper.getWritableHandlers());
    }

    /**
     * Returns this so chained calls stay typed as MysqlDBSelect.
     */
    @Override
    public MysqlDBSelect getInstance() {
        return this;
    }
}
