/*
 * Exposes ConfigScreen as Mod Menu's settings screen; its constructor serves as the factory Mod
 * Menu calls with the parent screen.
 */
package dev.dorletro.vanilladaytimecounter.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class DayTimeCounterModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ConfigScreen::new;
    }
}
