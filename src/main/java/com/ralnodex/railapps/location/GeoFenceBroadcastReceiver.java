package com.ralnodex.railapps.location;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Parcel;
import android.os.PersistableBundle;

import app.util.TimeUtils;

import e.b.b.b.g.g.c0;
import e.b.b.b.h.b;
import e.b.b.b.h.e_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GeoFenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Rebuild the geofencing event from the raw intent extras
        e_2 geofenceEvent = null;
        if (intent != null) {
            int errorCode = intent.getIntExtra("gms_error_code", -1);
            int transitionType = intent.getIntExtra("com.google.android.location.intent.extra.transition", -1);
            // Only transition codes 1, 2 and 4 are kept; anything else, including a missing extra,
            // becomes -1, which the job service handles as neither entered nor exited.
            if (transitionType != 1 && transitionType != 2 && transitionType != 4) {
                transitionType = -1;
            }
            ArrayList<b> geofences = null;
            ArrayList<?> serializedGeofences = (ArrayList<?>) intent.getSerializableExtra("com.google.android.location.intent.extra.geofence_list");
            if (serializedGeofences != null) {
                geofences = new ArrayList<>(serializedGeofences.size());
                for (Object item : serializedGeofences) {
                    // Each list item is a marshalled parcel. The position must be reset to 0 after
                    // unmarshall, which leaves it at the end, or createFromParcel reads nothing.
                    byte[] bytes = (byte[]) item;
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(bytes, 0, bytes.length);
                    parcel.setDataPosition(0);
                    c0 geofence = c0.CREATOR.createFromParcel(parcel);
                    // Recycle only after the geofence has been built, since the parcel returns to
                    // the shared pool.
                    parcel.recycle();
                    geofences.add(geofence);
                }
            }
            Location triggeringLocation = (Location) intent.getParcelableExtra("com.google.android.location.intent.extra.triggering_location");
            geofenceEvent = new e_2(errorCode, transitionType, geofences, triggeringLocation);
        }

        if (geofenceEvent.a != -1) {
            return;
        }

        final ComponentName serviceComponent = new ComponentName(context, LocationScheduledJobService.class);
        // Random id below 100000. Scheduling with an id that is already pending replaces that job.
        JobInfo.Builder builder = new JobInfo.Builder((new Random()).nextInt(100000), serviceComponent);

        // 1000000 ms is about 16.7 minutes. The service skips geofence handling once this deadline
        // has expired.
        builder.setOverrideDeadline(1000000);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY); // require any network connection
        builder.setRequiresCharging(false); // we don't care if the device is charging or not

        if (geofenceEvent.a == -1) {
            int geofenceTransition = geofenceEvent.b;

            List<b> triggeringGeofences = geofenceEvent.c;
            if (triggeringGeofences != null) {
                String[] geofenceRequestIds = new String[triggeringGeofences.size()];
                int i = 0;
                for (b geo : triggeringGeofences) {
                    geofenceRequestIds[i] = geo.getRequestId();
                    i++;
                }
                Location location = geofenceEvent.d;
                // No job is scheduled unless both the geofence list and the triggering location
                // are present.
                if (location != null) {
                    PersistableBundle bundle = new PersistableBundle();
                    // "YES" routes the job to processGeofence in LocationScheduledJobService.
                    bundle.putString("geofence", "YES");
                    bundle.putString("latitude", Double.toString(location.getLatitude()));
                    bundle.putString("longitude", Double.toString(location.getLongitude()));
                    // The time is taken when the broadcast arrives, not from the location fix.
                    bundle.putString("time", TimeUtils.currentTimestamp());
                    bundle.putInt("transition", geofenceTransition);
                    bundle.putStringArray("triggering", geofenceRequestIds);
                    builder.setExtras(bundle);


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
        }
    }
}
