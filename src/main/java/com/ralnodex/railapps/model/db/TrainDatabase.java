/*
 * Declares the Room database's access points: one abstract getter per data-access type, each
 * returning an interface rather than a concrete class, so the generated subclass picks and caches
 * the implementations.
 */
package com.ralnodex.railapps.model.db;

import androidx.room.RoomDatabase;

import app.train.dao.RouteSource;
import app.train.dao.StationSource;
import app.train.dao.DateVersionSource;
import app.train.dao.FareSource;
import app.train.dao.RangeSource;
import app.train.dao.TrainInfoDao;
import app.train.dao.TrainTypeDao;

public abstract class TrainDatabase extends RoomDatabase {
    public abstract DateVersionSource getDateVersionDao();

    public abstract FareSource getFareChargeDao();

    public abstract RangeSource getRangeDao();

    public abstract RouteSource getRouteDao();

    public abstract StationSource getStationDao();

    public abstract TrainTypeDao getTrainTypeDao();

    public abstract TrainInfoDao getTrainInfoDao();
}
