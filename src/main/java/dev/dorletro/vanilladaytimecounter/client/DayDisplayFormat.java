/*
 * Lists the day display formats; next() cycles through them in declaration order, and fromOrdinal
 * turns a stored int back into a format, falling back to DEFAULT.
 */
package dev.dorletro.vanilladaytimecounter.client;

public enum DayDisplayFormat {
    DEFAULT,
    WEEKLY,
    MONTHLY,
    ANNUAL;

    public DayDisplayFormat next() {
        final DayDisplayFormat[] values = values();
        // The modulo wraps ANNUAL back to DEFAULT.
        return values[(this.ordinal() + 1) % values.length];
    }

    public static DayDisplayFormat fromOrdinal(final int ordinal) {
        final DayDisplayFormat[] values = values();
        return values[ordinal >= 0 && ordinal < values.length ? ordinal : DEFAULT.ordinal()];
    }
}
