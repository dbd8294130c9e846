/*
 * Gives engine code static access to host details and the engine bridge: it builds the full path
 * of libffgame.so inside the host's native library directory, returns the host package name and
 * the bridge's function value, and sends the bridge a quit message.
 */
package com.android.engine.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lody.virtual.client.core.VirtualCore;

import unnamed.EngineBridge;

public class EngineContext {
    public static String getLibPath() {
        ApplicationInfo appinfo;
        String lib = "";
        try {
            appinfo = VirtualCore.get().getPackageManager().getApplicationInfo(
                    VirtualCore.get().getHostPkg(), 0);
            int lastPos = appinfo.nativeLibraryDir.length() - 1;
            // A slash is added only when the directory lacks one, so "lib/arm" and "lib/arm/" both
            // give "lib/arm/libffgame.so".
            lib = appinfo.nativeLibraryDir.charAt(lastPos) == '/'
                    ? appinfo.nativeLibraryDir
                    : (appinfo.nativeLibraryDir + "/");
            lib += "libffgame.so";
        } catch (PackageManager.NameNotFoundException e) {
            // If the host package is not found, lib keeps its initial value and that is returned.
            e.printStackTrace();
        }
        return lib;
    }

    public static String getHostName() {
        return VirtualCore.get().getHostPkg();
    }

    public static long getGameFunc() {
        return EngineBridge.getInstance().getFunc();
    }

    public static String msgQuit() {
        Log.d("xxxxxxxxx", "msgQuit begin.");
        EngineBridge.getInstance().sendMessage(null, 103, "");
        Log.d("xxxxxxxxx", "msgQuit end.");
        return "quit";
    }
}
