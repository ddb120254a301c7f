/*
 * Shows a train's live route as a RecyclerView list built from the TrainTimeline held in
 * stationModel, which supplies the row count, row types, stations and row weights. Row type
 * ordinals pick each row's layout and holder in onCreateViewHolder, and the same ordinals decide
 * in onBindViewHolder whether a row becomes a card, a header text or an ad banner. Cards are
 * filled by bindTrainCard, which calls bindStationDetails for name, distance and platform, then
 * takes live times from the matching entry in trainLocation's route or falls back to the
 * timeline's schedule. When mappedPosition names the row's station, a train marker is shown and
 * placed inside the row in proportion to distance. Until stationModel is assigned, the list has no
 * rows and isHeader is false.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnodex.railapps.network.railappsapi.model.RAppsTrainLocation;
import com.ralnodex.railapps.network.railappsapi.model.RAppsTrainRoute;
import com.ralnodex.railapps.view.TrainLiveStatus;
import com.rail.mumbai.R;

import app.model.route.MappedPosition;
import app.model.route.RowType;
import app.model.route.Station;
import app.model.route.TimingKind;
import app.model.route.TrainTimeline;
import app.util.AdsHelper;
import app.util.AppUtils;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class TrainLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderAdapter {
    public Context context;
    /**
     * Null until assigned from outside; its station.label is matched against row station codes,
     * and its distance places the marker.
     */
    public MappedPosition mappedPosition;
    public RAppsTrainLocation trainLocation;
    public TrainLiveStatus.StationClickListener clickListener;
    /**
     * Only its size is read: the marker is repositioned only on rows before the last trip stop.
     */
    public List<Station> tripStops = new ArrayList<>();
    /**
     * The only source of rows; while it is null, the count is 0 and onBindViewHolder binds
     * nothing.
     */
    public TrainTimeline stationModel;
    public RecyclerView recyclerView;

    public TrainLiveAdapter(RAppsTrainLocation trainLocation, Context context, TrainLiveStatus.StationClickListener listener) {
        this.trainLocation = trainLocation;
        this.context = context;
        this.mappedPosition = null;
        this.clickListener = listener;
        // Ads are initialized once per adapter, before any ad row can be bound.
        AdsHelper.initialize(context);
    }

    @Override
    public int getItemCount() {
        return (stationModel == null) ? 0 : stationModel.getRowCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (stationModel == null) return RowType.UNKNOWN.code;
        return stationModel.getRowType(position).code;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (stationModel == null) return;
        // The cases switch on ordinal, not code, so they depend on RowType's declaration order:
        // ordinals 1 and 3 bind as start cards (card height set), 2 and 5 as plain cards, 4 as a
        // header, 6 as an ad.
        switch (stationModel.getRowType(position).ordinal()) {
            case 1:
            case 3:
                bindTrainCard(position, holder, true);
                break;
            case 2:
            case 5:
                bindTrainCard(position, holder, false);
                break;
            case 4:
                StationViewHolder stationViewHolder = (StationViewHolder) holder;
                stationViewHolder.stationNameView.setText(stationModel.getHeaderText(context, position));
                break;
            case 6: {
                AdViewHolder adHolder = (AdViewHolder) holder;
                // Each bind of an ad row loads a banner into that row's container.
                AdsHelper.showBanner(this.context, adHolder.adContainer, "ca-app-pub-0000000000000000/0000000000");
                break;
            }
            default:
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Ordinal 3 and any unlisted type fall to the default card layout; the layout must match
        // the holder chosen in the next switch.
        switch (RowType.fromCode(viewType).ordinal()) {
            case 1:
                layoutId = R.layout.livetraincardstart;
                break;
            case 2:
                layoutId = R.layout.livetraincardend;
                break;
            case 4:
                layoutId = R.layout.livetrainheader;
                break;
            case 5:
                layoutId = R.layout.livetrainintrmdcard;
                break;
            case 6:
                layoutId = R.layout.livetraincard_ad;
                break;
            default:
                layoutId = R.layout.livetraincard;
                break;
        }
        View view = inflater.inflate(layoutId, parent, false);
        // Every row view, headers and ads included, gets the same click listener.
        view.setOnClickListener(this.clickListener);
        // Ordinals 1, 2, 3 and 5 share CardViewHolder, 4 gets StationViewHolder, 6 gets
        // AdViewHolder; any other type gets null.
        switch (RowType.fromCode(viewType).ordinal()) {
            case 1:
            case 2:
            case 3:
            case 5:
                return new CardViewHolder(view);
            case 4:
                return new StationViewHolder(view);
            case 6:
                return new AdViewHolder(view);
            default:
                return null;
        }
    }

    public static class StationViewHolder extends RecyclerView.ViewHolder {
        public TextView stationNameView;

        public StationViewHolder(View itemView) {
            super(itemView);
            this.stationNameView = itemView.findViewById(R.id.textViewStationName);
        }
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        /**
         * The same view that super stores; kept so the holder's fields all read alike.
         */
        public View itemView;
        public TextView stationNameText;
        public TextView kilometerText;
        public TextView platformText;
        public TextView actualArrivalText;
        public TextView expectedArrivalText;
        public TextView actualDepartureText;
        public TextView scheduledDepartureText;
        public ImageView trainLocationIcon;
        public ConstraintLayout cardContainer;
        public ConstraintLayout cardMain;

        public CardViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.cardMain = itemView.findViewById(R.id.cardlivestatusmain);
            this.trainLocationIcon = itemView.findViewById(R.id.trainlocation);
            // The root of every card layout must be a ConstraintLayout, or this cast throws.
            this.cardContainer = (ConstraintLayout) itemView;
            this.stationNameText = itemView.findViewById(R.id.textViewStationName);
            this.kilometerText = itemView.findViewById(R.id.textViewKilometer);
            this.platformText = itemView.findViewById(R.id.textViewPlatform);
            this.actualArrivalText = itemView.findViewById(R.id.textViewActualArrival);
            this.expectedArrivalText = itemView.findViewById(R.id.textViewExpArrival);
            this.actualDepartureText = itemView.findViewById(R.id.textViewDepActual);
            this.scheduledDepartureText = itemView.findViewById(R.id.textViewDepTime);
        }

    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            this.adContainer = itemView.findViewById(R.id.ad);
        }
    }

    /**
     * Binds one card: station name and distance, then arrival and departure times from the live
     * route when the route lists this station. It shows the train marker when the row is the
     * mapped station, and sets the card height for start rows.
     */
    public final void bindTrainCard(int position, RecyclerView.ViewHolder holder, boolean isStart) {

        final CardViewHolder itemViewHolder = (CardViewHolder) holder;

        // Holders are recycled, so the marker is hidden first and shown again only on the mapped
        // station's row.
        itemViewHolder.trainLocationIcon.setVisibility(View.INVISIBLE);
        Station station = null;
        // Bind the station shown in this row
        switch (stationModel.getRowType(position).ordinal()) {
            case 1:
            case 2:
            case 3:
                station = stationModel.getStation(position);
                bindStationDetails(itemViewHolder, station, position, false);
                break;
            case 5:
                station = stationModel.getIntermediateStop(position);
                bindStationDetails(itemViewHolder, station, position, true);
                break;
            default:
                break;
        }

        if (position < stationModel.getRowCount()) {

            RAppsTrainRoute routeEntry = null;

            // The route lookup needs the row's main station and its code; intermediate rows
            // without one fall to the schedule branch.
            if (trainLocation.getTrainRoute() != null && stationModel != null && stationModel.getStation(position) != null && stationModel.getStation(position).stationCode != null) {
                String stationCode = stationModel.getStation(position).stationCode;
                for (RAppsTrainRoute entry : trainLocation.getTrainRoute()) {
                    // The first route entry whose code equals the row's code is used; later
                    // duplicates are ignored.
                    if (entry.getStationCode().contentEquals(stationCode)) {
                        routeEntry = entry;
                        break;
                    }
                }
            }
            if (routeEntry != null) {
                // A delay over 10 turns the actual time red; anything else, including a missing
                // delay, uses the on-time color.
                if (isDelayed(routeEntry.getDelayInArrival())) {
                    itemViewHolder.actualArrivalText.setTextColor(Color.RED);
                } else {
                    itemViewHolder.actualArrivalText.setTextColor(ContextCompat.getColor(context, R.color.color_ontime));
                }
                itemViewHolder.actualArrivalText.setText(TimeUtils.getTimeLabel(context, routeEntry.getActualArrival(), position, stationModel, TimingKind.ACT_ARRIVAL));
                itemViewHolder.expectedArrivalText.setText(TimeUtils.getTimeLabel(context, routeEntry.getScheduleArrival(), position, stationModel, TimingKind.ARRIVAL));

                if (isDelayed(routeEntry.getDelayInDeparture())) {
                    itemViewHolder.actualDepartureText.setTextColor(Color.RED);
                } else {
                    itemViewHolder.actualDepartureText.setTextColor(ContextCompat.getColor(context, R.color.color_ontime));
                }
                itemViewHolder.actualDepartureText.setText(TimeUtils.getTimeLabel(context, routeEntry.getActualDeparture(), position, stationModel, TimingKind.ACT_DEPARTURE));

                itemViewHolder.scheduledDepartureText.setText(TimeUtils.getTimeLabel(context,  routeEntry.getScheduleDeparture(), position, stationModel, TimingKind.DEPARTURE));
            } else {
                // Without a live route entry, the actual-time fields fall back to the timeline's
                // scheduled time and adjusted time.
                // The scheduled fields, left to the route by bindStationDetails whenever the route
                // has entries, show the stop's scheduled times.
                Station scheduledStop = stationModel.getStation(position);
                if (scheduledStop != null) {
                    itemViewHolder.expectedArrivalText.setText(TimeUtils.getTimeLabel(context, scheduledStop.scheduledTime, position, stationModel, TimingKind.ARRIVAL));
                    itemViewHolder.scheduledDepartureText.setText(TimeUtils.getTimeLabel(context, scheduledStop.getAdjustedTime(), position, stationModel, TimingKind.DEPARTURE));
                    itemViewHolder.actualArrivalText.setText(TimeUtils.getTimeLabel(context, scheduledStop.scheduledTime, position, stationModel, TimingKind.ACT_ARRIVAL));
                    itemViewHolder.actualDepartureText.setText(TimeUtils.getTimeLabel(context, scheduledStop.getAdjustedTime(), position, stationModel, TimingKind.ACT_DEPARTURE));
                }
            }

            // The code comes from the main station if there is one, else from the intermediate
            // stop, for matching against the train's mapped position.
            String stationCode = "";
            if (stationModel != null) {
                if (stationModel.getStation(position) != null) {
                    stationCode = stationModel.getStation(position).stationCode;
                } else if (stationModel.getIntermediateStop(position) != null) {
                    stationCode = stationModel.getIntermediateStop(position).stationCode;
                }
                // The row's station code is compared with mappedPosition.station.label.
                if (mappedPosition != null && stationCode != null && !stationCode.isEmpty() && stationCode.equals(mappedPosition.station.label)) {
                    itemViewHolder.trainLocationIcon.setVisibility(View.VISIBLE);

                    // Only in-between and start rows move the marker; on other rows it keeps its
                    // layout position.
                    boolean isProceedWithMarkers = (stationModel.getRowType(position) == RowType.ITEM_INBETWEEN || stationModel.getRowType(position) == RowType.ITEM_START);
                    if (isProceedWithMarkers) {
                        // The same weight sets the card height in dp for start rows below.
                        int rowHeight = stationModel.getRowWeight(position);
                        // Stays 1.0 unless visibleRows has this index and the row there is an
                        // in-between or start row, so the division below never uses a missing
                        // distance.
                        double kmDifference = 1.0;

                        if (stationModel.visibleRows.size() > position) {
                            TrainTimeline.Row row = stationModel.visibleRows.get(position);
                            if (row.type == RowType.ITEM_INBETWEEN || row.type == RowType.ITEM_START) {
                                kmDifference = row.distance;
                            }
                        }

                        // offset = distance * rowHeight / kmDifference: a mapped distance of 6 in
                        // a row of weight 120 spanning 8 km gives 720 / 8 = 90.
                        double scaledDistance = mappedPosition.distance * rowHeight;
                        double offset = scaledDistance / kmDifference;
                        // With no trip stops, size - 1 is -1 and no row is repositioned.
                        if (position < tripStops.size() - 1) {
                            float iconSize = 64f;
                            // The margin is the offset minus the 64dp icon, held between 0 and
                            // rowHeight - 64: an offset of 90 gives min(26, 56) = 26, while an
                            // offset of 30 gives -34, raised to 0.
                            int toSetHeight = Math.max(Math.min((int) offset - (int) iconSize, rowHeight - (int) iconSize), 0);

                            // The icon is a 64dp square, with its top margin in dp converted to
                            // pixels.
                            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                                    AppUtils.dpToPx(context, (int) (iconSize)),
                                    AppUtils.dpToPx(context, (int) (iconSize)));
                            params.setMargins(
                                    AppUtils.dpToPx(context, 0),
                                    AppUtils.dpToPx(context, toSetHeight),
                                    0, 0);
                            // The marker sits between the two barriers, measured from the top of
                            // the line view.
                            params.startToEnd = R.id.barrier1;
                            params.endToStart = R.id.barrier2;
                            params.topToTop = R.id.line;

                            itemViewHolder.trainLocationIcon.setLayoutParams(params);
                        }
                    }
                }

            }

        }

        // Only rows bound with isStart (ordinals 1 and 3) get a fixed height; a weight of -1
        // leaves the layout's own height.
        if (isStart) {
            // Card height follows the row weight
            if (stationModel != null && stationModel.getRowWeight(position) != -1) {
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, stationModel.getRowWeight(position)));
                itemViewHolder.cardContainer.setLayoutParams(params);
            }
        }
    }

    /**
     * Intermediate stops always get scheduled arrival and departure here. Other stops get them
     * only when the live route is null or empty; otherwise bindTrainCard fills them from the
     * route.
     * When the route does not list the stop, bindTrainCard fills them from the schedule.
     */
    public final void bindStationDetails(CardViewHolder holder, Station station, int position, boolean isIntermediate) {
        if (station == null) return;
        // Shown as code and localized name joined by a hyphen, such as "ABC-Name".
        holder.stationNameText.setText(station.stationCode + "-" + station.getLocalizedName());
        holder.kilometerText.setText(station.distance + context.getString(R.string.km));
        // Cleared first, so a recycled card keeps no platform of the station it showed before.
        holder.platformText.setText("");
        if (station.extraText1 != null && !station.extraText1.isEmpty()) {
            holder.platformText.setText(context.getString(R.string.pf) + station.extraText1);
        }
        boolean isSkip = false;
        // Main stops skip the scheduled fields whenever the live route has any entries, since
        // bindTrainCard then writes them from the route or the schedule.
        if (!isIntermediate && trainLocation != null && trainLocation.getTrainRoute() != null && trainLocation.getTrainRoute().size() > 0) {
            isSkip = true;
        }
        if (!isSkip) {
            holder.expectedArrivalText.setText(TimeUtils.getTimeLabel(context, station.scheduledTime, position, stationModel, TimingKind.ARRIVAL));
            holder.scheduledDepartureText.setText(TimeUtils.getTimeLabel(context, station.getAdjustedTime(), position, stationModel, TimingKind.DEPARTURE));
        }
    }

    /**
     * Drops the last character and parses the rest. Example: "15m" gives 15, which is over 10, so
     * the result is true. "10m" gives false. Text that does not parse as an integer gives false.
     * A missing or empty delay gives false too.
     */
    public final boolean isDelayed(String delay) {
        if (delay == null || delay.isEmpty()) return false;
        try {
            String result = delay.substring(0, delay.length() - 1);
            // The threshold is strictly over 10, so exactly 10 counts as on time.
            if (Integer.parseInt(result) > 10) {
                return true;
            }
            return false;
        } catch(NumberFormatException ex) {
            return false;
        }
    }

    /**
     * True only for rows whose type is HEADER; with no model, no row is a header.
     */
    public boolean isHeader(int position) {
        return ( stationModel != null && stationModel.getRowCount() >= position && stationModel.getRowType(position) == RowType.HEADER);
    }
}
