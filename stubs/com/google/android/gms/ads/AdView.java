// Stand-in for the Google Mobile Ads SDK's AdView, which no registry here serves: it serves no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    /**
     * Unlike the SDK, adSize and adUnitId go unread.
     */
    public AdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /** Every load fails with no fill (3), reported posted so a listener set after this call hears it. */
    public void loadAd(final AdRequest adRequest) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(3);
                }
            }
        });
    }

    public void setAdListener(final AdListener adListener) {
        this.adListener = adListener;
    }
}
