// Stand-in for the game client (not rebuilt): the public state the mod reads, setScreen with
// Fabric's after-init event, and the host-side calls that play the game's part: join, tick, draw a
// frame, press a key, click, disconnect.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory = FabricLoader.getInstance().getGameDir().toFile();
    public final Options options = new Options(gameDirectory);
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public Level level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    /** The window's GUI-scaled size (a 1280x720 window at GUI scale 2). */
    public int guiWidth = 640;
    public int guiHeight = 360;

    private final ToastManager toastManager = new ToastManager();
    private final TextureManager textureManager = new TextureManager();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final RenderTarget mainRenderTarget = new RenderTarget(1280, 720);
    private ClientPacketListener connection;
    private IntegratedServer singleplayerServer;

    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, guiWidth, guiHeight);
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, guiWidth, guiHeight);
        }
    }

    public ToastManager getToastManager() {
        return toastManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Host side: opens the singleplayer world saved in {@code worldFolder}, in the Overworld at tick 0. */
    public void joinSingleplayer(Path worldFolder) {
        singleplayerServer = new IntegratedServer(worldFolder);
        join(new ClientPacketListener(null));
    }

    /** Host side: connects to a multiplayer server. */
    public void joinServer(ServerData serverData) {
        singleplayerServer = null;
        join(new ClientPacketListener(serverData));
    }

    private void join(ClientPacketListener listener) {
        connection = listener;
        level = new Level(Level.OVERWORLD);
        player = new LocalPlayer();
        gameMode = new MultiPlayerGameMode();
        setScreen(null);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(listener, null, this);
    }

    /** Host side: leaves the world. */
    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        connection = null;
        singleplayerServer = null;
        level = null;
        player = null;
        gameMode = null;
        gui.getBossOverlay().reset();
        setScreen(null);
    }

    /** Host side: one client tick (the open screen ticks, then the end-of-tick event). */
    public void tick() {
        if (screen != null) {
            screen.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Host side: draws one frame (HUD layers, then the open screen) and returns what was drawn. */
    public GuiGraphicsExtractor renderFrame(int mouseX, int mouseY, float realtimeDeltaTicks) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(guiWidth, guiHeight);
        if (level != null) {
            HudElementRegistry.renderAll(graphics, () -> realtimeDeltaTicks);
        }
        if (screen != null) {
            screen.extractRenderState(graphics, mouseX, mouseY, realtimeDeltaTicks);
        }
        return graphics;
    }

    /** Host side: a key press goes to the open screen, or counts as a click of the mappings bound to it. */
    public void pressKey(int keyCode) {
        if (screen != null) {
            screen.keyPressed(new KeyEvent(keyCode));
        } else {
            KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(keyCode));
        }
    }

    /** Host side: a mouse click on the open screen. */
    public void click(double x, double y, int button) {
        if (screen != null) {
            screen.mouseClicked(new MouseButtonEvent(x, y, button), false);
        }
    }
}
