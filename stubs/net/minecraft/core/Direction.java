// Stand-in for the game's directions; yaw 0 faces south, 90 west, 180 north, 270 east.
package net.minecraft.core;

public enum Direction {
    NORTH,
    SOUTH,
    WEST,
    EAST;

    private static final Direction[] BY_2D_VALUE = {SOUTH, WEST, NORTH, EAST};

    public static Direction fromYRot(double yRot) {
        return BY_2D_VALUE[(int) Math.floor(yRot / 90.0 + 0.5) & 3];
    }
}
