/*
 * Opens rail enquiry web pages in a WebView and fills in their forms. A pnrNum extra loads the PNR
 * enquiry page, and a pair of station parcelables loads the trains-between-stations page. The
 * fill-in scripts are built in onCreate and run by the WebViewClient when a page finishes loading,
 * so the target input elements exist when the values are set.
 */
package com.ralnodex.railapps.view;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rail.mumbai.R;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppHelpers;
import app.model.LocalizedText;
import app.dialog.NoOpValueCallback;

import org.json.JSONObject;

public class OfficialRailActivity extends AppCompatActivity {
    /**
     * Replaced only when a pnrNum extra is present; onPageFinished evaluates it after every page
     * load.
     */
    public String pnrScript = "";
    public String sourceScript = "";
    public String destinationScript = "";
    public String sourceStation;
    public String destinationStation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppHelpers.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.getAllowContentAccess();
        settings.supportMultipleWindows();
        settings.setAllowContentAccess(true);
        Intent intent = getIntent();
        final String pnrNum = intent.getStringExtra("pnrNum");
        final LocalizedText sourceObj = intent.getParcelableExtra("Stationsrcobj");
        final LocalizedText destinationObj = intent.getParcelableExtra("Stationdestobj");
        // values are inserted into the scripts as quoted JavaScript strings
        if (pnrNum != null) {
            // JSONObject.quote wraps the trimmed number in double quotes and escapes quotes and
            // backslashes, so the value stays a single JavaScript string literal.
            pnrScript = "javascript:document.getElementById('inputPnrNo').value="
                    + JSONObject.quote(pnrNum.trim());
            webView.loadUrl("http://www.indianrail.gov.in/enquiry/PNR/PnrEnquiry.html?locale=en");
        }
        if (sourceObj != null && destinationObj != null) {
            // Station text has the form "<LOCALIZED NAME> - <label>", with only the localized name
            // upper-cased.
            sourceStation = sourceObj.getLocalizedText().toUpperCase() + " - " + sourceObj.label;
            destinationStation = destinationObj.getLocalizedText().toUpperCase() + " - " + destinationObj.label;
            sourceScript =
                    "javascript:document.getElementById('sourceStation').value="
                            + JSONObject.quote(sourceStation) + ";\n";
            destinationScript =
                    "javascript:document.getElementById('destinationStation').value="
                            + JSONObject.quote(destinationStation) + ";\n";
            webView.loadUrl("http://www.indianrail.gov.in/enquiry/TBIS/TrainBetweenImportantStations.html?locale=en");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return false;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The station scripts run only when both station extras were given; the PNR script
                // always runs.
                if (sourceObj != null && destinationObj != null) {
                    view.evaluateJavascript(sourceScript, NoOpValueCallback.INSTANCE);
                    view.evaluateJavascript(destinationScript, NoOpValueCallback.INSTANCE);
                }
                view.evaluateJavascript(pnrScript, NoOpValueCallback.INSTANCE);
            }
        });
    }
}
