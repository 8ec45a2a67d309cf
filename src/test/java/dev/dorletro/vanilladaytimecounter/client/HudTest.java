/*
 * Renders frames in the harness world and checks the HUD from two sides: the pieces recorded in
 * the frame's drawn list (text, item icons, textures, colours and positions) and the bounds
 * DayTimeApi reports for the last frame. Each test changes the clock, dimension, journal or CONFIG
 * between frames to reach one case: hiding, the Nether display, day formats, placement, milestones
 * and custom bars. Bounds and sounds come from rendering, so each change is followed by a frame
 * before it is checked.
 */
package dev.dorletro.vanilladaytimecounter.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorletro.vanilladaytimecounter.api.v1.DayTimeApi;
import dev.dorletro.vanilladaytimecounter.api.v1.HudBar;
import dev.dorletro.vanilladaytimecounter.api.v1.HudBarRegistry;
import dev.dorletro.vanilladaytimecounter.api.v1.HudBlockBounds;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class HudTest extends GameHarness {

    @Test
    void hudDrawsBarIconDayClockEraAndCompassUnlessHidden() {
        // 48000 + 6500 is day 2 with 6500 ticks into it; with tick 0 at 6:00, 6500 ticks is six
        // and a half hours later, 12:30.
        MC.level.overworldClockTime = 48000L + 6500L;
        MC.player.getInventory().setItem(0, new ItemStack(Items.COMPASS));
        // Yaw 180 faces north, and the compass in hotbar slot 0 adds the [N] marker.
        MC.player.yRot = 180.0F;
        GuiGraphicsExtractor frame = frame();
        assertEquals("Day: 2  12:30  — Overworld Era  [N]", texts(frame));
        assertTrue(drewTexture(frame, "minecraft:hud/experience_bar_background"));
        assertTrue(drewTexture(frame, "vanilladaytimecounter:textures/gui/day_night/sun_day.png"));
        HudBlockBounds bounds = DayTimeApi.getHudBlockBounds();
        assertTrue(bounds.visible);
        // The expected x centres the block on x 320, with the top at an 8-pixel margin.
        assertEquals(320 - bounds.width / 2, bounds.x);
        assertEquals(8, bounds.y);
        assertEquals(23, bounds.height);

        // Hiding the GUI draws nothing and reports the block as not visible; the open debug screen
        // also draws nothing.
        MC.options.hideGui = true;
        assertTrue(frame().drawn.isEmpty());
        assertFalse(DayTimeApi.getHudBlockBounds().visible);
        MC.options.hideGui = false;
        MC.getDebugOverlay().toggleOverlay();
        assertTrue(frame().drawn.isEmpty());
    }

    @Test
    void netherShowsNetherrackVisitTimeAndAGlitchingClockAndHardcoreShowsTheStreak() {
        MC.level.dimension = Level.NETHER;
        // 100 ticks at 20 per second give the expected "Nether 5s".
        tick(100);
        GuiGraphicsExtractor frame = frame();
        assertTrue(frame.drawn.stream().anyMatch(d -> d.item() != null && d.item().getItem() == Items.NETHERRACK));
        assertTrue(texts(frame).endsWith("  — Nether Era  Nether 5s"));
        // the clock is drawn one scrambled character at a time
        assertTrue(frame.drawn.stream().filter(d -> d.text() != null && d.text().length() == 1).count() >= 4);

        MC.level.dimension = Level.OVERWORLD;
        MC.level.hardcore = true;
        // Day 10 with a death on day 3 gives the expected streak of 7 days.
        MC.level.overworldClockTime = 10 * 24000L;
        journal().recordDeath(3);
        assertTrue(hudLine().endsWith("Streak: 7d"));
    }

    @Test
    void dayDisplayFormatsAndTwelveHourClock() {
        // 7000 ticks after 6:00 is 13:00, shown as 1:00 PM once the 12-hour format is on.
        MC.level.overworldClockTime = 401 * 24000L + 7000L;
        VanillaDayTimeCounterClient.CONFIG.showEraName = false;
        assertEquals("Day: 401  13:00", hudLine());
        VanillaDayTimeCounterClient.CONFIG.use12HourFormat = true;
        VanillaDayTimeCounterClient.CONFIG.dayDisplayFormat = DayDisplayFormat.WEEKLY.ordinal();
        // 401 = 57 × 7 + 2, matching Week 58 · Day 3 with weeks and days counted from 1.
        assertEquals("Week 58 · Day 3  1:00 PM", hudLine());
        VanillaDayTimeCounterClient.CONFIG.dayDisplayFormat = DayDisplayFormat.MONTHLY.ordinal();
        // 401 = 14 × 28 + 9 and 9 = 7 + 2, matching Month 15 · Week 2 · Day 3.
        assertEquals("Month 15 · Week 2 · Day 3  1:00 PM", hudLine());
        VanillaDayTimeCounterClient.CONFIG.dayDisplayFormat = DayDisplayFormat.ANNUAL.ordinal();
        // 401 = 336 + 65 and 65 = 2 × 28 + 9, matching Year 2 · Month 3 · Week 2 · Day 3 for a
        // year of twelve 28-day months.
        assertEquals("Year 2 · Month 3 · Week 2 · Day 3  1:00 PM", hudLine());
        VanillaDayTimeCounterClient.CONFIG.dayDisplayReset = false;
        // With dayDisplayReset off, the absolute day is shown and the larger units move into
        // brackets.
        assertEquals("Day 401 (Year 2, Month 3, Week 2)  1:00 PM", hudLine());
        VanillaDayTimeCounterClient.CONFIG.dayDisplayFormat = DayDisplayFormat.WEEKLY.ordinal();
        // 18000 ticks after 6:00 reaches midnight, 12:00 AM.
        MC.level.overworldClockTime = 401 * 24000L + 18000L;
        assertEquals("Day 401 (Week 58)  12:00 AM", hudLine());
    }

    @Test
    void positionsClearanceAndBossBarAvoidancePlaceTheBlock() {
        VanillaDayTimeCounterClient.CONFIG.hudPosition = HudPosition.TOP_LEFT.ordinal();
        VanillaDayTimeCounterClient.CONFIG.extraTopClearance = 20;
        // The extra top clearance of 20 adds to the 8-pixel margin, giving y 28.
        assertBlockAt(8, 28);
        VanillaDayTimeCounterClient.CONFIG.hudPosition = HudPosition.MIDDLE_RIGHT.ordinal();
        // A frame at the new position comes first, so the width read for the expected x is
        // current.
        frame();
        // Right alignment puts the block's right edge 8 pixels from x 640; middle alignment
        // expects y 168.
        assertBlockAt(640 - 8 - DayTimeApi.getHudBlockBounds().width, 168);
        VanillaDayTimeCounterClient.CONFIG.hudPosition = HudPosition.BOTTOM_CENTER.ordinal();
        frame();
        // The bottom position expects y 284.
        assertBlockAt(320 - DayTimeApi.getHudBlockBounds().width / 2, 284);

        // a boss bar pushes the top-centre block down over four frames, and only there
        VanillaDayTimeCounterClient.CONFIG.extraTopClearance = 0;
        MC.gui.getBossOverlay().update(new BossEvent(UUID.randomUUID(), Component.literal("Wither")));
        VanillaDayTimeCounterClient.CONFIG.hudPosition = HudPosition.TOP_LEFT.ordinal();
        frame();
        assertBlockAt(8, 8);
        VanillaDayTimeCounterClient.CONFIG.hudPosition = HudPosition.TOP_CENTER.ordinal();
        for (int i = 0; i < 4; i++) {
            frame();
        }
        // After four frames the block sits 13 pixels below the 8-pixel margin.
        assertEquals(8 + 13, DayTimeApi.getHudBlockBounds().y);
    }

    @Test
    void milestoneDayIsRainbowWithIconSoundOnceAndEvent() {
        MC.level.overworldClockTime = 50 * 24000L;
        // Two frames are rendered, yet the sound and the event each appear once.
        GuiGraphicsExtractor first = frame();
        frame();
        assertTrue(first.drawn.stream().anyMatch(d -> d.item() != null && d.item().getItem() == Items.GOLDEN_APPLE));
        // The day text is drawn in a colour other than opaque white.
        assertNotEquals(0xFFFFFFFF, first.drawn.stream().filter(d -> "Day: 50".equals(d.text())).findFirst().orElseThrow().color());
        assertEquals(List.of(SoundEvents.PLAYER_LEVELUP), MC.player.playedSounds);
        assertEquals(List.of("milestone 50"), EVENTS);

        // day 365: the totem icon and the chosen sound; with the sound off, only the event
        VanillaDayTimeCounterClient.CONFIG.milestoneSoundIndex = 2;
        MC.level.overworldClockTime = 365 * 24000L;
        assertTrue(frame().drawn.stream().anyMatch(d -> d.item() != null && d.item().getItem() == Items.TOTEM_OF_UNDYING));
        // Sound index 2, set above, is expected to play the totem sound, the second sound so far.
        assertEquals(SoundEvents.TOTEM_USE, MC.player.playedSounds.get(1));
        VanillaDayTimeCounterClient.CONFIG.milestoneSoundEnabled = false;
        MC.level.overworldClockTime = 400 * 24000L;
        frame();
        // With the sound off no third sound plays, but the milestone event for day 400 still
        // fires.
        assertEquals(2, MC.player.playedSounds.size());
        assertEquals(List.of("milestone 50", "milestone 365", "milestone 400"), EVENTS);
    }

    @Test
    void customBarsStackBelowTheBlockAboveAtTheBottomAndABrokenBarIsWarnedOnce() {
        Identifier manaId = Identifier.fromNamespaceAndPath("othermod", "mana");
        Identifier brokenId = Identifier.fromNamespaceAndPath("othermod", "broken");
        Identifier hiddenId = Identifier.fromNamespaceAndPath("othermod", "hidden");
        HudBarRegistry.register(HudBar.builder(manaId, () -> 0.5, () -> 0xFF3355FF).label(() -> "Mana")
                .icon(Identifier.withDefaultNamespace("golden_apple")).build());
        // This bar's value supplier throws on every frame.
        HudBarRegistry.register(HudBar.builder(brokenId, () -> {
            throw new IllegalStateException("boom");
        }, () -> 0).build());
        // A bar whose visible supplier returns false is not drawn.
        HudBarRegistry.register(HudBar.builder(hiddenId, () -> 1.0, () -> 0).label(() -> "Hidden").visible(() -> false).build());
        PrintStream originalErr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Standard error is captured to count the warnings that name the broken bar.
        System.setErr(new PrintStream(err, true));
        try {
            GuiGraphicsExtractor frame = frame();
            frame();
            GuiGraphicsExtractor.Drawn mana = frame.drawn.stream().filter(d -> "Mana".equals(d.text())).findFirst().orElseThrow();
            // The first bar sits 6 pixels below the block's bottom edge at 8 + 23.
            assertEquals(8 + 23 + 6, mana.y());
            assertTrue(frame.drawn.stream().noneMatch(d -> "Hidden".equals(d.text())));
            // Across two frames the broken bar's id appears once in the output, so the warning is
            // printed only once.
            assertEquals(1, err.toString().split("othermod:broken", -1).length - 1);

            VanillaDayTimeCounterClient.CONFIG.hudPosition = HudPosition.BOTTOM_CENTER.ordinal();
            // At the bottom the bar stacks above the block: its top at 284, less 6 and 16.
            assertEquals(284 - 6 - 16, frame().drawn.stream().filter(d -> "Mana".equals(d.text())).findFirst().orElseThrow().y());
            VanillaDayTimeCounterClient.CONFIG.showCustomBars = false;
            assertFalse(hudLine().contains("Mana"));
        } finally {
            // Restoring stderr and unregistering in finally keeps the static registry and the
            // stream from carrying over into other tests.
            System.setErr(originalErr);
            List.of(manaId, brokenId, hiddenId).forEach(HudBarRegistry::unregister);
        }
    }

    private static void assertBlockAt(int x, int y) {
        // Renders a frame first so the bounds describe the current config.
        frame();
        HudBlockBounds bounds = DayTimeApi.getHudBlockBounds();
        assertEquals(x, bounds.x, "x");
        assertEquals(y, bounds.y, "y");
    }

    private static String texts(GuiGraphicsExtractor frame) {
        return frame.drawn.stream().filter(d -> d.text() != null).map(GuiGraphicsExtractor.Drawn::text).collect(Collectors.joining());
    }

    private static boolean drewTexture(GuiGraphicsExtractor frame, String id) {
        // Textures are matched on the identifier's full string form.
        return frame.drawn.stream().anyMatch(d -> d.texture() != null && d.texture().toString().equals(id));
    }
}
