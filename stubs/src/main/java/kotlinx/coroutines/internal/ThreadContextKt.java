/*
 * Part of the small replacement for the coroutine runtime that app.coroutines.start names; no
 * registry serves these packages.
 */
package kotlinx.coroutines.internal;

import coroutines.CoroutineContext;

public final class ThreadContextKt {
    /** The context of the coroutine running on each thread, or null. */
    public static final ThreadLocal<CoroutineContext> threadContext = new ThreadLocal<>();

    /** Installs the context on this thread and returns what was there. */
    public static Object updateThreadContext(CoroutineContext context, Object countOrElement) {
        CoroutineContext oldState = threadContext.get();
        threadContext.set(context);
        return oldState;
    }

    public static void restoreThreadContext(CoroutineContext context, Object oldState) {
        threadContext.set((CoroutineContext) oldState);
    }
}
