// Stand-in for the VirtualApp engine's VActivityManager: starts engine apps through the host and answers which
// engine package runs in a process.
package com.lody.virtual.client.ipc;

import android.content.Intent;

import com.lody.virtual.client.core.VirtualCore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class VActivityManager {
    private static final VActivityManager INSTANCE = new VActivityManager();

    private final Map<Integer, String> running = new ConcurrentHashMap<>();

    public static VActivityManager get() {
        return INSTANCE;
    }

    /** Apps run in the host's own process here; a failed start is reported to the callback and rethrown. */
    public void startActivity(Intent intent, int userId) {
        String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        VirtualCore.UiCallback callback = VirtualCore.get().getUiCallback(intent);
        try {
            VirtualCore.get().getContext().startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onOpenFailed(pkg, userId);
            }
            throw e;
        }
        // Every start is recorded under the host's own pid, so getAppProcessName gives the last
        // package started. The engine gives each app its own process.
        running.put(android.os.Process.myPid(), pkg);
        if (callback != null) {
            callback.onAppOpened(pkg, userId);
        }
    }

    /** The engine package running in the process pid, or null. */
    public String getAppProcessName(int pid) {
        return running.get(pid);
    }
}
