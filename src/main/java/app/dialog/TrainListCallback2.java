package app.dialog;

import com.ralnodex.railapps.view.TrainListActivity;

import app.model.LocalizedText;
import app.model.TrainInfo;

import java.util.List;

/**
 * Captures a source, a train and a destination so a later list result can be applied to them.
 */
public final class TrainListCallback2 implements io.reactivex.functions.Function {
    public final LocalizedText sourceStn;
    public final TrainInfo train;
    public final LocalizedText destStn;

    public TrainListCallback2(LocalizedText sourceStn, TrainInfo train, LocalizedText destStn) {
        this.sourceStn = sourceStn;
        this.train = train;
        this.destStn = destStn;
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        LocalizedText localizedText = this.sourceStn;
        TrainInfo trainInfo = this.train;
        TrainListActivity.attachRouteDetails(localizedText, trainInfo, this.destStn, (List) obj);
        return trainInfo;
    }
}
