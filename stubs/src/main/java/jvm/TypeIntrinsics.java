/*
 * Part of the small replacement for the coroutine runtime that app.coroutines.start names; no
 * registry serves these packages.
 */
package jvm;

import functions.Function1;
import functions.Function2;

public final class TypeIntrinsics {
    /** Returns the object when it is null or a function of that arity, else throws. */
    public static Object a(Object function, int arity) {
        if (function != null && !(arity == 1 && function instanceof Function1 || arity == 2 && function instanceof Function2))
            throw new ClassCastException(function.getClass().getName() + " cannot be cast to a function of arity " + arity);
        return function;
    }
}
