// Stand-in for the game's key binds screen; closing it returns to the screen that opened it.
package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class KeyBindsScreen extends Screen {
    private final Screen lastScreen;

    public KeyBindsScreen(Screen lastScreen, Options options) {
        super(Component.literal("Key Binds"));
        this.lastScreen = lastScreen;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(lastScreen);
    }
}
