/*
 * Builds the key that names a world's data file; fileName appends ".txt". resolve tries three
 * sources in order: the multiplayer server address, normalized and sanitized under a "server_"
 * prefix; then a singleplayer save's marker-file id under a "world_" prefix; then the constant
 * "unknown_world". forWorldFolder and raw build the key from a folder or a string directly.
 */
package dev.dorletro.vanilladaytimecounter.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.world.level.storage.LevelResource;

// Represents the on-disk ID for the current world, resolved differently for singleplayer vs multiplayer.
public final class WorldIdentity {
    private static final String DEFAULT_PORT_SUFFIX = ":25565";
    private static final String WORLD_ID_FILE_NAME = "vanilladaytimecounter_world_id.txt";

    private final String key;

    private WorldIdentity(String key) {
        this.key = key;
    }

    public static WorldIdentity resolve(Minecraft minecraft, ClientPacketListener handler) {
        ServerData serverData = handler == null ? null : handler.getServerData();
        // A null or empty address falls through to the singleplayer check instead of producing a
        // server key.
        if (serverData != null && serverData.ip != null && !serverData.ip.isEmpty()) {
            return new WorldIdentity("server_" + sanitize(normalizeServerAddress(serverData.ip)));
        }

        if (minecraft != null && minecraft.hasSingleplayerServer() && minecraft.getSingleplayerServer() != null) {
            Path rawWorldPath = minecraft.getSingleplayerServer().getWorldPath(LevelResource.ROOT);
            Path worldPath = rawWorldPath == null ? null : rawWorldPath.normalize();
            // A path with no file name, such as a filesystem root, skips to "unknown_world".
            if (worldPath != null && worldPath.getFileName() != null) {
                return new WorldIdentity("world_" + worldSaveId(worldPath));
            }
        }

        return new WorldIdentity("unknown_world");
    }

    // Identity for a save folder given directly.
    public static WorldIdentity forWorldFolder(Path worldFolder) {
        // No null check is made. The folder must have a file name, because the IOException
        // fallback in worldSaveId calls getFileName().toString().
        return new WorldIdentity("world_" + worldSaveId(worldFolder.normalize()));
    }

    // Uses the given key as-is.
    public static WorldIdentity raw(String key) {
        return new WorldIdentity(key);
    }

    // Returns the id stored in the save's vanilladaytimecounter_world_id.txt, creating it with a random UUID
    // if missing, with the sanitized save folder name as fallback if the marker file cannot be read or written.
    private static String worldSaveId(Path worldPath) {
        Path idFile = worldPath.resolve(WORLD_ID_FILE_NAME);
        try {
            // A marker containing only whitespace trims to empty, so it is treated as missing and
            // overwritten with a fresh UUID.
            if (Files.exists(idFile)) {
                String existing = Files.readString(idFile, StandardCharsets.UTF_8).trim();
                if (!existing.isEmpty()) {
                    return existing;
                }
            }

            String generated = UUID.randomUUID().toString();
            // Creates the save folder if needed, so writing the marker does not fail on a missing
            // directory.
            Files.createDirectories(worldPath);
            Files.writeString(idFile, generated, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            return generated;
        } catch (IOException exception) {
            System.err.println("[Vanilla DayTime Counter] Could not read/write world id marker, falling back to name-based id: "
                    + exception.getMessage());
            return sanitize(worldPath.getFileName().toString());
        }
    }

    public String fileName() {
        return key + ".txt";
    }

    private static String normalizeServerAddress(String rawIp) {
        String address = rawIp.trim().toLowerCase(Locale.ROOT);
        // ":25565" is stripped only when the address has exactly one colon. "Host:25565" and
        // "host" therefore give the same key, while an IPv6 form with several colons is left
        // unchanged.
        if (address.endsWith(DEFAULT_PORT_SUFFIX) && address.indexOf(':') == address.lastIndexOf(':')) {
            address = address.substring(0, address.length() - DEFAULT_PORT_SUFFIX.length());
        }
        return address;
    }

    // Hash suffix keeps raw values that sanitize to the same text from colliding.
    private static String sanitize(String raw) {
        // Each run of other characters becomes a single underscore, so "My World!" turns into
        // "my_world_". The 60-character cut happens before the suffix, and the hash is taken from
        // the original raw string with its case preserved.
        String cleaned = raw.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]+", "_");
        if (cleaned.length() > 60) {
            cleaned = cleaned.substring(0, 60);
        }
        return cleaned + "_" + Integer.toHexString(raw.hashCode());
    }
}
