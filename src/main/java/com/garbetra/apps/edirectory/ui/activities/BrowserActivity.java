package com.garbetra.apps.edirectory.ui.activities;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbetra.apps.edirectory.ui.BaseActivity;

/**
 * In-app browser: shows the page of the intent's data URL. Links followed on the page stay in
 * this screen.
 */
public class BrowserActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Having any WebViewClient is what keeps followed links inside this WebView. Its callbacks
        // also drive the progress bar.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgressBar();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgressBar();
            }
        });
        setContentView(mWebView);

        // Without data, the screen stays blank and no title is set.
        Uri uri = getIntent().getData();
        if (uri != null) {
            // The host of the starting URL becomes the title and stays there as links are
            // followed.
            getSupportActionBar().setTitle(uri.getHost());
            mWebView.loadUrl(uri.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the pages visited here before leaving the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
