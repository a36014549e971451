/*
 * Part of the small replacement for the coroutine runtime that app.coroutines.start names; no
 * registry serves these packages. The final state of a job that failed.
 */
package jobs;

public class CompletedExceptionally {
    public final Throwable cause;

    /** The default-argument form: handled, mask and marker are not kept. */
    public CompletedExceptionally(Throwable cause, boolean handled, int mask, Object marker) {
        this.cause = cause;
    }
}
