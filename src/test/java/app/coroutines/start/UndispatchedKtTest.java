/*
 * Checks that startCoroutineUndispatched runs its block inline on the calling thread with the
 * completion's thread-local element installed, and then restores the caller's value. It does this
 * for a returned value, a thrown exception and a suspension. The second test passes a fresh
 * ScopeCoroutine to b for each of the same three outcomes.
 */
package app.coroutines.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.coroutines.start.CancellableKtTest.Completion;

import kotlin.Result;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.ThreadContextElementKt;

import kotlinx.coroutines.internal.ScopeCoroutine;

public class UndispatchedKtTest {

    @Test
    public void runsTheBlockAtOnceInTheCompletionsContext() {
        ThreadLocal<String> local = new ThreadLocal<>();
        // The element puts "inside" into local while the coroutine body runs; the "outside" set
        // below is what must come back afterwards.
        Completion completion = new Completion(ThreadContextElementKt.asContextElement(local, "inside"));
        List<Object> seen = new ArrayList<>();
        IllegalStateException thrown = new IllegalStateException("block");
        local.set("outside");

        UndispatchedKt.startCoroutineUndispatched((String receiver, Continuation<? super Object> c) -> {
            seen.add(Thread.currentThread());
            seen.add(local.get());
            return receiver;
        }, "now", completion);
        // The thread and the thread-local value were both recorded during the call, before it
        // returned.
        assertEquals(List.of(Thread.currentThread(), "inside"), seen);
        assertEquals(List.of("now"), completion.results);
        assertEquals("outside", local.get());

        UndispatchedKt.startCoroutineUndispatched((Object receiver, Continuation<? super Object> c) -> { throw thrown; }, null, completion);
        // The thrown exception reaches the completion wrapped in Result.Failure as the second
        // result, and the thread local is restored on this path too.
        assertSame(thrown, ((Result.Failure) completion.results.get(1)).exception);
        assertEquals("outside", local.get());

        UndispatchedKt.startCoroutineUndispatched((Object receiver, Continuation<? super Object> c) -> IntrinsicsKt.getCOROUTINE_SUSPENDED(), null, completion);
        // Returning the suspension marker resumes nothing, so the count stays at two.
        assertEquals(2, completion.results.size());
    }

    /** A scope completes once, so each run gets its own. */
    static ScopeCoroutine<Object> scope() {
        return new ScopeCoroutine<>(EmptyCoroutineContext.INSTANCE, new Completion(EmptyCoroutineContext.INSTANCE));
    }

    @Test
    public void bReturnsTheValueThrowsTheFailureOrReportsSuspension() {
        IllegalStateException thrown = new IllegalStateException("block");

        assertEquals("done", UndispatchedKt.b(scope(), "done", (String receiver, Continuation<? super Object> c) -> receiver));
        try {
            UndispatchedKt.b(scope(), null, (Object receiver, Continuation<? super Object> c) -> { throw thrown; });
            throw new AssertionError("the failure was not thrown");
        } catch (IllegalStateException e) {
            assertSame(thrown, e);
        }
        // The marker must come back as the same object.
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(),
                UndispatchedKt.b(scope(), null, (Object receiver, Continuation<? super Object> c) -> IntrinsicsKt.getCOROUTINE_SUSPENDED()));
    }
}
