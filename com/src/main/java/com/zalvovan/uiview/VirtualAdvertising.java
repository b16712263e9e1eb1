/*
 * Shows at most one ad at a time, tracked in the static adDialog, and gates ads with the static
 * enabled flag. show asks the ad server for an ad, using the session's virtualAdUrl with the game
 * code and player ID added as query parameters, and then opens the returned adUrl in a translucent
 * dialog with a close button. The enabled flag is checked both before the request and when the
 * answer arrives, so an ad that arrives after ads were turned off is never shown. Every path that
 * closes an ad (setEnabled(false), close, onDestroy) goes through dismiss.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.common.CommonWebViewDialog;

import org.json.JSONObject;

/**
 * The game's virtual advertising: UIView.show(VIRTUAL_AD, ...) asks the ad server
 * (virtualAdUrl) for an ad and shows its page over the game while ads are enabled.
 */
public class VirtualAdvertising implements IUIView {
    private static final String TAG = VirtualAdvertising.class.getName();

    /**
     * The ads' UIView location.
     */
    public static int VIRTUAL_AD;

    /**
     * Ads start enabled, so show works without a prior setEnabled(true).
     */
    private static boolean enabled = true;
    private static Dialog adDialog;

    /**
     * Turns the ads on or off; turning them off dismisses the one shown.
     */
    public static void setEnabled(boolean enable) {
        Log.APICalled("void VirtualAdvertising.setEnabled()", "enable : " + enable);
        enabled = enable;
        if (!enable) {
            dismiss();
        }
    }

    /**
     * Closes the ad that is shown, if any.
     */
    public static void dismiss() {
        Log.APICalled("void VirtualAdvertising.dismiss()", "");
        if (adDialog != null && adDialog.isShowing()) {
            adDialog.dismiss();
        }
    }

    @Override
    public void setLocation(int start, int end) {
        // Only the first location is kept; end is ignored, so this plug-in answers to one
        // location.
        VIRTUAL_AD = start;
    }

    /**
     * Shows the server's ad; fails while ads are disabled or when the server has none.
     */
    @Override
    public void show(int location, final UIView.UIViewListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        // A missing activity fails the same way as disabled ads, because the ad dialog needs an
        // activity to attach to.
        if (!enabled || activity == null) {
            Log.w(TAG, "ads are disabled");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        SessionImpl session = SessionImpl.getInstance();
        String url = Uri.parse(String.valueOf(session.getUrl("virtualAdUrl"))).buildUpon()
                .appendQueryParameter("gameCode", com.zalvovan.Configuration.getGameCode())
                .appendQueryParameter("playerId", session.getPlayerID()).build().toString();
        // The params are null, so request sends a GET and adds nothing to them; the game code and
        // player ID reach the server only through the query string built above.
        HttpAsyncTask.request(url, null, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                // Only adUrl decides whether an ad is shown. On a network or parse failure,
                // request passes an empty JSON, so adUrl is null and the listener hears onFailed.
                String adUrl = json.optString("adUrl", null);
                // Ads may have been turned off while the request was in flight; checking enabled
                // again here keeps a late answer from opening an ad.
                if (adUrl == null || !enabled) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                    return;
                }
                // Closes any earlier ad before adDialog is replaced, so the reference never loses
                // track of an ad that is still showing.
                dismiss();
                final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                CommonWebViewDialog.setWebContent(dialog, adUrl, CommonWebViewDialog.closeButton(dialog));
                // This fires on every way the dialog is dismissed (its close button, dismiss,
                // close, onDestroy), so the listener hears onClosed once per ad.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (listener != null) {
                            listener.onClosed();
                        }
                    }
                });
                adDialog = dialog;
                dialog.show();
                if (listener != null) {
                    listener.onOpened();
                }
            }
        });
    }

    @Override
    public void close() {
        dismiss();
    }

    @Override
    public void onDestroy() {
        dismiss();
    }

    private VirtualAdvertising() {
    }

    public static VirtualAdvertising getInstance() {
        return VirtualAdvertisingHolder.instance;
    }

    private static class VirtualAdvertisingHolder {
        static final VirtualAdvertising instance = new VirtualAdvertising();
    }
}
