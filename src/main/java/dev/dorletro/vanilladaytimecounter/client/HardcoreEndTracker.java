package dev.dorletro.vanilladaytimecounter.client;

import dev.dorletro.vanilladaytimecounter.client.compat.GuiCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;

/**
 * Tracks death screens for the optional Hardcore "defeat recap" flow, so each
 * death screen offers the recap only once.
 */
final class HardcoreEndTracker {
	private Screen lastOfferedDeathScreen;

	void onJoin() {
		this.lastOfferedDeathScreen = null;
	}

	/**
	 * Shows the Hardcore defeat recap if this death screen is new and the current
	 * level is actually hardcore.
	 */
	void maybeShowHardcoreEnd(Minecraft minecraft, DeathScreen deathScreen, WorldJournal journal) {
		// The death screen is compared by identity. "Continue" reopens the same instance, so the
		// recap is not offered again for it.
		if (journal == null
			|| deathScreen == this.lastOfferedDeathScreen
			|| !VanillaDayTimeCounterClient.CONFIG.showHardcoreEndScreen
			|| minecraft.level == null
			|| !minecraft.level.getLevelData().isHardcore()) {
			return;
		}

		// Recorded before switching screens, so the next call for this death screen returns early.
		this.lastOfferedDeathScreen = deathScreen;
		long day = VanillaDayTimeCounterClient.currentDay(minecraft);
		GuiCompat.setScreen(minecraft, new HardcoreEndScreen(deathScreen, journal, day));
	}
}
