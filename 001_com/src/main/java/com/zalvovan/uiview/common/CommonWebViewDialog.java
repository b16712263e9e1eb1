package com.zalvovan.uiview.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.UIView;
import com.zalvovan.uiview.CommonWebViewConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A web view on any URL, shown as its configuration says: a "Close" button, and a "Not today"
 * button when the configuration uses it. A page that opens the rewarded URI rewards the player.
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
        Button notToday = null;
        if (configuration != null && configuration.getViewConfiguration().isUseNotShowToday()) {
            notToday = button(getContext(), "Not today", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
                    CommonWebViewDataManager.saveTransactions(getContext().getApplicationContext(), url, today);
                    close();
                }
            });
        }
        webView = setWebContent(this, url, notToday, button(getContext(), "Close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        }));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (!CommonWebViewDeepLinkManager.getRewardedUri().equals(Uri.parse(link))) {
                    return false;
                }
                if (listener != null) {
                    listener.onRewarded();
                }
                return true;
            }
        });
    }

    /**
     * A button with the text.
     */
    public static Button button(Context context, String text, View.OnClickListener onClick) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(onClick);
        return button;
    }

    /**
     * Makes the dialog's content a web view on the URL with the controls (null ones left out) in a
     * row under it; returns the web view.
     */
    public static WebView setWebContent(Dialog dialog, String url, View... controls) {
        LinearLayout layout = new LinearLayout(dialog.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        WebView webView = new WebView(dialog.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout row = new LinearLayout(dialog.getContext());
        for (View control : controls) {
            if (control != null) {
                row.addView(control);
            }
        }
        layout.addView(row);
        dialog.setContentView(layout);
        webView.loadUrl(url);
        return webView;
    }

    /**
     * A close button that dismisses the dialog.
     */
    public static Button closeButton(final Dialog dialog) {
        return button(dialog.getContext(), "Close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        close();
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
