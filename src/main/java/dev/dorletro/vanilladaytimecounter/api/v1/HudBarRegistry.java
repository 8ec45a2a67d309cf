package dev.dorletro.vanilladaytimecounter.api.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.Identifier;

/**
 * Add-your-own HUD progress bars. A bar stays registered until {@link #unregister}
 * removes it. {@linkplain #activeBars() Remaining bars} keep their registration order.
 */
public final class HudBarRegistry {

	// LinkedHashMap so re-registering an id replaces the bar in place (keeping its
	// original order) instead of re-appending it on every re-register call.
	private static final Map<Identifier, HudBar> BARS = new LinkedHashMap<>();

	/**
	 * This is a static-only registry with no instances.
	 */
	private HudBarRegistry() {
	}

	/** Registers {@code bar}, replacing any existing bar with the same id in place. */
	public static void register(HudBar bar) {
		Objects.requireNonNull(bar, "bar");
		BARS.put(bar.id(), bar);
	}

	/** Removes the bar registered under {@code id}, if any. */
	public static void unregister(Identifier id) {
		// Removing an id that was never registered does nothing.
		BARS.remove(id);
	}

	/** A snapshot of the currently registered bars, in registration order. */
	public static List<HudBar> activeBars() {
		// The values are copied into a new list, so later register or unregister calls never
		// change a list already returned.
		return Collections.unmodifiableList(new ArrayList<>(BARS.values()));
	}
}
