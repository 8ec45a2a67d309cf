// Stand-in for the local player: position and yaw, inventory and hands, and the sounds it played.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends Entity {
    public final List<SoundEvent> playedSounds = new ArrayList<>();
    private final Inventory inventory = new Inventory();

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getMainHandItem() {
        return inventory.getItem(inventory.selected);
    }

    public ItemStack getOffhandItem() {
        return inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Volume and pitch are dropped and nothing is heard, so the sound is only recorded.
        playedSounds.add(sound);
    }
}
