package dev.dorletro.vanilladaytimecounter.api.v1;

/** A recorded raid and whether it was won. */
public final class RaidRecord {
	/** Day count the raid was observed on ({@code level.getOverworldClockTime() / 24000L}). */
	public final long day;
	/** Whether the raid was won. */
	public final boolean victory;

	/** Creates a (day, victory) record. */
	public RaidRecord(long day, boolean victory) {
		// Stored as given; the day is neither clamped nor compared with currentDay().
		this.day = day;
		this.victory = victory;
	}
}
