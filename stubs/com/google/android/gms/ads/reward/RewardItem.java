/*
 * Stand-in for Google Mobile Ads RewardItem (the real SDK is not served here): only the type is
 * used by the app (as the argument of onRewarded), and the stand-in ads never create one.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
