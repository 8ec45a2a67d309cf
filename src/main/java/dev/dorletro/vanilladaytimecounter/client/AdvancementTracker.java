package dev.dorletro.vanilladaytimecounter.client;

import dev.dorletro.vanilladaytimecounter.client.compat.DisplayInfoCompat;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientAdvancements;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.LevelResource;

/// Reads finished advancements from the client connection: backfills anything already earned, retro-logs the
/// key story milestones with an estimated day, and periodically logs every other advancement completed while
/// playing.
final class AdvancementTracker {
    /**
     * The full advancement scan runs once every 20 calls to maybeLogAllAdvancements.
     */
    private static final int ADVANCEMENT_SCAN_INTERVAL_TICKS = 20;

    /**
     * These three are logged by backfillIfDone under their own auto ids. They are excluded from
     * the generic scan so they are never logged twice.
     */
    private static final Set<Identifier> ADVANCEMENTS_LOGGED_SEPARATELY = Set.of(
            WorldEventTracker.ADVANCEMENT_NETHER_ROOT,
            WorldEventTracker.ADVANCEMENT_END_ROOT,
            WorldEventTracker.ADVANCEMENT_END_KILL_DRAGON
    );

    private int advancementScanTickCounter;

    /**
     * After a join, the first live scan waits a full interval.
     */
    void onJoin() {
        this.advancementScanTickCounter = 0;
    }

    /// Retro-logs the three key story milestones plus every advancement already earned in the world, stamped with
    /// an estimated in-game day derived from each advancement's timestamp and the world's creation date.
    void backfillPastAchievements(final Minecraft client, final WorldJournal journal) {
        try {
            final ClientPacketListener connection = client.getConnection();
            if (connection == null) {
                return;
            }
            final ClientAdvancements advancements = connection.getAdvancements();
            if (advancements == null) {
                return;
            }
            final Map<?, ?> progressMap = advancementProgressMap(advancements);
            if (progressMap == null) {
                return;
            }

            // This is null outside singleplayer. The three milestones are then skipped entirely,
            // and everything else is backfilled on the current day.
            final Instant worldCreatedAt = estimateWorldCreationInstant(client);
            final long currentDay = VanillaDayTimeCounterClient.currentDay(client);

            if (worldCreatedAt != null) {
                backfillIfDone(journal, advancements, progressMap, WorldEventTracker.ADVANCEMENT_NETHER_ROOT,
                        "auto_first_nether", "event.vanilladaytimecounter.auto.first_nether", "First visit to the Nether",
                        worldCreatedAt, currentDay);
                backfillIfDone(journal, advancements, progressMap, WorldEventTracker.ADVANCEMENT_END_ROOT,
                        "auto_first_end", "event.vanilladaytimecounter.auto.first_end", "Discovery of the End",
                        worldCreatedAt, currentDay);
                backfillIfDone(journal, advancements, progressMap, WorldEventTracker.ADVANCEMENT_END_KILL_DRAGON,
                        "auto_dragon", "event.vanilladaytimecounter.auto.dragon", "Dragon defeated", worldCreatedAt, currentDay);
            }

            backfillAllAdvancements(journal, progressMap, worldCreatedAt, currentDay);
        } catch (final RuntimeException exception) {
            System.err.println("[Vanilla DayTime Counter] Could not backfill past achievements: " + exception.getMessage());
        }
    }

    /// Extracts ClientAdvancements's private `progress` map via reflection, returning null on any failure (odd
    /// map type, access rejected, renamed field).
    private static Map<?, ?> advancementProgressMap(final ClientAdvancements advancements) {
        try {
            // If the field name changes, this returns null and nothing is backfilled or scanned.
            final Field field = ClientAdvancements.class.getDeclaredField("progress");
            field.setAccessible(true);
            final Object value = field.get(advancements);
            // The map is keyed by AdvancementHolder, which is why lookups use the holder rather
            // than its id.
            return value instanceof Map<?, ?> map ? map : null;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return null;
        }
    }

    /// Best approximation of "when did this world exist" using the level directory's creation time. Only valid
    /// in singleplayer (uses the integrated server's world path); returns null for remote servers or any error.
    private static Instant estimateWorldCreationInstant(final Minecraft client) {
        if (client.hasSingleplayerServer() && client.getSingleplayerServer() != null) {
            try {
                final Path worldPath = client.getSingleplayerServer().getWorldPath(LevelResource.ROOT);
                if (worldPath == null || !Files.exists(worldPath)) {
                    return null;
                }
                final BasicFileAttributes attributes = Files.readAttributes(worldPath, BasicFileAttributes.class);
                // Where the file system keeps no creation time, the returned value is
                // implementation-specific.
                return attributes.creationTime().toInstant();
            } catch (final IOException exception) {
                return null;
            }
        }
        return null;
    }

    /// Logs one of the key story milestones with an estimated day if its advancement is already complete and
    /// wasn't backfilled before — no-ops otherwise.
    private static void backfillIfDone(final WorldJournal journal, final ClientAdvancements advancements, final Map<?, ?> progressMap,
                                       final Identifier advancementId, final String autoId, final String translationKey,
                                       final String fallback, final Instant worldCreatedAt, final long currentDay) {
        // Dedupes by autoId, so repeated joins don't log the same milestone again.
        if (journal.hasAutoEvent(autoId)) {
            return;
        }
        final AdvancementHolder holder = advancements.get(advancementId);
        if (holder == null) {
            return;
        }
        final Object progressValue = progressMap.get(holder);
        if (!(progressValue instanceof final AdvancementProgress progress) || !progress.isDone()) {
            return;
        }
        final long estimatedDay = estimateDay(worldCreatedAt, progress.getFirstProgressDate(), currentDay);
        // Day 0 is the world's first day, so an estimate of 0 is logged like any other. For
        // example, with currentDay 10 and a ratio of 0.04, round(0.4) = 0 logs it on day 0.
        if (estimatedDay < 0) {
            return;
        }
        journal.recordAdvancement(estimatedDay, advancementId.toString());
        final String baseText = Component.translatableWithFallback(translationKey, fallback).getString();
        final String suffix = VanillaDayTimeCounterClient.text("screen.vanilladaytimecounter.estimated_day_suffix", "(estimated day)").getString();
        journal.addAutoEvent(autoId, estimatedDay, baseText + " " + suffix, translationKey, fallback, null, null, true);
    }

    /// Linear approximation: how far through the world's life the advancement was obtained, scaled to the
    /// world's current day.
    private static long estimateDay(final Instant worldCreatedAt, final Instant obtainedAt, final long currentDay) {
        // Example: the world was created 100 h ago, the advancement came at 25 h, and the current
        // day is 40. The ratio is 0.25, so the estimate is day 10. Dates before creation clamp to
        // 0 and future dates clamp to currentDay.
        final Instant now = Instant.now();
        final long totalMillis = Duration.between(worldCreatedAt, now).toMillis();
        // A clock at or before the creation time gives no usable span, so the current day is used.
        if (totalMillis <= 0) {
            return currentDay;
        }
        final long elapsedMillis = Duration.between(worldCreatedAt, obtainedAt).toMillis();
        final double ratio = Math.min(1.0, Math.max(0.0, (double) elapsedMillis / totalMillis));
        final long estimated = Math.round(ratio * currentDay);
        return Math.min(currentDay, Math.max(0, estimated));
    }

    /**
     * This is meant to be called once per tick, and it only scans on every twentieth call. The
     * counter does not advance while there is no level.
     */
    void maybeLogAllAdvancements(final Minecraft client, final WorldJournal journal) {
        if (journal == null || client == null || client.level == null) {
            return;
        }
        this.advancementScanTickCounter++;
        if (this.advancementScanTickCounter < ADVANCEMENT_SCAN_INTERVAL_TICKS) {
            return;
        }
        this.advancementScanTickCounter = 0;

        final Map<?, ?> progressMap = currentAdvancementProgressMap(client);
        if (progressMap == null) {
            return;
        }
        // Every advancement found in one scan gets the same day.
        final long day = VanillaDayTimeCounterClient.currentDay(client);
        forEachUnloggedAdvancement(journal, progressMap, (holder, progress, title) -> {
            journal.recordAdvancement(day, holder.id().toString());
            final String key = "event.vanilladaytimecounter.auto.advancement";
            final String fallback = "Advancement completed: %s";
            // This id matches the hasAutoEvent check in forEachUnloggedAdvancement, which keeps
            // later scans from logging it again.
            journal.addAutoEvent("auto_advancement_" + holder.id(), day,
                    VanillaDayTimeCounterClient.text(key, fallback, title).getString(), key, fallback, holder.id().toString(), null, false);
        });
    }

    /// The live connection's advancement-progress map, or null if not connected yet (or the layout changed).
    private static Map<?, ?> currentAdvancementProgressMap(final Minecraft client) {
        final ClientPacketListener connection = client.getConnection();
        if (connection == null) {
            return null;
        }
        final ClientAdvancements advancements = connection.getAdvancements();
        if (advancements == null) {
            return null;
        }
        return advancementProgressMap(advancements);
    }

    /// Logs every advancement already completed, like backfillIfDone — with an estimated day (from the world's
    /// creation date) when the creation date is known, otherwise the current day.
    private static void backfillAllAdvancements(final WorldJournal journal, final Map<?, ?> progressMap,
                                                final Instant worldCreatedAt, final long currentDay) {
        forEachUnloggedAdvancement(journal, progressMap, (holder, progress, title) -> {
            // As with the milestones, an estimate of 0 is logged here too.
            final long day = worldCreatedAt != null
                    ? estimateDay(worldCreatedAt, progress.getFirstProgressDate(), currentDay)
                    : currentDay;
            journal.recordAdvancement(day, holder.id().toString());
            final String key = "event.vanilladaytimecounter.auto.advancement";
            final String fallback = "Advancement completed: %s";
            journal.addAutoEvent("auto_advancement_" + holder.id(), day,
                    VanillaDayTimeCounterClient.text(key, fallback, title).getString(), key, fallback, holder.id().toString(), null, false);
        });
    }

    @FunctionalInterface
    private interface AdvancementConsumer {
        void accept(AdvancementHolder holder, AdvancementProgress progress, String title);
    }

    /// Calls the consumer for each advancement in the map that is completed, visible (has display info and is not
    /// hidden), not one of the separately-logged story milestones, and not already recorded in the journal — the
    /// shared filter behind both the live scan and the past-achievements backfill.
    private static void forEachUnloggedAdvancement(final WorldJournal journal, final Map<?, ?> progressMap, final AdvancementConsumer consumer) {
        for (final Map.Entry<?, ?> entry : progressMap.entrySet()) {
            // This skips entries of unexpected types, unfinished progress, the separately logged
            // milestones and anything already in the journal.
            if (!(entry.getKey() instanceof final AdvancementHolder holder)
                    || !(entry.getValue() instanceof final AdvancementProgress progress)
                    || !progress.isDone()
                    || ADVANCEMENTS_LOGGED_SEPARATELY.contains(holder.id())
                    || journal.hasAutoEvent("auto_advancement_" + holder.id())) {
                continue;
            }
            final Advancement advancement = holder.value();
            final Optional<DisplayInfo> display = advancement != null ? advancement.display() : Optional.empty();
            // Advancements without display info or marked hidden are never logged.
            if (display.isEmpty() || DisplayInfoCompat.isHidden(display.get())) {
                continue;
            }
            consumer.accept(holder, progress, DisplayInfoCompat.title(display.get()).getString());
        }
    }
}
