/*
 * Process-wide observable that pushes a given object to its observers on each publish.
 */
package app.event;

import java.util.Observable;

public class SignalNotifier extends Observable {

    public static final SignalNotifier instance = new SignalNotifier();

    public void publish(Object obj) {

        synchronized (this) {
            this.setChanged();
            notifyObservers(obj);
        }
    }
}
