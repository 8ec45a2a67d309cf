/*
 * Unit tests on WorldJournal and JournalEntry, run without the game harness. They check
 * survival-streak arithmetic, per-day entry counting, merging one journal into another, and how
 * raw source ids become entries. Each journal is created over a fresh file in the game directory's
 * unit folder.
 */
package dev.dorletro.vanilladaytimecounter.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletro.vanilladaytimecounter.api.v1.JournalEntry;

import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class WorldJournalTest {

    /**
     * System.nanoTime in the file name gives each call its own file, so no two tests share journal
     * data.
     */
    private static WorldJournal journal(String name) {
        return new WorldJournal(FabricLoader.getInstance().getGameDir().resolve("unit").resolve(name + System.nanoTime() + ".txt"));
    }

    @Test
    void survivalStreaksAreMeasuredBetweenDeathsAndUpToToday() {
        WorldJournal journal = journal("streaks");
        // With no deaths, both streaks equal today's day, 15.
        assertEquals(List.of(15L, 15L), List.of(journal.currentSurvivalStreak(15), journal.longestSurvivalStreak(15)));
        journal.recordDeath(10);
        journal.recordDeath(3);
        // Deaths on days 10 and 3, recorded out of order: current is 15 - 10 = 5 and longest is 10
        // - 3 = 7, so recording order does not matter.
        assertEquals(List.of(5L, 7L), List.of(journal.currentSurvivalStreak(15), journal.longestSurvivalStreak(15)));
        journal.recordDeath(15);
        assertEquals(0, journal.currentSurvivalStreak(15));
        // Asking for day 12 while the latest death is on day 15 also gives 0, not a negative span.
        assertEquals(0, journal.currentSurvivalStreak(12));
    }

    @Test
    void entriesAreCountedOncePerDistinctTallyId() {
        WorldJournal journal = journal("count");
        journal.addMaterial(1, "minecraft:oak_log", 64);
        journal.addMaterial(1, "minecraft:oak_log", 2);
        journal.addMaterial(1, "minecraft:cobblestone", 3);
        journal.addMaterial(1, "minecraft:dirt", 0);
        journal.addCustomCounter(1, "othermod:kills", 9);
        journal.recordWeather(1, false, false);
        // The two oak_log calls share one tally id and count once; the test expects 4 in all for
        // day 1 and none for day 2.
        assertEquals(4, journal.countEntriesForDay(1));
        assertEquals(0, journal.countEntriesForDay(2));
    }

    @Test
    void mergeKeepsRenamedErasDeduplicatesAutoEventsSumsTalliesAndTakesTheOtherWeather() {
        WorldJournal target = journal("target");
        target.setEraName("nether", "My Fire Age");
        target.addAutoEvent("auto_first_end", 4, "Discovery of the End");
        target.addMaterial(2, "minecraft:oak_log", 10);
        target.recordWeather(2, true, true);
        WorldJournal other = journal("other");
        other.setEraName("overworld", "Old Era");
        other.setEraName("nether", "Old Fire");
        other.setEraName("end", " ");
        other.addAutoEvent("auto_first_end", 9, "Discovery of the End");
        other.addAutoEvent("auto_dragon", 9, "Dragon defeated");
        other.addManualEvent(1, "Old note");
        other.addMaterial(2, "minecraft:oak_log", 5);
        other.recordWeather(2, false, false);

        target.mergeFrom(other);
        // The target keeps its renamed Nether era, takes the other journal's Overworld name over
        // its own default, and ignores the blank End name, which leaves the default End Era.
        assertEquals(Map.of("overworld", "Old Era", "nether", "My Fire Age", "end", "End Era"), target.eraNames);
        // Events come out by day: the manual note on day 1, the End on day 4 and the dragon on day
        // 9.
        assertEquals(List.of("Old note", "Discovery of the End", "Dragon defeated"), target.listEvents().stream().map(e -> e.text).toList());
        // The duplicate auto event keeps the target's day 4, not the other journal's day 9.
        assertEquals(4, target.listEvents().get(1).day);
        assertTrue(target.hasAutoEvent("auto_dragon"));
        // Material tallies for the same day and item add up: 10 + 5 = 15.
        assertEquals(15, target.getMaterialLog().get(2L).get("minecraft:oak_log"));
        // For the same day, the other journal's weather replaces the target's.
        assertEquals(false, target.getWeather(2).rained);
    }

    @Test
    void rawSourceIdsBecomeManualModOwnParsedOrCorruptedEntries() {
        // A null source marks a manual entry. A bare path gets the vanilladaytimecounter
        // namespace, and a namespaced id is kept as it is.
        assertTrue(JournalEntry.fromRaw(1, "t", null).isManual());
        assertEquals(Identifier.fromNamespaceAndPath("vanilladaytimecounter", "auto_first_end"), JournalEntry.fromRaw(1, "t", "auto_first_end").sourceId);
        assertEquals(Identifier.fromNamespaceAndPath("othermod", "tower"), JournalEntry.fromRaw(1, "t", "othermod:tower").sourceId);
        // A source that is not a valid identifier becomes corrupted_source, and an icon that
        // cannot be read becomes null.
        JournalEntry corrupted = JournalEntry.fromRaw(1, "t", "Other Mod:Tower!", "not an icon");
        assertEquals(Identifier.fromNamespaceAndPath("vanilladaytimecounter", "corrupted_source"), corrupted.sourceId);
        assertNull(corrupted.icon);
    }
}
