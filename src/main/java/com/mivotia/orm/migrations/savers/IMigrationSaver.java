package com.mivotia.orm.migrations.savers;

import com.mivotia.orm.migrations.DBMigrationException;
import com.mivotia.orm.migrations.entities.DBMigrationEntity;
import com.mivotia.orm.migrations.entities.DBMigrationEntityList;

/**
 * Contract for storing and listing applied migrations. beforeMigrations does nothing by default,
 * so only savers that need setup override it.
 */
public interface IMigrationSaver {

    void save(DBMigrationEntity migrationEntity) throws DBMigrationException;

    DBMigrationEntityList read() throws DBMigrationException;

    default void beforeMigrations() throws DBMigrationException {

    }
}
