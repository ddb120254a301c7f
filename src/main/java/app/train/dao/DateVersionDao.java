package app.train.dao;

/**
 * Holds the database that DateVersionQuery reads through __db.database.
 */
public final class DateVersionDao implements DateVersionSource {
    public final d.v.g_2 database;
    
    public DateVersionDao(final d.v.g_2 database) {
        this.database = database;
    }
}
