// Stand-in for Google's Mobile Ads SDK, which no registry here serves; ads are not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public interface InitializationStatus {
    }

    public interface OnInitializationCompleteListener {
        void onInitializationComplete(InitializationStatus initializationStatus);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back at once and synchronously, with an empty status; the Mobile Ads SDK calls
        // back after its adapters initialize, with their statuses.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
