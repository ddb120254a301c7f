/*
 * AndroidViewModel holding the TrainRepository from getInstance and forwarding timetable requests
 * to it unchanged, with no caching of its own.
 */
package app.rail.core.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.data.repository.TrainRepository;
import app.model.TrainInfo;
import app.model.route.Station;

import io.reactivex.Single;

import java.util.List;

/**
 * Data of the live-station screen: the app's repository, whose train, route and train-type DAOs
 * TrainLiveStation reads, and the stops of each train found at the station.
 */
public class LiveStationViewModel extends AndroidViewModel {
    public TrainRepository repository;

    public LiveStationViewModel(Application application) {
        super(application);
        // Passing the Application rather than an activity keeps any reference the repository
        // stores from pinning a screen.
        repository = TrainRepository.getInstance(application);
    }

    /** The stops of a train, by its number (origin), in route order. */
    public Single<List<Station>> loadTrainStations(TrainInfo train) {
        return repository.loadTimetable(train);
    }
}
