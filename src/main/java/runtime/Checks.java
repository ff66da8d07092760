package runtime;

public abstract class Checks {
    /**
     * Throws NullPointerException naming the parameter when value is null.
     */
    public static void checkNotNullParameter(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }

    public static boolean areEqual(Object first, Object second) {
        // The first argument's equals decides, so an asymmetric equals depends on argument order.
        return first == null ? second == null : first.equals(second);
    }
}
