/*
 * Holds the RoomDatabase that TrainTypeListQuery reads through its public database field.
 */
package app.train.dao;

public final class TrainTypeDaoImpl implements TrainTypeDao {
    public final androidx.room.RoomDatabase database;

    public TrainTypeDaoImpl(androidx.room.RoomDatabase database) {
        this.database = database;
    }
}
