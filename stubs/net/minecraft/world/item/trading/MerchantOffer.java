// Stand-in for one villager offer: what it gives and how often it was used.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack result;
    private int uses;

    public MerchantOffer(ItemStack result, int uses) {
        this.result = result;
        this.uses = uses;
    }

    public ItemStack getResult() {
        return result;
    }

    public int getUses() {
        return uses;
    }

    public void increaseUses() {
        uses++;
    }
}
