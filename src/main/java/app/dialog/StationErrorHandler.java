package app.dialog;

import com.ralnodex.railapps.view.TrainLiveStation;

/**
 * Takes the error and discards it; nothing is passed on to the station.
 */
public final class StationErrorHandler implements io.reactivex.functions.Consumer<Throwable> {
    public final TrainLiveStation station;

    public StationErrorHandler(TrainLiveStation trainLiveStation) {
        this.station = trainLiveStation;
    }

    @Override // g.b.t.c_2
    public final void accept(Throwable o) {
        TrainLiveStation station = this.station;
        Throwable error = (Throwable) o;
    }
}
