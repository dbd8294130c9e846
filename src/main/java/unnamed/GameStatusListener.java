/*
 * EngineBridge never passes what 200 here; that status goes to IPC instead.
 */
package unnamed;

/**
 * Receives the statuses the game sends through EngineBridge (what, data).
 */
public interface GameStatusListener {
    void onGameStatus(int status, String data);
}
