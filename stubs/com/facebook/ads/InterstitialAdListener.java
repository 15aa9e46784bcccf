/*
 * Ad stand-in (see Ad.java): the callbacks of an interstitial ad. The stand-in only ever calls
 * onError, since it has no ads to load or show.
 */
package com.facebook.ads;

public interface InterstitialAdListener {
    void a(Ad ad);

    void onError(Ad ad, AdError adError);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);
}
