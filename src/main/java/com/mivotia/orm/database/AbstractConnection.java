package com.mivotia.orm.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * A pooled JDBC connection. Closing it closes the statements it made and gives it back to its
 * pool; a connection that cannot be reset is closed for real instead.
 */
public abstract class AbstractConnection implements AutoCloseable {
    private final Connection connection;
    private final DBConnectionPool pool;
    /**
     * Statements from createPrepareStatement; close closes and clears them, so a pooled connection
     * never carries old ones to its next user.
     */
    private final List<Statement> statements = new ArrayList<>();

    public AbstractConnection(Connection connection, DBConnectionPool pool) {
        this.connection = connection;
        this.pool = pool;
    }

    /**
     * The statement returns generated keys, which the inserts read.
     */
    public PreparedStatement createPrepareStatement(String sql) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        statements.add(statement);
        return statement;
    }

    /**
     * Runs one plain SQL command that takes no values.
     */
    public void executeQuery(String sql) throws SQLException {
        // This statement closes itself here, so it never goes into the statements list.
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    public void startTransaction() throws SQLException {
        connection.setAutoCommit(false);
    }

    public void commitTransaction() throws SQLException {
        connection.commit();
        // Autocommit goes back on, because close reads autocommit off as a transaction still open.
        connection.setAutoCommit(true);
    }

    public void rollbackTransaction() throws SQLException {
        connection.rollback();
        connection.setAutoCommit(true);
    }

    @Override
    public void close() {
        try {
            for (Statement statement : statements) {
                statement.close();
            }
            statements.clear();
            // A transaction left open is rolled back before reuse, so the next borrower starts
            // clean.
            if (!connection.getAutoCommit()) {
                rollbackTransaction();
            }
            pool.release(this);
        } catch (SQLException e) {
            try {
                connection.close();
            } catch (SQLException ignored) {
                // The connection is dropped either way.
            }
        }
    }
}
