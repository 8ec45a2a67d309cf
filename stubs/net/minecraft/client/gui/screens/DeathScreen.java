// Stand-in for the game's death screen; the cause of death is private, as in the game, and null
// when the screen is shown again after rejoining while dead.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    private final Component causeOfDeath;

    public DeathScreen(Component causeOfDeath, boolean hardcore) {
        super(Component.literal(hardcore ? "Game Over!" : "You Died!"));
        this.causeOfDeath = causeOfDeath;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
