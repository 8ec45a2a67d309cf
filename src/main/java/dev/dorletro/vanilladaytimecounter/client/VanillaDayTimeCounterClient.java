/*
 * Client entry point: `onInitializeClient` registers two key mappings, the journal commands, one
 * end-of-tick callback that polls the keys and then runs every tracker, connection handlers, a
 * screen-init hook and a HUD element. The static `journal` is the shared state. It is null until a
 * world is joined, is replaced on JOIN with the journal for the resolved world identity, and is
 * saved and cleared on DISCONNECT. Trackers are single instances kept across worlds, so each one's
 * `onJoin` resets it. The public static methods form a read/write API over the current journal;
 * each returns an empty, zero or null value, or logs to stderr, when no world is loaded.
 */
package dev.dorletro.vanilladaytimecounter.client;

import dev.dorletro.vanilladaytimecounter.api.v1.AdvancementRecord;
import dev.dorletro.vanilladaytimecounter.api.v1.HudBlockBounds;
import dev.dorletro.vanilladaytimecounter.api.v1.JournalEntry;
import dev.dorletro.vanilladaytimecounter.api.v1.PhotoRecord;
import dev.dorletro.vanilladaytimecounter.api.v1.RaidRecord;
import dev.dorletro.vanilladaytimecounter.api.v1.TradeRecord;
import dev.dorletro.vanilladaytimecounter.api.v1.WeatherRecord;
import dev.dorletro.vanilladaytimecounter.client.compat.GuiCompat;
import dev.dorletro.vanilladaytimecounter.client.compat.InputCompat;

import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Holds only static state, so every method can be called from anywhere without an instance.
 */
public final class VanillaDayTimeCounterClient implements ClientModInitializer {
    /**
     * Loaded once, when the class is initialized. Its flags (`quickJournalEnabled`,
     * `milestoneSoundEnabled`, `trackWeather`) are read again on each use, so changes made at
     * runtime apply on the next tick.
     */
    public static final DayTimeCounterConfig CONFIG = DayTimeCounterConfig.load();
    public static final int MILESTONE_SOUND_COUNT = HudRenderer.MILESTONE_SOUND_COUNT;
    private static final Identifier HUD_ELEMENT_ID = Identifier.fromNamespaceAndPath("vanilladaytimecounter", "day_time_counter");
    /**
     * Both key mappings below are grouped under this one controls category.
     */
    private static final KeyMapping.Category KEY_CATEGORY = KeyMapping.Category.register(
        Identifier.fromNamespaceAndPath("vanilladaytimecounter", "controls")
    );

    /**
     * Assigned in `onInitializeClient`. The tick callback dereferences them, so they must be
     * registered before any tick runs.
     */
    static KeyMapping openConfigKey;
    static KeyMapping quickJournalKey;
    /**
     * Null whenever no world is loaded. Read by the tick lambdas and the API on every call rather
     * than cached, so a swap on JOIN or DISCONNECT takes effect immediately.
     */
    private static WorldJournal journal;
    private static final AdvancementTracker advancementTracker = new AdvancementTracker();
    private static final RaidTracker raidTracker = new RaidTracker();
    private static final TradeTracker tradeTracker = new TradeTracker();
    private static final MaterialTracker materialTracker = new MaterialTracker();
    private static final PhotoScreenshotTracker photoScreenshotTracker = new PhotoScreenshotTracker();
    private static final WeatherTracker weatherTracker = new WeatherTracker();
    private static final DimensionContextTracker dimensionContextTracker = new DimensionContextTracker();
    private static final WorldEventTracker worldEventTracker = new WorldEventTracker();
    private static final DeathTracker deathTracker = new DeathTracker();
    private static final HardcoreEndTracker hardcoreEndTracker = new HardcoreEndTracker();
    private static final SleepToastTracker sleepToastTracker = new SleepToastTracker();
    private static final HudRenderer hudRenderer = new HudRenderer();
    private static final PauseScreenIntegration pauseScreenIntegration = new PauseScreenIntegration();

    @Override
    public void onInitializeClient() {
        // Registered through the Fabric helper so the player can rebind it; 11 and 13 are only the
        // default key codes.
        openConfigKey = KeyMappingHelper.registerKeyMapping(
            new KeyMapping(
                "key.vanilladaytimecounter.open_config",
                InputCompat.KEYBOARD,
                11,
                KEY_CATEGORY
            )
        );
        quickJournalKey = KeyMappingHelper.registerKeyMapping(
            new KeyMapping(
                "key.vanilladaytimecounter.quick_journal",
                InputCompat.KEYBOARD,
                13,
                KEY_CATEGORY
            )
        );
        JournalCommands.register();
        // Tracker calls are isolated so one tracker throwing cannot skip every tracker listed
        // after it. `openConfigKey` / `quickJournalKey` polling stays outside the trackers so the
        // player can always reach the config.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop drains every press queued since the last tick. The current screen is passed
            // as the parent so that closing the config screen returns to it.
            while (openConfigKey.consumeClick()) {
                GuiCompat.setScreen(client, new ConfigScreen(GuiCompat.currentScreen(client)));
            }
            // Presses are still consumed when the feature is off or no journal exists, so they do
            // not pile up and fire later.
            while (quickJournalKey.consumeClick()) {
                if (CONFIG.quickJournalEnabled && journal != null) {
                    GuiCompat.setScreen(client, new QuickJournalScreen(journal));
                }
            }
            // Each call is wrapped separately. The journal passed in may be null; `TradeTracker`
            // and `WeatherTracker`, for example, return early on null.
            runTrackerTick("sleepToastTracker", () -> sleepToastTracker.maybeShowSleepToast(client));
            // Receives `advancementTracker` and runs before that tracker's own tick in the same
            // pass.
            runTrackerTick("worldEventTracker.maybeLogAutoEvents", () -> worldEventTracker.maybeLogAutoEvents(client, journal, advancementTracker));
            runTrackerTick("materialTracker", () -> materialTracker.maybeTrackMaterials(client, journal));
            runTrackerTick("worldEventTracker.maybeNotifyDayChanged", () -> worldEventTracker.maybeNotifyDayChanged(client));
            runTrackerTick("raidTracker", () -> raidTracker.maybeLogRaidEvents(client, journal));
            runTrackerTick("tradeTracker", () -> tradeTracker.maybeLogVillagerTrades(client, journal));
            runTrackerTick("advancementTracker", () -> advancementTracker.maybeLogAllAdvancements(client, journal));
            runTrackerTick("photoScreenshotTracker", () -> photoScreenshotTracker.maybeCapturePhotoScreenshots(client, journal));
            runTrackerTick("weatherTracker", () -> weatherTracker.maybeTrackWeather(client, journal));
            runTrackerTick("dimensionContextTracker", () -> dimensionContextTracker.maybeTrackDimensionContext(client));
            // Runs last, after every tracker has had its tick.
            runTrackerTick("pauseScreenIntegration", () -> pauseScreenIntegration.maybeFinishPendingScreenshot(client));
        });
        // Trackers are reset before the new journal is assigned. `photoScreenshotTracker` and the
        // two trackers after it are reset only once the new journal is in place.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            sleepToastTracker.onJoin();
            worldEventTracker.onJoin();
            materialTracker.onJoin();
            tradeTracker.onJoin();
            advancementTracker.onJoin();
            raidTracker.onJoin();
            deathTracker.onJoin();
            hardcoreEndTracker.onJoin();
            hudRenderer.onJoin();
            journal = WorldJournal.loadFor(WorldIdentity.resolve(client, handler));
            photoScreenshotTracker.onJoin(client);
            weatherTracker.onJoin();
            dimensionContextTracker.onJoin();
        });
        // Saves before clearing the field so the world's entries are written out, then releases
        // the cached photo textures.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            if (journal != null) {
                journal.save();
            }
            journal = null;
            hudRenderer.onDisconnect();
            photoScreenshotTracker.onDisconnect();
            dimensionContextTracker.onDisconnect();
            pauseScreenIntegration.onDisconnect();
            PhotoTextureCache.releaseAll();
        });
        // Runs after each screen's init, and only the three screen types below are handled.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (screen instanceof final PauseScreen pauseScreen) {
                // Buttons are added only when the pause screen actually shows its menu; the
                // journal passed may be null.
                if (pauseScreen.showsPauseMenu()) {
                    pauseScreenIntegration.addPauseScreenButtons(screen, journal);
                }
            }
            else if (screen instanceof final DeathScreen deathScreen) {
                // Logs the death first, then checks for a hardcore ending, both against the same
                // possibly-null journal.
                deathTracker.logDeath(client, screen, journal);
                hardcoreEndTracker.maybeShowHardcoreEnd(client, deathScreen, journal);
            }
            else if (screen instanceof SelectWorldScreen && LegacyJournalMigration.hasLegacyFiles()) {
                // Legacy journal files were found: let the player decide how to handle them first.
                GuiCompat.setScreen(client, new LegacyJournalAlertScreen(screen));
            }
        });
        // Draws the counter in the layer just after the vanilla boss bar.
        HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR, HUD_ELEMENT_ID, hudRenderer::renderHud);
    }

    /**
     * Only `RuntimeException` is caught, so an `Error` still escapes and skips the remaining
     * trackers for that tick. Only the exception message is printed, not the stack trace, and the
     * tracker runs again on the next tick.
     */
    private static void runTrackerTick(final String trackerName, final Runnable tick) {
        try {
            tick.run();
        }
        catch (final RuntimeException exception) {
            System.err.println("[Vanilla DayTime Counter] Tracker '" + trackerName + "' failed during tick: " + exception.getMessage());
        }
    }

    static WorldJournal journal() {
        return journal;
    }

    /**
     * Requires a non-null `minecraft.level`, because it is dereferenced directly; the public
     * callers check this first. A negative clock is clamped to 0. For example, 50000 ticks gives
     * 50000 / 24000 = day 2, and ticks 0 to 23999 all give day 0.
     */
    static long currentDay(final Minecraft minecraft) {
        // One Minecraft day is 24000 ticks.
        final long totalTime = Math.max(0L, minecraft.level.getOverworldClockTime());
        return totalTime / 24000L;
    }

    static RaidTracker raidTracker() {
        return raidTracker;
    }

    static DimensionContextTracker dimensionContextTracker() {
        return dimensionContextTracker;
    }

    /**
     * Compares by reference against the two vanilla keys; any other dimension, including a modded
     * one, maps to "overworld".
     */
    static String dimensionKey(final ResourceKey<Level> dimension) {
        if (dimension == Level.NETHER) {
            return "nether";
        }
        if (dimension == Level.END) {
            return "end";
        }
        return "overworld";
    }

    // Translatable component that falls back to the given English format when the key is missing.
    // Callers that need the rendered text just call .getString() on the returned component.
    static net.minecraft.network.chat.Component text(
        final String translationKey,
        final String defaultEnglishFormat,
        final Object... args
    ) {
        return net.minecraft.network.chat.Component.translatableWithFallback(translationKey, defaultEnglishFormat, args);
    }

    /*
     * Rendered text for a translation key, or the fallback when the key is missing.
     */
    static String defaultEventText(final String translationKey, final String fallback) {
        // Passes no format arguments, so the fallback is rendered as is.
        return text(translationKey, fallback).getString();
    }

    static String resolveEventText(final WorldJournal.JournalEvent event) {
        return EventTextRenderer.resolveEventText(event);
    }

    static net.minecraft.network.chat.Component milestoneSoundName(final int milestoneClass) {
        return HudRenderer.milestoneSoundName(milestoneClass);
    }

    /**
     * Returns an empty string when no world is loaded.
     */
    public static String eraName(final String dimensionKey) {
        return journal == null ? "" : journal.getEraName(dimensionKey);
    }

    /**
     * Returns 0 when no journal, client or level exists; otherwise it asks the journal, using
     * today's day number.
     */
    public static long currentSurvivalStreak() {
        final Minecraft minecraft = Minecraft.getInstance();
        if (journal == null || minecraft == null || minecraft.level == null) {
            return 0L;
        }
        return journal.currentSurvivalStreak(currentDay(minecraft));
    }

    public static long longestSurvivalStreak() {
        final Minecraft minecraft = Minecraft.getInstance();
        if (journal == null || minecraft == null || minecraft.level == null) {
            return 0L;
        }
        return journal.longestSurvivalStreak(currentDay(minecraft));
    }

    // === Advanced API ===

    public static java.util.List<JournalEntry> journalEntries() {
        if (journal == null) {
            return java.util.List.of();
        }
        final java.util.List<JournalEntry> result = new java.util.ArrayList<>();
        for (final WorldJournal.JournalEvent event : journal.listEvents()) {
            // Each entry's text is resolved at call time, so it reflects the current language. The
            // result is an unmodifiable snapshot of the events as they are now.
            result.add(JournalEntry.fromRaw(event.day, resolveEventText(event), event.autoId, event.icon));
        }
        return java.util.Collections.unmodifiableList(result);
    }

    public static boolean hasLoggedEvent(final String rawEventId) {
        return journal != null && journal.hasAutoEvent(rawEventId);
    }

    /**
     * Stores the caller's raw ID, text and icon through the four-argument `addAutoEvent`. With no
     * world loaded, the call is only reported to stderr.
     */
    public static void logExternalEvent(final String rawEventId, final long day, final String text, final String icon) {
        if (journal == null) {
            System.err.println("[Vanilla DayTime Counter] logCustomEvent(" + rawEventId + ") ignored: no world is loaded");
            return;
        }
        journal.addAutoEvent(rawEventId, day, text, icon);
    }

    public static void celebrateMilestone(final String rawEventId, final long day, final String text, final String icon) {
        if (journal == null) {
            System.err.println("[Vanilla DayTime Counter] celebrateMilestone(" + rawEventId + ") ignored: no world is loaded");
            return;
        }
        // The sound plays only when `addAutoEvent` reports the event as logged and the config
        // allows it. It plays at volume 0.35 and normal pitch.
        final boolean logged = journal.addAutoEvent(rawEventId, day, text, icon);
        if (logged && CONFIG.milestoneSoundEnabled) {
            final Minecraft minecraft = Minecraft.getInstance();
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.playSound(hudRenderer.selectMilestoneSound(), 0.35F, 1.0F);
            }
        }
    }

    public static HudBlockBounds hudBlockBounds() {
        // Delegates to the renderer, which owns the HUD layout.
        return hudRenderer.blockBounds();
    }

    public static void recordCustomCounter(final String counterId, final long day, final int amount) {
        if (journal == null) {
            System.err.println("[Vanilla DayTime Counter] recordCustomCounter(" + counterId + ") ignored: no world is loaded");
            return;
        }
        // Adds `amount` to the counter for that day; with no world loaded it only writes to
        // stderr.
        journal.addCustomCounter(day, counterId, amount);
    }

    public static int customCounterCount(final String counterId) {
        return journal == null ? 0 : journal.customCounterCount(counterId);
    }

    public static int customCounterCount(final String counterId, final long day) {
        return journal == null ? 0 : journal.customCounterCount(counterId, day);
    }

    public static Map<String, Integer> materialsOnDay(final long day) {
        if (journal == null) {
            return Map.of();
        }
        // Returns an empty map both when no world is loaded and when the day has no entry.
        final Map<String, Integer> byDay = journal.getMaterialLog().get(day);
        // unmodifiableMap over a defensive copy of the day's map.
        return byDay == null ? Map.of() : java.util.Collections.unmodifiableMap(new java.util.LinkedHashMap<>(byDay));
    }

    public static java.util.SortedMap<Long, Map<String, Integer>> materialLog() {
        if (journal == null) {
            return java.util.Collections.unmodifiableSortedMap(new TreeMap<>());
        }
        // The copy is a `TreeMap`, so days iterate in ascending order whatever map type the
        // journal uses.
        return java.util.Collections.unmodifiableSortedMap(new TreeMap<>(journal.getMaterialLog()));
    }

    public static int deathCount() {
        return journal == null ? 0 : journal.deathCount();
    }

    public static int deathCount(final long day) {
        return journal == null ? 0 : journal.deathCount(day);
    }

    public static int raidCount() {
        return journal == null ? 0 : journal.raidCount();
    }

    public static int raidCount(final long day) {
        return journal == null ? 0 : journal.raidCount(day);
    }

    public static java.util.List<RaidRecord> raids() {
        return toRaidRecords(journal == null ? java.util.List.of() : journal.listRaids());
    }

    public static java.util.List<RaidRecord> raids(final long day) {
        return toRaidRecords(journal == null ? java.util.List.of() : journal.listRaids(day));
    }

    private static java.util.List<RaidRecord> toRaidRecords(final java.util.List<WorldJournal.RaidEntry> entries) {
        // Short-circuits to the shared empty list, skipping the allocation.
        if (entries.isEmpty()) {
            return java.util.List.of();
        }
        final java.util.List<RaidRecord> result = new java.util.ArrayList<>(entries.size());
        for (final WorldJournal.RaidEntry entry : entries) {
            // Entries whose `victory` is null are skipped, so this list can hold fewer items than
            // the journal has raid entries.
            if (entry.victory != null) {
                result.add(new RaidRecord(entry.day, entry.victory));
            }
        }
        return java.util.Collections.unmodifiableList(result);
    }

    public static int tradeCount() {
        return journal == null ? 0 : journal.tradeCount();
    }

    public static int tradeCount(final long day) {
        return journal == null ? 0 : journal.tradeCount(day);
    }

    public static java.util.List<TradeRecord> trades() {
        return toTradeRecords(journal == null ? java.util.List.of() : journal.listTrades());
    }

    public static java.util.List<TradeRecord> trades(final long day) {
        return toTradeRecords(journal == null ? java.util.List.of() : journal.listTrades(day));
    }

    private static java.util.List<TradeRecord> toTradeRecords(final java.util.List<WorldJournal.TradeEntry> entries) {
        if (entries.isEmpty()) {
            return java.util.List.of();
        }
        final java.util.List<TradeRecord> result = new java.util.ArrayList<>(entries.size());
        for (final WorldJournal.TradeEntry entry : entries) {
            // `tryParse` yields null for a stored ID that is not a valid identifier; such entries
            // are dropped rather than thrown.
            final Identifier itemId = Identifier.tryParse(entry.itemId);
            if (itemId != null) {
                result.add(new TradeRecord(entry.day, itemId, entry.amount));
            }
        }
        return java.util.Collections.unmodifiableList(result);
    }

    public static int advancementCount() {
        return journal == null ? 0 : journal.advancementCount();
    }

    public static int advancementCount(final long day) {
        return journal == null ? 0 : journal.advancementCount(day);
    }

    public static java.util.List<AdvancementRecord> completedAdvancements() {
        return toAdvancementRecords(journal == null ? java.util.List.of() : journal.listAdvancementCompletions());
    }

    public static java.util.List<AdvancementRecord> completedAdvancements(final long day) {
        return toAdvancementRecords(journal == null ? java.util.List.of() : journal.listAdvancementCompletions(day));
    }

    private static java.util.List<AdvancementRecord> toAdvancementRecords(final java.util.List<WorldJournal.AdvancementEntry> entries) {
        if (entries.isEmpty()) {
            return java.util.List.of();
        }
        final java.util.List<AdvancementRecord> result = new java.util.ArrayList<>(entries.size());
        for (final WorldJournal.AdvancementEntry entry : entries) {
            // Advancement IDs that fail to parse are dropped, in the same way as trade IDs.
            final Identifier advancementId = Identifier.tryParse(entry.advancementId);
            if (advancementId != null) {
                result.add(new AdvancementRecord(entry.day, advancementId));
            }
        }
        return java.util.Collections.unmodifiableList(result);
    }

    public static int photoCount() {
        // Counted from the photo list itself, since no separate counter is kept.
        return journal == null ? 0 : journal.listPhotos().size();
    }

    public static int photoCount(final long day) {
        return journal == null ? 0 : journal.listPhotos(day).size();
    }

    public static java.util.List<PhotoRecord> photos() {
        return toPhotoRecords(journal == null ? java.util.List.of() : journal.listPhotos());
    }

    public static java.util.List<PhotoRecord> photos(final long day) {
        return toPhotoRecords(journal == null ? java.util.List.of() : journal.listPhotos(day));
    }

    private static java.util.List<PhotoRecord> toPhotoRecords(final java.util.List<WorldJournal.PhotoEntry> entries) {
        if (entries.isEmpty()) {
            return java.util.List.of();
        }
        final java.util.List<PhotoRecord> result = new java.util.ArrayList<>(entries.size());
        for (final WorldJournal.PhotoEntry entry : entries) {
            // Every photo entry maps one-to-one; no field is validated or filtered here.
            result.add(new PhotoRecord(entry.day, entry.x, entry.y, entry.z, entry.dimensionKey, entry.title, entry.caption));
        }
        return java.util.Collections.unmodifiableList(result);
    }

    /**
     * Returns null either when no world is loaded or when nothing was recorded for that day.
     */
    public static WeatherRecord weather(final long day) {
        if (journal == null) {
            return null;
        }
        final WorldJournal.WeatherEntry entry = journal.getWeather(day);
        return entry == null ? null : new WeatherRecord(entry.day, entry.rained, entry.thundered);
    }

    public static long currentNetherVisitTicks() {
        final Minecraft minecraft = Minecraft.getInstance();
        // Returns 0 unless the current level is the Nether; otherwise it reports the ticks counted
        // by the dimension tracker.
        if (minecraft == null || minecraft.level == null || minecraft.level.dimension() != Level.NETHER) {
            return 0L;
        }
        return dimensionContextTracker.netherVisitTicks();
    }
}
