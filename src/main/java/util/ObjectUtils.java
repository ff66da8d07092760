package util;

import runtime.Checks;

public abstract class ObjectUtils {
    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean equal(Object a, Object b) {
        // Same rule as Checks.areEqual: a's equals decides.
        return Checks.areEqual(a, b);
    }
}
