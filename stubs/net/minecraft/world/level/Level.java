// Stand-in for the client's world: dimension key, Overworld clock, rain, thunder, hardcore flag
// and the entities in view. The host sets the public fields.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Identifier.withDefaultNamespace("the_end"));

    public ResourceKey<Level> dimension;
    public long overworldClockTime;
    public boolean raining;
    public boolean thundering;
    public boolean hardcore;
    public final List<Entity> entities = new ArrayList<>();

    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getOverworldClockTime() {
        return overworldClockTime;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return thundering;
    }

    public LevelData getLevelData() {
        return new LevelData(hardcore);
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }

    /** The world's settings as the client sees them. */
    public record LevelData(boolean isHardcore) {
    }
}
