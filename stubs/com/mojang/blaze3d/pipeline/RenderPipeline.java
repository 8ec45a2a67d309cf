// Stand-in for the game's render pipeline; drawing is only recorded here, never rendered.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
