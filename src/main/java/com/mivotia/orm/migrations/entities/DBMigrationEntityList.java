/*
 * A typed ArrayList of migration rows, built by copying a given collection in its iteration order.
 */
package com.mivotia.orm.migrations.entities;

import java.util.ArrayList;
import java.util.Collection;

/**
 * ArrayList of DBMigrationEntity.
 */
public class DBMigrationEntityList extends ArrayList<DBMigrationEntity> {
    public DBMigrationEntityList(Collection<? extends DBMigrationEntity> c) {
        super(c);
    }
}
