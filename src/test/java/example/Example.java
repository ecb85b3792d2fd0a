/*
 * Builds a PostgreSQL connection pool from the settings and recreates the example_books table by
 * hand, with the columns that Book's annotations name. It then drives one Book through
 * DatabaseStorage from insert to delete and prints each result.
 */
package example;

import com.mivotia.orm.database.AbstractConnection;
import com.mivotia.orm.database.DBConnectionPool;
import com.mivotia.orm.database.DatabaseStorage;
import com.mivotia.orm.database.JdbcConnectionDriver;
import com.mivotia.orm.database.annotations.DBField;
import com.mivotia.orm.database.annotations.DBModel;
import com.mivotia.orm.database.interfaces.DBEntity;
import com.mivotia.orm.database.postgres.PostgresConnection;

/**
 * Saves, reads, updates, counts, lists and deletes books through DatabaseStorage on PostgreSQL.
 * Settings: -Dpg.url, -Dpg.user, -Dpg.password (or PG_URL, PG_USER, PG_PASSWORD).
 */
public class Example {

    @DBModel(tableName = "example_books")
    public static class Book implements DBEntity {
        @DBField(fieldName = "id", isAutoIncrement = true)
        long id;
        @DBField(fieldName = "title")
        String title;

        public Book() {
        }

        Book(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return "Book{id=" + id + ", title='" + title + "'}";
        }
    }

    /**
     * A system property wins, then an environment variable, then the fallback; for "pg.url" the
     * variable looked up is PG_URL.
     */
    static String setting(String name, String fallback) {
        String env = System.getenv(name.toUpperCase().replace('.', '_'));
        return System.getProperty(name, env != null ? env : fallback);
    }

    public static void main(String[] args) throws Exception {
        DBConnectionPool<PostgresConnection> pool = new DBConnectionPool<>(new JdbcConnectionDriver(
                setting("pg.url", "jdbc:postgresql://127.0.0.1:5432/test"),
                setting("pg.user", "postgres"), setting("pg.password", "")), PostgresConnection::new);
        try (AbstractConnection connection = pool.getConnection()) {
            // Dropping before creating makes every run start from an empty table, so the bigserial
            // ids start over.
            connection.executeQuery("drop table if exists example_books");
            connection.executeQuery("create table example_books(id bigserial primary key, title text)");
        }

        DatabaseStorage<Book> books = new DatabaseStorage<>(pool, Book.class);
        books.save(new Book("Dune"));
        Book second = new Book("Emma");
        // The id comes back from this call and is kept in a local, which the later read, update
        // and delete use.
        long id = books.saveAndGetLastInsertID(second);
        System.out.println("saved, new id: " + id);
        System.out.println("read back: " + books.getByID(id));
        second.title = "Emma (2nd ed.)";
        // The row is chosen by the id passed here, so the changed title is written to the row
        // saved above.
        books.update(second, id);
        System.out.println("updated: " + books.getByID(id));
        System.out.println("count: " + books.count());
        System.out.println("all: " + books.getAllCasted());
        books.deleteByID(id);
        System.out.println("deleted " + id + ", count: " + books.count() + ", all: " + books.getAll());
    }
}
