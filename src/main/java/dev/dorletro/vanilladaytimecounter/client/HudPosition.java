package dev.dorletro.vanilladaytimecounter.client;

/**
 * Where the HUD block sits. Stored in the config as an ordinal, so new constants go at the end:
 * the first two are the ones the legacy top/bottom setting maps to.
 */
public enum HudPosition {
    TOP_CENTER(Vertical.TOP, Horizontal.CENTER),
    BOTTOM_CENTER(Vertical.BOTTOM, Horizontal.CENTER),
    TOP_LEFT(Vertical.TOP, Horizontal.LEFT),
    TOP_RIGHT(Vertical.TOP, Horizontal.RIGHT),
    MIDDLE_LEFT(Vertical.MIDDLE, Horizontal.LEFT),
    MIDDLE_CENTER(Vertical.MIDDLE, Horizontal.CENTER),
    MIDDLE_RIGHT(Vertical.MIDDLE, Horizontal.RIGHT),
    BOTTOM_LEFT(Vertical.BOTTOM, Horizontal.LEFT),
    BOTTOM_RIGHT(Vertical.BOTTOM, Horizontal.RIGHT);

    public enum Vertical {
        TOP,
        MIDDLE,
        BOTTOM
    }

    public enum Horizontal {
        LEFT,
        CENTER,
        RIGHT
    }

    public final Vertical vertical;
    public final Horizontal horizontal;

    HudPosition(final Vertical vertical, final Horizontal horizontal) {
        this.vertical = vertical;
        this.horizontal = horizontal;
    }

    /**
     * Cycles through the values in declaration order, and the last wraps to TOP_CENTER.
     */
    public HudPosition next() {
        final HudPosition[] values = values();
        return values[(this.ordinal() + 1) % values.length];
    }

    /**
     * An out-of-range ordinal, such as one from an edited config file, falls back to TOP_CENTER.
     */
    public static HudPosition fromOrdinal(final int ordinal) {
        final HudPosition[] values = values();
        return values[ordinal >= 0 && ordinal < values.length ? ordinal : TOP_CENTER.ordinal()];
    }
}
