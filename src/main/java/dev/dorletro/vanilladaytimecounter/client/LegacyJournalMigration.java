/*
 * Moves journal text files in the old naming scheme into a singleplayer world's journal.
 * findLegacyFiles picks out every "world_*.txt" file in the journal directory whose inner key is
 * not UUID-shaped. listSingleplayerWorldFolders offers candidate targets from the saves folder.
 * importInto merges each legacy journal into the chosen world's journal, saves it, and only then
 * deletes the legacy files.
 */
package dev.dorletro.vanilladaytimecounter.client;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

final class LegacyJournalMigration {
    /**
     * Matches the 8-4-4-4-12 hex grouping of a UUID string; files whose inner key matches count as
     * current format and are skipped.
     */
    private static final Pattern NEW_FORMAT_KEY = Pattern.compile(
            "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

    private LegacyJournalMigration() {
    }

    static List<Path> findLegacyFiles() {
        List<Path> result = new ArrayList<>();
        Path directory = WorldJournal.directory();
        // A missing directory gives an empty list, so hasLegacyFiles returns false.
        if (!Files.isDirectory(directory)) {
            return result;
        }
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory, "world_*.txt")) {
            for (Path path : stream) {
                String name = path.getFileName().toString();
                // The glob guarantees both affixes, so this cannot underflow; "world_abc.txt"
                // yields "abc", and "world_.txt" yields an empty key that fails the pattern and
                // counts as legacy.
                String innerKey = name.substring("world_".length(), name.length() - ".txt".length());
                if (!NEW_FORMAT_KEY.matcher(innerKey).matches()) {
                    result.add(path);
                }
            }
        } catch (IOException exception) {
            // The failure is logged rather than thrown, and whatever files were gathered before it
            // are still returned.
            System.err.println("[Vanilla DayTime Counter] Could not scan world journal directory: " + exception.getMessage());
        }
        // Sorting by file name fixes the order in which importInto merges the files.
        result.sort(Comparator.comparing(path -> path.getFileName().toString()));
        return result;
    }

    static boolean hasLegacyFiles() {
        return !findLegacyFiles().isEmpty();
    }

    /**
     * Each file is attempted on its own: an already missing file is not an error, and a failed
     * delete is logged without stopping the rest.
     */
    static void deleteAll(List<Path> files) {
        for (Path file : files) {
            try {
                Files.deleteIfExists(file);
            } catch (IOException exception) {
                System.err.println("[Vanilla DayTime Counter] Could not delete legacy journal file " + file + ": " + exception.getMessage());
            }
        }
    }

    static List<Path> listSingleplayerWorldFolders() {
        List<Path> result = new ArrayList<>();
        Path savesDir = FabricLoader.getInstance().getGameDir().resolve("saves");
        if (!Files.isDirectory(savesDir)) {
            return result;
        }
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(savesDir)) {
            for (Path path : stream) {
                // A folder only counts as a world if it holds a level.dat.
                if (Files.isDirectory(path) && Files.exists(path.resolve("level.dat"))) {
                    result.add(path);
                }
            }
        } catch (IOException exception) {
            System.err.println("[Vanilla DayTime Counter] Could not list singleplayer worlds: " + exception.getMessage());
        }
        result.sort(Comparator.comparing(path -> path.getFileName().toString().toLowerCase(Locale.ROOT)));
        return result;
    }

    static void importInto(Path worldFolder, List<Path> legacyFiles) {
        WorldJournal target = WorldJournal.loadFor(WorldIdentity.forWorldFolder(worldFolder));
        for (Path legacyFile : legacyFiles) {
            String name = legacyFile.getFileName().toString();
            // Only ".txt" is dropped, so "world_abc.txt" gives the key "world_abc", which is
            // passed unchanged to WorldIdentity.raw.
            String key = name.substring(0, name.length() - ".txt".length());
            WorldJournal legacy = WorldJournal.loadFor(WorldIdentity.raw(key));
            target.mergeFrom(legacy);
        }
        // The merged journal is saved before any legacy file is deleted.
        target.save();
        deleteAll(legacyFiles);
    }
}
