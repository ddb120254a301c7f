/*
 * Holds the RoomDatabase that TrainInfoListQuery and TrainInfoSingleQuery read through its public
 * database field.
 */
package app.train.dao;

public final class TrainInfoDaoImpl implements TrainInfoDao {
    public final androidx.room.RoomDatabase database;

    public TrainInfoDaoImpl(androidx.room.RoomDatabase database) {
        this.database = database;
    }
}
