// Stand-in for Fabric Loader: game and config folders, and entrypoints read from every
// fabric.mod.json on the class path. The game folder is the working directory unless the
// system property "standin.gameDir" points elsewhere.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of(System.getProperty("standin.gameDir", ".")).toAbsolutePath().normalize();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    /** Creates every class named under {@code key} in the mods' fabric.mod.json files; a bad entry fails loudly. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            Enumeration<URL> manifests = loader.getResources("fabric.mod.json");
            while (manifests.hasMoreElements()) {
                URL url = manifests.nextElement();
                JsonObject root;
                try (InputStream input = url.openStream(); Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
                    root = JsonParser.parseReader(reader).getAsJsonObject();
                }
                JsonObject entrypoints = root.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(key)) {
                    continue;
                }
                for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                    // Fabric's default language adapter also accepts Class::field or Class::method
                    // entries; this stub only loads a class name and calls its no-argument
                    // constructor.
                    String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                    Class<?> entryClass = Class.forName(className, true, loader);
                    result.add(type.cast(entryClass.getDeclaredConstructor().newInstance()));
                }
            }
        } catch (IOException | ReflectiveOperationException | RuntimeException exception) {
            // Fabric reports entrypoint failures as EntrypointException; this stub throws
            // IllegalStateException instead.
            throw new IllegalStateException("Could not create the '" + key + "' entrypoints: " + exception, exception);
        }
        return result;
    }
}
