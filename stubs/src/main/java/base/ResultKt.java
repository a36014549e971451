/*
 * Part of the small replacement for the coroutine runtime that app.coroutines.start names; no
 * registry serves these packages.
 */
package base;

public final class ResultKt {
    public static Object createFailure(Throwable exception) {
        return new Result.Failure(exception);
    }
}
