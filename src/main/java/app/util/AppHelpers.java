/*
 * Static helpers over two mutable statics, theme and language, and the default SharedPreferences.
 * The language code flows from setLanguage or localizedContext into the language field through
 * languageOf, and applyTheme reads theme, so theme must be set before an activity inflates its
 * views. Recent searches are three JSON slots that addRecentTrain shifts down. loadTripState and
 * saveTripState round-trip a UserLocationState through preference keys, and stopTracking keeps
 * trackedCallback so updates tied to an earlier LocationService callback can still be removed.
 */
package app.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.rail.mumbai.R;

import java.util.Locale;

import app.model.route.Language;

/**
 * The app's own shared helpers: theme, language and locale, recent searches, the busy indicator
 * and the trip state of the location tracking.
 */
public final class AppHelpers {
    /** Language codes in the order of {@link Language}. */
    public static final String[] LANGUAGE_CODES = {"en", "hi", "kn", "ta", "bn", "mr", "ml", "te"};
    public static final String LANGUAGE_KEY = "language";

    /** The current theme; MainActivity sets it from "MYTHEME" at start. */
    public static Theme theme = Theme.THEME_SOFT;
    /**
     * Set from the stored code by every localizedContext call, so this initial value holds only
     * until the first one.
     */
    public static Language language = Language.ENGLISH;

    private AppHelpers() {
    }

    /** The current app language. */
    public static Language getLanguage() {
        return language;
    }

    /** Whether the current theme is a dark one; the default theme follows the system's night mode. */
    public static boolean isDarkTheme() {
        // Reads the system Resources, not an activity's, so THEME_DEFAULT is dark exactly when the
        // device is in night mode; THEME_SOFT is never dark.
        return theme == Theme.THEME_DARK || theme == Theme.THEME_BATTERY_SAVER || (theme == Theme.THEME_DEFAULT
                && (Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
    }

    /** Applies the current theme to an activity, before its views are made. */
    public static void applyTheme(Activity activity, boolean withActionBar) {
        int style;
        // With an action bar only two styles exist: battery saver takes the dark one, since
        // isDarkTheme counts it, and soft takes the light one.
        if (withActionBar) {
            style = isDarkTheme() ? R.style.AppTheme_ActionBar_Dark : R.style.AppTheme_ActionBar;
        } else if (theme == Theme.THEME_DARK || (theme == Theme.THEME_DEFAULT && isDarkTheme())) {
            style = R.style.AppTheme_Dark;
        } else if (theme == Theme.THEME_BATTERY_SAVER) {
            style = R.style.AppTheme_BatterySaver;
        } else if (theme == Theme.THEME_SOFT) {
            style = R.style.AppTheme_Soft;
        } else {
            style = R.style.AppTheme;
        }
        // setTheme must run before setContentView for the style to reach the inflated views.
        activity.setTheme(style);
    }

    /** Stores the chosen language ("en", "hi", ...) and makes it the current one. */
    public static void setLanguage(Context context, String code) {
        // The field changes at once, but resources keep their locale until localizedContext wraps
        // a new context.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LANGUAGE_KEY, code).apply();
        language = languageOf(code);
    }

    /** Wraps a context in the stored language's locale; used from attachBaseContext. */
    public static Context localizedContext(Context base) {
        String code = PreferenceManager.getDefaultSharedPreferences(base).getString(LANGUAGE_KEY, "en");
        language = languageOf(code);
        Locale locale = new Locale(code);
        // Locale.setDefault changes the process-wide default, so formatting everywhere follows the
        // chosen language.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    static Language languageOf(String code) {
        for (int i = 0; i < LANGUAGE_CODES.length; i++) {
            // Index i maps to Language.values()[i]: "ta" at index 3 gives the fourth constant.
            if (LANGUAGE_CODES[i].equals(code)) return Language.values()[i];
        }
        // Unknown codes and null fall back to English; equals on a constant element never throws
        // for null.
        return Language.ENGLISH;
    }

    /** Whether the recent searches (item1 to item3) already hold this train record. */
    public static boolean isRecentTrain(TrainRecord record, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Matches on the exact Gson JSON text, so a record differing in any serialized field is
        // not found.
        String json = new Gson().toJson(record);
        for (String key : new String[]{"item1", "item2", "item3"}) {
            if (json.equals(prefs.getString(key, ""))) return true;
        }
        return false;
    }

    /** Puts a train record first in the recent searches, moving the others down one slot. */
    public static void addRecentTrain(TrainRecord record, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The getString calls see the stored slots, since the editor's puts take effect only at
        // apply; the oldest of three, item3, is dropped.
        prefs.edit()
                .putString("item3", prefs.getString("item2", ""))
                .putString("item2", prefs.getString("item1", ""))
                .putString("item1", new Gson().toJson(record))
                .apply();
    }

    /** Shows a view as busy (spinning) or stops it. */
    public static void showBusy(Activity activity, View view, boolean busy) {
        if (view == null) return;
        // The running animator lives in the view's tag, so a repeat call cancels it instead of
        // stacking a second spin; a tag of another type is left alone.
        if (view.getTag() instanceof Animator) {
            ((Animator) view.getTag()).cancel();
            view.setTag(null);
            view.setRotation(0f);
        }
        if (busy) {
            // One turn per 1000 ms, repeating until a later call cancels it through the tag.
            ObjectAnimator spin = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
            spin.setDuration(1000);
            spin.setRepeatCount(ValueAnimator.INFINITE);
            view.setTag(spin);
            spin.start();
        }
    }

    // Trip state of the location tracking follows.

    /**
     * Loads the trip state from the default preferences. Absent texts load as "" (the token as
     * NOTOKEN, under "tokenid" where the messaging service also keeps it); the confidence and the
     * user's answer come from "confidence" and "userontrain", which the jobs also write directly.
     */
    public static app.core.common.place.UserLocationState loadTripState(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        app.core.common.place.UserLocationState state = new app.core.common.place.UserLocationState();
        state.trainNo = prefs.getString("trip_train", "");
        state.startDate = prefs.getString("trip_start_date", "");
        state.srcCode = prefs.getString("trip_src", "");
        state.dstCode = prefs.getString("trip_dst", "");
        state.token = prefs.getString("tokenid", "NOTOKEN");
        state.currentStop = prefs.getString("trip_current_stop", "");
        state.lastStopCode = prefs.getString("trip_last_stop", "");
        state.confidence = prefs.getInt("confidence", 0);
        state.sticky = prefs.getBoolean("trip_sticky", false);
        state.onTrain = prefs.getBoolean("userontrain", false);
        return state;
    }

    /** Saves the trip state; "userontrain" is left to the on-train update that writes it. */
    public static void saveTripState(Context context, app.core.common.place.UserLocationState state) {
        // A null state writes nothing and keeps the stored trip.
        if (state == null) return;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("trip_train", state.trainNo)
                .putString("trip_start_date", state.startDate)
                .putString("trip_src", state.srcCode)
                .putString("trip_dst", state.dstCode)
                .putString("tokenid", state.token)
                .putString("trip_current_stop", state.currentStop)
                .putString("trip_last_stop", state.lastStopCode)
                .putInt("confidence", state.confidence)
                .putBoolean("trip_sticky", state.sticky)
                .apply();
    }

    /** Raises the confidence that the user is on the train by an amount, up to 100. */
    public static void raiseConfidence(int amount, app.core.common.place.UserLocationState state) {
        // Example: 90 raised by 25 gives 100, not 115; the change stays in memory until
        // saveTripState.
        state.confidence = Math.min(state.confidence + amount, 100);
    }

    /** The location callback a LocationService had when tracking was last stopped or restarted. */
    public static com.google.android.gms.location.LocationCallback trackedCallback;

    /**
     * Stops tracking: the location updates LocationService asked for end, also those of an earlier
     * service instance (each instance starts with a new callback).
     */
    public static void stopTracking(Context context) {
        com.google.android.gms.location.FusedLocationProviderClient client = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context);
        com.google.android.gms.location.LocationCallback callback = com.ralnodex.railapps.location.LocationService.locationCallback;
        // The remembered callback goes first, then the service's current one, so updates from a
        // service restarted in between are also removed.
        if (trackedCallback != null) client.removeLocationUpdates(trackedCallback);
        if (callback != null) client.removeLocationUpdates(callback);
        // Remembered so the next call can still remove it after the service switches to a new
        // callback.
        trackedCallback = callback;
    }

    /** Removes the one geofence with this request id. */
    public static void removeGeofence(Context context, String requestId) {
        // Other geofences stay registered; removal finishes asynchronously through the returned
        // Task.
        com.google.android.gms.location.LocationServices.getGeofencingClient(context).removeGeofences(java.util.Collections.singletonList(requestId));
    }
}
