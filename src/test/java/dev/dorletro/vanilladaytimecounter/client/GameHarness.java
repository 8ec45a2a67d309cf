/*
 * Gives each test a running client and a fresh world. The static block runs the client entrypoints
 * once per JVM, then attaches one listener to each DayTimeEvents event that appends a short text
 * such as "milestone 50" to EVENTS. Before each test, joinFreshWorld leaves any open world,
 * deletes the config, saves and screenshots folders, restores config defaults, keys and overlays,
 * clears EVENTS and joins saves/World. The static helpers then drive ticks and frames, find
 * widgets by label prefix and read toasts and the journal file.
 */
package dev.dorletro.vanilladaytimecounter.client;

import dev.dorletro.vanilladaytimecounter.api.v1.DayTimeEvents;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;

import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the mod once, as the loader does, and puts every test in a fresh singleplayer world
 * (game folder under target/, set by the build). Every DayTimeEvents event is recorded in EVENTS.
 */
abstract class GameHarness {
    static final Minecraft MC;
    static final Path GAME_DIR = FabricLoader.getInstance().getGameDir();
    /**
     * Shared by every test and emptied before each one; tests compare it with exact strings, so
     * the formats built below are part of their assertions.
     */
    static final List<String> EVENTS = new ArrayList<>();

    static {
        // Initialization runs first, and ListenerList calls listeners in registration order, so
        // these recorders run after any listener registered while the mod started.
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        MC = Minecraft.getInstance();
        DayTimeEvents.DAY_CHANGED.register(day -> EVENTS.add("day " + day));
        DayTimeEvents.JOURNAL_EVENT_LOGGED.register(entry -> EVENTS.add("logged " + entry.day + " " + entry.text));
        DayTimeEvents.MATERIAL_COLLECTED.register((id, amount, day) -> EVENTS.add("material " + id + " " + amount + " " + day));
        DayTimeEvents.JOURNAL_DAY_REMOVED.register(day -> EVENTS.add("removed " + day));
        DayTimeEvents.JOURNAL_CLEARED.register(() -> EVENTS.add("cleared"));
        DayTimeEvents.PHOTO_CAPTURED.register((day, x, y, z, dimension) -> EVENTS.add("photo " + day + " " + dimension));
        DayTimeEvents.WEATHER_CHANGED.register((day, weather) -> EVENTS.add("weather " + day + " " + weather.rained + " " + weather.thundered));
        DayTimeEvents.WORLD_BIRTHDAY.register((day, milestone) -> EVENTS.add("birthday " + day + " " + milestone));
        DayTimeEvents.DAY_MILESTONE_REACHED.register(day -> EVENTS.add("milestone " + day));
    }

    Path world;

    @BeforeEach
    void joinFreshWorld() throws Exception {
        // The previous world is left before its folders are deleted underneath it.
        if (MC.level != null) {
            MC.disconnect();
        }
        // Deleting these folders drops any config file, journal or screenshot an earlier test
        // wrote.
        for (String folder : new String[] {"config/vanilladaytimecounter", "saves", "screenshots"}) {
            deleteTree(GAME_DIR.resolve(folder));
        }
        DayTimeCounterConfig defaults = new DayTimeCounterConfig();
        // Every public field is copied from a fresh config onto the existing CONFIG object, so
        // code holding that object sees the defaults.
        for (Field field : DayTimeCounterConfig.class.getFields()) {
            field.set(VanillaDayTimeCounterClient.CONFIG, field.get(defaults));
        }
        for (var key : List.of(VanillaDayTimeCounterClient.openConfigKey, VanillaDayTimeCounterClient.quickJournalKey)) {
            key.setKey(key.getDefaultKey());
            // consumeClick is called until it returns false, draining queued presses.
            while (key.consumeClick()) {
                // drop presses left by an earlier test
            }
        }
        // The mapping table is rebuilt after setKey so lookups use the restored keys.
        net.minecraft.client.KeyMapping.resetMapping();
        MC.options.hideGui = false;
        // toggleOverlay only runs when the debug screen is shown, so it ends hidden.
        if (MC.getDebugOverlay().showDebugScreen()) {
            MC.getDebugOverlay().toggleOverlay();
        }
        MC.gui.chat.clear();
        MC.getToastManager().getToasts().clear();
        EVENTS.clear();
        world = Files.createDirectories(GAME_DIR.resolve("saves/World"));
        MC.joinSingleplayer(world);
    }

    static WorldJournal journal() {
        return VanillaDayTimeCounterClient.journal();
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            MC.tick();
        }
    }

    static GuiGraphicsExtractor frame() {
        return MC.renderFrame(-1, -1, 1.0F);
    }

    /** The text pieces of one frame, in drawing order, joined. */
    static String hudLine() {
        // Pieces are joined with no separator, so spaces in the expected strings come from the
        // drawn texts themselves.
        return frame().drawn.stream().filter(d -> d.text() != null).map(GuiGraphicsExtractor.Drawn::text).collect(Collectors.joining());
    }

    static List<String> eventTexts() {
        return journal().listEvents().stream().map(VanillaDayTimeCounterClient::resolveEventText).collect(Collectors.toList());
    }

    static AbstractWidget widget(String labelStart) {
        // Only AbstractWidget children are searched, in screen order, and the first label match
        // wins; with no match an AssertionError names the screen.
        return MC.screen.children().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().startsWith(labelStart)).findFirst()
                .orElseThrow(() -> new AssertionError("no widget '" + labelStart + "' on " + MC.screen));
    }

    static boolean hasWidget(String labelStart) {
        // Returns false when no screen is open instead of throwing.
        return MC.screen != null && MC.screen.children().stream().filter(AbstractWidget.class::isInstance)
                .anyMatch(w -> ((AbstractWidget) w).getMessage().getString().startsWith(labelStart));
    }

    static void click(String labelStart) {
        AbstractWidget widget = widget(labelStart);
        // Clicks one pixel inside the widget's top-left corner with button 0.
        MC.click(widget.getX() + 1, widget.getY() + 1, 0);
    }

    static List<EditBox> editBoxes() {
        return MC.screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).collect(Collectors.toList());
    }

    static List<String> toasts() {
        // Each toast becomes "title: message".
        return MC.getToastManager().getToasts().stream().map(t -> t.getTitle().getString() + ": " + t.getMessage().getString()).collect(Collectors.toList());
    }

    static String journalFileText() throws IOException {
        return Files.readString(journal().filePath, StandardCharsets.UTF_8);
    }

    static void deleteTree(Path root) throws IOException {
        if (Files.exists(root)) {
            try (Stream<Path> paths = Files.walk(root)) {
                // Reverse order puts each path after its children, so files and subfolders are
                // deleted before their folder.
                for (Path path : paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.delete(path);
                }
            }
        }
    }
}
