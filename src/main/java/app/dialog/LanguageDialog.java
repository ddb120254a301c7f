/*
 * Lets the user pick an app language from a radio list. Each choice passes a language code to
 * applyLanguage, which sets the language through AppHelpers, recreates the host activity and
 * stores a "recreate" flag in default shared preferences. After that the dialog dismisses. prefs
 * is assigned in onCreateDialog, so that method must run before any choice is applied.
 */
package app.dialog;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.rail.mumbai.R;

import androidx.preference.PreferenceManager;

import app.util.AppHelpers;

public class LanguageDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Default shared preferences, assigned when the dialog is built.
     */
    public SharedPreferences prefs;
    public RadioGroup languageGroup;
    /**
     * prefs is set only in onCreateDialog, so calling this before the dialog is built throws
     * NullPointerException.
     */
    public final void applyLanguage(String langCode) {
        AppHelpers.setLanguage(getContext(), langCode);
        // Recreation is skipped when getActivity() is null, but the flag below is still written.
        if (getActivity() != null)
            getActivity().recreate();
        SharedPreferences.Editor editor = prefs.edit();
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.putBoolean("recreate", true);
        editor.apply();
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialoglanguage, null);
        languageGroup = view.findViewById(R.id.RadioGLang);
        view.findViewById(R.id.cancel).setOnClickListener(this::dismissDialog);
        languageGroup.setOnCheckedChangeListener(this);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The codes are ISO 639-1 language codes: English, Hindi, Kannada, Tamil, Bengali,
        // Marathi, Malayalam and Telugu, in button order.
        switch (checkedId) {
            case R.id.b1:
                applyLanguage("en");
                dismiss();
                return;
            case R.id.b2:
                applyLanguage("hi");
                dismiss();
                return;
            case R.id.b3:
                applyLanguage("kn");
                dismiss();
                return;
            case R.id.b4:
                applyLanguage("ta");
                dismiss();
                return;
            case R.id.b5:
                applyLanguage("bn");
                dismiss();
                return;
            case R.id.b6:
                applyLanguage("mr");
                dismiss();
                return;
            case R.id.b7:
                applyLanguage("ml");
                dismiss();
                return;
            case R.id.b8:
                applyLanguage("te");
                dismiss();
                return;
            // Any other id leaves the language unchanged and the dialog open.
            default:
        }
    }

    public void dismissDialog(final View view) {
        Dialog mDialog = getDialog();
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
