/*
 * A Station that also keeps a reference to a parent stop.
 */
package app.model.route;

public class LiveStopTiming extends Station
{
    public Station parentStop;
}
