// Stand-in for the game's screenshot: writes a blank PNG of the frame buffer's size into
// screenshots/ of the game folder and reports the game's success or "screenshot.failure" message.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {
    }

    public static void grab(File gameDirectory, RenderTarget target, Consumer<Component> callback) {
        try {
            Path directory = gameDirectory.toPath().resolve("screenshots");
            Files.createDirectories(directory);
            String stem = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss"));
            Path file = directory.resolve(stem + ".png");
            for (int i = 1; Files.exists(file); i++) {
                file = directory.resolve(stem + "_" + i + ".png");
            }
            ImageIO.write(new BufferedImage(target.width, target.height, BufferedImage.TYPE_INT_RGB), "png", file.toFile());
            // The file name is passed as a plain string, while the game passes an underlined name
            // that opens the file when clicked.
            callback.accept(Component.translatableWithFallback("screenshot.success", "Saved screenshot as %s", file.getFileName().toString()));
        } catch (Exception exception) {
            callback.accept(Component.translatableWithFallback("screenshot.failure", "Couldn't save screenshot: %s", String.valueOf(exception.getMessage())));
        }
    }
}
