// Stand-in for the ender dragon: its health, and dying at 0.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.Entity;

public class EnderDragon extends Entity {
    public float health = 200.0F;

    public float getHealth() {
        return health;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }
}
