/*
 * Reaches the current screen, toast manager, boss overlay, HUD-hidden flag and main render target
 * through reflection. This lets one codebase run against two client layouts. In the "split"
 * layout, the gui object carries setScreen, screen and toastManager plus a hud field; in the flat
 * layout, these live on Minecraft, with options.hideGui. Each public accessor first calls a
 * double-checked resolver that performs all lookups once under the class lock; the render target
 * has its own flag. setScreen wraps failures in IllegalStateException, and the other accessors
 * return null or false.
 */
package dev.dorletro.vanilladaytimecounter.client.compat;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;

// Reflection bridge for versions where screen, toasts and HUD live either on Minecraft itself
// or on a split gui object with a separate hud field.
public final class GuiCompat {
    /**
     * Written last inside the lock. Under the Java memory model, a thread that reads true also
     * sees the fields assigned before it.
     */
    private static volatile boolean resolved;
    private static boolean split;

    private static Field guiField;
    private static Field hudField;
    private static Field screenField;
    private static Field hideGuiField;
    private static Method setScreenMethod;
    private static Method screenMethod;
    private static Method toastManagerMethod;
    private static MethodHandle getBossOverlayHandle;
    private static MethodHandle isHiddenHandle;

    private GuiCompat() {
    }

    private static void ensureResolved(Minecraft minecraft) throws ReflectiveOperationException {
        if (resolved) {
            return;
        }
        synchronized (GuiCompat.class) {
            if (resolved) {
                return;
            }

            guiField = Minecraft.class.getField("gui");
            Object gui = guiField.get(minecraft);
            if (gui == null) {
                // Throwing here leaves resolved false, so a later call retries once gui is set.
                throw new IllegalStateException("Minecraft#gui non ancora inizializzata");
            }
            Class<?> guiClass = gui.getClass();

            Field maybeHud = null;
            try {
                maybeHud = guiClass.getField("hud");
            } catch (NoSuchFieldException ignored) {
            }
            // Only the presence of a public hud field on the gui object decides the layout.
            split = maybeHud != null;

            // In split mode, screenField and hideGuiField stay null. In flat mode, hudField,
            // screenMethod and isHiddenHandle stay null. Each accessor branches on split so it
            // only uses the fields set for its layout.
            if (split) {
                hudField = maybeHud;
                Class<?> hudClass = hudField.getType();
                setScreenMethod = guiClass.getMethod("setScreen", Screen.class);
                screenMethod = guiClass.getMethod("screen");
                toastManagerMethod = guiClass.getMethod("toastManager");
                // publicLookup requires public methods. MethodHandle.invoke throws Throwable,
                // which is why the two accessors that use these handles catch Throwable.
                getBossOverlayHandle = MethodHandles.publicLookup().unreflect(hudClass.getMethod("getBossOverlay"));
                isHiddenHandle = MethodHandles.publicLookup().unreflect(hudClass.getMethod("isHidden"));
            } else {
                setScreenMethod = Minecraft.class.getMethod("setScreen", Screen.class);
                screenField = Minecraft.class.getField("screen");
                toastManagerMethod = Minecraft.class.getMethod("getToastManager");
                getBossOverlayHandle = MethodHandles.publicLookup().unreflect(guiClass.getMethod("getBossOverlay"));
                hideGuiField = minecraft.options.getClass().getField("hideGui");
            }

            resolved = true;
        }
    }

    public static void setScreen(Minecraft minecraft, Screen screen) {
        try {
            ensureResolved(minecraft);
            if (split) {
                setScreenMethod.invoke(guiField.get(minecraft), screen);
            } else {
                setScreenMethod.invoke(minecraft, screen);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("VanillaDayTimeCounter: impossibile aprire la schermata su questa versione di Minecraft", e);
        }
    }

    public static Screen currentScreen(Minecraft minecraft) {
        try {
            ensureResolved(minecraft);
            if (split) {
                return (Screen) screenMethod.invoke(guiField.get(minecraft));
            }
            return (Screen) screenField.get(minecraft);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    public static ToastManager toastManager(Minecraft minecraft) {
        try {
            ensureResolved(minecraft);
            Object target = split ? guiField.get(minecraft) : minecraft;
            return (ToastManager) toastManagerMethod.invoke(target);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    public static BossHealthOverlay getBossOverlay(Minecraft minecraft) {
        try {
            ensureResolved(minecraft);
            // gui is read in both modes. In flat mode getBossOverlay is called on gui itself; in
            // split mode it is called on the hud held by gui.
            Object gui = guiField.get(minecraft);
            if (gui == null) {
                return null;
            }
            Object holder = split ? hudField.get(gui) : gui;
            if (holder == null) {
                return null;
            }
            return (BossHealthOverlay) getBossOverlayHandle.invoke(holder);
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isHudHidden(Minecraft minecraft) {
        try {
            ensureResolved(minecraft);
            if (split) {
                Object hud = hudField.get(guiField.get(minecraft));
                // A null hud reports the HUD as shown.
                return hud != null && (boolean) isHiddenHandle.invoke(hud);
            }
            return hideGuiField.getBoolean(minecraft.options);
        } catch (Throwable e) {
            return false;
        }
    }

    // Main render target: Minecraft#getMainRenderTarget() where present,
    // otherwise mainRenderTarget() on the gameRenderer field.
    private static Method getMainRenderTargetMethod;
    private static Field gameRendererField;
    private static Method mainRenderTargetMethod;
    private static volatile boolean renderTargetResolved;

    public static RenderTarget mainRenderTarget(Minecraft minecraft) {
        try {
            ensureRenderTargetResolved();
            // A non-null direct method selects the Minecraft#getMainRenderTarget path. Otherwise
            // the game renderer field and its method are used.
            if (getMainRenderTargetMethod != null) {
                return (RenderTarget) getMainRenderTargetMethod.invoke(minecraft);
            }
            Object gameRenderer = gameRendererField.get(minecraft);
            return (RenderTarget) mainRenderTargetMethod.invoke(gameRenderer);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static void ensureRenderTargetResolved() throws ReflectiveOperationException {
        if (renderTargetResolved) {
            return;
        }
        // Shares the class lock with ensureResolved. The two resolvers write different fields, so
        // one never waits on the other's data.
        synchronized (GuiCompat.class) {
            if (renderTargetResolved) {
                return;
            }
            try {
                getMainRenderTargetMethod = Minecraft.class.getMethod("getMainRenderTarget");
            } catch (NoSuchMethodException e) {
                getMainRenderTargetMethod = null;
                gameRendererField = Minecraft.class.getField("gameRenderer");
                mainRenderTargetMethod = gameRendererField.getType().getMethod("mainRenderTarget");
            }
            renderTargetResolved = true;
        }
    }
}
