/*
 * Shows the notice URL in a web view with a close button and tells the listener once the content
 * is in place. When the dialog stops, it clears Notice's called flag so that a later notice call
 * can go through. The host passes onResume on to resume the web view.
 */
package com.zalvovan.uiview.notice;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;

import com.zalvovan.UIView;
import com.zalvovan.uiview.Notice;
import com.zalvovan.uiview.common.CommonWebViewDialog;

/**
 * The notice list: a web view on the notice page; the listener hears it open.
 */
public class NoticeDialog extends Dialog {
    private final String url;
    private final UIView.UIViewListener listener;
    private WebView webView;

    public NoticeDialog(Activity activity, int theme, String url, String gameInfoUrl, UIView.UIViewListener listener) {
        super(activity, theme);
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onOpened fires only after the web content is set, and a null listener is allowed.
        webView = CommonWebViewDialog.setWebContent(this, url, CommonWebViewDialog.closeButton(this));
        if (listener != null) {
            listener.onOpened();
        }
    }

    /**
     * Once the dialog is gone, Notice takes calls again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Notice.getInstance().setIsCalledNotice(false);
    }

    public void onResume() {
        // webView is null until onCreate has run, so an earlier onResume does nothing.
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onConfigurationChanged() {
    }
}
