package app.dialog;

import com.ralnodex.railapps.view.TrainLiveStation;

import app.model.LocalizedText;
import app.model.TrainInfo;

import io.reactivex.functions.Function;

import java.util.List;

public final class TrainStationsCallback implements Function<List, TrainInfo>
{
    public final LocalizedText source;
    public final TrainInfo result;

    public TrainStationsCallback(LocalizedText source, TrainInfo trainNum)
    {
        this.source = source;
        this.result = trainNum;
    }

    /**
     * The value is cast to a raw List, so element types are not checked here. Returns the captured
     * TrainInfo after binding it with source and the stations.
     */
    @Override
    public final TrainInfo apply(List value) throws Exception
    {
        LocalizedText source = this.source;
        TrainInfo result = this.result;
        List stations = (List)value;
        TrainLiveStation.attachRoute(source, result, stations);
        return result;
    }

}
