package dev.dorletro.vanilladaytimecounter.client;

import dev.dorletro.vanilladaytimecounter.client.compat.GuiCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Detects villager trades by watching each offer's use count rise while a merchant screen stays
 * open. Each rise is logged both as a trade record and as an auto event.
 */
final class TradeTracker {
    // Snapshot of villager-trade uses while the merchant screen is open. A rise in an offer's
    // use count between ticks marks a performed trade.
    private int[] merchantUsesSnapshot;
    private boolean merchantScreenOpenLastTick;
    // Per-recording suffix so two trades with the same itemId on the same day get distinct
    // addAutoEvent IDs instead of collapsing into one.
    private long tradeEventSequence;

    /**
     * Only the per-screen state is cleared on join, so a snapshot from the previous world is never
     * compared against new offers. The sequence counter keeps counting.
     */
    void onJoin() {
        merchantUsesSnapshot = null;
        merchantScreenOpenLastTick = false;
    }

    void maybeLogVillagerTrades(final Minecraft minecraft, final WorldJournal journal) {
        if (journal == null || minecraft == null) {
            return;
        }

        final Screen screen = GuiCompat.currentScreen(minecraft);
        if (screen instanceof final MerchantScreen merchantScreen) {
            final AbstractContainerMenu rawMenu = merchantScreen.getMenu();
            if (!(rawMenu instanceof MerchantMenu merchantMenu)) {
                return;
            }

            final MerchantOffers offers = merchantMenu.getOffers();
            if (offers == null) {
                return;
            }

            // Offers are matched by index, so a changed offer count means old and new entries no
            // longer line up and the diff would be meaningless.
            if (!this.merchantScreenOpenLastTick || this.merchantUsesSnapshot == null || this.merchantUsesSnapshot.length != offers.size()) {
                // (Re)seed the snapshot when the screen opens or the offer list changes shape.
                // No trade counts as "just happened" on this tick.
                this.merchantUsesSnapshot = new int[offers.size()];
                for (int i = 0; i < offers.size(); i++) {
                    this.merchantUsesSnapshot[i] = offers.get(i).getUses();
                }
                this.merchantScreenOpenLastTick = true;
                return;
            }

            final long day = VanillaDayTimeCounterClient.currentDay(minecraft);
            for (int i = 0; i < offers.size(); i++) {
                final MerchantOffer offer = offers.get(i);
                final int uses = offer.getUses();
                // Example: the snapshot holds 2 and the offer now reports 4, so delta is 2 and two
                // trades happened since the last tick. A lower count gives a negative delta and
                // logs nothing.
                final int delta = uses - this.merchantUsesSnapshot[i];
                if (delta > 0) {
                    // A real trade happened on this offer: the use count jumped up.
                    this.logVillagerTrade(journal, offer, delta, day);
                }
                // The baseline is updated even when nothing was logged, so a count that dropped
                // becomes the new reference point.
                this.merchantUsesSnapshot[i] = uses;
            }
            this.merchantScreenOpenLastTick = true;
            return;
        }

        // Screen closed or replaced by something non-merchant (e.g. inventory reopen) — drop
        // the snapshot so the next merchant screen seeds fresh.
        this.merchantScreenOpenLastTick = false;
        this.merchantUsesSnapshot = null;
    }

    /**
     * The uses parameter is the number of trades since the last tick, not the offer's total use
     * count. Offers with no result stack are skipped, so no zero-amount record is written.
     */
    private void logVillagerTrade(final WorldJournal journal, final MerchantOffer offer, final int uses, final long day) {
        final ItemStack result = offer.getResult();
        if (result == null || result.isEmpty()) {
            return;
        }

        // Example: a result stack of 3 traded twice in one tick gives 6.
        final int amount = result.getCount() * uses;
        final String itemName = result.getHoverName().getString();
        final Identifier itemId = BuiltInRegistries.ITEM.getKey(result.getItem());
        // nanoTime keeps IDs apart across sessions, and the sequence separates trades logged
        // within the same nanoTime value.
        final String autoId = "auto_trade_" + System.nanoTime() + "_" + this.tradeEventSequence++;
        // Records the total items obtained across all uses since the last tick in one call.
        journal.recordTrade(day, itemId.toString(), amount);
        final String key = "event.vanilladaytimecounter.auto.trade";
        final String fallback = "Traded with a villager: obtained %sx %s";
        journal.addAutoEvent(
            autoId,
            day,
            VanillaDayTimeCounterClient.text(key, fallback, amount, itemName).getString(),
            key,
            fallback,
            itemId.toString(),
            String.valueOf(amount),
            false
        );
    }

}
