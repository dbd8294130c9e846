// Stand-in for Unity Ads: initialising is recorded; no ad is ever loaded or shown.
package com.unity3d.ads;

import android.content.Context;

public final class UnityAds {
    private static volatile boolean initialized;

    public static void initialize(Context context, String gameId, boolean testMode) {
        // Sets the flag at once and ignores gameId and testMode, unlike Unity Ads, which
        // initialises asynchronously.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
