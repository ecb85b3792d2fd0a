/*
 * Base for statement builders, giving subclasses a lookup of the writable handler that binds a
 * value of a given database type into a prepared statement.
 */
package com.mivotia.orm.database.actions.builders;

import com.mivotia.orm.database.DBSupportedTypes;
import com.mivotia.orm.database.exceptions.UnknownHandlerException;
import com.mivotia.orm.database.handlers.WritableHandler;
import com.mivotia.orm.database.handlers.WritableHandlers;

class PrepareStatementQueryBuilder {

    private final WritableHandlers writableHandlers;

    PrepareStatementQueryBuilder(WritableHandlers writableHandlers) {
        this.writableHandlers = writableHandlers;
    }


    /**
     * Throws UnknownHandlerException instead of returning null, so callers can use the handler
     * directly.
     */
    WritableHandler getHandlerByType(DBSupportedTypes type) {
        WritableHandler handler = writableHandlers.get(type);
        if (handler == null) {
            throw new UnknownHandlerException("Unable to found handler for field with type = " + type);
        }

        return handler;
    }
}
