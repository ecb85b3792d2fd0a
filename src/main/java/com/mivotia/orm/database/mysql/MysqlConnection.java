/*
 * MySQL connection type that only forwards the JDBC connection and its owning pool to
 * AbstractConnection.
 */
package com.mivotia.orm.database.mysql;

import com.mivotia.orm.database.AbstractConnection;
import com.mivotia.orm.database.DBConnectionPool;

import java.sql.Connection;

public class MysqlConnection extends AbstractConnection {
    public MysqlConnection(Connection connection, DBConnectionPool pool) {
        super(connection, pool);
    }
}
