/*
 * Shows the live running status of one train as a scrolling list of stops with a bottom summary
 * sheet. The station list is read from the local Room database and turned into a TrainTimeline.
 * The adapter draws that timeline. Live location comes from a REST call through RxJava, and
 * TrainTimeline.updateStatus applies it off the main thread before updateTrainView refreshes the
 * list and the summary texts. Passing stops, coordinates and a LiveDateState chosen by the user
 * feed the geofence and location requests sent to LocationService. Every Rx subscription is held
 * in one CompositeDisposable so it can be cancelled in onDestroy. adapter.stationModel,
 * trainLocation, dateState and fetchInProgress are state shared by these callbacks.
 */
package com.ralnodex.railapps.view;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.ralnodex.railapps.location.LocationService;
import com.ralnodex.railapps.network.railappsapi.RailAppsApiClient;
import com.ralnodex.railapps.network.railappsapi.RailAppsApiService;
import com.ralnodex.railapps.network.railappsapi.model.RAppsTrainLocation;
import com.rail.mumbai.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import app.train.dao.RouteDao;
import app.train.dao.StationDao;
import app.train.dao.StationListQuery;
import app.train.dao.TrainInfoDaoImpl;
import app.train.dao.TrainInfoSingleQuery;
import app.model.LocalizedText;
import app.model.TrainInfo;
import app.model.route.DayRange;
import app.model.route.LiveStatusInfo;
import app.model.route.LiveStopTiming;
import app.model.route.LocationError;
import app.model.route.MappedPosition;
import app.model.route.RowType;
import app.model.route.Station;
import app.model.route.StationRef;
import app.model.route.StopEntry;
import app.model.route.TrainStatusType;
import app.model.route.TrainTimeline;
import app.event.SignalNotifier;
import app.event.StatusNotifier;
import app.model.place.Place;
import app.dialog.DaySelectionListener;
import app.dialog.LiveDateDialog;
import app.dialog.LiveStatusRefresher;
import app.dialog.NoOpErrorHandler;
import app.dialog.OnTrainMenuDialog;
import app.melbetor.stickyheader.StickyHeaderDecoration;
import app.melbetor.stickyheader.TrainLiveAdapter;
import app.util.AppUtils;
import app.util.TimeUtils;
import app.rail.core.viewmodel.TrainLiveViewModel;
import app.util.AppHelpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements View.OnClickListener for the date action view in the toolbar menu. Implements
 * DaySelectionListener so onDaySelected can receive a chosen day. Implements Observer for the two
 * process-wide notifiers it registers with in onCreate. All Rx results come back on the main
 * thread, so the public fields are only written from it, except by the locked timeline work in
 * onMelbeTorLoaded and expandStop.
 */
public class TrainLiveStatus extends AppCompatActivity implements View.OnClickListener, DaySelectionListener, Observer {

    /**
     * Pairs the query date string with its DayRange relative to today. onCreate fills both before
     * any fetch, menu or service call reads them, and onDaySelected replaces them together.
     */
    public static class LiveDateState {
        /**
         * onCreate builds this as yyyyMMdd. onDaySelected takes it from
         * TimeUtils.formatDaysBefore. The string is passed unchanged to fetchMelbeTor and
         * LocationService.
         */
        public String date;
        public DayRange dayType;
    }

    /**
     * Raw train number from the "trainNo" intent extra. It is used for fetches only when no
     * TrainInfo was passed in or loaded.
     */
    public String trainNo;
    /**
     * Every subscription made by this activity and its StationClickListener is added here.
     * Disposing it in onDestroy stops late callbacks from touching destroyed views.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public FragmentManager fragmentManager;
    /**
     * Route stations from the last onStationsLoaded call. The seat menu action needs a non-empty
     * list here and does nothing without it.
     */
    public List<Station> stations;
    public TrainLiveViewModel viewModel;
    public BottomSheetBehavior bottomSheetBehavior;
    /**
     * Is true from the moment a live fetch is subscribed until onMelbeTorLoaded or onMelbeTorError
     * resets it. While it is true, fetchMelbeTor starts no new request.
     */
    public boolean fetchInProgress = false;
    public LiveDateState dateState;
    public RecyclerView recyclerView;
    public FloatingActionButton fab;
    public ImageView arrowButton;
    public LinearLayout bottomSlider;
    public TextView sourceStationView, destinationStationView, lastUpdatedView;
    public Menu menu;
    /**
     * Created at the end of onCreate and nulled in onDestroy. updateTrainView uses it to keep a
     * single LiveStatusRefresher pending 60 seconds ahead.
     */
    public Handler handler;
    public StatusNotifier.AnalysisState analysisState;
    /**
     * Start from the intent extras. onStationsLoaded fills any code that is still null from the
     * first or last route station, together with its localized name.
     */
    public String sourceCode, sourceStationName, destCode, destStationName;
    public RailAppsApiService apiService;
    public TrainLiveAdapter adapter;
    public TrainInfo train;
    /**
     * Train number picked in onCreate, either train.origin or trainNo. It is the fallback for
     * services and menu actions when train is null.
     */
    public String resolvedTrainNo;
    /**
     * Starts as an empty RAppsTrainLocation so the adapter has a non-null object before the first
     * fetch. onMelbeTorLoaded overwrites it with whatever the API returns.
     */
    public RAppsTrainLocation trainLocation;
    /**
     * The last list handed to startGeofenceService. It is stored even when the service is not
     * started, so a later day change can resend it.
     */
    public List<Place> geoFences;


    /**
     * Asks LocationService to start tracking for this train, its endpoints and the current query
     * date. It is called from onCreate when both location permissions are already granted, or
     * after request 100 is granted. By then dateState is set.
     */
    public final void startLocationService() {
        String trainNumber = (train == null) ? resolvedTrainNo : train.origin;
        Intent locationIntent = new Intent(this, LocationService.class);
        locationIntent.setAction("RAILAPPS.LOCATION.ACTION_START_LOCATION");
        locationIntent.putExtra("trainNo", trainNumber);
        locationIntent.putExtra("srcCode", sourceCode);
        locationIntent.putExtra("dstCode", destCode);
        locationIntent.putExtra("start_date", dateState.date);
        startService(locationIntent);
    }

    /**
     * Renders the whole window into a bitmap the size of the decor view. The bitmap's background
     * is painted first, or plain white when there is none, because a new ARGB_8888 bitmap is fully
     * transparent. The view is then drawn on top, and the result is passed with this context to
     * AppUtils.saveBitmapToCache.
     */
    public final void shareScreenshot() {
        View rootView = getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = rootView.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        rootView.draw(canvas);
        AppUtils.saveBitmapToCache(bitmap, this);
    }

    /**
     * The base context is wrapped by AppHelpers.localizedContext before super receives it.
     * Resources and getString calls in this activity then resolve through the wrapped context.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(AppHelpers.localizedContext(base));
    }

    /**
     * Success callback of fetchMelbeTor, delivered on the main thread. A null location only stores
     * null and clears the flags, leaving the list as it was. Any failure inside updateStatus goes
     * to ignoreError, so the view is then not refreshed for that fetch.
     */
    public final void onMelbeTorLoaded(RAppsTrainLocation location) {
        AppHelpers.showBusy(this, fab, false);
        this.trainLocation = location;
        if(location != null)
        {
            // The timeline is taken here on the main thread, where it was built in full; a rebuild
            // makes a new one. The whole update holds its rows' lock, which expandStop takes too.
            TrainTimeline timeline = adapter.stationModel;
            disposables.add(Single.fromCallable(() -> {
                        synchronized (timeline.visibleRows) {
                            return timeline.updateStatus(location, dateState.dayType, this, destCode);
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(ignored -> updateTrainView(location, true), TrainLiveStatus::ignoreError));
        }
        // The flag is cleared as soon as the response arrives, not when the background status
        // update ends. A new fetch can therefore start while the previous update is still running.
        fetchInProgress = false;
    }

    /**
     * Returns true when train is still null or when it runs on the chosen day. Otherwise it
     * returns false and, for every DayRange except ALL_DAYS, shows an alert naming that day.
     * TimeUtils.runsOnDay receives the day offset of state.dayType and today's Calendar
     * DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday.
     */
    public final boolean checkRunningOnDate(TrainLiveStatus.LiveDateState state) {
        Calendar c = Calendar.getInstance();
        if (train != null) {
            int currentDay = c.get(Calendar.DAY_OF_WEEK); //today
            if (!TimeUtils.runsOnDay(train, TimeUtils.dayOffsetOf(state.dayType), currentDay)) {
                String message;
                switch (state.dayType) {
                    case TOMORROW:
                        message = getString(R.string.no_scheduled_tom);
                        break;
                    case TODAY:
                        message = getString(R.string.no_scheduled_today);
                        break;
                    case YESTERDAY:
                        message = getString(R.string.no_scheduled_yet);
                        break;
                    case DAY_BEFORE_YESTERDAY:
                        message = getString(R.string.no_scheduled_dby);
                        break;
                    case THREE_DAYS_BACK:
                        message = getString(R.string.no_scheduled_3daysback);
                        break;
                    // ALL_DAYS, like any unmatched value, returns false without a dialog.
                    // onDaySelected never sets ALL_DAYS, but onCreate can.
                    case ALL_DAYS:
                    default:
                        return false;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String title = getResources().getString(R.string.trn_not_running);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setNegativeButton(getResources().getString(R.string.ok_), (dialog, which) -> dialog.dismiss());
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return false;
            }
        }
        return true;
    }

    /**
     * Counts the device as online only when the mobile or the Wi-Fi NetworkInfo reports CONNECTED.
     * Other transports are not queried. With no ConnectivityManager the result is false, and
     * callers then show the NETWORK_UNAVAILABLE snackbar instead of fetching.
     */
    public final boolean isNetworkConnected() {
        boolean hasConnectivity = false;
        final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null) {
            final NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            final NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            final NetworkInfo.State mobileState =
                    (mobile != null) ? mobile.getState() : null;
            final NetworkInfo.State wifiState =
                    (wifi != null) ? wifi.getState() : null;

            hasConnectivity = mobileState != null && mobileState == NetworkInfo.State.CONNECTED;
            if (wifiState != null) {
                hasConnectivity |= wifiState == NetworkInfo.State.CONNECTED;
            }
        }
        return hasConnectivity;
    }

    /**
     * Runs the same status update as onMelbeTorLoaded against the adapter's current timeline. It
     * does so on the caller's thread and without taking the visibleRows lock.
     */
    public Boolean updateTimelineStatus(RAppsTrainLocation location) throws Exception {
        return adapter.stationModel.updateStatus(location,dateState.dayType,this,destCode);
    }

    /**
     * The result follows the order of codes, not stations. A code with no match is left out.
     * If stations holds the same label twice, both entries are added.
     */
    public List<LocalizedText> matchStationsByCode(List<String> codes, List<LocalizedText> stations) throws Exception {
        List<LocalizedText> matched = new ArrayList<>();
        // Every code is compared with every station label, so the cost is codes times stations.
        // For example, codes [A, B] against labels [B, A] yield [A, B].
        for (String code : codes) {
            for (LocalizedText station : stations) {
                if (code.contentEquals(station.label)) {
                    matched.add(station);
                }
            }
        }
        return matched;
    }

    /**
     * For each resolved station, the route station's distance, time and delay win over a
     * passing-stop entry with the same code. Codes found in neither list are skipped, so the
     * result can be shorter than stationTexts.
     */
    public List<Place> buildStopsList(List<Station> routeStations, List<LiveStopTiming> passingStops,
                                       List<LocalizedText> stationTexts) throws Exception {
        List<Place> stops = new ArrayList<>();
        for (LocalizedText text : stationTexts) {
            boolean exist = false;
            Place stop = null;
            for (Station routeStation : routeStations) {
                if (routeStation.stationCode.contentEquals(text.label)) {
                    // A route station match keeps the text's label, scale and factor, and takes
                    // distance, scheduledTime and group from the route station.
                    stop= new Place(text.label, text.scale, text.factor, routeStation.distance, routeStation.scheduledTime, routeStation.group);
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                for (LiveStopTiming timing : passingStops) {
                    if (timing.stationCode.contentEquals(text.label)) {
                        exist = true;
                        // Only reached when no route station had this code. The first passing stop
                        // with the code supplies the timing values.
                        stop = new Place(text.label, text.scale, text.factor, timing.distance, timing.scheduledTime, timing.group);
                        break;
                    }
                }
            }
            if (exist) {
                stops.add(stop);
            }
        }
        return stops;
    }

    /**
     * Copies sortOrder and all localized names from each matching text onto the passing-stop
     * objects in place, then returns the same list. If several texts share a code, the last one
     * wins. A stop with no matching text keeps the fields it already had. This runs inside the Rx
     * map step of onStationsLoaded, before setAdapterStations.
     */
    public List<LiveStopTiming> mergeStationDetails(List<LiveStopTiming> passingStops,
                                                   List<LocalizedText> stationTexts) throws Exception {
        for (LiveStopTiming timing : passingStops) {
            for (LocalizedText text : stationTexts) {
                if (text.label.contentEquals(timing.stationCode)) {
                    timing.sequence = text.sortOrder;
                    timing.name = text.fallbackText;
                    timing.nameLocale1 = text.localeText1;
                    timing.nameLocale2 = text.localeText2;
                    timing.nameLocale3 = text.localeText3;
                    timing.nameLocale4 = text.localeText4;
                    timing.nameLocale6 = text.localeText6;
                    timing.nameLocale5 = text.localeText5;
                    timing.nameLocale7 = text.localeText7;
                }
            }
        }
        return passingStops;
    }

    /**
     * Any state other than COLLAPSED, including expanded, dragging or settling, is sent to
     * COLLAPSED. The arrow icon is switched to match the new state.
     */
    public void toggleBottomSheet(View view) {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            arrowButton.setImageResource(R.drawable.arrows_small_down);
        } else {

            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            arrowButton.setImageResource(R.drawable.arrows_small);
        }
    }

    /**
     * Click handler of the floating button. It re-fetches for the current dateState.date,
     * preferring train.origin over trainNo. When a fetch is already running, fetchMelbeTor only
     * shows the busy indicator and the running request clears it.
     */
    public void refreshLiveStatus(View view) {
        if (isNetworkConnected()) {
            if (train != null) {
                fetchMelbeTor(Objects.requireNonNull(train).origin, dateState.date);
            } else {
                fetchMelbeTor(Objects.requireNonNull(trainNo), dateState.date);
            }
        } else //SHOW notification
           showNetworkError(LocationError.NETWORK_UNAVAILABLE);
    }

    /**
     * Error callback of fetchMelbeTor on the main thread. It hides the busy indicator and clears
     * fetchInProgress so the next refresh can fetch again. The user sees no message.
     */
    public void onMelbeTorError(Throwable error) throws Exception {
        AppHelpers.showBusy(this, fab, false);
        error.printStackTrace();
        fetchInProgress = false;
    }

    /**
     * Receives the Place list built in onStationsLoaded, or the stored list again from
     * onDaySelected. The list is stored first, and the method returns early when the train is
     * unknown or does not run on the chosen day. Otherwise LocationService gets one bundle with
     * the places, train number, endpoints, date, DayRange and line number.
     */
    public final void startGeofenceService(List<Place> places) {
        geoFences = places;
        if(null==train) return;
        Calendar c=Calendar.getInstance();
        int dayOffset=TimeUtils.dayOffsetOf(dateState.dayType);
        if(!TimeUtils.runsOnDay(train,dayOffset,c.get(Calendar.DAY_OF_WEEK))) return;
        Intent geoServiceIntent = new Intent(TrainLiveStatus.this, LocationService.class);
        geoServiceIntent.setAction("RAILAPPS.LOCATION.ACTION_START_GEOFENCES");
        Bundle bundle = new Bundle();
        // The cast checks only the ArrayList type at run time. buildStopsList builds an ArrayList,
        // so the list produced in onStationsLoaded passes it.
        bundle.putParcelableArrayList("GeoList", (ArrayList<? extends Parcelable>) places);
        // train was checked for null above, so this picks train.origin.
        String trainNumber = (train == null) ? resolvedTrainNo : train.origin;
        bundle.putString("trainNo", trainNumber);
        bundle.putString("srcCode", sourceCode);
        bundle.putString("dstCode", destCode);
        bundle.putString("start_date", dateState.date);
        bundle.putParcelable("dayofrun", dateState.dayType);
        if(train!=null) bundle.putInt("trType", train.lineNumber);
        else bundle.putInt("trType",1);
        geoServiceIntent.putExtra("geobundle", bundle);
        startService(geoServiceIntent);
    }

    /**
     * Offers to open this app's system details screen so the user can grant permissions there. It
     * is shown from onRequestPermissionsResult when the system no longer shows a rationale. The
     * settings screen is started with request code 101.
     */
    public final void showPermissionSettingsDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(TrainLiveStatus.this);
        String title = getResources().getString(R.string.required_permission);
        alertDialog.setTitle(title);
        String message = getResources().getString(R.string.permission_storage_text);
        alertDialog.setMessage(message);

        /**
         * set the Button for take me to settings
         */
        alertDialog.setPositiveButton(getResources().getString(R.string.take_me_to_settings), (dialog, which) -> {
            dialog.cancel();
            Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            settingsIntent.setData(uri);
            startActivityForResult(settingsIntent, 101);
        });
        /**
         * set the button for cancel
         */
        alertDialog.setNegativeButton(getResources().getString(R.string.calcel_), (dialog, which) -> {
            dialog.cancel();
        });
        alertDialog.show();
    }

    /**
     * A touch-down outside the expanded bottom sheet collapses it and resets the arrow icon. The
     * event is still passed to super, so the touched view also receives it. getGlobalVisibleRect
     * gives screen coordinates, which is why the raw event coordinates are used for the hit test.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                Rect outRect = new Rect();
                bottomSlider.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    arrowButton.setImageResource(R.drawable.arrows_small);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Result of the train_table lookup at the end of onCreate. An intent-supplied train is never
     * replaced. A callable returning null makes RxJava 2's Single signal an error, which
     * ignoreTrainLookupError drops.
     */
    public final void setTrainIfMissing(TrainInfo loadedTrain){
        if((train==null)&&(loadedTrain!=null)) train=loadedTrain;
    }

    /**
     * Rebuilds the timeline from the passing stops plus adapter.tripStops, the route list set in
     * onStationsLoaded, and redraws the list. No status update runs here, so live progress appears
     * on this new timeline after the next onMelbeTorLoaded.
     */
    public final void setAdapterStations(List<LiveStopTiming> stations) {
        adapter.stationModel = new TrainTimeline(stations, adapter.tripStops);
        adapter.stationModel.buildRows();
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps the error kind to a message and shows it as a long Snackbar on the content view, using
     * the error color as background. Kinds other than the two listed show a fixed English text.
     */
    public final void showNetworkError(LocationError networkError) {
        String errMsg;
        switch (networkError) {
            case NETWORK_UNAVAILABLE:
                errMsg = getString(R.string.enable_internet);
                break;
            case TRAIN_LOCATION_UNAVAILABLE:
                errMsg = getString(R.string.livelocunavailable);
                break;
            default:
                errMsg = "General error";
                break;
        }
        Snackbar snackbar = Snackbar.make(Objects.requireNonNull(getWindow().getDecorView().findViewById(android.R.id.content)), errMsg, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.color_errors));
        snackbar.show();
    }

    /**
     * Needs menu to be set by onCreateOptionsMenu. For the date item it writes the chosen label
     * and turns the DayRange into a query date through TimeUtils.formatDaysBefore(now, n). For
     * example, YESTERDAY passes n = 1 and TOMORROW passes n = -1. It then fetches for that date
     * and stores the new state. Geofences are re-sent when the train runs that day and a list
     * exists.
     */
    @Override
    public void onDaySelected(String date, DayRange selectedDay) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.getItemId() == R.id.dateselect) {
                View view = menuItem.getActionView();
                TextView dateText = view.findViewById(R.id.livedateinput);
                dateText.setText(date);
                String queryDate;
                // Starts as TODAY, so TODAY, ALL_DAYS and any other value all end up as today's
                // date with DayRange TODAY.
                DayRange day = DayRange.TODAY;
                Calendar c = Calendar.getInstance();
                switch (selectedDay) {
                    case TOMORROW:
                        queryDate = TimeUtils.formatDaysBefore(c.getTime(), -1);
                        day = DayRange.TOMORROW;
                        break;
                    case YESTERDAY:
                        queryDate = TimeUtils.formatDaysBefore(c.getTime(), 1);
                        day = DayRange.YESTERDAY;
                        break;
                    case DAY_BEFORE_YESTERDAY:
                        queryDate = TimeUtils.formatDaysBefore(c.getTime(), 2);
                        day = DayRange.DAY_BEFORE_YESTERDAY;
                        break;
                    case THREE_DAYS_BACK:
                        queryDate = TimeUtils.formatDaysBefore(c.getTime(), 3);
                        day = DayRange.THREE_DAYS_BACK;
                        break;
                    case TODAY:
                    case ALL_DAYS:
                    default:
                        queryDate = TimeUtils.formatDaysBefore(c.getTime(), 0);
                        break;
                }
                // The fetch is started with queryDate before dateState is updated. Only the
                // geofence start below reads the new state.
                if (train != null) {
                    fetchMelbeTor(train.origin, queryDate);
                } else {
                    fetchMelbeTor(Objects.requireNonNull(trainNo), queryDate);
                }
                dateState.date = queryDate;
                dateState.dayType = day;
                // For a day the train does not run, this check also shows the not-running dialog,
                // and the geofences are left as they were.
                if (checkRunningOnDate(dateState)) {
                    if((geoFences!=null)) {
                        startGeofenceService(geoFences);
                    }
                }
            }
        }
    }

    /**
     * Starts one live-location request for the given train and date and shows the busy indicator.
     * A null train number returns before anything is shown. The timestamp uses the device's local
     * time with a numeric zone offset, formatted with Locale.UK so its digits do not vary with the
     * user's locale.
     */
    public final void fetchMelbeTor(String trainNumber, String queryDate) {
        if (trainNumber == null) return;
        RailAppsApiService apiService = this.apiService;
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK).format(new Date());
        AppHelpers.showBusy(this, fab, true);
        if (!fetchInProgress) {
            // The request runs on the io scheduler and both callbacks are delivered on the main
            // thread.
            disposables.add(apiService.getMelbeTor(trainNumber, queryDate, timeStamp,AppUtils.permuteChars("NlNaIASyBzNgPqSYTO903Fk8okxRic7olh7cgmE"))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onMelbeTorLoaded, this::onMelbeTorError));
            // This assignment cannot be undone before it runs. Both callbacks are posted to the
            // main thread, which is busy running this method, so they always come after the flag
            // is set.
            fetchInProgress = true;
        }
    }

    /**
     * Redraws the list and bottom sheet from the timeline's latest status. updatePosition is true
     * after a live fetch and false after an expand or collapse click. Only a fetch shows the
     * location-unavailable snackbar and scrolls to the train's row, where index -1 means no mapped
     * row. The texts below read the trainLocation field, not the liveLocation parameter.
     */
    public final void updateTrainView(RAppsTrainLocation liveLocation, boolean updatePosition) {
        if ((updatePosition) && (liveLocation != null) && (liveLocation.getCurrentStation() == null)) {
            showNetworkError(LocationError.TRAIN_LOCATION_UNAVAILABLE);
        }
        adapter.trainLocation = liveLocation;
        MappedPosition position = adapter.stationModel.mappedPosition;
        adapter.mappedPosition = position;
        if (updatePosition && position != null) {
            int index = position.index;
            if (index != -1) {
                adapter.recyclerView.scrollToPosition(index);
            }
        }
        adapter.notifyDataSetChanged();
        RAppsTrainLocation location = trainLocation;
        TrainTimeline timeline = adapter.stationModel;
        if (timeline != null) {
            LiveStatusInfo info = timeline.statusInfo;
            if (info != null) {
                if (sourceStationName != null) {
                    sourceStationView.setText(sourceStationName);
                }
                if (destStationName != null) {
                    destinationStationView.setText(destStationName);
                }
                TextView currentStationView = findViewById(R.id.currentStation);
                // Each summary view is cleared before it is set, so a value missing from this
                // update does not leave the previous update's text behind. The same applies to
                // every field below.
                currentStationView.setText("");
                if (TrainStatusType.UNKNOWN != info.status) {
                    if (info.statusLine != null)
                        currentStationView.setText(info.statusLine);
                }
                lastUpdatedView.setText("");
                if ((location!=null) && (location.getLastUpdatedTime()!=null)) {
                    lastUpdatedView.setText(TimeUtils.formatRelativeMinutes(location.getLastUpdatedTime(), this));
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        // removeCallbacksAndMessages(null) first drops any refresher that is
                        // already waiting. Repeated updates therefore never stack up, and one
                        // refresh stays scheduled a minute after the latest update.
                        handler.postDelayed(new LiveStatusRefresher(this), 60000);
                    }
                }
                TextView nextStopName = findViewById(R.id.nextStopname);
                TextView nextStopTime = findViewById(R.id.time_next_stop);
                TextView nextStopDelay = findViewById(R.id.nextStopEtaVal);
                nextStopName.setText("");
                nextStopTime.setText("");
                nextStopDelay.setText("");
                if (info.nextStation != null) {
                    LocalizedText station = info.nextStation;
                    nextStopName.setText(station.getLocalizedText());
                    if (info.nextStationDistance != null) {
                        // %.1f rounds to one decimal in the default locale, so 12.345 becomes
                        // "12.3km", with a comma as the separator in some locales.
                        nextStopTime.setText(String.format("%.1f", info.nextStationDistance) + "km");
                    }
                    if (info.nextStationArrival != null) {
                        nextStopDelay.setText(" - " + info.nextStationArrival);
                    }
                }
                TextView destinationStopName = findViewById(R.id.destinationStnName);
                TextView destinationStopTime = findViewById(R.id.destnTimeVal);
                TextView destinationStopDelay = findViewById(R.id.eta_val);
                destinationStopName.setText("");
                destinationStopTime.setText("");
                destinationStopDelay.setText("");
                if (info.destinationStation != null) {
                    LocalizedText station = info.destinationStation;
                    destinationStopName.setText(station.getLocalizedText());
                    if (info.destinationDistance != null) {
                        destinationStopTime.setText(String.format("%.1f", info.destinationDistance) + "km");
                    }
                    if (info.destinationArrival != null) {
                        destinationStopDelay.setText(" - " + info.destinationArrival);
                    }
                }
                TextView delayTime = findViewById(R.id.delayTime);
                delayTime.setText("");
                if ((location != null) && (location.getCurrentStation() != null)) {
                    String delayText = location.getCurrentStation().getDelayInArrival();
                    if (delayText != null) {
                        // Only the sign of the parsed value picks the prefix: positive means
                        // delayed, negative means early and zero means on time. The raw delay text
                        // is appended unchanged.
                        int delay = TimeUtils.parseStopCount(delayText);
                        if (delay > 0) {
                            delayTime.setText(getString(R.string.delayedby) + delayText);
                        } else if (delay < 0) {
                            delayTime.setText(getString(R.string.arrived_early) + delayText);
                        } else delayTime.setText(getString(R.string.on_time) + delayText);
                    }
                }
            }
        }
    }

    /**
     * Route stations from the database arrive on the main thread. They fill any missing endpoints,
     * replace the timeline with a route-only one and run the running-day check. The
     * passingStations strings are then parsed into passing stops, and two async queries start. The
     * first names the passing stops and rebuilds the timeline. The second finds coordinates for
     * every code and hands the resulting Place list to startGeofenceService. A null list still
     * resets the adapter but starts neither query.
     */
    public final void onStationsLoaded(List<Station> stationList) {
        if ((stationList != null) && (stationList.size() > 0)) {
            if (sourceCode == null) {
                sourceCode = stationList.get(0).stationCode;
                sourceStationName = stationList.get(0).getLocalizedName();
            }
            if (destCode == null) {
                destCode = stationList.get(stationList.size() - 1).stationCode;
                destStationName = stationList.get(stationList.size() - 1).getLocalizedName();
            }
        }
        stations = stationList;
        adapter.tripStops = stationList;
        adapter.stationModel = new TrainTimeline(stationList);
        adapter.stationModel.buildRows();
        adapter.notifyDataSetChanged();
        checkRunningOnDate(dateState);
        if (stationList != null) {
            List<LiveStopTiming> passingStops = new ArrayList<>();
            List<StopEntry> resolvedSchedule;
            List<String> passingCodes = new ArrayList<>();
            List<String> allCodes = new ArrayList<>();
            // lookupCodes is the same list object as allCodes, not a copy. The
            // matching step below therefore sees the passing codes appended later in this loop, in
            // route order followed by each station's passing codes.
            List<String> lookupCodes = allCodes;
            int i = 0;
            for (Station routeStation : stationList) {
                allCodes.add(routeStation.stationCode);
                if (routeStation.passingStations != null && !routeStation.passingStations.isEmpty()) {
                    // The text is a colon-separated list of key=value tokens in groups of four: S
                    // is the code, D the distance, T the time and Y a number. For example,
                    // "S=XY:D=12:T=0930:Y=2" gives one entry for XY with Y 2. A token count that
                    // is not a multiple of four yields an empty schedule for this station.
                    String[] entries = routeStation.passingStations.split(":");
                    if (entries.length % 4 != 0) {
                        resolvedSchedule = new ArrayList<>();
                    } else {
                        resolvedSchedule = new ArrayList<>();
                        int count = 0;
                        StopEntry entry = new StopEntry();
                        String entryCode;
                        for (String keyValue : entries) {
                            String[] parts = keyValue.split("=");
                            if (parts.length != 2) {
                                // A token without exactly one "=" discards this station's whole
                                // schedule, and the continue below skips it.
                                resolvedSchedule = null;
                                break;
                            }
                            if (parts[0].contentEquals("S")) {
                                entry.stationCode = parts[1];
                            } else if (parts[0].contentEquals("D")) {
                                entry.distance= parts[1];
                            } else if (parts[0].contentEquals("T")) {
                                entry.scheduledTime = parts[1];
                            } else if (parts[0].contentEquals("Y")) {
                                try {
                                    // A Y value that is not an integer is stored as 0 rather than
                                    // failing the whole parse.
                                    entry.delayMinutes= Integer.valueOf(parts[1]);
                                } catch (NumberFormatException e) {
                                    entry.delayMinutes = 0;
                                }
                            }
                            count+=1;
                            // The four keys of a group may come in any order, because the group is
                            // closed by counting tokens, not by key. A group that is not added
                            // leaves the same StopEntry object in place, so the next group's
                            // values overwrite it.
                            if (count % 4 == 0) { //end of schedule
                                //add to schedule only if this station is not present in trainstimings & it's not greyed out
                                entryCode=entry.stationCode;
                                // A passing code is skipped when it is a route station, a passing
                                // stop of an earlier route station or an earlier entry of this
                                // station's own schedule. Each code therefore appears once across
                                // all lists.
                                boolean exists = false;
                                for (Station known : stationList) {
                                    if (known.stationCode.contentEquals(entryCode)) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) {
                                    for (LiveStopTiming known : passingStops) {
                                        if (known.stationCode.contentEquals(entryCode)) {
                                            exists = true;
                                            break;
                                        }
                                    }
                                }
                                if (!exists) {
                                    for (StopEntry known : resolvedSchedule) {
                                        if (known.stationCode.contentEquals(entryCode)) {
                                            exists = true;
                                            break;
                                        }
                                    }
                                }
                                if (!exists) {
                                    boolean dropped = false;
                                    if (stationList.size() > i + 1) {
                                        // The entry is dropped when the next route station's group
                                        // is below the entry's Y value. For example, a next group
                                        // of 1 with Y=2 drops it. Passing stops of the last route
                                        // station are never dropped by this rule.
                                        if (stationList.get(i + 1).group < entry.delayMinutes) {
                                            dropped = true;
                                        }
                                    }
                                    if (!dropped) {//add it to real station
                                        resolvedSchedule.add(entry);
                                        entry = new StopEntry();
                                    }
                                }
                            }
                        }
                    }
                    if (resolvedSchedule == null) continue;
                    // Kept stops become LiveStopTiming rows tied to their parent route station.
                    // Their codes go to two lists: passingCodes holds passing codes only, for
                    // the localized-text lookup, and allCodes holds route plus passing
                    // codes, for the coordinate lookup.
                    for (StopEntry kept : resolvedSchedule) {
                        LiveStopTiming timing = new LiveStopTiming();
                        timing.parentStop = routeStation;
                        timing.stationCode = kept.stationCode;
                        timing.scheduledTime = kept.scheduledTime;
                        timing.delayMinutes = 0;
                        // The Y value ends up as the stop's group, while its delay always starts
                        // at 0.
                        timing.group = kept.delayMinutes;
                        timing.distance=kept.distance;
                        passingStops.add(timing);
                        passingCodes.add(kept.stationCode);
                        allCodes.add(kept.stationCode);
                    }
                }
                i++;
            }

            // Names for the passing stops are merged into passingStops. setAdapterStations then
            // rebuilds the timeline with them, replacing the route-only timeline built above.
            disposables.add(((StationDao) viewModel.repository.stationDao).findStationsByCodes(passingCodes,500)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .map(value -> mergeStationDetails(passingStops,value)).subscribe(this::setAdapterStations,TrainLiveStatus::ignoreStationsError));

            // look up the stored details of every route and passing station
            StationDao stationDao = (StationDao) viewModel.repository.stationDao;
            // The IN list is built by hand with one "?" placeholder per entry of allCodes. acquire
            // is told the same count, so the bound arguments line up with the placeholders.
            StringBuilder queryBuilder = new StringBuilder("SELECT S._id, S.lng, S.lat, S.stationCode FROM station_table S WHERE stationCode IN (");
            int codeCount = allCodes.size();
            StringUtil.appendPlaceholders(queryBuilder, codeCount);
            RoomSQLiteQuery stationQuery = RoomSQLiteQuery.acquire(queryBuilder.append(")").toString(), codeCount + 0);
            // Query arguments are 1-based and bound in the same order as allCodes.
            int argIndex = 1;
            for (String code : allCodes) {
                if (code == null) {
                    stationQuery.bindNull(argIndex);
                } else {
                    stationQuery.bindString(argIndex, code);
                }
                argIndex++;
            }
            // The last observeOn before the two maps is the io scheduler, so matching and building
            // the Place list run off the main thread. observeOn(mainThread) then delivers the list
            // to startGeofenceService. A failure anywhere in the chain is dropped, and no
            // geofences are sent.
            disposables.add(Single.fromCallable(new StationListQuery(stationDao, stationQuery)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                            .map(stations -> matchStationsByCode(lookupCodes, stations))
                    .map(located -> buildStopsList(stationList, passingStops,located))
                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(this::startGeofenceService, TrainLiveStatus::ignoreMergeError));
        }
    }

    /**
     * Only the DateClick id opens LiveDateDialog on the stored fragment manager. Clicks from other
     * views are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.DateClick:
                LiveDateDialog dateDialog = new LiveDateDialog();
                dateDialog.show(fragmentManager, "date");
                break;
        }
    }

    /**
     * Terminal error handlers for the Rx chains. The ignore variants drop the error. logError and
     * logRouteError only print the stack trace, so no failure reaches the user.
     */
    public static void ignoreError(Throwable error) throws Exception {
    }

    public static void logError(Throwable error) throws Exception {
        error.printStackTrace();
    }

    public static void ignoreTrainLookupError(Throwable err) throws Exception {

    }

    public static void ignoreStationsError(Throwable err) throws Exception {

    }

    public static void ignoreMergeError(Throwable err) throws Exception {

    }

    public static void logRouteError(Throwable e) throws Exception {
        e.printStackTrace();
    }


    /**
     * Every field read by the callbacks is set before the first subscription: dateState, the
     * views, the adapter, the view model and the API service. Location permissions, station
     * loading and the live fetch are started from here. The Handler comes last, but the Rx
     * callbacks are posted to the main thread, so they run only after this method returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppHelpers.applyTheme(this,false);
        dateState = new TrainLiveStatus.LiveDateState();
        analysisState = StatusNotifier.AnalysisState.USERUNKNOWN_ANALYZEDUNKNOWN;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_status);
        Toolbar toolbar = findViewById(R.id.toolbar);
        trainLocation= new RAppsTrainLocation();
        recyclerView = findViewById(R.id.rv);
        fab = findViewById(R.id.fab);
        bottomSlider = findViewById(R.id.sliderViewBottom);
        arrowButton = findViewById(R.id.button_arr);
        TextView bottomTitle = findViewById(R.id.bottom_title);
        sourceStationView = findViewById(R.id.sourceStation);
        destinationStationView = findViewById(R.id.destinationStation);
        lastUpdatedView = findViewById(R.id.latest_val);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSlider);
        StationClickListener stationClickListener = new StationClickListener();

        // The adapter starts with the placeholder location and a click listener that expands or
        // collapses intermediate stops.
        adapter = new TrainLiveAdapter(trainLocation, this,stationClickListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));

        viewModel = new ViewModelProvider(this).get(TrainLiveViewModel.class);
        setSupportActionBar(toolbar);
        fragmentManager = getSupportFragmentManager();
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        apiService = RailAppsApiClient.getClient(getApplicationContext()).create(RailAppsApiService.class);
        Bundle extras = getIntent().getExtras();
        trainNo = getIntent().getStringExtra("trainNo");
        String title = getIntent().getStringExtra("tname");
        sourceStationName = getIntent().getStringExtra("sourcestn");
        sourceCode = getIntent().getStringExtra("srcCode");
        destCode = getIntent().getStringExtra("dstCode");
        destStationName = getIntent().getStringExtra("deststn");
        String queryDate = getIntent().getStringExtra("start_date");
        // With no start date in the intent, today is built as yyyyMMdd. Month and day are
        // zero-padded by hand, so a month of 3 and a day of 7 give the suffix "0307".
        if (null == queryDate) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            if (month < 10 && day >= 10) {
                queryDate = (year) + "0" + (month) + (day);
            } else if (day < 10 && month >= 10) {
                queryDate = "" + (year) + month + "0" + (day);
            } else if (day < 10 && month < 10) {
                queryDate = (year) + "0" + (month) + "0" + (day);
            } else
                queryDate = "" + (year) + (month) + (day);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.UK);
        Date startDate = new Date();
        try {
            // A date that cannot be parsed keeps startDate as the current time, which leads to
            // TODAY below.
            startDate = dateFormat.parse(queryDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar dateToCheck = Calendar.getInstance();
        int currentYear = dateToCheck.get(Calendar.YEAR);
        int todayDate = dateToCheck.get(Calendar.DAY_OF_YEAR);
        if (startDate != null) dateToCheck.setTimeInMillis(startDate.getTime());
        // The day gap is computed from day-of-year values, with a year counted as 366 days when it
        // is divisible by 4. If the start date is in the next year, the gap is start + 365 −
        // today. For example, start day 1 with today day 365 gives 1, which is TOMORROW. If the
        // start date is in the previous year, the gap is start − 365 − today. For example, start
        // day 365 with today day 1 gives −1, which is YESTERDAY.
        int diffYear = currentYear - dateToCheck.get(Calendar.YEAR);
        int diffDay = 0;
        if (diffYear < 0) { //year check
            if (currentYear % 4 != 0) {
                diffDay = dateToCheck.get(Calendar.DAY_OF_YEAR);
                diffDay = diffDay + 365 - todayDate;
            } else if (currentYear % 4 == 0) {
                diffDay = dateToCheck.get(Calendar.DAY_OF_YEAR);
                diffDay = diffDay + 366 - todayDate;
            }
        } else if (diffYear > 0) {
            if (dateToCheck.get(Calendar.YEAR) % 4 != 0) {//ensure leap
                diffDay = -dateToCheck.get(Calendar.DAY_OF_YEAR);
                diffDay = -diffDay - 365 - todayDate;
            } else if (dateToCheck.get(Calendar.YEAR) % 4 == 0) {
                diffDay = -dateToCheck.get(Calendar.DAY_OF_YEAR);
                diffDay = -diffDay - 366 - todayDate;
            }
        } else if (diffYear == 0) //in same year
        {
            diffDay = dateToCheck.get(Calendar.DAY_OF_YEAR) - todayDate;
        }
        // Only gaps from −3 to 1 get a named DayRange. Any other gap, including a start date two
        // or more years away, becomes ALL_DAYS.
        switch (diffDay) {
            case -3:
                dateState.dayType = DayRange.THREE_DAYS_BACK;
                break;
            case -2:
                dateState.dayType = DayRange.DAY_BEFORE_YESTERDAY;
                break;
            case -1:
                dateState.dayType = DayRange.YESTERDAY;
                break;
            case 0:
                dateState.dayType = DayRange.TODAY;
                break;
            case 1:
                dateState.dayType = DayRange.TOMORROW;
                break;
            default:
                dateState.dayType = DayRange.ALL_DAYS;
                break;
        }
        dateState.date = queryDate;
        if (sourceStationName != null && destStationName != null) {
            sourceStationView.setText(sourceStationName);
            destinationStationView.setText(destStationName);
        }
        // requireNonNull throws when the intent carries no extras at all. A missing "Trainobj"
        // simply leaves train null, and the route is then looked up by trainNo.
        train = Objects.requireNonNull(extras).getParcelable("Trainobj");

        String displayNo = trainNo;
        if(train != null) {
            title=train.getLocalizedName();
            displayNo=train.origin;
        }
        // A loaded TrainInfo supplies both the number and the localized name. Otherwise the
        // "trainNo" and "tname" extras are shown.
        bottomTitle.setText(displayNo + "\n" + title);
        if(train != null)
        {
            resolvedTrainNo = Objects.requireNonNull(train).origin;
            // Stations come from the train's timetable when a TrainInfo is present, or from the
            // route table by train number otherwise. Both feed onStationsLoaded. The live fetch is
            // started in parallel and only when a network is connected.
            disposables.add(viewModel.repository.loadTimetable(train)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onStationsLoaded,TrainLiveStatus::logError));
            if (isNetworkConnected()) {
                fetchMelbeTor(Objects.requireNonNull(train).origin, dateState.date);
            } else showNetworkError(LocationError.NETWORK_UNAVAILABLE);
        }
        else
        {
            resolvedTrainNo = trainNo;
            disposables.add(((RouteDao) viewModel.repository.routeDao).findRouteByTrainNo(resolvedTrainNo)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onStationsLoaded,TrainLiveStatus::logRouteError));
          if (isNetworkConnected()) {
                fetchMelbeTor(Objects.requireNonNull(trainNo), dateState.date);
            } else showNetworkError(LocationError.NETWORK_UNAVAILABLE);
        }

        bottomSlider.setOnClickListener(this::toggleBottomSheet);
        fab.setOnClickListener(this::refreshLiveStatus);
        // Both notifiers call update on this activity. The registrations are removed in onDestroy.
        SignalNotifier.instance.addObserver(this);
        StatusNotifier.INSTANCE.addObserver(this);
        //start location service only when permissions are available
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                String rationaleTitle = getResources().getString(R.string.permission_needed);
                alertDialog.setTitle(rationaleTitle);
                String message = getResources().getString(R.string.permissin_message);
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton(getResources().getString(R.string.ok_), (dialog, which) -> {
                    ActivityCompat.requestPermissions(TrainLiveStatus.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                });
                DialogInterface.OnClickListener dismissListener = (dialog, which) -> dialog.dismiss();
                alertDialog.setNegativeButton("cancel", dismissListener);
                AlertDialog alert = alertDialog.create();
                alert.show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android 11 and later refuse the whole request when background location is
                    // asked along with the others.
                    ActivityCompat.requestPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                            ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}
                            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 100);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
                }
            }
        } else {
            // Reached only when fine and coarse location are both granted. Otherwise request 100
            // is made, and onRequestPermissionsResult starts the service if its first result is
            // granted.
            startLocationService();
        }
        // The train row is looked up by number through a hand-built single-argument query.
        // setTrainIfMissing keeps only a result that fills a null train. With neither train nor
        // trainNo, no lookup runs.
        String trainNumber = null;
        if (train != null) {
            trainNumber = train.origin;
        } else trainNumber = resolvedTrainNo;
        if (trainNumber != null) {
            TrainInfoDaoImpl trainDao = (TrainInfoDaoImpl) viewModel.repository.trainDao;
            RoomSQLiteQuery trainQuery = RoomSQLiteQuery.acquire("SELECT * FROM train_table WHERE trainNO = ?", 1);
            trainQuery.bindString(1, trainNumber);
            disposables.add(Single.fromCallable(new TrainInfoSingleQuery(trainDao, trainQuery)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setTrainIfMissing, TrainLiveStatus::ignoreTrainLookupError));
        }
        handler = new Handler();
    }

    /**
     * Stores the menu because onDaySelected and update both read it, and they need it non-null.
     * Clicks on the date item's action view go to onClick, and its label shows the DayRange chosen
     * in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.tlivemenus, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.getItemId() == (R.id.dateselect)) {
                View view = menuItem.getActionView();
                if (view != null) {
                    view.setOnClickListener(this);
                }
            }
        }
        String dateinput = "";
        switch (dateState.dayType) {
            case TOMORROW:
                dateinput = getResources().getString(R.string.tomorrow);
                break;
            case TODAY:
                dateinput = getResources().getString(R.string.today);
                break;
            case YESTERDAY:
                dateinput = getResources().getString(R.string.yesterday_1);
                break;
            case DAY_BEFORE_YESTERDAY:
                dateinput = getResources().getString(R.string.day_before_yesterday);
                break;
            case THREE_DAYS_BACK:
                dateinput = getResources().getString(R.string._3_days_back);
                break;
            case ALL_DAYS:
                dateinput = getResources().getString(R.string.all_dates);
                break;
            default:
                dateinput = "";
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.getItemId() == (R.id.dateselect)) {
                View view = menuItem.getActionView();
                TextView textview = view.findViewById(R.id.livedateinput);
                textview.setText(dateinput);
            }
        }
        return true;
    }

    /**
     * Disposing stops pending fetch and query callbacks from running against destroyed views.
     * java.util.Observable keeps a reference to every registered observer, so both registrations
     * are removed. Pending refreshers are dropped before the handler is nulled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
        SignalNotifier.instance.deleteObserver(this);
        StatusNotifier.INSTANCE.deleteObserver(this);
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * Sharing needs both storage permissions. If they are missing it shows a rationale or asks
     * directly with request code 10, and otherwise it saves the screenshot at once. The seat
     * action builds an app.model.route.TrainInfo, a different class from the field's type, with
     * the route stations as stops. The news action searches for "Train" plus the number and name.
     * Every branch except sharing falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.sharelive) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    String title = getResources().getString(R.string.permission_needed);
                    alertDialog.setTitle(title);
                    String message = getResources().getString(R.string.permission_storage_text);
                    alertDialog.setMessage(message);
                    alertDialog.setPositiveButton(getResources().getString(R.string.ok_),
                            (dialog, which) -> ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                    10));
                    alertDialog.setNegativeButton(getResources().getString(R.string.calcel_), (dialog, which) -> dialog.dismiss());
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 10);
                }
            } else {
                shareScreenshot();
            }
            return true;
        }

        if (id == R.id.seat) {
            if (train == null) return true;
            if (this.stations == null || this.stations.size() == 0) return true;
            // When sourceCode is still null, the seat view starts from the first route station.
            String fromCode = (this.sourceCode == null) ? this.stations.get(0).stationCode : this.sourceCode;
            app.model.route.TrainInfo seatTrain = new app.model.route.TrainInfo(train.origin, train.getLocalizedName(),
                    train.stationCode, train.station, fromCode,train.lineNumber);
            seatTrain.stops = new ArrayList<>();
            for (Station station : this.stations) {
                seatTrain.stops.add(new StationRef(station.stationCode, station.name));
            }
            Intent rackIntent = new Intent(this, SeatRackActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("seatdata", seatTrain);
            rackIntent.putExtra("bundle", bundle);
            startActivity(rackIntent);
        } else if (id == R.id.on_train) {
            OnTrainMenuDialog onTrainDialog = new OnTrainMenuDialog();
            onTrainDialog.show(fragmentManager, "on train?");
        } else if (id == R.id.news) {
            String query = "";
            if (train == null) query = "Train " + resolvedTrainNo;
            else query = "Train " + train.origin + " " + train.name;
            Intent newsIntent = new Intent(this, NewsSearchActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("NEWSSEARCH", query);
            newsIntent.putExtra("bundle", bundle);
            startActivity(newsIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the first grant result is checked. A grant for code 10 shares the screenshot, and a
     * grant for code 100 starts location tracking. After a denial, the settings dialog is shown
     * unless the system would still show a rationale for both permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareScreenshot();
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        //TODO:show message or something
                    } else {
                        showPermissionSettingsDialog();
                    }
                }
                break;
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationService();
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                            && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        //TODO:show message or something
                    } else {
                        showPermissionSettingsDialog();
                    }
                }
                break;
        }
    }

    /**
     * A SignalNotifier update carries an Integer, and this one value restarts the activity with
     * its original intent. A StatusNotifier update carries an AnalysisState whose ordinal picks
     * the on-train icon: 0 to 2 show person_on, 3 to 5 person_off and 6 to 8 person_question.
     * Reordering that enum therefore changes the icons.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof SignalNotifier) {
            int signal = (Integer) arg;
            switch (signal) {
                case 67411:
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                    break;
            }
        } else {
            analysisState = (StatusNotifier.AnalysisState) arg;
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                if (menuItem.getItemId() == (R.id.on_train)) {
                    switch (analysisState.ordinal()) {
                        case 0:
                        case 1:
                        case 2:
                            menuItem.setIcon(R.drawable.person_on);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            menuItem.setIcon(R.drawable.person_off);
                            break;
                        case 6:
                        case 7:
                        case 8:
                            menuItem.setIcon(R.drawable.person_question);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * The toolbar up arrow behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Handles clicks on timeline rows. An expandable row is expanded or collapsed on the io
     * scheduler, and the list is then redrawn without scrolling.
     */
    public class StationClickListener implements View.OnClickListener {

        public StationClickListener() {

        }

        @Override
        public void onClick(View v) {

            int index;
            // getChildViewHolder requires v to be a direct child of recyclerView, which is how the
            // adapter attaches this listener to its row views.
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
            if (holder != null) {
                index = holder.getAdapterPosition();
            } else {
                index = -1;
            }
            // A negative position, such as RecyclerView.NO_POSITION (-1) for a row being removed,
            // ignores the click.
            if (index < 0) return;
            TrainTimeline timeline = adapter.stationModel;
            if (timeline != null) {
            } else return;
            boolean expandable=false;
            if(timeline.visibleRows.size() > index)
            {
                // row kinds 1 and 3 carry their own flag, kind 5 can always be toggled
                switch( timeline.visibleRows.get(index).type.ordinal()) {
                    case 1:
                    case 3:
                        expandable=timeline.visibleRows.get(index).hasIntermediates;
                        break;
                    case 5:
                        expandable=true;
                        break;
                }
            }
            if(!expandable) return;
            final int position = index;

            // The list refresh uses updatePosition false, so it neither scrolls nor shows the
            // location snackbar. Errors go to NoOpErrorHandler.
            disposables.add(Single.fromCallable(() -> expandStop(position)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(ignored -> updateTrainView(trainLocation, false), NoOpErrorHandler.INSTANCE));
        }

        /**
         * Holds the visibleRows lock for the whole change, the same lock onMelbeTorLoaded takes,
         * so a status update and an expand never change the rows at the same time. A row of kind 1
         * or 3 is expanded only when the next row is not already INTERMEDIATE, nor a HEADER
         * followed by INTERMEDIATE. A row of kind 5 is collapsed. The result tells whether the
         * rows changed.
         */
        public Boolean expandStop(int position) throws Exception {
            TrainTimeline timeline = adapter.stationModel;
            RAppsTrainLocation location = trainLocation;
            // Location, day, context and destination are read once so the timeline call uses one
            // consistent set of values.
            DayRange range = dateState.dayType;
            Context context = getApplicationContext();
            String destCode = TrainLiveStatus.this.destCode;
            boolean changed = false;
            synchronized (timeline.visibleRows) {
                if (timeline.visibleRows.size() >= position) {
                    switch (timeline.visibleRows.get(position).type.ordinal()) {
                        case 1:
                        case 3:
                            if ((timeline.visibleRows.get(position + 1).type != RowType.INTERMEDIATE)) {
                                if ((timeline.visibleRows.size() <= position + 2)
                                        || (timeline.visibleRows.get(position + 1).type != RowType.HEADER)
                                        || (timeline.visibleRows.get(position + 2).type != RowType.INTERMEDIATE)) {
                                    changed=timeline.expandIntermediates(position, location, range,
                                            context, destCode);
                                }
                            }
                            break;
                        case 5:
                            timeline.collapseIntermediates(position, location, range, context, destCode);
                            changed=true;
                            break;
                    }
                }
            }
            return changed;
        }
    }

}
