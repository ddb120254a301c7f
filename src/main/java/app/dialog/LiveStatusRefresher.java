/*
 * Shows how many minutes ago a TrainLiveStatus screen's train location was last updated, and
 * re-posts itself on that screen's handler at 60000 ms intervals so the label stays current.
 */
package app.dialog;

import android.os.Handler;

import com.ralnodex.railapps.network.railappsapi.model.RAppsTrainLocation;
import com.ralnodex.railapps.view.TrainLiveStatus;

import app.util.TimeUtils;

public class LiveStatusRefresher implements Runnable {
    public final TrainLiveStatus trainStatus;
    public LiveStatusRefresher(TrainLiveStatus status) {
        trainStatus = status;
    }
    @Override
    public void run() {
        // Skips the label when no location or timestamp is known yet, but still reschedules
        // further down.
        RAppsTrainLocation location = trainStatus.trainLocation;
        if(location != null) {
            if(location.getLastUpdatedTime() != null) {
                trainStatus.lastUpdatedView.setText(TimeUtils.formatRelativeMinutes(trainStatus.trainLocation.getLastUpdatedTime(), trainStatus.getApplicationContext()));
                Handler handler = trainStatus.handler;
                if (handler != null ) {
                    // Passing null drops every pending callback and message on this handler,
                    // including earlier refreshers, before a fresh refresher is queued.
                    handler.removeCallbacksAndMessages(null);
                    trainStatus.handler.postDelayed(new LiveStatusRefresher(trainStatus), 60000);
                }
            }
        }
        // handler is null once the screen is destroyed, and the refresh stops then.
        if (trainStatus.handler == null) return;
        trainStatus.handler.postDelayed(this, 60000);
    }
}
