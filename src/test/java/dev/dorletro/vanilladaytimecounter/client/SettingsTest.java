/*
 * Drives the settings screen through its pages. Each control must update CONFIG and be written at
 * once, either to config/vanilladaytimecounter.json or, for key bindings, to the game's
 * options.txt. Buttons are found by label prefix, clicked, and checked by their new label, so
 * labels are the contract these tests hold the screen to. The tests also check three more things.
 * The Mod Menu entrypoint's screen returns to the given parent on Done. A clicked binding takes
 * the next key. A conflicting key is warned about, with a link to the game's own key binds screen.
 */
package dev.dorletro.vanilladaytimecounter.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;

import org.junit.jupiter.api.Test;

class SettingsTest extends GameHarness {
    /**
     * The JSON file settings are saved to, read back after each change.
     */
    private static final Path CONFIG_FILE = GAME_DIR.resolve("config/vanilladaytimecounter.json");

    @Test
    void keyHOpensTheSettingsWhereTogglesSaveAndDoneReturns() throws Exception {
        MC.pressKey(11);
        tick(1);
        assertInstanceOf(ConfigScreen.class, MC.screen);
        click("Day counter: On");
        assertTrue(hasWidget("Day counter: Off"));
        assertFalse(VanillaDayTimeCounterClient.CONFIG.showDayCounter);
        // One click flips the label and the field and saves the file, with no need to press Done.
        assertTrue(Files.readString(CONFIG_FILE).contains("\"showDayCounter\": false"));
        click("Done");
        assertNull(MC.screen);

        // The Mod Menu factory builds the settings screen over the given parent, which Done then
        // returns to.
        ModMenuApi modMenu = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        Screen parent = new PauseScreen(true);
        MC.setScreen(modMenu.getModConfigScreenFactory().create(parent));
        click("Done");
        assertSame(parent, MC.screen);
    }

    @Test
    void everyToggleOnEveryPageFlipsRelabelsAndSaves() throws Exception {
        MC.setScreen(new ConfigScreen(null));
        int toggles = 0;
        for (String page : List.of("HUD", "Info & Alerts", "World Journal", "Keybinds")) {
            click(page);
            List<AbstractWidget> buttons = MC.screen.children().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                    .filter(w -> w.active && w.getMessage().getString().matches("(?!Extra top).*: (On|Off|12h|24h)")).collect(Collectors.toList());
            for (AbstractWidget button : buttons) {
                String label = button.getMessage().getString();
                String saved = Files.readString(CONFIG_FILE);
                MC.click(button.getX() + 1, button.getY() + 1, 0);
                assertNotEquals(label, button.getMessage().getString());
                // Every click must change both the label and the saved file; the label becomes the
                // failure message.
                assertNotEquals(saved, Files.readString(CONFIG_FILE), label);
                toggles++;
            }
        }
        // Seventeen two-state toggles across the four pages.
        assertEquals(17, toggles);
    }

    @Test
    void positionClearanceSoundAndDayDisplayCycle() throws Exception {
        MC.setScreen(new ConfigScreen(null));
        for (HudPosition position : HudPosition.values()) {
            // Each click moves CONFIG to the next position in HudPosition order; one click past
            // the last leaves the label at Top Center.
            assertEquals(position, VanillaDayTimeCounterClient.CONFIG.resolvedHudPosition());
            click("Position: ");
        }
        assertTrue(hasWidget("Position: Top Center"));
        for (String step : List.of("+20px", "+40px", "+60px", "Off")) {
            // Clearance steps up by 20px three times and then wraps to Off.
            click("Extra top clearance: ");
            assertTrue(hasWidget("Extra top clearance: " + step));
        }
        click("Info & Alerts");
        for (String sound : List.of("Experience orb", "Totem", "Toast", "Level up")) {
            click("Milestone sound choice: ");
            assertTrue(hasWidget("Milestone sound choice: " + sound));
        }

        // "reset per period" is only active for a non-default display, from the moment it changes
        click("HUD");
        assertFalse(widget("Reset per period").active);
        // Day display goes Default, Weekly, Monthly, Annual and back to Default.
        click("Day display: Default");
        assertTrue(hasWidget("Day display: Weekly"));
        assertTrue(widget("Reset per period").active);
        click("Reset per period: On");
        // The toggle starts On, so one click turns it off and saves false.
        assertFalse(VanillaDayTimeCounterClient.CONFIG.dayDisplayReset);
        assertTrue(Files.readString(CONFIG_FILE).contains("\"dayDisplayReset\": false"));
        for (String format : List.of("Monthly", "Annual", "Default")) {
            click("Day display: ");
            assertTrue(hasWidget("Day display: " + format));
        }
        assertFalse(widget("Reset per period").active);
    }

    @Test
    void aClickedBindingTakesTheNextKeyAndIsSavedEscapeCancelsResetRestores() throws Exception {
        MC.setScreen(new ConfigScreen(null));
        click("Keybinds");
        click("Open settings: H");
        // The binding waits for the next key press, which becomes its key and is written to
        // options.txt under the binding's name.
        assertTrue(hasWidget("> Press a key <"));
        MC.pressKey(10);
        assertEquals(10, VanillaDayTimeCounterClient.openConfigKey.getKey().value());
        assertTrue(hasWidget("Open settings: G"));
        assertTrue(Files.readString(GAME_DIR.resolve("options.txt")).contains("key_key.vanilladaytimecounter.open_config:10"));

        click("Quick Journal: J");
        MC.pressKey(41);
        // This key cancels the capture, leaving the binding at J and the settings screen open.
        assertInstanceOf(ConfigScreen.class, MC.screen);
        assertTrue(hasWidget("Quick Journal: J"));

        click("Reset");
        assertEquals(11, VanillaDayTimeCounterClient.openConfigKey.getKey().value());
        // Reset restores the default key and is inactive afterwards.
        assertFalse(widget("Reset").active);
        MC.setScreen(null);
        // With no screen open, the restored key opens settings again.
        MC.pressKey(11);
        tick(1);
        assertInstanceOf(ConfigScreen.class, MC.screen);
    }

    @Test
    void aConflictingBindingIsWarnedAndManageOpensTheGameKeyBinds() {
        MC.setScreen(new ConfigScreen(null));
        click("Keybinds");
        assertFalse(hudLine().contains("Conflicts with another key binding"));
        click("Quick Journal: J");
        MC.pressKey(8);
        // Binding the quick journal to a key already in use shows the conflict warning.
        assertTrue(hudLine().contains("Conflicts with another key binding"));
        click("Manage all keybinds");
        assertInstanceOf(KeyBindsScreen.class, MC.screen);
        MC.pressKey(41);
        // Leaving the game's key binds screen returns to the settings screen.
        assertInstanceOf(ConfigScreen.class, MC.screen);
    }
}
