package com.ralnodex.railapps.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.rail.mumbai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.model.LocalizedText;

/** The enquiry pages, started with the extras PnrFragment and SeatAvailFragment send. */
@RunWith(RobolectricTestRunner.class)
public class OfficialRailActivityTest {

    private static OfficialRailActivity start(Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfficialRailActivity.class).putExtras(extras);
        return Robolectric.buildActivity(OfficialRailActivity.class, intent).setup().get();
    }

    private static LocalizedText station(String code, String name) {
        LocalizedText station = new LocalizedText();
        station.label = code;
        station.fallbackText = name;
        return station;
    }

    @Test
    public void pnrPageIsLoadedThenFilledByScript() {
        Bundle extras = new Bundle();
        extras.putSerializable("pnrNum", "1234567890");
        WebView view = start(extras).findViewById(R.id.webView);
        ShadowWebView web = shadowOf(view);
        assertEquals("http://www.indianrail.gov.in/enquiry/PNR/PnrEnquiry.html?locale=en", web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        assertEquals("javascript:document.getElementById('inputPnrNo').value=\"1234567890\"",
                web.getLastEvaluatedJavascript());
    }

    @Test
    public void stationPairLoadsTrainsBetweenStationsPageWithBothNames() {
        Bundle extras = new Bundle();
        extras.putParcelable("Stationsrcobj", station("DDR", "Dadar"));
        extras.putParcelable("Stationdestobj", station("BVI", "Borivali"));
        OfficialRailActivity activity = start(extras);
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webView));
        assertEquals("http://www.indianrail.gov.in/enquiry/TBIS/TrainBetweenImportantStations.html?locale=en",
                web.getLastLoadedUrl());
        assertEquals("javascript:document.getElementById('sourceStation').value=\"DADAR - DDR\";\n", activity.sourceScript);
        assertEquals("javascript:document.getElementById('destinationStation').value=\"BORIVALI - BVI\";\n",
                activity.destinationScript);
    }
}
