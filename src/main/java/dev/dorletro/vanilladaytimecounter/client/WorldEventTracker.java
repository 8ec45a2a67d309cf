/*
 * Tracks the client's current in-game day and dimension, fires day-changed and world-birthday
 * listeners, and writes one-off auto-events into a WorldJournal. onJoin resets the per-connection
 * state. After that, the next maybeNotifyDayChanged call fires for whatever day is current, and
 * the next maybeLogAutoEvents call runs the AdvancementTracker backfill once. maybeLogAutoEvents
 * checks the dimension first, then the day milestones, then dragon death through
 * maybeScanForDragonDeath, and finally the backfill. Each auto-event is guarded by
 * journal.hasAutoEvent, so a journal that already holds its id is not written again.
 */
package dev.dorletro.vanilladaytimecounter.client;

import dev.dorletro.vanilladaytimecounter.api.v1.DayTimeEvents;
import dev.dorletro.vanilladaytimecounter.client.compat.GuiCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.Level;

// Timeline trigger: fires listeners on day changes; logs auto-events (nether/end entered,
// world-birthday milestones, dragon killed) while connected; and once per join has
// AdvancementTracker backfill past achievements.
final class WorldEventTracker {
    // Auto-event IDs logged by this class.
    static final String AUTO_FIRST_NETHER = "auto_first_nether";
    static final String AUTO_FIRST_END = "auto_first_end";
    static final String AUTO_DRAGON = "auto_dragon";

    /**
     * These advancement ids are stored through recordAdvancement together with the matching
     * auto-event, in the "minecraft" namespace (for example "minecraft:nether/root").
     */
    static final Identifier ADVANCEMENT_NETHER_ROOT = Identifier.withDefaultNamespace("nether/root");
    static final Identifier ADVANCEMENT_END_ROOT = Identifier.withDefaultNamespace("end/root");
    static final Identifier ADVANCEMENT_END_KILL_DRAGON = Identifier.withDefaultNamespace("end/kill_dragon");

    /**
     * The four birthday arrays run in parallel: index i of each describes the same milestone, so
     * index 1 pairs day 365 with "auto_one_year". The loop bounds itself on this array's length,
     * so all four must keep the same length and order.
     */
    private static final long[] WORLD_BIRTHDAY_DAYS = {100L, 365L, 500L, 1000L};
    private static final String[] WORLD_BIRTHDAY_AUTO_IDS = {
            "auto_birthday_100", "auto_one_year", "auto_birthday_500", "auto_birthday_1000"
    };
    private static final String[] WORLD_BIRTHDAY_EVENT_KEYS = {
            "event.vanilladaytimecounter.auto.birthday_100",
            "event.vanilladaytimecounter.auto.one_year",
            "event.vanilladaytimecounter.auto.birthday_500",
            "event.vanilladaytimecounter.auto.birthday_1000"
    };
    private static final String[] WORLD_BIRTHDAY_EVENT_FALLBACKS = {
            "100 days in this world", "One year in this world", "500 days in this world", "1000 days in this world"
    };
    /**
     * One fixed id is shared by every birthday toast. addOrUpdate therefore refreshes an existing
     * toast instead of stacking a new one when several milestones are logged together.
     */
    private static final SystemToast.SystemToastId WORLD_BIRTHDAY_TOAST_ID = new SystemToast.SystemToastId(6001L);

    // How often (in ticks) to scan for the ender dragon when in the End.
    private static final int DRAGON_SCAN_INTERVAL_TICKS = 20;

    /**
     * No real day equals Long.MIN_VALUE, so the first maybeNotifyDayChanged call after onJoin
     * always fires listeners.
     */
    private long lastNotifiedDay = Long.MIN_VALUE;
    /**
     * Set by onJoin. It is cleared by the first maybeLogAutoEvents call that gets past its null
     * checks.
     */
    private boolean retroactiveCheckPending;
    private int dragonScanTickCounter;

    /**
     * Must run on each new connection, before the tick-driven methods, so that notification,
     * backfill and dragon scan start fresh.
     */
    void onJoin() {
        lastNotifiedDay = Long.MIN_VALUE;
        retroactiveCheckPending = true;
        dragonScanTickCounter = 0;
    }

    /**
     * When there is no level, nothing fires and lastNotifiedDay is kept, so the comparison resumes
     * once a level exists.
     */
    void maybeNotifyDayChanged(Minecraft minecraft) {
        if (minecraft == null || minecraft.level == null) {
            return;
        }

        long day = VanillaDayTimeCounterClient.currentDay(minecraft);
        // Any difference fires, including a backwards jump. For example, a day going from 12 to 3
        // notifies listeners with 3.
        if (day != lastNotifiedDay) {
            lastNotifiedDay = day;
            DayTimeEvents.DAY_CHANGED.forEach(listener -> listener.onDayChanged(day));
        }
    }

    void maybeLogAutoEvents(Minecraft minecraft, WorldJournal journal, AdvancementTracker advancementTracker) {
        if (journal == null || minecraft == null || minecraft.level == null) {
            return;
        }

        long days = VanillaDayTimeCounterClient.currentDay(minecraft);
        ResourceKey<Level> dimension = minecraft.level.dimension();

        // Nether entered
        if (dimension == Level.NETHER && !journal.hasAutoEvent(AUTO_FIRST_NETHER)) {
            journal.recordAdvancement(days, ADVANCEMENT_NETHER_ROOT.toString());
            String key = "event.vanilladaytimecounter.auto.first_nether";
            String fallback = "First visit to the Nether";
            journal.addAutoEvent(AUTO_FIRST_NETHER, days,
                    VanillaDayTimeCounterClient.defaultEventText(key, fallback), key, fallback, null, null, false);

        // End entered
        } else if (dimension == Level.END && !journal.hasAutoEvent(AUTO_FIRST_END)) {
            journal.recordAdvancement(days, ADVANCEMENT_END_ROOT.toString());
            String key = "event.vanilladaytimecounter.auto.first_end";
            String fallback = "Discovery of the End";
            journal.addAutoEvent(AUTO_FIRST_END, days,
                    VanillaDayTimeCounterClient.defaultEventText(key, fallback), key, fallback, null, null, false);
        }

        // World birthday milestones
        for (int i = 0; i < WORLD_BIRTHDAY_DAYS.length; i++) {
            // Milestones use "at least", not equality. A journal with no birthday events that is
            // first seen at day 1200 logs all four in one call, each stamped with day 1200 instead
            // of its milestone day.
            if (days < WORLD_BIRTHDAY_DAYS[i] || journal.hasAutoEvent(WORLD_BIRTHDAY_AUTO_IDS[i])) {
                continue;
            }
            String text = VanillaDayTimeCounterClient.defaultEventText(WORLD_BIRTHDAY_EVENT_KEYS[i], WORLD_BIRTHDAY_EVENT_FALLBACKS[i]);
            // The boolean from addAutoEvent gates the listeners and the toast, so these run only
            // when the journal reports a new entry.
            boolean firstTime = journal.addAutoEvent(WORLD_BIRTHDAY_AUTO_IDS[i], days, text,
                    WORLD_BIRTHDAY_EVENT_KEYS[i], WORLD_BIRTHDAY_EVENT_FALLBACKS[i], null, null, false);
            if (firstTime) {
                // The milestone value is copied to a local because the lambda cannot capture the
                // changing index i.
                long milestoneDays = WORLD_BIRTHDAY_DAYS[i];
                DayTimeEvents.WORLD_BIRTHDAY.forEach(listener -> listener.onWorldBirthday(days, milestoneDays));
                if (VanillaDayTimeCounterClient.CONFIG.showWorldBirthdayToast) {
                    SystemToast.addOrUpdate(
                            GuiCompat.toastManager(minecraft),
                            WORLD_BIRTHDAY_TOAST_ID,
                            Component.translatableWithFallback("toast.vanilladaytimecounter.birthday.title", "World birthday!"),
                            Component.translatableWithFallback("toast.vanilladaytimecounter.birthday.message", "Day %s in this world!", days)
                    );
                }
            }
        }

        maybeScanForDragonDeath(minecraft, journal, days, dimension);

        // Retroactive backfill: runs once per join
        if (retroactiveCheckPending) {
            retroactiveCheckPending = false;
            advancementTracker.backfillPastAchievements(minecraft, journal);
        }
    }

    // Polls for the ender dragon at most once per second while in the End, until the auto-event fires.
    private void maybeScanForDragonDeath(Minecraft minecraft, WorldJournal journal, long days,
                                         ResourceKey<Level> dimension) {
        // Outside the End, or once the dragon event exists, the counter is not advanced. A partial
        // count therefore carries over when the player leaves and re-enters the End.
        if (dimension != Level.END || journal.hasAutoEvent(AUTO_DRAGON)) {
            return;
        }
        // Pre-increment makes the 20th call reach the interval. That call scans and resets the
        // counter to 0, so calls 1 through 19 return early.
        if (++dragonScanTickCounter < DRAGON_SCAN_INTERVAL_TICKS) {
            return;
        }
        dragonScanTickCounter = 0;
        // Only entities the client currently holds for rendering are inspected, so a dragon dying
        // out of the client's range is not seen.
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity instanceof EnderDragon dragon && (dragon.getHealth() <= 0.0F || dragon.isDeadOrDying())) {
                journal.recordAdvancement(days, ADVANCEMENT_END_KILL_DRAGON.toString());
                String key = "event.vanilladaytimecounter.auto.dragon";
                String fallback = "Dragon defeated";
                journal.addAutoEvent(AUTO_DRAGON, days,
                        VanillaDayTimeCounterClient.defaultEventText(key, fallback), key, fallback, null, null, false);
                // Stops after the first dead dragon so that a single event is written.
                break;
            }
        }
    }
}
