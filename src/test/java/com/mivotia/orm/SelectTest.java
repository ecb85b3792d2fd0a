/*
 * Tests the PostgreSQL select builder against fixed data created once in fill: four items,
 * customers with countries, orders pointing at customers, and authors with books. The tests cover
 * where conditions joined by AND or OR, limits with offsets, counts, and aggregates with grouping.
 * They also cover joins driven by @DBJoinModel fields, where a single reference gets one nested
 * entity per row and an array field collects all matching rows of its root. Field-name lookups
 * turn a name into an alias-qualified column of the join tree, with alias letters following the
 * order in which tables were parsed.
 */
package com.mivotia.orm;

import com.mivotia.orm.database.annotations.DBField;
import com.mivotia.orm.database.annotations.DBJoinModel;
import com.mivotia.orm.database.annotations.DBModel;
import com.mivotia.orm.database.data.AggregateField;
import com.mivotia.orm.database.data.AggregateFunctionTypes;
import com.mivotia.orm.database.data.DBOrderType;
import com.mivotia.orm.database.data.DBSignType;
import com.mivotia.orm.database.data.DBWhereType;
import com.mivotia.orm.database.data.JoinTypes;
import com.mivotia.orm.database.exceptions.DBException;
import com.mivotia.orm.database.interfaces.DBEntity;
import com.mivotia.orm.database.postgres.PostgresEntityInitializer;
import com.mivotia.orm.database.postgres.actions.PostgresDBSelect;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.mivotia.orm.Databases.POSTGRES;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SelectTest {

    @DBModel(tableName = "sel_items")
    public static class Item implements DBEntity {
        @DBField(fieldName = "id", isAutoIncrement = true) int id;
        @DBField(fieldName = "name") String name;
        @DBField(fieldName = "category") String category;
        @DBField(fieldName = "price") int price;
    }

    @DBModel(tableName = "sel_items")
    public static class Price implements DBEntity {
        @DBField(fieldName = "price") double price;
    }

    @DBModel(tableName = "sel_items")
    public static class CategoryPrice implements DBEntity {
        @DBField(fieldName = "category") String category;
        @DBField(fieldName = "price") double price;
    }

    @DBModel(tableName = "sel_orders")
    public static class Order implements DBEntity {
        @DBField(fieldName = "id", isAutoIncrement = true) int id;
        @DBField(fieldName = "customer_id") int customerId;
        /**
         * Links sel_orders.customer_id to sel_customers.id; Customer in turn links to Country,
         * giving a two-level join tree.
         */
        @DBJoinModel(currentDBFieldName = "customer_id", insideDBFieldName = "id") Customer customer;
    }

    @DBModel(tableName = "sel_customers")
    public static class Customer implements DBEntity {
        @DBField(fieldName = "id", isAutoIncrement = true) int id;
        @DBField(fieldName = "name") String name;
        @DBField(fieldName = "country_id") int countryId;
        @DBJoinModel(currentDBFieldName = "country_id", insideDBFieldName = "id") Country country;
    }

    @DBModel(tableName = "sel_countries")
    public static class Country implements DBEntity {
        @DBField(fieldName = "id", isAutoIncrement = true) int id;
        @DBField(fieldName = "name") String name;
    }

    @DBModel(tableName = "sel_authors")
    public static class Author implements DBEntity {
        @DBField(fieldName = "id", isAutoIncrement = true) int id;
        @DBField(fieldName = "name") String name;
        /**
         * Array-typed join in the other direction: the author's id is matched against book
         * author_id, so one author collects many books.
         */
        @DBJoinModel(currentDBFieldName = "id", insideDBFieldName = "author_id") Book[] books;
    }

    @DBModel(tableName = "sel_books")
    public static class Book implements DBEntity {
        @DBField(fieldName = "id", isAutoIncrement = true) int id;
        @DBField(fieldName = "author_id") int authorId;
        @DBField(fieldName = "title") String title;
    }

    @DBModel(tableName = "sel_people")
    public static class Person implements DBEntity {
        @DBField(fieldName = "id", isAutoIncrement = true) int id;
        @DBField(fieldName = "name") String name;
        @DBField(fieldName = "parent_id") int parentId;
        /**
         * Refers back to its own table; only parsing and a plain select without joins are checked.
         */
        @DBJoinModel(currentDBFieldName = "parent_id", insideDBFieldName = "id") Person parent;
    }

    private static PostgresEntityInitializer items;
    private static PostgresEntityInitializer orders;
    private static PostgresEntityInitializer authors;

    @BeforeAll
    static void fill() throws Exception {
        // Roots are parsed first, so each joined table gets its own alias letter.
        orders = new PostgresEntityInitializer(Order.class, POSTGRES);
        authors = new PostgresEntityInitializer(Author.class, POSTGRES);
        items = new PostgresEntityInitializer(Item.class, POSTGRES);
        // Shared data: items a to d priced 10, 20, 5 and 30; Ann and Cid in Spain and Bob in Peru;
        // orders 1 to 3 for Ann, Bob and Bob, and order 4 for a customer 9 that does not exist;
        // Tolkien with two books, Austen with one. The initializers above are built before these
        // tables are recreated.
        Databases.sql(POSTGRES, "drop table if exists sel_items, sel_orders, sel_customers, sel_countries, sel_authors, sel_books",
                "create table sel_items(id serial primary key, name text, category text, price int)",
                "insert into sel_items(name, category, price) values ('a', 'fruit', 10), ('b', 'fruit', 20), ('c', 'veg', 5), ('d', 'veg', 30)",
                "create table sel_countries(id serial primary key, name text)",
                "insert into sel_countries(name) values ('Spain'), ('Peru')",
                "create table sel_customers(id serial primary key, name text, country_id int)",
                "insert into sel_customers(name, country_id) values ('Ann', 1), ('Bob', 2), ('Cid', 1)",
                "create table sel_orders(id serial primary key, customer_id int)",
                "insert into sel_orders(customer_id) values (1), (2), (2), (9)",
                "create table sel_authors(id serial primary key, name text)",
                "insert into sel_authors(name) values ('Tolkien'), ('Austen')",
                "create table sel_books(id serial primary key, author_id int, title text)",
                "insert into sel_books(author_id, title) values (1, 'Hobbit'), (2, 'Emma'), (1, 'Silmarillion')");
    }

    private static List<String> names(List<DBEntity> entities) {
        return entities.stream().map(e -> ((Item) e).name).toList();
    }

    @Test
    void selectsWithWhereOrderLimitOneAndCount() throws Exception {
        // price IN (15) matches nothing, and price > 15 matches b (20) and d (30). With OR joining
        // the two conditions, descending price gives d then b.
        assertEquals(List.of("d", "b"), names(items.getSelectQuery().where("price", 15, DBSignType.IN).setWhereType(DBWhereType.OR)
                .where("price > 15").orderBy("price", DBOrderType.DESC).execute()));
        assertEquals(List.of("c"), names(items.getSelectQuery().where("category", "veg").orderBy("price", DBOrderType.ASC).setLimit(1).execute()));
        // The third argument names the entity class that holds the field.
        assertEquals("a", ((Item) items.getSelectQuery().where("name", "a", Item.class).getOne()).name);
        assertEquals(2, items.getSelectQuery().where("category", "fruit").getCount());
        // The count ignores the order and the limit of the rows.
        assertEquals(2, items.getSelectQuery().where("category", "fruit").orderBy("price", DBOrderType.ASC).setLimit(1, 1).getCount());
    }

    @Test
    void whereConditionsJoinWithAndOrOrAndBindInClauseOrder() throws Exception {
        assertEquals(List.of("b"), names(items.getSelectQuery().where("category", "fruit").where("price", 20).execute()));
        // OR takes rows with name a or price 5, that is a and c.
        assertEquals(List.of("a", "c"), names(items.getSelectQuery().setWhereType(DBWhereType.OR)
                .where("name", "a").where("price", 5).orderBy("name", DBOrderType.ASC).execute()));
        assertEquals(List.of("c"), names(items.getSelectQuery().where("name", "c", DBSignType.IN).execute()));
        // Bound values and a raw condition are mixed here. The result d shows that veg and d were
        // bound to category and name in clause order, since swapped values would match no row.
        assertEquals(List.of("d"), names(items.getSelectQuery().where("category", "veg").where("price > 10").where("name", "d").execute()));
        assertEquals(0, items.getSelectQuery().where("category", "fruit").where("price", 5).getCount());
    }

    @Test
    void limitFormsTakeCountAndOffset() throws Exception {
        // Ascending prices are c 5, a 10, b 20, d 30. A limit of 2 keeps c and a, count 2 at
        // offset 1 gives a and b, and count 5 at offset 3 leaves only d.
        assertEquals(List.of("c", "a"), names(items.getSelectQuery().orderBy("price", DBOrderType.ASC).setLimit(2L).execute()));
        assertEquals(List.of("a", "b"), names(items.getSelectQuery().orderBy("price", DBOrderType.ASC).setLimit(2, 1).execute()));
        assertEquals(List.of("d"), names(items.getSelectQuery().orderBy("price", DBOrderType.ASC).setLimit(5L, 3L).execute()));
    }

    @Test
    void aggregatesAloneAndGrouped() throws Exception {
        // Over the prices 10, 20, 5 and 30: sum 65, max 30, min 5, average 65 / 4 = 16.25 and
        // count 4. Each result lands in the double field price of a one-row result.
        Map<AggregateFunctionTypes, Double> expected = Map.of(AggregateFunctionTypes.SUM, 65.0, AggregateFunctionTypes.MAX, 30.0,
                AggregateFunctionTypes.MIN, 5.0, AggregateFunctionTypes.AVG, 16.25, AggregateFunctionTypes.COUNT, 4.0);
        PostgresEntityInitializer prices = new PostgresEntityInitializer(Price.class, POSTGRES);
        for (Map.Entry<AggregateFunctionTypes, Double> entry : expected.entrySet()) {
            List<DBEntity> rows = prices.getSelectQuery().addAggregate(new AggregateField(entry.getKey(), "sel_items", "price")).execute();
            assertEquals(1, rows.size());
            assertEquals(entry.getValue(), ((Price) rows.get(0)).price, entry.getKey().toString());
        }

        // Grouped by category, fruit sums 10 + 20 = 30 and veg sums 5 + 30 = 35, and the category
        // column is read alongside the aggregate.
        List<DBEntity> grouped = new PostgresEntityInitializer(CategoryPrice.class, POSTGRES).getSelectQuery()
                .addAggregate(new AggregateField(AggregateFunctionTypes.SUM, "sel_items", "price"))
                .groupBy("category").orderBy("category", DBOrderType.ASC).execute();
        assertEquals(List.of("fruit=30.0", "veg=35.0"),
                grouped.stream().map(e -> ((CategoryPrice) e).category + "=" + ((CategoryPrice) e).price).toList());
    }

    @Test
    void joinFillsNestedEntitiesFromTheSameRow() throws Exception {
        // The inner join drops order 4, whose customer 9 does not exist, and fills customer and
        // its country from the same row.
        List<DBEntity> joined = orders.getSelectQuery().joinTables(JoinTypes.INNER).orderBy("id", DBOrderType.ASC).execute();

        assertEquals(List.of("1:Ann:Spain", "2:Bob:Peru", "3:Bob:Peru"), joined.stream().map(e -> (Order) e)
                .map(o -> o.id + ":" + o.customer.name + ":" + o.customer.country.name).toList());
    }

    @Test
    void joinTypesAndQualifiedFieldNames() throws Exception {
        PostgresDBSelect select = orders.getSelectQuery();
        // Without a class, the first table in alias order that holds name answers, here customers
        // (b) before countries (c). getFieldNames lists every match, and passing a class narrows
        // the lookup to that table.
        assertEquals("b_sel_customers.name", select.getFieldName("name"));
        assertEquals("c_sel_countries.name", select.getFieldName("name", Country.class));
        assertArrayEquals(new String[]{"b_sel_customers.name", "c_sel_countries.name"}, select.getFieldNames("name"));
        assertArrayEquals(new String[]{"a_sel_orders.id"}, select.getFieldNames("id", Order.class));

        // Filtering on the country's qualified name keeps only Ann's order 1, since Cid in Spain
        // has no order. The later getCount on the same select counts with the same join and
        // filter.
        List<DBEntity> inSpain = select.joinTables(JoinTypes.INNER).where(select.getFieldName("name", Country.class), "Spain").execute();
        assertEquals(List.of(1), inSpain.stream().map(e -> ((Order) e).id).toList());
        assertEquals(1, select.getCount());

        // The left join keeps order 4 with no customer, so all four orders come back.
        assertEquals(4, orders.getSelectQuery().joinTables(JoinTypes.LEFT).execute().size());
        // Cid has no order: the right join gives a row with an empty order and his customer.
        assertEquals(List.of("Ann", "Bob", "Bob", "Cid"), orders.getSelectQuery().joinTables(JoinTypes.RIGHT)
                .orderBy("name", DBOrderType.ASC, Customer.class).execute().stream().map(e -> ((Order) e).customer.name).toList());
    }

    @Test
    void arrayJoinCollectsTheRowsOfEachRoot() throws Exception {
        // Three inner-joined rows collapse into two authors, with Tolkien's two book rows gathered
        // into one books array; titles are sorted because their order is not checked.
        List<DBEntity> joined = authors.getSelectQuery().joinTables(JoinTypes.INNER).execute();

        Map<String, List<String>> titles = joined.stream().map(e -> (Author) e).collect(Collectors.toMap(a -> a.name,
                a -> Arrays.stream(a.books).map(b -> b.title).sorted().toList()));
        assertEquals(2, joined.size());
        assertEquals(Map.of("Tolkien", List.of("Hobbit", "Silmarillion"), "Austen", List.of("Emma")), titles);
    }

    @Test
    void selfJoiningEntityIsParsedAndSelected() throws Exception {
        PostgresEntityInitializer people = new PostgresEntityInitializer(Person.class, POSTGRES);
        Databases.sql(POSTGRES, "drop table if exists sel_people", "create table sel_people(id serial primary key, name text, parent_id int)",
                "insert into sel_people(name, parent_id) values ('Mum', 0), ('Tot', 1), ('Kid', 1)");

        // The condition names the Java field parentId, not the column parent_id, and Person.class
        // tells the lookup where to find it. Tot and Kid have parent 1, while Mum has 0.
        assertEquals(List.of("Kid", "Tot"), people.getSelectQuery().where("parentId", 1, Person.class)
                .orderBy("name", DBOrderType.ASC).execute().stream().map(e -> ((Person) e).name).toList());
    }

    @Test
    void unknownFieldNameIsRefused() {
        assertThrows(DBException.class, () -> items.getSelectQuery().where("nope", 1, Item.class));
        assertThrows(DBException.class, () -> items.getSelectQuery().orderBy("nope", DBOrderType.ASC));
        assertThrows(DBException.class, () -> items.getSelectQuery().groupBy("nope"));
        // Item is not part of the orders join tree, so a name that Item does have is still
        // refused.
        assertThrows(DBException.class, () -> orders.getSelectQuery().getFieldName("name", Item.class));
    }
}
