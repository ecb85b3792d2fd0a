package com.mivotia.orm.database.mysql.actions;

import com.mivotia.orm.database.DBConnectionPool;
import com.mivotia.orm.database.DBParsedFieldsList;
import com.mivotia.orm.database.actions.AbstractDBDelete;

/**
 * MySQL DELETE action. The base class behaviour is used unchanged apart from the self type.
 */
public class MysqlDBDelete extends AbstractDBDelete<MysqlDBDelete> {

    public MysqlDBDelete(DBParsedFieldsList fieldsList, DBConnectionPool db) {
        super(fieldsList, db);
    }

    /**
     * Returns this so inherited fluent builder methods keep the concrete MysqlDBDelete type.
     */
    @Override
    public MysqlDBDelete getInstance() {
        return this;
    }
}
