// Stand-in for the game's boss bar overlay; its events map is private, as in the game.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.BossEvent;

public class BossHealthOverlay {
    private final Map<UUID, BossEvent> events = new LinkedHashMap<>();

    /** Host side: the server shows or updates a boss bar. */
    public void update(BossEvent event) {
        events.put(event.getId(), event);
    }

    /** Host side: the server removes a boss bar. */
    public void remove(UUID id) {
        events.remove(id);
    }

    public void reset() {
        events.clear();
    }
}
