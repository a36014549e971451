/*
 * Part of the small replacement for the coroutine runtime that app.coroutines.start names; no
 * registry serves these packages.
 */
package kotlinx.coroutines.internal;

import java.util.concurrent.CancellationException;

import base.ResultKt;
import base.Unit;

import coroutines.Continuation;

import functions.Function1;

public final class DispatchedContinuationKt {
    /**
     * Resumes the continuation, through its dispatcher when it is intercepted. When its context is
     * already cancelled, the value is dropped: onCancellation gets the cause and the continuation
     * a failure with it.
     */
    public static <T> void resumeCancellableWith(Continuation<? super T> continuation, Object result, Function1<? super Throwable, Unit> onCancellation) {
        CancellationException cause = continuation.getContext().getCancellationException();
        if (cause != null) {
            if (onCancellation != null)
                onCancellation.invoke(cause);
            result = ResultKt.createFailure(cause);
        }
        continuation.resumeWith(result);
    }

    // Default-argument bridge: mask bit 2 means onCancellation was left out.
    public static void resumeCancellableWith$default(Continuation continuation, Object result, Function1 onCancellation, int mask, Object marker) {
        resumeCancellableWith(continuation, result, (mask & 2) != 0 ? null : onCancellation);
    }
}
