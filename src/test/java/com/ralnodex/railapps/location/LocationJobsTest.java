/*
 * Runs LocationService the way the app's screens start it, feeds GPS fixes through Robolectric's
 * LocationManager shadow, then runs the jobs the service queued in LocationScheduledJobService,
 * one at a time, as JobScheduler would. Results are checked in what StandInServer received and in
 * the default preferences, which the service and this class share. Queued jobs are told apart by
 * their "geofence" extra: "YES" for geofence transitions, "NO" for coordinate posts and
 * "CONFIDENCE" for the periodic confidence job. startTracking must come before any fix, and every
 * step idles the main looper so queued work has finished before the next assertion.
 */
package com.ralnodex.railapps.location;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import com.google.android.gms.location.LocationServices;
import com.ralnodex.railapps.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.event.StatusNotifier;
import app.model.place.Place;
import app.model.route.DayRange;
import app.util.AppHelpers;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * LocationService started as TrainLiveStatus and OnTrainMenuDialog start it, fixes fed through
 * Robolectric's location manager, and the jobs it schedules run as JobScheduler would run them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {
    /**
     * Each row holds station code, latitude, longitude and distance in km from the origin, in
     * route order. Churchgate at km 0 is the origin and Borivali at km 34 is the last stop, which
     * is why entering the first posts nothing and leaving the last ends the trip.
     */
    private static final String[][] ROUTE = { // 90101 Churchgate to Borivali: code, lat, lng, km
            {"CCG", "18.9353", "72.827", "0"}, {"MEL", "18.9447", "72.8236", "2"}, {"GTR", "18.9636", "72.816", "4"},
            {"BCT", "18.969", "72.8196", "5"}, {"DDR", "19.0186", "72.8431", "11"}, {"BA", "19.0544", "72.8406", "15"},
            {"ADH", "19.1197", "72.8464", "22"}, {"BVI", "19.2291", "72.8567", "34"}};
    /**
     * A fresh application per test, so preferences, pending jobs and component states start empty
     * in each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Formatted the same way as the start_date extra, so it can be compared directly with the
     * start_date field of every post.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The returned server records each location post, and the assertions read those records
        // through postedLocations().
        server = StandInServer.pointApp(app);
        // Trampoline runs scheduled work at once on the calling thread, so a service's Rx chain
        // has finished by the time the looper is idle.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // Both permissions are granted before any service starts, so the service can request
        // location updates and register geofences.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // Removes any geofences still registered through the service's pending intent, so none of
        // them can fire into a later test.
        LocationServices.getGeofencingClient(app).removeGeofences(LocationService.getGeofencePendingIntent(app));
        AppHelpers.stopTracking(app);
        LocationService.locationCallback = null; // each test has its own application
        // Restores the default schedulers so the trampoline handlers don't carry over into other
        // test classes.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void stationEventsAndThenEveryFixArePosted() {
        startTracking();
        // This fix is five minutes after tracking starts and far from every station, so it queues
        // a coordinate job that posts nothing.
        fix(19.0, 72.80); // off the line: not yet seen at a station, so nothing is posted
        runJobs("NO");
        assertTrue(server.postedLocations().isEmpty());

        // Entering the fence queues a "YES" job, which posts event 1, and a "NO" job, which posts
        // event 4 with station code DUMMY at the same coordinates. The two jobs are run in that
        // order, which fixes the order of the expected list.
        fix(19.0544, 72.8406); // inside Bandra's geofence
        runJobs("YES");
        runJobs("NO");
        // Leaving Bandra's fence yields event 2 with station BA, followed by another event 4 at
        // the new coordinates.
        fix(19.08, 72.843); // on between Bandra and Andheri
        runJobs("YES");
        runJobs("NO");

        List<String> events = new ArrayList<>();
        for (Map<String, String> p : server.postedLocations()) {
            events.add(p.get("event_code") + " " + p.get("station_code") + " " + p.get("latitude") + "," + p.get("longitude"));
            assertEquals("90101", p.get("train_number"));
            assertEquals(today, p.get("start_date"));
            // Shows that the instance id fetched while the service was starting was used, and not
            // the fallback value.
            assertNotEquals("NOTOKEN", p.get("user_id"));
        }
        assertEquals(List.of("1 BA 19.0544,72.8406", "4 DUMMY 19.0544,72.8406", "2 BA 19.08,72.843", "4 DUMMY 19.08,72.843"), events);
    }

    @Test
    public void leavingTheLastStationEndsTheTrip() {
        startTracking();
        // At the last station the stations before it are dropped, so leaving it leaves no fence to
        // watch.
        fix(19.2291, 72.8567); // at Borivali: entered, and the stations before it are dropped
        runJobs("YES");
        runJobs("NO");
        fix(19.25, 72.86); // past it
        runJobs("YES");
        runJobs("NO");
        // Ending the trip sets the confidence to 0 and disables the receiver component, so later
        // geofence broadcasts are not delivered.
        assertEquals(0, prefs.getInt("confidence", -1));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, GeoFenceBroadcastReceiver.class)));
        fix(19.1197, 72.8464); // back at Andheri: no fence and no location updates any more
        // Neither kind of job is queued after this fix, which shows that location updates were
        // also removed.
        assertTrue(jobs("YES").isEmpty() && jobs("NO").isEmpty());
    }

    @Test
    public void onTrainAnswerMovesTheConfidenceAndIsPublished() {
        startTracking(); // a new trip starts at confidence 50
        List<Object> published = new ArrayList<>();
        // Observers are deleted on the next line but one, before the assertion, so a failing
        // assertion can't leave this observer on the shared singleton.
        StatusNotifier.INSTANCE.addObserver((o, state) -> published.add(state));
        // A yes answer adds 10 (50 → 60) and sets userontrain. A no answer subtracts 10 (60 → 50)
        // and clears it. Each answer publishes one state.
        answerOnTrain(true);
        assertEquals(60, prefs.getInt("confidence", -1));
        assertTrue(prefs.getBoolean("userontrain", false));
        answerOnTrain(false);
        assertEquals(50, prefs.getInt("confidence", -1));
        assertFalse(prefs.getBoolean("userontrain", true));
        StatusNotifier.INSTANCE.deleteObservers();
        assertEquals(List.of(StatusNotifier.AnalysisState.USERONTRAIN_ANALYZEDON,
                StatusNotifier.AnalysisState.USEROFFTRAIN_ANALYZEDOFF), published);
    }

    @Test
    public void periodicJobLowersTheConfidenceAndStopsTrackingAtThirty() {
        startTracking();
        // The service queues exactly one periodic job, with a half-hour interval.
        JobInfo periodic = jobs("CONFIDENCE").get(0);
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, periodic.getIntervalMillis());
        // Each run lowers the confidence by 5: 50 → 45 → 40 → 35.
        for (int run = 0; run < 3; run++) run(periodic);
        assertEquals(35, prefs.getInt("confidence", -1));
        fix(19.0, 72.80);
        assertEquals(1, jobs("NO").size()); // still tracking
        // Removes the coordinate job queued by the fix above, so that the next jobs("NO") sees
        // only jobs queued after this point.
        cancel("NO");
        // The fourth run brings the confidence to 30. At 30 tracking stops, so the following fix
        // queues no coordinate job.
        run(periodic);
        assertEquals(30, prefs.getInt("confidence", -1));
        fix(19.01, 72.80);
        assertTrue(jobs("NO").isEmpty()); // location updates stopped
    }

    @Test
    public void geofenceJobFinishesWhenItSendsNothingOrFails() {
        startTracking();
        // Only the "YES" job is taken here; it is run twice, first as it is and then without the
        // token.
        fix(18.9353, 72.827); // entering Churchgate, the origin, sends nothing
        JobInfo entered = jobs("YES").get(0);
        assertTrue(shadowOf(run(entered)).getIsJobFinished());
        // commit() writes synchronously, so the job run on the next line already sees that the
        // token is missing.
        prefs.edit().remove("tokenid").commit(); // no instance id yet: the job throws
        assertTrue(shadowOf(run(entered)).getIsJobFinished());
        // Neither run reached the server: the first had nothing to send, and the second failed
        // before sending.
        assertTrue(server.postedLocations().isEmpty());
    }

    @Test
    public void coordinateJobFinishesWithItsLastReply() {
        startTracking();
        fix(19.0544, 72.8406); // inside Bandra's geofence: tracking is on
        runJobs("YES");
        // A coordinate job's extras hold parallel arrays: entry i of latitude, longitude and time
        // together describe one point, and each point is one post.
        PersistableBundle points = new PersistableBundle();
        points.putString("geofence", "NO");
        points.putStringArray("latitude", new String[]{"19.06", "19.07"});
        points.putStringArray("longitude", new String[]{"72.841", "72.842"});
        points.putStringArray("time", new String[]{"t1", "t2"});
        // Without the trampoline on the main thread, each server reply is delivered as its own
        // task on the main looper, so the replies can be released one at a time.
        RxAndroidPlugins.reset(); // each reply is one task on the main looper
        LocationScheduledJobService service = Robolectric.buildService(LocationScheduledJobService.class).create().get();
        // Only the job id and the extras matter to the service; 7 is an arbitrary id, and the
        // other arguments of the framework constructor are left empty or false.
        service.onStartJob(new JobParameters(null, null, 7, points, null, null, 0,
                false, false, false, null, null, null));
        // Delivers only the first reply. The job must stay open until the reply to the last point
        // arrives.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(shadowOf(service).getIsJobFinished()); // the second reply is still to come
        idle();
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    /** TrainLiveStatus starts location updates, then the geofences once the route's stations are loaded. */
    private void startTracking() {
        // The first intent carries the train and its trip; the second one, built below, hands over
        // the route's stations for the geofences.
        start(new Intent(app, LocationService.class).setAction("RAILAPPS.LOCATION.ACTION_START_LOCATION")
                .putExtra("trainNo", "90101").putExtra("srcCode", "CCG").putExtra("dstCode", "BVI").putExtra("start_date", today));
        ArrayList<Place> places = new ArrayList<>();
        // Place takes the longitude before the latitude, so the columns are swapped here, and the
        // distance string takes the place of the city.
        for (String[] s : ROUTE) // as TrainLiveStatus.buildStopsList: longitude first, distance as city, halt as zone
            places.add(new Place(s[0], Float.parseFloat(s[2]), Float.parseFloat(s[1]), s[3], "08:00", 1));
        Bundle b = new Bundle();
        b.putParcelableArrayList("GeoList", places);
        b.putString("trainNo", "90101");
        b.putString("srcCode", "CCG");
        b.putString("dstCode", "BVI");
        b.putString("start_date", today);
        b.putParcelable("dayofrun", DayRange.TODAY);
        b.putInt("trType", 1);
        // The stations travel inside a Bundle under "geobundle", so the service reads them from
        // that nested bundle and not from top-level extras.
        start(new Intent(app, LocationService.class).setAction("RAILAPPS.LOCATION.ACTION_START_GEOFENCES").putExtra("geobundle", b));
    }

    /** As OnTrainMenuDialog.sendOnTrainUpdate; the service stops itself when done. */
    private void answerOnTrain(boolean onTrain) {
        start(new Intent(app, LocationService.class).setAction("RAILAPPS.USERONTRAIN_UPDATE").putExtra("on_train", onTrain)).destroy();
    }

    private ServiceController<LocationService> start(Intent intent) {
        // Only create() is called at first, so the instance id requested in onCreate can arrive
        // before the command is handled.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, intent).create();
        idle(); // the instance id arrives
        // Delivers the intent through onStartCommand with flags 0 and start id 1. The idle that
        // follows lets the service finish the work it posts.
        service.startCommand(0, 1);
        idle();
        return service;
    }

    /** A fix five minutes after the last, the interval the updates are asked for. */
    private void fix(double lat, double lng) {
        // Moving the looper clock forward before building the fix means that its time and
        // elapsed-realtime stamps carry the advanced clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // An accuracy of 5 metres is far smaller than any station's spacing, so each fix places
        // the device clearly inside or outside a fence.
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    private List<JobInfo> jobs(String kind) {
        List<JobInfo> jobs = new ArrayList<>();
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs())
            if (kind.equals(job.getExtras().getString("geofence"))) jobs.add(job);
        return jobs;
    }

    private void cancel(String kind) {
        // Iterates over the copied list that jobs() returns, so cancelling while looping doesn't
        // change what is being iterated.
        for (JobInfo job : jobs(kind)) app.getSystemService(JobScheduler.class).cancel(job.getId());
    }

    /** Runs each pending one-off job of this kind once, as JobScheduler would. */
    private void runJobs(String kind) {
        for (JobInfo job : jobs(kind)) {
            // Cancelling before running removes the job from the pending list, as happens to a
            // one-off job once it starts. Later calls to jobs() then see only jobs queued
            // afterwards.
            app.getSystemService(JobScheduler.class).cancel(job.getId());
            run(job);
        }
    }

    private LocationScheduledJobService run(JobInfo job) {
        // A new service instance for each run, so getIsJobFinished on its shadow reflects only
        // that run.
        LocationScheduledJobService service = Robolectric.buildService(LocationScheduledJobService.class).create().get();
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        // Lets the job's posted work and replies finish before the caller inspects the service.
        idle();
        return service;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
