/*
 * Static text helpers: of("a") starts a builder, and wrap(it, "b", "c") appends both and gives
 * "abc".
 */
package app.base.util.text;

/**
 * Builds log and message text.
 */
public final class LogBuilder {

    private LogBuilder() {
    }

    public static StringBuilder of(String start) {
        return new StringBuilder(start);
    }

    public static String wrap(StringBuilder sb, String middle, String end) {
        return sb.append(middle).append(end).toString();
    }
}
