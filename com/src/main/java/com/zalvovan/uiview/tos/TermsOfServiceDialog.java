/*
 * Builds a full-screen vertical layout with a web view and an agreement check box for the terms of
 * service, the same for the privacy policy, and an OK button that dismisses. Each box's listener
 * writes its own public flag. When the dialog stops, whether through OK or any other dismissal,
 * agreement is saved for the current player only if both flags are set. Otherwise nothing is
 * written, so an agreement saved earlier stays as it was.
 */
package com.zalvovan.uiview.tos;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.uiview.common.CommonWebViewDialog;

/**
 * The terms of service and the privacy policy, each to be agreed to. Agreeing to both is kept
 * through SessionDataManager for the player.
 */
public class TermsOfServiceDialog extends Dialog {
    /**
     * Set by the first check box and read in onStop.
     */
    public boolean isSelectedTermsOfService = false;
    public boolean isSelectedPersonal = false;

    private final String termsOfServiceURL;
    private final String privacyPolicyURL;

    public TermsOfServiceDialog(Activity activity, String termsOfServiceURL, String privacyPolicyURL) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.termsOfServiceURL = termsOfServiceURL;
        this.privacyPolicyURL = privacyPolicyURL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Children stack top to bottom: terms web view, terms box, policy web view, policy box,
        // then the OK button.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        addTerms(layout, termsOfServiceURL, "I agree to the terms of service", new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                isSelectedTermsOfService = isChecked;
            }
        });
        addTerms(layout, privacyPolicyURL, "I agree to the privacy policy", new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                isSelectedPersonal = isChecked;
            }
        });
        layout.addView(CommonWebViewDialog.button(getContext(), "OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        setContentView(layout);
    }

    /**
     * However the dialog goes, agreeing to both is kept for the player.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Both boxes must be ticked at the moment of stopping; ticking one and then unticking it
        // leaves nothing saved.
        if (isSelectedTermsOfService && isSelectedPersonal) {
            SessionDataManager.setAgreeTermsOfService(getContext().getApplicationContext(),
                    SessionImpl.getInstance().getPlayerID(), true);
        }
    }

    /**
     * A web view on the terms (when there is a URL) and the box that agrees to them.
     */
    private void addTerms(LinearLayout layout, String url, String text, CompoundButton.OnCheckedChangeListener listener) {
        // With a null or empty URL only the check box is added for that part.
        if (!TextUtils.isEmpty(url)) {
            WebView webView = new WebView(getContext());
            // A plain WebViewClient keeps link navigation inside this web view instead of handing
            // it to another app.
            webView.setWebViewClient(new WebViewClient());
            // Height 0 with weight 1 makes the web views share the space left after the boxes and
            // the button; with both URLs set, each gets half.
            layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            webView.loadUrl(url);
        }
        CheckBox checkBox = new CheckBox(getContext());
        checkBox.setText(text);
        checkBox.setOnCheckedChangeListener(listener);
        layout.addView(checkBox);
    }

    public void onResume() {
    }

    public void onConfigurationChanged() {
    }
}
