// Stand-in for the game's command build context handed to command registration; nothing reads it here.
package net.minecraft.commands;

public interface CommandBuildContext {
}
