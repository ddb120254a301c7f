/*
 * RxJava error consumer bound to a TrainListActivity that reads and discards each error.
 */
package app.dialog;

import com.ralnodex.railapps.view.TrainListActivity;

public final class TrainListErrorHandler implements io.reactivex.functions.Consumer {

    public final TrainListActivity activity;

    public TrainListErrorHandler(TrainListActivity trainListActivity) {
        this.activity = trainListActivity;
    }


    @Override // io.reactivex.functions.Consumer
    public final void accept(Object o) {
        Throwable error = (Throwable) o;
        // The message is fetched but discarded; a non-Throwable argument fails at the cast above.
        error.getMessage();
    }

}
