/*
 * Covers how screenshots become journal photos. This includes the pause-menu Screenshot button, a
 * failed capture, the watcher that picks up files appearing in the screenshots folder, and the
 * photo editor opened from the book. Harness ticks drive both the delayed grab and the folder
 * polling. Photo state is read back from memory and from the saved file. png builds small real PNG
 * images for these tests and for PersistenceTest.
 */
package dev.dorletro.vanilladaytimecounter.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.PauseScreen;

import org.junit.jupiter.api.Test;

class PhotoTest extends GameHarness {

    @Test
    void screenshotButtonClosesTheMenuGrabsThreeTicksLaterAndTheShotBecomesAPhoto() throws Exception {
        // Day 7, with the player at x 10.5, which the photo must record.
        MC.level.overworldClockTime = 7 * 24000L;
        MC.player.x = 10.5;
        MC.setScreen(new PauseScreen(true));
        click("Screenshot");
        // The click closes the menu; no file exists after two ticks, one appears on the third, and
        // then the pause screen is back.
        assertNull(MC.screen);
        tick(2);
        assertEquals(0, screenshotCount());
        tick(1);
        assertEquals(1, screenshotCount());
        assertInstanceOf(PauseScreen.class, MC.screen);
        assertEquals(List.of("Screenshot saved: Added to screenshots and your journal"), toasts());

        // The new file only becomes a photo on a later folder scan, covered by 20 more ticks.
        tick(20);
        WorldJournal.PhotoEntry photo = journal().listPhotos().get(0);
        assertEquals(7, photo.day);
        assertEquals(10.5, photo.x);
        assertEquals("overworld", photo.dimensionKey);
        assertTrue(Files.exists(journal().photoDir().resolve(photo.fileName)));
        assertTrue(EVENTS.contains("photo 7 overworld"));
    }

    @Test
    void aFailedGrabShowsTheFailureToast() throws Exception {
        // A plain file where the screenshots folder should be makes the save fail.
        Files.writeString(GAME_DIR.resolve("screenshots"), "not a folder");
        MC.setScreen(new PauseScreen(true));
        click("Screenshot");
        tick(3);
        assertTrue(toasts().get(0).startsWith("Screenshot failed: Couldn't save screenshot"));
    }

    @Test
    void onlyNewCompleteScreenshotsTakenWhileCaptureIsOnBecomePhotos() throws Exception {
        Path shots = Files.createDirectories(GAME_DIR.resolve("screenshots"));
        byte[] png = png(4, 4);
        // Written before joining, so it predates capture and is never imported.
        Files.write(shots.resolve("before_join.png"), png);
        MC.disconnect();
        MC.joinSingleplayer(world);
        // A truncated copy of the image is not imported while incomplete.
        Files.write(shots.resolve("partial.png"), Arrays.copyOf(png, png.length - 12));
        tick(20);
        assertTrue(journal().listPhotos().isEmpty());
        // Once the file is complete, the same name is picked up on the next scan.
        Files.write(shots.resolve("partial.png"), png);
        tick(20);
        assertEquals(1, journal().listPhotos().size());

        VanillaDayTimeCounterClient.CONFIG.capturePhotoScreenshots = false;
        tick(1);
        Files.write(shots.resolve("while_off.png"), png);
        VanillaDayTimeCounterClient.CONFIG.capturePhotoScreenshots = true;
        // A file written while capture was off stays ignored after capture returns, even 41 ticks
        // later.
        tick(41);
        assertEquals(1, journal().listPhotos().size());
    }

    @Test
    void rightClickingAPhotoOpensItsEditorWhichSavesTitleAndDescription() throws Exception {
        Path shot = Files.write(world.resolve("shot.png"), png(64, 36));
        WorldJournal.PhotoEntry photo = journal().addPhoto(2, 10.4, 64, -5.6, "overworld", shot);
        journal().setEraName("overworld", "Stone Age");
        MC.level.overworldClockTime = 2 * 24000L;
        MC.setScreen(new WorldJournalBookScreen(null));
        GuiGraphicsExtractor.Drawn card = photoBlit(frame());
        // Mouse button 1, one pixel inside the drawn photo, opens that photo's editor.
        MC.click(card.x() + 1, card.y() + 1, 1);
        assertInstanceOf(PhotoEditScreen.class, MC.screen);
        GuiGraphicsExtractor editor = frame();
        photoBlit(editor);
        // Coordinates are rounded to whole numbers, so 10.4 shows as 10 and -5.6 as -6, followed
        // by the overworld era in brackets.
        assertTrue(editor.drawn.stream().anyMatch(d -> "Day 2 — X: 10 Y: 64 Z: -6 (Stone Age)".equals(d.text())));

        String caption = "Our first house, built of oak planks beside the old river";
        editBoxes().get(0).setValue("Base");
        editBoxes().get(1).setValue(caption);
        // Edits apply to the entry at once, while the file catches up after the 20-tick delay.
        assertEquals("Base", photo.title);
        tick(21);
        WorldJournal.PhotoEntry saved = JournalStorage.load(journal().filePath).listPhotos().get(0);
        assertEquals("Base", saved.title);
        assertEquals(caption, saved.caption);

        String title = "Home by the river under the old oak tree";
        editBoxes().get(0).setValue(title);
        click("Done");
        assertInstanceOf(WorldJournalBookScreen.class, MC.screen);
        assertEquals(title, JournalStorage.load(journal().filePath).listPhotos().get(0).title);
        // Done saves immediately and returns to the book, where the card shows the new title.
        assertTrue(hudLine().contains("Home"));

        // title and description longer than a box's initial 32 characters come back whole
        card = photoBlit(frame());
        MC.click(card.x() + 1, card.y() + 1, 1);
        assertEquals(List.of(title, caption), editBoxes().stream().map(EditBox::getValue).toList());
        editBoxes().get(1).setValue(editBoxes().get(1).getValue() + "!");
        assertEquals(caption + "!", photo.caption);
    }

    private static GuiGraphicsExtractor.Drawn photoBlit(GuiGraphicsExtractor frame) {
        // The photo card is the first drawn texture whose path starts with photo/; orElseThrow
        // fails the test if none was drawn.
        return frame.drawn.stream().filter(d -> d.texture() != null && d.texture().getPath().startsWith("photo/")).findFirst().orElseThrow();
    }

    private static long screenshotCount() throws Exception {
        Path shots = GAME_DIR.resolve("screenshots");
        // A missing folder means no screenshot has been written yet.
        if (!Files.isDirectory(shots)) {
            return 0;
        }
        try (Stream<Path> files = Files.list(shots)) {
            return files.count();
        }
    }

    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Builds a black RGB image of the given size, encoded as PNG in memory.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }
}
