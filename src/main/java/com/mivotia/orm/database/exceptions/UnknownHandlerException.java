package com.mivotia.orm.database.exceptions;

/**
 * Unchecked: no writer is registered for a value's database type.
 */
public class UnknownHandlerException extends RuntimeException {
    /**
     * Unchecked, so handler lookups need not declare it; catch blocks for Exception still catch
     * it.
     */
    public UnknownHandlerException(String message) {
        super(message);
    }
}
