/*
 * Ad stand-in: the ad network's SDK is not served, and ad services are not rebuilt here (see
 * README). This file and the others in this package hold only the members the app calls.
 */
package com.facebook.ads;

public interface Ad {
}
