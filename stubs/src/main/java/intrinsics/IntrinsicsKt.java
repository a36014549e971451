/*
 * Part of the small replacement for the coroutine runtime that app.coroutines.start names; no
 * registry serves these packages.
 */
package intrinsics;

import java.util.concurrent.Executor;

import base.Result;
import base.ResultKt;
import base.Unit;

import coroutines.Continuation;
import coroutines.CoroutineContext;

import functions.Function2;

public final class IntrinsicsKt {
    private static final Object COROUTINE_SUSPENDED = new Object();

    /** Returned by a block that will resume its continuation itself later. */
    public static Object getCOROUTINE_SUSPENDED() {
        return COROUTINE_SUSPENDED;
    }

    /**
     * A coroutine that, when resumed, runs the block with the receiver and the completion and
     * resumes the completion with the block's value or failure, unless the block suspended.
     * Resumed with a failure, it hands that on without running the block.
     */
    public static <R, T> Continuation<Unit> createCoroutineUnintercepted(final Function2<? super R, ? super Continuation<? super T>, ?> block, final R receiver, final Continuation<? super T> completion) {
        return new Continuation<Unit>() {
            @Override
            public CoroutineContext getContext() {
                return completion.getContext();
            }

            @Override
            public void resumeWith(Object result) {
                if (!(result instanceof Result.Failure)) {
                    try {
                        result = block.invoke(receiver, completion);
                    } catch (Throwable exception) {
                        result = ResultKt.createFailure(exception);
                    }
                    if (result == COROUTINE_SUSPENDED)
                        return;
                }
                completion.resumeWith(result);
            }
        };
    }

    /** Hands each resumption to the context's dispatcher when it has one. */
    public static <T> Continuation<T> intercepted(final Continuation<T> continuation) {
        final Executor dispatcher = continuation.getContext().getDispatcher();
        if (dispatcher == null)
            return continuation;
        return new Continuation<T>() {
            @Override
            public CoroutineContext getContext() {
                return continuation.getContext();
            }

            @Override
            public void resumeWith(Object result) {
                dispatcher.execute(() -> continuation.resumeWith(result));
            }
        };
    }
}
