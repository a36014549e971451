package app.coroutines.start;

import base.Result;
import base.ResultKt;
import base.Unit;

import coroutines.Continuation;

import functions.Function1;
import functions.Function2;

import intrinsics.IntrinsicsKt;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class CancellableKt {

  // Reports the failure to the completion and rethrows it.
  private static final void a(Continuation<?> completion, Throwable exception) {
    try {
      Result.Companion companion = Result.Companion;
      completion.resumeWith(Result.a(ResultKt.createFailure(exception)));
      // The completion receives the failure first; rethrowing afterwards makes the caller that
      // started the coroutine see the same exception.
      throw exception;
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Creates the coroutine, intercepts it and starts it with Unit through the cancellable resume
   * path. Any throwable from creating or starting it goes to completion and is then rethrown.
   */
  public static final <R, T> void startCoroutineCancellable(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion, Function1<? super Throwable, Unit> onCancellation) {
    try {
      Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
      Result.Companion companion = Result.Companion;
      DispatchedContinuationKt.resumeCancellableWith(continuation, Result.a(Unit.INSTANCE), onCancellation);
    } catch (Throwable exception) {
      a(completion, exception);
    }
  }

  /**
   * Starts an already created continuation the same way, with no cancellation callback. A throw
   * during start is reported to paramContinuation2 and rethrown.
   */
  public static final void c(Continuation<? super Unit> paramContinuation1, Continuation<?> paramContinuation2) {
    try {
      Continuation continuation = IntrinsicsKt.intercepted(paramContinuation1);
      Result.Companion companion = Result.Companion;
      DispatchedContinuationKt.resumeCancellableWith$default(continuation, Result.a(Unit.INSTANCE), null, 2, null);
    } catch (Throwable exception) {
      a(paramContinuation2, exception);
    }
  }

  // Default-argument bridge: mask bit 4 means onCancellation was left out.
  public static void startCoroutineCancellable$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object handler) {
    startCoroutineCancellable(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
  }

  // Throws any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
