/*
 * Checks how each journal is tied to a world and stored. Singleplayer file names come from a UUID
 * marker in the save folder, and server file names from a normalized address. Also covered are the
 * tab-separated text format that JournalStorage writes and reads, and the handling of damaged,
 * newer-format and legacy files. Tests switch worlds through the harness and compare what comes
 * back, reading files directly where the on-disk form matters. describe flattens every journal
 * field into one string so a live and a reloaded journal compare in a single assertion. quietly
 * captures System.err during a load so skip messages can be checked.
 */
package dev.dorletro.vanilladaytimecounter.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;

import org.junit.jupiter.api.Test;

class PersistenceTest extends GameHarness {

    @Test
    void eachWorldKeepsItsOwnJournalSavedOnDisconnectAndLoadedOnJoin() throws Exception {
        // Joining the world wrote a marker file holding a UUID; fromString throws if it does not
        // parse, failing the test.
        String worldId = Files.readString(world.resolve("vanilladaytimecounter_world_id.txt")).trim();
        UUID.fromString(worldId);
        // The journal file name embeds that same id.
        assertEquals("world_" + worldId + ".txt", journal().filePath.getFileName().toString());
        journal().addManualEvent(1, "In the first world");
        // a photo title typed and left within 20 ticks is held in memory only until the disconnect save
        WorldJournal.PhotoEntry photo = journal().addPhoto(1, 0, 64, 0, "overworld", Files.write(world.resolve("shot.png"), PhotoTest.png(4, 4)));
        MC.setScreen(new PhotoEditScreen(null, journal(), photo));
        editBoxes().get(0).setValue("Left unsaved");
        tick(5);
        MC.disconnect();

        // A different save folder gets its own empty journal.
        MC.joinSingleplayer(Files.createDirectories(GAME_DIR.resolve("saves/Other")));
        assertTrue(journal().listEvents().isEmpty());
        MC.disconnect();
        // This address has surrounding spaces, capitals and the default port 25565.
        MC.joinServer(new ServerData("Friends", " Play.Example.ORG:25565 "));
        Path serverJournal = journal().filePath;
        // The host is lowercased and its dots become underscores in the file name prefix.
        assertTrue(serverJournal.getFileName().toString().startsWith("server_play_example_org_"));
        MC.disconnect();
        MC.joinServer(new ServerData("Friends", "play.example.org"));
        // The same host without spaces, capitals or the default port maps to the same file, so
        // these forms share one journal.
        assertEquals(serverJournal, journal().filePath);

        // Rejoining the first world brings back its note and the photo title held until the
        // disconnect.
        MC.joinSingleplayer(world);
        assertEquals(List.of("In the first world"), eventTexts());
        assertEquals("Left unsaved", journal().listPhotos().get(0).title);
    }

    @Test
    void serverAddressesKeepOtherPortsAndIpv6AndAMissingIdentityIsTheUnknownWorld() {
        String plain = identity("example.org");
        // A non-default port produces a different file, so two servers on one host stay apart.
        assertNotEquals(plain, identity("example.org:25566"));
        // For [::1]:25565, the bracket and colons before the 1 collapse to one underscore, as do
        // the bracket and colon after it, keeping 1 and the port.
        assertTrue(identity("[::1]:25565").startsWith("server__1_25565_"));
        MC.disconnect();
        // A listener with no server data after disconnect falls back to the shared
        // unknown_world.txt name.
        assertEquals("unknown_world.txt", WorldIdentity.resolve(MC, new ClientPacketListener(null)).fileName());
    }

    @Test
    void theWorldIdMarkerIsReusedAndABlankOneIsReplaced() throws Exception {
        Path save = Files.createDirectories(GAME_DIR.resolve("saves/Marked"));
        String first = WorldIdentity.forWorldFolder(save).fileName();
        // The second call reads the marker left by the first and returns the same name.
        assertEquals(first, WorldIdentity.forWorldFolder(save).fileName());
        // A whitespace-only marker is treated as missing, so a new UUID-based name is produced.
        Files.writeString(save.resolve("vanilladaytimecounter_world_id.txt"), "  \n");
        String replaced = WorldIdentity.forWorldFolder(save).fileName();
        assertNotEquals(first, replaced);
        // Stripping world_ and .txt leaves the middle part, which must parse as a UUID.
        UUID.fromString(replaced.substring("world_".length(), replaced.length() - ".txt".length()));
    }

    @Test
    void aJournalWithEveryKindOfRecordComesBackFieldByField() throws Exception {
        Path file = WorldJournal.directory().resolve("world_roundtrip.txt");
        WorldJournal journal = JournalStorage.load(file);
        // The name holds a tab, a line break and a literal backslash-N, all of which the format
        // must escape: tabs separate fields, lines separate records and \N marks null.
        journal.setEraName("overworld", "Tabs\there, breaks\nand \\N slashes");
        journal.addManualEvent(1, "multi\r\nline\ttext");
        // The long form fills the extra template fields, one of them null, so null values are
        // round-tripped too.
        journal.addAutoEvent("auto_x", 2, "Advancement completed: Stone", "event.key", "Completed: %s", "minecraft:story/mine_stone", null, true);
        journal.addAutoEvent("othermod:y", 3, "with icon", "minecraft:compass");
        journal.addMaterial(1, "minecraft:netherrack", 3);
        // Two additions of the same material on one day accumulate; after a full save they appear
        // as a single material line.
        journal.addMaterial(1, "minecraft:netherrack", 4);
        journal.addCustomCounter(2, "othermod:kills", 5);
        journal.recordDeath(4);
        journal.recordRaid(5, false);
        journal.recordTrade(6, "minecraft:compass", 2);
        journal.recordAdvancement(7, "minecraft:story/root");
        // Fractional, negative and large coordinates check that numbers are written and read back
        // exactly.
        WorldJournal.PhotoEntry photo = journal.addPhoto(8, 1.25, -64.5, 1e6, "end", Files.write(world.resolve("shot.png"), new byte[] {1}));
        journal.recordWeather(9, true, false);
        journal.recordWeather(9, false, true);
        // The reload already matches without any save call, so each change above was written as it
        // was made.
        assertEquals(describe(journal), describe(JournalStorage.load(file)));

        photo.title = "Title\twith tab";
        // A tab and a line break in the photo text check escaping on a full save.
        photo.caption = "Caption\nwith break";
        journal.save();
        WorldJournal loaded = JournalStorage.load(file);
        assertEquals(describe(journal), describe(loaded));
        // The full save writes the two netherrack additions as one line.
        assertEquals(1, Files.readString(file).lines().filter(line -> line.startsWith("material")).count());

        loaded.addManualEvent(10, "appended after a load");
        // An event added to a loaded journal reaches the file as well.
        assertEquals(describe(loaded), describe(JournalStorage.load(file)));
    }

    @Test
    void aNewerFormatLoadsReadOnlyAndIsNeverWritten() throws Exception {
        Path file = Files.createDirectories(WorldJournal.directory()).resolve("world_future.txt");
        // The header declares version 2 and includes a record kind, hologram, that this version
        // does not know.
        Files.writeString(file, "vanilladaytimecounter-journal\t2\nevent\t1\t\\N\tfrom the future\t\\N\t\\N\t\\N\t\\N\tfalse\t\\N\nhologram\t1\n");
        byte[] before = Files.readAllBytes(file);
        WorldJournal journal = quietly(() -> JournalStorage.load(file), new ByteArrayOutputStream());
        assertTrue(journal.readOnlyDueToNewerFormat);
        // The event line in a known form still loads.
        assertEquals("from the future", journal.listEvents().get(0).text);
        journal.addManualEvent(2, "today");
        journal.setEraName("end", "Void");
        journal.removeDay(1);
        journal.save();
        // None of the changes or the save altered a single byte of the file.
        assertArrayEquals(before, Files.readAllBytes(file));
    }

    @Test
    void aDamagedLineIsSkippedWithAnErrorLineAndTheRestLoads() throws Exception {
        Path file = Files.createDirectories(WorldJournal.directory()).resolve("world_damaged.txt");
        // The non-numeric death day and the truncated event line are unreadable; the first death
        // and the weather line are valid.
        Files.writeString(file, "vanilladaytimecounter-journal\t1\ndeath\t3\ndeath\tthree\nevent\t2\nweather\t3\ttrue\tfalse\n");
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        WorldJournal journal = quietly(() -> JournalStorage.load(file), err);
        assertEquals(1, journal.deathCount());
        assertTrue(journal.listEvents().isEmpty());
        assertTrue(journal.getWeather(3).rained);
        assertTrue(err.toString().contains("Skipping unreadable line 3"));
        assertTrue(err.toString().contains("Skipping unreadable line 4"));
        // Skipped lines alone do not make the journal read-only.
        assertFalse(journal.readOnlyDueToNewerFormat);
    }

    @Test
    void oldSharedJournalsRaiseTheAlertAndDeleteRemovesThem() throws Exception {
        MC.disconnect();
        // Its name is world_ followed by something other than a UUID, which is what the alert
        // reacts to.
        Path legacy = writeLegacyJournal();
        Path current = WorldJournal.directory().resolve("world_" + UUID.randomUUID() + ".txt");
        // A name with a UUID is a current journal and must survive the delete.
        Files.writeString(current, "vanilladaytimecounter-journal\t1\n");
        MC.setScreen(new SelectWorldScreen(null));
        assertInstanceOf(LegacyJournalAlertScreen.class, MC.screen);
        click("Delete and start fresh");
        assertInstanceOf(SelectWorldScreen.class, MC.screen);
        assertFalse(Files.exists(legacy));
        assertTrue(Files.exists(current));
        MC.setScreen(new SelectWorldScreen(null));
        // Once the legacy file is gone, the world list opens without the alert.
        assertInstanceOf(SelectWorldScreen.class, MC.screen);
    }

    @Test
    void chooseAWorldListsTheSavesPagedAndMergesTheOldJournalIntoTheChosenOne() throws Exception {
        MC.disconnect();
        for (int i = 1; i <= 8; i++) {
            // Eight saves each with a level.dat; the picker's first page ends at W6, so W8 needs
            // one page forward.
            Files.writeString(Files.createDirectories(GAME_DIR.resolve("saves/W" + i)).resolve("level.dat"), "");
        }
        Path legacy = writeLegacyJournal();
        MC.setScreen(new SelectWorldScreen(null));
        click("Choose a world");
        assertInstanceOf(LegacyWorldPickerScreen.class, MC.screen);
        assertTrue(hasWidget("W6"));
        assertFalse(hasWidget("W7"));
        click(">");
        click("W8");
        assertInstanceOf(SelectWorldScreen.class, MC.screen);
        // Importing shows a toast naming the target world and deletes the old file.
        assertEquals(List.of("Journal imported: Imported into W8"), toasts());
        assertFalse(Files.exists(legacy));

        MC.joinSingleplayer(GAME_DIR.resolve("saves/W8"));
        // Joining W8 loads the imported event and era name.
        assertEquals(List.of("Old times"), eventTexts());
        assertEquals("Old Era", journal().getEraName("overworld"));
    }

    private static Path writeLegacyJournal() throws Exception {
        Path legacy = Files.createDirectories(WorldJournal.directory()).resolve("world_my_world_1a2b.txt");
        Files.writeString(legacy, "vanilladaytimecounter-journal\t1\nera\toverworld\tOld Era\n"
                + "event\t1\t\\N\tOld times\t\\N\t\\N\t\\N\t\\N\tfalse\t\\N\n", StandardCharsets.UTF_8);
        return legacy;
    }

    private static String identity(String address) {
        return WorldIdentity.resolve(MC, new ClientPacketListener(new ServerData("s", address))).fileName();
    }

    private static WorldJournal quietly(java.util.function.Supplier<WorldJournal> load, ByteArrayOutputStream err) {
        PrintStream original = System.err;
        // System.err is redirected into err only for the load and restored in finally even if the
        // load throws.
        System.setErr(new PrintStream(err, true));
        try {
            return load.get();
        } finally {
            System.setErr(original);
        }
    }

    /** Every field of the journal, as text. */
    private static String describe(WorldJournal journal) {
        // autoIds go through a TreeSet so set order cannot break the comparison, and weather is
        // compared by map values only.
        return String.join("\n",
                journal.eraNames.toString(),
                journal.events.stream().map(e -> List.of(e.day, String.valueOf(e.autoId), e.text, String.valueOf(e.templateKey),
                        String.valueOf(e.templateFallback), String.valueOf(e.templateExtra1), String.valueOf(e.templateExtra2),
                        e.estimatedDaySuffix, String.valueOf(e.icon)).toString()).collect(Collectors.joining()),
                new java.util.TreeSet<>(journal.autoIds).toString(),
                journal.materialsByDay.toString(),
                journal.countersByDay.toString(),
                journal.deathDays.toString(),
                journal.raidEntries.stream().map(r -> r.day + "/" + r.victory).toList().toString(),
                journal.trades.stream().map(t -> t.day + "/" + t.itemId + "/" + t.amount).toList().toString(),
                journal.advancementCompletions.stream().map(a -> a.day + "/" + a.advancementId).toList().toString(),
                journal.photos.stream().map(p -> List.of(p.day, p.x, p.y, p.z, p.dimensionKey, p.fileName, p.title, p.caption).toString()).toList().toString(),
                journal.weatherByDay.values().stream().map(w -> w.day + "/" + w.rained + "/" + w.thundered).toList().toString());
    }
}
