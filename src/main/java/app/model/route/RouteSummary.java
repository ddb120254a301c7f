/*
 * Groups station pairs, train groups and trains, each list starting empty rather than null.
 */
package app.model.route;

import app.model.TrainInfo;

import java.util.ArrayList;
import java.util.List;

public class    RouteSummary {
    public List<StationPair> stationPairs = new ArrayList<>();
    public List<List<TrainInfo>> trainGroups = new ArrayList<>();
    public List<TrainInfo> trains = new ArrayList<>();

}
