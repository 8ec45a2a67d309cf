package dev.dorletro.vanilladaytimecounter;

/**
 * Namespace root for the Vanilla Day-Time Counter client mod.
 *
 * <p>Kept free of loader or Minecraft imports so it stays safe to reference without
 * bootstrapping a game.
 */
public final class VanillaDayTimeCounter {

	/** Loader mod id. */
	public static final String MOD_ID = "vanilladaytimecounter";

	/**
	 * Private constructor, because this class only holds constants and is never instantiated.
	 */
	private VanillaDayTimeCounter() {}
}
