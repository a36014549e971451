/*
 * Drives CancellableKt's start functions with a dispatcher that queues tasks instead of running
 * them, so each test decides when the coroutine body runs and can check that nothing ran earlier.
 * Completion records every resume: a success arrives as the bare value and a failure as
 * Result.Failure, which failureOf unwraps. The cases cover a normal value, a throwing block, a
 * dispatcher that refuses, a context whose Job is already cancelled, and a coroutine that has
 * already been created.
 */
package app.coroutines.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.RejectedExecutionException;

import org.junit.Test;

import kotlin.Result;
import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public class CancellableKtTest {

    /** A completion that keeps what it was resumed with. */
    static class Completion implements Continuation<Object> {
        final CoroutineContext context;
        /**
         * Grows by one per resume, so its size shows how often the coroutine completed.
         */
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

    /** A dispatcher that queues each task, or throws instead when refused is set. */
    static CoroutineDispatcher dispatchedBy(List<Runnable> queue, RuntimeException refused) {
        // isDispatchNeeded is not overridden and its default always asks for dispatch, so every
        // start passes through dispatch.
        return new CoroutineDispatcher() {
            @Override
            public void dispatch(CoroutineContext context, Runnable task) {
                // When refused is set the queue is never touched, so callers may pass null for it.
                if (refused != null)
                    throw refused;
                queue.add(task);
            }
        };
    }

    static Throwable failureOf(Object result) {
        return ((Result.Failure) result).exception;
    }

    @Test
    public void startsTheBlockThroughTheDispatcherAndDeliversItsValueOrThrow() {
        List<Runnable> queue = new ArrayList<>();
        Completion completion = new Completion(dispatchedBy(queue, null));
        IllegalStateException thrown = new IllegalStateException("block");
        Completion failing = new Completion(dispatchedBy(queue, null));

        CancellableKt.startCoroutineCancellable((String receiver, Continuation<? super Object> c) -> receiver + "!", "go", completion, null);
        CancellableKt.startCoroutineCancellable((Object receiver, Continuation<? super Object> c) -> { throw thrown; }, null, failing, null);
        // Both starts only queued their tasks. Draining the queue runs the blocks, and "go" plus
        // "!" gives "go!".
        assertTrue(completion.results.isEmpty());
        queue.forEach(Runnable::run);

        assertEquals(List.of("go!"), completion.results);
        assertSame(thrown, failureOf(failing.results.get(0)));
    }

    @Test
    public void aStartThatFailsReachesTheCompletionAndIsRethrown() {
        RejectedExecutionException refused = new RejectedExecutionException("full");
        Completion completion = new Completion(dispatchedBy(null, refused));

        try {
            // The dispatcher throws at once, so the catch must see the very same exception that
            // the completion already holds.
            CancellableKt.startCoroutineCancellable((Object receiver, Continuation<? super Object> c) -> "ran", null, completion, null);
        } catch (RejectedExecutionException e) {
            assertSame(refused, e);
            assertSame(refused, failureOf(completion.results.get(0)));
            return;
        }
        // Reached only when the start returned normally.
        throw new AssertionError("the failed start was not rethrown");
    }

    @Test
    public void aCancelledContextCallsOnCancellationInsteadOfTheBlock() {
        CancellationException cause = new CancellationException("cancelled");
        // A Job with no parent, cancelled with cause before any start, so the combined context is
        // cancelled from the outset.
        Job job = JobKt.Job(null);
        job.cancel(cause);
        List<Runnable> queue = new ArrayList<>();
        Completion completion = new Completion(job.plus(dispatchedBy(queue, null)));
        List<Throwable> cancellations = new ArrayList<>();
        Function1<Throwable, Unit> onCancellation = t -> { cancellations.add(t); return Unit.INSTANCE; };

        CancellableKt.startCoroutineCancellable((Object receiver, Continuation<? super Object> c) -> "ran", null, completion, onCancellation);
        // The bridge with mask bit 4 leaves onCancellation out.
        Completion bridged = new Completion(completion.context);
        Function2<Object, Continuation<? super Object>, Object> block = (receiver, c) -> "ran";
        CancellableKt.startCoroutineCancellable$default(block, null, bridged, onCancellation, 4, null);
        queue.forEach(Runnable::run);

        // Only the first start passed the handler, so it ran exactly once, with the job's cause;
        // both completions still end with a CancellationException.
        assertEquals(List.of(cause), cancellations);
        assertTrue(failureOf(completion.results.get(0)) instanceof CancellationException);
        assertTrue(failureOf(bridged.results.get(0)) instanceof CancellationException);
    }

    @Test
    public void cStartsACreatedCoroutineTheSameWay() {
        List<Runnable> queue = new ArrayList<>();
        Completion completion = new Completion(dispatchedBy(queue, null));
        // Created but not started; its block returns the receiver "made" as the coroutine's value.
        Continuation<Unit> created = IntrinsicsKt.createCoroutineUnintercepted((String receiver, Continuation<? super Object> c) -> receiver, "made", completion);

        CancellableKt.c(created, completion);
        // The test expects exactly one queued task, which it then runs by hand.
        assertEquals(1, queue.size());
        queue.get(0).run();

        assertEquals(List.of("made"), completion.results);
    }
}
