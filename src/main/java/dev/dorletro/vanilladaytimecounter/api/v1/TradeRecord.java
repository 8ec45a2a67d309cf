package dev.dorletro.vanilladaytimecounter.api.v1;

import net.minecraft.resources.Identifier;

/** A recorded villager trade: which item and how many. */
public final class TradeRecord {
	/** Day count the trade was observed on ({@code level.getOverworldClockTime() / 24000L}). */
	public final long day;
	/** Traded item id. */
	public final Identifier itemId;
	/** Amount traded. */
	public final int amount;

	/** Creates a trade record. */
	public TradeRecord(long day, Identifier itemId, int amount) {
		// Stored as given: amount is not range-checked, and itemId may be null.
		this.day = day;
		this.itemId = itemId;
		this.amount = amount;
	}
}
