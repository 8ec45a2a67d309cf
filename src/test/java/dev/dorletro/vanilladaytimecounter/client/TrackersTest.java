/*
 * Drives the client trackers through the game harness and checks what they write to the world
 * journal, the event list, the toasts and the public day-time API. Each test sets the overworld
 * clock, where day n starts at n * 24000 ticks, and advances ticks. It then asserts material
 * gains, villager trades, raid results, advancement scans and backfill, first visits and
 * birthdays, weather, deaths with survival streaks, the hardcore recap and the sleep toast. Two
 * helpers build advancements and push them, with their progress, into the connection's advancement
 * list.
 */
package dev.dorletro.vanilladaytimecounter.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletro.vanilladaytimecounter.api.v1.DayTimeApi;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class TrackersTest extends GameHarness {

    @Test
    void inventoryGainsAreLoggedPerDayNetOfSameDayLosses() {
        Inventory inventory = MC.player.getInventory();
        MC.level.overworldClockTime = 3 * 24000L;
        inventory.setItem(0, new ItemStack(Items.NETHERRACK, 10));
        // The first tick takes a baseline, so the 10 netherrack already held are not logged as a
        // gain.
        tick(1);
        inventory.setItem(1, new ItemStack(Items.NETHERRACK, 5));
        tick(1);
        // Only the rise after the baseline counts: 15 held minus the baseline of 10 gives 5 on day
        // 3.
        assertEquals(Map.of("minecraft:netherrack", 5), journal().getMaterialLog().get(3L));
        // Event strings have the form "material <id> <amount> <day>".
        assertEquals(List.of("material minecraft:netherrack 5 3"), EVENTS.stream().filter(e -> e.startsWith("material")).toList());
        inventory.setItem(1, ItemStack.EMPTY);
        tick(1);
        inventory.setItem(1, new ItemStack(Items.NETHERRACK, 8));
        tick(1);
        // Losing the 5 and then gaining 8 on the same day nets to 5 - 5 + 8 = 8, not 13.
        assertEquals(8, journal().getMaterialLog().get(3L).get("minecraft:netherrack"));

        // a loss is only offset on its own day
        inventory.setItem(1, ItemStack.EMPTY);
        tick(1);
        MC.level.overworldClockTime = 4 * 24000L;
        inventory.setItem(1, new ItemStack(Items.NETHERRACK, 8));
        tick(1);
        // The 8 lost on day 3 and regained on day 4 are a full gain of 8 on day 4.
        assertEquals(8, journal().getMaterialLog().get(4L).get("minecraft:netherrack"));

        // a game-mode change takes a new baseline
        MC.gameMode.setLocalMode(GameType.CREATIVE);
        inventory.setItem(2, new ItemStack(Items.GOLDEN_APPLE, 64));
        tick(2);
        // The 64 golden apples added after switching to creative are expected to fall into the new
        // baseline rather than count as a gain.
        assertFalse(journal().getMaterialLog().get(4L).containsKey("minecraft:golden_apple"));
    }

    @Test
    void aRiseInAnOffersUsesIsLoggedAsATradeAndAnEventNamingTheItem() {
        MC.level.overworldClockTime = 4 * 24000L;
        MerchantOffers offers = new MerchantOffers();
        offers.add(new MerchantOffer(new ItemStack(Items.GOLDEN_APPLE, 3), 1));
        offers.add(new MerchantOffer(new ItemStack(Items.COMPASS), 0));
        MC.setScreen(new MerchantScreen(new MerchantMenu(offers), Component.literal("Librarian")));
        // One tick with the screen open comes before the uses rise, so the rise is measured from
        // that point.
        tick(1);
        offers.get(0).increaseUses();
        offers.get(0).increaseUses();
        tick(2);
        assertEquals(1, journal().tradeCount());
        WorldJournal.TradeEntry trade = journal().listTrades().get(0);
        assertEquals("minecraft:golden_apple", trade.itemId);
        // Two extra uses of an offer paying 3 golden apples give one trade of 2 × 3 = 6 on day 4.
        assertEquals(6, trade.amount);
        assertEquals(4, trade.day);
        assertEquals(List.of("Traded with a villager: obtained 6x Golden Apple"), eventTexts());

        // uses gained while the screen was closed are not trades
        MC.setScreen(null);
        tick(1);
        // This use is added while no merchant screen is open, so reopening must not turn it into a
        // trade; the count stays at 1.
        offers.get(1).increaseUses();
        MC.setScreen(new MerchantScreen(new MerchantMenu(offers), Component.literal("Librarian")));
        tick(2);
        assertEquals(1, journal().tradeCount());
    }

    @Test
    void raidVictoryAndDefeatBarsAreRecordedOncePerBar() {
        // Both bars carry the same title and differ only by id, so each one has to be followed on
        // its own.
        BossEvent first = new BossEvent(UUID.randomUUID(), Component.literal("Raid"));
        BossEvent second = new BossEvent(UUID.randomUUID(), Component.literal("Raid"));
        MC.gui.getBossOverlay().update(first);
        MC.gui.getBossOverlay().update(second);
        tick(20);
        // Plain "Raid" titles show no result yet, so nothing is recorded.
        assertEquals(0, journal().raidCount());
        first.setName(Component.literal("Raid - Victory"));
        second.setName(Component.literal("Raid - Defeat"));
        tick(60);
        // Both results stay on screen for 60 ticks, yet each bar is recorded once, victory first.
        assertEquals(2, journal().raidCount());
        assertEquals(List.of(true, false), journal().listRaids().stream().map(raid -> raid.victory).toList());
        assertEquals(List.of("Raid successfully defended", "Raid lost"), eventTexts());
    }

    @Test
    void completedVisibleAdvancementsAreLoggedByTheScanEveryTwentyTicks() {
        // After this tick, the grants below are first seen on the 20th tick (1 + 18 + 1) and not
        // before.
        tick(1);
        MC.level.overworldClockTime = 6 * 24000L;
        grant("story/mine_stone", "Stone Age", false, Instant.now());
        // A hidden advancement is expected not to be logged, and neither is smelt_iron below,
        // whose progress is empty.
        grant("recipes/misc/secret", "Secret", true, Instant.now());
        MC.getConnection().getAdvancements().update(holder("story/smelt_iron", "Acquire Hardware", false), new AdvancementProgress());
        tick(18);
        assertEquals(0, journal().advancementCount());
        tick(1);
        // Logged on day 6 from the clock, with the minecraft namespace added by
        // withDefaultNamespace.
        assertEquals(List.of("minecraft:story/mine_stone"), journal().listAdvancementCompletions(6).stream().map(a -> a.advancementId).toList());
        assertEquals(List.of("Advancement completed: Stone Age"), eventTexts());
        // Two more scans do not log it again.
        tick(40);
        assertEquals(1, journal().advancementCount());
    }

    @Test
    void advancementsEarnedBeforeTheJoinAreBackfilledWithAnEstimatedDay() throws Exception {
        // The sleeps keep the grant times apart from the test start and from the join below; the
        // estimated day is then expected to fall strictly between 0 and 100.
        Thread.sleep(100);
        grant("nether/root", "Nether", false, Instant.now());
        grant("story/mine_stone", "Stone Age", false, Instant.now());
        Thread.sleep(100);
        MC.level.overworldClockTime = 100 * 24000L;
        // The first tick at day 100 backfills both completions, and nether/root also produces the
        // first-Nether event marked as estimated.
        tick(1);
        WorldJournal.JournalEvent nether = journal().listEvents().stream().filter(e -> "auto_first_nether".equals(e.autoId)).findFirst().orElseThrow();
        assertTrue(nether.day > 0 && nether.day < 100, "estimated day " + nether.day);
        assertEquals("First visit to the Nether (estimated day)", VanillaDayTimeCounterClient.resolveEventText(nether));
        assertEquals(2, journal().advancementCount());
        assertTrue(eventTexts().contains("Advancement completed: Stone Age"));
        // Later scans do not add the backfilled completions again.
        tick(40);
        assertEquals(2, journal().advancementCount());
    }

    @Test
    void firstNetherAndEndVisitsDragonDeathBirthdaysAndDayChanges() {
        tick(1);
        // The first tick at clock 0 reports day 0.
        assertTrue(EVENTS.contains("day 0"));
        MC.level.dimension = Level.NETHER;
        tick(1);
        MC.level.dimension = Level.END;
        EnderDragon dragon = new EnderDragon();
        MC.level.entities.add(dragon);
        // The End visit is expected within these 20 ticks; the dragon is only reported after its
        // health drops to 0 below.
        tick(20);
        assertEquals(List.of("First visit to the Nether", "Discovery of the End"), eventTexts());
        dragon.health = 0.0F;
        tick(20);
        assertEquals("Dragon defeated", eventTexts().get(2));
        // The Nether visit, the End visit and the dragon count as three advancements, although no
        // advancement was granted.
        assertEquals(3, journal().advancementCount());

        // Jumping straight to day 365 passes both the 100-day and the one-year milestones; they
        // are logged in that order, the year on day 365.
        MC.level.overworldClockTime = 365 * 24000L;
        tick(2);
        assertEquals(List.of("100 days in this world", "One year in this world"), eventTexts().subList(3, 5));
        assertEquals(365, journal().listEvents().get(4).day);
        assertTrue(EVENTS.containsAll(List.of("day 365", "birthday 365 100", "birthday 365 365")));
        assertEquals(List.of("World birthday!: Day 365 in this world!"), toasts());
        // The second tick does not fire the 365-day birthday again, and only one toast appears.
        assertEquals(1, EVENTS.stream().filter(e -> e.equals("birthday 365 365")).count());
    }

    @Test
    void weatherIsSampledEveryTwentyTicksAndOnlyAccumulatesWithinADay() {
        // Twenty dry ticks give the first sample, which is dry, before the rain starts.
        tick(20);
        MC.level.raining = true;
        tick(19);
        // Nineteen rainy ticks fall before the next sample, so no rain is recorded yet.
        assertFalse(journal().getWeather(0).rained);
        tick(1);
        MC.level.raining = false;
        MC.level.thundering = true;
        tick(20);
        MC.level.thundering = false;
        tick(40);
        // Once set, the rain and thunder flags stay true for the day after the weather clears.
        assertTrue(journal().getWeather(0).rained && journal().getWeather(0).thundered);
        // Only the three samples that changed the flags are reported, in the form "weather <day>
        // <rained> <thundered>".
        assertEquals(List.of("weather 0 false false", "weather 0 true false", "weather 0 true true"),
                EVENTS.stream().filter(e -> e.startsWith("weather")).toList());
        // The day holds one entry, the weather record.
        assertEquals(1, journal().countEntriesForDay(0));
    }

    @Test
    void eachDeathScreenLogsOneDeathAndTheStreaksFollow() {
        MC.level.overworldClockTime = 3 * 24000L;
        DeathScreen first = new DeathScreen(Component.literal("Steve fell from a high place"), false);
        MC.setScreen(first);
        // Setting the same screen object twice still logs one death.
        MC.setScreen(first);
        MC.level.overworldClockTime = 8 * 24000L;
        MC.setScreen(new DeathScreen(Component.literal("Steve tried to swim in lava"), false));
        // After this screen, which has no message, the test expects two deaths in all, not three.
        MC.setScreen(new DeathScreen(null, false));
        assertEquals(List.of("First death", "Death"), eventTexts());
        assertEquals(2, DayTimeApi.getDeathCount());
        MC.level.overworldClockTime = 12 * 24000L;
        // With deaths on days 3 and 8 and today at day 12, the current streak is 12 - 8 = 4 and
        // the longest is 8 - 3 = 5.
        assertEquals(4, DayTimeApi.getCurrentSurvivalStreak());
        assertEquals(5, DayTimeApi.getLongestSurvivalStreak());
    }

    @Test
    void aHardcoreDeathShowsTheRecapWhichEscapeDoesNotClose() {
        MC.level.hardcore = true;
        MC.level.overworldClockTime = 42 * 24000L;
        journal().setEraName("overworld", "Stone Age");
        journal().setEraName("end", "");
        journal().addAutoEvent("auto_first_nether", 10, "First visit to the Nether");
        journal().recordRaid(20, true);
        journal().recordTrade(21, "minecraft:compass", 1);
        DeathScreen death = new DeathScreen(Component.literal("Steve was blown up"), true);
        MC.setScreen(death);
        assertInstanceOf(HardcoreEndScreen.class, MC.screen);
        String recap = hudLine();
        // 42 days comes from the clock, and the counts come from the raid and trade recorded
        // above. Nether shows its default name, and no End line is expected.
        for (String line : List.of("You survived 42 days", "Overworld: Stone Age", "Nether: Nether Era", "Reached the Nether",
                "1 raids · 1 trades · 0 advancements")) {
            assertTrue(recap.contains(line), line);
        }
        assertFalse(recap.contains("End:"));
        // Escape (41) must leave the recap open.
        MC.pressKey(41);
        var recapScreen = MC.screen;
        assertInstanceOf(HardcoreEndScreen.class, recapScreen);
        // Opening the journal and leaving it with Done returns to the same recap instance.
        click("Open Journal");
        click("Done");
        assertSame(recapScreen, MC.screen);
        // Continue hands back the original death screen.
        click("Continue");
        assertSame(death, MC.screen);

        // With the option off, a hardcore death screen stays as it was set.
        VanillaDayTimeCounterClient.CONFIG.showHardcoreEndScreen = false;
        MC.setScreen(new DeathScreen(Component.literal("again"), true));
        assertInstanceOf(DeathScreen.class, MC.screen);
    }

    @Test
    void theSleepToastShowsOncePerDayInsideTheSleepWindow() {
        // The window is expected to start at tick-of-day 12542: 12541 shows nothing, and the ticks
        // at 12542 and 20000 together show exactly one toast.
        MC.level.overworldClockTime = 12541L;
        tick(1);
        assertTrue(toasts().isEmpty());
        MC.level.overworldClockTime = 12542L;
        tick(1);
        MC.level.overworldClockTime = 20000L;
        tick(1);
        assertEquals(List.of("Sleep time: It is time to sleep, or enjoy the night."), toasts());
        MC.getToastManager().getToasts().clear();
        // On day 1, tick-of-day 23459 is already past the window while 23458 is inside it, so that
        // day gets its one toast only at 23458.
        MC.level.overworldClockTime = 24000L + 23459L;
        tick(1);
        assertTrue(toasts().isEmpty());
        MC.level.overworldClockTime = 24000L + 23458L;
        tick(1);
        assertEquals(1, toasts().size());
    }

    /**
     * Marks the progress as granted at the given instant and pushes it to the client's advancement
     * list; hidden sets the display's hidden flag.
     */
    private static void grant(String path, String title, boolean hidden, Instant when) {
        AdvancementProgress progress = new AdvancementProgress();
        progress.grant(when);
        MC.getConnection().getAdvancements().update(holder(path, title, hidden), progress);
    }

    /**
     * Ids use the minecraft namespace through withDefaultNamespace, and the title becomes the
     * display text.
     */
    private static AdvancementHolder holder(String path, String title, boolean hidden) {
        return new AdvancementHolder(Identifier.withDefaultNamespace(path),
                new Advancement(Optional.of(new DisplayInfo(Component.literal(title), hidden))));
    }
}
