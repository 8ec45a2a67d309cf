// Stand-in for Fabric API's HUD element registry: keeps the attached elements so the stand-in game
// draws them each frame (after the game's own layers, boss bar included).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    public static void attachElementAfter(Identifier after, Identifier id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    /** Host side: draws every attached element into one frame. */
    public static void renderAll(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        ELEMENTS.values().forEach(element -> element.render(graphics, tickCounter));
    }
}
