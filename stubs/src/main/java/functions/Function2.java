/*
 * Part of the small replacement for the coroutine runtime that app.coroutines.start names; no
 * registry serves these packages.
 */
package functions;

public interface Function2<P1, P2, R> {
    R invoke(P1 p1, P2 p2);
}
