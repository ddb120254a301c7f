package app.util;

import android.content.Context;
import android.os.RemoteException;
import android.widget.LinearLayout;

import com.google.android.gms.ads.MobileAds;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdsHelper {

    /**
     * Set once the SDK reports it is initialized; showBanner does nothing until it is true.
     */
    public static boolean initialized;

    // initializes the mobile ads SDK through its settings manager
    public static void initialize(Context context) {
        if (!initialized) {
            MobileAds.initialize(context, status -> initialized = true);
        }
    }

    public static void showBanner(Context context, LinearLayout bannerAdLayout, String unitId) {
        if (!initialized)
            return;
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(unitId);
        // Adds and loads a banner only into an empty layout, so repeat calls never stack ads.
        if (bannerAdLayout.getChildCount() == 0) {
            bannerAdLayout.addView(adView);
            adView.loadAd(adRequest);
        }
    }
}
