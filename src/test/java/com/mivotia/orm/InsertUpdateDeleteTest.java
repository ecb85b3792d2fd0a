/*
 * Tests the Postgres insert, update, delete and select queries made by one
 * PostgresEntityInitializer, on a table recreated before each test. Batch inserts are checked to
 * write the generated ids back in row order. Updates and deletes are checked to touch only rows
 * matching all their conditions, along with the rendered SQL of each statement. Inserts that fail,
 * from a unique clash, null or empty input, a null row or a key that cannot be set, must throw
 * DBException and leave no new rows.
 */
package com.mivotia.orm;

import com.mivotia.orm.database.annotations.DBField;
import com.mivotia.orm.database.annotations.DBModel;
import com.mivotia.orm.database.exceptions.DBException;
import com.mivotia.orm.database.interfaces.DBEntity;
import com.mivotia.orm.database.postgres.PostgresEntityInitializer;
import com.mivotia.orm.database.postgres.actions.PostgresDBInsert;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.mivotia.orm.Databases.POSTGRES;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InsertUpdateDeleteTest {

    @DBModel(tableName = "iud_rows")
    public static class Row implements DBEntity {
        /**
         * The column is bigserial, so inserts fill this field with the generated key.
         */
        @DBField(fieldName = "id", isAutoIncrement = true) long id;
        @DBField(fieldName = "code") String code;
        @DBField(fieldName = "qty") int qty;

        public Row() {
        }

        Row(String code, int qty) {
            this.code = code;
            this.qty = qty;
        }
    }

    /**
     * Maps the same table with a String id, so the generated numeric key cannot be written back
     * into the entity.
     */
    @DBModel(tableName = "iud_rows")
    public static class TextKeyRow implements DBEntity {
        @DBField(fieldName = "id", isAutoIncrement = true) String id;
        @DBField(fieldName = "code") String code;
    }

    /**
     * Created once per test instance; init wraps the checked DBException because a field
     * initializer cannot throw it.
     */
    private final PostgresEntityInitializer rows = init();

    private static PostgresEntityInitializer init() {
        try {
            return new PostgresEntityInitializer(Row.class, POSTGRES);
        } catch (DBException e) {
            throw new IllegalStateException(e);
        }
    }

    @BeforeEach
    void createTable() throws Exception {
        Databases.sql(POSTGRES, "drop table if exists iud_rows",
                "create table iud_rows(id bigserial primary key, code text unique, qty int)");
    }

    private Map<String, Row> stored() throws DBException {
        // Keyed by code, which the table keeps unique, so toMap never meets a duplicate key.
        return rows.getSelectQuery().execute().stream().map(e -> (Row) e).collect(Collectors.toMap(r -> r.code, r -> r));
    }

    @Test
    void batchInsertStoresEveryRowAndSetsIdsInOrder() throws Exception {
        List<Row> batch = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            batch.add(new Row("r" + i, i));
        }

        // A batch size of 3 splits the 7 rows into groups of 3, 3 and 1.
        rows.getInsertQuery().execute(batch, 3);

        Map<String, Row> stored = stored();
        assertEquals(7, stored.size());
        for (Row row : batch) {
            assertEquals(stored.get(row.code).id, row.id);
            assertEquals(row.qty, stored.get(row.code).qty);
        }
        // bigserial ids rise in insert order, so the first row's key is below the seventh's.
        assertTrue(batch.get(0).id < batch.get(6).id);
    }

    @Test
    void updateAndDeleteTouchOnlyMatchingRowsAndRenderTheirSql() throws Exception {
        rows.getInsertQuery().execute(List.of(new Row("a", 1), new Row("b", 2), new Row("c", 2)));

        // Both conditions must hold, so only row c changes; row b also has qty 2 but a different
        // code.
        rows.getUpdateQuery().where("qty", 2).where("code", "c").execute(new Row("c2", 5));
        rows.getDeleteQuery().where("qty", 1).execute();

        Map<String, Row> stored = stored();
        assertEquals(List.of("b", "c2"), stored.keySet().stream().sorted().toList());
        assertEquals(2, stored.get("b").qty);
        assertEquals(5, stored.get("c2").qty);

        // The driver renders each bound value in place; the statements return the changed rows.
        assertEquals(" INSERT INTO iud_rows(code,qty) VALUES (('zz'),('42'::int4))\nRETURNING *",
                rows.getInsertQuery().toSQLQuery(new Row("zz", 42)));
        assertEquals("UPDATE iud_rows SET code = ('yy'), qty = ('7'::int4) WHERE code = ('b') \nRETURNING *",
                rows.getUpdateQuery().where("code", "b").toSQLQuery(new Row("yy", 7)));
        assertEquals("DELETE FROM iud_rows WHERE code = ('b') \nRETURNING *", rows.getDeleteQuery().where("code", "b").toSQLQuery());
        // The toSQLQuery calls only render text, so the table still holds the two rows b and c2.
        assertEquals(2, rows.getSelectQuery().getCount());
    }

    @Test
    void failuresAreRefusedAndLeaveNothingStored() throws Exception {
        rows.getInsertQuery().execute(new Row("dup", 0));
        PostgresDBInsert insert = rows.getInsertQuery();

        // With a batch size of 2, x1 and x2 run first; the clash in the second batch must undo
        // them too, since only dup remains afterwards.
        DBException failed = assertThrows(DBException.class, () -> insert.execute(
                List.of(new Row("x1", 1), new Row("x2", 2), new Row("x3", 3), new Row("dup", 4)), 2));
        assertTrue(failed.getMessage().contains("unique"), failed.getMessage());
        assertEquals(List.of("dup"), List.copyOf(stored().keySet()));

        assertThrows(DBException.class, () -> insert.execute((List<Row>) null));
        assertThrows(DBException.class, () -> insert.execute(Collections.emptyList()));
        // Row y, which comes before the null, is not kept either: the later check still finds only
        // dup.
        assertThrows(DBException.class, () -> insert.execute(Arrays.asList(new Row("y", 1), null)));
        TextKeyRow textKey = new TextKeyRow();
        textKey.code = "text";
        PostgresDBInsert textKeys = new PostgresEntityInitializer(TextKeyRow.class, POSTGRES).getInsertQuery();
        // The key of the first batch cannot be set: that batch is rolled back too.
        assertThrows(DBException.class, () -> textKeys.execute(List.of(textKey, new TextKeyRow()), 1));
        assertEquals(List.of("dup"), List.copyOf(stored().keySet()));
        assertThrows(DBException.class, () -> textKeys.executeQueryWithKey(textKey));

        Row single = new Row("after", 9);
        // The returned key is stored in single.id and must equal the id the database gave the row.
        assertEquals(single.id = rows.getInsertQuery().executeQueryWithKey(single), stored().get("after").id);
        assertEquals(3, rows.getSelectQuery().getCount());
    }
}
