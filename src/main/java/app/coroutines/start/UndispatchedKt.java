/*
 * Runs a suspending block at once on the calling thread instead of dispatching it. One path starts
 * a coroutine for a completion continuation: it puts the completion context's thread-local
 * elements in place around the call, then resumes the continuation with the value or failure
 * unless the block suspended. The other path runs a block with a scope coroutine as its
 * continuation and asks that scope to complete once with the result. It then returns the unboxed
 * value, throws the failure cause, or returns the suspended marker.
 */
package app.coroutines.start;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.TypeIntrinsics;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;

import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;

public final class UndispatchedKt {

  public static final <R, T> void startCoroutineUndispatched(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
    // The block receives this probed continuation, and the final resume goes to it rather than
    // straight to the completion.
    Continuation continuation = DebugProbesKt.probeCoroutineCreated(completion);
    Object result;
    try {
      CoroutineContext context = completion.getContext();
      Object oldValue = ThreadContextKt.updateThreadContext(context, null);
      try {
        result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, continuation);
      } finally {
        // Restoring in finally puts the thread's earlier context back even when the block throws.
        ThreadContextKt.restoreThreadContext(context, oldValue);
      }
    } catch (Throwable exception) {
      result = ResultKt.createFailure(exception);
      continuation.resumeWith(result);
      return;
    }
    // A suspended block resumes the continuation itself later, so resuming here as well would
    // complete it twice.
    if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED())
      return;
    continuation.resumeWith(result);
  }

  public static final <T, R> Object b(ScopeCoroutine<? super T> scope, R receiver, Function2<? super R, ? super Continuation<? super T>, ? extends Object> block) {
    try {
      Object result;
      try {
        result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, scope);
      } catch (Throwable exception) {
        // A throw becomes an exceptional state, so the scope completes through the same
        // makeCompletingOnce path as a normal value.
        result = new CompletedExceptionally(exception, false);
      }
      if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
        Object state = scope.makeCompletingOnce$kotlinx_coroutines_core(result);
        // When the scope returns JobSupportKt.COMPLETING_WAITING_CHILDREN, the call reports
        // suspension instead of a value.
        if (state != JobSupportKt.COMPLETING_WAITING_CHILDREN) {
          if (state instanceof CompletedExceptionally) {
            throw ((CompletedExceptionally) state).cause;
          }
          return JobSupportKt.unboxState(state);
        }
      }
      return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  // Throws any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
