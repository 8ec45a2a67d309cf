/*
 * Turns inventory changes into per-day material gains in the world journal. Each
 * maybeTrackMaterials call totals the player's items, compares them with the previous total and
 * adds positive differences to the journal under the current day. Losses are remembered per item
 * for that day and cancel later gains, so dropping and picking up the same items adds nothing.
 * onJoin or a game mode change resets the baseline, and the next call only records a new one.
 */
package dev.dorletro.vanilladaytimecounter.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

final class MaterialTracker {
    /**
     * Two maps used in turn: one holds the previous snapshot while the other is refilled.
     */
    private final Map<Item, Integer> snapshotA = new HashMap<>();
    private final Map<Item, Integer> snapshotB = new HashMap<>();
    /**
     * Reused set that holds the union of item keys from both snapshots.
     */
    private final Set<Item> touchedItemsBuffer = new HashSet<>();
    private Map<Item, Integer> lastInventorySnapshot;
    private GameType lastTrackedGameMode;
    /**
     * Per-item counts lost today; pruning removes entries from any other day.
     */
    private final Map<Item, RecentLoss> recentlyLostItems = new HashMap<>();

    void onJoin() {
        lastInventorySnapshot = null;
        lastTrackedGameMode = null;
        recentlyLostItems.clear();
    }

    void maybeTrackMaterials(Minecraft minecraft, WorldJournal journal) {
        if (journal == null) {
            return;
        }
        if (minecraft == null || minecraft.level == null || minecraft.player == null) {
            return;
        }
        GameType currentGameMode = minecraft.gameMode == null ? null : minecraft.gameMode.getPlayerMode();
        // A mode switch drops the baseline and pending losses, so differences across the switch
        // are never recorded.
        if (currentGameMode != lastTrackedGameMode) {
            lastTrackedGameMode = currentGameMode;
            lastInventorySnapshot = null;
            recentlyLostItems.clear();
        }
        long days = VanillaDayTimeCounterClient.currentDay(minecraft);
        // Pruning before the diff stops yesterday's losses from cancelling today's gains.
        pruneExpiredLosses(days);
        Inventory inventory = minecraft.player.getInventory();
        // Alternate between two reusable maps so the previous snapshot stays intact
        Map<Item, Integer> current = (lastInventorySnapshot == snapshotA) ? snapshotB : snapshotA;
        current.clear();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack == null || stack.isEmpty()) {
                continue;
            }
            // Counts are summed across slots: 64 in one slot and 10 in another give 74.
            current.merge(stack.getItem(), stack.getCount(), Integer::sum);
        }
        // With no baseline this call only stores the snapshot.
        if (lastInventorySnapshot != null) {
            touchedItemsBuffer.clear();
            touchedItemsBuffer.addAll(current.keySet());
            touchedItemsBuffer.addAll(lastInventorySnapshot.keySet());
            for (Item item : touchedItemsBuffer) {
                int previous = lastInventorySnapshot.getOrDefault(item, 0);
                int now = current.getOrDefault(item, 0);
                // Example: previous 10 and now 4 gives delta -6, remembered as a loss; a later
                // change from 4 to 9 gives +5, fully offset, so nothing is recorded and 1 lost
                // item remains.
                int delta = now - previous;
                if (delta < 0) {
                    rememberRecentLoss(item, -delta, days);
                    continue;
                }
                if (delta > 0) {
                    // Items lost earlier the same day and picked up again are not counted as new
                    int netGain = consumeRecentLoss(item, delta, days);
                    if (netGain <= 0) {
                        continue;
                    }
                    Identifier itemId = BuiltInRegistries.ITEM.getKey(item);
                    journal.addMaterial(days, itemId.toString(), netGain);
                }
            }
        }
        // The next call sees this map as the baseline and fills the other one.
        lastInventorySnapshot = current;
    }

    private void pruneExpiredLosses(long today) {
        recentlyLostItems.entrySet().removeIf(entry -> entry.getValue().day != today);
    }

    private void rememberRecentLoss(Item item, int amount, long day) {
        // Losses on the same day accumulate; after pruning, any existing entry is already from
        // today.
        RecentLoss loss = recentlyLostItems.computeIfAbsent(item, key -> new RecentLoss());
        loss.day = day;
        loss.amount += amount;
    }

    private int consumeRecentLoss(Item item, int gained, long day) {
        RecentLoss loss = recentlyLostItems.get(item);
        // With no matching loss from today, the whole gain counts.
        if (loss == null || loss.day != day || loss.amount <= 0) {
            return gained;
        }
        // Gain 5 against loss 6 uses 5, leaves 1 and returns 0; gain 8 against loss 6 uses 6,
        // removes the entry and returns 2.
        int offset = Math.min(loss.amount, gained);
        loss.amount -= offset;
        if (loss.amount <= 0) {
            recentlyLostItems.remove(item);
        }
        return gained - offset;
    }

    /**
     * Mutable holder, so amounts can be updated in place in the map.
     */
    private static final class RecentLoss {
        int amount;
        long day;
    }
}
