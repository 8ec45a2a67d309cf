// Stand-in for the game's key mapping: press counting per bound key, consume, rebinding, reset,
// default and conflict checks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        ALL.add(this);
        resetMapping();
    }

    /** A press of {@code key} counts one click on every mapping bound to it. */
    public static void click(InputConstants.Key key) {
        // Unlike the game's class, this stub keeps no held-down state, with no isDown or set(key,
        // down), only click counts.
        MAP.getOrDefault(key, List.of()).forEach(mapping -> mapping.clickCount++);
    }

    /** Rebuilds the lookup from keys to mappings after a rebinding. */
    public static void resetMapping() {
        MAP.clear();
        for (KeyMapping mapping : ALL) {
            MAP.computeIfAbsent(mapping.key, k -> new ArrayList<>()).add(mapping);
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public boolean isDefault() {
        return key.equals(defaultKey);
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    public boolean same(KeyMapping other) {
        return key.equals(other.key);
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
