/*
 * A process-wide singleton that routes each message by its what code. The listener field is its
 * only state: setStatusListener writes it, and each reader copies it into a local once. A listener
 * cleared between the null check and the call therefore can't cause a NullPointerException.
 */
package unnamed;

import com.nc.lib.base.aidl.IPC;

/**
 * The message channel from the game run in the engine (its native hook; on this build tests and the
 * start command act as it) to the app. sendMessage(obj, what, data):
 * - what 200: data is the game's status JSON; it becomes IPC's native data, which
 *   GameAssistMainService polls every second;
 * - any other what (100, 101, 103 from EngineContext.msgQuit, ...): handed at once to the
 *   registered GameStatusListener (GameAssistMainService.handleStatus), dropped while none is.
 * getFunc() gives the game the handle of that listener, 0 while none is registered.
 * GameLauncher registers the listener under the name statusReporter.
 */
public class EngineBridge {
    private static final EngineBridge INSTANCE = new EngineBridge();

    private volatile GameStatusListener listener;

    public static EngineBridge getInstance() {
        return INSTANCE;
    }

    public void setStatusListener(GameStatusListener listener) {
        this.listener = listener;
    }

    public long getFunc() {
        GameStatusListener current = listener;
        // The handle is the listener's identity hash, so registering another listener changes it.
        return current == null ? 0 : System.identityHashCode(current);
    }

    public void sendMessage(Object obj, int what, String data) {
        if (what == 200) {
            IPC.INSTANCE.setNativeData(data);
            return;
        }
        GameStatusListener current = listener;
        if (current != null) {
            current.onGameStatus(what, data);
        }
    }
}
