/*
 * Builds PostgreSQL DELETE statements, adding PostgreSQL writable handlers for where values.
 */
package com.mivotia.orm.database.postgres.actions;

import com.mivotia.orm.database.DBConnectionPool;
import com.mivotia.orm.database.DBParsedFieldsList;
import com.mivotia.orm.database.actions.AbstractDBDelete;
import com.mivotia.orm.database.postgres.helpers.PostgresWritableHelper;

public class PostgresDBDelete extends AbstractDBDelete<PostgresDBDelete> {
    public PostgresDBDelete(DBParsedFieldsList fieldsMap, DBConnectionPool connectionPool) {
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
    public PostgresDBDelete getInstance() {
        return this;
    }
}
