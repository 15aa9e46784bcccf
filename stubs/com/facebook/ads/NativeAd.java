/*
 * Ad stand-in (see Ad.java): a() loads a native ad. There are no ads here, so a load has no fill
 * and nothing is shown.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {
    public NativeAd(Context context, String placementId) {
    }

    public void a() {
    }
}
