/*
 * Wraps one StringBuilder that every append mutates and returns, so a chain builds a single line.
 * toString may be read any number of times.
 */
package text;

/**
 * Builds one log line: LogMessage.of("a: ").append(1).toString().
 */
public final class LogMessage {
    private final StringBuilder builder;

    private LogMessage(String start) {
        builder = new StringBuilder(start);
    }

    public static LogMessage of(String start) {
        return new LogMessage(start);
    }

    public LogMessage append(String value) {
        builder.append(value);
        return this;
    }

    public LogMessage append(int value) {
        builder.append(value);
        return this;
    }

    public LogMessage append(long value) {
        builder.append(value);
        return this;
    }

    /**
     * Objects go through StringBuilder.append(Object), so a null adds the text null:
     * of("x=").append((Object) null) gives "x=null".
     */
    public LogMessage append(Object value) {
        builder.append(value);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
