package app.database;

import android.content.Context;

import com.ralnodex.railapps.model.db.TrainDatabase;

import d.v.g_2;
import d.x.a.b;

/**
 * Holds one TrainDatabase per holder, built from "trainDb.db" in the constructor.
 */
public class DatabaseHolder {

    public static DatabaseHolder instance;
    public TrainDatabase database;
    public static final Object lock = new Object();

    public DatabaseHolder(Context context) {
        // Builds under the shared lock object, which is separate from the class monitor that
        // getInstance holds.
        synchronized (lock) {
            g_2.a builder = c.a.a.a.a.t(context, TrainDatabase.class, "trainDb.db");
            // Builder flags set before building the database.
            builder.h = false;
            builder.i = true;
            database = (TrainDatabase) builder.b();
        }
    }

    /**
     * Creates the holder on first call only; later calls ignore their context and return the first
     * holder.
     */
    public static synchronized DatabaseHolder getInstance(Context context) {
        if (instance == null) instance = new DatabaseHolder(context);
        return instance;
    }

    public static final d.v.l.a MIGRATION_1_2 = new d.v.l.a(1, 2) {
        @Override
        public void a(b database) {
            // Nothing to migrate.
        }
    };

    public static final d.v.l.a MIGRATION_2_3 = new d.v.l.a(2, 3) {
        @Override
        public void a(b database) {
            // Nothing to migrate.
        }
    };

}
