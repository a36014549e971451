/*
 * Part of the small replacement for the coroutine runtime that app.coroutines.start names; no
 * registry serves these packages.
 */
package coroutines;

public interface Continuation<T> {
    CoroutineContext getContext();

    /** Resumes with a value, or with a base.Result.Failure. */
    void resumeWith(Object result);
}
