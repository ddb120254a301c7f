/*
 * Runs jobs whose "geofence" extra is YES, NO or CONFIDENCE. YES jobs update the persisted trip
 * state from a geofence transition, send location events and prune cached geofences. NO jobs send
 * a batch of coordinates, and CONFIDENCE jobs raise or lower the trip confidence. onStartJob
 * builds the disposables and the API service, stores the job parameters, and runs the chosen step
 * on an io thread. Later callbacks and request replies finish the job with those stored
 * parameters, and pendingWork makes sure only the last outstanding piece of a geofence or plain
 * job does so.
 */
package com.ralnodex.railapps.location;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.PersistableBundle;

import app.model.place.PlaceCache;
import app.core.common.place.UserLocationState;
import app.util.AppUtils;

import com.ralnodex.railapps.network.railappsapi.RailAppsApiClient;
import com.ralnodex.railapps.network.railappsapi.RailAppsApiService;
import com.ralnodex.railapps.network.railappsapi.model.RailAppsSendLocationResponse;
import com.ralnodex.railapps.network.railappsapi.model.RailAppsUserLocation;
import com.ralnodex.railapps.network.railappsapi.model.UserLocatonEventCodes;
import com.ralnodex.railapps.network.railappsapi.model.UserOnTrain;

import androidx.preference.PreferenceManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import app.util.AppHelpers;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LocationScheduledJobService extends JobService {

    public CompositeDisposable disposables;
    public RailAppsApiService apiService;
    /**
     * Set in onStartJob and read by every callback and reply handler, so each jobFinished call
     * refers to the job currently running.
     */
    public JobParameters jobParameters;
    /**
     * What the job still waits for: each request it sent until the reply is in, and for a
     * geofence job its own step until onGeofenceSuccess or onGeofenceError has run.
     */
    public final AtomicInteger pendingWork = new AtomicInteger();

    /**
     * Runs as the handler of the last outstanding request when that request failed. It finishes
     * the job without asking for a reschedule.
     */
    public final void handleError(Throwable e) {
        jobFinished(jobParameters, false);
        e.getMessage();
    }

    public final Boolean processGeofence(JobParameters params) {
        UserLocationState tripState = AppHelpers.loadTripState(getApplicationContext());
        // A NOTOKEN trip throws before anything is sent. onGeofenceError then takes pendingWork
        // from 1 to 0 and finishes the job.
        if (tripState.token.contentEquals("NOTOKEN"))
            throw new InvalidParameterException();
        PersistableBundle bundle = params.getExtras();
        String latitude = bundle.getString("latitude");
        String longitude = bundle.getString("longitude");
        String timestamp = bundle.getString("time");
        int transition = bundle.getInt("transition");
        String[] triggering = bundle.getStringArray("triggering");
        // Every extra that processGeofence reads must be present, and at least one triggering id
        // is needed, or the step fails through onGeofenceError.
        if (latitude == null || longitude == null || timestamp == null || triggering == null || triggering.length <= 0)
            throw new InvalidParameterException();

        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) { // geofence entered
            for (String geofence : triggering) {
                AppHelpers.raiseConfidence(5, tripState);
                // 자동 입장
                tripState.currentStop = geofence;
                if (!geofence.contentEquals(tripState.srcCode)) {
                    sendLocation(tripState, geofence, latitude, longitude, timestamp, UserLocatonEventCodes.REACHED_STATION);
                }
                // Once the entered id is found in the cache, every cached geofence listed before
                // it is unregistered and dropped from the cache. Entries after it stay. Example:
                // with cache [A, B, C], entering C removes A and B and leaves [C].
                List<Geofence> geofences = PlaceCache.places;
                if (geofences != null) {
                    boolean found = false;
                    for (Geofence g : geofences) {
                        if (g.getRequestId().contentEquals(geofence)) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        List<Geofence> geofenceToRemove = new ArrayList<>();
                        for (Geofence g : geofences) {
                            if (g.getRequestId().contentEquals(geofence))
                                break;
                            AppHelpers.removeGeofence(this, g.getRequestId());
                            geofenceToRemove.add(g);
                        }
                        geofences.removeAll(geofenceToRemove);
                    }
                }
            }
        } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) { // geofence exited
            for (String geofence : triggering) {
                tripState.currentStop = geofence;
                // Leaving the destination or the last stop ends the trip. Confidence goes to 0,
                // the current stop is cleared, all geofences registered with the service's pending
                // intent are removed and tracking stops.
                if (geofence.contentEquals(tripState.dstCode) || geofence.contentEquals(tripState.lastStopCode)) {
                    tripState.confidence = 0;
                    tripState.currentStop = "";
                    Task<Void> task = LocationServices.getGeofencingClient(this).removeGeofences(LocationService.getGeofencePendingIntent(this));
                    task.addOnSuccessListener(aVoid -> {});
                    task.addOnFailureListener(error -> {});
                    AppHelpers.stopTracking(this);
                    // Stop receiving geofence broadcasts
                    ComponentName receiver = new ComponentName(this, GeoFenceBroadcastReceiver.class);
                    PackageManager pm = this.getPackageManager();
                    // Disabling the receiver component keeps further geofence broadcasts from
                    // starting jobs. DONT_KILL_APP keeps the running process alive through the
                    // change.
                    pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else {
                    if (geofence.contentEquals(tripState.srcCode)) {
                        // Leaving the source stop sets confidence to exactly 60 instead of raising
                        // it.
                        tripState.confidence = 60;
                        // 확실한 자동 체크아웃
                        sendLocation(tripState, geofence, latitude, longitude, timestamp, UserLocatonEventCodes.LEFT_STATION);
                        removeGeofence(geofence);
                    } else {
                        AppHelpers.raiseConfidence(5, tripState);
                        sendLocation(tripState, geofence, latitude, longitude, timestamp, UserLocatonEventCodes.LEFT_STATION);
                        removeGeofence(geofence);
                    }
                }
            }
        }
        // The trip state is saved once, after all triggering ids are handled. This also persists
        // the sticky flag that sendLocation sets, and sendPlainCoordinates sends nothing while
        // that flag is false.
        AppHelpers.saveTripState(this, tripState);
        return true;
    }

    public final void removeGeofence(String geofence) {
        List<Geofence> geofences = PlaceCache.places;
        // Without a cache, or when the id is not cached, AppHelpers.removeGeofence still receives the id. When the id
        // is cached, only its first matching entry is removed.
        if (geofences == null) {
            AppHelpers.removeGeofence(this, geofence);
            return;
        }
        boolean found = false;
        for (Geofence g : geofences) {
            if (g.getRequestId().contentEquals(geofence)) {
                found = true;
                break;
            }
        }
        if (found) {
            List<Geofence> geofenceToRemove = new ArrayList<>();
            for (Geofence g : geofences) {
                if (g.getRequestId().contentEquals(geofence)) {
                    AppHelpers.removeGeofence(this, g.getRequestId());
                    geofenceToRemove.add(g);
                    break;
                }
            }
            geofences.removeAll(geofenceToRemove);
        } else {
            AppHelpers.removeGeofence(this, geofence);
        }
    }

    /**
     * A cache load since the last run raises confidence by 5 and finishes with a reschedule
     * request. Otherwise confidence drops by 5, floored at 0, the job finishes without one, and
     * tracking stops at 30 or below. Example: 35 becomes 30, so tracking stops.
     */
    public final Boolean updateConfidence(Context context) {
        UserLocationState tripState = AppHelpers.loadTripState(context);
        if (PlaceCache.loaded) {
            AppHelpers.raiseConfidence(5, tripState);
            PlaceCache.loaded = false;
            jobFinished(jobParameters, true);
        } else {
            tripState.confidence = Math.max(tripState.confidence - 5, 0);
            jobFinished(jobParameters, false);
            if (tripState.confidence <= 30) {
                AppHelpers.stopTracking(getApplicationContext());
            }
        }
        // Only the confidence value is written, into default shared preferences under
        // "confidence". The trip state itself is not saved here.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("confidence", tripState.confidence);
        editor.apply();
        return true;
    }

    public final Boolean sendPlainCoordinates(JobParameters params) {
        UserLocationState tripState = AppHelpers.loadTripState(getApplicationContext());
        // Without sticky set, no request goes out and the job ends at once, so pendingWork is
        // never used.
        if (!tripState.sticky) {
            jobFinished(params, false);
            return true;
        }
        PersistableBundle bundle = params.getExtras();
        String[] latitude = bundle.getStringArray("latitude");
        String[] longitude = bundle.getStringArray("longitude");
        String[] timestamp = bundle.getStringArray("time");
        if (latitude == null || longitude == null || timestamp == null) {
            throw new InvalidParameterException();
        }
        // The three arrays are parallel, so index i of each describes one point. Differing lengths
        // are rejected.
        if (latitude.length != longitude.length || latitude.length != timestamp.length) {
            throw new InvalidParameterException();
        }
        // The counter is set to the point count before any request subscribes, so an early reply
        // cannot reach zero. Example: with 3 points, the replies take it to 2, 1 and then 0, and
        // only the third calls onLocationSent or handleError.
        pendingWork.set(latitude.length);

        // One request is sent per point, and the last reply finishes the job.
        for (int i = 0; i < latitude.length; ++i) {
            AppHelpers.saveTripState(getApplicationContext(), tripState);
            RailAppsUserLocation loc = new RailAppsUserLocation(tripState.token, latitude[i], longitude[i], timestamp[i]);
            loc.setTrainDetails(tripState.trainNo, tripState.startDate);
            loc.setEvent(UserLocatonEventCodes.PLAIN_COORDINATES, "DUMMY");
            if (tripState.onTrain)
                loc.setUser_on_train(UserOnTrain.YES);
            else
                loc.setUser_on_train(UserOnTrain.NO);
            loc.setConfidence_level(tripState.confidence);
            // Each request runs on an io thread, and its reply or error is handled on the main
            // thread.
            disposables.add(apiService.sendLocation_v2(AppUtils.permuteChars("NlNaIASyBzNgPqSYTO903Fk8okxRic7olh7cgmE"), loc)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> { if (isWorkDone()) onLocationSent(response); },
                            error -> { if (isWorkDone()) handleError(error); }));
        }
        return true;
    }

    public final void sendLocation(UserLocationState tripState, String geofence, String latitude, String longitude, String timestamp, UserLocatonEventCodes event) {
        // Without a train number nothing is sent, pendingWork stays as it was and sticky is left
        // unchanged.
        if (tripState.trainNo == null)
            return;
        String token = tripState.token.trim();
        RailAppsUserLocation loc = new RailAppsUserLocation(token, latitude, longitude, timestamp);
        loc.setTrainDetails(tripState.trainNo.trim(), tripState.startDate.trim());
        loc.setEvent(event, geofence.trim());
        if (tripState.onTrain)
            loc.setUser_on_train(UserOnTrain.YES);
        else
            loc.setUser_on_train(UserOnTrain.NO);
        loc.setConfidence_level(tripState.confidence);
        // The count goes up before the request subscribes, so its reply is already counted when it
        // arrives. A geofence job that sends two events reaches 3 and finishes only when the
        // processGeofence step and both replies are done.
        pendingWork.incrementAndGet();
        disposables.add(apiService.sendLocation_v2(AppUtils.permuteChars("NlNaIASyBzNgPqSYTO903Fk8okxRic7olh7cgmE"), loc)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> { if (isWorkDone()) onLocationSent(response); },
                        error -> { if (isWorkDone()) handleError(error); }));
        // Set after the request is queued. processGeofence persists it when it saves the trip
        // state.
        tripState.sticky = true;
    }

    public final void onLocationSent(RailAppsSendLocationResponse response) {
        jobFinished(jobParameters, false);
    }

    /** Counts one of pendingWork off; true when it was the last, so the job is done. */
    public final boolean isWorkDone() {
        return pendingWork.decrementAndGet() == 0;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Both fields are rebuilt on each start, because the callbacks of the current job rely on
        // them.
        disposables = new CompositeDisposable();
        apiService = RailAppsApiClient
                .getClient(getApplicationContext()).create(RailAppsApiService.class);

        jobParameters = params;

        PersistableBundle bundle = params.getExtras();
        String jobKind = bundle.getString("geofence", "UNKNOWN");
        // Geofence and plain jobs run only when they were started by their constraints, not by an
        // expired deadline.
        if (jobKind.contentEquals("YES") && !params.isOverrideDeadlineExpired()) {
            // This 1 stands for processGeofence itself. Replies to the requests it sends cannot
            // finish the job until onGeofenceSuccess or onGeofenceError has also counted down.
            pendingWork.set(1);
            disposables.add(Single.fromCallable(() -> processGeofence(params))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(this::onGeofenceSuccess, this::onGeofenceError));
        } else if (jobKind.contentEquals("NO") && !params.isOverrideDeadlineExpired()) {
            // sendPlainCoordinates sets pendingWork itself, to its number of points.
            disposables.add(Single.fromCallable(() -> sendPlainCoordinates(params))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(this::onPlainSuccess, this::onPlainError));
        } else if (jobKind.contentEquals("CONFIDENCE")) {
            // Confidence jobs run even past their deadline. updateConfidence calls jobFinished
            // itself.
            disposables.add(Single.fromCallable(() -> updateConfidence(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(this::onConfidenceSuccess, this::onConfidenceError));
        } else {
            // Returning false tells the system that no work continues, so jobFinished is not
            // expected.
            return false;
        }
        // Returning true keeps the job active until some path calls jobFinished.
        return true;
    }

    /**
     * Counts off the processGeofence step. The job is finished here only if every reply has
     * already come in.
     */
    public void onGeofenceSuccess(Boolean result) throws Exception {
        // Geofence success
        if (isWorkDone()) jobFinished(jobParameters, false);
    }

    public void onGeofenceError(Throwable e) throws Exception {
        // Geofence error
        if (isWorkDone()) jobFinished(jobParameters, false);
    }

    /**
     * The job is finished by the last request reply or by the early return in
     * sendPlainCoordinates, not here.
     */
    public void onPlainSuccess(Boolean result) throws Exception {
        // Plain success
    }

    /**
     * A failure such as missing or mismatched extras ends the job without a reschedule.
     */
    public void onPlainError(Throwable e) throws Exception {
        // Plain error
        jobFinished(jobParameters, false);
    }

    public void onConfidenceSuccess(Boolean result) throws Exception {
        // Confidence success
    }

    public void onConfidenceError(Throwable e) throws Exception {
        // Confidence error
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Dispose every pending subscription
        disposables.clear();
        // Returning false asks the system not to reschedule the stopped job.
        return false;
    }
}
