/*
 * Holds client settings as public fields that Gson writes to and reads from a pretty-printed JSON
 * file in the Fabric config directory. load creates the file with defaults when it is missing, and
 * falls back to in-memory defaults when reading or parsing fails. Enums are stored as ordinals and
 * turned back into values through the resolved* methods. A legacy positionBottom flag is migrated
 * into hudPosition while loading.
 */
package dev.dorletro.vanilladaytimecounter.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import net.fabricmc.loader.api.FabricLoader;

public final class DayTimeCounterConfig {
    private static final String FILE_NAME = "vanilladaytimecounter.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public boolean use12HourFormat = false;
    /**
     * Stored as an int ordinal; resolvedHudPosition maps it back to a value.
     */
    public int hudPosition = HudPosition.TOP_CENTER.ordinal();
    public boolean showDayCounter = true;
    public boolean showClock = true;
    public boolean showBossbar = true;
    public boolean showSleepAlert = true;
    public boolean multicolorBar = false;
    public boolean showCompassDirection = true;
    public boolean showEraName = true;
    public boolean milestoneSoundEnabled = true;
    public int milestoneSoundIndex = 0;
    public boolean capturePhotoScreenshots = true;
    public boolean contextualHud = true;
    public boolean showWorldBirthdayToast = true;
    public boolean trackWeather = true;
    public boolean showDayChangeAnimation = true;
    public boolean quickJournalEnabled = true;
    public boolean showCustomBars = true;
    public int extraTopClearance = 0;
    public int dayDisplayFormat = DayDisplayFormat.DEFAULT.ordinal();
    public boolean dayDisplayReset = true;
    public boolean showHardcoreEndScreen = true;

    public static DayTimeCounterConfig load() {
        final Path path = configPath();
        // A missing file is written out with defaults so there is a file to edit; later loads then
        // read it.
        if (!Files.exists(path)) {
            final DayTimeCounterConfig defaults = new DayTimeCounterConfig();
            defaults.save();
            return defaults;
        }
        try {
            return fromJson(Files.readString(path, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException exception) {
            System.err.println("[Vanilla DayTime Counter] Could not read config, using defaults: " + exception.getMessage());
            return new DayTimeCounterConfig();
        }
    }

    public void save() {
        final Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            // TRUNCATE_EXISTING keeps a shorter new JSON from leaving leftover bytes from the old
            // file.
            Files.writeString(path, GSON.toJson(this), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException exception) {
            System.err.println("[Vanilla DayTime Counter] Could not save config: " + exception.getMessage());
        }
    }

    private static DayTimeCounterConfig fromJson(final String json) {
        // getAsJsonObject throws if the root is not an object, and load catches that.
        final JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        // These checks are read from the raw tree before deserialization, because Gson drops
        // positionBottom, which has no matching field.
        final boolean hasHudPosition = root.has("hudPosition");
        final boolean hasLegacyPositionBottom = root.has("positionBottom");
        final boolean legacyPositionBottom = hasLegacyPositionBottom && root.get("positionBottom").getAsBoolean();
        // Keys missing from the JSON keep their field initializer values, since Gson builds the
        // object with the no-arg constructor.
        final DayTimeCounterConfig config = GSON.fromJson(root, DayTimeCounterConfig.class);
        // Only migrates when the new key is absent; for example, {"positionBottom": true} becomes
        // BOTTOM_CENTER, and when both keys are present hudPosition wins.
        if (!hasHudPosition && hasLegacyPositionBottom) {
            config.hudPosition = (legacyPositionBottom ? HudPosition.BOTTOM_CENTER : HudPosition.TOP_CENTER).ordinal();
        }
        return config;
    }

    public HudPosition resolvedHudPosition() {
        return HudPosition.fromOrdinal(this.hudPosition);
    }

    public DayDisplayFormat resolvedDayDisplayFormat() {
        return DayDisplayFormat.fromOrdinal(this.dayDisplayFormat);
    }

    private static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }
}
