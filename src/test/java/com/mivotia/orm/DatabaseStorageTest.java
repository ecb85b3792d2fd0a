/*
 * Runs DatabaseStorage through a full lifecycle against the Postgres test pool on a freshly
 * recreated table: two saves, a read by id, an update, counts and listings, a delete by id and a
 * clear. Each step's assertions depend on the rows left by the steps before it, so the steps must
 * stay in this order.
 */
package com.mivotia.orm;

import com.mivotia.orm.database.DatabaseStorage;
import com.mivotia.orm.database.annotations.DBField;
import com.mivotia.orm.database.annotations.DBModel;
import com.mivotia.orm.database.interfaces.DBEntity;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.mivotia.orm.Databases.POSTGRES;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class DatabaseStorageTest {

    @DBModel(tableName = "storage_notes")
    public static class Note implements DBEntity {
        /**
         * The column is bigserial, so the database supplies the id.
         */
        @DBField(fieldName = "id", isAutoIncrement = true)
        long id;
        @DBField(fieldName = "title")
        String title;
        @DBField(fieldName = "stars")
        int stars;

        public Note() {
        }

        Note(String title, int stars) {
            this.title = title;
            this.stars = stars;
        }
    }

    @Test
    void storesReadsUpdatesCountsAndDeletesOnPostgres() throws Exception {
        Databases.sql(POSTGRES, "drop table if exists storage_notes",
                "create table storage_notes(id bigserial primary key, title varchar(100), stars int)");
        DatabaseStorage<Note> storage = new DatabaseStorage<>(POSTGRES, Note.class);

        storage.save(new Note("first", 1));
        Note second = new Note("second", 2);
        // saveAndGetLastInsertID also writes the new key into the passed object, which the next
        // line checks.
        long id = storage.saveAndGetLastInsertID(second);
        assertEquals(id, second.id);

        Note read = (Note) storage.getByID(id);
        assertEquals("second", read.title);
        assertEquals(2, read.stars);

        read.title = "changed";
        storage.update(read, id);
        assertEquals("changed", ((Note) storage.getByID(id)).title);
        assertEquals(2, storage.count());
        assertEquals(2, storage.getAll().size());
        // Sorting the titles makes the check independent of the order in which rows come back.
        assertEquals(List.of("changed", "first"), storage.getAllCasted().stream().map(n -> n.title).sorted().toList());

        storage.deleteByID(id);
        assertNull(storage.getByID(id));
        assertEquals(1, storage.count());

        storage.clear();
        assertEquals(0, storage.count());
    }
}
