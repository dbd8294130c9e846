// Stand-in for the MobTech share SDK's MobSDK: keeps the application context given at start-up.
package com.mob;

import android.content.Context;

public final class MobSDK {
    private static Context context;

    public static void init(Context context) {
        MobSDK.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
