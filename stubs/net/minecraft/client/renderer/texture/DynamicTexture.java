// Stand-in for the game's GPU texture made from an image; nothing is uploaded here.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

public class DynamicTexture {
    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
    }
}
