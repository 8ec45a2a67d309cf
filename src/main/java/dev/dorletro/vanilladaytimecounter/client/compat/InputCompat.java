package dev.dorletro.vanilladaytimecounter.client.compat;

import com.mojang.blaze3d.platform.InputConstants;

// Input type constants for building key mappings.
public final class InputCompat {
    /** The keyboard input type of InputConstants. */
    public static final InputConstants.Type KEYBOARD = InputConstants.Type.KEYSYM;

    private InputCompat() {
    }
}
