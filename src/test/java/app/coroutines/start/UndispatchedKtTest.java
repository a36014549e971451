package app.coroutines.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.coroutines.start.CancellableKtTest.Completion;

import base.Result;

import coroutines.Continuation;
import coroutines.CoroutineContext;

import intrinsics.IntrinsicsKt;

import kotlinx.coroutines.internal.ThreadContextKt;
import kotlinx.coroutines.internal.v_2;

public class UndispatchedKtTest {

    @Test
    public void runsTheBlockAtOnceInTheCompletionsContext() {
        Completion completion = new Completion(new CoroutineContext() {});
        List<Object> seen = new ArrayList<>();
        IllegalStateException thrown = new IllegalStateException("block");
        CoroutineContext outer = new CoroutineContext() {};
        ThreadContextKt.threadContext.set(outer);

        UndispatchedKt.startCoroutineUndispatched((String receiver, Continuation<? super Object> c) -> {
            seen.add(Thread.currentThread());
            seen.add(ThreadContextKt.threadContext.get());
            return receiver;
        }, "now", completion);
        assertEquals(List.of(Thread.currentThread(), completion.getContext()), seen);
        assertEquals(List.of("now"), completion.results);
        assertSame(outer, ThreadContextKt.threadContext.get());

        UndispatchedKt.startCoroutineUndispatched((Object receiver, Continuation<? super Object> c) -> { throw thrown; }, null, completion);
        assertSame(thrown, ((Result.Failure) completion.results.get(1)).exception);
        assertSame(outer, ThreadContextKt.threadContext.get());

        UndispatchedKt.startCoroutineUndispatched((Object receiver, Continuation<? super Object> c) -> IntrinsicsKt.getCOROUTINE_SUSPENDED(), null, completion);
        assertEquals(2, completion.results.size());
    }

    @Test
    public void bReturnsTheValueThrowsTheFailureOrReportsSuspension() {
        v_2<Object> scope = new v_2<>(new Completion(new CoroutineContext() {}));
        IllegalStateException thrown = new IllegalStateException("block");

        assertEquals("done", UndispatchedKt.b(scope, "done", (String receiver, Continuation<? super Object> c) -> receiver));
        try {
            UndispatchedKt.b(scope, null, (Object receiver, Continuation<? super Object> c) -> { throw thrown; });
            throw new AssertionError("the failure was not thrown");
        } catch (IllegalStateException e) {
            assertSame(thrown, e);
        }
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(),
                UndispatchedKt.b(scope, null, (Object receiver, Continuation<? super Object> c) -> IntrinsicsKt.getCOROUTINE_SUSPENDED()));
    }
}
