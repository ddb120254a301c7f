/*
 * Holds the Room database that FareChargeQuery reads through its database field.
 */
package app.train.dao;

public final class FareChargeDao implements FareSource  {
    public final androidx.room.RoomDatabase database;
    
    public FareChargeDao(final androidx.room.RoomDatabase database) {
        this.database = database;
    }
}
