package com.zalvovan.uiview.tos;

import android.app.Activity;
import android.app.Dialog;

/**
 * The terms of service and the privacy policy, each to be agreed to. Agreeing to both is kept
 * through SessionDataManager for the player.
 */
public class TermsOfServiceDialog extends Dialog {
    public boolean isSelectedTermsOfService = false;
    public boolean isSelectedPersonal = false;

    private final String termsOfServiceURL;
    private final String privacyPolicyURL;

    public TermsOfServiceDialog(Activity activity, String termsOfServiceURL, String privacyPolicyURL) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.termsOfServiceURL = termsOfServiceURL;
        this.privacyPolicyURL = privacyPolicyURL;
    }

    public void onResume() {
    }

    public void onConfigurationChanged() {
    }
}
