// Stand-in for the game's translatable contents: a key, a fallback and %s arguments.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String text() {
        String format = fallback != null ? fallback : key;
        StringBuilder builder = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            // Only plain %s and %% are expanded here; the game's parser also fills positional
            // forms such as %1$s, which this copies as written.
            if (c == '%' && i + 1 < format.length() && format.charAt(i + 1) == 's') {
                Object arg = next < args.length ? args[next++] : "";
                builder.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
                i++;
            } else if (c == '%' && i + 1 < format.length() && format.charAt(i + 1) == '%') {
                builder.append('%');
                i++;
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
