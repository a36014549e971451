/*
 * Part of the small replacement for the coroutine runtime that app.coroutines.start names; no
 * registry serves these packages. A result is the value itself, or a Failure holding the exception.
 */
package base;

public final class Result {
    public static final Companion Companion = new Companion();

    public static final class Companion {
    }

    /** A failed result: what a completion gets instead of a value when the coroutine threw. */
    public static final class Failure {
        public final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }
    }

    /** The result object that resumeWith takes for a value or a failure. */
    public static Object a(Object value) {
        return value;
    }
}
