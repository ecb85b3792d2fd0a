package com.mivotia.orm.database;

import com.mivotia.orm.database.exceptions.DBException;

import java.sql.Connection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiFunction;

/**
 * Hands out connections of one type, reusing those given back; it opens a new one through the
 * driver when none is free. The wrapper is made by the given constructor, e.g. PostgresConnection::new.
 */
public class DBConnectionPool<T extends AbstractConnection> {
    private final ConnectionDriver driver;
    private final BiFunction<Connection, DBConnectionPool<T>, T> wrapper;
    /**
     * Given-back connections. The queue is concurrent, so threads take and return without a lock,
     * and it has no size limit.
     */
    private final Queue<T> free = new ConcurrentLinkedQueue<>();

    public DBConnectionPool(ConnectionDriver driver, BiFunction<Connection, DBConnectionPool<T>, T> wrapper) {
        this.driver = driver;
        this.wrapper = wrapper;
    }

    public T getConnection() throws DBException {
        T connection = free.poll();
        // Opens a new connection whenever none is free; nothing caps how many are open.
        return connection != null ? connection : wrapper.apply(driver.getConnection(), this);
    }

    /**
     * The cast is not checked at run time, so callers pass only connections this pool made.
     */
    @SuppressWarnings("unchecked")
    void release(AbstractConnection connection) {
        free.add((T) connection);
    }
}
