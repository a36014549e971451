/*
 * Part of the small replacement for the coroutine runtime that app.coroutines.start names; no
 * registry serves these packages. The scope coroutine: it has no children here, so completing it
 * ends it at once, and a block that suspended hands its result on to the caller.
 */
package kotlinx.coroutines.internal;

import coroutines.Continuation;
import coroutines.CoroutineContext;

public class v_2<T> implements Continuation<T> {
    final Continuation<? super T> uCont;

    public v_2(Continuation<? super T> uCont) {
        this.uCont = uCont;
    }

    @Override
    public CoroutineContext getContext() {
        return uCont.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        uCont.resumeWith(result);
    }

    /** Completes the scope with the block's value or CompletedExceptionally; returns its final state. */
    public Object T(Object proposedUpdate) {
        return proposedUpdate;
    }
}
