// Stand-in for the game's villager trading screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MerchantMenu;

/**
 * No trade list or slots are drawn, unlike the game.
 */
public class MerchantScreen extends Screen {
    private final MerchantMenu menu;

    public MerchantScreen(MerchantMenu menu, Component title) {
        super(title);
        this.menu = menu;
    }

    public MerchantMenu getMenu() {
        return menu;
    }
}
