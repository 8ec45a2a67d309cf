/*
 * Samples the loaded level's rain and thunder flags once every 20 qualifying ticks and records
 * them in the journal under the current day; `onJoin` restarts the count.
 */
package dev.dorletro.vanilladaytimecounter.client;

import net.minecraft.client.Minecraft;

final class WeatherTracker {
    private static final int WEATHER_SCAN_INTERVAL_TICKS = 20;

    private int weatherScanTickCounter;

    void onJoin() {
        this.weatherScanTickCounter = 0;
    }

    void maybeTrackWeather(final Minecraft client, final WorldJournal journal) {
        if (!VanillaDayTimeCounterClient.CONFIG.trackWeather || journal == null || client.level == null) {
            return;
        }
        // The counter advances only while tracking is enabled and a world is loaded.
        if (++this.weatherScanTickCounter < WEATHER_SCAN_INTERVAL_TICKS) {
            return;
        }
        this.weatherScanTickCounter = 0;

        final long day = VanillaDayTimeCounterClient.currentDay(client);
        journal.recordWeather(day, client.level.isRaining(), client.level.isThundering());
    }

}
