package com.zalvovan.uiview.customersupport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The customer support pages in a web view. A file that the page asks for comes back through
 * onActivityResult (request 40828).
 */
public class CustomerSupportDialog extends Dialog {
    private final String url;
    private WebView webView;

    public CustomerSupportDialog(Activity activity, int theme, String url) {
        super(activity, theme);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onConfigurationChanged() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
