/*
 * Shows a web page with JavaScript enabled, loading the URL from the "URL" extra and the toolbar
 * title from the "TITLE" extra.
 */
package com.valrorio.appviewer.activities;

import android.os.Bundle;
import android.webkit.WebViewClient;

import app.databinding.WebviewBinding;

public class WebViewActivity extends BaseActivity {

    private WebviewBinding binding;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        binding = WebviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // A WebViewClient makes links open inside this view instead of being handed to another
        // app.
        binding.webview.setWebViewClient(new WebViewClient());
        binding.webview.getSettings().setJavaScriptEnabled(true);
        binding.webview.loadUrl(getIntent().getStringExtra("URL"));
        binding.toolbarTitle.setText(getIntent().getStringExtra("TITLE"));
    }
}
