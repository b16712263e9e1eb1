/*
 * Shows the coupon URL in a dialog whose content is a web view with a close button, which
 * CommonWebViewDialog.setWebContent builds in onCreate. The host passes its onResume on to this
 * dialog so the web view resumes.
 */
package com.zalvovan.uiview.coupon;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;

import com.zalvovan.UIView;
import com.zalvovan.uiview.common.CommonWebViewDialog;

/**
 * The coupon page in a web view.
 */
public class CouponDialog extends Dialog {
    private final String url;
    private WebView webView;

    public CouponDialog(Activity activity, int theme, String url, String gameInfoUrl, UIView.UIViewListener listener) {
        super(activity, theme);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // webView stays null until this runs, which is why onResume checks it first.
        webView = CommonWebViewDialog.setWebContent(this, url, CommonWebViewDialog.closeButton(this));
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onConfigurationChanged() {
    }
}
