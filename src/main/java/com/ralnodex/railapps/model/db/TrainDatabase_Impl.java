/*
 * Concrete Room database that hands out seven data-access objects, each built on first request and
 * then cached in a volatile field for the life of this instance. Opening goes through
 * createOpenHelper, which wires the schema callback into the configured SQLite helper factory.
 * createInvalidationTracker names the tables whose writes notify observers, and clearAllTables
 * empties those same seven tables in one transaction.
 */
package com.ralnodex.railapps.model.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.db.schema.TrainDatabaseSchema;
import app.train.dao.RouteSource;
import app.train.dao.StationSource;
import app.train.dao.DateVersionDao;
import app.train.dao.DateVersionSource;
import app.train.dao.FareChargeDao;
import app.train.dao.FareSource;
import app.train.dao.RangeDao;
import app.train.dao.RangeSource;
import app.train.dao.RouteDao;
import app.train.dao.StationDao;
import app.train.dao.TrainInfoDao;
import app.train.dao.TrainInfoDaoImpl;
import app.train.dao.TrainTypeDao;
import app.train.dao.TrainTypeDaoImpl;

public final class TrainDatabase_Impl extends TrainDatabase {
  /**
   * Each cached field starts null and is written at most once by its getter, inside a synchronized
   * block; volatile makes that write visible to threads reading through the unlocked fast path.
   */
  public volatile DateVersionSource dateVersionDao;

  public volatile FareSource fareChargeDao;

  public volatile RangeSource rangeDao;

  public volatile StationSource stationDao;

  public volatile TrainInfoDao trainInfoDao;

  public volatile TrainTypeDao trainTypeDao;

  public volatile RouteSource routeDao;

  @Override
  public DateVersionSource getDateVersionDao() {
    // Double-checked locking: the unlocked check serves the common case, and the second check
    // under the lock stops two racing threads from each building a DateVersionDao; every getter
    // below uses the same pattern.
    if (dateVersionDao != null) {
      return dateVersionDao;
    } else {
      synchronized(this) {
        if(dateVersionDao == null) {
          dateVersionDao = new DateVersionDao(this);
        }
        return dateVersionDao;
      }
    }
  }

  @Override
  public FareSource getFareChargeDao() {
    if (fareChargeDao != null) {
      return fareChargeDao;
    } else {
      synchronized(this) {
        if(fareChargeDao == null) {
          fareChargeDao = new FareChargeDao(this);
        }
        return fareChargeDao;
      }
    }
  }

  @Override
  public RangeSource getRangeDao() {
    if (rangeDao != null) {
      return rangeDao;
    } else {
      synchronized(this) {
        if(rangeDao == null) {
          rangeDao = new RangeDao(this);
        }
        return rangeDao;
      }
    }
  }

  /**
   * Builds a RouteDao and returns it under the RouteSource type.
   */
  @Override
  public RouteSource getRouteDao() {
    if (routeDao != null) {
      return routeDao;
    } else {
      synchronized(this) {
        if(routeDao == null) {
          routeDao = new RouteDao(this);
        }
        return routeDao;
      }
    }
  }

  @Override
  public StationSource getStationDao() {
    if (stationDao != null) {
      return stationDao;
    } else {
      synchronized(this) {
        if(stationDao == null) {
          stationDao = new StationDao(this);
        }
        return stationDao;
      }
    }
  }

  @Override
  public TrainTypeDao getTrainTypeDao() {
    if (trainTypeDao != null) {
      return trainTypeDao;
    } else {
      synchronized(this) {
        if(trainTypeDao == null) {
          trainTypeDao = new TrainTypeDaoImpl(this);
        }
        return trainTypeDao;
      }
    }
  }

  @Override
  public TrainInfoDao getTrainInfoDao() {
    if (trainInfoDao != null) {
      return trainInfoDao;
    } else {
      synchronized(this) {
        if(trainInfoDao == null) {
          trainInfoDao = new TrainInfoDaoImpl(this);
        }
        return trainInfoDao;
      }
    }
  }

  /**
   * Opens the file through TrainDatabaseSchema, at version 3, with the schema's identity hash.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The same hash string is passed as both the identity hash and the legacy hash; RoomOpenHelper
    // compares it with the hash stored in the file when the database is opened.
    RoomOpenHelper callback = new RoomOpenHelper(configuration, new TrainDatabaseSchema(this, 3), "ffb6ed2b56ae16024036941a237c77ff", "ffb6ed2b56ae16024036941a237c77ff");
    // The configuration's helper factory builds the helper, so the file name and context come from
    // the caller, while the RoomOpenHelper callback handles creation, upgrades and the hash check.
    return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(callback).build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only these seven tables are tracked, so a write to a table left off this list notifies no
    // Room observer; a new table belongs here and in clearAllTables.
    return new InvalidationTracker(this, "db_information", "fare_charges_table", "fares_table", "route_table", "station_table", "train_table", "trtypes_table");
  }

  @Override
  public void clearAllTables() {
    SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
    // The writable database is taken before the transaction begins; if any DELETE throws,
    // endTransaction runs without setTransactionSuccessful and the earlier deletes roll back.
    beginTransaction();
    try {
      for (String table : new String[]{"route_table", "db_information", "fare_charges_table", "fares_table", "station_table", "train_table", "trtypes_table"}) {
        db.execSQL("DELETE FROM `" + table + "`");
      }
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }
}
