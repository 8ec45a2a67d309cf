// Stand-in for the game's boss bar: its id and its name.
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public class BossEvent {
    private final UUID id;
    private Component name;

    public BossEvent(UUID id, Component name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public Component getName() {
        return name;
    }

    public void setName(Component name) {
        this.name = name;
    }
}
