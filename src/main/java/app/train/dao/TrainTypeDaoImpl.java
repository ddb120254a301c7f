package app.train.dao;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the database handle that TrainTypeListQuery reads through dao.database.
 */
public final class TrainTypeDaoImpl implements TrainTypeDao {
    public final d.v.g_2 database;

    public TrainTypeDaoImpl(d.v.g_2 database) {
        this.database = database;
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        new AtomicBoolean(false);
    }
}
