package com.mivotia.orm.migrations;

/**
 * Failure to create, read or write the migration records.
 */
public class DBMigrationException extends Exception {
    /**
     * There is only this constructor, so every instance carries a cause.
     */
    public DBMigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
