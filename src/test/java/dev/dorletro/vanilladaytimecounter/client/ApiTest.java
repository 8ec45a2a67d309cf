/*
 * Checks DayTimeApi against the world the harness joins. The first test sets the clock, writes
 * through both the API and the WorldJournal directly, and reads every query back. The second
 * disconnects and checks that writes are ignored and queries fall back to zero, empty or absent
 * values.
 */
package dev.dorletro.vanilladaytimecounter.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletro.vanilladaytimecounter.api.v1.DayTimeApi;
import dev.dorletro.vanilladaytimecounter.api.v1.JournalEntry;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class ApiTest extends GameHarness {
    private static final Identifier TOWER = Identifier.fromNamespaceAndPath("othermod", "built_tower");
    private static final Identifier KILLS = Identifier.fromNamespaceAndPath("othermod", "kills");
    private static final Identifier NETHERRACK = Identifier.withDefaultNamespace("netherrack");

    @Test
    void everyQueryAndWriteAnswersFromTheLoadedJournal() throws Exception {
        // 5 × 24000 + 1234 ticks gives day 5 at time of day 1234, as the next assertions expect.
        MC.level.overworldClockTime = 5 * 24000L + 1234L;
        assertTrue(DayTimeApi.isWorldLoaded());
        assertEquals(5, DayTimeApi.currentDay());
        assertEquals(1234, DayTimeApi.currentTimeOfDay());
        assertEquals("Nether Era", DayTimeApi.getEraName(DayTimeApi.DIMENSION_NETHER));

        DayTimeApi.logCustomEvent(TOWER, "Built a tower", Identifier.withDefaultNamespace("compass"));
        // A second event with the same source id is dropped: the list stays at one entry holding
        // the first text.
        DayTimeApi.logCustomEvent(TOWER, "Built it again");
        assertTrue(DayTimeApi.hasLoggedEvent(TOWER));
        // The entry keeps the day, text, source id and icon it was logged with.
        JournalEntry entry = DayTimeApi.listJournalEntries().get(0);
        assertEquals(List.of(5L, "Built a tower", TOWER, Identifier.withDefaultNamespace("compass")), List.of(entry.day, entry.text, entry.sourceId, entry.icon));
        assertEquals(1, DayTimeApi.listJournalEntries().size());
        Identifier feast = Identifier.fromNamespaceAndPath("othermod", "feast");
        // Celebrating the same milestone id twice plays the level-up sound only once.
        DayTimeApi.celebrateMilestone(feast, null, null);
        DayTimeApi.celebrateMilestone(feast, "again", null);
        assertEquals(List.of(SoundEvents.PLAYER_LEVELUP), MC.player.playedSounds);

        DayTimeApi.recordCustomCounter(KILLS);
        // The plain call counts 1 and this one adds 4, so day 5 holds 5 while day 4 holds 0.
        DayTimeApi.recordCustomCounter(KILLS, 4);
        assertEquals(List.of(5, 5, 0), List.of(DayTimeApi.getCustomCounterCount(KILLS), DayTimeApi.getCustomCounterCount(KILLS, 5), DayTimeApi.getCustomCounterCount(KILLS, 4)));

        WorldJournal journal = journal();
        journal.addMaterial(5, "minecraft:netherrack", 3);
        // A string that is not a valid identifier is left out of the API's material maps.
        journal.addMaterial(5, "Not An Id", 1);
        assertEquals(Map.of(NETHERRACK, 3), DayTimeApi.getMaterialsCollectedOnDay(5));
        assertEquals(Map.of(5L, Map.of(NETHERRACK, 3)), DayTimeApi.getMaterialLog());
        journal.recordDeath(2);
        journal.recordRaid(3, true);
        journal.recordTrade(3, "minecraft:compass", 2);
        journal.recordAdvancement(4, "minecraft:story/root");
        // Files.write returns the path, so the photo refers to a real file in the world folder.
        journal.addPhoto(4, 1, 2, 3, "end", Files.write(world.resolve("shot.png"), new byte[] {1}));
        journal.recordWeather(5, false, true);
        assertEquals(List.of(1, 1, 1, 1, 1, 1, 1, 1, 1, 1), List.of(DayTimeApi.getDeathCount(), DayTimeApi.getDeathCount(2),
                DayTimeApi.getRaidCount(), DayTimeApi.getRaidCount(3), DayTimeApi.getTradeCount(), DayTimeApi.getTradeCount(3),
                DayTimeApi.getAdvancementCount(), DayTimeApi.getAdvancementCount(4), DayTimeApi.getPhotoCount(), DayTimeApi.getPhotoCount(4)));
        assertTrue(DayTimeApi.getRaids(3).get(0).victory);
        assertEquals(2, DayTimeApi.getTrades().get(0).amount);
        assertEquals("minecraft:story/root", DayTimeApi.getCompletedAdvancements(4).get(0).advancementId.toString());
        assertEquals("end", DayTimeApi.getPhotos().get(0).dimensionKey);
        assertTrue(DayTimeApi.getWeather(5).orElseThrow().thundered);
        assertFalse(DayTimeApi.getWeather(4).isPresent());
        // The death on day 2 and the current day 5 give a streak of 5 − 2 = 3.
        assertEquals(3, DayTimeApi.getCurrentSurvivalStreak());

        MC.level.dimension = Level.NETHER;
        // Forty ticks in the Nether count as 40 visit ticks.
        tick(40);
        assertEquals(40, DayTimeApi.getCurrentNetherVisitTicks());

        // every listed source id is found again, the mod's own events (stored bare) included
        List<JournalEntry> entries = DayTimeApi.listJournalEntries();
        assertTrue(entries.stream().anyMatch(e -> Identifier.fromNamespaceAndPath("vanilladaytimecounter", "auto_first_nether").equals(e.sourceId)));
        entries.stream().filter(e -> e.sourceId != null).forEach(e -> assertTrue(DayTimeApi.hasLoggedEvent(e.sourceId), e.sourceId.toString()));
        assertFalse(DayTimeApi.hasLoggedEvent(Identifier.fromNamespaceAndPath("vanilladaytimecounter", "never_logged")));
    }

    @Test
    void withNoWorldTheApiGivesTheDocumentedEmptyValues() {
        // The writes below come after disconnecting and must leave nothing behind.
        MC.disconnect();
        DayTimeApi.logCustomEvent(TOWER, "ignored");
        DayTimeApi.recordCustomCounter(KILLS);
        assertFalse(DayTimeApi.isWorldLoaded());
        assertEquals(List.of(0L, 0L, 0L, 0L, 0L), List.of(DayTimeApi.currentDay(), DayTimeApi.currentTimeOfDay(),
                DayTimeApi.getCurrentSurvivalStreak(), DayTimeApi.getLongestSurvivalStreak(), DayTimeApi.getCurrentNetherVisitTicks()));
        assertEquals("", DayTimeApi.getEraName("overworld"));
        assertFalse(DayTimeApi.hasLoggedEvent(TOWER));
        assertEquals(List.of(0, 0, 0, 0, 0, 0), List.of(DayTimeApi.getCustomCounterCount(KILLS), DayTimeApi.getDeathCount(),
                DayTimeApi.getRaidCount(), DayTimeApi.getTradeCount(), DayTimeApi.getAdvancementCount(), DayTimeApi.getPhotoCount()));
        assertTrue(DayTimeApi.listJournalEntries().isEmpty() && DayTimeApi.getMaterialLog().isEmpty()
                && DayTimeApi.getMaterialsCollectedOnDay(0).isEmpty() && DayTimeApi.getRaids().isEmpty()
                && DayTimeApi.getTrades(0).isEmpty() && DayTimeApi.getCompletedAdvancements().isEmpty() && DayTimeApi.getPhotos(0).isEmpty());
        assertFalse(DayTimeApi.getWeather(0).isPresent());
    }
}
