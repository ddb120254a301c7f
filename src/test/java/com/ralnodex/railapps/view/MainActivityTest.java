/*
 * Launches MainActivity with Robolectric, either from the launcher intent or with notification
 * extras. One group of tests covers installing the database on start: copying it from the assets
 * on a first start, swapping in a downloaded temp database, and copying again over a truncated
 * file. Others cover the tabs, menu and drawer actions, the news snackbar, back handling and the
 * permission-denied dialog. The database state is reset before and after each test, and launch is
 * also used by the download tests, which depend on it idling the main looper.
 */
package com.ralnodex.railapps.view;

import static com.ralnodex.railapps.TestSupport.await;
import static com.ralnodex.railapps.TestSupport.resetDatabase;
import static com.ralnodex.railapps.TestSupport.sampleDb;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.rail.mumbai.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import app.dialog.LanguageDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    @After
    public void forgetDatabase() {
        resetDatabase();
    }

    public static MainActivity launch(Intent intent) throws InterruptedException {
        // setup() drives the activity through create, start, resume and visible. The idle that
        // follows runs the tasks those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent launchIntent() {
        // The package manager resolves the app's launcher entry, so the activity starts as it
        // would from the home screen.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void firstStartCopiesTheDatabaseStoresItsInfoAndShowsTheTabs() throws Exception {
        MainActivity activity = launch(launchIntent());
        // The copy and the topic registrations finish after launch returns, so the test polls for
        // the version and for the last registration before checking the rest.
        await(() -> prefs.contains("dbVer") && "REGISTERED".equals(prefs.getString("hldyregistered", null)));
        assertTrue(app.getDatabasePath("trainDb.db").exists());
        assertEquals("2026-11-15", prefs.getString("dbdate", null));
        // Version 3 and its date come from the bundled asset copied on the first start.
        assertEquals("3", prefs.getString("dbVer", null));
        assertEquals("REGISTERED", prefs.getString("notification", null));
        assertEquals("REGISTERED", prefs.getString("newsregistered", null));

        assertNotNull(activity.getSupportActionBar());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.vpager)).getAdapter().getCount());
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.second_frag_title), tabs.getTabAt(1).getText().toString());
        // On Android 11+ the first start asks for fine and coarse location alone, with the code
        // that onRequestPermissionsResult handles.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 10 is the one that onRequestPermissionsResult is called with in the
        // permission-denied test below.
        assertEquals(10, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                request.requestedPermissions);
    }

    @Test
    public void aDownloadedDatabaseWaitingAsTempReplacesTheCurrentOne() throws Exception {
        sampleDb(app, app.getDatabasePath("trainDb.db"), 3, "2026-11-15");
        // With a temp database present, launch installs it in place of the current one and deletes
        // the temp file, so version 4's info replaces version 3's.
        sampleDb(app, app.getDatabasePath("trainDb_temp.db"), 4, "2026-12-01");
        launch(launchIntent());
        await(() -> prefs.contains("dbVer"));
        assertEquals("4", prefs.getString("dbVer", null));
        assertEquals("2026-12-01", prefs.getString("dbdate", null));
        assertFalse(app.getDatabasePath("trainDb_temp.db").exists());
    }

    @Test
    public void aDatabaseLeftByACopyThatFailedPartwayIsCopiedAgain() throws Exception {
        File db = app.getDatabasePath("trainDb.db");
        db.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open("mumbaiDb3.db"); FileOutputStream out = new FileOutputStream(db)) {
            // Only the first 20000 bytes of the asset are written. The loop repeats because read
            // may return fewer bytes than asked for.
            byte[] firstPart = new byte[20000];
            for (int n = 0; n < firstPart.length; ) n += in.read(firstPart, n, firstPart.length - n);
            out.write(firstPart);
        }
        launch(launchIntent());
        await(() -> prefs.contains("dbVer"));
        // The truncated file is replaced by a full copy, whose version 3 is then read back.
        assertEquals("3", prefs.getString("dbVer", null));
    }

    @Test
    public void optionsMenuAndDrawerItems() throws Exception {
        // Each recent search is stored as JSON under an "itemN" key, and this one fills the
        // recent-search list with one entry.
        prefs.edit().putString("item1", "{\"trainNumber\":\"90101\",\"trainName\":\"Churchgate Borivali Slow\"}").commit();
        MainActivity activity = launch(launchIntent());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(1, activity.searchFragment.recentAdapter.getItemCount());

        shadow.clickMenuItem(R.id.clear_search);
        assertFalse(prefs.contains("item1"));
        assertEquals(0, activity.searchFragment.recentAdapter.getItemCount());
        assertEquals("Recent Searches Cleared", ShadowToast.getTextOfLatestToast());

        shadow.clickMenuItem(R.id.language);
        // The dialog fragment is added by a transaction committed later on the main thread, so the
        // looper has to idle before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Language") instanceof LanguageDialog);

        shadow.clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        shadow.clickMenuItem(R.id.news);
        Intent news = shadow.getNextStartedActivity();
        assertEquals(NewsSearchActivity.class.getName(), news.getComponent().getClassName());
        // The news action opens the search screen with a fixed query held in a nested bundle.
        assertEquals("Indian Railway IRCTC", news.getBundleExtra("bundle").getString("NEWSSEARCH"));

        // The drawer offers the same actions.
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The drawer's item is dispatched to the same handler as the options menu item, so it
        // starts the same activity.
        nav.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewsNotificationTapShowsItsBodyInASnackbarUntilOk() throws Exception {
        // JOBID 13 marks a news notification; the activity shows its body in a snackbar.
        Intent intent = new Intent(app, MainActivity.class).putExtra("JOBID", 13)
                .putExtra("title", "Holiday trains").putExtra("body", "Book early for Diwali specials");
        MainActivity activity = launch(intent);
        TextView text = activity.findViewById(R.id.snackbar_text);
        assertEquals("Book early for Diwali specials", text.getText().toString());
        TextView ok = activity.findViewById(R.id.snackbar_action);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once dismissed, the snackbar's view is removed, so the lookup returns null.
        assertNull(activity.findViewById(R.id.snackbar_text));
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() throws Exception {
        MainActivity activity = launch(launchIntent());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening without animation leaves the drawer fully open at once.
        drawer.openDrawer(Gravity.START, false);
        CharSequence title = activity.getSupportActionBar().getTitle();
        activity.onBackPressed();
        // An unchanged title and an activity that is still running show that the first back press
        // was spent on the drawer.
        assertEquals(title, activity.getSupportActionBar().getTitle()); // only the drawer closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the closing slide ends on the next frame
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // With the drawer closed and no back stack, a second back press finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPopsOneFragmentOffTheBackStack() throws Exception {
        MainActivity activity = launch(launchIntent());
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.beginTransaction().add(new Fragment(), "first").addToBackStack(null).commit();
        fragments.beginTransaction().add(new Fragment(), "second").addToBackStack(null).commit();
        // Runs both commits now, so the back stack holds two entries before back is pressed.
        fragments.executePendingTransactions();
        activity.onBackPressed();
        // Back pops only the newest entry, "second", and the activity stays open while entries
        // remain.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fragments.getBackStackEntryCount());
        assertNotNull(fragments.findFragmentByTag("first"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void locationDeniedForGoodLeadsToTheAppSettings() throws Exception {
        MainActivity activity = launch(launchIntent());
        shadowOf(activity).clearNextStartedActivities();
        // Both results are -1, PackageManager.PERMISSION_DENIED, which leads the activity to show
        // a dialog offering the app's settings page.
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{-1, -1});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent names this package through a "package:" URI, so it opens this app's
        // details page.
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
    }
}
