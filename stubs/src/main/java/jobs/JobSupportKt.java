/*
 * Part of the small replacement for the coroutine runtime that app.coroutines.start names; no
 * registry serves these packages.
 */
package jobs;

public final class JobSupportKt {
    /** The state of a scope that still waits for its children. */
    public static final Object b = new Object();

    /** Final states are kept unboxed here, so a state is its own value. */
    public static Object unboxState(Object state) {
        return state;
    }
}
