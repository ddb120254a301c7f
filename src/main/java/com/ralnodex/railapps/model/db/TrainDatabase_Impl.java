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

/**
 * Each DAO is built on first request and then cached. Every DAO gets this database instance in its
 * constructor.
 */
public final class TrainDatabase_Impl extends TrainDatabase {
  /**
   * volatile is required by the double-checked locking in the getters. Without it, another thread
   * could see the reference before the object is fully built.
   */
  public volatile DateVersionSource firstDao;

  public volatile FareSource secondDao;

  public volatile RangeSource thirdDao;

  public volatile StationSource fifthDao;

  public volatile TrainInfoDao seventhDao;

  public volatile TrainTypeDao sixthDao;

  public volatile RouteSource fourthDao;

  @Override
  public DateVersionSource getFirstDao() {
    // The fast path reads without locking. The second null check inside the lock stops two racing
    // threads from each creating a DAO.
    if (firstDao != null) {
      return firstDao;
    } else {
      // All seven getters lock on this, so the first creation of any DAO waits while another DAO's
      // first creation is in progress.
      synchronized(this) {
        if(firstDao == null) {
          firstDao = new DateVersionDao(this);
        }
        return firstDao;
      }
    }
  }

  @Override
  public FareSource getSecondDao() {
    if (secondDao != null) {
      return secondDao;
    } else {
      synchronized(this) {
        if(secondDao == null) {
          secondDao = new FareChargeDao(this);
        }
        return secondDao;
      }
    }
  }

  @Override
  public RangeSource getThirdDao() {
    if (thirdDao != null) {
      return thirdDao;
    } else {
      synchronized(this) {
        if(thirdDao == null) {
          thirdDao = new RangeDao(this);
        }
        return thirdDao;
      }
    }
  }

  /**
   * Builds a RouteDao and returns it under the RouteSource type.
   */
  @Override
  public RouteSource getFourthDao() {
    if (fourthDao != null) {
      return fourthDao;
    } else {
      synchronized(this) {
        if(fourthDao == null) {
          fourthDao = new RouteDao(this);
        }
        return fourthDao;
      }
    }
  }

  @Override
  public StationSource getFifthDao() {
    if (fifthDao != null) {
      return fifthDao;
    } else {
      synchronized(this) {
        if(fifthDao == null) {
          fifthDao = new StationDao(this);
        }
        return fifthDao;
      }
    }
  }

  @Override
  public TrainTypeDao getSixthDao() {
    if (sixthDao != null) {
      return sixthDao;
    } else {
      synchronized(this) {
        if(sixthDao == null) {
          sixthDao = new TrainTypeDaoImpl(this);
        }
        return sixthDao;
      }
    }
  }

  @Override
  public TrainInfoDao getSeventhDao() {
    if (seventhDao != null) {
      return seventhDao;
    } else {
      synchronized(this) {
        if(seventhDao == null) {
          seventhDao = new TrainInfoDaoImpl(this);
        }
        return seventhDao;
      }
    }
  }

  /**
   * Opens the file through TrainDatabaseSchema, at version 3, with the schema's identity hash.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    RoomOpenHelper callback = new RoomOpenHelper(configuration, new TrainDatabaseSchema(this, 3), "ffb6ed2b56ae16024036941a237c77ff", "ffb6ed2b56ae16024036941a237c77ff");
    return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(callback).build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "db_information", "fare_charges_table", "fares_table", "route_table", "station_table", "train_table", "trtypes_table");
  }

  @Override
  public void clearAllTables() {
    SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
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
