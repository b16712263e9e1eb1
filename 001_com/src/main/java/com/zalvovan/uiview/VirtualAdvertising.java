package com.zalvovan.uiview;

import com.zalvovan.Log;

/**
 * The game's virtual advertising: ads shown over the game while enabled.
 */
public class VirtualAdvertising {
    private static boolean enabled = true;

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
    }
}
