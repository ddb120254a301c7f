/*
 * Typed RxJava Function from a station list to a TrainInfo: TrainLiveStation.attachRoute receives
 * the source text, the captured train and the list, and that train is what flows on.
 */
package app.dialog;

import com.ralnodex.railapps.view.TrainLiveStation;

import app.model.LocalizedText;
import app.model.TrainInfo;

import io.reactivex.functions.Function;

import java.util.List;

public final class StationRouteAttacher implements Function<List, TrainInfo>
{
    public final LocalizedText source;
    /**
     * Named result because apply returns this instance, not a copy.
     */
    public final TrainInfo result;

    public StationRouteAttacher(LocalizedText source, TrainInfo train)
    {
        this.source = source;
        this.result = train;
    }

    /**
     * The value is cast to a raw List, so element types are not checked here. Returns the captured
     * TrainInfo after binding it with source and the stations.
     */
    @Override
    public final TrainInfo apply(List stations) throws Exception
    {
        TrainLiveStation.attachRoute(source, result, stations);
        return result;
    }

}
