// Stand-in for the game's items (the ones the mod names), registered under their ids.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air", "Air");
    public static final Item NETHERRACK = register("netherrack", "Netherrack");
    public static final Item COMPASS = register("compass", "Compass");
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", "Totem of Undying");
    public static final Item GOLDEN_APPLE = register("golden_apple", "Golden Apple");

    private Items() {
    }

    private static Item register(String path, String name) {
        // The game's item names carry no fallback text; here the English fallback is what renders.
        Item item = new Item(Component.translatableWithFallback("item.minecraft." + path, name));
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(path), item);
    }
}
