/*
 * AndroidViewModel whose only state is the TrainRepository from getInstance, kept across
 * configuration changes like any view model.
 */
package app.rail.core.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.data.repository.TrainRepository;

/** Data of the live-status screen: the shared repository, whose DAOs TrainLiveStatus reads. */
public class TrainLiveViewModel extends AndroidViewModel {
    public TrainRepository repository;

    public TrainLiveViewModel(Application application) {
        super(application);
        repository = TrainRepository.getInstance(application);
    }
}
