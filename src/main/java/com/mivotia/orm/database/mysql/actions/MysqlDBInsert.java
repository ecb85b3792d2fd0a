package com.mivotia.orm.database.mysql.actions;

import com.mivotia.orm.database.DBConnectionPool;
import com.mivotia.orm.database.DBParsedFieldsList;
import com.mivotia.orm.database.actions.AbstractDBInsert;

/**
 * MySQL INSERT action. It uses the default writable handlers without dialect additions.
 */
public class MysqlDBInsert extends AbstractDBInsert<MysqlDBInsert> {

    public MysqlDBInsert(DBParsedFieldsList fieldsMap, DBConnectionPool connection) {
        super(fieldsMap, connection);
    }

    /**
     * Returns this so chained calls stay typed as MysqlDBInsert.
     */
    @Override
    public MysqlDBInsert getInstance() {
        return this;
    }
}
