/*
 * Stand-in for the Google Mobile Ads reward (see MobileAds): never handed out, as no ad loads.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
