package dev.dorletro.vanilladaytimecounter.api.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The listeners of one {@link DayTimeEvents} event, called in the order they were registered.
 */
public final class ListenerList<T> {

	private final List<T> listeners = new ArrayList<>();

	/** Adds {@code listener} after the ones already registered. */
	public void register(T listener) {
		listeners.add(listener);
	}

	/** Calls {@code action} with each registered listener, in registration order. */
	public void forEach(Consumer<? super T> action) {
		listeners.forEach(action);
	}
}
