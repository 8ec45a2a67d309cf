// Stand-in for the game's world selection screen.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SelectWorldScreen extends Screen {
    public SelectWorldScreen(Screen lastScreen) {
        super(Component.literal("Select World"));
    }
}
