/*
 * Opens a new JDBC connection on every getConnection call from the stored URL and credentials, and
 * keeps none itself; DBConnectionPool calls it only when no returned connection is waiting.
 */
package com.mivotia.orm.database;

import com.mivotia.orm.database.exceptions.DBException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens JDBC connections by URL, user and password through DriverManager.
 */
public class JdbcConnectionDriver implements ConnectionDriver {
    private final String url;
    private final String user;
    private final String password;

    public JdbcConnectionDriver(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    @Override
    public Connection getConnection() throws DBException {
        try {
            return DriverManager.getConnection(url, user, password);
        } catch (SQLException e) {
            throw new DBException("Unable to connect to " + url + " " + e.getMessage(), e);
        }
    }

    @Override
    public String getURL() {
        return url;
    }
}
