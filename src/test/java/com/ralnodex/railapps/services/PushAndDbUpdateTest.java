/*
 * Covers two paths: pushes handled by MyFirebaseMessagingService, and MainActivity's database
 * download. A push posts a notification whose tap intent opens MainActivity with a JOBID extra, 13
 * for news and 11 for a new database. A JOBID of 11 leads to a dialog that queues a download. The
 * download test then does DownloadManager's part itself: it fetches the file, marks the request
 * successful and broadcasts completion. The activity then moves the file to a temp database and
 * restarts, and on relaunch it installs the new version.
 */
package com.ralnodex.railapps.services;

import static com.ralnodex.railapps.TestSupport.await;
import static com.ralnodex.railapps.TestSupport.sampleDb;
import static com.ralnodex.railapps.view.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.rail.mumbai.R;
import com.ralnodex.railapps.TestSupport;
import com.ralnodex.railapps.standin.StandInServer;
import com.ralnodex.railapps.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;

import app.event.SignalNotifier;

@RunWith(RobolectricTestRunner.class)
public class PushAndDbUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    @After
    public void forgetDatabase() {
        TestSupport.resetDatabase();
    }

    /** A stand-in db-info server whose database (version 4) is newer than the bundled one (3). */
    private StandInServer serverWithNewerDatabase() throws Exception {
        // pointApp runs first so that every client has an address. The dbapi_url preference is
        // then set to a second server that holds a version 4 database.
        StandInServer.pointApp(app);
        StandInServer newer = new StandInServer(0, sampleDb(app, new File(app.getCacheDir(), "mumbaiDb4.db"), 4, "2026-12-01"));
        prefs.edit().putString("dbapi_url", newer.baseUrl()).commit();
        return newer;
    }

    private static RemoteMessage message(String... entries) {
        Bundle bundle = new Bundle();
        // Entries come in key, value pairs; an odd count throws on entries[i + 1].
        for (int i = 0; i < entries.length; i += 2) bundle.putString(entries[i], entries[i + 1]);
        return new RemoteMessage(bundle);
    }

    private static Intent tapIntent(ShadowNotificationManager notifications) {
        // Both pushes post under id 0, so the second notification replaces the first. Returning
        // null while nothing has been posted yet lets await keep polling.
        Notification notification = notifications.getNotification(0);
        return notification == null ? null : shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushMessagesPostNotificationsThatOpenMainActivity() throws Exception {
        serverWithNewerDatabase();
        // With version 3 installed, the database push has a newer version on the other server to
        // report.
        sampleDb(app, app.getDatabasePath("trainDb.db"), 3, "2026-11-15");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

        service.onMessageReceived(message("topic", "HOLIDAYSEASON", "title", "Holiday trains", "body", "Book early"));
        // The notification is posted some time after onMessageReceived returns, so the check polls
        // until a tap intent exists.
        await(() -> tapIntent(notifications) != null);
        Intent tap = tapIntent(notifications);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(13, tap.getIntExtra("JOBID", 0));
        assertEquals("Book early", tap.getStringExtra("body"));

        // The database push is recognised from its "from" topic and carries no title or body; the
        // notification's text comes from a string resource plus the newer database's date.
        service.onMessageReceived(message("from", "/topics/DBAVAILABLE"));
        await(() -> tapIntent(notifications).getIntExtra("JOBID", 0) == 11);
        tap = tapIntent(notifications);
        assertEquals(app.getString(R.string.new_db_available1), tap.getStringExtra("title"));
        assertTrue(tap.getStringExtra("body").contains("2026-12-01"));

        service.onNewToken("token-1");
        // The stored token is the same "tokenid" preference that the location jobs read as the
        // instance id.
        await(() -> "token-1".equals(prefs.getString("tokenid", null)));
    }

    @Test
    public void downloadInBackgroundFetchesTheNewerDatabaseAndReopensIt() throws Exception {
        StandInServer server = serverWithNewerDatabase();
        MainActivity activity = launch(new Intent(app, MainActivity.class).putExtra("JOBID", 11)
                .putExtra("title", "New train database available").putExtra("body", "New Database dated 2026-12-01"));
        // Waits until the bundled database has been installed. Clearing the started activities
        // afterwards means the next one read is the restart that follows the download.
        await(() -> "3".equals(prefs.getString("dbVer", null)));
        shadowOf(activity).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> activity.downloadReceiver != null);

        // The run plays DownloadManager's part: fetch the file, mark it done, announce it.
        long id = activity.downloadReceiver.downloadId;
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        // The request points at the file on the second server, so the activity asked for the
        // version that the db-info reply named.
        assertEquals(server.baseUrl() + "db/mumbaiDb4.db", request.getUri().toString());
        File downloaded = new File(request.getDestination().getPath());
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            // Files.copy fails if the target already exists, so the destination must be empty when
            // the download starts.
            Files.copy(in, downloaded.toPath());
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        List<Object> signals = new ArrayList<>();
        Observer observer = (o, arg) -> signals.add(arg);
        // The observer is attached only while the broadcast is handled, so any other signals don't
        // enter the list.
        SignalNotifier.instance.addObserver(observer);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        SignalNotifier.instance.deleteObserver(observer);

        // The activity moves the download into trainDb_temp.db and deletes the original file. It
        // sends the two signals in this order.
        assertTrue(app.getDatabasePath("trainDb_temp.db").exists());
        assertFalse(downloaded.exists());
        assertEquals(Arrays.asList(67422, 67411), signals);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // The restart carries no JOBID, so relaunching doesn't show the download dialog again.
        // Launching it is what installs the temp database.
        assertFalse(restart.hasExtra("JOBID"));
        launch(restart);
        await(() -> "4".equals(prefs.getString("dbVer", null)));
        assertEquals("2026-12-01", prefs.getString("dbdate", null));
    }

    @Test
    public void downloadInBackgroundWithTheLatestDatabaseSaysSo() throws Exception {
        // Only the default server is used, and its database is no newer than the bundled one, so
        // the check ends with a toast and no download receiver.
        StandInServer.pointApp(app);
        MainActivity activity = launch(new Intent(app, MainActivity.class).putExtra("JOBID", 11));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "You have latest DB.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, activity.downloadReceiver);
    }
}
