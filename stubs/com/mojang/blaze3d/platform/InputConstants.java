// Stand-in for the game's input constants. Key codes are SDL scancodes (H = 11, J = 13, Enter = 40,
// keypad Enter = 88, Escape = 41).
package com.mojang.blaze3d.platform;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {
    }

    public static Key getKey(KeyEvent event) {
        return Type.KEYSYM.getOrCreate(event.key());
    }

    public enum Type {
        KEYSYM;

        /**
         * Makes a new Key on each call, unlike the game, which caches one per code; records still
         * compare equal.
         */
        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    public record Key(Type type, int value) {
        public Component getDisplayName() {
            if (value >= 4 && value <= 29) {
                return Component.literal(String.valueOf((char) ('A' + value - 4)));
            }
            if (value >= 30 && value <= 39) {
                return Component.literal(String.valueOf((value - 29) % 10));
            }
            return value < 0 ? Component.literal("Not bound") : Component.literal("Key " + value);
        }
    }
}
