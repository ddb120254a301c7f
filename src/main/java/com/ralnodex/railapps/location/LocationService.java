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
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.iid.FirebaseInstanceId;

import d.t.j_2;
import d.z.u;

import e.b.b.b.d.n.k.e0;
import e.b.b.b.d.n.k.f0;
import e.b.b.b.d.n.k.k_2;
import e.b.b.b.d.n.k.m;
import e.b.b.b.d.n.k.q;
import e.b.b.b.d.n.k.t0;
import e.b.b.b.g.a.jo;
import e.b.b.b.g.g.c0;
import e.b.b.b.g.g.y;
import e.b.b.b.h.d_2;
import e.b.b.b.h.f_2;
import e.b.b.b.h.g_2;
import e.b.b.b.h.s;
import e.b.b.b.h.t;
import e.b.b.b.l.i_2;
import app.model.place.Place;
import app.model.place.PlaceCache;
import app.model.place.TripState;
import app.model.route.DayRange;
import app.event.StatusNotifier;
import app.util.TimeUtils;

import g.b.l;
import g.b.r.a;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

// This Service runs locally on the device and
// an active location listener in the background.
public class LocationService extends Service {
    public static g_2 geofenceListener;
    public static PendingIntent geofencePendingIntent;
    public String instanceToken;
    public d_2 geofencingClient;
    public LocationRequest locationRequest;

    public StatusNotifier.AnalysisState trainState;
    public TripState tripState;
    public a disposables;
    // job requests in process.
    public static int pendingRequests;
    public LocationService() {
        instanceToken = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        trainState= StatusNotifier.AnalysisState.USERUNKNOWN_ANALYZEDUNKNOWN;
        // Disposable bag for Rx subscription, clean on exit
        disposables = new a();
        ((e.b.b.b.l.c0) FirebaseInstanceId.a().b())
                          .b(e.b.b.b.l.j_2.a, this::onInstanceIdComplete);
        // The static fields are reset for each new instance, so a listener, PendingIntent or
        // request count left by an earlier instance is not reused.
        geofenceListener = null;
        geofencePendingIntent = null;
        geofencingClient = null;
        pendingRequests =0;
    }

    public void onInstanceIdComplete(e.b.b.b.l.h_2 task) {
        if (!task.j()) {
            String message = ("getInstanceId failed" + task.g()).toString();
            return;
        }
        String result = null;
        if (task.h() != null) result = ((e.b.d.r.a) task.h()).a();
        // A task that succeeds without a result gives NOTOKEN. On failure instanceToken stays
        // null, which applyToken treats the same as NOTOKEN.
        instanceToken = (result != null ? result : "NOTOKEN");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every subscription added in onStartCommand.
        disposables.i();
        jo.N0(this,tripState);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action, so nothing runs, and START_NOT_STICKY keeps the system
        // from restarting the service for it.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }
        intent.getAction();
        // Each handled action raises pendingRequests by one, and only a successful result lowers
        // it again through onRequestDone. Unknown actions leave both the count and the service as
        // they are.
        if ( "RAILAPPS.LOCATION.ACTION_START_LOCATION".equals(intent.getAction()) ) {
             pendingRequests++;
             disposables.c(l.d(()->startLocationUpdates(this,intent))
                                .j(g.b.x.a.b_3)
                                .g(g.b.q.a.a.a())
                                .h(result->onRequestDone(),throwable->stopIfIdle()));
        } else if ( "RAILAPPS.LOCATION.ACTION_START_GEOFENCES".equals(intent.getAction()) ) {
          pendingRequests++;
          disposables.c(l.d(()->scheduleGeofences(intent))
                             .j(g.b.x.a.b_3)
                             .g(g.b.x.a.a_4)
                             .h(result->onRequestDone(),throwable->onStartGeofencesError(throwable)));
        } else if ( "RAILAPPS.USERONTRAIN_UPDATE".equals(intent.getAction()) ) {
          pendingRequests++;
          disposables.c(l.d(()->updateOnTrainState(intent))
                  .j(g.b.x.a.b_3)
                  .g(g.b.q.a.a.a())
                  .h(result->onRequestDone(),throwable->stopIfIdle()));
        }
        return Service.START_NOT_STICKY;
    }

    public void onStartGeofencesError(Throwable throwable) throws Exception {
        stopIfIdle();
    }

    /**
     * Uses request code 0 with FLAG_UPDATE_CURRENT. The result is cached in a static field that
     * onCreate clears.
     */
    public static PendingIntent getGeofencePendingIntent(Context context) {
            // Reuse the PendingIntent if we already have it.
            if (geofencePendingIntent != null) return geofencePendingIntent;
            Intent intent = new Intent(context, GeoFenceBroadcastReceiver.class);
            geofencePendingIntent = PendingIntent.getBroadcast(context,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            return geofencePendingIntent;
    }

    /**
     * Null entries are skipped, and every other entry must be a c0. scheduleGeofences only passes
     * non-empty lists.
     */
    public final f_2 buildGeofencingRequest(List<e.b.b.b.h.b> geofences) {
        List<c0> update = new ArrayList<c0>();
        if (geofences != null && !geofences.isEmpty()){
            for (e.b.b.b.h.b geofence : geofences) {
                if(geofence!=null){
                  u.j(geofence, "geofence can't be null.");
                  u.c(geofence instanceof c0, "Geofence must be created using Geofence.Builder.");
                  update.add((c0) geofence);
                }
            }
        }
        u.c(!update.isEmpty(), "No geofence has been added to this request.");
        return new f_2(update, 1, "");
    }

    /**
     * tripState is never loaded here. It must already have been loaded by an earlier start request
     * in this instance.
     */
    public final Boolean updateOnTrainState(Intent intent) {
      StatusNotifier.AnalysisState offTrain0 = StatusNotifier.AnalysisState.USEROFFTRAIN_ANALYZEDON, onTrain0 = StatusNotifier.AnalysisState.USERONTRAIN_ANALYZEDON;
      StatusNotifier.AnalysisState userUnknown0 = StatusNotifier.AnalysisState.USERUNKNOWN_ANALYZEDON;
      // The value is boxed from a primitive that defaults to false, so it is never null and the
      // null checks below always pass.
      Boolean user = intent.getBooleanExtra("on_train", false);
      StatusNotifier.AnalysisState offTrain = StatusNotifier.AnalysisState.USEROFFTRAIN_ANALYZEDOFF, onTrain = StatusNotifier.AnalysisState.USERONTRAIN_ANALYZEDOFF;

      // States are grouped by the ordinal of the current analysis state.
      if ( user != null ) {
          // The ordinal groups depend on the declaration order of AnalysisState. Each group keeps
          // the analysis part and swaps in the reported user answer, e.g. an ANALYZEDON state
          // becomes USERONTRAIN_ANALYZEDON or USEROFFTRAIN_ANALYZEDON. Reordering the enum breaks
          // both switches.
          switch (trainState.ordinal()) {
             case 0: case 4: case 7: {
                  trainState = user ? onTrain : offTrain;
             } break;
             case 1: case 3: case 6: {
                  trainState = user ? onTrain0 : offTrain0;
             } break;
            case 2: case 5: case 8: {
                trainState = (user ? StatusNotifier.AnalysisState.USERONTRAIN_ANALYZEDUNKNOWN : StatusNotifier.AnalysisState.USEROFFTRAIN_ANALYZEDUNKNOWN);
            } break;
            default:
                break;
          }
      }
      // These groups split on the user part. An on-train answer at confidence 40 or more raises it
      // by 10, capped at 100 (95 becomes 100). An off-train answer at 60 or less lowers it by 10,
      // floored at 0.
      switch (trainState.ordinal()) {
            case 0: case 1: case 2: {
              if (tripState.confidence >= 40 && user != null && user == true) {
                  tripState.confidence = Math.min(tripState.confidence + 10, 100);
                   StatusNotifier.INSTANCE.publish(onTrain0);
              } else {
                  StatusNotifier.INSTANCE.publish(onTrain);
              }
            } break;
            case 3: case 4: case 5: {
              if (tripState.confidence <= 60 && user != null && user == false) {
                  tripState.confidence = Math.max(tripState.confidence - 10, 0);
                  StatusNotifier.INSTANCE.publish(offTrain);
              } else {
                  StatusNotifier.INSTANCE.publish(offTrain0);
              }
           } break;
          case 6: case 7: case 8: {
              if (tripState.confidence >= 50) StatusNotifier.INSTANCE.publish(userUnknown0);
              else StatusNotifier.INSTANCE.publish(StatusNotifier.AnalysisState.USERUNKNOWN_ANALYZEDOFF);
           } break;
          default:
              break;
      }
      // The stored flag is true when the analysis part is ON, whatever the user answered. It is
      // read from trainState, not from the state just published.
      boolean onTrainUpdate = (trainState==offTrain0 || trainState==onTrain0 || trainState==userUnknown0);
      SharedPreferences.Editor editor = j_2.a(getApplicationContext()).edit();
      editor.putBoolean("userontrain",onTrainUpdate);
      editor.apply();
      return true;
    }

    public final Boolean scheduleGeofences(Intent intent) {
        ComponentName broadcastReceiver = new ComponentName(this, GeoFenceBroadcastReceiver.class);
        // The receiver is enabled before any geofence is registered. DONT_KILL_APP keeps the
        // running process alive through the change.
        getPackageManager().setComponentEnabledSetting(broadcastReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        
        tripState = jo.q0(this);
        Bundle bundle = intent.getBundleExtra("geobundle");
        if ( bundle != null ) {
            ArrayList<Place> places = bundle.getParcelableArrayList("GeoList");
            if (places != null && places.size() >= 1) {
                String trainNo = bundle.getString("trainNo");
                if ( trainNo != null ) {
                    String startDate = bundle.getString("start_date");
                    if (startDate != null) {

                        // A different train or start date starts a fresh trip: confidence 50, not
                        // sticky, no current stop. The same train and date keep their progress.
                        if (!trainNo.contentEquals(tripState.trainNo) ||
                                !startDate.contentEquals(tripState.startDate)) {
                            tripState.trainNo = trainNo;
                            tripState.confidence = 50;
                            tripState.sticky = false;
                            tripState.startDate = startDate;
                            tripState.currentStop = "";
                        }
                        String  srcCode = tripState.srcCode = bundle.getString("srcCode");
                        // Without a source code, the first place's name is used as the source.
                        if ( srcCode == null ) tripState.srcCode = places.get(0).name;
                        String  dstCode = tripState.dstCode = bundle.getString("dstCode");
                        if ( dstCode == null ) tripState.dstCode = "NOCODE";
                        applyToken(tripState, instanceToken);
                        DayRange dayofrun = bundle.getParcelable("dayofrun");
                        int dayoffset = (dayofrun != null) ? TimeUtils.dayOffsetOf(dayofrun) : 0;
                        tripState.lastStopCode = places.get(places.size() - 1).name;
                        jo.N0(this,tripState);
                        
                        List<c0> geoPlaces= new ArrayList<c0>();
                        boolean drop = false;
                        boolean calibrate = true;
                        double first_station_km = 0;
                        // With source NOCODE and no current stop, the window is open from the
                        // first place.
                        if ( tripState.srcCode.contentEquals("NOCODE") && tripState.currentStop.isEmpty()) {
                             drop = true;
                        }
                        // The window runs from the current stop, or from the source when no stop
                        // is set, to the destination. drop is cleared only after the destination
                        // itself has been handled, so the destination is included.
                        for ( Place item : places ) {
                            if (!drop && ( tripState.currentStop.isEmpty() ?
                                    item.name.contentEquals(tripState.srcCode) :
                                    item.name.contentEquals(tripState.currentStop) )) {
                                drop = true;
                            }
                            if (drop && calibrate){
                                // first_station_km comes from the first place in the window, even
                                // if the zone or latitude filter then skips that place. city must
                                // parse as a number; if it does not, this request ends through
                                // onStartGeofencesError.
                                first_station_km = Double.parseDouble(item.city);
                                calibrate = false;
                            }
                            // A place is not registered if its latitude is 0 or its zoneId is
                            // below the day offset. The list stops growing at 99 entries.
                            if (drop && (item.zoneId-dayoffset) >= 0 && item.latitude != 0 ) {
                                    if ( geoPlaces.size() < 99 ) {
                                        int hours_late =0;
                                        // The cast applies to the distance before the integer
                                        // division, so each full 40 km past the first station in
                                        // the window adds one hour. Example: 130.7 km gives 130 /
                                        // 40 = 3, so hours_late = 3 * 3600000 + 14400000 =
                                        // 25200000 ms, seven hours from now.
                                        int missed_run = (int) (Double.parseDouble(item.city) - first_station_km) / 40;
                                        if ( missed_run > 0 ) hours_late = missed_run * 3600000;
                                        hours_late += 14400000;
                                        long expiration;
                                        if (hours_late < 0L) {
                                            expiration = -1L;
                                        } else {
                                            expiration = SystemClock.elapsedRealtime() + hours_late;
                                        }
                                        if (item.name == null) {
                                            throw new IllegalArgumentException("Request ID not set.");
                                        }
                                        if (expiration == Long.MIN_VALUE) {
                                            throw new IllegalArgumentException("Expiration not set.");
                                        }
                                        geoPlaces.add(
                                            new c0(item.name, 3,
                                                    (short)1, item.longitude,
                                                    item.latitude, 300f, expiration, 0,
                                                    -1));
                                    }
                                }
                            if ( item.name.contentEquals(tripState.dstCode) ) drop = false;
                        }
                        if ( geoPlaces.size() > 0 ) {
                          if ( geofencingClient == null ) {
                              geofencingClient = e.b.b.b.h.h_2.b((Context) this);
                          }
                          // Geofences are registered only with fine location permission. Without
                          // it, the place cache and the periodic job below are still updated.
                          if ( PackageManager.PERMISSION_GRANTED == d.i.f.a.a(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                             // Removal and addition use the same cached PendingIntent, so
                             // geofences registered earlier through it are replaced, not
                             // duplicated. The addition runs whether the removal succeeds or
                             // fails.
                             e.b.b.b.l.c0<Void> removeTask = (e.b.b.b.l.c0<Void>) geofencingClient.d(getGeofencePendingIntent(this));
                             removeTask.d(e.b.b.b.l.j_2.a, aVoid -> addGeofences(geoPlaces,aVoid));
                             removeTask.c(e.b.b.b.l.j_2.a, error -> {retryAddGeofences(geoPlaces,error);});
                          }
                          PlaceCache.places = geoPlaces;
                          ComponentName serviceComponent = new ComponentName(this, LocationScheduledJobService.class);
                          // Because the job id is fixed, each schedule call replaces the previous
                          // periodic job instead of adding another. Its geofence extra is
                          // CONFIDENCE, while the location-result jobs set NO.
                          android.app.job.JobInfo.Builder builder = new android.app.job.JobInfo.Builder(1000011, serviceComponent);
                          builder.setRequiresCharging(false);
                          builder.setPeriodic(AlarmManager.INTERVAL_HALF_HOUR);
                          PersistableBundle pBundle = new PersistableBundle();
                          pBundle.putString("geofence", "CONFIDENCE");
                          builder.setExtras(pBundle);
                          android.app.job.JobScheduler tm;
                          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                             tm = this.getSystemService(JobScheduler.class);
                          } else {
                             tm = (android.app.job.JobScheduler) this.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                          }
                          if (tm != null) {
                             tm.schedule(builder.build());
                          }
                       }
                    }
                }
            }
        }
       return true;
    }

    /**
     * A real token always replaces the stored one. A null or NOTOKEN token writes NOTOKEN only
     * when the state has no token, so an earlier real token survives a failed lookup.
     */
    public final void applyToken(TripState state, String token) {
          if  (token!=null && !token.contentEquals("NOTOKEN")) state.token = token;
          else if ( state.token==null ) state.token = "NOTOKEN";
    }

    public final Boolean startLocationUpdates(Context context, Intent intent) {
        tripState = jo.q0(this);
        String trainNo = intent.getStringExtra("trainNo");
        // Confidence and sticky are reset only when the train number changes. Start date, source
        // and destination are always overwritten from the extras, even with null.
        if ( trainNo != null && !trainNo.contentEquals(tripState.trainNo) ) {
              tripState.trainNo = trainNo;
              tripState.confidence = 50;
              tripState.sticky = false;
        }
        tripState.startDate = intent.getStringExtra("start_date");
        tripState.srcCode = intent.getStringExtra("srcCode");
        tripState.dstCode = intent.getStringExtra("dstCode");
        applyToken(tripState, instanceToken);
        e.b.b.b.h.a mFusedLocactiionClient = e.b.b.b.h.h_2.a(context);
        locationRequest = new LocationRequest();
        // Durations are in milliseconds: 5 * 60 * 1000 is 300000, five minutes, and 50 * 60 * 1000
        // is 3000000, fifty minutes.
        LocationRequest.h(5 * 60 * 1000);
        locationRequest.c = (5 * 60 * 1000);
        if (!locationRequest.e_4) locationRequest.d_4 = (long)((5 * 60 * 1000) / 6.0);
        LocationRequest.h(5*60 * 1000);
        locationRequest.e_4= true;
        // This replaces the one-sixth value that may have been stored just above, so d_4 always
        // ends as the full five minutes.
        locationRequest.d_4 = 5 * 60 * 1000;
        locationRequest.b = 100;
        LocationRequest.h(50*60*1000);
        locationRequest.i = 50*60*1000;
        //set Callback for Location Result
        if (geofenceListener == null) {
            geofenceListener = new g_2() {
                @Override
                public void a(LocationResult result) {
                    if (result == null) return;
                    Context context = getApplicationContext();
                    Random generator =new Random();
                    // These ids stay below 100000, so they never clash with the periodic job id
                    // 1000011. If two results draw the same id, the newer job replaces the older
                    // one when that one has not run yet.
                    int n_job_id = generator.nextInt(100000);
                    ComponentName serviceComponent = new ComponentName(context, LocationScheduledJobService.class);
                    android.app.job.JobInfo.Builder builder = new android.app.job.JobInfo.Builder(n_job_id, serviceComponent);
                    // 1000000 ms is about 16.7 minutes.
                    builder.setOverrideDeadline(1000000L);
                    builder.setRequiredNetworkType(android.app.job.JobInfo.NETWORK_TYPE_ANY);
                    builder.setRequiresCharging(false);
                    if ( result.b.size() > 0 ) {
                      int len = result.b.size();
                      String[] latitudes = new String[len];
                      String[] longitudes = new String[len];
                      String[] times = new String[len];
                      boolean[] speeds = new boolean[len];
                      // All fixes in one result share a single timestamp taken when the callback
                      // runs, not each fix's own time.
                      String timestamp = TimeUtils.currentTimestamp();
                      int i =0;
                      for (Location location : result.b) {
                        latitudes[i] = Double.toString(location.getLatitude());
                        longitudes[i] = Double.toString(location.getLongitude());
                        // A fix without a speed counts as not moving.
                        speeds[i] = location.hasSpeed() ? (location.getSpeed() > 0):false;
                        times[i]=timestamp;
                        ++i;
                      }
                      PersistableBundle pBundle = new PersistableBundle();
                      pBundle.putString("geofence", "NO");
                      pBundle.putStringArray("latitude", latitudes);
                      pBundle.putStringArray("longitude", longitudes);
                      pBundle.putStringArray("time", times);
                      // PersistableBundle.putBooleanArray exists only from API 22, so older
                      // devices send no speed array.
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                        pBundle.putBooleanArray("speed", speeds);
                      builder.setExtras(pBundle);
                      android.app.job.JobScheduler tm;
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        tm = context.getSystemService(JobScheduler.class);
                      } else {
                        tm = (android.app.job.JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                      }
                      if (tm != null) {
                        tm.schedule(builder.build());
                      }
                    }
                }
            };
        }
        // Location updates need either fine or coarse permission, while geofences need fine.
        if (PackageManager.PERMISSION_GRANTED == d.i.f.a.a(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
            PackageManager.PERMISSION_GRANTED == d.i.f.a.a(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
             jo.C0(this);
             Looper mainLooper = Looper.getMainLooper();
             y requestWrapper = new y(locationRequest, y.i, null, false, false, false, null);
             // Falls back to the calling thread's looper, which must have been prepared.
             if (mainLooper == null) {
                 u.l(Looper.myLooper() != null, "Can't create handler inside thread that has not called Looper.prepare()");
                 mainLooper = Looper.myLooper();
             }
             u.j(geofenceListener, "Listener must not be null");
             u.j(mainLooper, "Looper must not be null");
             u.j(g_2.class.getSimpleName(), "Listener type must not be null");
             k_2 geoFence = new k_2<>(mainLooper, geofenceListener, g_2.class.getSimpleName());
             m location = new s(geoFence, requestWrapper, geoFence);
             q allLocations= new t(mFusedLocactiionClient, geoFence.c);
             u.i(location);
             u.i(allLocations);
             u.j(location.a.c, "Listener has already been released.");
             u.j(allLocations.a, "Listener has already been released.");
             u.c(location.a.c.equals(allLocations.a), "Listener registration and unregistration methods must be constructed with the same ListenerHolder.");
             e.b.b.b.d.n.k.g_2 apiManager = mFusedLocactiionClient.i;
             i_2<Void> taskSource = new i_2<>();
             t0 registration = new t0(new f0(location, allLocations), taskSource);
             Handler handler = apiManager.n;
             handler.sendMessage(handler.obtainMessage(8, new e0(registration, apiManager.i.get(), mFusedLocactiionClient)));

             jo.N0(this,tripState);
             return true;
        }
        return false;
    }

    /**
     * The service stops only when no accepted request is outstanding. The count is static and
     * shared by all requests.
     */
    public void stopIfIdle() {
           if (pendingRequests <= 0) {
                stopSelf();
            }
    }

    public final void onRequestDone() {
            --pendingRequests;
            stopIfIdle();
    }

    public static void onGeofenceAdded(Void aVoid){
    }

    public static void onGeofenceAddFailed(Exception error){
            error.getMessage();
    }

    public void addGeofences(List geofences, Void aVoid) {
            e.b.b.b.l.c0<Void> addTask = (e.b.b.b.l.c0<Void>) geofencingClient.c(buildGeofencingRequest(geofences), getGeofencePendingIntent(this));
            addTask.d(e.b.b.b.l.j_2.a, LocationService::onGeofenceAdded);
            addTask.c(e.b.b.b.l.j_2.a, LocationService::onGeofenceAddFailed);
    }

    public static void onRetryAdded(Void aVoid){
    }

    public static void onGeofenceRetryFailed(Exception error){
            error.getMessage();
    }

    public void retryAddGeofences(List geofences,  Exception error) {
            e.b.b.b.l.c0<Void> addTask = (e.b.b.b.l.c0<Void>) geofencingClient.c(buildGeofencingRequest(geofences), getGeofencePendingIntent(this));
            addTask.d(e.b.b.b.l.j_2.a, LocationService::onRetryAdded);
            addTask.c(e.b.b.b.l.j_2.a, LocationService::onGeofenceRetryFailed);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
