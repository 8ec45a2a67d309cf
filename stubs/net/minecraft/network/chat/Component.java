// Stand-in for the game's text component. No language files are loaded, so a translatable
// component renders its fallback (or its key) with the %s arguments filled in.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.TranslatableContents;

public final class Component {
    private final ComponentContents contents;

    private Component(ComponentContents contents) {
        this.contents = contents;
    }

    public static Component literal(String text) {
        return new Component(() -> text);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(new TranslatableContents(key, null, args));
    }

    public static Component translatableWithFallback(String key, String fallback, Object... args) {
        return new Component(new TranslatableContents(key, fallback, args));
    }

    public ComponentContents getContents() {
        return contents;
    }

    public String getString() {
        return contents.text();
    }

    @Override
    public String toString() {
        return getString();
    }
}
