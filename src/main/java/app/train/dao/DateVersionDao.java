/*
 * Wraps a Room database that DateVersionQuery reads through its database field.
 */
package app.train.dao;

public final class DateVersionDao implements DateVersionSource {
    public final androidx.room.RoomDatabase database;
    
    public DateVersionDao(final androidx.room.RoomDatabase database) {
        this.database = database;
    }
}
