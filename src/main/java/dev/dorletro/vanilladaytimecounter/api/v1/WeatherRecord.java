package dev.dorletro.vanilladaytimecounter.api.v1;

/** Weather observed for a given day, as recorded by the mod. */
public final class WeatherRecord {
	/** Day count the weather was recorded for ({@code level.getOverworldClockTime() / 24000L}). */
	public final long day;
	/** Whether it was raining. */
	public final boolean rained;
	/** Whether it was thundering. */
	public final boolean thundered;

	/** Creates a weather record. */
	public WeatherRecord(long day, boolean rained, boolean thundered) {
		// The two flags are stored independently, and nothing here forces rained to be true when
		// thundered is.
		this.day = day;
		this.rained = rained;
		this.thundered = thundered;
	}
}
