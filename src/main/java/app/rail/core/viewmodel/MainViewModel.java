/*
 * Plain ViewModel with no constructor logic; repository is null until something assigns it.
 */
package app.rail.core.viewmodel;

import androidx.lifecycle.ViewModel;

import app.data.repository.TrainRepository;

/** The main screen's view model: holds the repository MainActivity opens at start. */
public class MainViewModel extends ViewModel {
    public TrainRepository repository;
}
