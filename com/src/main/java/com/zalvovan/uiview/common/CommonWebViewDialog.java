/*
 * Shows a URL in a dialog whose controls and look come from a ForumViewConfiguration. onCreate
 * runs three steps in order. First, setWebContent builds a vertical layout holding the web view
 * over a row of buttons. Next, applyViewConfiguration rearranges that layout around the web view.
 * Last, a WebViewClient replaces the plain one set by setWebContent. applyViewConfiguration finds
 * its layout as the web view's parent, so it must run after setWebContent. Closing through close,
 * the Close button or Back reports onClosed to the listener. The static helpers setWebContent,
 * button and closeButton also work on any plain Dialog.
 */
package com.zalvovan.uiview.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.ForumViewConfiguration;
import com.zalvovan.UIView;
import com.zalvovan.uiview.CommonWebViewConfiguration;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A web view on any URL, shown as its configuration says: a "Close" button, a "Not today" button,
 * a title bar, a controller bar, a progress bar, a floating back button, a border in the stroke
 * colour, the dim behind and the immersive system UI. A page that opens the rewarded URI rewards
 * the player.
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
        // A null configuration falls back to the default flags, so the rest of the class never
        // null-checks it.
        this.configuration = (configuration != null) ? configuration : new CommonWebViewConfiguration(null);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null when the flag is off; setWebContent skips null controls, so no Not today
        // button appears.
        Button notToday = null;
        if (configuration.getViewConfiguration().isUseNotShowToday()) {
            notToday = button(getContext(), "Not today", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves today's date as yyyyMMdd in the device's locale and time zone, under
                    // this URL's key. The application context is used because the dialog's own
                    // context goes away once it is closed.
                    String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
                    CommonWebViewDataManager.saveTransactions(getContext().getApplicationContext(), url, today);
                    close();
                }
            });
        }
        // The row shows Not today, when present, to the left of Close.
        webView = setWebContent(this, url, notToday, button(getContext(), "Close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        }));
        applyViewConfiguration(configuration.getViewConfiguration());
        // Set after setWebContent so it replaces the plain client there. Returning false for other
        // links lets the web view load them itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Uri.equals compares the whole string form, so a link with extra query parameters
                // or a fragment after the rewarded path does not count as a reward.
                if (!CommonWebViewDeepLinkManager.getRewardedUri().equals(Uri.parse(link))) {
                    return false;
                }
                if (listener != null) {
                    listener.onRewarded();
                }
                // Returning true stops the web view from trying to load the rewarded URI.
                return true;
            }
        });
    }

    /**
     * Puts the web view in a frame and adds around it what the flags use: the title bar on top,
     * the progress bar and the floating back button over the page, the controller bar above the
     * buttons; then the border, the dim behind and the immersive system UI.
     */
    private void applyViewConfiguration(ForumViewConfiguration flags) {
        Context context = getContext();
        // Relies on setWebContent having put the web view directly in a vertical LinearLayout.
        LinearLayout layout = (LinearLayout) webView.getParent();
        FrameLayout frame = new FrameLayout(context);
        // A view can have only one parent, so the web view is removed before the frame takes it.
        // The frame then takes the web view's slot at index 0, with zero height and weight 1, so
        // it fills the space above the button row.
        layout.removeView(webView);
        frame.addView(webView);
        layout.addView(frame, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // The title is made even when the title bar is off, because the chrome client below
        // updates it either way.
        final TextView title = new TextView(context);
        title.setText(url);
        title.setSingleLine(true);
        title.setPadding(16, 16, 16, 16);
        title.setBackgroundColor(Color.BLACK);
        if (flags.isUseTitleBar()) {
            layout.addView(title, 0);
        }
        // Made even when not shown, for the same reason as the title.
        final ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        if (flags.isUseProgressBar()) {
            frame.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String text) {
                title.setText(text);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                // For example, 40 keeps the bar visible, and 100 hides it once the page has
                // loaded.
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        if (flags.isUseFloatingBackButton()) {
            frame.addView(button(context, "< Back", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        close();
                    }
                }
            }), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        }
        if (flags.isUseControllerBar()) {
            // Each of the five names is looked up as use plus the name, for example useBack. The
            // button's label also serves as its command in onControllerBar.
            JSONObject buttons = flags.getControllerBarConfiguration().toJSONObject();
            LinearLayout bar = new LinearLayout(context);
            for (String name : new String[]{"Back", "Forward", "Refresh", "Browser", "Share"}) {
                if (buttons.optBoolean("use" + name)) {
                    Button button = button(context, name, onControllerBar);
                    // Zero horizontal padding, with zero width and weight 1, gives the chosen
                    // buttons equal widths across the bar.
                    button.setPadding(0, button.getPaddingTop(), 0, button.getPaddingBottom());
                    bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                }
            }
            // Placed just before the last child, which is always the button row. With the title
            // bar on, the children are title, frame and row, so the bar goes in at index 2.
            layout.addView(bar, layout.getChildCount() - 1);
        }
        GradientDrawable border = new GradientDrawable();
        // parseColor throws IllegalArgumentException on a colour it cannot read, and onCreate then
        // fails.
        border.setStroke(4, Color.parseColor(flags.getStrokeColor()));
        layout.setBackground(border);
        // The padding equals the stroke width, so the content stays inside the border instead of
        // drawing over it.
        layout.setPadding(4, 4, 4, 4);
        if (flags.isUseDim()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Only the USE mode changes the system UI; any other mode leaves it as it is.
        if (flags.getUseImmersiveSticky() == ForumViewConfiguration.ImmersiveMode.USE) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /** The controller bar's buttons, told apart by their words. */
    private final View.OnClickListener onControllerBar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read at click time, so Browser and Share use the page being shown, not the first
            // URL.
            String page = webView.getUrl();
            // The cases must match the labels used in applyViewConfiguration. Share is the only
            // other label, so it falls to default.
            switch (((Button) v).getText().toString()) {
                case "Back":
                    webView.goBack();
                    break;
                case "Forward":
                    webView.goForward();
                    break;
                case "Refresh":
                    webView.reload();
                    break;
                case "Browser":
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
                    break;
                default:
                    Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, page);
                    getContext().startActivity(Intent.createChooser(share, null));
                    break;
            }
        }
    };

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
        // JavaScript is on for every page, including the ads that VirtualAdvertising shows through
        // this method.
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting any WebViewClient keeps link loads inside the web view instead of sending them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout row = new LinearLayout(dialog.getContext());
        for (View control : controls) {
            if (control != null) {
                row.addView(control);
            }
        }
        layout.addView(row);
        // The content is set before loadUrl, so the page starts loading only once the layout is
        // attached to the dialog.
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
                // Only dismisses; it tells no listener itself, so callers hear of it through the
                // dialog's OnDismissListener, as VirtualAdvertising does.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes through close, so the listener hears onClosed just as with the Close button.
        close();
    }

    /**
     * Closes the view; the listener hears onClosed.
     */
    public void close() {
        // Dismissing the dialog directly skips this method, and then the listener is not told.
        dismiss();
        if (listener != null) {
            listener.onClosed();
        }
    }

    public void onConfigurationChanged() {
    }
}
