// Stand-in for the game's text contents.
package net.minecraft.network.chat;

@FunctionalInterface
public interface ComponentContents {
    String text();
}
