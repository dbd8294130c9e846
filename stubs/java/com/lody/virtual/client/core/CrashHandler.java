// Stand-in for the VirtualApp engine's CrashHandler: receives uncaught exceptions of apps run in the engine.
package com.lody.virtual.client.core;

public interface CrashHandler {
    void handleUncaughtException(Thread t, Throwable e);
}
