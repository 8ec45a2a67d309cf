// Stand-in for the game's GUI drawing context: nothing is rendered, every call is kept in a list
// (text with its position and colour, fills, blits and sprites with their texture ids, items).
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    /** One recorded call: kind is "text", "fill", "blit", "sprite" or "item". */
    public record Drawn(String kind, String text, int x, int y, int color, Identifier texture, ItemStack item) {
    }

    public final List<Drawn> drawn = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final int guiWidth;
    private final int guiHeight;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        // The font and shadow flag are ignored, so a shadowed and a plain call record the same
        // entry.
        drawn.add(new Drawn("text", text, x, y, color, null, null));
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        centeredText(font, text.text(), x, y, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        // Only the first corner is kept and x2 and y2 are dropped, while the game fills the whole
        // rectangle between the two corners.
        drawn.add(new Drawn("fill", null, x1, y1, color, null, null));
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight, 0xFFFFFFFF);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight, 0xFFFFFFFF);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        // Only the position, colour and texture are kept; size, UV and region are dropped.
        drawn.add(new Drawn("blit", null, x, y, color, texture, null));
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite, width, height, 0, 0, x, y, width, height, 0xFFFFFFFF);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int spriteWidth, int spriteHeight, int u, int v, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite, spriteWidth, spriteHeight, u, v, x, y, width, height, 0xFFFFFFFF);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int spriteWidth, int spriteHeight, int u, int v, int x, int y, int width, int height, int color) {
        drawn.add(new Drawn("sprite", null, x, y, color, sprite, null));
    }

    public void item(ItemStack stack, int x, int y) {
        drawn.add(new Drawn("item", null, x, y, 0, null, stack));
    }
}
