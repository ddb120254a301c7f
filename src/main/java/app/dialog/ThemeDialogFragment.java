/*
 * Shows a dialog of five theme radio buttons and applies the one that is checked. onCreateDialog
 * loads the default preferences into prefs, inflates the layout, wires the cancel text to
 * dismissDialog and wires the radio group to onCheckedChanged. onCheckedChanged calls applyTheme
 * and then dismisses. applyTheme writes through prefs, so it relies on onCreateDialog having run
 * first.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.rail.mumbai.R;

import app.util.AppHelpers;
import app.util.Theme;

public class ThemeDialogFragment extends DialogFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Set in onCreateDialog and read by applyTheme to write the "recreate" flag.
     */
    public SharedPreferences prefs;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // Inflated with a null parent because the AlertDialog supplies the window for this view.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialogtheme, null);
        RadioGroup radioGroup = view.findViewById(R.id.RadioGTheme);
        TextView cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this::dismissDialog);
        radioGroup.setOnCheckedChangeListener(this);
        builder.setView(view);
        return builder.create();
    }

    /**
     * getDialog returns null when no dialog is showing, so the check avoids dismissing nothing.
     */
    public void dismissDialog(View view) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Saves the theme code under "MYTHEME" only when it differs from AppHelpers.theme. It still recreates the
     * activity and sets "recreate" every time. Both writes go to the default preferences.
     */
    public final void applyTheme(Theme theme) {
        final Context context = requireContext();
        if (theme != AppHelpers.theme) {
            AppHelpers.theme = theme;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt("MYTHEME", AppHelpers.theme.code);
            editor.apply();
        }
        // The activity is recreated only while the fragment is attached; the flag below is written
        // either way.
        if (getActivity() != null)
            getActivity().recreate();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("recreate", true);
        editor.apply();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than b1 to b5 do nothing; each match applies its theme and then closes the
        // dialog.
        switch (checkedId) {
            case R.id.b1:
                applyTheme(Theme.THEME_LIGHT);
                dismiss();
                break;
            case R.id.b2:
                applyTheme(Theme.THEME_SOFT);
                dismiss();
                break;
            case R.id.b3:
                applyTheme(Theme.THEME_DARK);
                dismiss();
                break;
            case R.id.b4:
                applyTheme(Theme.THEME_BATTERY_SAVER);
                dismiss();
                break;
            case R.id.b5:
                applyTheme(Theme.THEME_DEFAULT);
                dismiss();
                break;
        }
    }
}
