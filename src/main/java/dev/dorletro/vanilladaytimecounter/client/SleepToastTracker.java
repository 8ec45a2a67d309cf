/*
 * Once per in-game day, shows a system toast when the overworld clock enters the sleep window, as
 * long as the config enables it.
 */
package dev.dorletro.vanilladaytimecounter.client;

import dev.dorletro.vanilladaytimecounter.client.compat.GuiCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

/** Shows a one-time-per-day "time to sleep" toast during sleep hours, when enabled in the config. */
final class SleepToastTracker {
  private static final SystemToast.SystemToastId SLEEP_TOAST_ID = new SystemToast.SystemToastId(6000L);
  private static final long SLEEP_TIME_START = 12542L;
  private static final long SLEEP_TIME_END = 23458L;

  /**
   * Starts below any real day number, because days is never negative, so the first window after
   * joining always shows the toast.
   */
  private long lastSleepToastDay = Long.MIN_VALUE;

  void onJoin() {
    lastSleepToastDay = Long.MIN_VALUE;
  }

  void maybeShowSleepToast(Minecraft minecraft) {
    if (!VanillaDayTimeCounterClient.CONFIG.showSleepAlert || minecraft == null || minecraft.level == null || minecraft.player == null) {
      return;
    }
    long totalTime = Math.max(0L, minecraft.level.getOverworldClockTime());
    // For example, a clock of 37000 gives day 1 at time 13000, which is inside the inclusive
    // window, so the toast shows once. Later ticks that night see day 1 again and skip it.
    long timeOfDay = totalTime % 24000L;
    long days = totalTime / 24000L;

    if (timeOfDay >= SLEEP_TIME_START && timeOfDay <= SLEEP_TIME_END && days != lastSleepToastDay) {
      lastSleepToastDay = days;
      SystemToast.addOrUpdate(
          GuiCompat.toastManager(minecraft),
          SLEEP_TOAST_ID,
          Component.translatableWithFallback("toast.vanilladaytimecounter.sleep.title", "Sleep time"),
          Component.translatableWithFallback("toast.vanilladaytimecounter.sleep.message", "It is time to sleep, or enjoy the night.")
      );
    }
  }
}
