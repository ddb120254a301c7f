package app.dialog;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;

import com.rail.mumbai.R;

import d.b.k.k_2;
import d.t.j_2;

import e.b.b.b.g.a.jo;

public class LanguageDialog extends d.m.d.c_2 implements RadioGroup.OnCheckedChangeListener {

    public SharedPreferences prefs;
    public RadioGroup languageGroup;
    /**
     * prefs is set only in B0, so calling this before the dialog is built throws
     * NullPointerException.
     */
    public final void applyLanguage(String langCode) {
        jo.v0(k(), langCode);
        // Recreation is skipped when h() is null, but the flag below is still written.
        if (h() != null)
            h().recreate();
        SharedPreferences.Editor editor = prefs.edit();
        // apply() writes the "recreate" flag asynchronously, after the recreate request has
        // already been made.
        editor.putBoolean("recreate", true);
        editor.apply();
    }

    @Override // d.m.d.c_2
    public Dialog B0(Bundle bundle) {
        prefs = j_2.a(k());
        k_2.a builder = new k_2.a(k0());
        View view = LayoutInflater.from(h()).inflate(R.layout.dialoglanguage, null);
        languageGroup = (RadioGroup) view.findViewById(R.id.RadioGLang);
        ((TextView) view.findViewById(R.id.cancel)).setOnClickListener(this::dismissDialog);
        languageGroup.setOnCheckedChangeListener(this);
        AlertController.b params = builder.a;
        params.u = view;
        params.t = 0;
        params.v = false;
        return builder.a();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            // Two-letter ISO 639-1 language codes: English, Hindi, Kannada, Tamil, Bengali,
            // Marathi, Malayalam, Telugu.
            case R.id.b1:
                applyLanguage("en");
                A0(false, false);
                return;
            case R.id.b2:
                applyLanguage("hi");
                A0(false, false);
                return;
            case R.id.b3:
                applyLanguage("kn");
                A0(false, false);
                return;
            case R.id.b4:
                applyLanguage("ta");
                A0(false, false);
                return;
            case R.id.b5:
                applyLanguage("bn");
                A0(false, false);
                return;
            case R.id.b6:
                applyLanguage("mr");
                A0(false, false);
                return;
            case R.id.b7:
                applyLanguage("ml");
                A0(false, false);
                return;
            case R.id.b8:
                applyLanguage("te");
                A0(false, false);
                return;
            // Other ids do nothing, and the dialog stays open.
            default:
        }
    }

    public void dismissDialog(final View view) {
        Dialog mDialog = this.f0;
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
