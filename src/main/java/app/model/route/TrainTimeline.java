/*
 * Turns a train's station list, plus optional intermediate stops, into timeline rows: day headers,
 * station rows, hidden intermediate rows and ad rows, each with a display weight. buildRows() must
 * run first because it creates allRows, the full ordered list; visibleRows is the shown subset
 * that expandIntermediates and collapseIntermediates splice rows into and out of. updateStatus
 * places a live train location on a row through matchStation and setMappedPosition, then fills
 * statusInfo with status text and next-station and destination data. buildRows() and the placement
 * stage of updateStatus both lock on visibleRows.
 */
package app.model.route;

import android.content.Context;

import app.model.LocalizedText;
import app.util.TimeUtils;

import com.ralnodex.railapps.network.railappsapi.model.RAppsCurrentStn;
import com.ralnodex.railapps.network.railappsapi.model.RAppsEstdLocnCurrentStn;
import com.ralnodex.railapps.network.railappsapi.model.RAppsEstimatedLocation;
import com.ralnodex.railapps.network.railappsapi.model.RAppsTrainLocation;
import com.ralnodex.railapps.network.railappsapi.model.RAppsTrainRoute;
import com.rail.mumbai.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TrainTimeline {

    /**
     * Every row in route order, hidden intermediates included; null until buildRows() runs. The
     * row positions taken by isIsolatedStop and distanceToNext, and counted in matchStation, are
     * positions in this list.
     */
    public List<Row> allRows;
    /**
     * Rows in display order; final because it also serves as the lock object, so it is cleared and
     * refilled rather than replaced.
     */
    public final List<Row> visibleRows = new ArrayList<>();
    public List<Station> stations;
    public List<LiveStopTiming> intermediateStops;
    /**
     * Day range from the last updateStatus call; getHeaderText uses it to add a date label to day
     * headers.
     */
    public DayRange currentDay;
    /**
     * Replaced by a fresh object on each buildRows() and updateStatus call; updateTimedStatus
     * relies on it starting empty.
     */
    public LiveStatusInfo statusInfo;
    /**
     * Set by setMappedPosition; index is a visibleRows position or -1.
     */
    public MappedPosition mappedPosition;

    /**
     * Without intermediate stops, buildRows() builds only header, station and ad rows.
     */
    public TrainTimeline(List<Station> stations) {
        this.stations = stations;
    }

    /**
     * Each intermediate stop is tied to its station through parentStop, which buildRows compares
     * by reference with these Station objects.
     */
    public TrainTimeline(List<LiveStopTiming> intermediateStops, List<Station> stations) {
        this.intermediateStops = intermediateStops;
        this.stations = stations;
    }

    /**
     * Appends a visible day header with weight 45 to the end of both lists, so allRows must
     * already exist; text holds the one-based day number that getHeaderText prefixes.
     */
    public final void addHeader(int position, String text) {
        Row header = new Row();
        header.type = RowType.HEADER;
        header.weight = 45;
        header.visible = true;
        header.text = text;
        allRows.add(header);
        visibleRows.add(header);
    }

    /**
     * Walks the stations in order, appending a station row for each, its intermediate rows when
     * asked, a day header whenever the day group rises, and an ad row every so often. Both lists
     * receive rows in the same order, apart from intermediates, which go to allRows only.
     */
    public final void buildRows(boolean withIntermediates) {
        int currentRow = 0;
        int day = 0;
        int countSinceLastAd = 0;
        int currentStationIndex = 0;
        // Headers show day + 1, so group values are zero-based: group 0 is day 1.
        addHeader(currentRow, String.valueOf(day + 1));

        currentRow++;
        for (Station currentStation : stations) {

            // Each header raises day by one only, so a jump from group 0 to group 2 gives a header
            // labelled 2 here and another labelled 3 at the next station still in group 2.
            if (currentStation.group > day) {
                addHeader(currentRow, String.valueOf(++day + 1));
                currentRow++;
                countSinceLastAd++;
            }

            Row stationCell = new Row();
            // The first row after the opening header is the start, the last station is the end,
            // and every other station is in between; three stations on one day give START,
            // INBETWEEN, END.
            stationCell.type =
                (currentRow == 1)? RowType.ITEM_START
                        :(currentStationIndex == stations.size()-1)? RowType.ITEM_END
                        :RowType.ITEM_INBETWEEN;
            currentRow++;
            stationCell.visible = true;
            stationCell.weight = 85;
            stationCell.index = currentStationIndex;
            allRows.add(stationCell);
            visibleRows.add(stationCell);
            // Counts station rows and headers since the last ad; it drives the ad spacing below.
            countSinceLastAd++;

            //add the intermediate stops of this station, hidden
            if (withIntermediates) {
                // Counts every entry of intermediateStops, matched or not, so each intermediate
                // row's index is its position in that list, as getIntermediateStop and
                // matchStation expect.
                int intermediateIndex = 0;
                for(LiveStopTiming intStop : intermediateStops) {
                    // A stop belongs to this station only if parentStop is this very Station
                    // object, not merely an equal one.
                    if ( intStop.parentStop == currentStation ) {
                        stationCell.hasIntermediates = true;
                        if (intStop.group > day) {
                            addHeader(currentRow, String.valueOf(++day + 1));
                            currentRow++;
                            countSinceLastAd++;
                        }
                        currentRow++;

                        Row intStationCell = new Row();
                        intStationCell.type = RowType.INTERMEDIATE;
                        // Intermediate rows start hidden, so the visibility check below leaves
                        // them out of visibleRows; expandIntermediates adds them when the user
                        // opens a station.
                        intStationCell.visible = false;
                        intStationCell.weight = 85;
                        intStationCell.index = intermediateIndex;
                        allRows.add(intStationCell);
                        if (intStationCell.visible) {
                            visibleRows.add(intStationCell);
                        }
                    }
                    intermediateIndex++;
                }
            }

            // An ad follows a station without intermediates once more than 7 stations and headers
            // have passed since the last ad; with no day changes it comes after the 8th station. A
            // station with intermediates never gets an ad after it, though the count keeps
            // growing.
            if (!stationCell.hasIntermediates && countSinceLastAd > 7)
            {
                currentRow++;
                Row advertiseCell = new Row();
                advertiseCell.type = RowType.ADVERTISE;
                advertiseCell.visible = true;
                advertiseCell.weight = 80;
                advertiseCell.index = -1;
                allRows.add(advertiseCell);
                visibleRows.add(advertiseCell);
                countSinceLastAd = 0;
            }

            currentStationIndex++;
        }
        // The timeline never ends on an ad; since an ad is appended to both lists, the last entry
        // of each is removed together. allRows is never empty here because buildRows() returns
        // early for an empty route.
        if (allRows.get(allRows.size()-1).type == RowType.ADVERTISE) {
            allRows.remove(allRows.size()-1);
            visibleRows.remove(visibleRows.size()-1);
        }
    }

    /**
     * Takes an allRows position and returns false only when the next row, or the row after a day
     * header directly following, is a visible intermediate; the last row counts as isolated.
     * Example: [station, header, visible intermediate] at 0 is not isolated, while [station,
     * hidden intermediate] is.
     */
    public final boolean isIsolatedStop(int index) {
        //if there is no next row
        if (index + 1 >= allRows.size()) {
            return true;
        }
        //next row is not a visible intermediate stop
        if ((allRows.get(index+1).type != RowType.INTERMEDIATE)
                || !allRows.get(index+1).visible) {
            //if we are crossing to the next day, the next next row is not a visible intermediate stop
            if ((index + 2 >= allRows.size())
                    || (allRows.get(index+1).type != RowType.HEADER)
                    || (allRows.get(index+2).type != RowType.INTERMEDIATE)
                    || !allRows.get(index+2).visible) {
                return true;
            }
        }
        return false;
    }

    /**
     * index is a position in allRows and must be a station row that has a following station.
     * Example: distances "12.5" and "20" give 7.5. A non-numeric distance gives 0.
     * The start row of a one-station route has no following station and gives 0.
     */
    public final Double distanceToNext(int index) {
        // Without stations there is no distance field to read.
        if (stations == null) {
            return 0.0;
        }
        if (allRows.get(index).index + 1 >= stations.size()) {
            return 0.0;
        }

        try {
            // The gap is the following station's parsed distance minus this station's.
            return Double.parseDouble(stations.get(allRows.get(index).index + 1).distance)
                    - Double.parseDouble(stations.get(allRows.get(index).index).distance);
        } catch (NumberFormatException ex) {
            return 0.0;
        }
    }

    /**
     * Returns d2 minus d1 as numbers, so it is negative when d2 is smaller; "5" and "12" give 7.0,
     * and null or non-numeric input gives 0.
     */
    public final Double distanceBetween(String d1, String d2) {
        if (d1 != null && d2 != null) {
            try {
                return Double.parseDouble(d2) - Double.parseDouble(d1);
            } catch (NumberFormatException ex) {
                return 0.0;
            }
        }
        return 0.0;
    }

    /**
     * Gives each start or in-between station not followed by visible intermediates (see
     * isIsolatedStop) a weight of 85 plus a share of 60 per such row, split by distance to the
     * next station; the other start and in-between rows get 85, and headers, ads, intermediates
     * and the end row keep their weight. Called after every change to the rows' visibility.
     */
    public final void recomputeWeights() {
        // Nothing to weigh before buildRows() or for a route with no stations.
        if ((allRows == null) || (visibleRows.size() == 0)) {
            return;
        }

        // This counter advances for every row of allRows, hidden ones included, so it is an
        // allRows position, which isIsolatedStop and distanceToNext take.
        int visibleIndex = 0;
        double totalDistance = 0.0;
        int isolatedRowsCount = 0;
        for (Row row: allRows) {
            switch (row.type) {
                case ITEM_INBETWEEN:
                case ITEM_START:
                    if (!isIsolatedStop(visibleIndex)) {
                        //default weight
                        row.weight = 85;
                        break;
                    }
                    // -1 marks the row for the second pass; totalDistance sums the gaps of marked
                    // rows only.
                    row.weight = -1;
                    isolatedRowsCount++;
                    totalDistance += distanceToNext(visibleIndex);
                    break;
            }
            visibleIndex++;
        }

        // The second pass walks the same allRows in the same order, so the counter again matches
        // each row's allRows position.
        visibleIndex = 0;
        if (totalDistance > 0.0) {
            for (Row row: allRows) {
                switch (row.type) {
                    case ITEM_INBETWEEN:
                    case ITEM_START:
                        if (row.weight == -1) {
                            // Kept on the row as the gap to the next station.
                            row.distance = distanceToNext(visibleIndex);
                            //share out the extra height by the distance to the next station
                            row.weight = (int) (row.distance * (isolatedRowsCount * 60.0) / totalDistance + 85.0);
                        }
                        break;
                }
                visibleIndex++;
            }
        } else {
            //no distance to share out, fall back to the default weight
            for (Row row: allRows) {
                switch (row.type) {
                    case ITEM_INBETWEEN:
                    case ITEM_START:
                        if (row.weight == -1) {
                            row.weight = 85;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Entry point for building: it must run before the other row methods because it creates
     * allRows, which buildRows(boolean) and addHeader append to. Earlier rows and status are
     * dropped first.
     */
    public void buildRows() {
        allRows = new ArrayList<>();
        visibleRows.clear();
        statusInfo = new LiveStatusInfo();

        //keep the rows and their weights in step with updateStatus
        synchronized (visibleRows) {
            // An empty route leaves both lists empty, which getRowCount reports as 0 and
            // recomputeWeights skips.
            if ((stations == null) || (stations.size() == 0)) {
                return;
            }
            // Intermediate rows are built only when stops were supplied; otherwise
            // intermediateStops is never read during building.
            if ((intermediateStops != null) && (intermediateStops.size() != 0)) {
                buildRows(true);
            } else {
                buildRows(false);
            }
            recomputeWeights();
        }
    }

    /**
     * index is the visibleRows position of a station row. Walks allRows from that row, makes each
     * following intermediate visible and gathers it along with any day headers between them; at
     * the first row of another kind it inserts the gathered rows right after index, then reweighs
     * and refreshes the status. Example: allRows [S1, I1, I2, S2] with S1 at visible 0 turns
     * visibleRows [S1, S2] into [S1, I1, I2, S2].
     */
    public final boolean expandIntermediates(int index, RAppsTrainLocation trainLoc, DayRange dayRange, Context context, String destCode) {
        if (allRows == null) {
            return false;
        }
        Row topRow = visibleRows.get(index);

        boolean afterStation = false;
        List<Row> expandedRows = new ArrayList<>();

        for(Row row : allRows) {
            // Reference match finds topRow's place in allRows; the flag keeps later rows from
            // matching again.
            if (!afterStation &&  (row == topRow)) {
                afterStation = true;
                continue;
            }

            if (afterStation) {
                if (row.type == RowType.INTERMEDIATE){
                    row.visible = true;
                    expandedRows.add(row);
                } else if (row.type == RowType.HEADER) {
                    // A header already shown right after the station is removed because the
                    // gathered run re-adds it in its place among the intermediates.
                    if ((visibleRows.get(index + 1).type == RowType.HEADER)) {
                        visibleRows.remove(index + 1);
                    }
                    expandedRows.add(row);
                } else {
                    // Returning at the first station or ad row limits the expansion to this
                    // station's own intermediates.
                    visibleRows.addAll(index + 1, expandedRows);
                    recomputeWeights();
                    updateStatus(trainLoc, dayRange, context, destCode);
                    return true;
                }
            }
        }

        // Reached when topRow is not in allRows or no station or ad row comes after its run.
        return false;
    }

    /**
     * index is a visibleRows position at the start of or inside an expanded run. The first loop
     * finds the run's last row, counting a header as part of it only when an intermediate follows;
     * the second walks back from there, hiding and removing intermediates and stepping over
     * headers until any other row. Example: [S, I, I, H, I, S2] with index 1 ends at 4 and leaves
     * [S, H, S2]. Returns true in every case.
     */
    public final boolean collapseIntermediates(int index, RAppsTrainLocation trainLoc, DayRange dayRange, Context context, String destCode) {
        // Stays at index if the run reaches the end of visibleRows without meeting another row.
        int endIndex = index;
        for (int i = index; i < visibleRows.size(); i++) {
            if (visibleRows.get(i).type == RowType.INTERMEDIATE) {
                continue;
            }
            if ((visibleRows.get(i).type == RowType.HEADER) && (visibleRows.size() > i+1)
                    && (visibleRows.get(i+1).type == RowType.INTERMEDIATE)){
                continue;
            }
            endIndex = i-1;
            break;
        }

        for (int i = endIndex; i >= 0; i--) {
            if (visibleRows.get(i).type == RowType.HEADER) {
                continue;
            }
            if (visibleRows.get(i).type == RowType.INTERMEDIATE) {
                visibleRows.get(i).visible = false;
                // Removing while walking backward leaves the lower positions still to visit
                // unchanged.
                visibleRows.remove(i);
                 continue;
            }
            break;
        }

        recomputeWeights();
        updateStatus(trainLoc, dayRange, context, destCode);

        return true;
    }

    /**
     * Builds a header label from the R.string.day text and the header's day number, adding the
     * TimeUtils.formatDayLabel text for currentDay when that is non-empty; a non-header or
     * out-of-range index gives an empty string.
     */
    public String getHeaderText(Context context, int index) {
        if (!(visibleRows.size() > index && visibleRows.get(index).type == RowType.HEADER)) {
            return "";
        }

        String dayText = null;
        if (currentDay != null) {
            dayText = TimeUtils.formatDayLabel(currentDay, visibleRows.get(index).text);
        }

        if ((dayText != null) && !dayText.isEmpty()) {
            return context.getResources().getString(R.string.day) + visibleRows.get(index).text + " " + dayText;
        } else {
            return context.getResources().getString(R.string.day) + visibleRows.get(index).text;
        }
    }

    /**
     * Counts shown rows only; hidden intermediates are excluded.
     */
    public int getRowCount() {
        return visibleRows.size();
    }

    /**
     * index is a visibleRows position; weights come from buildRows and recomputeWeights, and an
     * out-of-range position gives 0.
     */
    public int getRowWeight(int index) {
        if ((visibleRows.size() == 0) || (visibleRows.size() <= index)) {
            return 0;
        }
        return visibleRows.get(index).weight;
    }

    public RowType getRowType(int index) {
        if (visibleRows.size() <= index) {
            return RowType.UNKNOWN;
        }
        return visibleRows.get(index).type;
    }

    /**
     * Maps a visible intermediate row back to its stop through Row.index; any other row type, or a
     * position past either list, gives null.
     */
    public LiveStopTiming getIntermediateStop(int index) {
        if (intermediateStops == null) {
            return null;
        }
        if (visibleRows.size() <= index) {
            return null;
        }
        if (visibleRows.get(index).type != RowType.INTERMEDIATE) {
            return null;
        }
        if(visibleRows.get(index).index >= intermediateStops.size()) {
            return null;
        }

        return intermediateStops.get(visibleRows.get(index).index);
    }

    /**
     * Maps a visible start, in-between or end row back to its Station through Row.index; headers,
     * ads, intermediates and out-of-range positions give null.
     */
    public Station getStation(int index) {
        if (stations == null) {
            return null;
        }
        if (visibleRows.size() <= index) {
            return null;
        }
        RowType type = visibleRows.get(index).type;
        if ((type != RowType.ITEM_START) && (type != RowType.ITEM_END) && (type != RowType.ITEM_INBETWEEN)) {
            return null;
        }
        if(visibleRows.get(index).index >= stations.size()) {
            return null;
        }

        return stations.get(visibleRows.get(index).index);
    }


    /**
     * Finds the first allRows row whose station code equals sCode and places the train there with
     * setMappedPosition, returning true; a null code or no match returns false and leaves
     * mappedPosition as it was.
     */
    public final boolean matchStation(String sCode, String sTime) {
        if (sCode == null) {
            return false;
        }
        // Tracks the allRows position of row for isIsolatedStop and the distance lookups below.
        int index = 0;
        for (Row row:allRows) {
            switch (row.type) {
                case ITEM_START:
                case ITEM_INBETWEEN:
                    if (sCode.contentEquals(stations.get(row.index).stationCode)) {
                        // With no visible intermediates below, the train is placed past the
                        // station by the minutes elapsed since sTime, capped at the gap to the
                        // next station: 5 minutes after departure with a gap of 7.5 gives 5.0, and
                        // after 20 minutes it gives 7.5.
                        if (isIsolatedStop(index)) {
                            LocalizedText station = toLocalizedText(stations.get(row.index));
                            Double diff = distanceBetween(stations.get(allRows.get(index).index).distance, stations.get(allRows.get(index).index + 1).distance);
                            Calendar currentDate = Calendar.getInstance();
                            Calendar schDate = TimeUtils.parseAmPmTime(sTime);
                            // A scheduled time now or in the future keeps the train on the station
                            // itself.
                            if (schDate.before(currentDate)) {
                                long interval = currentDate.getTimeInMillis() - schDate.getTimeInMillis();
                                setMappedPosition(station, Math.min(interval / 60000.0, diff));
                            } else {
                                setMappedPosition(station, 0.0);
                            }
                        } else {
                            // With intermediates shown below, the train sits on the station row
                            // with no offset.
                            setMappedPosition(toLocalizedText(stations.get(row.index)), 0.0);
                        }
                        return true;
                    }
                    break;
                case ITEM_END:
                    if (sCode.contentEquals(stations.get(row.index).stationCode)) {
                        setMappedPosition(toLocalizedText(stations.get(row.index)), 0.0);
                        return true;
                    }
                    break;
                case INTERMEDIATE:
                    if (sCode.contentEquals(intermediateStops.get(row.index).stationCode)) {
                        // A shown intermediate gets its own row; a hidden one maps to its parent
                        // station, offset by the distance from parent to stop.
                        if (row.visible) {
                            setMappedPosition(toLocalizedText(intermediateStops.get(row.index)), 0.0);
                        } else{
                            setMappedPosition(toLocalizedText(intermediateStops.get(row.index).parentStop),
                                    distanceBetween(intermediateStops.get(row.index).parentStop.distance, intermediateStops.get(row.index).distance));
                        }
                        return true;
                    }
                    break;
            }
            index++;
        }
        return false;
    }

    /**
     * Looks up cStation in stations, or in intermediateStops only when stations is null, to set
     * departureStation and dayOffset, then compares now with the two times to pick status and
     * text. Example: arrival 10:00, departure 10:05 and now 10:02 give ARRIVED_AT_STATION; now
     * 10:10 gives LEFT_STATION, or REACHED_FINAL_DESTINATION when mappedPosition is the last
     * visible row.
     */
    public final void updateTimedStatus(String cStation, String schArrTime, String schDepTime, Context context) {
        if (stations != null) {
            for(Station station : stations) {
                if(station.stationCode.contentEquals(cStation)) {
                    statusInfo.departureStation = toLocalizedText(station);
                    statusInfo.dayOffset = station.group;
                    break;
                }
            }
        } else if(intermediateStops != null) {
            for(Station station : intermediateStops) {
                if(station.stationCode.contentEquals(cStation)) {
                    statusInfo.departureStation = toLocalizedText(station);
                    statusInfo.dayOffset = station.group;
                    break;
                }
            }
        }
        // No matching station means no timed status; this test relies on statusInfo being fresh
        // from updateStatus.
        if( statusInfo.departureStation == null) {
            return;
        }

        Calendar currentDate = Calendar.getInstance();
        Calendar schDate = TimeUtils.parseAmPmTime(schDepTime);
        Calendar arrDate = TimeUtils.parseAmPmTime(schArrTime);
        TrainStatusType status;

        if (currentDate.after(schDate)) {
            if ((mappedPosition != null) && (mappedPosition.index == visibleRows.size() - 1)) {
                statusInfo.statusLine = context.getResources().getString(R.string.reachedstation) + statusInfo.departureStation.getLocalizedText();
                status = TrainStatusType.REACHED_FINAL_DESTINATION;
            } else {
                statusInfo.statusLine = context.getResources().getString(R.string.left_station) + statusInfo.departureStation.getLocalizedText();
                status = TrainStatusType.LEFT_STATION;
            }
        } else if (currentDate.before(schDate) && currentDate.after(arrDate)) {
            statusInfo.statusLine = context.getResources().getString(R.string.at_station) + statusInfo.departureStation.getLocalizedText();
            status = TrainStatusType.ARRIVED_AT_STATION;
        } else if (currentDate.before(arrDate)) {
            if ((mappedPosition != null) && (mappedPosition.index == 0)) {
                statusInfo.statusLine = context.getResources().getString(R.string.trnnotstarted) + statusInfo.departureStation.getLocalizedText();
                status = TrainStatusType.NOT_STARTED_FROM_STARTING;
            } else {
                statusInfo.statusLine = context.getResources().getString(R.string.reaching) + statusInfo.departureStation.getLocalizedText();
                status = TrainStatusType.ABOUT_TO_REACH;
            }
        } else {
            // Reached when now equals the departure or arrival time to the millisecond; status and
            // statusLine are then left unset.
            return;
        }

        statusInfo.status = status;
    }

    /**
     * Fallback placement by day range when no live position matched: TOMORROW puts the train at
     * the first station, not started; TODAY and ALL_DAYS do so only while the first station's
     * delay-adjusted time is still ahead; the three past ranges mark it arrived at the last
     * visible row's station once its scheduled time plus 12 hours has passed. Any other value, or
     * a failed time test, changes nothing.
     */
    public final void updateStatusForDay(DayRange dayRange, Context context) {
        //train at source
        if (dayRange == DayRange.TOMORROW) {
            setMappedPosition(toLocalizedText(stations.get(0)), 0.0);
            statusInfo.statusLine = context.getString(R.string.trnnotstarted);
            statusInfo.status = TrainStatusType.NOT_STARTED_FROM_STARTING;
        } else if (dayRange == DayRange.TODAY || dayRange == DayRange.ALL_DAYS) {
            Calendar currentDate = Calendar.getInstance();
            // getAdjustedTime adds delayMinutes, so an 08:00 start running 20 minutes late counts
            // as not started until 08:20.
            Calendar schDate = TimeUtils.parseTime(stations.get(0).getAdjustedTime());
            if (schDate.after(currentDate)) {
                statusInfo.departureStation = toLocalizedText(stations.get(0));
                setMappedPosition(statusInfo.departureStation, 0.0);
                statusInfo.statusLine = context.getString(R.string.trnnotstarted);
                statusInfo.status = TrainStatusType.NOT_STARTED_FROM_STARTING;
            }
            //train at destination
        } else if (
            dayRange == DayRange.YESTERDAY || dayRange == DayRange.DAY_BEFORE_YESTERDAY || dayRange == DayRange.THREE_DAYS_BACK) {
            Calendar currentDate = Calendar.getInstance();
            //the station of the last visible row
            Station station = stations.get(visibleRows.get(visibleRows.size() - 1).index);
            // The group and the day range place the scheduled time on the right past day before
            // the 12 hours are added.
            Calendar arrDate = TimeUtils.parseTimeWithOffset(station.scheduledTime, station.group, dayRange);
            arrDate.add(Calendar.HOUR, 12);
            if (arrDate.before(currentDate)) {
                statusInfo.departureStation = toLocalizedText(station);
                setMappedPosition(toLocalizedText(station), 0.0);
                statusInfo.statusLine = context.getString(R.string.reachedstation);
                statusInfo.status = TrainStatusType.REACHED_FINAL_DESTINATION;
            }
        }
    }

    /**
     * Replaces mappedPosition with pos and distance, setting index to the visibleRows position of
     * the first station or intermediate row whose code equals pos.label; headers and ads still
     * advance the count.
     */
    public final void setMappedPosition(LocalizedText pos, Double distance) {
        MappedPosition position = new MappedPosition();
        position.station = pos;
        position.distance = distance;
        position.index = 0;
        for (Row row:visibleRows) {
            switch (row.type) {
                case INTERMEDIATE:
                    if (pos.label.contentEquals(intermediateStops.get(row.index).stationCode)) {
                        mappedPosition = position;
                        return;
                    }
                    break;
                case ITEM_START:
                case ITEM_END:
                case ITEM_INBETWEEN:
                    if (pos.label.contentEquals(stations.get(row.index).stationCode)) {
                        mappedPosition = position;
                        return;
                    }
                    break;
            }
            position.index++;
        }
        //the station is not among the visible rows
        position.index = -1;
        mappedPosition = position;
    }

    /**
     * Refreshes currentDay, statusInfo and mappedPosition in two stages: under the lock it places
     * the train through matchStation, or updateStatusForDay when there is no location or no match;
     * afterwards it sets the timed status and, when the location carries a route, next-station and
     * destination details. Returns whether any mapped position exists.
     */
    public boolean updateStatus(RAppsTrainLocation trainLoc, DayRange dayRange, Context context, String destCode) {
        synchronized (visibleRows) {
            currentDay = dayRange;
            statusInfo = new LiveStatusInfo();
            boolean mappedPositionFound = false;

            if (trainLoc != null) {
                String sCode = null;
                String sTime = "";

                RAppsCurrentStn currStn = trainLoc.getCurrentStation();
                RAppsEstimatedLocation estLoc = trainLoc.getEstimatedLocation();
                // The estimated station is read first so that a reported current station, checked
                // next, overrides it.
                if ((estLoc != null) && (estLoc.getCurrentStation() != null)) {
                    sCode = estLoc.getCurrentStation().getStationCode();
                    sTime = estLoc.getCurrentStation().getScheduleDeparture();
                    if (sTime == null) {
                        sTime = "";
                    }
                }
                if (currStn != null) {
                    sCode = currStn.getStationCode();
                    sTime = currStn.getScheduleDeparture();
                }
                mappedPositionFound = matchStation(sCode, sTime);
            }

            // Without a live match, the schedule and day range decide the position.
            if ((trainLoc == null) || !mappedPositionFound) {
                updateStatusForDay(dayRange, context);
            }
        }

        if (trainLoc != null) {
            RAppsCurrentStn currStn = trainLoc.getCurrentStation();
            // Actual times are used when the current station is known; otherwise the estimated
            // station's scheduled times.
            if (currStn == null) {
                RAppsEstimatedLocation estLoc = trainLoc.getEstimatedLocation();
                // Missing estimate data skips the timed status and route details but still reports
                // the position found above.
                if (estLoc == null) return mappedPosition != null;
                RAppsEstdLocnCurrentStn estStn = estLoc.getCurrentStation();
                if (estStn == null) return mappedPosition != null;

                //train at certain location
                String cStation = estStn.getStationCode();
                String schArrTime = estStn.getScheduleArrival();
                String schDepTime = estStn.getScheduleDeparture();
                if ((cStation != null) && (schArrTime != null) && (schDepTime != null)) {
                    updateTimedStatus(cStation, schArrTime, schDepTime, context);
                }
            } else {
                //train at certain location
                String cStation = currStn.getStationCode();
                String actArrTime = currStn.getActualArrival();
                String actDepTime = currStn.getActualDeparture();
                if ((cStation != null) && (actArrTime != null) && (actDepTime != null)) {
                    updateTimedStatus(cStation, actArrTime, actDepTime, context);
                }
            }
            if (mappedPosition != null && trainLoc.getTrainRoute() != null) {
                // The next station is the first start, in-between or end row after the mapped row;
                // intermediates, headers and ads between are skipped.
                for(int i = mappedPosition.index + 1; i < visibleRows.size(); i++) {
                    RowType type = visibleRows.get(i).type;
                    if((type == RowType.ITEM_START) || (type == RowType.ITEM_END) || (type == RowType.ITEM_INBETWEEN)) {
                        statusInfo.nextStation = toLocalizedText(stations.get(visibleRows.get(i).index));
                        // Each route entry with the same code overwrites the arrival, so the last
                        // one wins.
                        for(RAppsTrainRoute route : trainLoc.getTrainRoute()) {
                            if(route.getStationCode().contentEquals(statusInfo.nextStation.label)) {
                                statusInfo.nextStationArrival = route.getActualArrival();
                            }
                        }

                        try {
                            // Distance left = next station's distance − mapped offset − mapped
                            // row's own distance; a train placed 5 past a station at 20, with the
                            // next at 40, gives 40 − 5 − 20 = 15.
                            statusInfo.nextStationDistance = Double.parseDouble(stations.get(visibleRows.get(i).index).distance) - mappedPosition.distance;
                            if ((visibleRows.get(mappedPosition.index).type == RowType.INTERMEDIATE)) {
                                statusInfo.nextStationDistance -= Double.parseDouble(intermediateStops.get(visibleRows.get(mappedPosition.index).index).distance);
                            } else if ((visibleRows.get(mappedPosition.index).type == RowType.ITEM_INBETWEEN)
                                    || (visibleRows.get(mappedPosition.index).type == RowType.ITEM_END)
                                    || (visibleRows.get(mappedPosition.index).type == RowType.ITEM_START)) {
                                statusInfo.nextStationDistance -= Double.parseDouble(stations.get(visibleRows.get(mappedPosition.index).index).distance);
                            }
                        } catch (NumberFormatException ex) {
                            statusInfo.nextStationDistance = 0.0;
                        }
                        break;
                    }
                }
            }
            if ((destCode != null) && (trainLoc.getTrainRoute() != null) && (mappedPosition != null)) {
                // Checks every visible station row, so if destCode appears more than once, the
                // last match sets the fields.
                for (Row row:visibleRows) {
                    RowType type = row.type;
                    if ((type == RowType.ITEM_START) || (type == RowType.ITEM_END) || (type == RowType.ITEM_INBETWEEN)) {
                        if (stations.get(row.index).stationCode.contentEquals(destCode)) {
                            statusInfo.destinationStation = toLocalizedText(stations.get(row.index));
                            for (RAppsTrainRoute route : trainLoc.getTrainRoute()) {
                                if (route.getStationCode().contentEquals(destCode)) {
                                    statusInfo.destinationArrival = route.getActualArrival();
                                }
                            }
                            try {
                                // Uses the same calculation as nextStationDistance, but toward destCode,
                                // giving the distance left to the destination.
                                statusInfo.destinationDistance = Double.parseDouble(stations.get(row.index).distance) - mappedPosition.distance;
                                if ((visibleRows.get(mappedPosition.index).type == RowType.INTERMEDIATE)) {
                                    statusInfo.destinationDistance -= Double.parseDouble(intermediateStops.get(visibleRows.get(mappedPosition.index).index).distance);
                                } else if ((visibleRows.get(mappedPosition.index).type == RowType.ITEM_INBETWEEN)
                                        || (visibleRows.get(mappedPosition.index).type == RowType.ITEM_END)
                                        || (visibleRows.get(mappedPosition.index).type == RowType.ITEM_START)) {
                                    statusInfo.destinationDistance -= Double.parseDouble(stations.get(visibleRows.get(mappedPosition.index).index).distance);
                                }
                            } catch (NumberFormatException ex) {
                                statusInfo.destinationDistance = 0.0;
                            }
                        }
                    }
                }
            }
        }
        return (mappedPosition != null);
    }

    /**
     * Builds a new object each call, copying the code into label, which setMappedPosition and
     * updateStatus match on, the sequence into sortOrder, and all names.
     */
    public final LocalizedText toLocalizedText(Station station) {
        LocalizedText text = new LocalizedText();
        text.label = station.stationCode;
        text.sortOrder = station.sequence;
        text.fallbackText = station.name;
        text.localeText1 = station.nameLocale1;
        text.localeText2 = station.nameLocale2;
        text.localeText3 = station.nameLocale3;
        text.localeText4 = station.nameLocale4;
        text.localeText5 = station.nameLocale5;
        text.localeText6 = station.nameLocale6;
        text.localeText7 = station.nameLocale7;
        return text;
    }

    /**
     * weight is 85 for stations, 45 for headers and 80 for ads. index points into stations for
     * station rows, into intermediateStops for intermediate rows, and is -1 for ads. hasIntermediates
     * marks a station that has intermediate stops.
     */
    public static class Row {
        public RowType type;
        public int weight;
        /**
         * Headers keep the default 0.
         */
        public int index = 0;
        /**
         * Only intermediate rows are ever hidden; expand and collapse set this together with their
         * visibleRows splice.
         */
        public boolean visible;
        /**
         * Day number text, set only on headers.
         */
        public String text;
        /**
         * Gap to the next station, set by recomputeWeights only on the rows it sizes by distance.
         */
        public Double distance;
        public boolean hasIntermediates = false;
    }
}
