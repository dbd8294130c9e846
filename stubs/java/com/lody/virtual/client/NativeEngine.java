// Stand-in for the VirtualApp engine's NativeEngine: the native part is absent, so disableJit only records the API level.
package com.lody.virtual.client;

public class NativeEngine {
    /** API level given to the last disableJit call, 0 before any. */
    public static volatile int jitDisabledApiLevel;

    public static void disableJit(int apiLevel) {
        jitDisabledApiLevel = apiLevel;
    }
}
