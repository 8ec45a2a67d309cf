/*
 * Registers the client-only /journal command tree with Fabric's client command event. It offers
 * add, removeday and clear. Every handler first resolves the loaded world's journal and stops with
 * an error and result 0 if there is none. The destructive subcommands work in two steps: the bare
 * form only reports what would happen, and the trailing "confirm" literal performs the removal.
 * Each handler's int result is the count it reports or 1, and 0 on failure.
 */
package dev.dorletro.vanilladaytimecounter.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.network.chat.Component;

/**
 * Registers the client-side {@code /journal} command suite.
 *
 * This is a Fabric client command, not a server command — every entry here
 * only ever reads from, or writes to, the local {@link WorldJournal}.
 */
final class JournalCommands {
	private JournalCommands() {
	}

	static void register() {
		// Adds the tree each time Fabric raises the client command registration event; the
		// registry access argument is not used.
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> registerJournalCommand(dispatcher));
	}

	private static void registerJournalCommand(CommandDispatcher<FabricClientCommandSource> dispatcher) {
		dispatcher.register(
			ClientCommands.literal("journal")
				.then(ClientCommands.literal("add")
					.then(ClientCommands.argument("text", StringArgumentType.greedyString())
						.executes(context -> addEvent(context.getSource(), StringArgumentType.getString(context, "text")))))
				.then(ClientCommands.literal("removeday")
					.then(ClientCommands.argument("day", LongArgumentType.longArg(0))
						.executes(context -> removeDayPrompt(context.getSource(), LongArgumentType.getLong(context, "day")))
						.then(ClientCommands.literal("confirm")
							.executes(context -> removeDayConfirmed(context.getSource(), LongArgumentType.getLong(context, "day"))))))
				.then(ClientCommands.literal("clear")
					.executes(context -> clearPrompt(context.getSource()))
					.then(ClientCommands.literal("confirm")
						.executes(context -> clearConfirmed(context.getSource()))))
		);
	}

	/**
	 * Sends the error itself, so callers only need to return 0 on null.
	 */
	private static WorldJournal requireJournal(FabricClientCommandSource source) {
		WorldJournal journal = VanillaDayTimeCounterClient.journal();
		if (journal == null) {
			source.sendError(text("command.vanilladaytimecounter.no_world", "No world is currently loaded."));
		}
		return journal;
	}

	private static int addEvent(FabricClientCommandSource source, String rawText) {
		WorldJournal journal = requireJournal(source);
		if (journal == null) {
			return 0;
		}

		// Trimmed so whitespace-only text is rejected and stored events carry no leading or
		// trailing spaces.
		String eventText = rawText.trim();
		if (eventText.isEmpty()) {
			source.sendError(text("command.vanilladaytimecounter.add.empty", "Event text cannot be empty."));
			return 0;
		}

		// The event is dated to the current in-game day, not to a day the user picks.
		long day = VanillaDayTimeCounterClient.currentDay(source.getClient());
		journal.addManualEvent(day, eventText);
		source.sendFeedback(text("command.vanilladaytimecounter.add.success", "Event added to day %s: %s", day, eventText));
		return 1;
	}

	private static int removeDayPrompt(FabricClientCommandSource source, long day) {
		WorldJournal journal = requireJournal(source);
		if (journal == null) {
			return 0;
		}

		// Counting happens before the prompt so an empty day ends the command early with no
		// confirmation step.
		int count = journal.countEntriesForDay(day);
		if (count == 0) {
			source.sendFeedback(text("command.vanilladaytimecounter.removeday.empty", "No entries found for day %s.", day));
			return 0;
		}

		source.sendFeedback(text(
			"command.vanilladaytimecounter.removeday.confirm_prompt",
			"This will remove %s entries from day %s. Run /journal removeday %s confirm to proceed.",
			count,
			day,
			day
		));
		// Reports the number of entries that would go; nothing is removed until the confirm form
		// runs.
		return count;
	}

	private static int removeDayConfirmed(FabricClientCommandSource source, long day) {
		WorldJournal journal = requireJournal(source);
		if (journal == null) {
			return 0;
		}

		// Counted before removal, since afterwards the count would be 0. A day with no entries
		// reports "Removed 0".
		int count = journal.countEntriesForDay(day);
		journal.removeDay(day);
		source.sendFeedback(text("command.vanilladaytimecounter.removeday.success", "Removed %s entries from day %s.", count, day));
		return count;
	}

	private static int clearPrompt(FabricClientCommandSource source) {
		WorldJournal journal = requireJournal(source);
		if (journal == null) {
			return 0;
		}

		source.sendFeedback(text("command.vanilladaytimecounter.clear.confirm_prompt", "This will permanently delete the entire journal for this world. Run /journal clear confirm to proceed."));
		// Only warns; the journal is untouched until "/journal clear confirm" runs.
		return 1;
	}

	private static int clearConfirmed(FabricClientCommandSource source) {
		WorldJournal journal = requireJournal(source);
		if (journal == null) {
			return 0;
		}

		// Wipes the current world's journal with no further prompt; the confirm literal is the
		// only safeguard.
		journal.clearAll();
		source.sendFeedback(text("command.vanilladaytimecounter.clear.success", "World journal cleared."));
		return 1;
	}

	private static Component text(String key, String fallback, Object... args) {
		return Component.translatableWithFallback(key, fallback, args);
	}
}
