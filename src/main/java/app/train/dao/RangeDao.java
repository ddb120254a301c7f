/*
 * Holds the Room database that RangeQuery reads through its database field.
 */
package app.train.dao;

public final class RangeDao implements RangeSource {
    public final androidx.room.RoomDatabase database;
    
    public RangeDao(final androidx.room.RoomDatabase database) {
        this.database = database;
    }
}
