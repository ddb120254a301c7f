/*
 * Drives the live-station screen for Borivali through Robolectric, the way a user would, and
 * checks what its rows show. setUp loads a sample database and points the app at a local HTTP
 * server from StandInServer. It also picks a GMT offset that makes the local clock read 09:00, so
 * the window of trains due now is the same on every run. Each test calls start, which opens the
 * activity with a passing-by mode and waits for the list. The test then reads rows by binding
 * fresh view holders from the fragment's adapter, or reaches into the fragment, activity and
 * timetable classes directly.
 */
package com.ralnodex.railapps.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rail.mumbai.R;
import com.ralnodex.railapps.TestSupport;
import com.ralnodex.railapps.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.event.SignalNotifier;
import app.dialog.LiveStationFragment;
import app.melbetor.stickyheader.TrainStationAdapter;
import app.model.LocalizedText;
import app.model.route.LiveTimetable;
import app.model.route.TrainTimetable;
import app.util.TimeUtils;

/**
 * The live-station screen, started as SearchFragment starts it, on the sample database and the
 * stand-in server, with the local time of day held at 09:00 (a time zone picked for it).
 */
@RunWith(RobolectricTestRunner.class)
public class TrainLiveStationTest {
    private Application app;
    private StandInServer server;
    private TimeZone savedZone;
    private ActivityController<TrainLiveStation> controller;
    private TrainLiveStation activity;
    private LiveStationFragment fragment;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetDatabase();
        TestSupport.sampleDb(app, app.getDatabasePath("trainDb.db"), 3, "2026-11-15");
        server = StandInServer.pointApp(app);
        savedZone = TimeZone.getDefault();
        // Minutes since midnight UTC, from 0 to 1439.
        int utcMinutes = (int) (System.currentTimeMillis() / 60000 % 1440);
        // The offset that turns the UTC minute into 09:00 (540), folded into -720..719 so it stays
        // within ±12 hours. Example: at 10:00 UTC, utcMinutes is 600, and floorMod(540 - 600 +
        // 720, 1440) - 720 = -60, giving GMT-01:00. At 01:40 UTC, utcMinutes is 100, giving 440,
        // which is GMT+07:20.
        int offset = Math.floorMod(9 * 60 - utcMinutes + 720, 1440) - 720;
        TimeZone zone = TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60));
        TimeZone.setDefault(zone);
        // These formatters are already built and keep the zone they were made with, so setDefault
        // alone would not change the times they print.
        TimeUtils.timeFormat.setTimeZone(zone);
        TimeUtils.compactDateFormat.setTimeZone(zone);
    }

    @After
    public void tearDown() throws Exception {
        // The controller is null in tests that never call start, such as the two timetable tests
        // at the end.
        if (controller != null) controller.pause().stop().destroy();
        TimeZone.setDefault(savedZone);
    }

    private void start(int passingByType) throws Exception {
        // commit writes synchronously, so the activity reads this mode when it is created. Mode 0
        // is the no-passing-by list; mode 2 lists trains with day bars.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("passingbytype", passingByType).commit();
        Intent intent = new Intent(app, TrainLiveStation.class);
        // The intent extra is a LocalizedText whose label holds the station code and whose
        // fallbackText holds the name.
        intent.putExtra("liveStnObject", station("BVI", "Borivali"));
        controller = Robolectric.buildActivity(TrainLiveStation.class, intent).setup();
        activity = controller.get();
        fragment = activity.liveStationFragment;
        // The list fills asynchronously after setup, so the rows are not ready until the adapter
        // reports items.
        TestSupport.await(() -> fragment.stationAdapter.getItemCount() > 0);
    }

    private static LocalizedText station(String code, String name) {
        LocalizedText station = new LocalizedText();
        station.label = code;
        station.fallbackText = name;
        return station;
    }

    /** The row at a position, made and bound by the screen's adapter. */
    private View row(int position) {
        TrainStationAdapter adapter = fragment.stationAdapter;
        // A new holder is made on every call, so each row is bound from scratch and never shows
        // text left over from another position.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(fragment.stationRecyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The train numbers listed, in order (ads and headers left out). */
    private List<String> trains() {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < fragment.stationAdapter.getItemCount(); i++) {
            // Header and ad rows have no display_number view, so findViewById returns null and
            // those rows are skipped.
            View number = row(i).findViewById(R.id.display_number);
            if (number != null) numbers.add(((TextView) number).getText().toString());
        }
        return numbers;
    }

    private int rowOf(String number) {
        for (int i = 0; i < fragment.stationAdapter.getItemCount(); i++) {
            View view = row(i).findViewById(R.id.display_number);
            if (view != null && ((TextView) view).getText().toString().equals(number)) return i;
        }
        // Throwing AssertionError makes a missing train fail the test and name the number it
        // looked for.
        throw new AssertionError("no row for " + number);
    }

    /** Posts to the stand-in that train 90101 reached Andheri (due 08:38) at 08:55 today. */
    private void post90101LateAtAndheri() throws Exception {
        // Both the day and the 08:55 time use the default zone set in setUp, so they are local to
        // the 09:00 clock.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime());
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 8);
        at.set(Calendar.MINUTE, 55);
        at.set(Calendar.SECOND, 0);
        String body = "{\"train_number\":\"90101\",\"start_date\":\"" + today + "\",\"station_code\":\"ADH\",\"event_code\":\"1\","
                + "\"user_on_train\":\"1\",\"timestamp\":\"" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK).format(at.getTime()) + "\"}";
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "userlocation2").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Checking for 200 makes a failed post fail here, before the screen is opened.
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void noPassingByListsTrainsDueNowWithTheLiveServersTimes() throws Exception {
        // The delay is posted before start, so the screen's first live request already sees it.
        post90101LateAtAndheri();
        start(0);
        // The live times arrive after the scheduled list, so the test waits until 90101's entry
        // has an expected arrival.
        TestSupport.await(() -> fragment.noPassingByTimetable.getEntry(rowOf("90101")).expectedArrival != null);

        // 07:00 to 21:00 at Borivali: not 12922 (06:40) nor 19025 (23:40)
        List<String> listed = trains();
        assertTrue(listed.toString(), listed.containsAll(Arrays.asList("90101", "90102")));
        assertFalse(listed.contains("12922") || listed.contains("19025"));
        View late = row(rowOf("90101"));
        // The scheduled departure 08:58 plus the 17-minute delay (08:55 - 08:38 at Andheri) gives
        // the expected arrival of 09:15.
        assertEquals("08:58", text(late, R.id.departureTime));
        assertEquals("09:15", text(late, R.id.arrival_time));
        assertEquals("Delayed by 17 minutes", text(late, R.id.fare));
        assertEquals("Expected", text(late, R.id.status));
        // 90102 starts here: its departure stands for its arrival ("SRC"), and it has not left yet
        View starting = row(rowOf("90102"));
        assertEquals("10:00", text(starting, R.id.arrival_time));
        assertEquals("Not started", text(starting, R.id.status));
    }

    @Test
    public void aRowRecycledForATrainOnTimeShowsNoDelay() throws Exception {
        post90101LateAtAndheri();
        start(0);
        TestSupport.await(() -> fragment.noPassingByTimetable.getEntry(rowOf("90101")).expectedArrival != null);
        TrainStationAdapter adapter = fragment.stationAdapter;
        // One holder is reused across both binds, the way RecyclerView recycles a row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(fragment.stationRecyclerView, adapter.getItemViewType(rowOf("90101")));
        adapter.bindViewHolder(holder, rowOf("90101"));
        assertEquals("Delayed by 17 minutes", text(holder.itemView, R.id.fare));
        // Rebinding that holder to the on-time 90102 must clear the delay text that 90101 left in
        // the fare view.
        adapter.bindViewHolder(holder, rowOf("90102"));
        assertEquals("", text(holder.itemView, R.id.fare));
    }

    @Test
    public void passingByModesListEveryTrainWithDayBarsOrTodaysTrains() throws Exception {
        start(2);
        // Every train is listed in order of its time at Borivali: 12922 at 06:40 first and 19025
        // at 23:40 last.
        assertEquals(Arrays.asList("12922", "90101", "90201", "90102", "90202", "19025"), trains());
        View fast = row(rowOf("90201"));
        assertEquals(View.VISIBLE, fast.findViewById(R.id.day_bar_holder).getVisibility());
        // The bar colours mark, one weekday at a time, whether 90201 runs on that day.
        assertEquals(Color.RED, ((ColorDrawable) fast.findViewById(R.id.bar_sun).getBackground()).getColor());
        assertEquals(Color.GREEN, ((ColorDrawable) fast.findViewById(R.id.bar_mon).getBackground()).getColor());
        assertEquals("S", text(row(rowOf("90102")), R.id.halt_time));

        fragment.allDaysCheckBox.setChecked(false);
        // Running the main looper lets the checkbox listener rebuild the list before it is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Three trains run every day, two more on every day except Sunday, and one more on
        // Tuesday, Thursday and Saturday. Examples: 3 on Sunday, 5 on Monday, 6 on Tuesday.
        int expected = 3 + (day != Calendar.SUNDAY ? 2 : 0)
                + (day == Calendar.TUESDAY || day == Calendar.THURSDAY || day == Calendar.SATURDAY ? 1 : 0);
        assertEquals(expected, trains().size());
        assertEquals(View.INVISIBLE, row(rowOf("90101")).findViewById(R.id.day_bar_holder).getVisibility());
        // Unchecking "all days" stores mode 1 in the same preference.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("passingbytype", 0));
    }

    @Test
    public void tabsAndDestinationNarrowTheList() throws Exception {
        start(2);
        // The non-local tab keeps the two express trains, and the local tab keeps the four local
        // trains.
        fragment.nonLocalTab.performClick();
        assertEquals(Arrays.asList("12922", "19025"), trains());
        fragment.localTab.performClick();
        assertEquals(Arrays.asList("90101", "90201", "90102", "90202"), trains());

        fragment.allTab.performClick();
        // A ListView holding one station is handed to the autocomplete's item-click listener, as
        // if that station had been picked from its dropdown at position 0.
        ListView picked = new ListView(activity);
        picked.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Collections.singletonList(station("CCG", "Churchgate"))));
        activity.toStation.getOnItemClickListener().onItemClick(picked, null, 0, 0);
        // With Churchgate as the destination, only the trains that go on to Churchgate remain.
        assertEquals(Arrays.asList("90102", "90202"), trains());

        // another station: its trains are loaded and the destination is cleared
        picked.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Collections.singletonList(station("MMCT", "Mumbai Central"))));
        activity.fromStation.getOnItemClickListener().onItemClick(picked, null, 0, 0);
        // Picking a new origin reloads trains from the database asynchronously, so the test waits
        // for Mumbai Central's order.
        TestSupport.await(() -> trains().equals(Arrays.asList("19025", "12922")));
        assertEquals("", activity.toStation.getText().toString());
    }

    @Test
    public void swipeToRefreshAsksTheServerAgainAndStopsWhenItAnswers() throws Exception {
        start(0);
        TestSupport.await(() -> !activity.loading);
        // The timetable object is kept so the test can check that a refresh builds a new one.
        Object before = fragment.noPassingByTimetable;

        fragment.onRefresh();
        assertTrue(fragment.swipeRefreshLayout.isRefreshing());
        // onRefresh replaces the timetable at once and starts the spinner before the server
        // answers.
        assertNotSame(before, fragment.noPassingByTimetable);
        TestSupport.await(() -> !fragment.swipeRefreshLayout.isRefreshing());
        assertTrue(trains().contains("90102"));

        // In passing-by mode a refresh asks no server, so the spinner never starts.
        fragment.passingByCheckBox.setChecked(true);
        fragment.onRefresh();
        assertFalse(fragment.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void failedLiveRequestStopsTheSpinner() throws Exception {
        int closedPort;
        // Port 0 gets a free port, and closing the socket leaves nothing listening there, so a
        // connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("indapi_url", "http://127.0.0.1:" + closedPort + "/").commit();
        start(0);
        TestSupport.await(() -> !activity.loading);

        fragment.onRefresh();
        assertTrue(fragment.swipeRefreshLayout.isRefreshing());
        TestSupport.await(() -> !fragment.swipeRefreshLayout.isRefreshing());
        // After the failed request the list still holds the trains from the database.
        assertTrue(trains().contains("90102"));
    }

    @Test
    public void tappingATrainOpensItsLiveStatus() throws Exception {
        start(0);
        row(rowOf("90102")).performClick();
        // getNextStartedActivity removes the intent it returns from the shadow's queue.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TrainLiveStatus.class.getName(), opened.getComponent().getClassName());
        assertEquals("90102", opened.getStringExtra("trainNo"));
        assertEquals("Borivali Churchgate Slow", opened.getStringExtra("tname"));
        assertEquals("BVI", opened.getStringExtra("srcCode"));
        // The start date passed on is today in yyyyMMdd form, in the default zone from setUp.
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime()),
                opened.getStringExtra("start_date"));
    }

    @Test
    public void menuOpensNewsAndSettingsAndTheUpdateSignalRestarts() throws Exception {
        start(2);
        shadowOf(activity).clickMenuItem(R.id.news);
        Intent news = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsSearchActivity.class.getName(), news.getComponent().getClassName());
        // The news query joins the station name and code after a fixed prefix.
        assertEquals("Railway station Borivali BVI", news.getBundleExtra("bundle").getString("NEWSSEARCH"));
        shadowOf(activity).clickMenuItem(R.id.live_stn_setting);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Publishing this value makes the activity finish and start a fresh copy of itself.
        SignalNotifier.instance.publish(67411);
        assertTrue(activity.isFinishing());
        assertEquals(TrainLiveStation.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A train stopping at Churchgate only, so it has no time at Borivali. */
    private static app.model.TrainInfo trainStoppingAtChurchgate() {
        // The only stop is Churchgate, so the train has no scheduled time at Borivali.
        app.model.route.Station stop = new app.model.route.Station();
        stop.stationCode = "CCG";
        stop.scheduledTime = "08:00";
        app.model.TrainInfo train = new app.model.TrainInfo();
        train.stops = Collections.singletonList(stop);
        return train;
    }

    @Test
    public void aTrainWithNoStopListIsLeftOutOfThePassingByList() {
        // This timetable is built without the activity, with null for its first two arguments, and
        // allEntries is set by hand to an empty list.
        LiveTimetable timetable = new LiveTimetable(null, null, station("BVI", "Borivali"), TrainLiveStation.PassingByType.PASSING_BY_ALL_DAYS);
        timetable.allEntries = new ArrayList<>();
        // A TrainInfo made by its no-argument constructor has no stop list, and addEntry must add
        // nothing for it.
        timetable.addEntry(new app.model.TrainInfo(), LiveTimetable.LiveEntryType.LOCAL_TRAIN);
        assertTrue(timetable.allEntries.isEmpty());
    }

    @Test
    public void aTrainWithNoTimeAtTheStationIsLeftOutOfTheTimetable() {
        TrainTimetable timetable = new TrainTimetable(null, null, station("BVI", "Borivali"));
        timetable.entries = new ArrayList<>();
        // addTrain returns false and leaves entries empty when the train has no time at the
        // timetable's station.
        assertFalse(timetable.addTrain(trainStoppingAtChurchgate(), TrainTimetable.EntryType.LOCAL_TRAIN));
        assertTrue(timetable.entries.isEmpty());
    }
}
