// Stand-in for Meta's Audience Network SDK, which no registry here serves; ads are not rebuilt.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static boolean isInitialized(Context context) {
        // Always false here, while the Audience Network SDK reports true once initialization has
        // finished.
        return false;
    }
}
