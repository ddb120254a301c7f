/*
 * Gives the app one shared access point to the train database. The first getInstance call builds
 * the repository and copies each DAO out of the database held by DatabaseHolder, and later calls
 * return that same object. Timetable routes are fetched reactively off the main thread and
 * delivered back on it. Database information rows are wrapped in a Maybe. Two merge helpers fold
 * query results into an existing list, dropping labels that already appear in it ignoring case.
 */
package app.data.repository;

import android.content.Context;

import com.ralnodex.railapps.model.db.TrainDatabase;

import app.database.DatabaseHolder;
import app.model.LocalizedText;
import app.model.PlainRecord;
import app.model.TrainInfo;
import app.model.route.Station;
import app.train.dao.RouteSource;
import app.train.dao.StationSource;
import app.train.dao.DateVersionDao;
import app.train.dao.DateVersionQuery;
import app.train.dao.DateVersionSource;
import app.train.dao.FareSource;
import app.train.dao.RangeSource;
import app.train.dao.RouteDao;
import app.train.dao.TrainInfoDao;
import app.train.dao.TrainTypeDao;

import androidx.room.RoomSQLiteQuery;

import io.reactivex.Single;

import java.util.List;

public class TrainRepository {
    /**
     * The DAO fields are typed as source interfaces, but loadTimetable casts routeDao to RouteDao
     * and getDbInformation casts infoDao to DateVersionDao. The database getters must therefore
     * return those classes, or the casts throw ClassCastException.
     */
    public TrainDatabase database;
    public app.train.dao.RouteSource routeDao;
    public RangeSource rangeDao;
    public app.train.dao.StationSource stationDao;
    public DateVersionSource infoDao;
    public FareSource fareDao;
    public app.train.dao.TrainInfoDao trainDao;
    public app.train.dao.TrainTypeDao trainTypeDao;
    public static TrainRepository instance;

    public static TrainRepository getInstance(Context context) {
        if (instance != null)
            return instance;
        TrainRepository repository = instance = new TrainRepository();
        repository.database = DatabaseHolder.getInstance(context).database;
        instance.stationDao = repository.database.getStationDao();
        instance.trainDao = repository.database.getTrainInfoDao();
        instance.routeDao = repository.database.getRouteDao();
        instance.trainTypeDao = repository.database.getTrainTypeDao();
        instance.rangeDao = repository.database.getRangeDao();
        instance.fareDao = repository.database.getFareChargeDao();
        instance.infoDao = repository.database.getDateVersionDao();
        return instance;
    }

    public Single<List<Station>> loadTimetable(TrainInfo trainInfo) {
        // The route lookup is keyed by trainInfo.origin. The query runs on subscription on the
        // RxJava IO scheduler, and results arrive on the Android main thread, so callers can
        // update views directly.
        return ((RouteDao) routeDao).findRouteByTrainNo(trainInfo.origin)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Mutates and returns existingList, appending each result entry unless a label already in the
     * list matches it ignoring case. For example, existing [Alpha] merged with [ALPHA, Beta] gives
     * [Alpha, Beta].
     */
    public List<LocalizedText> mergeStations(List<LocalizedText> existingList, List<LocalizedText> result) throws Exception {
        for (LocalizedText station : result) {
            addUniqueStation(existingList, station);
        }
        return existingList;
    }

    /**
     * Same merge as mergeStations, applied to a list of services.
     */
    public List<LocalizedText> mergeServices(List<LocalizedText> existingStations, List<LocalizedText> result) throws Exception {
        for (LocalizedText station : result) {
            addUniqueStation(existingStations, station);
        }
        return existingStations;
    }

    /**
     * Each call scans the current list, so entries appended earlier in the same merge also count,
     * and duplicates inside result are dropped too.
     */
    public final void addUniqueStation(List<LocalizedText> stations, LocalizedText station) {
        for (LocalizedText fromStation : stations) {
            if (fromStation.label.equalsIgnoreCase(station.label)) {
                return;
            }
        }
        stations.add(station);
    }

    public io.reactivex.Maybe<List<PlainRecord>> getDbInformation() {
        DateVersionDao dao = (DateVersionDao) infoDao;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM db_information", 0);
        // fromCallable runs the query only on subscription, on the subscribing thread, since no
        // scheduler is set here; if the callable returns null, the Maybe completes empty.
        return io.reactivex.Maybe.fromCallable(new DateVersionQuery(dao, query));
    }
}
