/*
 * Holds an origin and a destination LocalizedText as one pair.
 */
package app.model.route;

import app.model.LocalizedText;

public class StationPair {
    public LocalizedText origin;
    public LocalizedText destination;

    public StationPair(LocalizedText origin, LocalizedText destination) {
        this.origin = origin;
        this.destination = destination;
    }
}
