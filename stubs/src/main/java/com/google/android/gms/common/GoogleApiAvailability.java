/*
 * Stand-in for Play services' GoogleApiAvailability (not served by any registry). The device's
 * answer is the settable deviceStatus: the system property gms.deviceStatus, else SUCCESS.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GoogleApiAvailability {
    /** The state of Play services on this device (a ConnectionResult code); runners and tests set it. */
    public static int deviceStatus = Integer.getInteger("gms.deviceStatus", ConnectionResult.SUCCESS);

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return deviceStatus;
    }

    /** Missing, outdated, disabled or invalid Play services can be fixed by the user from the store. */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED
                || errorCode == ConnectionResult.SERVICE_INVALID;
    }

    /** A dialog that opens Play services' store page; its outcome returns with requestCode. */
    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode) {
        if (!isUserResolvableError(errorCode)) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services is not ready (" + errorCode + ").")
                .setPositiveButton("Get Google Play services", (dialog, which) -> activity.startActivityForResult(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")),
                        requestCode))
                .create();
    }
}
