/*
 * RxJava error consumer bound to a TrainLiveStation that takes no action on errors.
 */
package app.dialog;

import com.ralnodex.railapps.view.TrainLiveStation;

public final class StationErrorHandler implements io.reactivex.functions.Consumer<Throwable> {
    public final TrainLiveStation station;

    public StationErrorHandler(TrainLiveStation trainLiveStation) {
        this.station = trainLiveStation;
    }

    /**
     * An empty body means errors are swallowed and the station is never touched.
     */
    @Override // io.reactivex.functions.Consumer
    public final void accept(Throwable error) {
    }
}
