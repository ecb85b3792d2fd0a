/*
 * Builds PostgreSQL SELECT statements with PostgreSQL readable and writable handlers and
 * PostgreSQL paging.
 */
package com.mivotia.orm.database.postgres.actions;

import com.mivotia.orm.database.DBConnectionPool;
import com.mivotia.orm.database.DBParsedFieldsList;
import com.mivotia.orm.database.actions.AbstractDBSelect;
import com.mivotia.orm.database.postgres.helpers.PostgresReadableHelper;
import com.mivotia.orm.database.postgres.helpers.PostgresWritableHelper;

public class PostgresDBSelect extends AbstractDBSelect<PostgresDBSelect> {
    public PostgresDBSelect(DBParsedFieldsList fieldsMap, DBConnectionPool connectionPool) {
        super(fieldsMap, connectionPool);
    }

    @Override
    protected void setupReadableHandlers() {
        // The defaults go in first so that putAll lets a PostgreSQL reader override a default
        // under the same key.
        super.setupReadableHandlers();
        readableHandlers.putAll(PostgresReadableHelper.getReadableHandlers());
    }

    @Override
    protected void setupWritableHandlers() {
        // The writers follow the same order for the same reason.
        super.setupWritableHandlers();
        writableHandlers.putAll(PostgresWritableHelper.getWritableHandlers());
    }

    @Override
    protected String buildLimitQuery(long limit, long offset) {
        return (offset != 0) ? "LIMIT " + limit + " OFFSET " + offset : "LIMIT " + limit;
    }

    @Override
    public PostgresDBSelect getInstance() {
        return this;
    }
}
