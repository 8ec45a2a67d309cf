// Stand-in for the game's sound events (the ones the mod plays).
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    /**
     * Unlike the game's sound events, these are not added to a registry.
     */
    public static final SoundEvent PLAYER_LEVELUP = new SoundEvent(Identifier.withDefaultNamespace("entity.player.levelup"));
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent(Identifier.withDefaultNamespace("entity.experience_orb.pickup"));
    public static final SoundEvent TOTEM_USE = new SoundEvent(Identifier.withDefaultNamespace("item.totem.use"));
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = new SoundEvent(Identifier.withDefaultNamespace("ui.toast.challenge_complete"));

    private SoundEvents() {
    }
}
