// Stand-in for the game's names of the parts of a world save ("." is the save folder itself).
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
