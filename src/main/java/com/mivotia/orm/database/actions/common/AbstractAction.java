/*
 * Base for database actions, holding the connection pool, the entity's parsed fields, and the
 * handler sets that write and read column values. The constructor fills both handler sets through
 * overridable setup methods, which subclasses can replace to change them.
 */
package com.mivotia.orm.database.actions.common;

import com.mivotia.orm.database.DBConnectionPool;
import com.mivotia.orm.database.DBParsedFieldsList;
import com.mivotia.orm.database.handlers.ReadableHandlers;
import com.mivotia.orm.database.handlers.WritableHandlers;

public abstract class AbstractAction<T extends AbstractAction> {

    protected final DBConnectionPool pool;
    protected final DBParsedFieldsList fieldsMap;
    protected final WritableHandlers writableHandlers = new WritableHandlers();
    protected final ReadableHandlers readableHandlers = new ReadableHandlers();

    public AbstractAction(DBConnectionPool pool, DBParsedFieldsList fieldsMap) {
        this.pool = pool;
        this.fieldsMap = fieldsMap;
        setupWritableHandlers();
        setupReadableHandlers();
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * initialised.
     */
    protected void setupWritableHandlers() {
        writableHandlers.initializeDefaults();
    }

    protected void setupReadableHandlers() {
        readableHandlers.initializeDefaults();
    }

    /**
     * Returns the concrete action so that fluent methods can hand it back to the caller.
     */
    protected abstract T getInstance();

}
