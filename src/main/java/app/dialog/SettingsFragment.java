package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.preference.Preference;

import com.ralnodex.railapps.view.LicensePolicyPage;

import d.t.f_2;

public class SettingsFragment extends f_2 {

    public String ringtoneUri;

    public boolean openLanguage(Preference preference) {
        LanguageDialog languageDialog = new LanguageDialog();
        languageDialog.C0(j(), "Language");
        return true;
    }

    public boolean openTheme(Preference preference) {
        ThemeDialogFragment themeFragment = new ThemeDialogFragment();
        themeFragment.C0(j(), "Theme");
        return true;
    }

    public boolean openLicense(Preference preference) {
        Intent intent = new Intent(h(), LicensePolicyPage.class);
        y0(intent);
        return true;
    }

    @Override
    public void F(final int requestCode, final int resultCode, Intent data) {
        // Request code 5 must match the code used when the ringtone picker was launched. Other
        // results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            Uri ringUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // The picker returns a null URI when "Silent" is chosen. That clears the stored
            // choice.
            if (ringUri != null) {
                ringtoneUri = ringUri.toString();
            } else {
                ringtoneUri = null;
            }
        }
    }


    @Override
    public void a0() {
        SharedPreferences sharedPreferences = l0().getSharedPreferences("mypref", Context.MODE_PRIVATE);
        // The default "" is used when no ringtone was ever saved.
        ringtoneUri = sharedPreferences.getString("ringtonekey", "");
        E = true;
        // W.i and W.j point at this fragment only between a0 and b0.
        W.i = this;
        W.j = this;
    }

    @Override
    public void b0() {
        SharedPreferences sharedPreferences = l0().getSharedPreferences("mypref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // SharedPreferences treats a null value as a removal of the key.
        editor.putString("ringtonekey", ringtoneUri);
        editor.apply();
        E = true;
        W.i = null;
        W.j = null;
    }

}
