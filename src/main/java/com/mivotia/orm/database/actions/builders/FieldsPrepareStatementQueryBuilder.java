/*
 * Fills a prepared statement's parameters from one entity, handing each column value to the writer
 * registered for its database type. The index belongs to the caller and advances once per bound
 * field, so any parameters the caller binds later continue after these.
 */
package com.mivotia.orm.database.actions.builders;

import com.mivotia.orm.database.DBParsedField;
import com.mivotia.orm.database.DBParsedFieldsList;
import com.mivotia.orm.database.exceptions.DBException;
import com.mivotia.orm.database.handlers.WritableHandlers;
import com.mivotia.orm.database.interfaces.DBEntity;

import java.sql.PreparedStatement;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Binds the entity's column values in list order, skipping join and autoincrement fields as the
 * insert and update SQL do.
 */
public class FieldsPrepareStatementQueryBuilder extends PrepareStatementQueryBuilder {

    private final DBParsedFieldsList fieldsList;

    public FieldsPrepareStatementQueryBuilder(DBParsedFieldsList fieldsList, WritableHandlers writableHandlers) {
        super(writableHandlers);
        this.fieldsList = fieldsList;
    }

    public void setupPreparedStatementValues(AtomicInteger index, DBEntity entity, PreparedStatement statement) throws DBException {
        for (DBParsedField parsedField : fieldsList) {
            if (parsedField.isJoinField() || parsedField.isAutoincrement()) {
                continue;
            }
            try {
                parsedField.getField().setAccessible(true);
                // getAndIncrement gives this field the current number and then advances it:
                // starting at 1 with the fields code and qty binds them as 1 and 2 and leaves the
                // index at 3.
                getHandlerByType(parsedField.getFieldType())
                        .set(parsedField.getField(), entity, parsedField, index.getAndIncrement(), statement);
            } catch (Exception e) {
                // Reflection and handler failures alike become one checked DBException that names
                // the field.
                throw new DBException("Unable to set value of " + parsedField + " " + e.getMessage(), e);
            }
        }
    }
}
