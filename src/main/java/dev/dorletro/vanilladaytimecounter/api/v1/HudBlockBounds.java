package dev.dorletro.vanilladaytimecounter.api.v1;

/** Where the mod's own HUD block was drawn last frame, in GUI pixels (unscaled). */
public final class HudBlockBounds {
	/** Left edge. */
	public final int x;
	/** Top edge. */
	public final int y;
	/** Block width. */
	public final int width;
	/** Block height. */
	public final int height;
	/** Whether the block was drawn at all; the other values are stale when it was not. */
	public final boolean visible;

	/** Creates a bounds record. */
	public HudBlockBounds(int x, int y, int width, int height, boolean visible) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.visible = visible;
	}
}
