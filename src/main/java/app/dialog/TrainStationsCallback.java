package app.dialog;

import com.ralnodex.railapps.view.TrainLiveStation;

import app.model.LocalizedText;
import app.model.TrainInfo;

import g.b.t.d_2;

import java.util.List;

public final class TrainStationsCallback implements d_2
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
    public final Object a(Object value) throws Exception
    {
        LocalizedText source = this.source;
        TrainInfo result = this.result;
        List stations = (List)value;
        TrainLiveStation.bindStationRoute(source, result, stations);
        return result;
    }

}
