package dev.dorletro.vanilladaytimecounter.api.v1;

/** A captured photo's location, in-game day, title and caption. */
public final class PhotoRecord {
	/** Day count the photo was captured ({@code level.getOverworldClockTime() / 24000L}). */
	public final long day;
	/** X coordinate of the position. */
	public final double x;
	/** Y coordinate of the position. */
	public final double y;
	/** Z coordinate of the position. */
	public final double z;
	/** Dimension key. */
	public final String dimensionKey;
	/** Photo title. */
	public final String title;
	/** Photo caption. */
	public final String caption;

	/** Creates a photo record. */
	public PhotoRecord(long day, double x, double y, double z, String dimensionKey, String title, String caption) {
		// All values are stored as given without checks, so a null dimensionKey, title or caption
		// is kept as null.
		this.day = day;
		this.x = x;
		this.y = y;
		this.z = z;
		this.dimensionKey = dimensionKey;
		this.title = title;
		this.caption = caption;
	}
}
