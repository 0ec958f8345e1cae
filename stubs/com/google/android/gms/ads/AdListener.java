// Stand-in for the Google Mobile Ads SDK's AdListener: the callbacks an app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(final int errorCode) {
    }
}
