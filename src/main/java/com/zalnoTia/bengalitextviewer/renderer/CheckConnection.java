package com.zalnoTia.bengalitextviewer.renderer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, so the popup asks for an ad only then.
 */
public class CheckConnection {

    public static boolean isConnectingToInternet(final Context context) {
        final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which counts as offline.
        final NetworkInfo info = connectivity.getActiveNetworkInfo();
        // A network that is still connecting also gives false.
        return info != null && info.isConnected();
    }
}
