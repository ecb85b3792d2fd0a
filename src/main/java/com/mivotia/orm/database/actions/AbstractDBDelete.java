/*
 * Deletes rows of the mapped table that match the where conditions collected by the inherited
 * where builder. execute takes a pooled connection, prepares the DELETE text, binds the where
 * values and runs it as an update. The public toSQLQuery goes through the same preparation only to
 * return the statement as text, and both close the connection through try-with-resources.
 */
package com.mivotia.orm.database.actions;

import com.mivotia.orm.database.AbstractConnection;
import com.mivotia.orm.database.DBConnectionPool;
import com.mivotia.orm.database.DBParsedFieldsList;
import com.mivotia.orm.database.actions.common.AbstractAction;
import com.mivotia.orm.database.actions.common.AbstractWhereAction;
import com.mivotia.orm.database.exceptions.DBException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common delete command
 */
public abstract class AbstractDBDelete<T extends AbstractAction> extends AbstractWhereAction<T> {
    private static final Logger log = LoggerFactory.getLogger(AbstractDBDelete.class);

    public AbstractDBDelete(DBParsedFieldsList fieldsMap, DBConnectionPool connectionPool) {
        super(connectionPool, fieldsMap);
    }

    /**
     * Execute query
     */
    public void execute() throws DBException {
        try (AbstractConnection session = pool.getConnection()) {
            PreparedStatement preparedStatement = toSQLQuery(session);
            log.trace("Execute delete sql query: " + preparedStatement.toString());
            preparedStatement.executeUpdate();
        } catch (SQLException e) {
            throw new DBException(" Unable to execute query ", e);
        }
    }

    /**
     * Get SQL query
     */
    public String toSQLQuery() throws DBException {
        try (AbstractConnection session = pool.getConnection()) {
            // The returned text is the driver's toString of the prepared statement, so whether it
            // shows the bound values depends on the driver.
            return toSQLQuery(session).toString();
        }
    }

    private PreparedStatement toSQLQuery(AbstractConnection connection) throws DBException {
        try {
            PreparedStatement prepareStatement = connection.createPrepareStatement(toPreparedSQLQuery());
            // JDBC parameters are numbered from 1, so binding starts there, since the DELETE has
            // no other placeholders.
            wherePrepareStatementQueryBuilder.setupWhereValues(new AtomicInteger(1), prepareStatement);
            return prepareStatement;
        } catch (SQLException e) {
            throw new DBException("Unable to build prepared statement query. " + e.getMessage(), e);
        }
    }

    private String toPreparedSQLQuery() {
        // The where clause is appended right after the table name, so it must bring its own
        // leading space and keyword; if it is empty, the statement removes every row of the table.
        return "DELETE FROM " + fieldsMap.getTableName() + wherePrepareStatementQueryBuilder.buildWhereClause();
    }
}
