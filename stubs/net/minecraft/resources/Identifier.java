// Stand-in for the game's resource identifier: namespace [a-z0-9_.-], path [a-z0-9_.-/],
// default namespace "minecraft".
package net.minecraft.resources;

public final class Identifier {
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        Identifier id = create(namespace, path);
        if (id == null) {
            // The game throws its own identifier exception here, not IllegalArgumentException.
            throw new IllegalArgumentException("Non [a-z0-9_.-/] character in identifier: " + namespace + ":" + path);
        }
        return id;
    }

    public static Identifier withDefaultNamespace(String path) {
        return fromNamespaceAndPath("minecraft", path);
    }

    /** Parses "namespace:path" (or a bare path in the default namespace); null when invalid. */
    public static Identifier tryParse(String id) {
        int colon = id.indexOf(':');
        // A leading colon gives null here; the game reads ":path" as a path in "minecraft".
        return colon < 0 ? create("minecraft", id) : create(id.substring(0, colon), id.substring(colon + 1));
    }

    private static Identifier create(String namespace, String path) {
        boolean valid = !namespace.isEmpty() && namespace.chars().allMatch(c -> isAllowed(c, false))
                && path.chars().allMatch(c -> isAllowed(c, true));
        return valid ? new Identifier(namespace, path) : null;
    }

    private static boolean isAllowed(int c, boolean slashAllowed) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || slashAllowed && c == '/';
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
