// Stand-in for the game's registry with a default value: ids to values and back; an unknown id
// gives the default.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public final class DefaultedRegistry<T> {
    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> byValue = new HashMap<>();
    private final Supplier<T> defaultValue;

    public DefaultedRegistry(Supplier<T> defaultValue) {
        this.defaultValue = defaultValue;
    }

    public <V extends T> V register(Identifier id, V value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public T getValue(Identifier id) {
        T value = byId.get(id);
        return value != null ? value : defaultValue.get();
    }

    public Identifier getKey(T value) {
        return byValue.get(value);
    }
}
