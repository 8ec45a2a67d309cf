// Stand-in for the game's villager trading menu.
package net.minecraft.world.inventory;

import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final MerchantOffers offers;

    /**
     * Takes the offers directly, unlike the game's menu, which reads them from its trader.
     */
    public MerchantMenu(MerchantOffers offers) {
        this.offers = offers;
    }

    public MerchantOffers getOffers() {
        return offers;
    }
}
