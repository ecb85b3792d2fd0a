/*
 * Stores and reads applied migration records through a DatabaseStorage of DBMigrationEntity built
 * on the given pool. It also creates the migrations table with a raw query on a pooled connection.
 * save and read go only through the storage; the pool field is used only by beforeMigrations. Each
 * DBException or SQLException is wrapped in a DBMigrationException that keeps the original as its
 * cause.
 */
package com.mivotia.orm.migrations.savers;

import com.mivotia.orm.database.AbstractConnection;
import com.mivotia.orm.database.DBConnectionPool;
import com.mivotia.orm.database.DatabaseStorage;
import com.mivotia.orm.database.exceptions.DBException;
import com.mivotia.orm.migrations.DBMigrationException;
import com.mivotia.orm.migrations.entities.DBMigrationEntity;
import com.mivotia.orm.migrations.entities.DBMigrationEntityList;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps applied migrations in the mivotia_orm_migrations table through the given pool.
 */
public class DBMigrationSaver<T extends AbstractConnection> implements IMigrationSaver {

    private static final Logger log = LoggerFactory.getLogger(DBMigrationSaver.class);

    private final DatabaseStorage<DBMigrationEntity> migrationStorage;
    private final DBConnectionPool<T> pool;

    /**
     * Creating the storage can throw DBException, in which case construction fails before any
     * migration work starts.
     */
    public DBMigrationSaver(DBConnectionPool<T> connectionPool) throws DBException {

        this.pool = connectionPool;
        this.migrationStorage = new DatabaseStorage<>(connectionPool, DBMigrationEntity.class);
    }


    @Override
    public void save(DBMigrationEntity entity) throws DBMigrationException {
        log.trace("Save database migration entity where level = " + entity.getLevel());

        try {
            // A new entity is built from only the level and name, so no other state on the passed
            // entity reaches the storage.
            migrationStorage.save(new DBMigrationEntity(entity.getLevel(), entity.getName()));
        } catch (DBException e) {
            throw new DBMigrationException("Unable to save database migration." + e.getMessage(), e);
        }
    }

    @Override
    public DBMigrationEntityList read() throws DBMigrationException {
        log.trace("Read migrations from database");

        try {
            // The storage's full result is wrapped in a DBMigrationEntityList.
            return new DBMigrationEntityList(this.migrationStorage.getAllCasted());
        } catch (DBException e) {
            throw new DBMigrationException("Unable to read from database. " + e.getMessage(), e);
        }
    }

    @Override
    public void beforeMigrations() throws DBMigrationException {
        log.trace("Create migration table for database");

        // try-with-resources closes the connection even when the query fails.
        try (T connection = this.pool.getConnection()) {
            // "if not exists" makes repeated calls harmless. The unique level column makes the
            // database reject a second record with the same level.
            connection.executeQuery("create table if not exists mivotia_orm_migrations\n" +
                                            "(\n" +
                                            "    id    serial primary key,\n" +
                                            "    level int not null unique,\n" +
                                            "    name  varchar(500) default null\n" +
                                            ");");
        } catch (DBException e) {
            throw new DBMigrationException("Unable to get connection . " + e.getMessage(), e);
        } catch (SQLException e) {
            throw new DBMigrationException("Unable to execute sql command . " + e.getMessage(), e);
        }
    }
}
