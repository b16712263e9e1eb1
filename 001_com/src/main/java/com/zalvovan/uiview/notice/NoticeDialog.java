package com.zalvovan.uiview.notice;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.UIView;

/**
 * The notice list: a web view on the notice page.
 */
public class NoticeDialog extends Dialog {
    private final String url;
    private final String gameInfoUrl;
    private final UIView.UIViewListener listener;
    private WebView webView;

    public NoticeDialog(Activity activity, int theme, String url, String gameInfoUrl, UIView.UIViewListener listener) {
        super(activity, theme);
        this.url = url;
        this.gameInfoUrl = gameInfoUrl;
        this.listener = listener;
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
}
