// Stand-in for the game's resource key; the game keeps one instance per key, so keys compare by reference.
package net.minecraft.resources;

public final class ResourceKey<T> {
    private final Identifier location;

    private ResourceKey(Identifier location) {
        this.location = location;
    }

    public static <T> ResourceKey<T> create(Identifier location) {
        return new ResourceKey<>(location);
    }

    public Identifier location() {
        return location;
    }
}
