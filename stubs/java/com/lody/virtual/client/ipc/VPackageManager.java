// Stand-in for the VirtualApp engine's VPackageManager: package data of engine-installed packages, from the host.
package com.lody.virtual.client.ipc;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lody.virtual.client.core.VirtualCore;

public final class VPackageManager {
    private static final VPackageManager INSTANCE = new VPackageManager();

    public static VPackageManager get() {
        return INSTANCE;
    }

    /** Null when the package is not installed in the engine. */
    public ApplicationInfo getApplicationInfo(String pkg, int flags, int userId) {
        try {
            // The userId is ignored. The data is the host's own record of the package, while the
            // engine keeps its own per-user records.
            return isInstalled(pkg) ? VirtualCore.get().getPackageManager().getApplicationInfo(pkg, flags) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Null when the package is not installed in the engine. */
    public PackageInfo getPackageInfo(String pkg, int flags, int userId) {
        try {
            return isInstalled(pkg) ? VirtualCore.get().getPackageManager().getPackageInfo(pkg, flags) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static boolean isInstalled(String pkg) {
        return VirtualCore.get().getInstalledAppInfo(pkg, 0) != null;
    }
}
