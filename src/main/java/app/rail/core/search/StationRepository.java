/*
 * AndroidViewModel that turns DAOs of the TrainRepository from getInstance into RxJava Maybe
 * queries; TrainSearchAdapter gets it through ViewModelProvider.
 */
package app.rail.core.search;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.room.RoomSQLiteQuery;

import app.data.repository.TrainRepository;
import app.model.LocalizedText;
import app.model.TrainInfo;
import app.train.dao.StationDao;
import app.train.dao.TrainInfoDaoImpl;
import app.train.dao.TrainInfoListQuery;

import io.reactivex.Maybe;

import java.util.List;

/**
 * Station and train search of the autocomplete fields, on the local database. The searches run on
 * the thread that subscribes (the fields' filter thread).
 */
public class StationRepository extends AndroidViewModel {
    public TrainRepository dataRepository;

    public StationRepository(Application application) {
        super(application);
        dataRepository = TrainRepository.getInstance(application);
    }

    /**
     * Stations whose name contains query, then those whose code contains it, each label once; the
     * same two queries the station filter runs for three or four letters.
     */
    public Maybe<List<LocalizedText>> searchStations(String query, int limit) {
        StationDao dao = (StationDao) dataRepository.stationDao;
        // Limit 10 gives 7 name matches and 3 code matches; limit 2 gives 1 and 1, and limit 1
        // gives 1 and 0.
        int firstLimit = limit > 2 ? (int) (limit * 0.7) : 1;
        int secondLimit = limit > firstLimit ? limit - firstLimit : 0;
        // Maybe.zip waits for both lookups and hands them to mergeStations; if either completes
        // empty, the result completes empty too.
        return Maybe.zip(dao.findStationsByName("%" + query + "%%", firstLimit),
                dao.findStationsByCode("%" + query + "%", secondLimit),
                dataRepository::mergeStations);
    }

    /** Trains whose number or name starts with query, by number. */
    public Maybe<List<TrainInfo>> searchTrains(String query, int limit) {
        // The 3 passed to acquire is the number of ? placeholders bound below.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM train_table"
                + " WHERE trainNO LIKE ? OR UPPER(trainName) LIKE UPPER(?) ORDER BY trainNO ASC LIMIT ?", 3);
        // The trailing % makes prefix matches: query 12 finds numbers and names starting with 12.
        statement.bindString(1, query + "%");
        statement.bindString(2, query + "%");
        statement.bindLong(3, limit);
        // Nothing runs until subscription; fromCallable then runs the query on the subscribing
        // thread.
        return Maybe.fromCallable(new TrainInfoListQuery((TrainInfoDaoImpl) dataRepository.trainDao, statement));
    }
}
