/*
 * Builds PostgreSQL UPDATE statements from one entity's parsed fields.
 */
package com.mivotia.orm.database.postgres.actions;

import com.mivotia.orm.database.DBConnectionPool;
import com.mivotia.orm.database.DBParsedFieldsList;
import com.mivotia.orm.database.actions.AbstractDBUpdate;
import com.mivotia.orm.database.postgres.helpers.PostgresWritableHelper;

public class PostgresDBUpdate extends AbstractDBUpdate<PostgresDBUpdate> {

    public PostgresDBUpdate(DBParsedFieldsList fieldsMap, DBConnectionPool connectionPool) {
        super(fieldsMap, connectionPool);
    }

    @Override
    protected void setupWritableHandlers() {
        // The defaults go in first so that putAll lets a PostgreSQL handler override a default
        // under the same key.
        super.setupWritableHandlers();
        writableHandlers.putAll(PostgresWritableHelper.getWritableHandlers());
    }

    @Override
    public PostgresDBUpdate getInstance() {
        return this;
    }
}
