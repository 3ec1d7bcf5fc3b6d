// Stand-in for Meta's Audience Network SDK, which no registry here serves; ads are not rebuilt.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    /** No ad SDK runs here, so it never counts as initialised. */
    public static boolean isInitialized(Context context) {
        return false;
    }
}
