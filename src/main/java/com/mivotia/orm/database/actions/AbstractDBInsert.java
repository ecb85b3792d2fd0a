/*
 * Inserts entities into the mapped table with prepared statements, one at a time or in batches,
 * and writes keys generated by the database back into each entity's primary key field. Columns and
 * placeholders both skip join and autoincrement fields, so they line up. The single-row statement
 * text is built once in the constructor, while batch text is rebuilt for each partition. Values
 * are bound by the fields builder through an AtomicInteger index that runs on across all entities
 * of one statement, and a batch runs in one transaction that is rolled back on any SQLException.
 */
package com.mivotia.orm.database.actions;

import com.mivotia.orm.database.AbstractConnection;
import com.mivotia.orm.database.DBConnectionPool;
import com.mivotia.orm.database.DBParsedField;
import com.mivotia.orm.database.DBParsedFieldsList;
import com.mivotia.orm.database.DBSupportedTypes;
import com.mivotia.orm.database.actions.builders.FieldsPrepareStatementQueryBuilder;
import com.mivotia.orm.database.actions.common.AbstractAction;
import com.mivotia.orm.database.exceptions.DBException;
import com.mivotia.orm.database.interfaces.DBEntity;
import com.mivotia.orm.utils.MivotiaArrayPartition;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDBInsert<T extends AbstractAction> extends AbstractAction<T> {
    private static final Logger log = LoggerFactory.getLogger(AbstractDBInsert.class);
    private final String preparedStatementQuery;
    private final FieldsPrepareStatementQueryBuilder fieldsPrepareStatementQueryBuilder;

    public AbstractDBInsert(DBParsedFieldsList fieldsMap, DBConnectionPool connectionPool) {
        super(connectionPool, fieldsMap);
        // The builder binds values with the inherited writable handlers and must exist before any
        // execute call uses it.
        fieldsPrepareStatementQueryBuilder = new FieldsPrepareStatementQueryBuilder(fieldsMap, writableHandlers);
        preparedStatementQuery = buildPrepareStatementQuery(1);
    }

    /**
     * Example: a users table with fields id (autoincrement), name and age in that order, and
     * valueCount 2, gives " INSERT INTO users(name,age) VALUES (?,?),(?,?)".
     */
    private String buildPrepareStatementQuery(int valueCount) {
        StringBuilder sb = new StringBuilder();
        sb.append(" INSERT INTO ").append(fieldsMap.getTableName()).append("(");
        for (DBParsedField entry : fieldsMap) {
            if (entry.isJoinField() || entry.isAutoincrement()) {
                continue;
            }
            sb.append(entry.getDbFieldName()).append(",");
        }
        // Drops the comma after the last column name.
        sb.setLength(sb.length() - 1);
        sb.append(")").append(" VALUES ");
        for (int i = 0; i < valueCount; i++) {
            buildValuesPrepareString(sb);
            sb.append(",");
        }
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Uses the same skip rule as the column list, so each group has exactly one placeholder per
     * listed column.
     */
    private void buildValuesPrepareString(StringBuilder sb) {
        sb.append("(");
        for (DBParsedField entry : fieldsMap) {
            if (entry.isJoinField() || entry.isAutoincrement()) {
                continue;
            }
            sb.append("?").append(",");
        }
        sb.setLength(sb.length() - 1);
        sb.append(")");
    }

    /**
     * Save entity to database
     */

    public void execute(DBEntity entity) throws DBException {
        try (AbstractConnection session = pool.getConnection()) {
            executeStatement(session, entity);
        }
    }

    /**
     * Save batch of entities
     */
    public void execute(List<? extends DBEntity> entities) throws DBException {
        // Uses 500 as the partition size.
        execute(entities, 500);
    }

    /**
     * Save batch of entities
     */
    public void execute(List<? extends DBEntity> entities, int truncateLength) throws DBException {
        // Rejects a null or empty list and any null element before a connection is taken.
        checkArray(entities);
        MivotiaArrayPartition<? extends DBEntity> partitions = MivotiaArrayPartition.ofSize(entities, truncateLength);
        // Not in try-with-resources; the finally block closes it after commit or rollback.
        AbstractConnection connection = pool.getConnection();
        try {
            connection.startTransaction();
            for (List<? extends DBEntity> partition : partitions) {
                // Each partition gets its own multi-row INSERT with one placeholder group per
                // entity in it.
                String insertQuery = buildPrepareStatementQuery(partition.size());
                PreparedStatement statement = connection.createPrepareStatement(insertQuery);
                // A fresh index for each statement; because the entities share it, the second
                // entity's values follow straight after the first's.
                AtomicInteger index = new AtomicInteger(1);
                for (DBEntity entity : partition) {
                    fieldsPrepareStatementQueryBuilder.setupPreparedStatementValues(index, entity, statement);
                }
                statement.executeUpdate();
                ResultSet rs = statement.getGeneratedKeys();
                // Generated keys are paired with entities by position in the partition, so the
                // first key goes to the first entity.
                int ind = 0;
                while (rs.next()) {
                    long id = rs.getLong(1);
                    setupEntityID(partition.get(ind++), id);
                }
            }
            connection.commitTransaction();
        } catch (SQLException e) {
            // Undoes the work of this transaction before the error is rethrown; a rollback that
            // fails raises its own DBException instead.
            try {
                connection.rollbackTransaction();
            } catch (SQLException ex) {
                throw new DBException("Unable to rollback transaction " + e.getMessage(), e);
            }
            throw new DBException("Unable to start transaction. " + e.getMessage(), e);
        } finally {
            connection.close();
        }
    }

    /**
     * Check entities array
     */
    private void checkArray(List<? extends DBEntity> entities) throws DBException {
        if (entities != null && entities.size() != 0) {
            for (DBEntity dbEntity : entities) {
                if (dbEntity == null) {
                    throw new DBException("Unable to save NULL object in array");
                }
            }
        } else {
            throw new DBException("Unable to save empty array");
        }
    }

    /**
     * Returns the executed statement so executeQueryWithKey can read its generated keys.
     */
    private PreparedStatement executeStatement(AbstractConnection session, DBEntity entity) throws DBException {
        try {
            PreparedStatement statement = toSQLQuery(session, entity);
            log.trace("Execute insert query: " + statement.toString());
            statement.executeUpdate();
            return statement;
        } catch (SQLException e) {
            throw new DBException("Unable to execute query " + e.getMessage(), e);
        }
    }

    /**
     * Save entity to database
     * Get active auto increment id
     */
    public long executeQueryWithKey(DBEntity entity) throws DBException {
        try (AbstractConnection session = pool.getConnection()) {
            PreparedStatement statement = executeStatement(session, entity);
            ResultSet rs = statement.getGeneratedKeys();
            // If the driver returns no key row, id stays 0, and 0 is still written to the entity
            // and returned.
            long id = 0;
            if (rs.next()) {
                id = rs.getLong(1);
            }
            setupEntityID(entity, id);
            return id;
        } catch (SQLException e) {
            throw new DBException(" Unable to execute query " + e.getMessage(), e);
        }
    }

    /**
     * Get SQL query for entity
     */
    public String toSQLQuery(DBEntity entity) throws DBException {
        try (AbstractConnection session = pool.getConnection()) {
            return toSQLQuery(session, entity).toString();
        }
    }

    private PreparedStatement toSQLQuery(AbstractConnection connection, DBEntity entity) throws DBException {
        try {
            // Uses the single-row text cached in the constructor, so one entity's values fill it
            // exactly.
            PreparedStatement statement = connection.createPrepareStatement(preparedStatementQuery);
            AtomicInteger index = new AtomicInteger(1);
            fieldsPrepareStatementQueryBuilder.setupPreparedStatementValues(index, entity, statement);
            return statement;
        } catch (SQLException e) {
            throw new DBException("Unable to build prepared statement query. " + e.getMessage(), e);
        }
    }

    /**
     * if it found primary key - next setup id
     */
    private void setupEntityID(DBEntity entity, long id) throws DBException {
        // Without a primary key the entity is left unchanged.
        DBParsedField primaryKey = fieldsMap.getPrimaryKey();
        if (primaryKey != null) {
            Field field = primaryKey.getField();
            // Lets the reflective set reach private fields.
            field.setAccessible(true);
            try {
                // A LONG key takes the id as it is; an INTEGER key takes it narrowed by cast, e.g.
                // 5000000000 becomes 705032704; any other key type throws DBException.
                if (primaryKey.getFieldType() == DBSupportedTypes.LONG) {
                    field.set(entity, id);
                } else if (primaryKey.getFieldType() == DBSupportedTypes.INTEGER) {
                    field.set(entity, (int) id);
                } else {
                    throw new DBException("Unknown primary type " + field.getType());
                }
            } catch (IllegalAccessException e) {
                throw new DBException("Unable to setup entity ID " + e.getMessage(), e);
            }
        }
    }
}
