/*
 * Two failure kinds for locating a train: no network, or no train location available.
 */
package app.model.route;

public enum LocationError {

    NETWORK_UNAVAILABLE,
    TRAIN_LOCATION_UNAVAILABLE;
}
