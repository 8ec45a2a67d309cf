// Stand-in for the Mod Menu API's entrypoint type ("modmenu" in fabric.mod.json).
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
