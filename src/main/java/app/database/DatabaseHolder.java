/*
 * Opens the Room database TrainDatabase stored in the file "trainDb.db" and shares one holder
 * through getInstance, which builds it on the first call and returns that same object afterwards.
 * When Room finds no migration path between schema versions it drops and recreates the tables, so
 * stored rows are lost. Two migration objects, one for version 1 to 2 and one for 2 to 3, run no
 * SQL.
 */
package app.database;

import android.content.Context;

import com.ralnodex.railapps.model.db.TrainDatabase;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class DatabaseHolder {

    public static DatabaseHolder instance;
    public TrainDatabase database;
    public static final Object lock = new Object();

    public DatabaseHolder(Context context) {
        synchronized (lock) {
            RoomDatabase.Builder<TrainDatabase> builder = Room.databaseBuilder(context, TrainDatabase.class, "trainDb.db");
            // Builder flags set before building the database.
            builder.fallbackToDestructiveMigration();
            database = builder.build();
        }
    }

    /**
     * Synchronized on the class, so two threads calling at once cannot each build a holder; on
     * later calls the Context argument is not used.
     */
    public static synchronized DatabaseHolder getInstance(Context context) {
        if (instance == null) instance = new DatabaseHolder(context);
        return instance;
    }

    public static final androidx.room.migration.Migration FIRST_MIGRATION = new androidx.room.migration.Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Nothing to migrate.
        }
    };

    public static final androidx.room.migration.Migration SECOND_MIGRATION = new androidx.room.migration.Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Nothing to migrate.
        }
    };

}
