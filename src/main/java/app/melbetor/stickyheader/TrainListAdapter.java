/*
 * Turns a route search result into the rows of a RecyclerView list of trains. rebuildItems
 * flattens searchResult's train groups into items, adding a header after each group but the last,
 * an optional list header, and ad rows, and it drops trains that do not run on baseDate's weekday
 * once baseDate is past a cutoff. getItemViewType and onCreateViewHolder map each row's ViewType
 * code to a layout and a holder class. onBindViewHolder then fills in the name, number, fare for
 * selectedClass, running days and times. Clicks on train rows reach onItemClick, which opens live
 * status and records the train as recent; rebuildItems does not notify the adapter, so the caller
 * must.
 */
package app.melbetor.stickyheader;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.rail.mumbai.R;

import app.util.AppHelpers;

import app.model.TrainInfo;
import app.model.route.RouteSummary;
import app.model.route.Station;
import app.util.AdsHelper;
import app.util.AppUtils;
import app.util.DateFormats;
import app.util.TimeUtils;
import app.util.TrainRecord;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class TrainListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row kinds for items; getItemViewType returns code, and onCreateViewHolder maps the code back
     * to a layout, so every code must stay distinct.
     */
    public enum ViewType {
        HEADER(1),
        LIST_HEADER(2),
        ADVERTISEMENT(3),
        CONTENT_NORMAL(4),
        CONTENT_GREY(5),
        CONTENT_LIST(6);
        /**
         * Integer view type handed to RecyclerView; HEADER's code is also the fallback for
         * positions past the end of items.
         */
        public int code;

        ViewType(final int newCode) {
            code = newCode;
        }
    }

    /**
     * Used for ad setup, ad banners, opening live status and the recent-train store, but not for
     * inflating rows, which use the parent's context.
     */
    public Context context;
    /**
     * Only used by dismissAndFinish.
     */
    public Activity activity;
    /**
     * Fare class name looked up in each train's timetable[1] to choose which fare to show; null or
     * an unknown name falls back to the first class.
     */
    public String selectedClass;
    /**
     * True selects CONTENT_LIST rows with day bars, a leading list header and one trailing ad;
     * false selects CONTENT_NORMAL rows with day letters and an ad every ninth position.
     */
    public boolean listMode;
    /**
     * Travel date for the day filter in rebuildItems and for the live status date; the deprecated
     * constructor counts years from 1900, so the default is 1 January 1900, before the cutoff,
     * which leaves the filter off.
     */
    public Date baseDate;
    /**
     * Source of rows for rebuildItems; while null, rebuildItems leaves items empty.
     */
    public RouteSummary searchResult;
    /**
     * Rows in display order, replaced by rebuildItems and read by every adapter callback; a
     * content row's index equals its train's sortKey.
     */
    public final List<ListItem> items = new ArrayList<>();

    public TrainListAdapter(Context context, Activity activity, boolean listMode) {
        this.context = context;
        this.activity = activity;
        this.listMode = listMode;
        baseDate = new Date(0, 0, 1);
        AdsHelper.initialize(context);
    }

    /**
     * Holder for CONTENT_NORMAL and CONTENT_GREY rows, which show running days as seven letters or
     * a single runs-daily text.
     */
    public static class DayTextViewHolder extends TrainViewHolder {
        public TextView sunText;
        public TextView monText;
        public TextView tueText;
        public TextView wedText;
        public TextView thuText;
        public TextView friText;
        public TextView satText;
        public TextView dailyText;

        public DayTextViewHolder(CardView v) {
            super(v);
            sunText = v.findViewById(R.id.sun_text);
            monText = v.findViewById(R.id.mon_text);
            tueText = v.findViewById(R.id.tue_text);
            wedText = v.findViewById(R.id.wed_text);
            thuText = v.findViewById(R.id.thu_text);
            friText = v.findViewById(R.id.fri_text);
            satText = v.findViewById(R.id.sat_text);
            dailyText = v.findViewById(R.id.text_daily);
        }
    }

    /**
     * Holder for CONTENT_LIST rows, which show running days as seven coloured bars.
     */
    public static class DayBarViewHolder extends TrainViewHolder {
        public ImageView sunBar;
        public ImageView monBar;
        public ImageView tueBar;
        public ImageView wedBar;
        public ImageView thuBar;
        public ImageView friBar;
        public ImageView satBar;

        public DayBarViewHolder(CardView v) {
            super(v);
            sunBar = v.findViewById(R.id.bar_sun);
            monBar = v.findViewById(R.id.bar_mon);
            tueBar = v.findViewById(R.id.bar_tue);
            wedBar = v.findViewById(R.id.bar_wed);
            thuBar = v.findViewById(R.id.bar_thu);
            friBar = v.findViewById(R.id.bar_fri);
            satBar = v.findViewById(R.id.bar_sat);
        }
    }


    /**
     * Shared base of both day holders; onBindViewHolder casts every content row to this type
     * before casting to the day holder that its view type selects.
     */
    public static class TrainViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView nameText;
        public TextView numberText;
        public TextView departureText;
        public TextView arrivalText;
        public TextView fareClassText;
        public TextView fareText;

        public TrainViewHolder(CardView v) {
            super(v);
            card = v;
            nameText = v.findViewById(R.id.display_name);
            numberText = v.findViewById(R.id.display_number);
            departureText = v.findViewById(R.id.departureTime);
            arrivalText = v.findViewById(R.id.arrival_time);
            fareClassText = v.findViewById(R.id.fare_class);
            fareText = v.findViewById(R.id.fare);
        }

    }

    /**
     * Holder for HEADER rows, whose text names the route of the next row's train.
     */
    public static class PathHeaderViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView pathText;

        public PathHeaderViewHolder(CardView v) {
            super(v);
            card = v;
            pathText = v.findViewById(R.id.display_train_path);
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public LinearLayout adLayout;

        public AdViewHolder(CardView v) {
            super(v);
            card = v;
            adLayout = v.findViewById(R.id.ad);
        }
    }

    /**
     * Holder for the LIST_HEADER row, which binds nothing.
     */
    public static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        public CardView card;

        public ListHeaderViewHolder(CardView v) {
            super(v);
            card = v;
        }
    }

    /**
     * One row: its kind plus, for content rows only, the train it shows.
     */
    public static class ListItem {
        public ViewType type;
        public TrainInfo train;

        /**
         * The sort key argument is not stored; rebuildItems writes the key into the train itself.
         */
        public ListItem(final int newSortKey, final ViewType newType, final TrainInfo newTrain) {
            type = newType;
            train = newTrain;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Positions past the end of items report HEADER so that a holder is still created.
        return position < items.size() ? items.get(position).type.code : ViewType.HEADER.code;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Stays null for headers, ads and any position past the end of items; the click listener
        // passes it on, and onItemClick ignores null.
        TrainInfo item = null;
        if (items.size() > position) {
            ListItem listItem = items.get(position);
            if (listItem.type == ViewType.CONTENT_GREY || listItem.type == ViewType.CONTENT_NORMAL || listItem.type == ViewType.CONTENT_LIST) {
                item = listItem.train;
            }
        }

        final TrainInfo finalItem = item;


        // Content rows always get a TrainViewHolder subclass from onCreateViewHolder, so this cast
        // holds.
        if (getItemViewType(position) == ViewType.CONTENT_NORMAL.code || getItemViewType(position) == ViewType.CONTENT_GREY.code || getItemViewType(position) == ViewType.CONTENT_LIST.code) {
            TrainViewHolder trainHolder = (TrainViewHolder) holder;
            if (finalItem != null) {
                trainHolder.nameText.setText(finalItem.getLocalizedName());
                trainHolder.numberText.setText(finalItem.origin);
                if (AppHelpers.isDarkTheme())
                    trainHolder.fareText.setTextColor(Color.WHITE);
                else
                    trainHolder.fareText.setTextColor(Color.BLACK);
                // timetable[1] holds the fare class names, and fares holds the amounts for those
                // classes in the same order.
                String[][] timeTable = finalItem.timetable;
                if (timeTable != null && finalItem.fares != null) {
                    int index = 0;
                    // If selectedClass is not found, or is null, index ends at the array length and
                    // the next branch falls back to the first fare class.
                    for (String className : timeTable[1]) {
                        if (className.equals(selectedClass)) {
                            break;
                        }
                        index++;
                    }

                    // Example: names {"FC","SC"}, fares {30.0, 15.0} and selectedClass "SC" give
                    // index 1, so the row shows "SC" and "15".
                    if (timeTable[1].length > index && finalItem.fares.length > index) {
                        trainHolder.fareClassText.setText(timeTable[1][index]);
                        // "%.0f" rounds to a whole number, with half rounding up, so 12.5 shows as
                        // "13"; Locale.ENGLISH keeps the digits ASCII.
                        String resultFare = String.format(Locale.ENGLISH, "%.0f", finalItem.fares[index]);
                        trainHolder.fareText.setText(resultFare);
                    } else if (timeTable[1].length >= 1) {
                        trainHolder.fareClassText.setText(timeTable[1][0]);
                        String resultFare = String.format(Locale.ENGLISH, "%.0f", finalItem.fares[0]);
                        trainHolder.fareText.setText(resultFare);
                    }
                }
                // The view type also decides the holder class: CONTENT_LIST rows were created as
                // DayBarViewHolder, and the other content rows as DayTextViewHolder.
                if (getItemViewType(position) == ViewType.CONTENT_LIST.code) {
                    DayBarViewHolder barHolder = (DayBarViewHolder) trainHolder;
                    int groupIndex = 0;
                    // The group of the stop at the train's origin selects how the running days
                    // shift; the loop does not break, so the last matching stop wins, and 0 stays
                    // when none match.
                    for (Station stop : finalItem.stops) {
                        if (stop.stationCode.equals(finalItem.schedule.origin.label)) {
                            groupIndex = stop.group;
                        }
                    }
                    // k runs from 1 to 7 to match Calendar.SUNDAY (1) through Calendar.SATURDAY
                    // (7), so each k maps to exactly one bar.
                    for (int k = 1; k <= 7; k++) {
                        // Every bar is set green or red on each bind, so a recycled holder never
                        // keeps a colour from an earlier train.
                        if (TimeUtils.runsOnDay(finalItem, groupIndex, k)) {
                            switch (k) {
                                case Calendar.SUNDAY:
                                    barHolder.sunBar.setBackgroundColor(Color.GREEN);
                                    break;
                                case Calendar.MONDAY:
                                    barHolder.monBar.setBackgroundColor(Color.GREEN);
                                    break;
                                case Calendar.TUESDAY:
                                    barHolder.tueBar.setBackgroundColor(Color.GREEN);
                                    break;
                                case Calendar.WEDNESDAY:
                                    barHolder.wedBar.setBackgroundColor(Color.GREEN);
                                    break;
                                case Calendar.THURSDAY:
                                    barHolder.thuBar.setBackgroundColor(Color.GREEN);
                                    break;
                                case Calendar.FRIDAY:
                                    barHolder.friBar.setBackgroundColor(Color.GREEN);
                                    break;
                                case Calendar.SATURDAY:
                                    barHolder.satBar.setBackgroundColor(Color.GREEN);
                                    break;
                            }
                        } else {
                            switch (k) {
                                case Calendar.SUNDAY:
                                    barHolder.sunBar.setBackgroundColor(Color.RED);
                                    break;
                                case Calendar.MONDAY:
                                    barHolder.monBar.setBackgroundColor(Color.RED);
                                    break;
                                case Calendar.TUESDAY:
                                    barHolder.tueBar.setBackgroundColor(Color.RED);
                                    break;
                                case Calendar.WEDNESDAY:
                                    barHolder.wedBar.setBackgroundColor(Color.RED);
                                    break;
                                case Calendar.THURSDAY:
                                    barHolder.thuBar.setBackgroundColor(Color.RED);
                                    break;
                                case Calendar.FRIDAY:
                                    barHolder.friBar.setBackgroundColor(Color.RED);
                                    break;
                                case Calendar.SATURDAY:
                                    barHolder.satBar.setBackgroundColor(Color.RED);
                                    break;
                            }
                        }
                    }
                } else {
                    DayTextViewHolder dayHolder = (DayTextViewHolder) trainHolder;
                    int groupIndex = 0;
                    // Same origin-stop group lookup as for the bar rows.
                    for (Station stop : finalItem.stops) {
                        if (stop.stationCode.equals(finalItem.schedule.origin.label)) {
                            groupIndex = stop.group;
                        }
                    }

                    // All texts and colours are reset first because holders are recycled; without
                    // this a letter or a green colour from an earlier train could remain.
                    dayHolder.dailyText.setText("");
                    dayHolder.sunText.setText("");
                    dayHolder.monText.setText("");
                    dayHolder.tueText.setText("");
                    dayHolder.wedText.setText("");
                    dayHolder.thuText.setText("");
                    dayHolder.friText.setText("");
                    dayHolder.satText.setText("");
                    // Base colour for days the train does not run: grey in dark theme, black
                    // otherwise.
                    if (AppHelpers.isDarkTheme()) {
                        dayHolder.sunText.setTextColor(Color.rgb(128, 128, 128));
                        dayHolder.monText.setTextColor(Color.rgb(128, 128, 128));
                        dayHolder.tueText.setTextColor(Color.rgb(128, 128, 128));
                        dayHolder.wedText.setTextColor(Color.rgb(128, 128, 128));
                        dayHolder.thuText.setTextColor(Color.rgb(128, 128, 128));
                        dayHolder.friText.setTextColor(Color.rgb(128, 128, 128));
                        dayHolder.satText.setTextColor(Color.rgb(128, 128, 128));
                    } else {
                        dayHolder.sunText.setTextColor(Color.rgb(0, 0, 0));
                        dayHolder.monText.setTextColor(Color.rgb(0, 0, 0));
                        dayHolder.tueText.setTextColor(Color.rgb(0, 0, 0));
                        dayHolder.wedText.setTextColor(Color.rgb(0, 0, 0));
                        dayHolder.thuText.setTextColor(Color.rgb(0, 0, 0));
                        dayHolder.friText.setTextColor(Color.rgb(0, 0, 0));
                        dayHolder.satText.setTextColor(Color.rgb(0, 0, 0));
                    }
                    // When all seven flags are set, only the runs-daily text shows, and the seven
                    // letters stay blank.
                    if (finalItem.flag1 && finalItem.flag2 && finalItem.flag3 && finalItem.flag4 && finalItem.flag5 && finalItem.flag6 && finalItem.flag7) {
                        dayHolder.dailyText.setText(R.string.RUNSDAILY);
                    } else {
                        // Letters for Sunday through Saturday; the flags for running days then
                        // turn some of them green.
                        dayHolder.sunText.setText("S");
                        dayHolder.monText.setText("M");
                        dayHolder.tueText.setText("T");
                        dayHolder.wedText.setText("W");
                        dayHolder.thuText.setText("T");
                        dayHolder.friText.setText("F");
                        dayHolder.satText.setText("S");
                        if (groupIndex == 0) {
                            // Group 0: flag1 through flag7 map straight to Sunday through
                            // Saturday.
                            if (finalItem.flag1)
                                dayHolder.sunText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag2)
                                dayHolder.monText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag3)
                                dayHolder.tueText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag4)
                                dayHolder.wedText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag5)
                                dayHolder.thuText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag6)
                                dayHolder.friText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag7)
                                dayHolder.satText.setTextColor(Color.rgb(0, 128, 0));
                        } else if (groupIndex == 1) {
                            // Group 1 shifts every flag one day later: flag1 lights Monday, and
                            // flag7 wraps to Sunday.
                            if (finalItem.flag1)
                                dayHolder.monText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag2)
                                dayHolder.tueText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag3)
                                dayHolder.wedText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag4)
                                dayHolder.thuText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag5)
                                dayHolder.friText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag6)
                                dayHolder.satText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag7)
                                dayHolder.sunText.setTextColor(Color.rgb(0, 128, 0));
                        } else if (groupIndex == 2) {
                            // Group 2 shifts two days: flag1 lights Tuesday, flag6 Sunday and
                            // flag7 Monday.
                            if (finalItem.flag1)
                                dayHolder.tueText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag2)
                                dayHolder.wedText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag3)
                                dayHolder.thuText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag4)
                                dayHolder.friText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag5)
                                dayHolder.satText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag6)
                                dayHolder.sunText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag7)
                                dayHolder.monText.setTextColor(Color.rgb(0, 128, 0));
                        } else {
                            // Any other group, including 3 and higher, shifts three days: flag1
                            // lights Wednesday, and flag5 wraps to Sunday.
                            if (finalItem.flag1)
                                dayHolder.wedText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag2)
                                dayHolder.thuText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag3)
                                dayHolder.friText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag4)
                                dayHolder.satText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag5)
                                dayHolder.sunText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag6)
                                dayHolder.monText.setTextColor(Color.rgb(0, 128, 0));
                            if (finalItem.flag7)
                                dayHolder.tueText.setTextColor(Color.rgb(0, 128, 0));
                        }
                    }
                }
                // Departure at the origin stop includes its delay, while arrival at the
                // destination uses the plain scheduled time; the else-if means a stop that matches
                // both only sets departure.
                for (Station stop : finalItem.stops) {
                    if (stop.stationCode.contentEquals(finalItem.schedule.origin.label)) {
                        trainHolder.departureText.setText(TimeUtils.addMinutes(stop.scheduledTime, stop.delayMinutes));

                    } else if (stop.stationCode.contentEquals(finalItem.schedule.destination.label))
                        trainHolder.arrivalText.setText(TimeUtils.addMinutes(stop.scheduledTime, 0));
                }

            }

        } else if (getItemViewType(position) == ViewType.ADVERTISEMENT.code) {
            AdViewHolder adHolder = (AdViewHolder) holder;
            // Passes the context, the row's ad container and the ad unit string to
            // AdsHelper.showBanner on each bind.
            AdsHelper.showBanner(context, adHolder.adLayout, "ca-app-pub-0000000000000000/0000000000");
        } else if (getItemViewType(position) == ViewType.HEADER.code) {
            final PathHeaderViewHolder headerHolder = (PathHeaderViewHolder) holder;
            // Only sets text when a next row exists and is a content row; otherwise the header's
            // text is left as it was.
            if (items.size() > position + 1) {
                // Builds "origin-->>destination" from the next row's train schedule; the nested
                // conditions repeat the check above, and requireNonNull throws if that row has no
                // train.
                if (items.get(position + 1).type == ViewType.CONTENT_NORMAL || items.get(position + 1).type == ViewType.CONTENT_GREY || items.get(position + 1).type == ViewType.CONTENT_LIST)
                    headerHolder.pathText.setText(new StringBuilder().append(Objects.requireNonNull(items.size() > position + 1 ? items.get(position + 1).type == ViewType.CONTENT_GREY || items.get(position + 1).type == ViewType.CONTENT_NORMAL || items.get(position + 1).type == ViewType.CONTENT_LIST ? items.get(position + 1).train != null ? items.get(position + 1).train.schedule.origin : null : null : null).getLocalizedText()).append("-->>").append(Objects.requireNonNull(items.size() > position + 1 ? items.get(position + 1).type == ViewType.CONTENT_GREY || items.get(position + 1).type == ViewType.CONTENT_NORMAL || items.get(position + 1).type == ViewType.CONTENT_LIST ? items.get(position + 1).train != null ? items.get(position + 1).train.schedule.destination : null : null : null).getLocalizedText()).toString());
            }
        }
        // Set on every row type; finalItem is null for headers and ads, so their clicks do
        // nothing.
        holder.itemView.setOnClickListener(v -> onItemClick(finalItem, holder, v));
    }

    /**
     * Acts only when the clicked row's current adapter position still equals the train's sortKey
     * from the last rebuildItems, so a row that has moved since the rebuild is ignored.
     */
    public void onItemClick(final TrainInfo train, final RecyclerView.ViewHolder holder, final View v) {
        int position = RecyclerView.NO_POSITION;
        if (train != null) {
            position = holder.getAdapterPosition();
            if (position == train.sortKey) {
                int group = 0;
                // Takes the group of the first stop that matches the origin, then stops searching.
                for (Station stop : train.stops) {
                    if (stop.stationCode.contentEquals(train.schedule.origin.label)) {
                        group = stop.group;
                        break;
                    }
                }
                // The live status date is derived from baseDate and that group by
                // TimeUtils.formatDaysBefore.
                String trainDate = TimeUtils.formatDaysBefore(baseDate, group);
                AppUtils.openTrainLiveStatus(context, train.getLocalizedName(), train.origin, train.schedule, trainDate);

                // Adds the train to the recent list only when it is not already there, so a repeat
                // click leaves no duplicate entry.
                if (!AppHelpers.isRecentTrain(new TrainRecord(train.origin, train.getLocalizedName(), train.schedule), context)) {
                    AppHelpers.addRecentTrain(new TrainRecord(train.origin, train.getLocalizedName(), train.schedule), context);
                }
            }
        }
    }


    /**
     * Each view type code from getItemViewType picks a layout and a holder class; these must match
     * the casts in onBindViewHolder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Normal and grey rows share DayTextViewHolder but inflate different layouts.
        if (viewType == ViewType.CONTENT_NORMAL.code) {
            CardView v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.train_list_itemsa, parent, false);

            return new DayTextViewHolder(v);
        } else if (viewType == ViewType.CONTENT_LIST.code) {
            CardView v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.train_list_items_listtype, parent, false);

            // Sets the card's width to the layout manager's width; this assumes the parent is a
            // RecyclerView that has a layout manager.
            v.setLayoutParams(new RecyclerView.LayoutParams(((RecyclerView) parent).getLayoutManager().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));

            return new DayBarViewHolder(v);
        } else if (viewType == ViewType.CONTENT_GREY.code) {
            CardView v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.train_list_items_grey, parent, false);

            return new DayTextViewHolder(v);
        } else if (viewType == ViewType.ADVERTISEMENT.code) {
            CardView v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.train_list_items_ads, parent, false);

            return new AdViewHolder(v);
        } else if (viewType == ViewType.LIST_HEADER.code) {
            CardView v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.train_list_items_listheader, parent, false);

            return new ListHeaderViewHolder(v);
        } else {
            // HEADER and any unmatched code fall through to the path header.
            CardView v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.train_list_headers, parent, false);

            return new PathHeaderViewHolder(v);
        }
    }


    /**
     * Rebuilds the list from the current searchResult, listMode and baseDate; it does not notify
     * the RecyclerView, so the caller must.
     */
    public final void rebuildItems() {
        items.clear();
        if (searchResult == null) {
            return;
        }

        // indexer always equals items.size(), since every add is followed by an increment, so it
        // is the position of the next row.
        int indexer = 0;
        boolean previousWasHeader = false;
        if (listMode) {
            items.add(new ListItem(indexer, ViewType.LIST_HEADER, null));
            indexer++;
            previousWasHeader = true;
        }
        for (final List<TrainInfo> trains : searchResult.trainGroups) {
            for (final TrainInfo trainInfo : trains) {
                //add the content for the same group.
                if (!listMode && indexer > 8 && !previousWasHeader && (indexer % 9 == 0)) {
                    // When not in list mode, an ad takes each position that is a multiple of 9
                    // from 9 on, unless the last row added was a header. Example: with nine rows
                    // already, the ad lands at 9 and the train at 10. An ad skipped at 18 because
                    // a header came last waits until indexer is 27.
                    items.add(new ListItem(indexer, ViewType.ADVERTISEMENT, null));
                    indexer++;
                }
                // Set before the day filter, so a train that is filtered out still gets a key,
                // equal to the position of whatever row comes next.
                trainInfo.sortKey = indexer;

                // dates before the cutoff skip the running-day filter
                boolean isValidOnSelectedDay;
                Date cutOff;
                try {
                    // The cutoff is parsed again for every train; a ParseException leaves the
                    // filter off for that train.
                    cutOff = DateFormats.dateFormat.parse("02/01/1900");
                    isValidOnSelectedDay = (cutOff != null ? cutOff.after(baseDate) : false);
                } catch (ParseException e) {
                    isValidOnSelectedDay = true;
                }
                if (!isValidOnSelectedDay) {
                    // flag1 through flag7 in order, so index 0 is the Sunday entry when group is
                    // 0.
                    List<Boolean> runs = new ArrayList<Boolean>();
                    runs.add(trainInfo.flag1);
                    runs.add(trainInfo.flag2);
                    runs.add(trainInfo.flag3);
                    runs.add(trainInfo.flag4);
                    runs.add(trainInfo.flag5);
                    runs.add(trainInfo.flag6);
                    runs.add(trainInfo.flag7);
                    int group = 0;
                    for (Station stop : trainInfo.stops) {
                        if (stop.stationCode.equals(trainInfo.schedule.origin.label)) {
                            group = stop.group;
                        }
                    }
                    // Rotates the list right once per group step, moving the last entry to the
                    // front. Example: group 1 gives [flag7, flag1, ..., flag6], so Sunday reads
                    // flag7 and Monday reads flag1.
                    for (int counter = 0; counter < group; counter++) {
                        runs.add(0, runs.remove(6));
                    }
                    // Date.getDay returns 0 for Sunday through 6 for Saturday, so it indexes runs
                    // directly.
                    if (baseDate.getDay() <= runs.size()) {
                        isValidOnSelectedDay = runs.get(baseDate.getDay());
                    } else {
                        isValidOnSelectedDay = true;
                    }
                }
                if (isValidOnSelectedDay) {
                    if (listMode) {
                        items.add(new ListItem(indexer, ViewType.CONTENT_LIST, trainInfo));
                        indexer++;
                    } else {
                        items.add(new ListItem(indexer, ViewType.CONTENT_NORMAL, trainInfo));
                        indexer++;
                    }
                }
                // Cleared even when the train was filtered out, so the next train may get an ad
                // straight after a header.
                previousWasHeader = false;
            }
            //add header
            items.add(new ListItem(indexer, ViewType.HEADER, null));
            // Each group is followed by a header that names the route of the next group's first
            // train.
            indexer++;
            previousWasHeader = true;
        }
        //remove last header
        items.remove(items.size() - 1);
        // The header after the last group has no group to name, so it is removed.
        if (listMode) {
            // List mode ends with one ad row; the size is taken before the add, so the key equals
            // the ad's own position.
            items.add(new ListItem(items.size(), ViewType.ADVERTISEMENT, null));
        }
    }

    /**
     * Has the shape of a DialogInterface.OnClickListener, so it can be passed as a method
     * reference; it closes the dialog and then finishes the host activity.
     */
    public void dismissAndFinish(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
