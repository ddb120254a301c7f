/*
 * Shows the trains at a station in a RecyclerView in one of two modes chosen by stationMode:
 * NO_PASSING_BY rows come from a TrainTimetable, and any other mode takes them from a
 * LiveTimetable. setData stores the matching source, clears the other and refreshes. While the
 * fields are still null, the list is empty. Each entry's type code chooses an ad, header, station
 * or passing-stop card; binding fills that card and stores the entry as the row's tag. Tapping a
 * row reads that tag, opens the train's live status for a date derived from the entry's dayOffset,
 * and adds the train to the recent list when it is not already there.
 */
package app.melbetor.stickyheader;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnodex.railapps.view.TrainLiveStation.PassingByType;
import com.rail.mumbai.R;

import app.model.route.LiveTimetable;
import app.model.route.LiveTimetable.LiveEntry;
import app.model.route.LiveTimetable.LiveEntryType;
import app.model.route.TrainTimetable;
import app.model.route.TrainTimetable.EntryType;
import app.model.TrainInfo;
import app.util.AdsHelper;
import app.util.AppUtils;
import app.util.TimeUtils;
import app.util.TrainRecord;
import app.util.AppHelpers;

import java.util.Calendar;
import java.util.Date;

public class TrainStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public TrainTimetable timetable;
    public LiveTimetable liveTimetable;
    /**
     * This is null until setData runs. A null mode takes the live branch everywhere, where a null
     * liveTimetable gives an empty list.
     */
    public PassingByType stationMode;
    public Context context;

    // constructor
    public TrainStationAdapter(Context context) {
        this.context = context;
        // Prepares the ad library before any ad row is bound.
        AdsHelper.initialize(context);

    }

    @Override
    public int getItemCount() {
        // Counts the visible entries of whichever source the mode selects; a missing source gives
        // 0 rows.
        if (stationMode == PassingByType.NO_PASSING_BY) {
            if (timetable == null) return 0;
            return Math.max(timetable.visibleEntries.size(), 0);
        } else {
            // all stops mode
            if (liveTimetable == null) return 0;
            return Math.max(liveTimetable.visibleEntries.size(), 0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (stationMode == PassingByType.NO_PASSING_BY) {
            // With no timetable, or no entry at the position, the type falls back to NON_LOCAL.
            if (timetable == null) return EntryType.NON_LOCAL.code;
            TrainTimetable.Entry entry = timetable.getEntry(position);
            return (entry != null) ? entry.entryType.code : EntryType.NON_LOCAL.code;
        } else {
            // all stops mode
            if (liveTimetable == null) return LiveEntryType.NON_LOCAL.value;
            // Live mode likewise falls back to a NON_LOCAL code when the source or the entry is
            // missing.
            LiveEntry stop = liveTimetable.getEntry(position);
            return (stop != null) ? stop.entryType.value : EntryType.NON_LOCAL.code;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {

        // Both branches return early on a missing source or entry, so the holder keeps whatever it
        // showed before and gets no new tag.
        if (stationMode == PassingByType.NO_PASSING_BY) {
            if (timetable == null) return;
            TrainTimetable.Entry entry = timetable.getEntry(position);
            if (entry == null) return;

            // Ad entries only load a banner into their container, but they still get the tag and
            // click listener set below.
            if (getItemViewType(position) == EntryType.ADVERTISEMENT.code) {
                AdViewHolder vh = (AdViewHolder) _holder;
                AdsHelper.showBanner(context, vh.adContainer, "ca-app-pub-0000000000000000/0000000002");
            } else {
                StationViewHolder holder = (StationViewHolder) _holder;
                holder.number.setText(entry.train.origin);
                holder.name.setText(entry.train.getLocalizedName());
                // sourceStation is filled only when the timetable has a given station.
                if (timetable.station != null) holder.sourceStation.setText(entry.firstStopName);
                holder.destStation.setText(entry.lastStopName);
                // Departure always shows the scheduled time; the arrival field prefers
                // expectedArrival and falls back to that same scheduled time.
                holder.departure.setText(TimeUtils.formatTime(entry.time));
                if (entry.expectedArrival != null)
                    holder.arrivalTime.setText(TimeUtils.formatTime(entry.expectedArrival));
                else
                    holder.arrivalTime.setText(TimeUtils.formatTime(entry.time));
                // delayText is emptied first, so with a delayMinutes of 0 the text it keeps is empty, not
                // the delay a recycled row showed for an earlier train.
                holder.delayText.setText("");
                // A delayMinutes of -3 takes the early_by branch and 5 takes the delayed branch. 0
                // sets neither, so delayText keeps its previous text.
                if (entry.delayMinutes < 0) {
                    // The signed value is printed as it is, so -3 gives the early_by text, then
                    // "-3", then the minutes text.
                    holder.delayText.setText(context.getString(R.string.early_by) + entry.delayMinutes + context.getString(R.string.minutes));
                }
                if (entry.delayMinutes > 0) {
                    holder.delayText.setText(context.getString(R.string.delayed) + entry.delayMinutes + context.getString(R.string.minutes));
                }

                // statusText gives an empty string for a null or unlisted status. That hides the
                // status view with GONE, so it takes no space.
                if (statusText(entry.status).isEmpty()) {
                    holder.status.setVisibility(View.GONE);
                } else {
                    holder.status.setText(statusText(entry.status));
                    holder.status.setVisibility(View.VISIBLE);
                }
            }
            // Storing the entry as the tag lets the click handler act on the entry bound now, not
            // on a position captured in the lambda.
            _holder.itemView.setTag(entry);
            _holder.itemView.setOnClickListener(view -> onTimetableEntryClicked(_holder, view));
        } else {
            // all stops mode
            if (liveTimetable == null) return;
            LiveEntry entry = liveTimetable.getEntry(position);
            if (entry == null) return;

            // Ad entries load a banner, HEADER entries stay as inflated, and every other type
            // fills a passing-stop card. All three still get the tag and click listener.
            if (getItemViewType(position) == LiveEntryType.ADVERTISEMENT.value) {
                AdViewHolder vh = (AdViewHolder) _holder;
                AdsHelper.showBanner(context, vh.adContainer, "ca-app-pub-0000000000000000/0000000002");
            } else if (getItemViewType(position) != LiveEntryType.HEADER.value) {
                PassingStopViewHolder holder = (PassingStopViewHolder) _holder;

                holder.number.setText(entry.train.origin);
                holder.name.setText(entry.train.getLocalizedName());
                holder.departure.setText(TimeUtils.formatTime(entry.time));
                // STARTING shows "S" and ENDING shows "E". Any other stop shows haltMinutes
                // with " m", e.g. 2 becomes "2 m".
                if (entry.stopPosition == LiveTimetable.StopPosition.STARTING) {
                    holder.haltTime.setText("S");
                } else if (entry.stopPosition == LiveTimetable.StopPosition.ENDING) {
                    holder.haltTime.setText("E");
                } else {
                    holder.haltTime.setText(entry.haltMinutes + " m");
                }

                // Only PASSING_BY_ALL_DAYS shows the weekday bars. Other modes use INVISIBLE,
                // which keeps the bars' space in the layout.
                if (stationMode == PassingByType.PASSING_BY_ALL_DAYS) {
                    holder.dayBarHolder.setVisibility(View.VISIBLE);
                    // colour each weekday bar by whether the train runs on that day
                    for (int i = 1; i <= 7; i++) {
                        // i runs from 1 to 7, the same numbers as Calendar.SUNDAY to
                        // Calendar.SATURDAY, so each pass colours exactly one bar. A bar is green
                        // when TimeUtils.runsOnDay reports the train for that weekday, given its
                        // dayOffset, and red otherwise.
                        int color = Color.RED;
                        if (TimeUtils.runsOnDay(entry.train, entry.dayOffset, i)) {
                            color = Color.GREEN;
                        }
                        switch (i) {
                            case Calendar.SUNDAY:
                                holder.sunBar.setBackgroundColor(color);
                                break;
                            case Calendar.MONDAY:
                                holder.monBar.setBackgroundColor(color);
                                break;
                            case Calendar.TUESDAY:
                                holder.tueBar.setBackgroundColor(color);
                                break;
                            case Calendar.WEDNESDAY:
                                holder.wedBar.setBackgroundColor(color);
                                break;
                            case Calendar.THURSDAY:
                                holder.thuBar.setBackgroundColor(color);
                                break;
                            case Calendar.FRIDAY:
                                holder.friBar.setBackgroundColor(color);
                                break;
                            case Calendar.SATURDAY:
                                holder.satBar.setBackgroundColor(color);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    holder.dayBarHolder.setVisibility(View.INVISIBLE);
                }
            }
            _holder.itemView.setTag(entry);
            _holder.itemView.setOnClickListener(view -> onLiveEntryClicked(_holder, view));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView item;

        // The ad codes of both enums are checked first and HEADER next, so in either mode a code
        // matching an earlier test decides the card.
        if (viewType == EntryType.ADVERTISEMENT.code || viewType == LiveEntryType.ADVERTISEMENT.value) {
            item = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.livestation_ad_item, parent, false);
            return new AdViewHolder(item);
        }
        if (viewType == LiveEntryType.HEADER.value) {
            item = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.livestation_train_item_listtypehead, parent, false);
            return new HeaderViewHolder(item);
        }

        // LOCAL_TRAIN and NON_LOCAL get the full station card; every other code, including the
        // remaining live entry types, gets the passing-stop card.
        if (viewType == EntryType.LOCAL_TRAIN.code || viewType == EntryType.NON_LOCAL.code) {
            item = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.livestation_train_item, parent, false);
            return new StationViewHolder(item);
        }

        item = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.livestation_train_item_listtype, parent, false);
        return new PassingStopViewHolder(item);
    }

    /**
     * Picks a label by the status's ordinal, so the labels depend on the declaration order of
     * TrainTimetable.Status, and inserting or reordering constants shifts them. Null, ordinal 0
     * and any ordinal above 8 all give an empty string.
     */
    public final String statusText(TrainTimetable.Status entryStatus) {
        if (entryStatus == null) return "";
        switch (entryStatus.ordinal()) {
            case 1:
                return context.getString(R.string.expected1);
            case 2:
                return context.getString(R.string.expected_shortly);
            case 3:
                return context.getString(R.string.arrived);
            case 4:
                return context.getString(R.string.just_arrived);
            case 5:
                return context.getString(R.string.just_left);
            case 6:
                return context.getString(R.string.left);
            case 7:
                return context.getString(R.string.not_started);
            case 8:
                return context.getString(R.string.cancelled);
            default:
                return "";
        }
    }

    /**
     * entry.dayOffset is passed as the number of days back from now to form the train date. AppHelpers.addRecentTrain
     * runs only when AppHelpers.isRecentTrain returns false for an equal record.
     */
    public void onTimetableEntryClicked(RecyclerView.ViewHolder holder, View view) {
        // Reads the entry stored by onBindViewHolder; a row whose entry or train is missing does
        // nothing.
        TrainTimetable.Entry entry = (TrainTimetable.Entry) holder.itemView.getTag();
        if (entry == null) return;
        TrainInfo train = entry.train;
        if (train == null) return;

        // The date string is derived from the current time and entry.dayOffset, then passed to
        // openTrainLiveStatus with the train's name, origin and schedule.
        Date now = new Date();
        String trainDate = TimeUtils.formatDaysBefore(now, entry.dayOffset);
        AppUtils.openTrainLiveStatus(context, train.getLocalizedName(), train.origin, train.schedule, trainDate);

        // The recent list is updated after the live status opens, and only when isRecentTrain
        // finds no matching record, so repeated taps do not add the train again while that check
        // matches.
        if (!AppHelpers.isRecentTrain(new TrainRecord(train.origin, train.getLocalizedName(), train.schedule), context)) {
            AppHelpers.addRecentTrain(new TrainRecord(train.origin, train.getLocalizedName(), train.schedule), context);
        }
    }

    /**
     * Unlike the timetable handler, this one passes delayMinutes as the days-back count for the
     * train date.
     */
    public void onLiveEntryClicked(RecyclerView.ViewHolder holder, View view) {
        // Reads the LiveEntry stored at bind time; header and ad rows carry one too, so tapping
        // them opens a status whenever their entry has a train.
        LiveEntry entry = (LiveEntry) holder.itemView.getTag();
        if (entry == null) return;
        TrainInfo train = entry.train;
        if (train == null) return;

        Date now = new Date();
        // The date comes from entry.dayOffset, the same field the timetable handler uses.
        String trainDate = TimeUtils.formatDaysBefore(now, entry.dayOffset);
        AppUtils.openTrainLiveStatus(context, train.getLocalizedName(), train.origin, train.schedule, trainDate);

        if (!AppHelpers.isRecentTrain(new TrainRecord(train.origin, train.getLocalizedName(), train.schedule), context)) {
            AppHelpers.addRecentTrain(new TrainRecord(train.origin, train.getLocalizedName(), train.schedule), context);
        }
    }

    /**
     * Keeps only the source for the chosen mode and nulls the other, so only one source is held at
     * a time.
     */
    public void setData(PassingByType mode, TrainTimetable timetable, LiveTimetable liveTimetable) {
        if (mode == PassingByType.NO_PASSING_BY) {
            this.timetable = timetable;
            this.liveTimetable = null;
        } else {
            this.liveTimetable = liveTimetable;
            this.timetable = null;
        }

        // The mode is set after the sources, and notifyDataSetChanged then rebinds all rows with
        // the new view types.
        this.stationMode = mode;
        notifyDataSetChanged();
    }

    // ─────────────────────────────────────────────────────────────────────────────────────────────
    // class HeaderViewHolder
    // ─────────────────────────────────────────────────────────────────────────────────────────────
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Header cards are shown as inflated, so only the card is kept.
         */
        public CardView card;

        public HeaderViewHolder(CardView card) {
            super(card);
            this.card = card;
        }

    }

    // ─────────────────────────────────────────────────────────────────────────────────────────────
    // class AdViewHolder
    // ─────────────────────────────────────────────────────────────────────────────────────────────
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public LinearLayout adContainer;

        /**
         * adContainer is the LinearLayout with id ad that receives the banner.
         */
        public AdViewHolder(CardView card) {
            super(card);
            this.card = card;
            adContainer = card.findViewById(R.id.ad);
        }

    }

    // ─────────────────────────────────────────────────────────────────────────────────────────────
    // class TrainViewHolder
    // ─────────────────────────────────────────────────────────────────────────────────────────────
    public static class TrainViewHolder extends RecyclerView.ViewHolder {
        /**
         * These three fields are shared by the station and passing-stop cards, and each subclass
         * looks up its own extra views.
         */
        public CardView card;
        public TextView number;
        public TextView name;
        public TextView departure;

        public TrainViewHolder(CardView item) {
            super(item);
            this.card = item;
            this.number = item.findViewById(R.id.display_number);
            this.name = item.findViewById(R.id.display_name);
            this.departure = item.findViewById(R.id.departureTime);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────────────────────────
    // class StationViewHolder extends TrainViewHolder
    // ─────────────────────────────────────────────────────────────────────────────────────────────
    public static class StationViewHolder extends TrainViewHolder {
        public TextView sourceStation;
        public TextView destStation;
        // additional info
        public TextView arrivalTime;
        public TextView delayText;
        public TextView status;

        public StationViewHolder(CardView item) {
            super(item);
            this.sourceStation = item.findViewById(R.id.src_stn);
            this.destStation = item.findViewById(R.id.dest_stn);
            this.arrivalTime = item.findViewById(R.id.arrival_time);
            // delayText is looked up under the id fare and receives the delay or early text.
            this.delayText = item.findViewById(R.id.fare);
            this.status = item.findViewById(R.id.status);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────────────────────────
    // class PassingStopViewHolder extends TrainViewHolder
    // ─────────────────────────────────────────────────────────────────────────────────────────────
    public static class PassingStopViewHolder extends TrainViewHolder {

        public TextView haltTime;
        public LinearLayout dayBarHolder;
        /**
         * One bar per weekday; each is coloured red or green only in PASSING_BY_ALL_DAYS mode.
         */
        public ImageView sunBar, monBar, tueBar, wedBar, thuBar, friBar, satBar;

        public PassingStopViewHolder(CardView item) {
            super(item);
            this.haltTime = item.findViewById(R.id.halt_time);
            this.sunBar = item.findViewById(R.id.bar_sun);
            this.monBar = item.findViewById(R.id.bar_mon);
            this.tueBar = item.findViewById(R.id.bar_tue);
            this.wedBar = item.findViewById(R.id.bar_wed);
            this.thuBar = item.findViewById(R.id.bar_thu);
            this.friBar = item.findViewById(R.id.bar_fri);
            this.satBar = item.findViewById(R.id.bar_sat);
            // dayBarHolder is the layout whose visibility onBindViewHolder switches between
            // VISIBLE and INVISIBLE.
            this.dayBarHolder = item.findViewById(R.id.day_bar_holder);
        }
    }

}
