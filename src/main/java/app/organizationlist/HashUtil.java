package app.organizationlist;

import kotlin.jvm.functions.Function1;

public abstract class HashUtil {
    /**
     * Adds addend to the function's hash, then multiplies by multiplier; overflow wraps silently.
     */
    public static int combineHash(Function1 function, int addend, int multiplier) {
        return (function.hashCode() + addend) * multiplier;
    }
}
