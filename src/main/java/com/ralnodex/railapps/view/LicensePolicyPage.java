/*
 * Opens a screen whose WebView loads the privacy policy page with JavaScript and DOM storage
 * enabled; the action bar's up arrow runs the Back behaviour.
 */
package com.ralnodex.railapps.view;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rail.mumbai.R;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppHelpers;

import java.util.Objects;

public class LicensePolicyPage extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppHelpers.applyTheme(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_page_activity);
        // Throws a NullPointerException if the activity has no support action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        WebView webView = findViewById(R.id.webViewLicense);

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // Load License Page
        webView.loadUrl("https://www.policy-site.example/privacypolicy/mumbaisub/privacypolicy.htm");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true reports the up navigation as handled after delegating to the back
        // behaviour.
        onBackPressed();
        return true;
    }
}
