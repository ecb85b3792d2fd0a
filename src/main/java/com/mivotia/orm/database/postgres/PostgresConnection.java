/*
 * PostgreSQL connection type that only forwards the JDBC connection and its owning pool to
 * AbstractConnection.
 */
package com.mivotia.orm.database.postgres;

import com.mivotia.orm.database.AbstractConnection;
import com.mivotia.orm.database.DBConnectionPool;

import java.sql.Connection;

public class PostgresConnection extends AbstractConnection {
    public PostgresConnection(Connection connection, DBConnectionPool pool) {
        super(connection, pool);
    }
}
