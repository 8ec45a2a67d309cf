// Stand-in for the game's advancement display info, with title() and hidden().
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

public record DisplayInfo(Component title, boolean hidden) {
}
