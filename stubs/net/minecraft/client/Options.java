// Stand-in for the game's options: F1 flag, key mappings (a few of the game's own first) and
// options.txt in the game folder.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class Options {
    private static final KeyMapping.Category GAMEPLAY = KeyMapping.Category.register(Identifier.withDefaultNamespace("gameplay"));

    public boolean hideGui;
    public KeyMapping[] keyMappings = {
        new KeyMapping("key.forward", InputConstants.Type.KEYSYM, 26, GAMEPLAY),
        new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, 8, GAMEPLAY),
        new KeyMapping("key.drop", InputConstants.Type.KEYSYM, 20, GAMEPLAY),
        new KeyMapping("key.chat", InputConstants.Type.KEYSYM, 23, GAMEPLAY)
    };
    private final File optionsFile;

    public Options(File gameDirectory) {
        this.optionsFile = new File(gameDirectory, "options.txt");
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        for (KeyMapping mapping : keyMappings) {
            // The game writes the key's name, such as key.keyboard.w, here; this stub writes its
            // numeric value().
            lines.add("key_" + mapping.getName() + ":" + mapping.getKey().value());
        }
        try {
            Files.createDirectories(optionsFile.toPath().getParent());
            Files.write(optionsFile.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            System.err.println("Failed to save options: " + exception.getMessage());
        }
    }
}
