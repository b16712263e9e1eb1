/*
 * Shows the support URL in a web view with a close button, and lets the page pick files through
 * the hosting activity. When the page opens a file chooser, its callback is kept and the chooser
 * intent is started with REQUEST_FILE. The host activity must pass its onActivityResult on to this
 * dialog's onActivityResult, which hands the picked URIs back to the page and forgets the
 * callback.
 */
package com.zalvovan.uiview.customersupport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalvovan.uiview.common.CommonWebViewDialog;

/**
 * The customer support pages in a web view. A file that the page asks for comes back through
 * onActivityResult (request 40828).
 */
public class CustomerSupportDialog extends Dialog {
    public static final int REQUEST_FILE = 40828;
    private final Activity activity;
    private final String url;
    private WebView webView;
    private ValueCallback<Uri[]> filePathCallback;

    public CustomerSupportDialog(Activity activity, int theme, String url) {
        super(activity, theme);
        this.activity = activity;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = CommonWebViewDialog.setWebContent(this, url, CommonWebViewDialog.closeButton(this));
        // Set after setWebContent returns, so from here on this client is the web view's chrome
        // client.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // A later chooser request overwrites the kept callback; returning true tells the
                // web view the answer will come through it.
                filePathCallback = callback;
                activity.startActivityForResult(params.createIntent(), REQUEST_FILE);
                return true;
            }
        });
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onConfigurationChanged() {
    }

    /**
     * Hands the file that the person picked (none when cancelled) to the page that asked.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, and so is a second result after the callback was used;
        // clearing it means each callback is answered at most once.
        if (requestCode == REQUEST_FILE && filePathCallback != null) {
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
    }
}
