package app.dialog;

import com.ralnodex.railapps.view.TrainListActivity;

import app.model.TrainInfo;

import g.b.t.d_2;

public final class TrainListCallback implements d_2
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
    public final Object a(Object value) throws Exception
    {
        TrainInfo trainList = this.trainList;
        Float[] delays = (Float[])value;
        TrainListActivity.updateTrainInfo(trainList, delays);
        return trainList;
    }

}
