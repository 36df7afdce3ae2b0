/*
 * Shows the bundled privacy policy HTML from the app's assets in a WebView with JavaScript
 * enabled. The back arrow runs the normal back handling, which closes this page.
 */
package com.dorrabex.stepbysteppolicesuit;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_privacy);

        WebView webView = findViewById(R.id.webPolicy);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/privacypolicy.html");
        findViewById(R.id.ivPrev).setOnClickListener(v -> onCloseClicked(v));

    }

    private void onCloseClicked(View v) {
        onBackPressed();
    }
}
