package com.mivotia.orm.database.mysql.actions;

import com.mivotia.orm.database.DBConnectionPool;
import com.mivotia.orm.database.DBParsedFieldsList;
import com.mivotia.orm.database.actions.AbstractDBUpdate;

/**
 * MySQL UPDATE action. It uses the base handlers without dialect additions.
 */
public class MysqlDBUpdate extends AbstractDBUpdate<MysqlDBUpdate> {

    public MysqlDBUpdate(DBParsedFieldsList fieldsMap, DBConnectionPool db) {
        super(fieldsMap, db);
    }

    /**
     * Returns this so chained calls stay typed as MysqlDBUpdate.
     */
    @Override
    public MysqlDBUpdate getInstance() {
        return this;
    }
}
