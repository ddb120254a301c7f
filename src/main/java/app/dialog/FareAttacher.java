/*
 * RxJava mapping step: the emitted fare array goes to TrainListActivity.attachFares with the
 * captured train, and that train is passed down the stream, so a fare lookup maps into its
 * TrainInfo.
 */
package app.dialog;

import com.ralnodex.railapps.view.TrainListActivity;

import app.model.TrainInfo;

import io.reactivex.functions.Function;

public final class FareAttacher implements Function
{
    public final TrainInfo train;


    public FareAttacher(TrainInfo train)
    {
        this.train=train;
    }

    /**
     * Casts the value to Float[], so any other type throws ClassCastException. Returns the
     * captured TrainInfo instance itself, not a new object.
     */
    @Override
    public final Object apply(Object value) throws Exception
    {
        Float[] fares = (Float[])value;
        TrainListActivity.attachFares(train, fares);
        return train;
    }

}
