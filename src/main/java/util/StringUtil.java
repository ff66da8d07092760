package util;

public abstract class StringUtil {
    /**
     * Appends the parts to the builder and returns its whole text.
     */
    public static String concat(StringBuilder builder, String... parts) {
        // Text already in the builder stays and is part of the result.
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
