package dev.dorletro.vanilladaytimecounter.api.v1;

import net.minecraft.resources.Identifier;

/** A completed advancement and the in-game day count on which it was earned. */
public final class AdvancementRecord {
	/** Day count the advancement was earned ({@code level.getOverworldClockTime() / 24000L}). */
	public final long day;
	/** The vanilla advancement identifier. */
	public final Identifier advancementId;

	/** Creates a (day, advancementId) record. */
	public AdvancementRecord(long day, Identifier advancementId) {
		// The day and id are stored without checks, so a null id is kept as given.
		this.day = day;
		this.advancementId = advancementId;
	}
}
