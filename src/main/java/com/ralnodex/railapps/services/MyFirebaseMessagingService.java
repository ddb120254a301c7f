/*
 * Receives Firebase Cloud Messaging pushes and token changes and turns them into Android
 * notifications or a database-update check. onMessageReceived runs handleRemoteMessage on an io
 * thread. That method picks a channel from the sender path or the "topic" data key. It then either
 * posts a news or holiday notification or, for DBAVAILABLE, reads local database information, asks
 * the DB API for a newer database and notifies the user. onNewToken saves a changed token through
 * updateToken. Both callbacks share a lazily created CompositeDisposable holding every
 * subscription they start.
 */
package com.ralnodex.railapps.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.ralnodex.railapps.network.dbapi.DbApiClient;
import com.ralnodex.railapps.network.dbapi.DbApiService;
import com.ralnodex.railapps.network.dbapi.model.DbServerResponse;
import com.ralnodex.railapps.view.MainActivity;
import com.rail.mumbai.R;

import app.model.PlainRecord;
import app.data.repository.TrainRepository;
import app.util.AppUtils;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import io.reactivex.MaybeSource;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Created on first use by either callback, not in a constructor; handleRemoteMessage relies on
     * onMessageReceived having created it before the DB check is added.
     */
    public CompositeDisposable disposables;
    public DbApiService dbApiService;

    public static void logMessageError(Throwable it) throws Exception {

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getFrom();
        if (disposables == null) {
            this.disposables = new CompositeDisposable();
        }

        // The callable runs on an io thread, so handleRemoteMessage and any notification it posts
        // stay off the main thread; its Boolean result is ignored and any exception goes to
        // logMessageError.
        disposables.add(
                Single.fromCallable(() -> handleRemoteMessage(remoteMessage))
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(result -> {
                        }, MyFirebaseMessagingService::logMessageError));
    }

    @Override
    public void onNewToken(String token) {
        if (disposables == null) {
            this.disposables = new CompositeDisposable();
        }

        // Token saving runs on the computation scheduler; the emitted Boolean telling whether the
        // token changed is discarded, and errors go to logTokenError.
        disposables.add(
                Single.fromCallable(() -> updateToken(token))
                        .subscribeOn(Schedulers.computation())
                        .observeOn(Schedulers.computation())
                        .subscribe(result -> {
                        }, MyFirebaseMessagingService::logTokenError));
    }


    public static void logTokenError(Throwable throwable) throws Exception {
        //LOW: Add error logging
    }

    public final void showNotification(String title, String body, String channel, int jobId, NotificationPayload payload) {
        // display notification task

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(body);
        // The timeout is 36 × 1000 × 1000 = 36,000,000 ms, that is 10 hours, after which the
        // notification is cancelled.
        builder.setTimeoutAfter(36 * 1000 * 1000);

        Intent actIntent = new Intent(this, MainActivity.class);
        actIntent.putExtra("JOBID", jobId);
        actIntent.putExtra("title", title);
        actIntent.putExtra("body", body);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for MainActivity,
        // shared with the DB-update notification, and replaces its extras with the latest ones, so
        // tapping an older notification delivers the newest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                actIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        // Add as notification
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is also used by handleDbUpdateResponse, so each notification this service posts
        // replaces the previous one instead of stacking.
        manager.notify(0, builder.build());
    }

    /**
     * Returns false and writes nothing when the stored token, "NOTOKEN" by default, already equals
     * token. Otherwise it saves token asynchronously and returns true.
     */
    public Boolean updateToken(String token) throws Exception {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        String curTokenId = pref.getString("tokenid", "NOTOKEN");

        if (curTokenId.contentEquals(token)) {
            return false;
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        if (token == null) {
            token = "NOTOKEN";
        }
        editor.putString("tokenid", token);
        editor.apply();

        return true;
    }

    /**
     * Builds the DB API request from the app version code and the dbVersion of the first record
     * only; with a null or empty list it makes no request and returns null.
     */
    public MaybeSource<DbServerResponse> checkForDbUpdate(List<PlainRecord> records) throws Exception {
        MaybeSource<DbServerResponse> dbCheck = null;
        // Call the DB API to see if DB is available

        if (records != null && records.size() > 0) {
            dbCheck = dbApiService.checkIfDbUpdateAvailble(
                    AppUtils.getVersionCode(this),
                    records.get(0).dbVersion.toString(),
                    "API_PASSWORD_PLACEHOLDER",
                    "APP_ID_PLACEHOLDER"
            );
        }
        return dbCheck;
    }

    public final void handleDbUpdateResponse(DbServerResponse response) {
        // Received DB Version
        if (response == null) return;
        // Only the string code "3" leads to a notification; any other code is dropped without
        // effect.
        if (response.getResponseCode().contentEquals("3")) {
            String title = getString(R.string.new_db_available1);
            String body = "New Database dated " +
                    response.getNewdbdate() +
                    getString(R.string.new_db_available2);

            // The path reaches MainActivity as the "dbpath" extra with JOBID 11, distinct from the
            // 12 and 13 passed for news and holiday notifications.
            String dbPath = response.getNewdbpath();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "DBAVAILABLE");
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setContentTitle(title);
            builder.setContentText(body);
            builder.setTimeoutAfter(36 * 1000 * 1000);

            Intent actIntent = new Intent(this, MainActivity.class);
            actIntent.putExtra("JOBID", 11);
            actIntent.putExtra("dbpath", dbPath);
            actIntent.putExtra("title", title);
            actIntent.putExtra("body", body);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    actIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);

            // Add as notification
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(0, builder.build());
        } else {
            response.getResponseCode();
        }
    }

    public static void logDbUpdateError(Throwable throwable) throws Exception {
        //LOW: Add error handling
    }


    public final Boolean handleRemoteMessage(RemoteMessage message) {
        String from = message.getFrom();
        String channel = "";
        String[] splits;
        String title = "";
        String body = "";
        // The channel first comes from the sender path: "/topics/RAILNEWS" splits on "/" into "",
        // "topics" and "RAILNEWS", so splits[2] is RAILNEWS; a path with fewer than three parts
        // leaves the channel empty.
        if (from != null && from.length() > 0) {
            splits = from.split("/");
            if (splits.length >= 3) {
                channel = splits[2];
            }
        }
        // Build the data map from the bundle's string extras when it is not set yet
        // (getData does so, leaving out from, message_type, collapse_key, google.* and gcm.* keys).
        Set<Map.Entry<String, String>> entries = message.getData().entrySet();
        for (Map.Entry<String, String> kv : entries) {
            String k = kv.getKey();
            String v = kv.getValue();
            // A "topic" data entry overrides the channel taken from the sender; keys other than
            // topic, body and title are ignored.
            if (k.contentEquals("topic")) channel = v;
            else if (k.contentEquals("body")) body = v;
            else if (k.contentEquals("title")) title = v;
        }
        // Matching is exact and case-sensitive; a channel other than DBAVAILABLE, HOLIDAYSEASON or
        // RAILNEWS posts nothing.
        if (channel.contentEquals("DBAVAILABLE")) {
            // Assigned here because checkForDbUpdate reads this field when the chain runs.
            dbApiService = DbApiClient.getClient(getApplicationContext()).create(DbApiService.class);

            // Check if DB Available
            disposables.add(TrainRepository.getInstance(this)
                    .getDbInformation().subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .flatMap(this::checkForDbUpdate).toSingle()
                    .subscribe(this::handleDbUpdateResponse, MyFirebaseMessagingService::logDbUpdateError));


        } else if (channel.contentEquals("HOLIDAYSEASON")) {
            showNotification(title, body, "HOLIDAYSEASON", 13, null);
        } else if (channel.contentEquals("RAILNEWS")) {
            showNotification(title, body, "RAILNEWS", 12, null);
        }
        return true;
    }

    public static class NotificationPayload {


    }


}
