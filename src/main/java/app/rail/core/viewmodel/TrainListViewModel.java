/*
 * AndroidViewModel for the train list: timetables come straight from the repository, while fare
 * bands use a raw Room query run through its range DAO.
 */
package app.rail.core.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.room.RoomSQLiteQuery;

import app.data.repository.TrainRepository;
import app.model.TrainInfo;
import app.model.WideRecord;
import app.model.route.Station;
import app.train.dao.RangeDao;
import app.train.dao.RangeQuery;

import io.reactivex.Single;

import java.util.List;

/**
 * Data of the train list screen: the shared repository's DAOs, a train's stops and the fare band
 * of a distance.
 */
public class TrainListViewModel extends AndroidViewModel {
    public TrainRepository repository;

    public TrainListViewModel(@NonNull Application application) {
        super(application);
        repository = TrainRepository.getInstance(application);
    }

    /** The stops of the train, in route order. */
    public Single<List<Station>> fetchStops(TrainInfo train) {
        return repository.loadTimetable(train);
    }

    /** The fares_table row whose band range1..range2 holds the distance. */
    public Single<WideRecord> fetchCharges(Float distance) {
        // BETWEEN includes both ends, so a distance equal to a band edge lies in every band
        // sharing that edge.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM fares_table WHERE ? BETWEEN range1 AND range2", 1);
        // The Float is unboxed here, so a null distance throws NullPointerException.
        query.bindDouble(1, distance);
        // fromCallable defers the query until subscription and runs it on the subscribing thread.
        return Single.fromCallable(new RangeQuery((RangeDao) repository.rangeDao, query));
    }
}
