/*
 * Maps one row of mivotia_orm_migrations: an id filled by the database, plus the level number and
 * name of one migration.
 */
package com.mivotia.orm.migrations.entities;

import com.mivotia.orm.database.annotations.DBField;
import com.mivotia.orm.database.annotations.DBModel;
import com.mivotia.orm.database.interfaces.DBEntity;

/**
 * One applied migration level, a row of the table that DBMigrationSaver creates.
 */
@DBModel(tableName = "mivotia_orm_migrations")
public class DBMigrationEntity implements DBEntity {
    /**
     * Marked autoincrement, so the binders skip it and the database assigns it.
     */
    @DBField(fieldName = "id", isAutoIncrement = true)
    private int id;

    @DBField(fieldName = "level")
    private int level;

    @DBField(fieldName = "name")
    private String name;

    public DBMigrationEntity() {
    }

    public DBMigrationEntity(int level, String name) {
        this.level = level;
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }
}
