/*
 * Copies the bundled database to the app's database path before every test, rebuilds the
 * TrainRepository singleton over it, then runs each DAO query and checks rows known to be in that
 * file. Queries reached through the repository return Singles that await drives. Raw SQL goes
 * through query, which builds a bound RoomSQLiteQuery; the result is wrapped in one of the query
 * Callables and run on the io scheduler by run. trainNumbers and codes reduce result lists to each
 * row's origin or label, so a whole order can be compared in one assertion.
 */
package app.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.room.EmptyResultSetException;
import androidx.room.RoomSQLiteQuery;

import app.database.DatabaseHolder;
import app.model.CodedRecord;
import app.model.LocalizedText;
import app.model.NameTriple;
import app.model.PlainRecord;
import app.model.TitledRecord;
import app.model.TrainInfo;
import app.model.route.Station;
import app.train.dao.FareChargeDao;
import app.train.dao.FareChargeQuery;
import app.train.dao.RouteDao;
import app.train.dao.StationDao;
import app.train.dao.TrainClassInfoCallable;
import app.train.dao.TrainInfoDaoImpl;
import app.train.dao.TrainInfoListQuery;
import app.train.dao.TrainInfoSingleQuery;
import app.train.dao.TrainTypeDaoImpl;
import app.train.dao.TrainTypeListQuery;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every query job of the data layer on the bundled sample database, opened as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class TrainRepositoryTest {
    /**
     * Rebuilt in openSampleDatabase for each test, so no test sees another's handles.
     */
    private TrainRepository repository;

    @Before
    public void openSampleDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Written to trainDb.db in the app's database directory; mkdirs creates that directory,
        // which a fresh Robolectric application may not have yet.
        File dbFile = context.getDatabasePath("trainDb.db");
        dbFile.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open("mumbaiDb3.db"); OutputStream out = new FileOutputStream(dbFile)) {
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the asset, which ends the loop; each pass writes only
            // the count read, so a short last chunk is not padded.
            for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
        }
        // Both singletons are cleared before getInstance, otherwise it would hand back the
        // repository and database from an earlier test, still bound to the file that test saw.
        TrainRepository.instance = null;
        DatabaseHolder.instance = null;
        repository = TrainRepository.getInstance(context);
    }

    /** Waits for the result, running the main looper for work observed on the main thread. */
    private static <T> T await(TestObserver<T> observer) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds plus looper time; idling the main looper
        // each round delivers results observed on the main thread, which would otherwise never
        // arrive in a Robolectric test.
        for (int i = 0; i < 500 && observer.valueCount() + observer.errorCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // On a timeout with neither value nor error, the get(0) below fails the test with an
        // IndexOutOfBoundsException rather than a clear message.
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    @SuppressWarnings("unchecked")
    private static <T> T run(Callable<?> callable) throws InterruptedException {
        // The Callable runs on the io scheduler because Room rejects queries on the main thread;
        // the cast to T is unchecked, so a wrong target type shows as a ClassCastException where
        // the caller assigns the result.
        return (T) await(Single.fromCallable(callable).subscribeOn(Schedulers.io()).test());
    }

    private static RoomSQLiteQuery query(String sql, Object... args) {
        // Arguments bind by position from 1: a String through bindString, anything else is cast to
        // Integer and bound as a long, so only String and Integer arguments are accepted. For
        // example query(sql, "CCG", "BVI", 100) binds 1 to CCG, 2 to BVI and 3 to 100.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, args.length);
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String) query.bindString(i + 1, (String) args[i]);
            else query.bindLong(i + 1, (Integer) args[i]);
        }
        return query;
    }

    private static List<String> trainNumbers(List<TrainInfo> trains) {
        List<String> numbers = new ArrayList<>();
        // Collects the origin field of each train, which in this data holds values such as 90101.
        for (TrainInfo train : trains) numbers.add(train.origin);
        return numbers;
    }

    private static List<String> codes(List<LocalizedText> stations) {
        List<String> labels = new ArrayList<>();
        // Collects each station's label, which in this data carries the station code, e.g. CCG.
        for (LocalizedText station : stations) labels.add(station.label);
        return labels;
    }

    @Test
    public void dbInformation() throws Exception {
        // The bundled file has exactly one db_information row, at version 3.
        List<PlainRecord> records = await(repository.getDbInformation().subscribeOn(Schedulers.io()).test());
        assertEquals(1, records.size());
        assertEquals("2026-11-15", records.get(0).dbDate);
        assertEquals(Integer.valueOf(3), records.get(0).dbVersion);
    }

    @Test
    public void fileWithoutRoomIdentityIsCheckedAgainstTheSchemaAndOpens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The open Room handle is closed first, so the raw SQLiteDatabase below edits the file
        // without another connection holding it.
        DatabaseHolder.instance.database.close();
        SQLiteDatabase file = SQLiteDatabase.openDatabase(context.getDatabasePath("trainDb.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Dropping room_master_table removes the identity row Room records. The singletons are
        // cleared next so getInstance reopens this edited file instead of returning the closed
        // handle.
        file.execSQL("DROP TABLE room_master_table");
        file.close();
        TrainRepository.instance = null;
        DatabaseHolder.instance = null;
        List<PlainRecord> records = await(TrainRepository.getInstance(context).getDbInformation().subscribeOn(Schedulers.io()).test());
        assertEquals(Integer.valueOf(3), records.get(0).dbVersion);
    }

    @Test
    public void stationsByCodesByNameAndByCodePrefix() throws Exception {
        StationDao stationDao = (StationDao) repository.stationDao;
        // Codes are asked for as BVI, CCG but come back CCG first, so the result order comes from
        // the query, not from the argument list.
        List<LocalizedText> byCodes = await(stationDao.findStationsByCodes(Arrays.asList("BVI", "CCG"), 24).subscribeOn(Schedulers.io()).test());
        assertEquals(Arrays.asList("CCG", "BVI"), codes(byCodes));
        LocalizedText churchgate = byCodes.get(0);
        assertEquals(1, churchgate.sortOrder);
        assertEquals("Churchgate", churchgate.fallbackText);
        assertEquals("Churchgate", churchgate.getLocalizedText());
        assertEquals("चर्चगेट", churchgate.localeText1);
        // scale and factor are floats compared within 1e-4, so rounding in the stored value does
        // not fail the test.
        assertEquals(72.827f, churchgate.scale, 1e-4);
        assertEquals(18.9353f, churchgate.factor, 1e-4);
        // the autocomplete's two queries: by name (case-insensitive) and by code
        assertEquals(Arrays.asList("BCT", "MMCT"), codes(await(stationDao.findStationsByName("%mUMBAI%%", 70).subscribeOn(Schedulers.io()).test())));
        // The code search matches by substring, so BA, BCT and BVI all qualify; the lower-case b
        // still matches upper-case codes, so case is ignored here too.
        assertEquals(Arrays.asList("BA", "BCT", "BVI"), codes(await(stationDao.findStationsByCode("%b%", 70).subscribeOn(Schedulers.io()).test())));
    }

    @Test
    public void routeOfATrainInStopOrder() throws Exception {
        TrainInfo train = new TrainInfo();
        train.origin = "19025";
        // Only origin is set on the TrainInfo, so loadTimetable needs nothing else to find the
        // stops; the Single is subscribed as returned, with no subscribeOn here.
        List<Station> stops = await(repository.loadTimetable(train).test());
        assertEquals(5, stops.size());
        Station bandra = stops.get(2);
        assertEquals("BA", bandra.stationCode);
        assertEquals("Bandra", bandra.name);
        assertEquals("00:02", bandra.scheduledTime);
        assertEquals(Integer.valueOf(1), bandra.group);
        assertEquals(Integer.valueOf(2), bandra.delayMinutes);
        assertEquals("19", bandra.distance);
        assertEquals("6", bandra.extraText1);
        // getAdjustedTime agrees with scheduledTime moved on by delayMinutes: 00:02 plus 2 minutes
        // gives 00:04.
        assertEquals("00:04", bandra.getAdjustedTime());
        assertEquals("MMCT", stops.get(4).stationCode);
    }

    @Test
    public void trainsBetweenStationsOnlyInTravelDirection() throws Exception {
        TrainInfoDaoImpl trainDao = (TrainInfoDaoImpl) repository.trainDao;
        // Joining route_table twice pairs each train's stop at the source with its stop at the
        // destination. R2._id > R1._id keeps only pairs where the destination row comes later, so
        // direction rests on a train's route rows being stored in stop order.
        String sql = "SELECT T.* FROM train_table T INNER JOIN route_table R1 ON T._id = R1.trainId INNER JOIN route_table R2 ON R2.trainId = R1.trainId INNER JOIN station_table S1 ON R1.stationId = S1._id INNER JOIN station_table S2 ON R2.stationId = S2._id WHERE S1.stationCode = ? AND S2.stationCode = ? AND R2._id > R1._id LIMIT ? ";
        List<TrainInfo> down = run(new TrainInfoListQuery(trainDao, query(sql, "CCG", "BVI", 100)));
        assertEquals(Arrays.asList("90101", "90201"), trainNumbers(down));
        TrainInfo fast = down.get(1);
        assertEquals("Churchgate Borivali Fast", fast.name);
        assertEquals("FC", fast.note);
        assertEquals(Integer.valueOf(1), fast.lineNumber);
        assertEquals(Boolean.FALSE, fast.flag1);
        assertEquals(Boolean.TRUE, fast.flag2);
        // Swapping the codes returns the opposite-direction trains 90102 and 90202 instead of
        // 90101 and 90201.
        assertEquals(Arrays.asList("90102", "90202"), trainNumbers(run(new TrainInfoListQuery(trainDao, query(sql, "BVI", "CCG", 100)))));
    }

    @Test
    public void trainsAtAStationAndTrainTypesAndFareCharges() throws Exception {
        String sql = "SELECT T.* FROM train_table T INNER JOIN route_table R1 ON T._id = R1.trainId INNER JOIN station_table S1 ON R1.stationId = S1._id WHERE S1.stationCode = ? LIMIT ?";
        List<TrainInfo> atStation = run(new TrainInfoListQuery((TrainInfoDaoImpl) repository.trainDao, query(sql, "MMCT", 500)));
        assertEquals(Arrays.asList("19025", "12922"), trainNumbers(atStation));
        // stationCode on the result is the train's own column, DDR, not the MMCT station the query
        // filtered on, since SELECT T.* returns only train_table columns.
        assertEquals("DDR", atStation.get(0).stationCode);

        // Called with no arguments, query acquires a statement with zero bind slots.
        List<CodedRecord> types = run(new TrainTypeListQuery((TrainTypeDaoImpl) repository.trainTypeDao, query("SELECT * FROM trtypes_table")));
        assertEquals(3, types.size());
        assertEquals("SF", types.get(2).fareType);
        assertEquals("C", types.get(2).unreserved);

        List<TitledRecord> charges = run(new FareChargeQuery((FareChargeDao) repository.fareDao, query("SELECT * FROM fare_charges_table")));
        // Indexes 2 and 3 follow the tables' stored row order, as the SQL has no ORDER BY.
        assertEquals(8, charges.size());
        TitledRecord sleeper = charges.get(3);
        assertEquals("type3_SL", sleeper.fareKey);
        assertEquals(Integer.valueOf(20), sleeper.reservationCharge);
        assertEquals(Integer.valueOf(30), sleeper.superfastCharge);
    }

    @Test
    public void singleRowQueriesThrowOnAnEmptyResult() throws Exception {
        // Joins each train to its type through tr.trtype = ty._id, so one row gives the train's
        // classes together with its fare type and unreserved flag.
        String classSql = "SELECT tr.trclasses,ty.final_type, ty.UNRESERVED FROM train_table tr, trtypes_table ty where tr.trainNo = ?  and tr.trtype=ty._id";
        RouteDao routeDao = (RouteDao) repository.routeDao;
        NameTriple classes = run(new TrainClassInfoCallable(routeDao, query(classSql, "19025")));
        assertEquals("SL3A2A", classes.trainClasses);
        assertEquals("type3", classes.fareType);
        assertEquals("Y", classes.unreserved);
        TrainInfoDaoImpl trainDao = (TrainInfoDaoImpl) repository.trainDao;
        TrainInfo train = run(new TrainInfoSingleQuery(trainDao, query("SELECT * FROM train_table WHERE trainNO = ?", "12922")));
        assertEquals("Flying Ranee", train.name);

        // A train number absent from the file makes both single-row queries throw
        // EmptyResultSetException, which reaches the observer as its error. awaitTerminalEvent
        // blocks for it without the main looper, as nothing here is observed on the main thread.
        TestObserver<?> missing = Single.fromCallable(new TrainClassInfoCallable(routeDao, query(classSql, "00000"))).subscribeOn(Schedulers.io()).test();
        missing.awaitTerminalEvent();
        missing.assertError(EmptyResultSetException.class);
        missing = Single.fromCallable(new TrainInfoSingleQuery(trainDao, query("SELECT * FROM train_table WHERE trainNO = ?", "00000"))).subscribeOn(Schedulers.io()).test();
        missing.awaitTerminalEvent();
        assertTrue(missing.errors().get(0) instanceof EmptyResultSetException);
    }
}
