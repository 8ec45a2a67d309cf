package dev.dorletro.vanilladaytimecounter.client;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/// Tracks which dimension the player is in (resetting a counter every time it changes) and builds the small
/// contextual HUD label: Nether time spent this visit, or the hardcore survival streak.
final class DimensionContextTracker {
    /**
     * Assumes the standard 20 ticks per second.
     */
    private static final long TICKS_PER_DISPLAY_SECOND = 20L;

    private ResourceKey<Level> lastKnownDimension;
    private long netherVisitTicks;

    void onJoin() {
        this.lastKnownDimension = null;
        this.netherVisitTicks = 0;
    }

    void onDisconnect() {
        this.lastKnownDimension = null;
        this.netherVisitTicks = 0;
    }

    /// Resets the visit counter whenever the player changes dimension, and counts every tick spent in the
    /// Nether toward the current visit.
    void maybeTrackDimensionContext(final Minecraft client) {
        // Leaving the world resets the visit, so rejoining the Nether starts again from 0.
        if (client.level == null) {
            this.lastKnownDimension = null;
            this.netherVisitTicks = 0;
            return;
        }

        final ResourceKey<Level> dimension = client.level.dimension();
        // Compared by reference, like the Level.NETHER check below. Any change, including Nether
        // to Nether through a rejoin, restarts the count.
        if (dimension != this.lastKnownDimension) {
            this.lastKnownDimension = dimension;
            this.netherVisitTicks = 0;
        }
        // This adds one per call, so the count is only accurate when called exactly once per
        // client tick.
        if (dimension == Level.NETHER) {
            this.netherVisitTicks++;
        }
    }

    long netherVisitTicks() {
        return this.netherVisitTicks;
    }

    /// Builds the contextual HUD label — empty when there's nothing worth showing.
    String buildContextualLabel(final Minecraft minecraft, final WorldJournal journal) {
        if (minecraft.level == null) {
            return "";
        }
        if (minecraft.level.dimension() == Level.NETHER) {
            // Example: 1500 ticks is 75 s, shown as "Nether 1m". Minutes are truncated, and
            // anything under 60 s is shown in seconds.
            final long totalSeconds = this.netherVisitTicks / TICKS_PER_DISPLAY_SECOND;
            if (totalSeconds < 60) {
                return VanillaDayTimeCounterClient.text("hud.vanilladaytimecounter.nether_time_seconds", "Nether %ss", totalSeconds).getString();
            }
            final long minutes = totalSeconds / 60;
            return VanillaDayTimeCounterClient.text("hud.vanilladaytimecounter.nether_time", "Nether %sm", minutes).getString();
        }
        // The Nether label takes priority, so the hardcore streak only shows outside the Nether.
        if (journal != null && minecraft.level.getLevelData().isHardcore()) {
            final long streak = journal.currentSurvivalStreak(VanillaDayTimeCounterClient.currentDay(minecraft));
            return VanillaDayTimeCounterClient.text("hud.vanilladaytimecounter.streak", "Streak: %sd", streak).getString();
        }
        return "";
    }
}
