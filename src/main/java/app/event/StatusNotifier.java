/*
 * Process-wide observable that broadcasts status objects on each publish. The nested AnalysisState
 * enum names every pairing of user and analyzed as on, off or unknown.
 */
package app.event;

import java.util.Observable;

public class StatusNotifier extends Observable {

    public static final StatusNotifier INSTANCE = new StatusNotifier();

    public void publish(Object obj) {

        synchronized (this) {
            this.setChanged();
            notifyObservers(obj);
        }
    }

    public enum AnalysisState {
        USERONTRAIN_ANALYZEDOFF,
        USERONTRAIN_ANALYZEDON,
        USERONTRAIN_ANALYZEDUNKNOWN,
        USEROFFTRAIN_ANALYZEDON,
        USEROFFTRAIN_ANALYZEDOFF,
        USEROFFTRAIN_ANALYZEDUNKNOWN,
        USERUNKNOWN_ANALYZEDON,
        USERUNKNOWN_ANALYZEDOFF,
        USERUNKNOWN_ANALYZEDUNKNOWN
    }
}
