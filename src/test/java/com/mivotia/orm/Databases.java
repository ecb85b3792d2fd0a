package com.mivotia.orm;

import com.mivotia.orm.database.AbstractConnection;
import com.mivotia.orm.database.DBConnectionPool;
import com.mivotia.orm.database.JdbcConnectionDriver;
import com.mivotia.orm.database.mysql.MysqlConnection;
import com.mivotia.orm.database.postgres.PostgresConnection;

/**
 * Pools on the test servers. Settings come from system properties (pg.url, pg.user, pg.password,
 * mysql.url, mysql.user, mysql.password) or environment variables (PG_URL, ...), else the local
 * defaults.
 */
public final class Databases {
    /**
     * Static pools shared by all tests; connections given back are reused across tests.
     */
    public static final DBConnectionPool<PostgresConnection> POSTGRES = new DBConnectionPool<>(new JdbcConnectionDriver(
            setting("pg.url", "jdbc:postgresql://127.0.0.1:5432/test"),
            setting("pg.user", "postgres"), setting("pg.password", "")), PostgresConnection::new);
    public static final DBConnectionPool<MysqlConnection> MARIADB = new DBConnectionPool<>(new JdbcConnectionDriver(
            setting("mysql.url", "jdbc:mysql://127.0.0.1:3306/test"),
            setting("mysql.user", "root"), setting("mysql.password", "")), MysqlConnection::new);

    private Databases() {
    }

    static String setting(String name, String fallback) {
        // pg.url becomes PG_URL.
        String env = System.getenv(name.toUpperCase().replace('.', '_'));
        // A system property wins over the environment variable, which wins over the fallback.
        return System.getProperty(name, env != null ? env : fallback);
    }

    /**
     * Runs plain SQL statements, such as DDL, on a pooled connection.
     */
    public static void sql(DBConnectionPool<?> pool, String... statements) throws Exception {
        // Closing gives the connection back to the pool, or closes it if it cannot be reset.
        try (AbstractConnection connection = pool.getConnection()) {
            for (String statement : statements) {
                connection.executeQuery(statement);
            }
        }
    }
}
