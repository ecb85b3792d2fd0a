/*
 * Checks that the migration saver records applied levels in its table on both PostgreSQL and
 * MariaDB. It also checks that the saver refuses a read before that table exists and refuses a
 * second save of the same level.
 */
package com.mivotia.orm;

import com.mivotia.orm.database.AbstractConnection;
import com.mivotia.orm.database.DBConnectionPool;
import com.mivotia.orm.migrations.DBMigrationException;
import com.mivotia.orm.migrations.entities.DBMigrationEntity;
import com.mivotia.orm.migrations.savers.DBMigrationSaver;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.mivotia.orm.Databases.MARIADB;
import static com.mivotia.orm.Databases.POSTGRES;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class MigrationSaverTest {

    /**
     * Starts from a dropped table. The second beforeMigrations call must leave the saved rows in
     * place, and the read result is sorted because its order is not part of the check.
     */
    private static <T extends AbstractConnection> void recordsLevels(DBConnectionPool<T> pool) throws Exception {
        Databases.sql(pool, "drop table if exists mivotia_orm_migrations");
        DBMigrationSaver<T> saver = new DBMigrationSaver<>(pool);

        saver.beforeMigrations();
        saver.save(new DBMigrationEntity(1, "init"));
        saver.save(new DBMigrationEntity(2, "users"));
        saver.beforeMigrations();

        assertEquals(List.of("1:init", "2:users"),
                saver.read().stream().map(m -> m.getLevel() + ":" + m.getName()).sorted().toList());
    }

    @Test
    void recordsLevelsOnPostgres() throws Exception {
        recordsLevels(POSTGRES);
    }

    @Test
    void recordsLevelsOnMariaDb() throws Exception {
        recordsLevels(MARIADB);
    }

    @Test
    void refusesReadingWithoutTableAndSavingALevelTwice() throws Exception {
        Databases.sql(POSTGRES, "drop table if exists mivotia_orm_migrations");
        DBMigrationSaver<?> saver = new DBMigrationSaver<>(POSTGRES);
        // Before beforeMigrations has created the table, read fails with DBMigrationException.
        assertThrows(DBMigrationException.class, saver::read);

        saver.beforeMigrations();
        saver.save(new DBMigrationEntity(1, "init"));
        // A duplicate level is refused, and the record saved first keeps its name.
        assertThrows(DBMigrationException.class, () -> saver.save(new DBMigrationEntity(1, "again")));
        assertEquals(List.of("init"), saver.read().stream().map(DBMigrationEntity::getName).toList());
    }
}
