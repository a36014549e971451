/*
 * Part of the small replacement for the coroutine runtime that app.coroutines.start names; no
 * registry serves these packages. A context says where its coroutine is resumed and whether it
 * has been cancelled.
 */
package coroutines;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

public interface CoroutineContext {
    /** Runs each resumption, or null to resume in place. */
    default Executor getDispatcher() {
        return null;
    }

    /** The cause once the coroutine is cancelled, else null. */
    default CancellationException getCancellationException() {
        return null;
    }
}
