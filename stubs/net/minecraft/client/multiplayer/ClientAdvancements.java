// Stand-in for the game's client advancements; the progress map is private, as in the game.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.Identifier;

public class ClientAdvancements {
    private final Map<Identifier, AdvancementHolder> holders = new HashMap<>();
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public AdvancementHolder get(Identifier id) {
        return holders.get(id);
    }

    /** Host side: the server sends an advancement and the player's progress on it. */
    public void update(AdvancementHolder holder, AdvancementProgress holderProgress) {
        holders.put(holder.id(), holder);
        progress.put(holder, holderProgress);
    }
}
