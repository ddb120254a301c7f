package app.model.route;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.CodedRecord;
import app.model.LocalizedText;
import app.model.TrainInfo;
import app.util.TimeUtils;

import com.ralnodex.railapps.view.TrainLiveStation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * LiveTimetable holds the trains passing by a station as a series of {@link LiveEntry},
 * alongwith the info required to filter them for display.
 */
public class LiveTimetable implements Parcelable
{
    /**
     * One row: a train, header or ad, with its time, two minute values, and where the destination
     * falls in the train's stops.
     */
    public static class LiveEntry
    {
        public TrainInfo train;
        public Calendar time;
        public LiveEntryType entryType;
        public int dayOffset;
        public int haltMinutes;
        public boolean visible;
        public StopPosition stopPosition;
    }

    public enum StopPosition
    {
        STARTING, IN_BETWEEN, ENDING
    }

    public enum LiveEntryType
    {
        LOCAL_TRAIN(10), NON_LOCAL(11), HEADER(12), ADVERTISEMENT(13);

        public int value;

        LiveEntryType(int code)
        {
            this.value = code;
        }
    }

    /**
     * Whether the filtered list shows all trains, local only or express only.
     */
    public enum LiveFilterMode
    {
        LOCAL_ONLY, EXPRESS_ONLY, ALL_TRAINS
    }

    /**
     * List of entries for filtering.
     */
    public List<LiveEntry> allEntries;

    /**
     * List of entries for display.
     */
    public final List<LiveEntry> visibleEntries = new ArrayList<>();

    public List<CodedRecord> trainTypes;

    public List<TrainInfo> trains;

    /**
     * Station at which each train's time and stop position are read.
     */
    public LocalizedText station;
    public LocalizedText toStation;

    public TrainLiveStation.PassingByType passingByType;

    /**
     * Filter mode to decide whether to show all trains, local only, or express only.
     */
    public LiveFilterMode filterMode;


    /**
     * Adds the entry to allEntries, and to visibleEntries when visible. Route matching is left to
     * setDestination. allEntries must be assigned first; neither constructor sets it.
     * A train with no time at the given station (no stop list, no matching stop, or no
     * station set) is not added.
     */
    public final void addEntry(TrainInfo train, LiveEntryType entryType)
    {
        LiveEntry entry = new LiveEntry();
        entry.entryType = entryType;
        entry.train = train;

        if (station != null)
        {
            List<Station> stops = train.stops;
            if (stops == null)
                return;
            int i = 0;

            for (Station stop : stops)
            {
                if (stop.stationCode.contentEquals(station.label))
                {
                    entry.time = TimeUtils.parseTime(stop.scheduledTime);

                    // dayOffset takes the stop's group, which is what runsOnDay receives below.
                    // haltMinutes takes the stop's delayMinutes.
                    entry.dayOffset = stop.group;
                    entry.haltMinutes = stop.delayMinutes;
                    // Position comes from the index: the first stop is STARTING and the last is
                    // ENDING, so a one-stop train reads STARTING. If the code appears twice, the
                    // last match wins.
                    if (i == 0)
                        entry.stopPosition = StopPosition.STARTING;
                    else if (i == stops.size() - 1)
                        entry.stopPosition = StopPosition.ENDING;
                    else
                        entry.stopPosition = StopPosition.IN_BETWEEN;
                }
                i++;
            }
        }
        if (entry.time == null)
            return;

        // Only the passing-by-today view filters by weekday. Any other type, including null, shows
        // every train.
        if (passingByType == TrainLiveStation.PassingByType.PASSING_BY_TODAY)
        {
            Calendar now = Calendar.getInstance();
            entry.visible = TimeUtils.runsOnDay(train, entry.dayOffset, now.get(Calendar.DAY_OF_WEEK));
        }
        else
        {
            entry.visible = true;
        }

        // Kept whether visible or not, so the filters can rebuild the list.
        allEntries.add(entry);

        if (entry.visible)
        {
            visibleEntries.add(entry);
        }
    }

    /**
     * Returns visible LiveEntry at the given index in filtered list, or null.
     */
    public LiveEntry getEntry(int index)
    {
        // Null when index is at or past the end of the visible list.
        return visibleEntries.size() > index ? visibleEntries.get(index) : null;
    }

    /**
     * Sets the destination filter and applies the current filter mode.
     */
    public void setDestination(LocalizedText destination)
    {
        toStation = destination;

        if (filterMode == null)
            filterMode = LiveFilterMode.ALL_TRAINS;

        switch (filterMode)
        {
            case LOCAL_ONLY:
                filterLocalOnly();
                break;
            case EXPRESS_ONLY:
                filterExpressOnly();
                break;
            case ALL_TRAINS:
                filterAllTrains();
                break;

        }
    }

    /// all trains (local and express), with ads and headers
    public void filterAllTrains()
    {
        visibleEntries.clear();

        // Headers and ads are kept in every mode, whatever their visible flag, in their original
        // order.
        for (LiveEntry e : allEntries)
        {
            // Trains need both the visible flag and a route match.
            if ((e.entryType == LiveEntryType.NON_LOCAL || e.entryType == LiveEntryType.LOCAL_TRAIN) && e.visible)
            {
                if (matchesRoute(e))
                {
                    visibleEntries.add(e);
                }
            }
            else if (e.entryType == LiveEntryType.ADVERTISEMENT || e.entryType == LiveEntryType.HEADER)
            {
                visibleEntries.add(e);
            }
        }

        // Recording the mode lets a later setDestination reapply this filter.
        filterMode = LiveFilterMode.ALL_TRAINS;
    }

    /// get only local trains
    public void filterLocalOnly()
    {
        visibleEntries.clear();

        for (LiveEntry e : allEntries)
        {
            if (e.entryType == LiveEntryType.LOCAL_TRAIN && e.visible)
            {
                if (matchesRoute(e))
                {
                    visibleEntries.add(e);
                }
            }
            else if (e.entryType == LiveEntryType.ADVERTISEMENT || e.entryType == LiveEntryType.HEADER)
            {
                visibleEntries.add(e);
            }
        }

        filterMode = LiveFilterMode.LOCAL_ONLY;
    }

    // get only express trains
    public void filterExpressOnly()
    {
        visibleEntries.clear();

        for (LiveEntry e : allEntries)
        {
            if (e.entryType == LiveEntryType.NON_LOCAL && e.visible)
            {
                if (matchesRoute(e))
                {
                    visibleEntries.add(e);
                }
            }
            else if (e.entryType == LiveEntryType.ADVERTISEMENT || e.entryType == LiveEntryType.HEADER)
            {
                visibleEntries.add(e);
            }
        }

        filterMode = LiveFilterMode.EXPRESS_ONLY;
    }

    /**
     * Returns true if the train stops at the given station before the chosen destination,
     * or if either station is not set.
     */
    public final boolean matchesRoute(LiveEntry entry)
    {
        if (toStation == null || station == null)
            return true;

        List<Station> stops = entry.train.stops;

        if (stops == null)
            return false;

        boolean startMatched = false;

        // Stops are scanned in order, and the first origin match decides. A stop matching both
        // codes counts only as the destination. With no origin match the result is false.
        for (Station stop : stops)
        {
            if (station.label.contentEquals(stop.stationCode))
                startMatched = true;
            else if (toStation.label.contentEquals(stop.stationCode))
                return startMatched;
        }

        return false;
    }

    /**
     * Only trains and trainTypes are read back. Entries, stations and passingByType are not restored.
     */
    public LiveTimetable(Parcel in)
    {
        this.trains = in.createTypedArrayList(TrainInfo.CREATOR);
        this.trainTypes = in.createTypedArrayList(CodedRecord.CREATOR);

        filterMode = LiveFilterMode.ALL_TRAINS;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeTypedList(this.trains);
        parcel.writeTypedList(this.trainTypes);
    }

    /**
     * filterMode stays null until setDestination, which then uses ALL_TRAINS.
     */
    public LiveTimetable(List<TrainInfo> trains, List<CodedRecord> trainTypes, LocalizedText station, TrainLiveStation.PassingByType passingByType)
    {
        this.trains = trains;
        this.trainTypes = trainTypes;
        this.station = station;
        this.passingByType = passingByType;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
    public static final Parcelable.Creator<LiveTimetable> CREATOR = new Creator<LiveTimetable>()
    {
        @Override
        public LiveTimetable createFromParcel(Parcel parcel)
        {
            return new LiveTimetable(parcel);
        }

        @Override
        public LiveTimetable[] newArray(int i)
        {
            return new LiveTimetable[i];
        }
    };
}
