package com.zalvovan.uiview.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.UIView;
import com.zalvovan.uiview.CommonWebViewConfiguration;

/**
 * A web view on any URL, shown as its configuration says.
 */
public class CommonWebViewDialog extends Dialog {
    private final String url;
    private final CommonWebViewConfiguration configuration;
    private final UIView.UIViewListener listener;
    private WebView webView;

    public CommonWebViewDialog(Activity activity, int theme, String url,
                               CommonWebViewConfiguration configuration, UIView.UIViewListener listener) {
        super(activity, theme);
        this.url = url;
        this.configuration = configuration;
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

    /**
     * Closes the view; the listener hears onClosed.
     */
    public void close() {
        dismiss();
        if (listener != null) {
            listener.onClosed();
        }
    }

    public void onConfigurationChanged() {
    }
}
