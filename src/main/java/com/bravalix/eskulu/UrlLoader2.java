/*
 * Opens the URL passed as the "url" extra in a full-screen WebView, with a back arrow that closes
 * the screen.
 */
package com.bravalix.eskulu;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page at the "url" extra in a WebView; links inside it open in the same view.
 */
public class UrlLoader2 extends AppCompatActivity {
    ImageView imageViewBack;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_loader2);

        imageViewBack = findViewById(R.id.backArrow);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen straight away, skipping any pages visited inside the WebView.
                finish();
            }
        });
        webView = findViewById(R.id.webView);
        // A default WebViewClient makes the view load clicked links itself instead of passing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
