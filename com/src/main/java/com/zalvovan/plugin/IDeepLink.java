package com.zalvovan.plugin;

import android.net.Uri;

/**
 * A plug-in that handles the SDK's deep links.
 */
public interface IDeepLink {
    void onDeepLink(Uri uri);
}
