/*
 * Names four timing kinds: ARRIVAL, DEPARTURE and their ACT_ forms.
 */
package app.model.route;

public enum TimingKind
{
    ARRIVAL, DEPARTURE, ACT_ARRIVAL, ACT_DEPARTURE
}
