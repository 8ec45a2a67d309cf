// Stand-in for the game's laid-out text line (one line of Font#split).
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
