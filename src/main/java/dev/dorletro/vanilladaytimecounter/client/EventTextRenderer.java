/*
 * Turns a stored journal event into the text shown now, localising auto events against the
 * client's live data. Events without a template key return their stored text unchanged.
 * Advancement and trade templates look up an advancement title or an item name and use the stored
 * text when that lookup fails. Any other template uses the mod's default event text. Every
 * templated result can get an "estimated day" suffix appended.
 */
package dev.dorletro.vanilladaytimecounter.client;

import dev.dorletro.vanilladaytimecounter.client.compat.DisplayInfoCompat;

import java.util.Optional;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientAdvancements;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Resolves a {@link WorldJournal.JournalEvent} to its current display text.
 *
 * Auto events store a {@code templateKey}/{@code templateExtra*} alongside
 * their stored text, so they can be filled in against the client's current
 * advancement and item data, falling back to the stored text when that data
 * can't be resolved.
 */
final class EventTextRenderer {
	private EventTextRenderer() {
	}

	/**
	 * Returns the text to display for one event. It is rebuilt on each call rather than cached, so
	 * the current language and advancement data are used.
	 */
	static String resolveEventText(WorldJournal.JournalEvent event) {
		if (event.templateKey == null) {
			return event.text;
		}

		String rendered = switch (event.templateKey) {
			case "event.vanilladaytimecounter.auto.advancement" -> {
				String title = resolveAdvancementTitle(event.templateExtra1);
				// The title is null when the client is not connected, lacks that advancement, or
				// the advancement has no display.
				yield title == null
					? event.text // Fall back to the stored text.
					: VanillaDayTimeCounterClient.text(event.templateKey, event.templateFallback, title).getString();
			}
			case "event.vanilladaytimecounter.auto.trade" -> {
				String buyItemName = resolveItemName(event.templateExtra1);
				// templateExtra1 holds the item id being bought and templateExtra2 is passed
				// through as the first format argument, ahead of the item name.
				yield buyItemName == null
					? event.text
					: VanillaDayTimeCounterClient.text(event.templateKey, event.templateFallback, event.templateExtra2, buyItemName).getString();
			}
			default -> VanillaDayTimeCounterClient.defaultEventText(event.templateKey, event.templateFallback);
		};

		if (event.estimatedDaySuffix) {
			// The suffix is joined with a single space, for example "Found a village (estimated
			// day)".
			rendered = rendered + " " + VanillaDayTimeCounterClient.text("screen.vanilladaytimecounter.estimated_day_suffix", "(estimated day)").getString();
		}
		return rendered;
	}

	private static String resolveAdvancementTitle(String advancementId) {
		Minecraft minecraft = Minecraft.getInstance();
		// Identifier.tryParse returns null for a malformed id, which is treated the same as a
		// missing one.
		Identifier id = advancementId == null ? null : Identifier.tryParse(advancementId);
		if (minecraft == null || id == null) {
			return null;
		}

		ClientPacketListener connection = minecraft.getConnection();
		// Each link is checked for null in turn, so any missing piece makes the method return null
		// instead of throwing.
		ClientAdvancements advancements = connection == null ? null : connection.getAdvancements();
		AdvancementHolder holder = advancements == null ? null : advancements.get(id);
		Advancement advancement = holder == null ? null : holder.value();
		Optional<DisplayInfo> display = advancement == null ? Optional.empty() : advancement.display();
		return display.map(info -> DisplayInfoCompat.title(info).getString()).orElse(null);
	}

	private static String resolveItemName(String itemId) {
		Identifier id = itemId == null ? null : Identifier.tryParse(itemId);
		Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
		// An id that maps to air counts as unresolved as well as a null result, so the caller
		// keeps the stored text.
		if (item == null || item == Items.AIR) {
			return null;
		}
		// Builds a one-item stack to get the item's localised display name.
		return new ItemStack(item).getHoverName().getString();
	}
}
