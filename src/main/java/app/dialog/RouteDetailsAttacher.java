/*
 * RxJava mapping step: the emitted list goes with the captured source, train and destination to
 * TrainListActivity.attachRouteDetails, and that same train continues down the stream.
 */
package app.dialog;

import com.ralnodex.railapps.view.TrainListActivity;

import app.model.LocalizedText;
import app.model.TrainInfo;

import java.util.List;

/**
 * Captures a source, a train and a destination so a later list result can be applied to them.
 */
public final class RouteDetailsAttacher implements io.reactivex.functions.Function {
    public final LocalizedText sourceStn;
    public final TrainInfo train;
    public final LocalizedText destStn;

    public RouteDetailsAttacher(LocalizedText sourceStn, TrainInfo train, LocalizedText destStn) {
        this.sourceStn = sourceStn;
        this.train = train;
        this.destStn = destStn;
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        // Any non-List value throws ClassCastException here, ending the stream with an error.
        TrainListActivity.attachRouteDetails(sourceStn, train, destStn, (List) obj);
        return train;
    }
}
