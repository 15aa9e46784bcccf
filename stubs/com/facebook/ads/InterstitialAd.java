/*
 * Ad stand-in (see Ad.java): a() loads, b() tells whether an ad is loaded, c() shows it. There
 * are no ads here, so every load reports no fill through onError and nothing is ever shown.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void a() {
        if (listener != null) {
            listener.onError(this, AdError.NO_FILL);
        }
    }

    public boolean b() {
        return false;
    }

    public void c() {
    }
}
