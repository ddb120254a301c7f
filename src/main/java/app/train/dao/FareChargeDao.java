package app.train.dao;

/**
 * Holds the database that FareChargeQuery reads through __db.database.
 */
public final class FareChargeDao implements FareSource  {
    public final d.v.g_2 database;
    
    public FareChargeDao(final d.v.g_2 database) {
        this.database = database;
    }
}
