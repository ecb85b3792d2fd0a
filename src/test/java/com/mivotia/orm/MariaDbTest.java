/*
 * Exercises the MySQL entity initializer against a MariaDB database. MyRow maps one column of each
 * scalar Java type to my_rows, and createTable rebuilds that table before every test. Each test
 * writes rows through the initializer's insert query, then checks them through its select, update
 * and delete queries. Assertions compare field by field, so a type that is written or read wrongly
 * shows up as a mismatch on that one field.
 */
package com.mivotia.orm;

import com.mivotia.orm.database.annotations.DBField;
import com.mivotia.orm.database.annotations.DBModel;
import com.mivotia.orm.database.data.DBOrderType;
import com.mivotia.orm.database.interfaces.DBEntity;
import com.mivotia.orm.database.mysql.MysqlEntityInitializer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static com.mivotia.orm.Databases.MARIADB;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class MariaDbTest {

    public enum Color { RED, GREEN, BLUE }

    @DBModel(tableName = "my_rows")
    public static class MyRow implements DBEntity {
        @DBField(fieldName = "id", isAutoIncrement = true) long id;
        @DBField(fieldName = "b") byte b;
        @DBField(fieldName = "s") short s;
        @DBField(fieldName = "i") int i;
        @DBField(fieldName = "l") long l;
        @DBField(fieldName = "f") float f;
        @DBField(fieldName = "d") double d;
        @DBField(fieldName = "amount") BigDecimal amount;
        @DBField(fieldName = "c") char c;
        @DBField(fieldName = "str") String str;
        @DBField(fieldName = "bool") boolean bool;
        @DBField(fieldName = "bytes") byte[] bytes;
        /**
         * color targets a native enum column and colorText a varchar column, so the same enum
         * constant is checked against both storage forms.
         */
        @DBField(fieldName = "color") Color color;
        @DBField(fieldName = "color_text") Color colorText;

        public MyRow() {
        }

        MyRow(String str, int i) {
            this.str = str;
            this.i = i;
        }
    }

    private final MysqlEntityInitializer rows = new MysqlEntityInitializer(MyRow.class, MARIADB);

    /**
     * Declares throws Exception only because the rows field initializer can throw a checked
     * exception, and Java makes the constructor declare it.
     */
    MariaDbTest() throws Exception {
    }

    @BeforeEach
    void createTable() throws Exception {
        // Dropping and recreating the table before each test gives every test an empty table, so
        // the counts and orderings below see only that test's rows.
        Databases.sql(MARIADB, "drop table if exists my_rows",
                "create table my_rows(id bigint auto_increment primary key, b tinyint, s smallint, i int, l bigint, f float,"
                        + " d double, amount decimal(10,2), c char(1), str varchar(50), bool boolean, bytes blob,"
                        + " color enum('RED','GREEN','BLUE'), color_text varchar(10))");
    }

    /**
     * Casts every entity to MyRow to read str; the lists passed in here come only from the MyRow
     * initializer's selects.
     */
    private List<String> strs(List<DBEntity> entities) {
        return entities.stream().map(e -> ((MyRow) e).str).toList();
    }

    @Test
    void insertsSelectsUpdatesAndDeletesEveryScalarType() throws Exception {
        MyRow v = new MyRow("full", 70000);
        v.b = -7; v.s = 300; v.l = 1L << 40; v.f = 1.5f; v.d = 2.25; v.amount = new BigDecimal("12.50");
        v.c = 'x'; v.bool = true; v.bytes = new byte[]{1, 0, -1}; v.color = Color.BLUE; v.colorText = Color.GREEN;
        // The generated key is both returned and expected to be written back into v.id.
        long id = rows.getInsertQuery().executeQueryWithKey(v);
        assertEquals(id, v.id);
        rows.getInsertQuery().execute(new MyRow("empty", 1));
        List<MyRow> batch = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            batch.add(new MyRow("batch" + i, 10 + i));
        }
        // Inserts five rows with i from 10 to 14. The per-row checks below rely on this batch
        // insert setting each row's id, because a row left at id 0 would select nothing.
        rows.getInsertQuery().execute(batch, 2);

        MyRow r = (MyRow) rows.getSelectQuery().where("color", Color.BLUE).getOne();
        assertEquals(v.b, r.b); assertEquals(v.s, r.s); assertEquals(v.i, r.i); assertEquals(v.l, r.l);
        assertEquals(v.f, r.f); assertEquals(v.d, r.d); assertEquals(v.amount, r.amount); assertEquals(v.c, r.c);
        assertEquals(v.str, r.str); assertEquals(v.bool, r.bool); assertArrayEquals(v.bytes, r.bytes);
        assertEquals(v.color, r.color); assertEquals(v.colorText, r.colorText);
        MyRow empty = (MyRow) rows.getSelectQuery().where("str", "empty").getOne();
        // Reference fields that were never set come back as null rather than as defaults.
        assertNull(empty.color); assertNull(empty.amount); assertNull(empty.bytes);
        for (MyRow row : batch) {
            assertEquals(row.str, ((MyRow) rows.getSelectQuery().where("id", row.id).getOne()).str);
        }

        // Of the i values 70000, 1 and 10 to 14, only 11 to 14 fall in range. Descending with a
        // limit of 2 keeps batch4 (14) and batch3 (13), and the count finds all four.
        assertEquals(List.of("batch4", "batch3"), strs(rows.getSelectQuery().where("i between 11 and 99").orderBy("i", DBOrderType.DESC).setLimit(2).execute()));
        assertEquals(4, rows.getSelectQuery().where("i between 11 and 99").getCount());

        rows.getUpdateQuery().where("str", "empty").execute(new MyRow("updated", 2));
        rows.getDeleteQuery().where("i", 10).execute();
        // The update gave the former empty row i = 2 and str updated, and the delete removed
        // batch0 (i = 10). So i < 12 leaves i = 2 and i = 11, in ascending order.
        assertEquals(List.of("updated", "batch1"), strs(rows.getSelectQuery().where("i < 12").orderBy("i", DBOrderType.ASC).execute()));
    }

    @Test
    void limitWithOffsetUsesTheMysqlForm() throws Exception {
        List<MyRow> batch = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            batch.add(new MyRow("r" + i, i));
        }
        rows.getInsertQuery().execute(batch);

        // setLimit takes the row count first and the offset second. Over r0 to r4 ordered by i,
        // count 2 at offset 1 gives r1 and r2, and count 3 at offset 4 gives only r4 because one
        // row remains.
        assertEquals(List.of("r1", "r2"), strs(rows.getSelectQuery().orderBy("i", DBOrderType.ASC).setLimit(2, 1).execute()));
        assertEquals(List.of("r4"), strs(rows.getSelectQuery().orderBy("i", DBOrderType.ASC).setLimit(3L, 4L).execute()));
    }
}
