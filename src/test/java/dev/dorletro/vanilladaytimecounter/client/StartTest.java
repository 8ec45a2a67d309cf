/*
 * Exercises client start-up through the shared game harness, then the config file. The first test
 * checks the two key bindings, the journal loaded on join, the HUD line, the journal command, the
 * pause-menu button, the config key and the save on disconnect. The second test checks the
 * defaults written for a missing file, the legacy positionBottom flag, the fallback for an
 * out-of-range ordinal and the defaults for unparsable JSON.
 */
package dev.dorletro.vanilladaytimecounter.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.PauseScreen;

import org.junit.jupiter.api.Test;

class StartTest extends GameHarness {

    @Test
    void startRegistersKeysCommandHooksAndHudElement() throws Exception {
        // Key codes follow the input constants' scancode table, so 11 is H for the config binding
        // and 13 is J for the quick journal.
        assertEquals(11, mapping("key.vanilladaytimecounter.open_config").getKey().value());
        assertEquals(13, mapping("key.vanilladaytimecounter.quick_journal").getKey().value());
        // join hook: the journal of this world is loaded
        assertTrue(journal().filePath.getFileName().toString().startsWith("world_"));

        // 30000 ticks is one 24000-tick day plus 6000, which the HUD is expected to show as day 1
        // at 12:00.
        MC.level.overworldClockTime = 30000L;
        tick(1);
        assertEquals("Day: 1  12:00  — Overworld Era", hudLine());

        // The reply names day 1 because the clock set above still applies.
        MC.getConnection().sendCommand("journal add Hello");
        assertEquals("Event added to day 1: Hello", MC.gui.chat.get(0));

        MC.setScreen(new PauseScreen(true));
        assertTrue(hasWidget("Eras & Events"));

        MC.setScreen(null);
        // Presses the config binding asserted above; the test expects the config screen only after
        // one tick.
        MC.pressKey(11);
        tick(1);
        assertInstanceOf(ConfigScreen.class, MC.screen);

        // The path is taken before disconnecting; the assertion then expects the disconnect to
        // have saved the added event to that file.
        Path file = journal().filePath;
        MC.disconnect();
        assertTrue(Files.readString(file, StandardCharsets.UTF_8).contains("Hello"));
    }

    @Test
    void configIsWrittenWithDefaultsAndTheLegacyPositionMaps() throws Exception {
        Path file = GAME_DIR.resolve("config/vanilladaytimecounter.json");
        Files.deleteIfExists(file);
        // A missing file is expected to give the defaults and to write them, so the file holds
        // ordinal 0, which is TOP_CENTER.
        assertEquals(HudPosition.TOP_CENTER, DayTimeCounterConfig.load().resolvedHudPosition());
        assertTrue(Files.readString(file).contains("\"hudPosition\": 0"));

        // An old-style file with only positionBottom true maps to BOTTOM_CENTER, and the other
        // fields in it still load, here showClock false.
        Files.writeString(file, "{\"positionBottom\": true, \"showClock\": false}");
        DayTimeCounterConfig legacy = DayTimeCounterConfig.load();
        assertEquals(HudPosition.BOTTOM_CENTER, legacy.resolvedHudPosition());
        assertFalse(legacy.showClock);

        Files.writeString(file, "{\"positionBottom\": false}");
        assertEquals(HudPosition.TOP_CENTER, DayTimeCounterConfig.load().resolvedHudPosition());

        // hudPosition wins over the legacy flag; an unknown ordinal falls back to the default
        Files.writeString(file, "{\"positionBottom\": true, \"hudPosition\": 6}");
        assertEquals(HudPosition.MIDDLE_RIGHT, DayTimeCounterConfig.load().resolvedHudPosition());
        Files.writeString(file, "{\"hudPosition\": 42}");
        assertEquals(HudPosition.TOP_CENTER, DayTimeCounterConfig.load().resolvedHudPosition());

        // a damaged file gives the defaults
        Files.writeString(file, "{not json");
        // showClock defaults to true, so reading true shows that the defaults replaced the broken
        // file.
        assertTrue(DayTimeCounterConfig.load().showClock);
    }

    /**
     * Looks up a binding by its translation name. If it was never registered, orElseThrow raises
     * NoSuchElementException and the test fails.
     */
    private static KeyMapping mapping(String name) {
        return Arrays.stream(MC.options.keyMappings).filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
    }
}
