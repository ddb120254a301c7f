package com.ralnodex.railapps.view;

import android.content.Context;
import android.os.Bundle;

import com.rail.mumbai.R;

import d.b.k.l;
import d.m.d.a0;
import d.m.d.r;

import e.b.b.b.g.a.jo;
import app.dialog.SettingsFragment;

public class SettingsActivity extends l {
    public r fragmentManager;

    public void attachBaseContext(Context base) {
        super.attachBaseContext(jo.l0(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        jo.w0(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        fragmentManager = r();
        // On recreation the existing fragment is restored, so adding another would duplicate it.
        // The fragment is added only when the layout has the container.
        if (findViewById(R.id.fragmentcontainer) != null) {
            if (savedInstanceState != null) {
                return;
            }
            a0 transaction = new d.m.d.a(fragmentManager);
            transaction.b(R.id.fragmentcontainer, new SettingsFragment());
            transaction.d();
        }
    }
}
