package com.mivotia.orm.database.exceptions;

/**
 * Checked failure of a database action: parsing an entity, getting a connection or running SQL.
 */
public class DBException extends Exception {
    public DBException(String message) {
        super(message);
    }

    /**
     * The cause is kept, so the driver's error stays in the chain.
     */
    public DBException(String message, Throwable cause) {
        super(message, cause);
    }
}
