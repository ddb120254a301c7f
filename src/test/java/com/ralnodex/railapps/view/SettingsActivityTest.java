/*
 * Exercises SettingsActivity and the SettingsFragment held in R.id.fragmentcontainer through the
 * preferences a user taps. Switch preferences write straight to the default shared preferences.
 * The language and theme items open dialog fragments tagged "Language" and "Theme". The radio
 * choice made there is stored, and then the activity is recreated, which the tests see as a new
 * instance from the same controller. The language test also reads a station name from the sample
 * database to show the stored language reaching database lookups, and the privacy item is followed
 * into LicensePolicyPage's WebView.
 */
package com.ralnodex.railapps.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.rail.mumbai.R;
import com.ralnodex.railapps.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import app.data.repository.TrainRepository;
import app.dialog.SettingsFragment;
import app.model.LocalizedText;
import app.train.dao.StationDao;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Starts SettingsActivity as MainActivity's menu does. */
    private ActivityController<SettingsActivity> start() {
        // No extras are added; the screen shows its fragment without any.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // Idling commits the fragment transaction, so the preferences are inflated before
        // findPreference is called.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private SettingsFragment fragment(SettingsActivity activity) {
        // Returns null if no fragment has been committed to the container yet.
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer);
    }

    /** Clicks a preference, then picks a radio button of the dialog it opened. */
    private void pick(SettingsActivity activity, int prefKey, String tag, int radioGroup, int button) {
        fragment(activity).findPreference(activity.getString(prefKey)).performClick();
        // The dialog fragment is shown through a transaction, so the looper must run before
        // findFragmentByTag can see it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((RadioGroup) dialog.getDialog().findViewById(radioGroup)).check(button);
        // Checking the radio button fires the group's listener; idling lets the stored value and
        // the posted recreate take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheNotificationSwitchesMainActivityReads() {
        SettingsActivity activity = start().get();
        SwitchPreferenceCompat news = fragment(activity).findPreference(activity.getString(R.string.railnewsnotify));
        SwitchPreferenceCompat holiday = fragment(activity).findPreference(activity.getString(R.string.holidaybooking));
        // Both switches start on when nothing is stored, so their defaults are true.
        assertTrue(news.isChecked() && holiday.isChecked());
        holiday.performClick();
        // One click turns the holiday switch off and writes false at once; passing true as the
        // default to getBoolean makes a missing write fail the test.
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(activity.getString(R.string.holidaybooking), true));
    }

    @Test
    public void languageDialogStoresHindiAndRecreatesInIt() throws Exception {
        ActivityController<SettingsActivity> controller = start();
        SettingsActivity before = controller.get();
        pick(before, R.string.pref_language, "Language", R.id.RadioGLang, R.id.b2);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(before);
        // Button b2 stores the code "hi" under language and sets the recreate flag.
        assertEquals("hi", prefs.getString("language", null));
        assertTrue(prefs.getBoolean("recreate", false));
        // controller.get() now returns the recreated activity, whose configuration carries the new
        // locale.
        assertNotSame(before, controller.get());
        assertEquals("hi", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // A station from the sample database, copied as MainActivity copies it, now reads in Hindi.
        TestSupport.sampleDb(before, before.getDatabasePath("trainDb.db"), 3, "2026-11-15");
        // The query is forced onto the io scheduler and awaited with blockingGet, and its result
        // is read in the stored language.
        List<LocalizedText> dadar = ((StationDao) TrainRepository.getInstance(before).stationDao)
                .findStationsByCodes(Collections.singletonList("DDR"), 1).subscribeOn(Schedulers.io()).blockingGet();
        assertEquals("दादर", dadar.get(0).getLocalizedText());
        // Resets the database set up above so it does not carry into other tests.
        TestSupport.resetDatabase();
    }

    @Test
    public void themeDialogStoresDarkAndRecreatesInIt() {
        ActivityController<SettingsActivity> controller = start();
        SettingsActivity before = controller.get();
        pick(before, R.string.pref_theme, "Theme", R.id.RadioGTheme, R.id.b3);
        // Button b3 stores theme index 2 under MYTHEME; using -1 as the default makes a missing
        // write fail.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(before).getInt("MYTHEME", -1));
        TypedValue primary = new TypedValue();
        controller.get().getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // The rebuilt activity's theme resolves colorPrimary to the dark palette colour, so the
        // stored theme is applied on recreate.
        assertEquals(before.getColor(R.color.darkPrimary), primary.data);
    }

    @Test
    public void privacyItemOpensThePolicyPage() {
        SettingsActivity activity = start().get();
        fragment(activity).findPreference(activity.getString(R.string.pref_privacy)).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicensePolicyPage.class.getName(), next.getComponent().getClassName());
        // The page is built from the captured intent, so it opens exactly as the settings screen
        // asked.
        LicensePolicyPage page = Robolectric.buildActivity(LicensePolicyPage.class, next).setup().get();
        WebView web = page.findViewById(R.id.webViewLicense);
        assertEquals("https://www.policy-site.example/privacypolicy/mumbaisub/privacypolicy.htm",
                shadowOf(web).getLastLoadedUrl());
    }
}
