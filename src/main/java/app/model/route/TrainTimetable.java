package app.model.route;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.CodedRecord;
import app.model.LocalizedText;
import app.model.TrainInfo;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * TrainTimetable holds the trains at a station as a series of {@link Entry},
 * alongwith the info required to filter them for display.
 */
public class TrainTimetable implements Parcelable
{

    /**
     * One row of the list: a train or an ad slot, plus its time and dayOffset at the given
     * station. visible records whether it falls in the time window.
     */
    public static class Entry
    {
        public TrainInfo train;
        public Calendar time;
        public Calendar expectedArrival, expectedDeparture;
        public int delayMinutes, dayOffset;
        public String lastStopName, firstStopName;
        public EntryType entryType;
        public Status status;
        public boolean visible;
    }

    public enum Status
    {
        UNKNOWN(0), EXPECTED(1), EXPECTED_SHORTLY(2), ARRIVED(3), JUST_ARRIVED(4), JUST_LEFT(5), LEFT_STATION(6),
        NOT_SRATED(7), CANCELLED(8);

        Status(int code)
        {
        }
    }

    /**
     * Whether the filtered list shows all trains, local only or express only.
     */
    public enum FilterMode
    {
        LOCAL_ONLY, EXPRESS_ONLY, ALL_TRAINS
    }

    /**
     * Only ADVERTISEMENT rows are treated as ads; the other two are trains.
     */
    public enum EntryType
    {
        LOCAL_TRAIN(0), NON_LOCAL(1), ADVERTISEMENT(2);

        public int code;

        EntryType(int code)
        {
            this.code = code;
        }
    }


    /**
     * List of entries for filtering.
     */
    public List<Entry> entries;

    /**
     * List of entries for display.
     */
    public final List<Entry> visibleEntries = new ArrayList<>();

    public List<CodedRecord> trainTypes;

    public List<TrainInfo> trains;

    /**
     * Station at which each train's time and dayOffset are read.
     */
    public LocalizedText station;
    public LocalizedText toStation;

    /**
     * Trains are shown from {@code minutesBefore} minutes ago
     * up to {@code hoursAhead} hours ahead.
     */
    public int hoursAhead, minutesBefore;

    /**
     * Filter mode to decide whether to show all trains, local only, or express only.
     */
    public FilterMode filterMode;


    /**
     * Adds the entry to entries, and to visibleEntries when it falls in the window and runs that
     * weekday. Returns that visibility. entries must be assigned first; neither constructor sets
     * it. Route matching and ads are applied only by setDestination.
     * A train with no time at the given station (no stop list, no matching stop, or no
     * station set) is not added.
     */
    public final boolean addTrain(TrainInfo train, EntryType entryType)
    {
        Entry entry = new Entry();
        entry.entryType = entryType;
        entry.train = train;

        if (station != null)
        {
            List<Station> stops = train.stops;
            if (stops == null)
                return false;

            // If the station code appears more than once, the last match sets time and
            // dayOffset.
            for (Station stop : stops)
            {
                if (stop.stationCode.contentEquals(station.label))
                {
                    entry.time = TimeUtils.parseTime(stop.scheduledTime);

                    Calendar adTime = TimeUtils.parseTime(stop.getAdjustedTime());

                    // The stop's group goes into dayOffset, and is also what runsOnDay receives
                    // below.
                    entry.dayOffset = stop.group;
                }
            }
        }
        if (entry.time == null)
            return false;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(entry.time.getTimeInMillis());

        Calendar now = Calendar.getInstance();

        // The window runs from now minus minutesBefore to now plus hoursAhead hours. For example,
        // 30 and 2 at 10:00 give 09:30 to 12:00.
        Calendar min = Calendar.getInstance();
        min.add(Calendar.MINUTE, -minutesBefore);

        Calendar max = Calendar.getInstance();
        max.add(Calendar.HOUR, hoursAhead);

        // The window starts on an earlier day; the month and year checks catch day 1 after the
        // 31st. The time is also tried one day back, against that day's weekday, so a late-evening
        // time can count for the day before. Only this branch runs when both ends cross midnight.
        if (now.get(Calendar.DAY_OF_MONTH) > min.get(Calendar.DAY_OF_MONTH) || now.get(Calendar.MONTH) > min.get(Calendar.MONTH) || now.get(Calendar.YEAR) > min.get(Calendar.YEAR))
        {
            Calendar d = Calendar.getInstance();
            d.setTimeInMillis(cal.getTimeInMillis());
            d.add(Calendar.DAY_OF_MONTH, -1);

            if ((d.after(min) && TimeUtils.runsOnDay(train, entry.dayOffset, d.get(Calendar.DAY_OF_WEEK))) || (cal.before(max) && TimeUtils.runsOnDay(train, entry.dayOffset, cal.get(Calendar.DAY_OF_WEEK))))

                entry.visible = true;
            else
                entry.visible = false;
        }
        else if (now.get(Calendar.DAY_OF_MONTH) < max.get(Calendar.DAY_OF_MONTH) || now.get(Calendar.MONTH) < max.get(Calendar.MONTH) || now.get(Calendar.YEAR) < max.get(Calendar.YEAR))
        {
            // The window ends on a later day, so the time is also tried one day forward, against
            // that day's weekday.
            Calendar d = Calendar.getInstance();
            d.setTimeInMillis(cal.getTimeInMillis());
            d.add(Calendar.DAY_OF_MONTH, 1);

            if ((d.before(max) && TimeUtils.runsOnDay(train, entry.dayOffset, d.get(Calendar.DAY_OF_WEEK))) || (cal.after(min) && TimeUtils.runsOnDay(train, entry.dayOffset, cal.get(Calendar.DAY_OF_WEEK))))
                entry.visible = true;
            else
                entry.visible = false;
        }
        else
        {
            // The whole window lies in one day, so the time must fall strictly between min and
            // max.
            if (cal.after(min) && cal.before(max) && TimeUtils.runsOnDay(train, entry.dayOffset, cal.get(Calendar.DAY_OF_WEEK)))
                entry.visible = true;
            else
                entry.visible = false;
        }

        // The first and last stop names stay null when the train has no stops.
        List<Station> trainStops = train.stops;
        if (trainStops != null && trainStops.size() > 0)
        {
            entry.firstStopName = trainStops.get(0).getLocalizedName();
            entry.lastStopName = trainStops.get(trainStops.size() - 1).getLocalizedName();
        }


        entry.expectedDeparture = null;
        entry.expectedArrival = null;
        entry.delayMinutes = 0;
        // Every entry is kept, visible or not, so setDestination can rebuild visibleEntries later.
        entries.add(entry);

        if (entry.visible)
        {
            visibleEntries.add(entry);
            return true;
        }

        return false;
    }

    /**
     * Returns visible entry at the given index in filtered list, or null.
     */
    public Entry getEntry(int index)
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
            filterMode = FilterMode.ALL_TRAINS;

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

    /// all trains (local and express), with ads
    public void filterAllTrains()
    {
        // Only the latest unplaced ad is held; an earlier one is replaced.
        Entry lastAdEntry = null;

        visibleEntries.clear();
        int entryCount = 0;

        for (Entry e : entries)
        {
            if (e.entryType == EntryType.ADVERTISEMENT)
                lastAdEntry = e;

            else if ((e.entryType == EntryType.NON_LOCAL || e.entryType == EntryType.LOCAL_TRAIN) && e.visible)
            {
                if (matchesRoute(e))
                {
                    visibleEntries.add(e);
                    entryCount++;
                }
            }

            // An ad goes in after the 4th matching train. The count then becomes 5, so the next
            // slot is at 11 (six trains later), then 18. The check runs after every entry, so an
            // ad that arrives while the count sits at 4 is placed at once.
            if (entryCount % 7 == 4 && lastAdEntry != null)
            {
                visibleEntries.add(lastAdEntry);
                entryCount = 5;
                lastAdEntry = null;
            }
        }

        // Recording the mode lets a later setDestination reapply this filter.
        filterMode = FilterMode.ALL_TRAINS;
    }

    /// get only local trains
    public void filterLocalOnly()
    {
        Entry lastAdEntry = null;

        visibleEntries.clear();
        int entryCount = 0;

        for (Entry e : entries)
        {
            if (e.entryType == EntryType.ADVERTISEMENT)
            {
                lastAdEntry = e;
            }
            else
            {
                // Only local trains that are visible and match the route advance the ad spacing.
                if (e.entryType == EntryType.LOCAL_TRAIN && e.visible)
                {
                    if (matchesRoute(e))
                    {
                        visibleEntries.add(e);
                        entryCount++;
                    }
                }
            }

            if (entryCount % 7 == 4 && lastAdEntry != null)
            {
                visibleEntries.add(lastAdEntry);
                entryCount = 5;
                lastAdEntry = null;
            }
        }

        filterMode = FilterMode.LOCAL_ONLY;
    }

    // get only express trains
    public void filterExpressOnly()
    {
        Entry lastAdEntry = null;

        visibleEntries.clear();
        int entryCount = 0;

        for (Entry e : entries)
        {
            if (e.entryType == EntryType.ADVERTISEMENT)
            {
                lastAdEntry = e;
            }
            else
            {
                // Only express trains that are visible and match the route advance the ad spacing.
                if (e.entryType == EntryType.NON_LOCAL && e.visible)
                {
                    if (matchesRoute(e))
                    {
                        visibleEntries.add(e);
                        entryCount++;
                    }
                }
            }
            if (entryCount % 7 == 4 && lastAdEntry != null)
            {
                visibleEntries.add(lastAdEntry);
                entryCount = 5;
                lastAdEntry = null;
            }
        }

        filterMode = FilterMode.EXPRESS_ONLY;
    }

    /**
     * Returns true if the train stops at the given station before the chosen destination,
     * or if either station is not set.
     */
    public final boolean matchesRoute(Entry entry)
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
     * Only trains and trainTypes come back from the parcel. Entries, stations, window and the visible
     * list are not restored.
     */
    public TrainTimetable(Parcel in)
    {
        this.trains = in.createTypedArrayList(TrainInfo.CREATOR);
        this.trainTypes = in.createTypedArrayList(CodedRecord.CREATOR);

        filterMode = FilterMode.ALL_TRAINS;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeTypedList(this.trains);
        parcel.writeTypedList(this.trainTypes);
    }

    /**
     * filterMode stays null here; setDestination then falls back to ALL_TRAINS.
     */
    public TrainTimetable(List<TrainInfo> trains, List<CodedRecord> trainTypes, LocalizedText station)
    {
        this.trains = trains;
        this.trainTypes = trainTypes;
        this.station = station;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
    public static final Parcelable.Creator<TrainTimetable> CREATOR = new Creator<TrainTimetable>()
    {
        @Override
        public TrainTimetable createFromParcel(Parcel parcel)
        {
            return new TrainTimetable(parcel);
        }

        @Override
        public TrainTimetable[] newArray(int i)
        {
            return new TrainTimetable[i];
        }
    };
}
