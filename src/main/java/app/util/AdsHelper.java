package app.util;

import android.content.Context;
import android.os.RemoteException;
import android.widget.LinearLayout;

import d.z.u;

import e.b.b.b.a.m;
import e.b.b.b.g.a.bn;
import e.b.b.b.g.a.ei2;
import e.b.b.b.g.a.ij2;
import e.b.b.b.g.a.il2;
import e.b.b.b.g.a.nk2;
import e.b.b.b.g.a.pk2;
import e.b.b.b.g.a.qk2;
import e.b.b.b.g.a.ra;
import e.b.b.b.g.a.sk2;
import e.b.b.b.g.a.wa;
import e.b.b.b.g.a.z;

public class AdsHelper {

    /**
     * initialize never sets this; showBanner does nothing until it is true.
     */
    public static boolean initialized;

    // initializes the mobile ads SDK through its settings manager
    public static void initialize(Context context) {
        if (!initialized) {
            e.b.b.b.a.u.c_2 listener = new e.b.b.b.a.u.c_2() {};
            nk2 settingManager = nk2.c();
            // The manager's flag is checked and set under this lock, so the block below runs at
            // most once once it reaches the assignment.
            synchronized (settingManager.a_4) {
                if (!settingManager.c) {
                    // A null context is rejected only on the first, uninitialized call.
                    if (context == null) {
                        throw new IllegalArgumentException("Context cannot be null.");
                    }
                    try {
                        if (ra.b == null) {
                            ra.b = new ra();
                        }
                        ra.b.b(context, null);
                        settingManager.b(context);
                        settingManager.c = true;
                        settingManager.b.F4(settingManager.new a(listener, null));
                        settingManager.b.P4(new wa());
                        settingManager.b.N0();
                        ij2 service = settingManager.b;
                        qk2 initTask = new qk2(settingManager, context);
                        service.J7(null, new e.b.b.b.e.b<>(initTask));
                        if (settingManager.e_4.a != -1 || settingManager.e_4.b != -1) {
                            m requestConfiguration = settingManager.e_4;
                            try {
                                settingManager.b.K3(new il2(requestConfiguration));
                            } catch (RemoteException ex) {
                                u.q1("Unable to set request configuration parcel.", ex);
                            }
                        }
                        z.a(context);
                        e.b.b.b.g.a.m<Boolean> flag = z.r2;
                        if (!ei2.j.f.a(flag).booleanValue() && !settingManager.a().endsWith("0")) {
                            u.x1("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                            settingManager.f = new sk2(settingManager);
                            bn.b.post(new pk2(settingManager, listener));
                        }
                    } catch (RemoteException ex) {
                        u.r1("MobileAdsSettingManager initialization failed", ex);
                    }
                }
            }
        }
    }

    public static void showBanner(Context context, LinearLayout bannerAdLayout, String unitId) {
        if (!initialized)
            return;
        e.b.b.b.a.d_2.a adRequestBuilder = new e.b.b.b.a.d_2.a();
        e.b.b.b.a.d_2 adRequest = new e.b.b.b.a.d_2(adRequestBuilder, null);
        e.b.b.b.a.g_2 adView = new e.b.b.b.a.g_2(context);
        adView.setAdSize(e.b.b.b.a.e_2.f);
        adView.setAdUnitId(unitId);
        // Adds and loads a banner only into an empty layout, so repeat calls never stack ads.
        if (bannerAdLayout.getChildCount() == 0) {
            bannerAdLayout.addView(adView);
            adView.a(adRequest);
        }
    }
}
