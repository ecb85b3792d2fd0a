/*
 * Round-trips entity fields of many Java types through a PostgreSQL table, including arrays, a
 * database enum type and a composite type. One static Values initializer serves most tests.
 * createTable builds the types and the table once for the class, so all tests share pt_values and
 * each test reads back only the row whose key its insert returned. Boxed, Unknown and
 * PaintedValues reuse the same table to check wrapper types, the refusal of an unsupported field
 * type and instances of a subclass.
 */
package com.mivotia.orm;

import com.mivotia.orm.database.annotations.DBField;
import com.mivotia.orm.database.annotations.DBModel;
import com.mivotia.orm.database.exceptions.DBException;
import com.mivotia.orm.database.interfaces.DBEntity;
import com.mivotia.orm.database.postgres.PostgresEntityInitializer;
import com.mivotia.orm.database.postgres.annotations.CustomType;
import com.mivotia.orm.database.postgres.annotations.CustomTypeField;
import com.mivotia.orm.database.postgres.data.ICustomType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import static com.mivotia.orm.Databases.POSTGRES;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PostgresTypesTest {

    public enum Color { RED, GREEN, BLUE }

    @CustomType
    public static class Money implements ICustomType {
        @CustomTypeField(fieldName = "amount")
        Integer amount;
        @CustomTypeField(fieldName = "currency")
        String currency;

        public Money() {
        }

        Money(Integer amount, String currency) {
            this.amount = amount;
            this.currency = currency;
        }

        @Override
        public void initialize(String[] fieldValues) {
            // Parts arrive as strings in column order, amount then currency. A null amount part is
            // kept as null instead of parsed, since Integer.valueOf would throw on null, and the
            // null-amount test depends on this.
            amount = fieldValues[0] == null ? null : Integer.valueOf(fieldValues[0]);
            currency = fieldValues[1];
        }
    }

    @DBModel(tableName = "pt_values")
    public static class Values implements DBEntity {
        @DBField(fieldName = "id", isAutoIncrement = true) int id;
        @DBField(fieldName = "b") byte b;
        @DBField(fieldName = "s") short s;
        @DBField(fieldName = "i") int i;
        @DBField(fieldName = "l") long l;
        @DBField(fieldName = "f") float f;
        @DBField(fieldName = "d") double d;
        @DBField(fieldName = "dec") BigDecimal dec;
        @DBField(fieldName = "c") char c;
        @DBField(fieldName = "str") String str;
        @DBField(fieldName = "bool") boolean bool;
        @DBField(fieldName = "bytes") byte[] bytes;
        /**
         * colorText is stored as text in a varchar column, while colorEnum goes to the pt_color
         * enum type; both must come back as the same constant.
         */
        @DBField(fieldName = "color_text") Color colorText;
        @DBField(fieldName = "color_enum") Color colorEnum;
        @DBField(fieldName = "ints") int[] ints;
        @DBField(fieldName = "shorts") short[] shorts;
        @DBField(fieldName = "longs") long[] longs;
        @DBField(fieldName = "floats") float[] floats;
        @DBField(fieldName = "doubles") double[] doubles;
        @DBField(fieldName = "bools") boolean[] bools;
        @DBField(fieldName = "strings") String[] strings;
        @DBField(fieldName = "decimals") BigDecimal[] decimals;
        @DBField(fieldName = "chars") char[] chars;
        /**
         * colors is a varchar array and colorEnums an array of pt_color, mirroring the two scalar
         * enum columns.
         */
        @DBField(fieldName = "colors") Color[] colors;
        @DBField(fieldName = "color_enums") Color[] colorEnums;
        /**
         * isCustomType sends this field through composite handling with Money.
         */
        @DBField(fieldName = "money", isCustomType = true) Money money;
    }

    public static class PaintedValues extends Values {
    }

    @DBModel(tableName = "pt_values")
    public static class Boxed implements DBEntity {
        @DBField(fieldName = "id", isAutoIncrement = true) Integer id;
        @DBField(fieldName = "b") Byte b;
        @DBField(fieldName = "s") Short s;
        @DBField(fieldName = "l") Long l;
        @DBField(fieldName = "f") Float f;
        @DBField(fieldName = "d") Double d;
        @DBField(fieldName = "c") Character c;
        @DBField(fieldName = "bool") Boolean bool;
    }

    @DBModel(tableName = "pt_values")
    public static class Unknown implements DBEntity {
        /**
         * Maps a java.util.Date onto the text column str. Building its initializer succeeds, and
         * only the insert is expected to throw.
         */
        @DBField(fieldName = "str") Date str;
    }

    /**
     * Built during class initialisation, before createTable runs. init wraps the checked
     * DBException because a static field initializer cannot throw one.
     */
    private static final PostgresEntityInitializer values = init();

    private static PostgresEntityInitializer init() {
        try {
            return new PostgresEntityInitializer(Values.class, POSTGRES);
        } catch (DBException e) {
            throw new IllegalStateException(e);
        }
    }

    @BeforeAll
    static void createTable() throws Exception {
        // Runs once per class, so all tests share one table. The table is dropped before the types
        // it uses, and both types are created before the table refers to them.
        Databases.sql(POSTGRES, "drop table if exists pt_values", "drop type if exists pt_color", "drop type if exists pt_money",
                "create type pt_color as enum ('RED', 'GREEN', 'BLUE')",
                "create type pt_money as (amount int, currency text)",
                "create table pt_values(id serial primary key, b smallint, s smallint, i int, l bigint, f real, d float8,"
                        + " dec numeric, c char(1), str text, bool boolean, bytes bytea, color_text varchar(10), color_enum pt_color,"
                        + " ints int[], shorts smallint[], longs bigint[], floats real[], doubles float8[], bools boolean[],"
                        + " strings text[], decimals numeric[], chars char(1)[], colors varchar(10)[], color_enums pt_color[],"
                        + " money pt_money)");
    }

    /**
     * Inserts, then selects by the returned key narrowed to int to match the int id field, so a
     * test sees only its own row among the shared ones.
     */
    private static Values readBack(Values entity) throws Exception {
        long id = values.getInsertQuery().executeQueryWithKey(entity);
        return (Values) values.getSelectQuery().where("id", (int) id).getOne();
    }

    @Test
    void writesAndReadsBackEveryType() throws Exception {
        Values v = new Values();
        v.b = 7; v.s = -300; v.i = 70000; v.l = 1L << 40; v.f = 1.5f; v.d = 2.25; v.dec = new BigDecimal("12.50");
        v.c = 'x'; v.str = "text"; v.bool = true; v.bytes = new byte[]{1, 0, -1};
        v.colorText = Color.GREEN; v.colorEnum = Color.BLUE;
        v.ints = new int[]{1, 2}; v.shorts = new short[]{3}; v.longs = new long[]{1L << 35}; v.floats = new float[]{0.5f};
        // These elements contain a space, a comma, double quotes and a backslash, which must be
        // quoted or escaped in PostgreSQL's array text form.
        v.doubles = new double[]{1e100, -2}; v.bools = new boolean[]{true, false}; v.strings = new String[]{"a b", "c,\"d\"\\"};
        v.decimals = new BigDecimal[]{new BigDecimal("1.10")}; v.chars = new char[]{'p', 'q'};
        v.colors = new Color[]{Color.RED, Color.BLUE}; v.colorEnums = new Color[]{Color.GREEN};
        v.money = new Money(5, "EUR");

        Values r = readBack(v);

        assertEquals(v.b, r.b); assertEquals(v.s, r.s); assertEquals(v.i, r.i); assertEquals(v.l, r.l);
        assertEquals(v.f, r.f); assertEquals(v.d, r.d); assertEquals(v.dec, r.dec); assertEquals(v.c, r.c);
        assertEquals(v.str, r.str); assertEquals(v.bool, r.bool); assertArrayEquals(v.bytes, r.bytes);
        assertEquals(v.colorText, r.colorText); assertEquals(v.colorEnum, r.colorEnum);
        assertArrayEquals(v.ints, r.ints); assertArrayEquals(v.shorts, r.shorts); assertArrayEquals(v.longs, r.longs);
        assertArrayEquals(v.floats, r.floats); assertArrayEquals(v.doubles, r.doubles); assertArrayEquals(v.bools, r.bools);
        assertArrayEquals(v.strings, r.strings); assertArrayEquals(v.decimals, r.decimals); assertArrayEquals(v.chars, r.chars);
        assertArrayEquals(v.colors, r.colors); assertArrayEquals(v.colorEnums, r.colorEnums);
        assertEquals(5, r.money.amount); assertEquals("EUR", r.money.currency);
    }

    @Test
    void nullsAndTheZeroCharAreStoredAsSqlNull() throws Exception {
        // Every field stays at its Java default: reference fields are null and c is the zero char.
        Values r = readBack(new Values());

        // The two raw conditions are combined with the default AND. A count of 1 therefore means
        // this row holds SQL NULL in every listed column, including c.
        assertEquals(1, values.getSelectQuery().where("id = " + r.id).where("c is null and str is null and dec is null"
                + " and bytes is null and color_text is null and color_enum is null and ints is null and strings is null"
                + " and color_enums is null and money is null").getCount());
        assertNull(r.str); assertNull(r.dec); assertNull(r.bytes); assertNull(r.colorEnum);
        assertNull(r.ints); assertNull(r.strings); assertNull(r.colorEnums); assertNull(r.money);
        // A NULL char column reads back as the zero char, so c round-trips.
        assertEquals((char) 0, r.c);
    }

    @Test
    void enumOfAnInstanceOfASubclassIsWritten() throws Exception {
        PaintedValues v = new PaintedValues();
        v.colorEnum = Color.RED;

        assertEquals(Color.RED, readBack(v).colorEnum);
    }

    @Test
    void wrapperFieldsAreWrittenAndRead() throws Exception {
        PostgresEntityInitializer boxes = new PostgresEntityInitializer(Boxed.class, POSTGRES);
        Boxed v = new Boxed();
        v.b = 3; v.s = -4; v.l = 5L; v.f = 0.5f; v.d = 6.5; v.c = 'z'; v.bool = true;
        long id = boxes.getInsertQuery().executeQueryWithKey(v);

        Boxed r = (Boxed) boxes.getSelectQuery().where("id", (int) id).getOne();

        // List.of rejects null elements, so any wrapper read back as null fails here with an
        // exception rather than as an unequal list. The key is widened back to long for the
        // comparison.
        assertEquals(List.of(id, v.b, v.s, v.l, v.f, v.d, v.c, v.bool), List.of((long) r.id, r.b, r.s, r.l, r.f, r.d, r.c, r.bool));
    }

    @Test
    void customTypePartsComeBackWholeWithQuotesCommasAndNulls() throws Exception {
        Values v = new Values();
        // The currency holds a space, a comma, double quotes, a backslash and parentheses, which
        // delimit or escape parts of a composite literal, and the amount part is null.
        v.money = new Money(null, "a b,\"c\" \\ (d)");

        Values r = readBack(v);

        assertNull(r.money.amount);
        assertEquals("a b,\"c\" \\ (d)", r.money.currency);
    }

    @Test
    void arrayBindsAsWhereValue() throws Exception {
        Values v = new Values();
        v.strings = new String[]{"where", "me"};
        int id = readBack(v).id;

        // A String[] passed as the where value is bound whole and matched against the strings
        // column.
        Values found = (Values) values.getSelectQuery().where("strings", new String[]{"where", "me"}).getOne();

        assertEquals(id, found.id);
    }

    @Test
    void unknownTypeIsRefused() throws Exception {
        PostgresEntityInitializer unknown = new PostgresEntityInitializer(Unknown.class, POSTGRES);
        Unknown entity = new Unknown();
        entity.str = new Date();

        assertThrows(DBException.class, () -> unknown.getInsertQuery().execute(entity));
    }
}
