package app.coroutines.start;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class CancellableKt {

  // Reports the failure to the completion and rethrows it.
  private static final void dispatcherFailure(Continuation<?> completion, Throwable exception) {
    try {
      completion.resumeWith(ResultKt.createFailure(exception));
      // The completion receives the failure first; rethrowing afterwards makes the caller that
      // started the coroutine see the same exception.
      throw exception;
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Creates the coroutine, intercepts it and starts it with Unit through the cancellable resume
   * path. Any throwable from creating or starting it goes to completion and is then rethrown.
   */
  public static final <R, T> void startCoroutineCancellable(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion, Function1<? super Throwable, Unit> onCancellation) {
    try {
      Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
      DispatchedContinuationKt.resumeCancellableWith(continuation, Unit.INSTANCE, onCancellation);
    } catch (Throwable exception) {
      dispatcherFailure(completion, exception);
    }
  }

  /**
   * Starts an already created continuation the same way, with no cancellation callback. A throw
   * during start is reported to completion and rethrown.
   */
  public static final void c(Continuation<? super Unit> coroutine, Continuation<?> completion) {
    try {
      Continuation continuation = IntrinsicsKt.intercepted(coroutine);
      DispatchedContinuationKt.resumeCancellableWith(continuation, Unit.INSTANCE, null);
    } catch (Throwable exception) {
      dispatcherFailure(completion, exception);
    }
  }

  // Default-argument bridge: mask bit 4 means onCancellation was left out.
  public static void startCoroutineCancellable$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object handler) {
    startCoroutineCancellable(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
  }

  // Throws any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
