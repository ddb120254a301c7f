/*
 * Hosts the settings screen. It applies the theme and the localized base context, then adds a
 * SettingsFragment to the fragment container on first creation only.
 */
package com.ralnodex.railapps.view;

import android.content.Context;
import android.os.Bundle;

import com.rail.mumbai.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppHelpers;
import app.dialog.SettingsFragment;

public class SettingsActivity extends AppCompatActivity {
    public FragmentManager fragmentManager;

    public void attachBaseContext(Context base) {
        super.attachBaseContext(AppHelpers.localizedContext(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppHelpers.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        fragmentManager = getSupportFragmentManager();
        // Nothing is added if the layout has no fragment container.
        if (findViewById(R.id.fragmentcontainer) != null) {
            // After recreation the fragment manager restores the existing fragment, so adding
            // another would stack a second copy.
            if (savedInstanceState != null) {
                return;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragmentcontainer, new SettingsFragment());
            transaction.commit();
        }
    }
}
