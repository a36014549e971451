/*
 * Part of the small replacement for the coroutine runtime that app.coroutines.start names; no
 * registry serves these packages. The creation probe: with no debugger attached it hands the
 * completion back unchanged.
 */
package b6;

import coroutines.Continuation;

public final class g_2 {
    public static <T> Continuation<T> a(Continuation<T> completion) {
        return completion;
    }
}
