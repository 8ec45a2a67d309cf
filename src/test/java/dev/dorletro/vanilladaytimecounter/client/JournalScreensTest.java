/*
 * Exercises the journal screens the way a player reaches them, by pressing keys, clicking labelled
 * widgets and reading the drawn text back through the harness. Five screens are covered: the
 * quick-entry screen, the pause-menu buttons, the day-by-day book, the add-event screen and the
 * era-name editor inside the settings screen. Each test checks the journal that results. The era
 * test also reads the raw journal file and counts era lines. This shows that each edit adds a line
 * at once, and that after a quiet spell or on Done the file holds a single line per dimension.
 */
package dev.dorletro.vanilladaytimecounter.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class JournalScreensTest extends GameHarness {

    @Test
    void keyJOpensTheQuickJournalWhereEnterSavesANoteOnToday() {
        // Six days of 24000 ticks makes today day 6, which the saved note carries.
        MC.level.overworldClockTime = 6 * 24000L;
        MC.pressKey(13);
        // The key press is only acted on during a tick, so the screen appears after tick(1).
        tick(1);
        assertInstanceOf(QuickJournalScreen.class, MC.screen);
        editBoxes().get(0).setValue("Found diamonds");
        // This key press submits the box and closes the screen, saving the note on day 6.
        MC.pressKey(40);
        assertNull(MC.screen);
        assertEquals(List.of("Found diamonds"), eventTexts());
        assertEquals(6, journal().listEvents().get(0).day);

        // Save with a blank value and Cancel with text both close the screen without adding an
        // event, as the final count of one confirms.
        for (String button : List.of("Save", "Cancel")) {
            MC.pressKey(13);
            tick(1);
            editBoxes().get(0).setValue(button.equals("Save") ? "   " : "Not kept");
            click(button);
            assertNull(MC.screen);
        }
        // With the quick journal disabled in config, the same key opens nothing.
        VanillaDayTimeCounterClient.CONFIG.quickJournalEnabled = false;
        MC.pressKey(13);
        tick(1);
        assertNull(MC.screen);
        assertEquals(1, journal().listEvents().size());
    }

    @Test
    void pauseMenuOffersTheJournalBookAndTheScreenshotButton() {
        MC.setScreen(new PauseScreen(true));
        assertTrue(hasWidget("Screenshot"));
        click("Eras & Events");
        assertInstanceOf(WorldJournalBookScreen.class, MC.screen);

        // Turning off photo capture removes only the Screenshot button; the book button stays.
        VanillaDayTimeCounterClient.CONFIG.capturePhotoScreenshots = false;
        MC.setScreen(new PauseScreen(true));
        assertTrue(hasWidget("Eras & Events"));
        assertFalse(hasWidget("Screenshot"));
        // A pause screen built with false shows no book button at all.
        MC.setScreen(new PauseScreen(false));
        assertFalse(hasWidget("Eras & Events"));
    }

    @Test
    void bookShowsOneHeadingPerDayWithWeatherEventsAndMaterialsAndOpensOnTheNewest() throws Exception {
        WorldJournal journal = journal();
        journal.addManualEvent(1, "Planted wheat");
        journal.addAutoEvent("othermod:apple", 1, "Ate an apple", "minecraft:golden_apple");
        journal.recordWeather(3, true, true);
        journal.addMaterial(3, "minecraft:netherrack", 12);
        journal.addMaterial(3, "othermod:moon_dust", 2);
        // Today is day 5, which has no entries. The book still opens on its last page showing day
        // 5, and days 1 and 3 are one page back.
        MC.level.overworldClockTime = 5 * 24000L;
        MC.setScreen(new PauseScreen(true));
        click("Eras & Events");

        String newest = hudLine();
        // The expected text runs the heading and section strings together with no separator.
        assertTrue(newest.contains("Day: 5EventsNo events yet"));
        // A material from another namespace is shown with a name built from its path, so moon_dust
        // becomes Moon dust.
        assertTrue(newest.contains("Moon dust x2"));
        assertTrue(newest.contains("2 / 2"));
        click("<");
        var frame = frame();
        String oldest = hudLine();
        for (String text : List.of("Day: 1", "Planted wheat", "Ate an apple", "Day: 3", "Weather: Thunder", "Materials collected",
                "Netherrack x12", "1 / 2")) {
            assertTrue(oldest.contains(text), text);
        }
        // The auto event's golden apple id is drawn as an item icon on the page.
        assertTrue(frame.drawn.stream().anyMatch(d -> d.item() != null && d.item().getItem() == Items.GOLDEN_APPLE));
        click(">");
        assertTrue(hudLine().contains("2 / 2"));

        MC.disconnect();
        // With no world loaded, the book shows a prompt instead of entries, and Done leaves no
        // screen because the parent is null.
        MC.setScreen(new WorldJournalBookScreen(null));
        assertTrue(hudLine().contains("Open a world to edit eras and events"));
        click("Done");
        assertNull(MC.screen);
    }

    @Test
    void addEventSavesAManualEntryOnTodayAndReturnsToANewBook() {
        MC.level.overworldClockTime = 2 * 24000L;
        MC.setScreen(new WorldJournalBookScreen(null));
        var book = MC.screen;
        click("Add event");
        assertInstanceOf(AddEventScreen.class, MC.screen);
        editBoxes().get(0).setValue("Met a fox");
        click("Save");
        assertInstanceOf(WorldJournalBookScreen.class, MC.screen);
        // Saving opens a new book instance rather than returning to the old one, so the new event
        // is already on it.
        assertFalse(book == MC.screen);
        assertTrue(hudLine().contains("Met a fox"));

        click("Add event");
        // A blank event is rejected, leaving only the first.
        editBoxes().get(0).setValue("  ");
        click("Save");
        assertEquals(List.of("Met a fox"), eventTexts());
        assertEquals(2, journal().listEvents().get(0).day);
    }

    @Test
    void eraNamesAreEditedInThreeBoxesSavedAfterTheLastEditAndOnClose() throws Exception {
        MC.setScreen(new ConfigScreen(null));
        click("World Journal");
        click("Edit era names");
        List<EditBox> boxes = editBoxes();
        // The three boxes are in overworld, nether, end order and start from the default names.
        assertEquals(List.of("Overworld Era", "Nether Era", "End Era"), boxes.stream().map(EditBox::getValue).toList());
        boxes.get(0).setValue("Stone");
        boxes.get(0).setValue("Stone Age");
        assertEquals("Stone Age", journal().getEraName("overworld"));
        // Each edit reaches the journal at once and adds a line to the file, so two edits leave
        // two overworld lines.
        assertEquals(2, eraLines("overworld"));
        // More than 20 ticks after the last edit, the file is written again with a single line for
        // the era.
        tick(21);
        assertEquals(1, eraLines("overworld"));
        assertTrue(hudLine().contains("— Stone Age"));

        String longName = "Ash Age of the Copper Towers by the Sea";
        boxes.get(1).setValue("Ash");
        boxes.get(1).setValue(longName);
        // Done writes the file without waiting out the delay, leaving one nether line.
        click("Done");
        assertInstanceOf(ConfigScreen.class, MC.screen);
        assertEquals(1, eraLines("nether"));
        assertEquals(longName, JournalStorage.load(journal().filePath).getEraName("nether"));

        // a name longer than a box's initial 32 characters comes back whole and an edit keeps it
        click("Edit era names");
        EditBox nether = editBoxes().get(1);
        assertEquals(longName, nether.getValue());
        nether.setValue(nether.getValue() + "!");
        // The extended value reaches the journal as soon as it is typed.
        assertEquals(longName + "!", journal().getEraName("nether"));
    }

    private static long eraLines(String dimension) throws Exception {
        // Era lines have the form era, tab, dimension, tab, name, so this counts the saved lines
        // for one dimension.
        return journalFileText().lines().filter(line -> line.startsWith("era\t" + dimension + "\t")).count();
    }
}
