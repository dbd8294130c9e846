/*
 * Both methods share one AndroidDeferredManager. runAsync's promise resolves with null once the
 * Runnable returns, and callAsync's resolves with the Callable's result. An exception from either
 * rejects the promise with it.
 */
package unnamed;

import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredManager;

import java.util.concurrent.Callable;

/**
 * Runs work off the calling thread through jdeferred. The returned promises call their
 * done/fail callbacks on the main thread.
 */
public final class Tasks {
    private static final Tasks INSTANCE = new Tasks();

    private final AndroidDeferredManager manager = new AndroidDeferredManager();

    public static Tasks get() {
        return INSTANCE;
    }

    public Promise<Void, Throwable, Void> runAsync(Runnable runnable) {
        return manager.when(runnable);
    }

    public <T> Promise<T, Throwable, Void> callAsync(Callable<T> callable) {
        return manager.when(callable);
    }

    /** Sleeps on the current thread; an interrupt ends the sleep early and is kept set. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the flag, so it is set again for callers
            // further up to see.
            Thread.currentThread().interrupt();
        }
    }
}
