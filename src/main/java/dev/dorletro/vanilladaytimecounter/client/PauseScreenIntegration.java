/*
 * Adds a journal button and an optional screenshot icon button to a pause screen, placing them
 * through a reflective call to Screen.addRenderableWidget. The screenshot button stores the pause
 * screen, closes it and starts a tick countdown. maybeFinishPendingScreenshot must then be called
 * once per tick: when the count runs out it grabs the screenshot, shows a toast and reopens the
 * stored screen. onDisconnect cancels a pending capture. The reflective Method and the failure
 * flag are static, so every instance shares them.
 */
package dev.dorletro.vanilladaytimecounter.client;

import dev.dorletro.vanilladaytimecounter.client.compat.GuiCompat;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

final class PauseScreenIntegration {
    /**
     * Fixed id, so a new screenshot toast replaces the previous one.
     */
    private static final SystemToast.SystemToastId SCREENSHOT_TOAST_ID = new SystemToast.SystemToastId(6002L);
    private static final int SCREENSHOT_BUTTON_DELAY_TICKS = 3;

    /**
     * Non-null while a screenshot is waiting; holds the screen to reopen afterwards.
     */
    private Screen pendingScreenshotReturnScreen;
    private int pendingScreenshotTicksRemaining;

    /**
     * Lazily resolved and cached for the whole class.
     */
    private static Method addRenderableWidgetMethod;

    void addPauseScreenButtons(Screen screen, WorldJournal journal) {
        // Once reflection has failed, buttons are skipped for the rest of the session.
        if (journal == null || addRenderableWidgetUnavailable) {
            return;
        }
        try {
            Method addRenderableWidget = resolveAddRenderableWidgetMethod();
            int journalWidth = 150;
            int squareSize = 20;
            int gap = 6;
            boolean showScreenshotButton = VanillaDayTimeCounterClient.CONFIG.capturePhotoScreenshots;
            // 150 alone, or 150 + 6 + 20 = 176 with the screenshot button, which centres the row
            // at x = width/2 - 88.
            int totalWidth = journalWidth + (showScreenshotButton ? gap + squareSize : 0);
            int x = screen.width / 2 - totalWidth / 2;
            // 28 pixels above the bottom edge, leaving 8 below the 20-high buttons.
            int y = screen.height - 28;
            // The journal screen gets this pause screen as its parent.
            Button journalButton = Button.builder(VanillaDayTimeCounterClient.text("screen.vanilladaytimecounter.world_journal", "Eras & Events"),
                            b -> GuiCompat.setScreen(Minecraft.getInstance(), new WorldJournalBookScreen(screen)))
                    .bounds(x, y, journalWidth, squareSize)
                    .build();
            addRenderableWidget.invoke(screen, journalButton);
            if (showScreenshotButton) {
                // Square icon button placed right after the journal button, past the gap.
                Button screenshotButton = new ScreenshotIconButton(x + journalWidth + gap, y, squareSize,
                        b -> takeCleanScreenshot(screen),
                        VanillaDayTimeCounterClient.text("screen.vanilladaytimecounter.screenshot_button", "Screenshot"));
                addRenderableWidget.invoke(screen, screenshotButton);
            }
        } catch (ReflectiveOperationException exception) {
            // Any reflective failure, whether from lookup or invocation, disables the buttons
            // until restart.
            addRenderableWidgetUnavailable = true;
            System.err.println("[Vanilla DayTime Counter] Could not add buttons to pause screen, the journal/screenshot pause-menu buttons are disabled for this session: " + exception.getMessage());
        }
    }

    private static boolean addRenderableWidgetUnavailable;

    // Screen.addRenderableWidget is protected, so it is reached through reflection
    private static Method resolveAddRenderableWidgetMethod() throws ReflectiveOperationException {
        Method method = addRenderableWidgetMethod;
        if (method == null) {
            // Looks up the declared method that takes a GuiEventListener and makes it accessible
            // before caching it.
            method = Screen.class.getDeclaredMethod("addRenderableWidget", GuiEventListener.class);
            method.setAccessible(true);
            addRenderableWidgetMethod = method;
        }
        return method;
    }

    /**
     * Draws a small pictogram from three filled rectangles over the normal button sprite; the
     * offsets assume the 20-pixel square used above.
     */
    private static final class ScreenshotIconButton extends Button {
        private static final int ICON_BODY_COLOR = 0xFFFFFFFF;
        private static final int ICON_LENS_COLOR = 0xFF3F3F3F;

        ScreenshotIconButton(int x, int y, int size, OnPress onPress, Component narrationMessage) {
            // size sets both width and height.
            super(x, y, size, size, narrationMessage, onPress, DEFAULT_NARRATION);
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            // The sprite is drawn first so the fills land on top of it.
            this.extractDefaultSprite(graphics);
            int x = this.getX();
            int y = this.getY();
            graphics.fill(x + 3, y + 8, x + 17, y + 16, ICON_BODY_COLOR);
            graphics.fill(x + 7, y + 5, x + 13, y + 8, ICON_BODY_COLOR);
            graphics.fill(x + 8, y + 10, x + 12, y + 14, ICON_LENS_COLOR);
        }
    }

    // Closes the pause screen first so the screenshot is taken a few ticks later without it
    private void takeCleanScreenshot(Screen pauseScreen) {
        pendingScreenshotReturnScreen = pauseScreen;
        pendingScreenshotTicksRemaining = SCREENSHOT_BUTTON_DELAY_TICKS;
        // Closing the screen leaves the world view clear for the capture.
        GuiCompat.setScreen(Minecraft.getInstance(), null);
    }

    void onDisconnect() {
        // Clearing the pending screen stops a capture or a stale screen from reappearing after the
        // disconnect.
        pendingScreenshotReturnScreen = null;
        pendingScreenshotTicksRemaining = 0;
    }

    void maybeFinishPendingScreenshot(Minecraft client) {
        if (pendingScreenshotReturnScreen == null) {
            return;
        }
        // Pre-decrement: starting at 3, the first two calls return, and the third reaches 0 and
        // captures.
        if (--pendingScreenshotTicksRemaining > 0) {
            return;
        }
        Screen returnScreen = pendingScreenshotReturnScreen;
        // Cleared before the grab, so later calls return at once.
        pendingScreenshotReturnScreen = null;
        Screenshot.grab(client.gameDirectory, GuiCompat.mainRenderTarget(client), message -> {
            // The same toast id is used for both outcomes; the failure toast shows the game's own
            // message.
            if (isFailureMessage(message)) {
                SystemToast.addOrUpdate(
                        GuiCompat.toastManager(client),
                        SCREENSHOT_TOAST_ID,
                        Component.translatableWithFallback("toast.vanilladaytimecounter.screenshot.failed_title", "Screenshot failed"),
                        message);
            } else {
                SystemToast.addOrUpdate(
                        GuiCompat.toastManager(client),
                        SCREENSHOT_TOAST_ID,
                        Component.translatableWithFallback("toast.vanilladaytimecounter.screenshot.title", "Screenshot saved"),
                        Component.translatableWithFallback("toast.vanilladaytimecounter.screenshot.message", "Added to screenshots and your journal"));
            }
        });
        // The pause screen is restored right after the grab call.
        GuiCompat.setScreen(client, returnScreen);
    }

    /**
     * Only a translatable message keyed "screenshot.failure" counts as failure; any other message
     * is treated as success.
     */
    private static boolean isFailureMessage(Component message) {
        return message.getContents() instanceof TranslatableContents translatable
                && "screenshot.failure".equals(translatable.getKey());
    }
}
