// Stand-in for the game's in-game GUI (the non-split layout: no "hud" field): boss bar overlay and
// the chat, kept as readable lines.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.BossHealthOverlay;

public class Gui {
    public final List<String> chat = new ArrayList<>();
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();

    public BossHealthOverlay getBossOverlay() {
        return bossOverlay;
    }
}
