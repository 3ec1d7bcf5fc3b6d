/*
 * Application entry point that, on process start, queries Audience Network's initialization state
 * and starts Google Mobile Ads with an empty completion callback.
 */
package com.mitaro.fm.radio.uk.england;

import androidx.multidex.MultiDexApplication;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;

import unnamed.AdsInitializer;

public class XRadioApplication extends MultiDexApplication implements AdsInitializer {

    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.isInitialized(this);
        MobileAds.initialize(this, initializationStatus -> {
        });
    }
}
