/*
 * A started service that handles three intent actions: it starts batched fused location updates
 * and turns each batch into a one-off LocationScheduledJobService job, it registers geofences
 * around the stations of a trip window and schedules a periodic confidence job, or it updates the
 * on-train analysis state and publishes it through StatusNotifier. Each handler loads the trip
 * state saved by AppHelpers, changes it and writes it back. A static counter goes up when a
 * request starts and down when its Rx chain ends, and the service stops itself once the counter is
 * zero or less. The Firebase instance token fetched in onCreate reaches the trip state through
 * applyToken, but only once it has arrived.
 */
package com.ralnodex.railapps.location;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import androidx.preference.PreferenceManager;
import androidx.core.content.ContextCompat;

import app.util.AppHelpers;
import app.model.place.Place;
import app.model.place.PlaceCache;
import app.core.common.place.UserLocationState;
import app.model.route.DayRange;
import app.event.StatusNotifier;
import app.util.TimeUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

// This Service runs locally on the device and
// an active location listener in the background.
public class LocationService extends Service {
    /**
     * Static, so it outlives a single service instance. It is built only when null, in
     * startLocationUpdates, and onCreate nulls it, so each new instance builds a fresh callback.
     */
    public static LocationCallback locationCallback;
    /**
     * Cached by getGeofencePendingIntent and cleared in onCreate. removeGeofences and addGeofences
     * must be given the same PendingIntent for removal to match what was added.
     */
    public static PendingIntent geofencePendingIntent;
    /**
     * Null until the Firebase task succeeds, and it stays null if the task fails. On success it
     * holds the token, or "NOTOKEN" when the result or token is null.
     */
    public String instanceToken;
    /**
     * Created lazily in scheduleGeofences. addGeofences and retryAddGeofences rely on it being set
     * by then.
     */
    public GeofencingClient geofencingClient;
    public LocationRequest locationRequest;

    /**
     * Not persisted: every new instance starts from the value set in onCreate, and
     * updateOnTrainState reads and rewrites it.
     */
    public StatusNotifier.AnalysisState trainState;
    /**
     * Null until one of the handlers loads it. updateOnTrainState needs it loaded first, which
     * onStartCommand does just before.
     */
    public UserLocationState tripState;
    public CompositeDisposable disposables;
    // job requests in process.
    public static int pendingRequests;
    public LocationService() {
        instanceToken = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each service instance restarts the analysis from this state, whatever the previous
        // instance ended with.
        trainState= StatusNotifier.AnalysisState.USERUNKNOWN_ANALYZEDUNKNOWN;
        // Disposable bag for Rx subscription, clean on exit
        disposables = new CompositeDisposable();
        // The fetch is asynchronous. A request handled before it completes sees a null token, and
        // applyToken then keeps the stored token or writes "NOTOKEN".
        FirebaseInstanceId.getInstance().getInstanceId()
                          .addOnCompleteListener(this::onInstanceIdComplete);
        locationCallback = null;
        geofencePendingIntent = null;
        geofencingClient = null;
        // Static, so it is reset here. Otherwise a count left from an earlier instance would keep
        // stopIfIdle from stopping this one.
        pendingRequests =0;
    }

    /**
     * On failure it returns early and leaves instanceToken unchanged.
     */
    public void onInstanceIdComplete(Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            String message = ("getInstanceId failed" + task.getException()).toString();
            return;
        }
        String result = null;
        if (task.getResult() != null) result = task.getResult().getToken();
        instanceToken = (result != null ? result : "NOTOKEN");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels subscriptions still running, so their onRequestDone callbacks do not fire after
        // the service is gone.
        disposables.dispose();
        AppHelpers.saveTripState(this,tripState);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there is no action to run. The count is not raised, and the service is
        // not stopped here.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }
        intent.getAction();
        // Each handled action raises pendingRequests by one, and every result, failed or not, lowers
        // it again through onRequestDone. Unknown actions leave both the count and the service as
        // they are.
        // A failed geofence start lowers it in onStartGeofencesError instead.
        if ( "RAILAPPS.LOCATION.ACTION_START_LOCATION".equals(intent.getAction()) ) {
             pendingRequests++;
             // startLocationUpdates runs on a computation thread. The updates it requests are
             // delivered on the main looper.
             disposables.add(Single.fromCallable(()->startLocationUpdates(this,intent))
                                .subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result->onRequestDone(),throwable->onRequestDone()));
        } else if ( "RAILAPPS.LOCATION.ACTION_START_GEOFENCES".equals(intent.getAction()) ) {
          pendingRequests++;
          // Geofence Task listeners added inside scheduleGeofences have no executor, so they run
          // on the main thread after this Single has already finished.
          disposables.add(Single.fromCallable(()->scheduleGeofences(intent))
                             .subscribeOn(Schedulers.computation())
                             .observeOn(AndroidSchedulers.mainThread())
                             .subscribe(result->onRequestDone(),throwable->onStartGeofencesError(throwable)));
        } else if ( "RAILAPPS.USERONTRAIN_UPDATE".equals(intent.getAction()) ) {
          // The service stops after each request, so this instance has loaded no state yet.
          tripState = AppHelpers.loadTripState(this);
          pendingRequests++;
          // On the main thread: the state it publishes reaches TrainLiveStatus, which sets its menu icons.
          disposables.add(Single.fromCallable(()->updateOnTrainState(intent))
                  .subscribeOn(AndroidSchedulers.mainThread())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(result->onRequestDone(),throwable->onRequestDone()));
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated, and requests
        // still in flight are lost.
        return Service.START_NOT_STICKY;
    }

    /**
     * The throwable is ignored, so an error counts the same as a finished request.
     */
    public void onStartGeofencesError(Throwable throwable) throws Exception {
        --pendingRequests;
        stopIfIdle();
    }

    /**
     * Request code 0 together with FLAG_UPDATE_CURRENT yields one broadcast PendingIntent for the
     * receiver. The static field keeps it, so it is built once per instance.
     */
    public static PendingIntent getGeofencePendingIntent(Context context) {
            // Reuse the PendingIntent if we already have it.
            if (geofencePendingIntent != null) return geofencePendingIntent;
            Intent intent = new Intent(context, GeoFenceBroadcastReceiver.class);
            geofencePendingIntent = PendingIntent.getBroadcast(context,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            return geofencePendingIntent;
    }

    /**
     * Null entries are skipped, and every other entry must come from Geofence.Builder. scheduleGeofences only passes
     * non-empty lists.
     */
    public final GeofencingRequest buildGeofencingRequest(List<Geofence> geofences) {
        // INITIAL_TRIGGER_ENTER makes a fence fire at once if the device is already inside it when
        // it is added.
        return new GeofencingRequest.Builder().setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geofences).build();
    }

    /**
     * Works in two passes. The first folds the user's answer into trainState by ordinal group. The
     * second decides what to publish and may move confidence by 10, capped at 100 and floored at
     * 0. Examples: 95 becomes 100, and 5 becomes 0. The method always returns true, because a
     * Single made with fromCallable turns a null result into an error.
     */
    public final Boolean updateOnTrainState(Intent intent) {
      StatusNotifier.AnalysisState offTrainAnalyzedOn = StatusNotifier.AnalysisState.USEROFFTRAIN_ANALYZEDON, onTrainAnalyzedOn = StatusNotifier.AnalysisState.USERONTRAIN_ANALYZEDON;
      StatusNotifier.AnalysisState unknownAnalyzedOn = StatusNotifier.AnalysisState.USERUNKNOWN_ANALYZEDON;
      // A missing "on_train" extra reads as false, so such a request is treated as the user being
      // off the train.
      Boolean userOnTrain = intent.getBooleanExtra("on_train", false);
      StatusNotifier.AnalysisState offTrainAnalyzedOff = StatusNotifier.AnalysisState.USEROFFTRAIN_ANALYZEDOFF, onTrainAnalyzedOff = StatusNotifier.AnalysisState.USERONTRAIN_ANALYZEDOFF;

      // States are grouped by the ordinal of the current analysis state.
      if ( userOnTrain != null ) {
          // Ordinals 0, 4 and 7 move to the ANALYZEDOFF pair, 1, 3 and 6 to the ANALYZEDON pair,
          // and 2, 5 and 8 to the ANALYZEDUNKNOWN pair, chosen by the answer. Any other ordinal
          // leaves trainState unchanged.
          switch (trainState.ordinal()) {
             case 0: case 4: case 7: {
                  trainState = userOnTrain ? onTrainAnalyzedOff : offTrainAnalyzedOff;
             } break;
             case 1: case 3: case 6: {
                  trainState = userOnTrain ? onTrainAnalyzedOn : offTrainAnalyzedOn;
             } break;
            case 2: case 5: case 8: {
                trainState = (userOnTrain ? StatusNotifier.AnalysisState.USERONTRAIN_ANALYZEDUNKNOWN : StatusNotifier.AnalysisState.USEROFFTRAIN_ANALYZEDUNKNOWN);
            } break;
            default:
                break;
          }
      }
      // Switches on the ordinal that the first pass produced, not on the one the method started
      // with.
      switch (trainState.ordinal()) {
            case 0: case 1: case 2: {
              // Confidence goes up only when it is already at least 40 and the user said on train.
              // Example: 45 becomes 55 and onTrainAnalyzedOn is published. Any other case
              // publishes onTrainAnalyzedOff and leaves confidence unchanged.
              if (tripState.confidence >= 40 && userOnTrain != null && userOnTrain == true) {
                  tripState.confidence = Math.min(tripState.confidence + 10, 100);
                   StatusNotifier.INSTANCE.publish(onTrainAnalyzedOn);
                   trainState = onTrainAnalyzedOn;
              } else {
                  StatusNotifier.INSTANCE.publish(onTrainAnalyzedOff);
                  trainState = onTrainAnalyzedOff;
              }
            } break;
            case 3: case 4: case 5: {
              // Confidence goes down only when it is at most 60 and the user said off train.
              // Example: 55 becomes 45. Otherwise offTrainAnalyzedOn is published and confidence
              // stays the same.
              if (tripState.confidence <= 60 && userOnTrain != null && userOnTrain == false) {
                  tripState.confidence = Math.max(tripState.confidence - 10, 0);
                  StatusNotifier.INSTANCE.publish(offTrainAnalyzedOff);
                  trainState = offTrainAnalyzedOff;
              } else {
                  StatusNotifier.INSTANCE.publish(offTrainAnalyzedOn);
                  trainState = offTrainAnalyzedOn;
              }
           } break;
          case 6: case 7: case 8: {
              // This group publishes without changing trainState or confidence, so the flag below
              // is computed from the state the first pass set.
              if (tripState.confidence >= 50) StatusNotifier.INSTANCE.publish(unknownAnalyzedOn);
              else StatusNotifier.INSTANCE.publish(StatusNotifier.AnalysisState.USERUNKNOWN_ANALYZEDOFF);
           } break;
          default:
              break;
      }
      // The stored flag is true when the analysis part is ON, whatever the user answered. It is
      // read from trainState, which holds the state just published.
      boolean onTrainUpdate = (trainState==offTrainAnalyzedOn || trainState==onTrainAnalyzedOn || trainState==unknownAnalyzedOn);
      // Written to the default shared preferences with apply, which commits to disk
      // asynchronously.
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
      editor.putBoolean("userontrain",onTrainUpdate);
      editor.apply();
      return true;
    }

    /**
     * Enables GeoFenceBroadcastReceiver before anything else, so fence transitions can reach it.
     * DONT_KILL_APP keeps the process alive during the change. Returns true whether or not any
     * fence was added, and only an exception ends the request through onStartGeofencesError.
     */
    public final Boolean scheduleGeofences(Intent intent) {
        ComponentName broadcastReceiver = new ComponentName(this, GeoFenceBroadcastReceiver.class);
        getPackageManager().setComponentEnabledSetting(broadcastReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        
        tripState = AppHelpers.loadTripState(this);
        Bundle bundle = intent.getBundleExtra("geobundle");
        // A missing bundle, an empty or missing place list, a missing train number or a missing
        // start date skips all the work below, but the receiver stays enabled.
        if ( bundle != null ) {
            ArrayList<Place> places = bundle.getParcelableArrayList("GeoList");
            if (places != null && places.size() >= 1) {
                String trainNo = bundle.getString("trainNo");
                if ( trainNo != null ) {
                    String startDate = bundle.getString("start_date");
                    if (startDate != null) {

                        // A different train number or start date counts as a new trip. Confidence
                        // goes back to 50, sticky is cleared, and currentStop is emptied so the
                        // window opens at the source again.
                        if (!trainNo.contentEquals(tripState.trainNo) ||
                                !startDate.contentEquals(tripState.startDate)) {
                            tripState.trainNo = trainNo;
                            tripState.confidence = 50;
                            tripState.sticky = false;
                            tripState.startDate = startDate;
                            tripState.currentStop = "";
                        }
                        // Fallbacks: the source falls back to the first place's station code, and
                        // the destination falls back to "NOCODE".
                        String  srcCode = tripState.srcCode = bundle.getString("srcCode");
                        if ( srcCode == null ) tripState.srcCode = places.get(0).stationCode;
                        String  dstCode = tripState.dstCode = bundle.getString("dstCode");
                        if ( dstCode == null ) tripState.dstCode = "NOCODE";
                        applyToken(tripState, instanceToken);
                        DayRange dayofrun = bundle.getParcelable("dayofrun");
                        // A day offset of 0 is used when no dayofrun is supplied. TimeUtils
                        // derives it from the range otherwise.
                        int dayoffset = (dayofrun != null) ? TimeUtils.dayOffsetOf(dayofrun) : 0;
                        // The last place in the list, whether or not it matches dstCode.
                        tripState.lastStopCode = places.get(places.size() - 1).stationCode;
                        // Saved before the fences are built, so the trip changes persist even if
                        // parsing a distance fails below.
                        AppHelpers.saveTripState(this,tripState);
                        
                        List<Geofence> geoPlaces= new ArrayList<Geofence>();
                        boolean inWindow = false;
                        boolean calibrate = true;
                        double firstStationKm = 0;
                        // With a "NOCODE" source and no current stop, the window is open from the
                        // first place on.
                        if ( tripState.srcCode.contentEquals("NOCODE") && tripState.currentStop.isEmpty()) {
                             inWindow = true;
                        }
                        // The window runs from the current stop, or from the source when no stop
                        // is set, to the destination. inWindow is cleared only after the destination
                        // itself has been handled, so the destination is included.
                        for ( Place item : places ) {
                            if (!inWindow && ( tripState.currentStop.isEmpty() ?
                                    item.stationCode.contentEquals(tripState.srcCode) :
                                    item.stationCode.contentEquals(tripState.currentStop) )) {
                                inWindow = true;
                            }
                            if (inWindow && calibrate){
                                // firstStationKm comes from the first place in the window, even
                                // if the dayOffset or lng filter then skips that place. distance must
                                // parse as a number; if it does not, this request ends through
                                // onStartGeofencesError.
                                firstStationKm = Double.parseDouble(item.distance);
                                calibrate = false;
                            }
                            // A place is not registered if its lng is 0 or its dayOffset is
                            // below the day offset. The list stops growing at 99 entries.
                            if (inWindow && (item.dayOffset-dayoffset) >= 0 && item.lng != 0 ) {
                                    if ( geoPlaces.size() < 99 ) {
                                        int expirationMillis =0;
                                        // The cast applies to the distance before the integer
                                        // division, so each full 40 km past the first station in
                                        // the window adds one hour. Example: 130.7 km gives 130 /
                                        // 40 = 3, so expirationMillis = 3 * 3600000 + 14400000 =
                                        // 25200000 ms, seven hours from now.
                                        int extraHours = (int) (Double.parseDouble(item.distance) - firstStationKm) / 40;
                                        if ( extraHours > 0 ) expirationMillis = extraHours * 3600000;
                                        expirationMillis += 14400000;
                                        // The station code is the request id that identifies the
                                        // fence in transition events. Transition types 3 is enter
                                        // plus exit, and the radius is 300 metres.
                                        geoPlaces.add(
                                            new Geofence.Builder().setRequestId(item.stationCode).setTransitionTypes(3)
                                                    .setCircularRegion(item.lat, item.lng, 300f)
                                                    .setExpirationDuration(expirationMillis).build());
                                    }
                                }
                            if ( item.stationCode.contentEquals(tripState.dstCode) ) inWindow = false;
                        }
                        // When no place passes the window and filters, no fences are added and no
                        // job is scheduled.
                        if ( geoPlaces.size() > 0 ) {
                          if ( geofencingClient == null ) {
                              geofencingClient = LocationServices.getGeofencingClient(this);
                          }
                          // Without fine location permission, no fences are added, but PlaceCache
                          // and the periodic job are still set below.
                          if ( PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                             // Fences previously added with the same PendingIntent are removed
                             // first. Success adds the new list. Failure still attempts the same
                             // add through retryAddGeofences, with different listeners.
                             Task<Void> removeTask = geofencingClient.removeGeofences(getGeofencePendingIntent(this));
                             removeTask.addOnSuccessListener(aVoid -> addGeofences(geoPlaces,aVoid));
                             removeTask.addOnFailureListener(error -> {retryAddGeofences(geoPlaces,error);});
                          }
                          // Shared through a static field, so other components can read the list
                          // just built.
                          PlaceCache.places = geoPlaces;
                          ComponentName serviceComponent = new ComponentName(this, LocationScheduledJobService.class);
                          // A fixed id, so scheduling again replaces the earlier periodic job
                          // rather than adding another. The "CONFIDENCE" extra sets it apart from
                          // the location jobs, which carry "NO".
                          JobInfo.Builder builder = new JobInfo.Builder(1000011, serviceComponent);
                          builder.setRequiresCharging(false);
                          builder.setPeriodic(AlarmManager.INTERVAL_HALF_HOUR);
                          PersistableBundle pBundle = new PersistableBundle();
                          pBundle.putString("geofence", "CONFIDENCE");
                          builder.setExtras(pBundle);
                          JobScheduler jobScheduler;
                          // getSystemService(Class) exists only from API 23. Older versions look
                          // the service up by name.
                          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                             jobScheduler = this.getSystemService(JobScheduler.class);
                          } else {
                             jobScheduler = (JobScheduler) this.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                          }
                          if (jobScheduler != null) {
                             jobScheduler.schedule(builder.build());
                          }
                       }
                    }
                }
            }
        }
       return true;
    }

    /**
     * A real token always replaces the stored one. When no token has arrived, any stored token is
     * kept, and only a null one becomes "NOTOKEN".
     */
    public final void applyToken(UserLocationState state, String token) {
          if  (token!=null && !token.contentEquals("NOTOKEN")) state.token = token;
          else if ( state.token==null ) state.token = "NOTOKEN";
    }

    /**
     * Returns false, without requesting updates or saving state, when neither location permission
     * is granted. Unlike scheduleGeofences, only a new train number resets confidence and sticky,
     * and currentStop is left alone.
     */
    public final Boolean startLocationUpdates(Context context, Intent intent) {
        tripState = AppHelpers.loadTripState(this);
        String trainNo = intent.getStringExtra("trainNo");
        if ( trainNo != null && !trainNo.contentEquals(tripState.trainNo) ) {
              tripState.trainNo = trainNo;
              tripState.confidence = 50;
              tripState.sticky = false;
        }
        // Copied straight from the extras, so a missing extra stores null.
        tripState.startDate = intent.getStringExtra("start_date");
        tripState.srcCode = intent.getStringExtra("srcCode");
        tripState.dstCode = intent.getStringExtra("dstCode");
        applyToken(tripState, instanceToken);
        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        locationRequest = new LocationRequest();
        locationRequest.setInterval(5 * 60 * 1000);
        // This replaces the one-sixth value that may have been stored just above, so fastestInterval always
        // ends as the full five minutes.
        locationRequest.setFastestInterval(5*60 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // With a five-minute interval and a fifty-minute maximum wait, fixes may be batched, up to
        // about ten locations per result.
        locationRequest.setMaxWaitTime(50*60*1000);
        //set Callback for Location Result
        if (locationCallback == null) {
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult result) {
                    if (result == null) return;
                    Context context = getApplicationContext();
                    Random generator =new Random();
                    // Each batch gets its own job with an id from 0 to 99999, below the periodic
                    // job's 1000011.
                    int jobId = generator.nextInt(100000);
                    ComponentName serviceComponent = new ComponentName(context, LocationScheduledJobService.class);
                    JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceComponent);
                    // An override deadline of 1000000 ms, about 16.7 minutes, makes the job run by
                    // then even if the network constraint is still unmet.
                    builder.setOverrideDeadline(1000000L);
                    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                    builder.setRequiresCharging(false);
                    // An empty batch schedules no job.
                    if ( result.getLocations().size() > 0 ) {
                      int len = result.getLocations().size();
                      String[] latitudes = new String[len];
                      String[] longitudes = new String[len];
                      String[] times = new String[len];
                      boolean[] speeds = new boolean[len];
                      // Every entry carries this single timestamp, taken when the callback runs,
                      // not each fix's own time.
                      String timestamp = TimeUtils.currentTimestamp();
                      int i =0;
                      for (Location location : result.getLocations()) {
                        latitudes[i] = Double.toString(location.getLatitude());
                        longitudes[i] = Double.toString(location.getLongitude());
                        // True only when a speed is reported and it is above zero.
                        speeds[i] = location.hasSpeed() ? (location.getSpeed() > 0):false;
                        times[i]=timestamp;
                        ++i;
                      }
                      PersistableBundle pBundle = new PersistableBundle();
                      pBundle.putString("geofence", "NO");
                      pBundle.putStringArray("latitude", latitudes);
                      pBundle.putStringArray("longitude", longitudes);
                      pBundle.putStringArray("time", times);
                      // PersistableBundle.putBooleanArray needs API 22. On older devices the job
                      // gets no "speed" key.
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                        pBundle.putBooleanArray("speed", speeds);
                      builder.setExtras(pBundle);
                      JobScheduler jobScheduler;
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        jobScheduler = context.getSystemService(JobScheduler.class);
                      } else {
                        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                      }
                      if (jobScheduler != null) {
                        jobScheduler.schedule(builder.build());
                      }
                    }
                }
            };
        }
        // Either fine or coarse permission is enough to request updates.
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
            PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
             AppHelpers.stopTracking(this);
             Looper mainLooper = Looper.getMainLooper();
             // Falls back to the calling thread's looper, which must have been prepared.
             // (That is what the call does with a null looper; here it is given the main one.)
             fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, mainLooper);

             // Trip state is saved only on this path. When permission is missing, the changes made
             // above are discarded.
             AppHelpers.saveTripState(this,tripState);
             return true;
        }
        return false;
    }

    /**
     * Also stops when the count has dropped below zero.
     */
    public void stopIfIdle() {
           if (pendingRequests <= 0) {
                stopSelf();
            }
    }

    /**
     * Called once per finished request, whether it succeeded or failed, to balance the increment
     * in onStartCommand.
     */
    public final void onRequestDone() {
            --pendingRequests;
            stopIfIdle();
    }

    /**
     * A successful add needs no follow-up.
     */
    public static void onGeofenceAdded(Void aVoid){
    }

    /**
     * Add failures lead to no retry. Only a failed removal leads to retryAddGeofences.
     */
    public static void onGeofenceAddFailed(Exception error){
            error.getMessage();
    }

    /**
     * aVoid only matches the removal task's success listener signature. The raw list goes to
     * buildGeofencingRequest unchanged.
     */
    public void addGeofences(List geofences, Void aVoid) {
            Task<Void> addTask = geofencingClient.addGeofences(buildGeofencingRequest(geofences), getGeofencePendingIntent(this));
            addTask.addOnSuccessListener(LocationService::onGeofenceAdded);
            addTask.addOnFailureListener(LocationService::onGeofenceAddFailed);
    }

    public static void onRetryAdded(Void aVoid){
    }

    public static void onGeofenceRetryFailed(Exception error){
            error.getMessage();
    }

    /**
     * Called when the removal failed. It ignores the error and makes the same add call as
     * addGeofences. A second failure is not retried.
     */
    public void retryAddGeofences(List geofences,  Exception error) {
            Task<Void> addTask = geofencingClient.addGeofences(buildGeofencingRequest(geofences), getGeofencePendingIntent(this));
            addTask.addOnSuccessListener(LocationService::onRetryAdded);
            addTask.addOnFailureListener(LocationService::onGeofenceRetryFailed);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only: clients cannot bind to it.
        return null;
    }

}
