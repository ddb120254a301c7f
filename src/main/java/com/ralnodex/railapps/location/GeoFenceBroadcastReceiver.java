/*
 * Turns a geofence broadcast into a one-off job for LocationScheduledJobService. The event is read
 * from the intent. If it has no error and carries both triggering geofences and a triggering
 * location, the job's extras get the geofences' request ids, the coordinates as strings, the
 * transition type and a timestamp, and the job is handed to JobScheduler.
 */
package com.ralnodex.railapps.location;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.PersistableBundle;

import app.util.TimeUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;
import java.util.Random;

public class GeoFenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Rebuild the geofencing event from the raw intent extras
        GeofencingEvent geofenceEvent = GeofencingEvent.fromIntent(intent);

        if (geofenceEvent.hasError()) {
            return;
        }

        final ComponentName serviceComponent = new ComponentName(context, LocationScheduledJobService.class);
        // The job id is random, from 0 to 99999. JobScheduler treats a schedule call with an id
        // already in use as a replacement of that job.
        JobInfo.Builder builder = new JobInfo.Builder((new Random()).nextInt(100000), serviceComponent);

        // The deadline is in milliseconds, about 16.7 minutes. If a job runs only because this
        // deadline passed, onStartJob skips it, since it checks isOverrideDeadlineExpired for
        // geofence jobs.
        builder.setOverrideDeadline(1000000);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY); // require any network connection
        builder.setRequiresCharging(false); // we don't care if the device is charging or not

        if (!geofenceEvent.hasError()) {
            int geofenceTransition = geofenceEvent.getGeofenceTransition();

            List<Geofence> triggeringGeofences = geofenceEvent.getTriggeringGeofences();
            if (triggeringGeofences != null) {
                // Request ids are copied in the event's order, one slot per triggering geofence,
                // and are read back as the "triggering" array by processGeofence.
                String[] geofenceRequestIds = new String[triggeringGeofences.size()];
                int i = 0;
                for (Geofence geo : triggeringGeofences) {
                    geofenceRequestIds[i] = geo.getRequestId();
                    i++;
                }
                Location location = geofenceEvent.getTriggeringLocation();
                if (location != null) {
                    PersistableBundle bundle = new PersistableBundle();
                    // The value YES is what makes onStartJob route the job to processGeofence.
                    bundle.putString("geofence", "YES");
                    bundle.putString("latitude", Double.toString(location.getLatitude()));
                    bundle.putString("longitude", Double.toString(location.getLongitude()));
                    bundle.putString("time", TimeUtils.currentTimestamp());
                    bundle.putInt("transition", geofenceTransition);
                    bundle.putStringArray("triggering", geofenceRequestIds);
                    builder.setExtras(bundle);


                    JobScheduler jobScheduler;
                    // getSystemService(Class) exists only from API 23, so older devices look the
                    // service up by its name.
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
