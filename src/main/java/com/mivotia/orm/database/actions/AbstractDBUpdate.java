/*
 * Builds and runs a parameterised SQL UPDATE for one entity. The SET part is built once per
 * instance from the parsed fields, and each call appends the WHERE clause from the inherited where
 * builder. Both execute and toSQLQuery take a pooled connection and prepare the statement. They
 * then fill placeholders with one shared counter, first the SET values through the fields builder
 * and then the WHERE values, so the counter follows the placeholders in the text. Subclasses
 * supply getInstance so that where calls can chain.
 */
package com.mivotia.orm.database.actions;

import com.mivotia.orm.database.AbstractConnection;
import com.mivotia.orm.database.DBConnectionPool;
import com.mivotia.orm.database.DBParsedField;
import com.mivotia.orm.database.DBParsedFieldsList;
import com.mivotia.orm.database.actions.builders.FieldsPrepareStatementQueryBuilder;
import com.mivotia.orm.database.actions.common.AbstractAction;
import com.mivotia.orm.database.actions.common.AbstractWhereAction;
import com.mivotia.orm.database.exceptions.DBException;
import com.mivotia.orm.database.interfaces.DBEntity;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDBUpdate<T extends AbstractAction> extends AbstractWhereAction<T> {

    private final static Logger log = LoggerFactory.getLogger(AbstractDBUpdate.class);

    /**
     * Field initializers run after the superclass constructor, so fieldsMap is already set when
     * this query is built; it is built once and reused on every call.
     */
    private final String preparedStatementQuery = buildPrepareStatementQuery();
    private final FieldsPrepareStatementQueryBuilder fieldsPrepareStatementQueryBuilder;

    public AbstractDBUpdate(DBParsedFieldsList fieldsMap, DBConnectionPool connectionPool) {
        super(connectionPool, fieldsMap);
        this.fieldsPrepareStatementQueryBuilder = new FieldsPrepareStatementQueryBuilder(fieldsMap, writableHandlers);
    }

    private String buildPrepareStatementQuery() {
        StringBuilder sb = new StringBuilder();

        sb.append("UPDATE ").append(fieldsMap.getTableName()).append(" SET ");

        for (DBParsedField entry : fieldsMap) {
            // Join fields and autoincrement columns get no placeholder; e.g. columns id
            // (autoincrement), name and age give "UPDATE t SET name = ?, age = ?".
            if (!entry.isJoinField() && !entry.isAutoincrement()) {
                sb.append(entry.getDbFieldName()).append(" = ").append("?").append(", ");
            }
        }
        // Drops the trailing ", " left after the last column.
        sb.setLength(sb.length() - 2);

        return sb.toString();
    }

    public final void execute(DBEntity entity) throws DBException {
        try (AbstractConnection session = pool.getConnection()) {
            PreparedStatement prepareStatement = toSQLQuery(session, entity);
            log.trace("Execute update sql query: " + prepareStatement.toString());
            prepareStatement.executeUpdate();
        } catch (SQLException e) {
            throw new DBException("Unable to execute sql query ", e);
        } catch (Exception e) {
            throw new DBException("Unable to generate sql query ", e);
        }
    }

    /**
     * Returns the statement's own toString, so the text is whatever the JDBC driver prints; the
     * connection goes back to the pool before the string is returned.
     */
    public String toSQLQuery(DBEntity entity) throws DBException {
        try (AbstractConnection session = pool.getConnection()) {
            return toSQLQuery(session, entity).toString();
        }
    }

    private PreparedStatement toSQLQuery(AbstractConnection connection, DBEntity entity) throws DBException {
        try {
            PreparedStatement statement = connection.createPrepareStatement(preparedStatementQuery + wherePrepareStatementQueryBuilder.buildWhereClause());
            // Starts at 1 because JDBC parameter indexes are 1-based; passing the same counter to
            // both builders makes the WHERE values continue after the last SET value.
            AtomicInteger index = new AtomicInteger(1);
            fieldsPrepareStatementQueryBuilder.setupPreparedStatementValues(index, entity, statement);
            wherePrepareStatementQueryBuilder.setupWhereValues(index, statement);
            return statement;
        } catch (SQLException e) {
            throw new DBException("Unable to build prepared statement query. " + e.getMessage(), e);
        }
    }

}
