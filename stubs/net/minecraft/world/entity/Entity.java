// Stand-in for the game's entity: position and yaw.
package net.minecraft.world.entity;

public class Entity {
    public double x;
    public double y;
    public double z;
    public float yRot;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }
}
