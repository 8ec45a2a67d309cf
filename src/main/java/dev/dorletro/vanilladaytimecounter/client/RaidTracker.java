package dev.dorletro.vanilladaytimecounter.client;

import dev.dorletro.vanilladaytimecounter.client.compat.GuiCompat;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.world.BossEvent;

/**
 * Detects raid victory and defeat from the boss bar overlay, through reflection. The
 * overlay's event map is private data with no public API, so the field is resolved lazily
 * and reflection failures are caught: if the game updates in a way that breaks this, raid
 * tracking (and this mod's HUD avoidance of boss bars) is disabled for the
 * session instead of crashing the client.
 */
final class RaidTracker {
  /** How often (in ticks) the boss bar overlay is scanned for raid events. */
  private static final int RAID_SCAN_INTERVAL_TICKS = 20;

  private Field bossOverlayEventsField;
  private boolean bossOverlayEventsFieldUnavailable;
  private int raidScanTickCounter;

  void onJoin() {
    raidScanTickCounter = 0;
  }

  void maybeLogRaidEvents(Minecraft minecraft, WorldJournal journal) {
    if (journal == null || minecraft == null) {
      return;
    }
    raidScanTickCounter++;
    if (raidScanTickCounter < RAID_SCAN_INTERVAL_TICKS) {
      return;
    }
    raidScanTickCounter = 0;

    BossHealthOverlay overlay = GuiCompat.getBossOverlay(minecraft);
    if (overlay == null) {
      return;
    }
    // Null means the field could not be read. This also happens permanently once reflection has
    // failed.
    Map<?, ?> events = bossOverlayEvents(overlay);
    if (events == null || events.isEmpty()) {
      return;
    }

    // Boss bar names are matched against these texts in the current language, and the texts are
    // looked up again on each scan.
    String victoryText = VanillaDayTimeCounterClient.text("event.minecraft.raid.victory.full", "Raid - Victory").getString();
    String defeatText = VanillaDayTimeCounterClient.text("event.minecraft.raid.defeat.full", "Raid - Defeat").getString();
    long day = VanillaDayTimeCounterClient.currentDay(minecraft);

    for (Object value : events.values()) {
      if (!(value instanceof BossEvent bossEvent) || bossEvent.getName() == null) {
        continue;
      }
      String name = bossEvent.getName().getString();
      UUID id = bossEvent.getId();
      if (id == null) {
        continue;
      }
      // One id per boss bar UUID. Since the victory or defeat bar stays visible across several
      // scans, this check is what keeps the raid from being recorded more than once.
      String autoId = "auto_raid_" + id;
      if (journal.hasAutoEvent(autoId)) {
        continue;
      }
      // Bars with any other name, such as a raid still in progress or another boss, are skipped
      // without being marked, so they are checked again on the next scan.
      if (name.equals(victoryText)) {
        journal.recordRaid(day, true);
        String key = "event.vanilladaytimecounter.auto.raid_victory";
        String fallback = "Raid successfully defended";
        journal.addAutoEvent(autoId, day, VanillaDayTimeCounterClient.text(key, fallback).getString(), key, fallback, null, null, false);
      } else if (name.equals(defeatText)) {
        journal.recordRaid(day, false);
        String key = "event.vanilladaytimecounter.auto.raid_defeat";
        String fallback = "Raid lost";
        journal.addAutoEvent(autoId, day, VanillaDayTimeCounterClient.text(key, fallback).getString(), key, fallback, null, null, false);
      }
    }
  }

  int countActiveBossBarEvents(Minecraft minecraft) {
    BossHealthOverlay overlay = GuiCompat.getBossOverlay(minecraft);
    if (overlay == null) {
      return 0;
    }
    Map<?, ?> events = bossOverlayEvents(overlay);
    // Returns 0 when reflection is unavailable, so boss bars are then treated as absent.
    return events == null ? 0 : events.size();
  }

  private Map<?, ?> bossOverlayEvents(BossHealthOverlay overlay) {
    if (bossOverlayEventsFieldUnavailable) {
      return null;
    }
    try {
      // The field is looked up only once and then reused.
      if (bossOverlayEventsField == null) {
        Field field = BossHealthOverlay.class.getDeclaredField("events");
        field.setAccessible(true);
        bossOverlayEventsField = field;
      }
      Object value = bossOverlayEventsField.get(overlay);
      // A non-Map value returns null without setting the flag, so it is tried again on the next
      // call.
      return value instanceof Map<?, ?> map ? map : null;
    } catch (ReflectiveOperationException | RuntimeException exception) {
      // Set once and never cleared, not even by onJoin, so the lookup is not retried for the
      // lifetime of this tracker.
      bossOverlayEventsFieldUnavailable = true;
      System.err.println("[Vanilla DayTime Counter] Could not access boss bar overlay events field, raid detection and boss-bar HUD avoidance are disabled for this session: " + exception.getMessage());
      return null;
    }
  }
}
