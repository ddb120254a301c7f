package app.rail.core.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.data.repository.TrainRepository;
import app.database.DatabaseHolder;
import app.model.TrainInfo;
import app.model.route.Station;

import io.reactivex.Single;

import java.util.List;

/**
 * Data of the live-station screen: a repository holding the three DAOs TrainLiveStation reads
 * (trains, routes and train types), and the stops of each train found at the station.
 */
public class LiveStationViewModel extends AndroidViewModel {
    public TrainRepository repository;

    public LiveStationViewModel(Application application) {
        super(application);
        repository = new TrainRepository();
        repository.database = DatabaseHolder.getInstance(application).database;
        repository.trainDao = repository.database.getSeventhDao();
        repository.routeDao = repository.database.getFourthDao();
        repository.trainTypeDao = repository.database.getSixthDao();
    }

    /** The stops of a train, by its number (origin), in route order. */
    public Single<List<Station>> loadTrainStations(TrainInfo train) {
        return repository.loadTimetable(train);
    }
}
