// Stand-in for the game's container menu base.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
