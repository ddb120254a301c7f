/*
 * Helpers every Robolectric test calls. resetDatabase and resetFileProvider clear process-wide
 * static state between tests, and await polls a condition while running the main looper. sampleDb
 * writes a copy of the bundled database with its version row changed. The resets must run before a
 * test starts its activities; otherwise what they clear is reused from the previous test.
 */
package com.ralnodex.railapps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import app.data.repository.TrainRepository;
import app.database.DatabaseHolder;

/** What the tests share: the sample database, waiting for background work, forgetting the open database. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The process-wide database handles of one test must not reach the next one. */
    public static void resetDatabase() {
        // The database is closed before the reference is dropped, so the old connection does not
        // stay open on a file the next test replaces.
        if (DatabaseHolder.instance != null) DatabaseHolder.instance.database.close();
        DatabaseHolder.instance = null;
        TrainRepository.instance = null;
    }

    /** FileProvider caches its paths per authority for the process; each test has its own files directory. */
    public static void resetFileProvider() throws Exception {
        // sCache is a private static field of FileProvider, reached by reflection; clearing its
        // map drops paths cached for an earlier test's files directory.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds (work on Schedulers.io() ends there). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Sleeps before idling, for up to 500 rounds of 10 ms; the final assertion evaluates the
        // condition again, so a timeout fails with "timed out".
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The bundled database, copied as MainActivity copies it, with db_information set to the given version and date. */
    public static File sampleDb(Context context, File to, int version, String date) throws Exception {
        to.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open("mumbaiDb3.db"); FileOutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(to.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The UPDATE has no WHERE clause, so every db_information row gets the given version and
        // date.
        db.execSQL("UPDATE db_information SET dbver = ?, dbdate = ?", new Object[]{version, date});
        db.close();
        return to;
    }
}
