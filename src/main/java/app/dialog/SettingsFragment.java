/*
 * Shows the app settings from the preferences XML and opens a language dialog, a theme dialog or
 * the license page when the matching entry is clicked. It also keeps a ringtone URI string: loaded
 * from "mypref" in onStart, replaced by a picker result with request code 5, and written back in
 * onStop, in the same file SeatAvailFragment uses for stations.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;

import com.ralnodex.railapps.view.LicensePolicyPage;
import com.rail.mumbai.R;

import androidx.preference.PreferenceFragmentCompat;

public class SettingsFragment extends PreferenceFragmentCompat {

    public String ringtoneUri;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        // findPreference returns null for a key missing from the XML, so each of these keys must
        // exist there.
        findPreference(getString(R.string.pref_language)).setOnPreferenceClickListener(this::openLanguage);
        findPreference(getString(R.string.pref_theme)).setOnPreferenceClickListener(this::openTheme);
        findPreference(getString(R.string.pref_privacy)).setOnPreferenceClickListener(this::openLicense);
    }

    public boolean openLanguage(Preference preference) {
        LanguageDialog languageDialog = new LanguageDialog();
        languageDialog.show(getParentFragmentManager(), "Language");
        // Returning true marks the click as handled.
        return true;
    }

    public boolean openTheme(Preference preference) {
        ThemeDialogFragment themeFragment = new ThemeDialogFragment();
        themeFragment.show(getParentFragmentManager(), "Theme");
        return true;
    }

    public boolean openLicense(Preference preference) {
        Intent intent = new Intent(getActivity(), LicensePolicyPage.class);
        startActivity(intent);
        return true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            Uri ringUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (ringUri != null) {
                ringtoneUri = ringUri.toString();
            } else {
                // A null URI, such as a silent pick, leaves the field null, and putString with
                // null in onStop removes the key, so the next onStart reads "".
                ringtoneUri = null;
            }
        }
    }


    @Override
    public void onStart() {
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
        // Falls back to "" when the key is absent.
        ringtoneUri = sharedPreferences.getString("ringtonekey", "");
        // The preference manager calls back to this fragment only between onStart and onStop.
        super.onStart();
    }

    @Override
    public void onStop() {
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ringtonekey", ringtoneUri);
        editor.apply();
        super.onStop();
    }

}
