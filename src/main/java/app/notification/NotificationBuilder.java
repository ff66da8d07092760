package app.notification;

public abstract class NotificationBuilder {
    public static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    /**
     * Cuts text longer than 5 KB characters to that length; null stays null.
     */
    public static CharSequence limitLength(CharSequence text) {
        // The limit is 5 * 1024 = 5120 chars, so a 6000-char text keeps its first 5120.
        if (text != null && text.length() > MAX_CHARSEQUENCE_LENGTH) {
            return text.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        }
        return text;
    }
}
