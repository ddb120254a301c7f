package app.dialog;

import com.ralnodex.railapps.view.TrainListActivity;

import app.model.TrainInfo;

import io.reactivex.functions.Function;

public final class TrainListCallback implements Function
{
    public final TrainInfo trainList;


    public TrainListCallback(TrainInfo trainList)
    {
        this.trainList=trainList;
    }

    /**
     * Casts the value to Float[], so any other type throws ClassCastException. Returns the
     * captured TrainInfo instance itself, not a new object.
     */
    @Override
    public final Object apply(Object value) throws Exception
    {
        TrainInfo trainList = this.trainList;
        Float[] delays = (Float[])value;
        TrainListActivity.attachFares(trainList, delays);
        return trainList;
    }

}
