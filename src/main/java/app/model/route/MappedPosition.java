/*
 * Where TrainTimeline placed the train: the station, its visibleRows position (-1 when no visible
 * row matches) and an offset distance beyond it.
 */
package app.model.route;

import app.model.LocalizedText;

public class MappedPosition {
    public LocalizedText station;
    public int index;
    public Double distance;
}
