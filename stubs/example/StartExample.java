// The start (part of the stand-in host, not of the mod): plays the game's part once. It starts the
// mod as the loader does (fabric.mod.json's "client" entrypoint), joins a singleplayer world in a
// game folder under target/ with the clock at 48000, ticks, draws one HUD frame, runs one
// /journal add command, opens the pause screen, prints what the HUD drew, what the chat said and
// the pause screen's buttons, disconnects, and prints where the journal file was written.
package example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;

public final class StartExample {
    private StartExample() {
    }

    public static void main(String[] args) throws Exception {
        if (System.getProperty("standin.gameDir") == null) {
            System.setProperty("standin.gameDir", "target/example-game");
        }
        FabricLoader loader = FabricLoader.getInstance();
        for (ClientModInitializer entrypoint : loader.getEntrypoints("client", ClientModInitializer.class)) {
            entrypoint.onInitializeClient();
        }

        Minecraft minecraft = Minecraft.getInstance();
        Path world = loader.getGameDir().resolve("saves").resolve("Example World");
        Files.createDirectories(world);
        minecraft.joinSingleplayer(world);
        minecraft.level.overworldClockTime = 48000L;
        minecraft.tick();

        GuiGraphicsExtractor frame = minecraft.renderFrame(-1, -1, 1.0F);
        System.out.println("HUD: " + frame.drawn.stream().filter(d -> d.text() != null).map(GuiGraphicsExtractor.Drawn::text).collect(Collectors.joining()));

        minecraft.getConnection().sendCommand("journal add Built a house by the river");
        minecraft.gui.chat.forEach(line -> System.out.println("Chat: " + line));

        minecraft.setScreen(new PauseScreen(true));
        minecraft.screen.children().stream().filter(AbstractWidget.class::isInstance)
                .forEach(widget -> System.out.println("Pause screen button: " + ((AbstractWidget) widget).getMessage().getString()));

        minecraft.disconnect();
        String worldId = Files.readString(world.resolve("vanilladaytimecounter_world_id.txt"), StandardCharsets.UTF_8).trim();
        Path journal = loader.getConfigDir().resolve("vanilladaytimecounter/worlds/world_" + worldId + ".txt");
        System.out.println("Journal file: " + journal);
        Files.readAllLines(journal, StandardCharsets.UTF_8).stream().filter(line -> line.startsWith("event\t"))
                .forEach(line -> System.out.println("  " + line.replace('\t', ' ')));
    }
}
