package app.coroutines.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import org.junit.Test;

import base.Result;
import base.Unit;

import coroutines.Continuation;
import coroutines.CoroutineContext;

import functions.Function1;
import functions.Function2;

import intrinsics.IntrinsicsKt;

public class CancellableKtTest {

    /** A completion that keeps what it was resumed with. */
    static class Completion implements Continuation<Object> {
        final CoroutineContext context;
        final List<Object> results = new ArrayList<>();

        Completion(CoroutineContext context) {
            this.context = context;
        }

        @Override
        public CoroutineContext getContext() {
            return context;
        }

        @Override
        public void resumeWith(Object result) {
            results.add(result);
        }
    }

    static CoroutineContext dispatchedBy(Executor dispatcher) {
        return new CoroutineContext() {
            @Override
            public Executor getDispatcher() {
                return dispatcher;
            }
        };
    }

    static CoroutineContext cancelledBy(CancellationException cause) {
        return new CoroutineContext() {
            @Override
            public CancellationException getCancellationException() {
                return cause;
            }
        };
    }

    static Throwable failureOf(Object result) {
        return ((Result.Failure) result).exception;
    }

    @Test
    public void startsTheBlockThroughTheDispatcherAndDeliversItsValueOrThrow() {
        List<Runnable> queue = new ArrayList<>();
        Completion completion = new Completion(dispatchedBy(queue::add));
        IllegalStateException thrown = new IllegalStateException("block");
        Completion failing = new Completion(dispatchedBy(queue::add));

        CancellableKt.startCoroutineCancellable((String receiver, Continuation<? super Object> c) -> receiver + "!", "go", completion, null);
        CancellableKt.startCoroutineCancellable((Object receiver, Continuation<? super Object> c) -> { throw thrown; }, null, failing, null);
        assertTrue(completion.results.isEmpty());
        queue.forEach(Runnable::run);

        assertEquals(List.of("go!"), completion.results);
        assertSame(thrown, failureOf(failing.results.get(0)));
    }

    @Test
    public void aStartThatFailsReachesTheCompletionAndIsRethrown() {
        RejectedExecutionException refused = new RejectedExecutionException("full");
        Completion completion = new Completion(dispatchedBy(task -> { throw refused; }));

        try {
            CancellableKt.startCoroutineCancellable((Object receiver, Continuation<? super Object> c) -> "ran", null, completion, null);
        } catch (RejectedExecutionException e) {
            assertSame(refused, e);
            assertSame(refused, failureOf(completion.results.get(0)));
            return;
        }
        throw new AssertionError("the failed start was not rethrown");
    }

    @Test
    public void aCancelledContextCallsOnCancellationInsteadOfTheBlock() {
        CancellationException cause = new CancellationException("cancelled");
        Completion completion = new Completion(cancelledBy(cause));
        List<Throwable> cancellations = new ArrayList<>();
        Function1<Throwable, Unit> onCancellation = t -> { cancellations.add(t); return Unit.INSTANCE; };

        CancellableKt.startCoroutineCancellable((Object receiver, Continuation<? super Object> c) -> "ran", null, completion, onCancellation);
        assertEquals(List.of(cause), cancellations);
        assertSame(cause, failureOf(completion.results.get(0)));

        // The bridge with mask bit 4 leaves onCancellation out.
        Completion bridged = new Completion(cancelledBy(cause));
        Function2<Object, Continuation<? super Object>, Object> block = (receiver, c) -> "ran";
        CancellableKt.startCoroutineCancellable$default(block, null, bridged, onCancellation, 4, null);
        assertEquals(1, cancellations.size());
        assertSame(cause, failureOf(bridged.results.get(0)));
    }

    @Test
    public void cStartsACreatedCoroutineTheSameWay() {
        List<Runnable> queue = new ArrayList<>();
        Completion completion = new Completion(dispatchedBy(queue::add));
        Continuation<Unit> created = IntrinsicsKt.createCoroutineUnintercepted((String receiver, Continuation<? super Object> c) -> receiver, "made", completion);

        CancellableKt.c(created, completion);
        assertEquals(1, queue.size());
        queue.get(0).run();

        assertEquals(List.of("made"), completion.results);
    }
}
