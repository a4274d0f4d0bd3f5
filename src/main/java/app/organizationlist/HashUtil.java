package app.organizationlist;

import kotlin.jvm.functions.Function1;

public abstract class HashUtil {
    /**
     * Adds m3 to the function's hash, then multiplies by m4; overflow wraps silently.
     */
    public static int combineHash(Function1 function1, int m3, int m4) {
        return (function1.hashCode() + m3) * m4;
    }
}
