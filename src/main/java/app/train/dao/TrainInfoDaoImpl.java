package app.train.dao;

/**
 * Holds the database handle that both TrainInfo query classes read through dao.database.
 */
public final class TrainInfoDaoImpl implements TrainInfoDao {
    public final d.v.g_2 database;

    public TrainInfoDaoImpl(d.v.g_2 database) {
        this.database = database;
    }
}
