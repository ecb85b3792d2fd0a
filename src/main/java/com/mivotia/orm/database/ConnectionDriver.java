/*
 * Supplies JDBC connections, failing with DBException, and reports the database URL.
 */
package com.mivotia.orm.database;

import com.mivotia.orm.database.exceptions.DBException;

import java.sql.Connection;

public interface ConnectionDriver {
    Connection getConnection() throws DBException;
    String getURL();
}
