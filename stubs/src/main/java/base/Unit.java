/*
 * Part of the small replacement for the coroutine runtime that app.coroutines.start names; no
 * registry serves these packages. The value a coroutine is started with.
 */
package base;

public enum Unit {
    INSTANCE
}
