/*
 * Stand-in for the Google Mobile Ads rewarded video (see MobileAds): it never loads, so its
 * listener is never called.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {

    default void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    }

    default void loadAd(String adUnitId, AdRequest request) {
    }

    default boolean isLoaded() {
        return false;
    }

    default void show() {
    }

    default void destroy(Context context) {
    }
}
