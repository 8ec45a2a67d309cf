package dev.dorletro.vanilladaytimecounter.api.v1;

import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/**
 * An extra HUD progress bar registered via {@link HudBarRegistry}.
 *
 * <p>Progress, color, label and visibility are read through suppliers on every call, so
 * a bar's value is never cached.
 */
public final class HudBar {

	private final Identifier id;
	private final DoubleSupplier progress;
	private final IntSupplier color;
	private final Identifier icon;
	private final Supplier<String> label;
	private final BooleanSupplier visible;

	private HudBar(Builder builder) {
		this.id = builder.id;
		this.progress = builder.progress;
		this.color = builder.color;
		this.icon = builder.icon;
		this.label = builder.label;
		this.visible = builder.visible;
	}

	/** Unique id; also used as the key for {@link HudBarRegistry#unregister}. */
	public Identifier id() {
		return id;
	}

	/** Bar completion, clamped to {@code [0, 1]}. */
	public double progress() {
		// Each read is clamped, so a supplier value of 1.5 gives 1.0 and -0.2 gives 0.0.
		return Math.min(1.0, Math.max(0.0, progress.getAsDouble()));
	}

	/** Fill color. */
	public int color() {
		return color.getAsInt();
	}

	/** Optional icon identifier, or {@code null} when {@link Builder#icon} was never given one. */
	public Identifier icon() {
		return icon;
	}

	/** Optional label, or {@code null} for no label. */
	public String label() {
		// A null supplier yields null, and a non-null supplier's own null result is also returned
		// as is.
		return label == null ? null : label.get();
	}

	/** Whether the bar should be rendered (default: always). */
	public boolean visible() {
		return visible.getAsBoolean();
	}

	/** Starts a builder for {@code id} with the required supplier-backed fields. */
	public static Builder builder(Identifier id, DoubleSupplier progress, IntSupplier color) {
		return new Builder(id, progress, color);
	}

	/** {@link HudBar} builder. */
	public static final class Builder {
		private final Identifier id;
		private final DoubleSupplier progress;
		private final IntSupplier color;
		private Identifier icon;
		private Supplier<String> label;
		/**
		 * Defaults to always visible, so a bar renders unless a visibility supplier is set.
		 */
		private BooleanSupplier visible = () -> true;

		private Builder(Identifier id, DoubleSupplier progress, IntSupplier color) {
			// The three required fields fail at build time instead of at first render.
			this.id = Objects.requireNonNull(id, "id");
			this.progress = Objects.requireNonNull(progress, "progress");
			this.color = Objects.requireNonNull(color, "color");
		}

		/** Sets the bar's icon; {@code null} is accepted and means no icon. */
		public Builder icon(Identifier icon) {
			this.icon = icon;
			return this;
		}

		/**
		 * Unlike visible, null is accepted here and means no label.
		 */
		public Builder label(Supplier<String> label) {
			this.label = label;
			return this;
		}

		public Builder visible(BooleanSupplier visible) {
			// Null is rejected because visible() calls the supplier without a null check.
			this.visible = Objects.requireNonNull(visible, "visible");
			return this;
		}

		public HudBar build() {
			return new HudBar(this);
		}
	}
}
