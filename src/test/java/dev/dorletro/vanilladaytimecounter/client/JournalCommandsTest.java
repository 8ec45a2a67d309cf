/*
 * Drives the /journal client commands through the harness connection and checks four things: the
 * chat replies, the in-memory journal, the journal file on disk and the EVENTS log. The
 * destructive subcommands removeday and clear work in two steps. The bare command only prints a
 * prompt and changes nothing, and the same command followed by confirm does the deletion. fillDay
 * seeds one day with one record of each kind, so removal and clearing can be counted as ten
 * entries.
 */
package dev.dorletro.vanilladaytimecounter.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;

import org.junit.jupiter.api.Test;

class JournalCommandsTest extends GameHarness {

    @Test
    void addCommandAddsAManualEntryOnToday() throws Exception {
        // Three full days of 24000 ticks plus 100 puts the clock early in day 3, which both the
        // reply and the stored event report.
        MC.level.overworldClockTime = 3 * 24000L + 100L;
        // The doubled inner space and the trailing space show that the text is trimmed at its ends
        // but kept as typed inside.
        MC.getConnection().sendCommand("journal add Built a  bridge ");
        assertEquals(List.of("Event added to day 3: Built a  bridge"), MC.gui.chat);
        WorldJournal.JournalEvent event = journal().listEvents().get(0);
        assertEquals(3, event.day);
        // A null autoId marks a manual entry, unlike those added through addAutoEvent.
        assertNull(event.autoId);
        assertEquals("Built a  bridge", event.text);
        assertTrue(journalFileText().contains("Built a  bridge"));
        assertEquals(List.of("logged 3 Built a  bridge"), EVENTS);
    }

    @Test
    void removeDayPromptsThenRemovesEverythingOfThatDay() throws Exception {
        WorldJournal journal = fillDay(4);
        journal.addManualEvent(5, "kept");
        MC.getConnection().sendCommand("journal removeday 4");
        // The first call only prompts: the count of 10 comes from fillDay, and the next assertion
        // shows nothing was removed yet.
        assertEquals("This will remove 10 entries from day 4. Run /journal removeday 4 confirm to proceed.", MC.gui.chat.get(0));
        assertEquals(10, journal.countEntriesForDay(4));

        // The photo path is looked up before confirming, because once the day is removed it has no
        // photos left to list.
        Path photo = journal.photoDir().resolve(journal.listPhotos(4).get(0).fileName);
        MC.getConnection().sendCommand("journal removeday 4 confirm");
        assertEquals("Removed 10 entries from day 4.", MC.gui.chat.get(1));
        assertEquals(0, journal.countEntriesForDay(4));
        assertFalse(Files.exists(photo));
        // Removing the day also drops the day's auto event id.
        assertFalse(journal.hasAutoEvent("auto_test"));
        // The day 5 entry survives, so removal is limited to the named day.
        assertEquals(1, journal.countEntriesForDay(5));
        assertTrue(EVENTS.contains("removed 4"));
        // Reloading from the file shows the removal was saved, not only applied in memory.
        assertEquals(0, JournalStorage.load(journal.filePath).countEntriesForDay(4));

        // Asking again for the now empty day reports no entries instead of prompting.
        MC.getConnection().sendCommand("journal removeday 4");
        assertEquals("No entries found for day 4.", MC.gui.chat.get(2));
    }

    @Test
    void clearPromptsThenClearsTheJournalAndPhotosButKeepsEraNames() throws Exception {
        WorldJournal journal = fillDay(2);
        journal.setEraName("nether", "Fire Age");
        Path photo = journal.photoDir().resolve(journal.listPhotos().get(0).fileName);
        MC.getConnection().sendCommand("journal clear");
        assertEquals("This will permanently delete the entire journal for this world. Run /journal clear confirm to proceed.", MC.gui.chat.get(0));
        // The unconfirmed clear leaves all ten entries in place.
        assertEquals(10, journal.countEntriesForDay(2));

        MC.getConnection().sendCommand("journal clear confirm");
        assertEquals("World journal cleared.", MC.gui.chat.get(1));
        assertEquals(0, journal.countEntriesForDay(2));
        assertFalse(Files.exists(photo));
        // Era names outlive clear and are still present in the saved file.
        assertEquals("Fire Age", JournalStorage.load(journal.filePath).getEraName("nether"));
        assertTrue(EVENTS.contains("cleared"));
    }

    @Test
    void blankTextNoWorldAndBadInputAreErrors() {
        MC.getConnection().sendCommand("journal add    ");
        MC.getConnection().sendCommand("journal removeday -1");
        MC.getConnection().sendCommand("journal removeday soon");
        MC.getConnection().sendCommand("journal");
        // The last three messages are the Brigadier parser's own errors: removeday takes a long
        // with a minimum of 0, and a bare journal command cannot run on its own.
        assertEquals(List.of("Event text cannot be empty.", "Long must not be less than 0, found -1",
                "Invalid long 'soon'", "Unknown or incomplete command"), MC.gui.chat);
        // None of the rejected commands wrote an event.
        assertTrue(journal().listEvents().isEmpty());

        // The listener is kept before disconnecting so commands can still be sent with no world
        // loaded; both then report the missing world, even a confirmed clear.
        ClientPacketListener connection = MC.getConnection();
        MC.disconnect();
        MC.gui.chat.clear();
        connection.sendCommand("journal add Lost words");
        connection.sendCommand("journal clear confirm");
        assertEquals(List.of("No world is currently loaded.", "No world is currently loaded."), MC.gui.chat);
    }

    /** Puts one record of every kind on {@code day}: ten journal lines. */
    private WorldJournal fillDay(long day) throws Exception {
        WorldJournal journal = journal();
        // addPhoto is given an existing file; its three bytes are not a valid image, which this
        // helper does not need.
        Path shot = Files.write(world.resolve("shot.png"), new byte[] {1, 2, 3});
        journal.addManualEvent(day, "note");
        journal.addAutoEvent("auto_test", day, "auto");
        journal.addMaterial(day, "minecraft:netherrack", 5);
        journal.addCustomCounter(day, "othermod:kills", 2);
        journal.recordDeath(day);
        journal.recordRaid(day, true);
        journal.recordTrade(day, "minecraft:golden_apple", 1);
        journal.recordAdvancement(day, "minecraft:story/root");
        // The photo counts as one of the ten entries that removal and clearing report.
        journal.addPhoto(day, 1, 2, 3, "overworld", shot);
        journal.recordWeather(day, true, false);
        return journal;
    }
}
