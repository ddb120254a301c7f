package app.data.repository;

import android.content.Context;

import com.ralnodex.railapps.model.db.TrainDatabase;

import app.database.DatabaseHolder;
import app.model.LocalizedText;
import app.model.PlainRecord;
import app.model.TrainInfo;
import app.model.route.Station;
import app.train.dao.ChargeSource;
import app.train.dao.DaoMarker;
import app.train.dao.DateVersionDao;
import app.train.dao.DateVersionQuery;
import app.train.dao.DateVersionSource;
import app.train.dao.FareSource;
import app.train.dao.RangeSource;
import app.train.dao.RouteDao;
import app.train.dao.TrainInfoDao;
import app.train.dao.TrainTypeDao;

import d.v.i_2;

import g.b.l;

import java.util.List;

public class TrainRepository {
    public TrainDatabase database;
    public app.train.dao.ChargeSource timetableDao;
    public RangeSource stopDao;
    public app.train.dao.DaoMarker routeDao;
    public DateVersionSource infoDao;
    public FareSource serviceDao;
    public app.train.dao.TrainInfoDao scheduleDao;
    public app.train.dao.TrainTypeDao timeDao;
    public static TrainRepository instance;

    /**
     * Returns the cached repository once built; the first call wires every DAO from the shared
     * database holder.
     */
    public static TrainRepository getInstance(Context context) {
        if (instance != null)
            return instance;
        TrainRepository repository = instance = new TrainRepository();
        repository.database = DatabaseHolder.getInstance(context).database;
        instance.routeDao = repository.database.getDaoMarker();
        instance.scheduleDao = repository.database.getTrainInfoDao();
        instance.timetableDao = repository.database.getChargeSource();
        instance.timeDao = repository.database.getTrainTypeDao();
        instance.stopDao = repository.database.getRangeSource();
        instance.serviceDao = repository.database.getFareSource();
        instance.infoDao = repository.database.getDateVersionSource();
        return instance;
    }

    public l<List<Station>> loadTimetable(TrainInfo trainInfo) {
        // The lookup key passed is the origin field of trainInfo.
        return ((RouteDao) timetableDao).findRouteByTrainNo(trainInfo.origin)
                .j(g.b.x.a.a_4)
                .g(g.b.q.a.a.a());
    }

    /**
     * Appends each result station unless one with the same label, ignoring case, is already
     * present; existingList is changed in place and returned.
     */
    public List<LocalizedText> mergeStations(List<LocalizedText> existingList, List<LocalizedText> result) throws Exception {
        for (LocalizedText station : result) {
            addUniqueStation(existingList, station);
        }
        return existingList;
    }

    /**
     * Same merge as mergeStations; existingStations is changed in place and returned.
     */
    public List<LocalizedText> mergeServices(List<LocalizedText> existingStations, List<LocalizedText> result) throws Exception {
        for (LocalizedText trainInfo : result) {
            addUniqueStation(existingStations, trainInfo);
        }
        return existingStations;
    }

    /**
     * The first entry with a given label wins, compared ignoring case. A null label on an entry
     * already in the list throws NullPointerException.
     */
    public final void addUniqueStation(List<LocalizedText> stations, LocalizedText station) {
        for (LocalizedText fromStation : stations) {
            if (fromStation.label.equalsIgnoreCase(station.label)) {
                return;
            }
        }
        stations.add(station);
    }

    public g.b.c_2<List<PlainRecord>> getDbInformation() {
        DateVersionDao dao = (DateVersionDao) infoDao;
        // The query text selects every row of db_information.
        i_2 query = i_2.E("SELECT * FROM db_information", 0);
        return g.b.c_2.c(new DateVersionQuery(dao, query));
    }
}
