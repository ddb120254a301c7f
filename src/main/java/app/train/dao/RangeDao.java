package app.train.dao;

/**
 * Holds the database that RangeQuery reads through __db.database.
 */
public final class RangeDao implements RangeSource {
    public final d.v.g_2 database;
    
    public RangeDao(final d.v.g_2 database) {
        this.database = database;
    }
}
