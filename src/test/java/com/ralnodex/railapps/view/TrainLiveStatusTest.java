/*
 * Drives the live-status screen for one train through Robolectric, opening it with the intent that
 * AppUtils.openTrainLiveStatus builds. setUp gives each test a fresh copy of the bundled database
 * and clears the repository and database singletons so they reopen that copy. It also points the
 * app's live API at a local server from StandInServer. Tests post user-location reports to that
 * server and then press the refresh button. They then read rows, the delay text, menu intents and
 * started services. waitFor advances the main looper while background work finishes, and every
 * check of asynchronous state goes through it.
 */
package com.ralnodex.railapps.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.rail.mumbai.R;
import com.ralnodex.railapps.location.LocationService;
import com.ralnodex.railapps.network.railappsapi.model.RAppsTrainRoute;
import com.ralnodex.railapps.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import androidx.preference.PreferenceManager;

import app.data.repository.TrainRepository;
import app.database.DatabaseHolder;
import app.dialog.LiveDateDialog;
import app.dialog.OnTrainMenuDialog;
import app.event.SignalNotifier;
import app.event.StatusNotifier;
import app.model.LocalizedText;
import app.model.route.MappedPosition;
import app.model.route.RowType;
import app.model.route.StationPair;
import app.model.route.TrainTimeline;
import app.model.route.TrainInfo;
import app.util.AppUtils;

/** The live-status screen, started as the train list starts it, on the sample database and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TrainLiveStatusTest {
    /**
     * The yyyyMMdd pattern matches the start_date strings the app and the server exchange.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyyMMdd", Locale.UK);
    private Application app;
    private StandInServer server;
    private ActivityController<TrainLiveStatus> controller;
    private TrainLiveStatus activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File db = app.getDatabasePath("trainDb.db");
        db.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open("mumbaiDb3.db")) {
            // REPLACE_EXISTING overwrites the copy left by the previous test, so changes made
            // during a test do not carry over.
            Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Nulling these static instances makes the app open the new database file instead of a
        // connection kept from a previous test.
        TrainRepository.instance = null;
        DatabaseHolder.instance = null;
        com.ralnodex.railapps.TestSupport.resetFileProvider();
        server = StandInServer.pointApp(app);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private static LocalizedText station(String code, String name) {
        LocalizedText station = new LocalizedText();
        station.label = code;
        station.fallbackText = name;
        return station;
    }

    private static String day(int daysBack) {
        Calendar c = Calendar.getInstance();
        // daysBack 0 gives today and daysBack 1 gives yesterday, in the default time zone.
        c.add(Calendar.DAY_OF_YEAR, -daysBack);
        return DAY.format(c.getTime());
    }

    /** Opens the screen through AppUtils.openTrainLiveStatus, as TrainListAdapter does, and waits for the route. */
    private void start(String number, String name, LocalizedText from, LocalizedText to, String startDate) {
        // A bare activity acts as the caller, so the intent that openTrainLiveStatus starts can be
        // taken from its shadow and used to build the real screen.
        android.app.Activity list = Robolectric.buildActivity(android.app.Activity.class).create().get();
        AppUtils.openTrainLiveStatus(list, name, number, new StationPair(from, to), startDate);
        Intent intent = shadowOf(list).getNextStartedActivity();
        controller = Robolectric.buildActivity(TrainLiveStatus.class, intent).setup();
        activity = controller.get();
        // The screen is ready only when the route has rows, the train and the options menu exist,
        // and no fetch is still running.
        waitFor(() -> activity.adapter.getItemCount() > 0 && activity.train != null && activity.menu != null && !activity.fetchInProgress);
    }

    private void startSlowLocal() {
        start("90101", "Churchgate Borivali Slow", station("CCG", "Churchgate"), station("BVI", "Borivali"), day(0));
    }

    private void waitFor(BooleanSupplier condition) {
        // At most 300 rounds of 20 ms, about six seconds in all. Each round runs posted
        // main-thread work so results from background threads get delivered.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle and check after the loop, so a condition that became true during the final
        // sleep still passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A user location posted to the stand-in: at a station of a train's run, at hh:mm of the start date. */
    private void post(String train, String startDate, String stationCode, String time) throws Exception {
        String stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK)
                .format(new SimpleDateFormat("yyyyMMddHH:mm", Locale.UK).parse(startDate + time));
        String body = "{\"user_id\":\"u1\",\"latitude\":\"0\",\"longitude\":\"0\",\"timestamp\":\"" + stamp
                + "\",\"train_number\":\"" + train + "\",\"start_date\":\"" + startDate + "\",\"event_code\":\"1\",\"station_code\":\""
                + stationCode + "\",\"user_on_train\":\"1\",\"confidence_level\":\"3\"}";
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "userlocation2?key=k").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // A status other than 200 fails the test before the screen is refreshed.
        assertEquals(200, connection.getResponseCode());
    }

    /** The texts of the timeline rows: "Day n ..." for headers, the station name line for stations. */
    private List<String> rows() {
        List<String> texts = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.rv);
        for (int i = 0; i < activity.adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = activity.adapter.createViewHolder(list, activity.adapter.getItemViewType(i));
            activity.adapter.bindViewHolder(holder, i);
            // Day headers and station rows both use textViewStationName, so one list covers both
            // kinds of row.
            texts.add(text(holder.itemView, R.id.textViewStationName));
        }
        return texts;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares the displayed characters, so spanned text still matches a plain
        // string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        // The view tree is searched depth-first through every ViewGroup child.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    private void tapRow(int position) {
        RecyclerView list = activity.findViewById(R.id.rv);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // only works for rows on screen.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void showsTheRouteWithDayHeadersAndTogglesTheSheet() {
        start("19025", "Surat Mumbai Express", station("BVI", "Borivali"), station("MMCT", "Mumbai Central"), day(0));
        List<String> rows = rows();
        // Two day headers and five stations. The second header comes after Andheri, where the run
        // passes into its second day.
        assertEquals(7, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Day 1"));
        assertEquals("BVI-Borivali", rows.get(1));
        assertEquals("ADH-Andheri", rows.get(2));
        assertTrue(rows.get(3), rows.get(3).startsWith("Day 2"));
        assertEquals(List.of("BA-Bandra", "DDR-Dadar", "MMCT-Mumbai Central"), rows.subList(4, 7));
        assertEquals("19025\nSurat Mumbai Express", text(activity.bottomSlider, R.id.bottom_title));

        // Each click on the slider toggles the bottom sheet, and the state settles asynchronously.
        activity.bottomSlider.performClick();
        waitFor(() -> activity.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED);
        activity.bottomSlider.performClick();
        waitFor(() -> activity.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Test
    public void refreshShowsTheDelayAtThePostedStation() throws Exception {
        startSlowLocal();
        TextView delay = activity.findViewById(R.id.delayTime);
        // The delay stays empty until a live report exists and a refresh has fetched it.
        assertEquals("", delay.getText().toString());

        post("90101", day(0), "DDR", "08:30");
        activity.fab.performClick();
        waitFor(() -> delay.getText().length() > 0);
        // A report at Dadar at 08:30 today shows as a 12-minute delay.
        assertEquals("Delayed by 12m", delay.getText().toString());
        assertFalse(text(activity.bottomSlider, R.id.latest_val).isEmpty());
        // the train marker stands on Dadar's row
        assertEquals("DDR", activity.adapter.mappedPosition.station.label);
        RecyclerView list = activity.findViewById(R.id.rv);
        // The adapter's mapped position gives the row index of the train marker.
        int ddr = activity.adapter.mappedPosition.index;
        // The holder for that row exists only after layout, so the test waits for it.
        waitFor(() -> list.findViewHolderForAdapterPosition(ddr) != null);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(ddr).itemView.findViewById(R.id.trainlocation).getVisibility());
    }

    @Test
    public void aFailedRefreshCanBeRetried() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The live API URL points at a closed port, so every refresh fails to connect.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("railappsapi_url", "http://127.0.0.1:" + closed + "/").commit();
        startSlowLocal();
        // The button's tag marks a fetch in progress; null means idle.
        assertNull("busy indicator stopped", activity.fab.getTag());

        activity.fab.performClick();
        assertNotNull("busy while fetching", activity.fab.getTag());
        waitFor(() -> activity.fab.getTag() == null && !activity.fetchInProgress);

        // without a network the refresh only says so
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Clearing both network types makes the app see no connection at all.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        activity.fab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no network the refresh never starts a fetch, so the tag stays null.
        assertNull(activity.fab.getTag());
        assertTrue(shows(activity.getWindow().getDecorView(), "Please enable the internet connection."));
    }

    @Test
    public void anotherStartDayReloadsForThatDay() throws Exception {
        // The report is for yesterday's run, so the default load of today's run shows no delay.
        post("90101", day(1), "DDR", "08:25");
        startSlowLocal();
        TextView delay = activity.findViewById(R.id.delayTime);
        assertEquals("", delay.getText().toString());

        // The date picker is the custom action view of the dateselect menu item, and it opens a
        // dialog tagged "date".
        activity.menu.findItem(R.id.dateselect).getActionView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LiveDateDialog dialog = (LiveDateDialog) activity.getSupportFragmentManager().findFragmentByTag("date");
        dialog.getDialog().findViewById(R.id.yestday).performClick();
        waitFor(() -> delay.getText().length() > 0);
        // The report at Dadar at 08:25 on yesterday's run shows as a 7-minute delay.
        assertEquals("Delayed by 7m", delay.getText().toString());
        assertEquals(day(1), activity.dateState.date);
        // Besides reloading, picking yesterday updates dateState and the menu's date label.
        assertEquals("Yesterday", text(activity.menu.findItem(R.id.dateselect).getActionView(), R.id.livedateinput));
    }

    /** A card for row position, made by the screen's adapter. */
    private RecyclerView.ViewHolder card(int position) {
        // The holder is only created here; callers bind it to the position they are testing.
        return activity.adapter.createViewHolder(activity.findViewById(R.id.rv), activity.adapter.getItemViewType(position));
    }

    /** The live route entry of a station, after a refresh has fetched the route. */
    private RAppsTrainRoute entry(String code) {
        // The live route is fetched only once, on the first lookup, by pressing refresh and
        // waiting for the fetch to finish.
        if (activity.adapter.trainLocation.getTrainRoute() == null) {
            activity.fab.performClick();
            waitFor(() -> activity.adapter.trainLocation.getTrainRoute() != null && !activity.fetchInProgress);
        }
        for (RAppsTrainRoute entry : activity.adapter.trainLocation.getTrainRoute())
            if (code.equals(entry.getStationCode())) return entry;
        throw new AssertionError("no entry for " + code);
    }

    @Test
    public void aRouteEntryWithoutADelayStillBinds() {
        startSlowLocal();
        // A null arrival delay and an empty departure delay are both set, and the row must still
        // bind and show its name.
        entry("MEL").setDelayInArrival(null);
        entry("MEL").setDelayInDeparture("");
        // Row 2 is Marine Lines: row 0 is the day header and row 1 is Churchgate.
        assertEquals("MEL-Marine Lines", rows().get(2));
    }

    @Test
    public void aStationMissingFromTheLiveRouteShowsItsScheduledTimes() {
        startSlowLocal();
        RAppsTrainRoute marineLines = entry("MEL");
        // Removing the entry leaves the station with no live data, so binding must fall back to
        // its scheduled arrival of 08:03.
        activity.adapter.trainLocation.getTrainRoute().remove(marineLines);
        RecyclerView.ViewHolder holder = card(2);
        activity.adapter.bindViewHolder(holder, 2);
        assertEquals("08:03", text(holder.itemView, R.id.textViewExpArrival));
        assertFalse(text(holder.itemView, R.id.textViewDepTime).isEmpty());
    }

    @Test
    public void aRecycledCardShowsNoPlatformForAStationWithoutOne() {
        startSlowLocal();
        // Station index 3 here is the station bound at row 3, which loses its platform text.
        activity.adapter.stationModel.getStation(3).extraText1 = null;
        RecyclerView.ViewHolder holder = card(2);
        activity.adapter.bindViewHolder(holder, 2);
        assertEquals("PF 1", text(holder.itemView, R.id.textViewPlatform));
        // The holder that showed "PF 1" for row 2 is rebound to row 3 and must clear the platform
        // text instead of keeping it.
        activity.adapter.bindViewHolder(holder, 3);
        assertEquals("", text(holder.itemView, R.id.textViewPlatform));
    }

    @Test
    public void aSelectedStationLeavesARowWithoutACodeUnmarked() {
        startSlowLocal();
        MappedPosition at = new MappedPosition();
        at.station = station("DDR", "Dadar");
        // The marker is placed at Dadar, index 5.
        at.index = 5;
        at.distance = 0.0;
        activity.adapter.mappedPosition = at;
        // The station at row 2 then has a null code, and the marker check must leave that row
        // unmarked without failing.
        activity.adapter.stationModel.getStation(2).stationCode = null;
        RecyclerView.ViewHolder holder = card(2);
        activity.adapter.bindViewHolder(holder, 2);
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.trainlocation).getVisibility());
    }

    @Test
    public void aTapOnAStationWithPassingStopsExpandsAndCollapsesThem() {
        start("90201", "Churchgate Borivali Fast", station("CCG", "Churchgate"), station("BVI", "Borivali"), day(0));
        // Passing stops load after the route, so the test waits for them before counting rows.
        waitFor(() -> activity.adapter.stationModel.intermediateStops != null);
        assertEquals(7, activity.adapter.getItemCount());

        tapRow(1);
        // Tapping Churchgate inserts its two passing stops, Marine Lines and Grant Road, which
        // raises the row count from 7 to 9.
        waitFor(() -> activity.adapter.getItemCount() == 9);
        assertEquals(List.of("CCG-Churchgate", "MEL-Marine Lines", "GTR-Grant Road", "BCT-Mumbai Central"), rows().subList(1, 5));

        // Tapping row 2, now Marine Lines, folds the passing stops back in, and Mumbai Central
        // returns to row 2.
        tapRow(2);
        waitFor(() -> activity.adapter.getItemCount() == 7);
        assertEquals("BCT-Mumbai Central", rows().get(2));
    }

    @Test
    public void menuSharesOpensSeatsAndNewsAndAsksAboutTheTrain() {
        start("19025", "Surat Mumbai Express", station("BVI", "Borivali"), station("MMCT", "Mumbai Central"), day(0));
        // Storage permissions are granted so sharing can write the screenshot image it attaches.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        shadowOf(activity).clickMenuItem(R.id.sharelive);
        // Sharing starts a chooser that wraps an ACTION_SEND intent carrying the image URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.rail.mumbai.fileprovider/shared_images/someimage.png", image.toString());

        shadowOf(activity).clickMenuItem(R.id.seat);
        Intent seats = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeatRackActivity.class.getName(), seats.getComponent().getClassName());
        // The seat screen gets a TrainInfo parcel, and the asserted values sit in the fields
        // toCode, fromCode and departureTime as named here.
        TrainInfo seatData = seats.getBundleExtra("bundle").getParcelable("seatdata");
        assertEquals("L-SLR-GN-GN-S1-S2-S3-B1-B2-A1-PC-GN-SLR", seatData.toCode);
        assertEquals("DDR", seatData.fromCode);
        assertEquals("BVI", seatData.departureTime);
        assertEquals(5, seatData.stops.size());

        shadowOf(activity).clickMenuItem(R.id.news);
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsSearchActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("Train 19025 Surat Mumbai Express", news.getBundleExtra("bundle").getString("NEWSSEARCH"));

        shadowOf(activity).clickMenuItem(R.id.on_train);
        shadowOf(Looper.getMainLooper()).idle();
        OnTrainMenuDialog dialog = (OnTrainMenuDialog) activity.getSupportFragmentManager().findFragmentByTag("on train?");
        dialog.getDialog().findViewById(R.id.ontrain_yes).performClick();
        Intent update = null;
        // Every started service is scanned and the last one with the on-train update action is
        // kept, since other services may have been started before it.
        for (Intent started : shadowOf(app).getAllStartedServices())
            if ("RAILAPPS.USERONTRAIN_UPDATE".equals(started.getAction())) update = started;
        assertEquals(LocationService.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getBooleanExtra("on_train", false));

        // LocationService's answer to the update
        StatusNotifier.INSTANCE.publish(StatusNotifier.AnalysisState.USERONTRAIN_ANALYZEDON);
        assertEquals(R.drawable.person_on, shadowOf(activity.menu.findItem(R.id.on_train).getIcon()).getCreatedFromResId());
    }

    @Test
    public void withoutLocationPermissionItAsksForFineAndCoarseLocation() {
        startSlowLocal();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The screen asks with request code 100 when location permission is missing.
        assertEquals(100, request.requestCode);
        // Android 11 and later refuse background location asked along with the others.
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                List.of(request.requestedPermissions));
    }

    @Test
    public void startsLocationTrackingAndRestartsOnTheDatabaseSignal() {
        // Both location permissions are granted before start, so the screen starts tracking
        // instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        startSlowLocal();
        // The first service started begins location tracking for this train, its two end stations
        // and today's start date.
        Intent location = shadowOf(app).getNextStartedService();
        assertEquals("RAILAPPS.LOCATION.ACTION_START_LOCATION", location.getAction());
        assertEquals("90101", location.getStringExtra("trainNo"));
        assertEquals("CCG", location.getStringExtra("srcCode"));
        assertEquals("BVI", location.getStringExtra("dstCode"));
        assertEquals(day(0), location.getStringExtra("start_date"));
        // The geofence start comes later and asynchronously, so the test waits until a second
        // service intent appears.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent fences = shadowOf(app).getNextStartedService();
        assertEquals("RAILAPPS.LOCATION.ACTION_START_GEOFENCES", fences.getAction());
        Bundle geo = fences.getBundleExtra("geobundle");
        // The geofence bundle holds one entry per station of the route, eight in all.
        assertEquals(8, geo.getParcelableArrayList("GeoList").size());

        // The same signal value makes this screen finish and restart itself for the same train.
        SignalNotifier.instance.publish(67411);
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainLiveStatus.class.getName(), restart.getComponent().getClassName());
        assertEquals("90101", restart.getStringExtra("trainNo"));
    }

    @Test
    public void aOneStationRouteGetsItsTimeline() {
        app.model.route.Station only = new app.model.route.Station();
        only.stationCode = "BVI";
        only.distance = "0";
        only.group = 0;
        // A route of a single station at distance 0 is built without the activity.
        TrainTimeline timeline = new TrainTimeline(java.util.Collections.singletonList(only));
        timeline.buildRows();
        // Row 1 is that station, and it must still get the start row type and a weight of 85.
        assertEquals(RowType.ITEM_START, timeline.getRowType(1));
        assertEquals(85, timeline.getRowWeight(1));
    }
}
