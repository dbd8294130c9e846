// Stand-in for the VirtualApp engine's VirtualCore: keeps the host context, which host-installed packages are
// installed in the engine, their launch intents, the UI callbacks for launches and the crash handler.
package com.lody.virtual.client.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public final class VirtualCore {
    private static final VirtualCore INSTANCE = new VirtualCore();

    private final CountDownLatch launched = new CountDownLatch(1);
    private final Map<String, ApplicationInfo> installed = new ConcurrentHashMap<>();
    // Keyed by the intent object itself, as the engine carries the callback inside the launch intent.
    private final Map<Intent, UiCallback> uiCallbacks = Collections.synchronizedMap(new WeakHashMap<>());
    private volatile Context context;
    private volatile CrashHandler crashHandler;

    public static VirtualCore get() {
        return INSTANCE;
    }

    public void startup(Context context) throws Throwable {
        this.context = context;
        launched.countDown();
    }

    public boolean isEngineLaunched() {
        return launched.getCount() == 0;
    }

    public void waitForEngine() {
        try {
            launched.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** One process here, so it is both the main and the virtual process. */
    public void initialize(VirtualInitializer initializer) {
        initializer.onMainProcess();
        initializer.onVirtualProcess();
    }

    public Context getContext() {
        return context;
    }

    public PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    public String getHostPkg() {
        return context.getPackageName();
    }

    /** The ApplicationInfo of a package installed in the engine, or null. */
    public ApplicationInfo getInstalledAppInfo(String pkg, int flags) {
        // The flags are ignored.
        return installed.get(pkg);
    }

    /** Installs the host-installed package whose APK is apkPath; false when no such package. */
    public boolean installPackage(String apkPath, int flags) {
        // Only packages already installed on the host count, matched by their sourceDir. The
        // engine's installPackage installs any APK file and returns an InstallResult, not a
        // boolean.
        for (ApplicationInfo info : getPackageManager().getInstalledApplications(0)) {
            if (apkPath.equals(info.sourceDir)) {
                installed.put(info.packageName, info);
                return true;
            }
        }
        return false;
    }

    /** The launch intent of a package installed in the engine, or null. */
    public Intent getLaunchIntent(String pkg, int userId) {
        // The userId is ignored, so every user sees the same installs. The engine keeps installs
        // per user.
        return installed.containsKey(pkg) ? getPackageManager().getLaunchIntentForPackage(pkg) : null;
    }

    public void setUiCallback(Intent intent, UiCallback callback) {
        uiCallbacks.put(intent, callback);
    }

    public UiCallback getUiCallback(Intent intent) {
        return uiCallbacks.get(intent);
    }

    public void setCrashHandler(CrashHandler handler) {
        crashHandler = handler;
    }

    public CrashHandler getCrashHandler() {
        return crashHandler;
    }

    public abstract static class UiCallback {
        public abstract void onAppOpened(String packageName, int userId);

        public abstract void onOpenFailed(String packageName, int userId);
    }

    /** Each hook is optional; the defaults do nothing. */
    public abstract static class VirtualInitializer {
        public void onMainProcess() {
        }

        public void onVirtualProcess() {
        }

        public void onServerProcess() {
        }
    }
}
