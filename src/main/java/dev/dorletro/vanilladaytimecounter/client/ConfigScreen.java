/*
 * A tabbed client settings screen for the day and time HUD: init draws a tab bar, then the current
 * page's buttons in two columns (one centered column for keybinds), then a Done button under the
 * taller column. Most buttons flip or cycle a field on the shared
 * VanillaDayTimeCounterClient.CONFIG, refresh their own label and save right away. Changes that
 * affect other widgets call rebuildWidgets, which runs init again. Section headers, the keybind
 * info text and conflict warnings are collected during init and drawn in extractRenderState.
 * Rebinding takes two steps: a keybind row sets capturingKey, and the next keyPressed stores the
 * key.
 */
package dev.dorletro.vanilladaytimecounter.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.dorletro.vanilladaytimecounter.client.compat.GuiCompat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class ConfigScreen extends Screen {
    private static final int COLUMN_WIDTH = 200;
    private static final int COLUMN_GAP = 20;
    private static final int ROW_HEIGHT = 20;
    /**
     * Vertical advance from one button row to the next: the 20 px button plus a 4 px gap.
     */
    private static final int ROW_STEP = 24;
    /**
     * Space above each section label, also used as the gap between the tab bar and the first
     * section.
     */
    private static final int SECTION_SPACING = 14;
    private static final int SECTION_LABEL_HEIGHT = 10;
    private static final int SECTION_UNDERLINE_GAP = 2;
    private static final int SECTION_CONTENT_GAP = 6;
    /**
     * Colors are ARGB with full alpha in the top byte.
     */
    private static final int SECTION_LABEL_COLOR = 0xFFE0E0E0;
    private static final int SECTION_SEPARATOR_COLOR = 0xFF707070;
    private static final int INFO_TEXT_COLOR = 0xFFCCCCCC;
    private static final int INFO_LINE_HEIGHT = 10;
    private static final int TAB_HEIGHT = 20;
    private static final int TAB_GAP = 4;

    /**
     * Screen restored by onClose, including when Done is pressed.
     */
    private final Screen parent;

    /**
     * Declaration order sets the tab order from left to right, and the constant count sets each
     * tab's width. The fallback is shown when the translation key has no entry.
     */
    private enum Page {
        HUD("screen.vanilladaytimecounter.page.hud", "HUD"),
        INFO("screen.vanilladaytimecounter.page.info", "Info & Alerts"),
        JOURNAL("screen.vanilladaytimecounter.page.journal", "World Journal"),
        KEYBINDS("screen.vanilladaytimecounter.page.keybinds", "Keybinds");

        final String key;
        final String fallback;

        Page(String key, String fallback) {
            this.key = key;
            this.fallback = fallback;
        }
    }

    /**
     * Header text and position recorded during init and drawn every frame, because section labels
     * are plain text, not widgets.
     */
    private static final class SectionHeader {
        final Component text;
        final int x;
        final int y;

        SectionHeader(Component text, int x, int y) {
            this.text = text;
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Conflict message placed under a keybind row during init and drawn in red during rendering.
     */
    private static final class Warning {
        final int x;
        final int y;
        final String text;

        Warning(int x, int y, String text) {
            this.x = x;
            this.y = y;
            this.text = text;
        }
    }

    /**
     * Filled by section() during init; init clears it first because it runs again on every
     * rebuild.
     */
    private final List<SectionHeader> sectionHeaders = new ArrayList<>();
    private final List<Warning> keybindWarnings = new ArrayList<>();
    /**
     * Kept across rebuildWidgets because it is a field, so a rebuild stays on the same tab; a
     * newly built screen always opens on HUD.
     */
    private Page currentPage = Page.HUD;
    /**
     * Stays empty except on the keybinds page, so the render loop draws no info text elsewhere.
     */
    private List<FormattedCharSequence> keybindsInfoLines = List.of();
    private int keybindsInfoX;
    private int keybindsInfoY;
    /**
     * Non-null only while waiting for the next key press; a page switch, Reset, or the next key
     * press sets it back to null.
     */
    private KeyMapping capturingKey;

    public ConfigScreen(Screen parent) {
        super(text("screen.vanilladaytimecounter.title", "Vanilla DayTime Counter"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // These collections are appended to by the page builders, so stale entries from the
        // previous layout must be dropped before rebuilding.
        sectionHeaders.clear();
        keybindsInfoLines = List.of();
        keybindWarnings.clear();

        // The two columns plus the gap make 420 px. On a 480 px wide screen leftX = max(4, 240 -
        // 210) = 30 and rightX = min(276, 250) = 250. On narrow screens the left column is pinned
        // at x = 4, and the right column is pulled in so its right edge stays 4 px from the screen
        // edge.
        int totalWidth = COLUMN_WIDTH * 2 + COLUMN_GAP;
        int leftX = Math.max(4, width / 2 - totalWidth / 2);
        int rightX = Math.min(width - 4 - COLUMN_WIDTH, leftX + COLUMN_WIDTH + COLUMN_GAP);
        // Left edge of one centered column, used only by the keybinds page.
        int centerX = width / 2 - COLUMN_WIDTH / 2;

        // The tab bar sits below the title; page content starts below the tabs.
        int tabY = Math.max(32, height / 6 - ROW_HEIGHT - 10);
        // For height 480: tabY = max(32, 80 - 30) = 50 and startY = 50 + 20 + 14 = 84. For height
        // 240 the formula gives 10, so the 32 floor applies.
        int startY = tabY + ROW_HEIGHT + SECTION_SPACING;

        addTabButtons(leftX, tabY, totalWidth);

        // Each builder returns the y just below its lowest control, so the Done button always sits
        // under the content.
        int y = switch (currentPage) {
            case HUD -> buildHudPage(leftX, rightX, startY);
            case INFO -> buildInfoPage(leftX, rightX, startY);
            case JOURNAL -> buildJournalPage(leftX, rightX, startY);
            case KEYBINDS -> buildKeybindsPage(centerX, startY);
        };

        int doneY = y + 10;
        addRenderableWidget(Button.builder(text("screen.vanilladaytimecounter.done", "Done"), b -> onClose())
            .bounds(width / 2 - COLUMN_WIDTH / 2, doneY, COLUMN_WIDTH, ROW_HEIGHT)
            .build());
    }

    private void addTabButtons(int x, int tabY, int totalWidth) {
        Page[] pages = Page.values();
        // With four pages: (420 - 12) / 4 = 102 px per tab. Tabs start at x, x+106, x+212 and
        // x+318, so the last one ends exactly at x+420.
        int tabWidth = (totalWidth - TAB_GAP * (pages.length - 1)) / pages.length;
        int tabX = x;
        for (Page page : pages) {
            Button tabButton = Button.builder(text(page.key, page.fallback), b -> switchPage(page))
                .bounds(tabX, tabY, tabWidth, TAB_HEIGHT)
                .build();
            // Disabling the current page's tab marks it as selected and blocks a click that would
            // do nothing.
            tabButton.active = page != currentPage;
            addRenderableWidget(tabButton);
            tabX += tabWidth + TAB_GAP;
        }
    }

    /**
     * Ignores the current page; otherwise it cancels any pending capture so a rebind begun on the
     * keybinds page cannot carry over, then rebuilds for the new page.
     */
    private void switchPage(Page page) {
        if (page != currentPage) {
            currentPage = page;
            capturingKey = null;
            rebuildWidgets();
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Handle key rebinding
        if (capturingKey != null) {
            // A press of key code 41 ends the capture without touching the binding; any other key
            // becomes the mapping's new key.
            if (event.key() != 41) {
                capturingKey.setKey(InputConstants.getKey(event));
                // Refreshes KeyMapping's key lookup so the new key works at once, then saves the
                // options so it persists.
                KeyMapping.resetMapping();
                if (minecraft != null) {
                    minecraft.options.save();
                }
            }
            // Capture ends in both branches, and the rebuild swaps the prompt label back and
            // recomputes conflict warnings. Returning true keeps the press from also reaching the
            // default screen handling.
            capturingKey = null;
            rebuildWidgets();
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * The two columns advance their own y values independently; the taller one decides where the
     * page ends.
     */
    private int buildHudPage(int leftX, int rightX, int startY) {
        int leftY = startY;
        int rightY = startY;

        // --- HUD Display ---
        leftY = section(leftX, leftY, "screen.vanilladaytimecounter.section.hud", "HUD Display");
        leftY = button(leftX, leftY, this::dayCounterLabel, button -> {
            VanillaDayTimeCounterClient.CONFIG.showDayCounter = !VanillaDayTimeCounterClient.CONFIG.showDayCounter;
            button.setMessage(dayCounterLabel());
            VanillaDayTimeCounterClient.CONFIG.save();
        });
        leftY = button(leftX, leftY, this::clockLabel, button -> {
            VanillaDayTimeCounterClient.CONFIG.showClock = !VanillaDayTimeCounterClient.CONFIG.showClock;
            button.setMessage(clockLabel());
            VanillaDayTimeCounterClient.CONFIG.save();
        });
        leftY = button(leftX, leftY, this::timeFormatLabel, button -> {
            VanillaDayTimeCounterClient.CONFIG.use12HourFormat = !VanillaDayTimeCounterClient.CONFIG.use12HourFormat;
            button.setMessage(timeFormatLabel());
            VanillaDayTimeCounterClient.CONFIG.save();
        });
        leftY = button(leftX, leftY, this::progressLabel, button -> {
            VanillaDayTimeCounterClient.CONFIG.showBossbar = !VanillaDayTimeCounterClient.CONFIG.showBossbar;
            button.setMessage(progressLabel());
            VanillaDayTimeCounterClient.CONFIG.save();
        });
        leftY = button(leftX, leftY, this::dayDisplayFormatLabel, button -> {
            // Cycles from the resolved format and stores the next one's ordinal. It rebuilds
            // instead of just updating the label, because the reset button's active state depends
            // on the format.
            VanillaDayTimeCounterClient.CONFIG.dayDisplayFormat = VanillaDayTimeCounterClient.CONFIG.resolvedDayDisplayFormat().next().ordinal();
            VanillaDayTimeCounterClient.CONFIG.save();
            rebuildWidgets();
        });
        // Built directly instead of through button() so its active flag can be set. The flag
        // follows the stored day display format; the day display button rebuilds the page, so the
        // flag changes as soon as the format does.
        Button dayDisplayResetButton = addRenderableWidget(Button.builder(dayDisplayResetLabel(), button -> {
            VanillaDayTimeCounterClient.CONFIG.dayDisplayReset = !VanillaDayTimeCounterClient.CONFIG.dayDisplayReset;
            button.setMessage(dayDisplayResetLabel());
            VanillaDayTimeCounterClient.CONFIG.save();
        }).bounds(leftX, leftY, COLUMN_WIDTH, ROW_HEIGHT).build());
        dayDisplayResetButton.active = VanillaDayTimeCounterClient.CONFIG.resolvedDayDisplayFormat() != DayDisplayFormat.DEFAULT;
        // Advanced by hand because this button skips button(), which normally returns the next row
        // position.
        leftY += ROW_STEP;

        // --- Appearance & Extra ---
        rightY = section(rightX, rightY, "screen.vanilladaytimecounter.section.hud_extra", "Appearance & Extra");
        rightY = button(rightX, rightY, this::multicolorBarLabel, button -> {
            VanillaDayTimeCounterClient.CONFIG.multicolorBar = !VanillaDayTimeCounterClient.CONFIG.multicolorBar;
            button.setMessage(multicolorBarLabel());
            VanillaDayTimeCounterClient.CONFIG.save();
        });
        rightY = button(rightX, rightY, this::contextualHudLabel, button -> {
            VanillaDayTimeCounterClient.CONFIG.contextualHud = !VanillaDayTimeCounterClient.CONFIG.contextualHud;
            button.setMessage(contextualHudLabel());
            VanillaDayTimeCounterClient.CONFIG.save();
        });
        rightY = button(rightX, rightY, this::dayChangeAnimationLabel, button -> {
            VanillaDayTimeCounterClient.CONFIG.showDayChangeAnimation = !VanillaDayTimeCounterClient.CONFIG.showDayChangeAnimation;
            button.setMessage(dayChangeAnimationLabel());
            VanillaDayTimeCounterClient.CONFIG.save();
        });
        rightY = button(rightX, rightY, this::customBarsLabel, button -> {
            VanillaDayTimeCounterClient.CONFIG.showCustomBars = !VanillaDayTimeCounterClient.CONFIG.showCustomBars;
            button.setMessage(customBarsLabel());
            VanillaDayTimeCounterClient.CONFIG.save();
        });

        // --- HUD Position ---
        rightY = section(rightX, rightY, "screen.vanilladaytimecounter.section.position", "HUD Position");
        rightY = button(rightX, rightY, this::positionLabel, button -> {
            // Cycles through positions the same way as the day format, but only this button's
            // label changes, so no rebuild is needed.
            VanillaDayTimeCounterClient.CONFIG.hudPosition = VanillaDayTimeCounterClient.CONFIG.resolvedHudPosition().next().ordinal();
            button.setMessage(positionLabel());
            VanillaDayTimeCounterClient.CONFIG.save();
        });
        rightY = button(rightX, rightY, this::extraTopClearanceLabel, button -> {
            // The label shows Off for zero or negative values and "+Npx" otherwise.
            VanillaDayTimeCounterClient.CONFIG.extraTopClearance = nextExtraTopClearance();
            button.setMessage(extraTopClearanceLabel());
            VanillaDayTimeCounterClient.CONFIG.save();
        });

        // Returns the taller column's bottom.
        return Math.max(leftY, rightY);
    }

    private int buildInfoPage(int leftX, int rightX, int startY) {
        int leftY = startY;
        int rightY = startY;

        // --- Extra Info ---
        leftY = section(leftX, leftY, "screen.vanilladaytimecounter.section.extra", "Extra Info");
        leftY = button(leftX, leftY, this::eraNameLabel, button -> {
            VanillaDayTimeCounterClient.CONFIG.showEraName = !VanillaDayTimeCounterClient.CONFIG.showEraName;
            button.setMessage(eraNameLabel());
            VanillaDayTimeCounterClient.CONFIG.save();
        });
        leftY = button(leftX, leftY, this::compassLabel, button -> {
            VanillaDayTimeCounterClient.CONFIG.showCompassDirection = !VanillaDayTimeCounterClient.CONFIG.showCompassDirection;
            button.setMessage(compassLabel());
            VanillaDayTimeCounterClient.CONFIG.save();
        });

        // --- Alerts & Sounds ---
        rightY = section(rightX, rightY, "screen.vanilladaytimecounter.section.alerts", "Alerts & Sounds");
        rightY = button(rightX, rightY, this::sleepAlertLabel, button -> {
            VanillaDayTimeCounterClient.CONFIG.showSleepAlert = !VanillaDayTimeCounterClient.CONFIG.showSleepAlert;
            button.setMessage(sleepAlertLabel());
            VanillaDayTimeCounterClient.CONFIG.save();
        });
        rightY = button(rightX, rightY, this::milestoneSoundEnabledLabel, button -> {
            VanillaDayTimeCounterClient.CONFIG.milestoneSoundEnabled = !VanillaDayTimeCounterClient.CONFIG.milestoneSoundEnabled;
            button.setMessage(milestoneSoundEnabledLabel());
            VanillaDayTimeCounterClient.CONFIG.save();
        });
        rightY = button(rightX, rightY, this::milestoneSoundChoiceLabel, button -> {
            // Wraps around MILESTONE_SOUND_COUNT, so with three sounds the index goes 0, 1, 2, 0.
            VanillaDayTimeCounterClient.CONFIG.milestoneSoundIndex = (VanillaDayTimeCounterClient.CONFIG.milestoneSoundIndex + 1) % VanillaDayTimeCounterClient.MILESTONE_SOUND_COUNT;
            button.setMessage(milestoneSoundChoiceLabel());
            VanillaDayTimeCounterClient.CONFIG.save();
        });
        rightY = button(rightX, rightY, this::worldBirthdayToastLabel, button -> {
            VanillaDayTimeCounterClient.CONFIG.showWorldBirthdayToast = !VanillaDayTimeCounterClient.CONFIG.showWorldBirthdayToast;
            button.setMessage(worldBirthdayToastLabel());
            VanillaDayTimeCounterClient.CONFIG.save();
        });
        rightY = button(rightX, rightY, this::hardcoreEndScreenLabel, button -> {
            VanillaDayTimeCounterClient.CONFIG.showHardcoreEndScreen = !VanillaDayTimeCounterClient.CONFIG.showHardcoreEndScreen;
            button.setMessage(hardcoreEndScreenLabel());
            VanillaDayTimeCounterClient.CONFIG.save();
        });

        return Math.max(leftY, rightY);
    }

    private int buildJournalPage(int leftX, int rightX, int startY) {
        int leftY = startY;
        int rightY = startY;

        // --- World Journal ---
        leftY = section(leftX, leftY, "screen.vanilladaytimecounter.section.journal", "World Journal");
        // The era names screen gets this screen as its parent, so closing it comes back here.
        leftY = button(leftX, leftY,
            () -> text("screen.vanilladaytimecounter.era_names", "Edit era names"),
            b -> GuiCompat.setScreen(minecraft, new EraNamesScreen(this)));
        leftY = button(leftX, leftY, this::capturePhotoLabel, button -> {
            VanillaDayTimeCounterClient.CONFIG.capturePhotoScreenshots = !VanillaDayTimeCounterClient.CONFIG.capturePhotoScreenshots;
            button.setMessage(capturePhotoLabel());
            VanillaDayTimeCounterClient.CONFIG.save();
        });

        // --- Automation ---
        rightY = section(rightX, rightY, "screen.vanilladaytimecounter.section.journal_automation", "Automation");
        rightY = button(rightX, rightY, this::trackWeatherLabel, button -> {
            VanillaDayTimeCounterClient.CONFIG.trackWeather = !VanillaDayTimeCounterClient.CONFIG.trackWeather;
            button.setMessage(trackWeatherLabel());
            VanillaDayTimeCounterClient.CONFIG.save();
        });
        rightY = button(rightX, rightY, this::quickJournalLabel, button -> {
            VanillaDayTimeCounterClient.CONFIG.quickJournalEnabled = !VanillaDayTimeCounterClient.CONFIG.quickJournalEnabled;
            button.setMessage(quickJournalLabel());
            VanillaDayTimeCounterClient.CONFIG.save();
        });

        return Math.max(leftY, rightY);
    }

    /**
     * Lays out one centered column: a section label, wrapped help text, two rebindable rows, and a
     * button to the full key binds screen.
     */
    private int buildKeybindsPage(int x, int y) {
        y = section(x, y, "screen.vanilladaytimecounter.section.keybinds", "Keybinds");

        // Stored so extractRenderState can draw the wrapped info lines where they were measured.
        keybindsInfoX = x;
        keybindsInfoY = y;
        // Wraps the help text to the column width, so a long translation spreads over several
        // lines.
        keybindsInfoLines = font.split(
            text("screen.vanilladaytimecounter.keybinds_info", "Click a binding below to change it directly."),
            COLUMN_WIDTH);
        // Reserves at least one line even if the split yields none. Two wrapped lines move y down
        // by 20 + 6 = 26.
        y += Math.max(1, keybindsInfoLines.size()) * INFO_LINE_HEIGHT + SECTION_CONTENT_GAP;

        y = keybindRow(x, y, VanillaDayTimeCounterClient.openConfigKey,
            "screen.vanilladaytimecounter.keybind.open_settings", "Open settings: %s");
        y = keybindRow(x, y, VanillaDayTimeCounterClient.quickJournalKey,
            "screen.vanilladaytimecounter.keybind.quick_journal", "Quick Journal: %s");
        y += SECTION_CONTENT_GAP;
        y = button(x, y,
            () -> text("screen.vanilladaytimecounter.open_keybinds", "Manage all keybinds"),
            b -> {
                if (minecraft != null) {
                    // Passes this screen as the parent so the full keybind list returns here.
                    GuiCompat.setScreen(minecraft, new KeyBindsScreen(this, minecraft.options));
                }
            });

        return y;
    }

    /**
     * Renders a rebindable key row plus a Reset button. Returns the y-coordinate for the next row.
     * The new key is captured from the next key press in {@link #keyPressed}.
     */
    private int keybindRow(int x, int y, KeyMapping mapping, String labelKey, String labelFallback) {
        // Layout: a 146 px change button, a 4 px gap, then the 50 px Reset button, filling one 200
        // px column.
        int resetWidth = 50;
        int gap = 4;
        int mainWidth = COLUMN_WIDTH - resetWidth - gap;

        // Clicking starts a capture and rebuilds, so this row's label becomes the "Press a key"
        // prompt.
        Button changeButton = Button.builder(keybindLabel(mapping, labelKey, labelFallback), b -> {
            capturingKey = mapping;
            rebuildWidgets();
        }).bounds(x, y, mainWidth, ROW_HEIGHT).build();
        addRenderableWidget(changeButton);

        // Reset also cancels any pending capture, so a stray press is not taken as the new key
        // after resetting.
        Button resetButton = Button.builder(text("screen.vanilladaytimecounter.keybind.reset", "Reset"), b -> {
            capturingKey = null;
            mapping.setKey(mapping.getDefaultKey());
            KeyMapping.resetMapping();
            if (minecraft != null) {
                minecraft.options.save();
            }
            rebuildWidgets();
        }).bounds(x + mainWidth + gap, y, resetWidth, ROW_HEIGHT).build();
        // Reset is disabled while the mapping already uses its default key.
        resetButton.active = !mapping.isDefault();
        addRenderableWidget(resetButton);

        int nextY = y + ROW_STEP;
        // The warning goes 1 px under the button, and the next row moves down one text line. For y
        // = 100 the warning is drawn at 121 and the next row starts at 134 instead of 124.
        if (hasConflict(mapping)) {
            String warningText = text("screen.vanilladaytimecounter.keybind.conflict", "Conflicts with another key binding").getString();
            keybindWarnings.add(new Warning(x, y + ROW_HEIGHT + 1, warningText));
            nextY += INFO_LINE_HEIGHT;
        }
        return nextY;
    }

    private Component keybindLabel(KeyMapping mapping, String labelKey, String labelFallback) {
        // Compared by identity, so only the row being captured shows the prompt.
        if (mapping == capturingKey) {
            return text("screen.vanilladaytimecounter.keybind.press_key", "> Press a key <");
        }
        return text(labelKey, labelFallback, mapping.getTranslatedKeyMessage());
    }

    /**
     * An unbound mapping never counts as a conflict. Other mappings are skipped when unbound or
     * when they are this same instance, and a match from same() against any remaining one is a
     * conflict.
     */
    private boolean hasConflict(KeyMapping mapping) {
        if (mapping.isUnbound() || minecraft == null) {
            return false;
        }
        for (KeyMapping other : minecraft.options.keyMappings) {
            if (other != mapping && !other.isUnbound() && other.same(mapping)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a small section-title label. Returns the y-coordinate where the next control should be placed.
     */
    private int section(int x, int y, String key, String fallback) {
        // For y = 84 the label is drawn at 98 and the next control starts at 98 + 10 + 2 + 6 =
        // 116. The underline is drawn in the gap between.
        int labelY = y + SECTION_SPACING;
        sectionHeaders.add(new SectionHeader(text(key, fallback), x, labelY));
        return labelY + SECTION_LABEL_HEIGHT + SECTION_UNDERLINE_GAP + SECTION_CONTENT_GAP;
    }

    /**
     * The label supplier is read once, at build time; toggle handlers refresh their text later
     * through setMessage.
     */
    private int button(int x, int y, LabelSupplier label, Button.OnPress onPress) {
        addRenderableWidget(Button.builder(label.get(), onPress).bounds(x, y, COLUMN_WIDTH, ROW_HEIGHT).build());
        return y + ROW_STEP;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Section labels, info lines and warnings are plain text drawn after the widgets. The
        // title sits at y = 20, above the tab bar, which starts no higher than 32.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.centeredText(font, title, width / 2, 20, 0xFFFFFFFF);
        for (SectionHeader header : sectionHeaders) {
            graphics.text(font, header.text.getString(), header.x, header.y, SECTION_LABEL_COLOR, false);
            // The underline is one pixel tall at labelY + 11, spanning the full column width
            // between the label and the first control.
            int lineY = header.y + SECTION_LABEL_HEIGHT + SECTION_UNDERLINE_GAP - 1;
            graphics.fill(header.x, lineY, header.x + COLUMN_WIDTH, lineY + 1, SECTION_SEPARATOR_COLOR);
        }
        for (int i = 0; i < keybindsInfoLines.size(); i++) {
            graphics.text(font, keybindsInfoLines.get(i), keybindsInfoX, keybindsInfoY + i * INFO_LINE_HEIGHT, INFO_TEXT_COLOR, false);
        }
        for (Warning warning : keybindWarnings) {
            // Conflict warnings use opaque red.
            graphics.text(font, warning.text, warning.x, warning.y, 0xFFFF5555, false);
        }
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            GuiCompat.setScreen(minecraft, parent);
        }
    }

    private Component timeFormatLabel() {
        return text("screen.vanilladaytimecounter.time_format", "Time format: %s",
            VanillaDayTimeCounterClient.CONFIG.use12HourFormat ? "12h" : "24h");
    }

    private Component positionLabel() {
        HudPosition position = VanillaDayTimeCounterClient.CONFIG.resolvedHudPosition();
        return text("screen.vanilladaytimecounter.position", "Position: %s %s",
            verticalLabel(position.vertical), horizontalLabel(position.horizontal));
    }

    private static Component verticalLabel(HudPosition.Vertical vertical) {
        return switch (vertical) {
            case TOP -> text("screen.vanilladaytimecounter.position.top", "Top");
            case MIDDLE -> text("screen.vanilladaytimecounter.position.middle", "Middle");
            case BOTTOM -> text("screen.vanilladaytimecounter.position.bottom", "Bottom");
        };
    }

    private Component extraTopClearanceLabel() {
        int current = VanillaDayTimeCounterClient.CONFIG.extraTopClearance;
        // Zero or negative values show the shared Off text; positive values go into a "+%spx"
        // component, e.g. 8 gives "+8px".
        return current <= 0
            ? text("screen.vanilladaytimecounter.extra_top_clearance", "Extra top clearance: %s", state(false))
            : text("screen.vanilladaytimecounter.extra_top_clearance", "Extra top clearance: %s",
                text("screen.vanilladaytimecounter.extra_top_clearance_value", "+%spx", current));
    }

    /**
     * Finds the current value in the step table and returns the following entry, wrapping from the
     * last entry to the first. A value not in the table restarts at the first step.
     */
    private static int nextExtraTopClearance() {
        int[] steps = HudRenderer.EXTRA_TOP_CLEARANCE_STEPS;
        int current = VanillaDayTimeCounterClient.CONFIG.extraTopClearance;
        for (int i = 0; i < steps.length; i++) {
            if (steps[i] == current) {
                return steps[(i + 1) % steps.length];
            }
        }
        return steps[0];
    }

    private static Component horizontalLabel(HudPosition.Horizontal horizontal) {
        return switch (horizontal) {
            case LEFT -> text("screen.vanilladaytimecounter.position.left", "Left");
            case CENTER -> text("screen.vanilladaytimecounter.position.center", "Center");
            case RIGHT -> text("screen.vanilladaytimecounter.position.right", "Right");
        };
    }

    private Component dayCounterLabel() {
        return text("screen.vanilladaytimecounter.day_counter", "Day counter: %s", state(VanillaDayTimeCounterClient.CONFIG.showDayCounter));
    }

    private Component clockLabel() {
        return text("screen.vanilladaytimecounter.clock", "Clock: %s", state(VanillaDayTimeCounterClient.CONFIG.showClock));
    }

    private Component progressLabel() {
        return text("screen.vanilladaytimecounter.progress", "Progress bar: %s", state(VanillaDayTimeCounterClient.CONFIG.showBossbar));
    }

    private Component dayDisplayFormatLabel() {
        return text("screen.vanilladaytimecounter.day_display_format", "Day display: %s",
            dayDisplayFormatValueLabel(VanillaDayTimeCounterClient.CONFIG.resolvedDayDisplayFormat()));
    }

    private static Component dayDisplayFormatValueLabel(DayDisplayFormat format) {
        return switch (format) {
            case DEFAULT -> text("screen.vanilladaytimecounter.day_display_format.default", "Default");
            case WEEKLY -> text("screen.vanilladaytimecounter.day_display_format.weekly", "Weekly");
            case MONTHLY -> text("screen.vanilladaytimecounter.day_display_format.monthly", "Monthly");
            case ANNUAL -> text("screen.vanilladaytimecounter.day_display_format.annual", "Annual");
        };
    }

    private Component dayDisplayResetLabel() {
        return text("screen.vanilladaytimecounter.day_display_reset", "Reset per period: %s",
            state(VanillaDayTimeCounterClient.CONFIG.dayDisplayReset));
    }

    private Component hardcoreEndScreenLabel() {
        return text("screen.vanilladaytimecounter.hardcore_end_screen", "Hardcore end screen: %s",
            state(VanillaDayTimeCounterClient.CONFIG.showHardcoreEndScreen));
    }

    private Component sleepAlertLabel() {
        return text("screen.vanilladaytimecounter.sleep_alert", "Sleep alert: %s", state(VanillaDayTimeCounterClient.CONFIG.showSleepAlert));
    }

    private Component multicolorBarLabel() {
        return text("screen.vanilladaytimecounter.multicolor_bar", "Multicolor bar: %s", state(VanillaDayTimeCounterClient.CONFIG.multicolorBar));
    }

    private Component compassLabel() {
        return text("screen.vanilladaytimecounter.compass", "Compass direction: %s", state(VanillaDayTimeCounterClient.CONFIG.showCompassDirection));
    }

    private Component eraNameLabel() {
        return text("screen.vanilladaytimecounter.era_name", "Era name: %s", state(VanillaDayTimeCounterClient.CONFIG.showEraName));
    }

    private Component milestoneSoundEnabledLabel() {
        return text("screen.vanilladaytimecounter.milestone_sound_enabled", "Milestone sound: %s",
            state(VanillaDayTimeCounterClient.CONFIG.milestoneSoundEnabled));
    }

    private Component milestoneSoundChoiceLabel() {
        return text("screen.vanilladaytimecounter.milestone_sound_choice", "Milestone sound choice: %s",
            VanillaDayTimeCounterClient.milestoneSoundName(VanillaDayTimeCounterClient.CONFIG.milestoneSoundIndex));
    }

    private Component capturePhotoLabel() {
        return text("screen.vanilladaytimecounter.capture_screenshots", "Screenshot photos: %s",
            state(VanillaDayTimeCounterClient.CONFIG.capturePhotoScreenshots));
    }

    private Component contextualHudLabel() {
        return text("screen.vanilladaytimecounter.contextual_hud", "Contextual HUD: %s",
            state(VanillaDayTimeCounterClient.CONFIG.contextualHud));
    }

    private Component worldBirthdayToastLabel() {
        return text("screen.vanilladaytimecounter.world_birthday_toast", "World birthday toast: %s",
            state(VanillaDayTimeCounterClient.CONFIG.showWorldBirthdayToast));
    }

    private Component trackWeatherLabel() {
        return text("screen.vanilladaytimecounter.track_weather", "Track weather: %s",
            state(VanillaDayTimeCounterClient.CONFIG.trackWeather));
    }

    private Component dayChangeAnimationLabel() {
        return text("screen.vanilladaytimecounter.day_change_animation", "Day change animation: %s",
            state(VanillaDayTimeCounterClient.CONFIG.showDayChangeAnimation));
    }

    private Component customBarsLabel() {
        return text("screen.vanilladaytimecounter.custom_bars", "Custom HUD bars: %s",
            state(VanillaDayTimeCounterClient.CONFIG.showCustomBars));
    }

    private Component quickJournalLabel() {
        return text("screen.vanilladaytimecounter.quick_journal_enabled", "Quick Journal key: %s",
            state(VanillaDayTimeCounterClient.CONFIG.quickJournalEnabled));
    }

    /**
     * Shared On/Off value text used by every boolean toggle label.
     */
    private static Component state(boolean enabled) {
        return enabled
            ? text("screen.vanilladaytimecounter.on", "On")
            : text("screen.vanilladaytimecounter.off", "Off");
    }

    /**
     * Each label goes through translatableWithFallback, so the args fill the %s slots in either
     * the translated text or the fallback.
     */
    private static Component text(String key, String fallback, Object... args) {
        return Component.translatableWithFallback(key, fallback, args);
    }

    @FunctionalInterface
    private interface LabelSupplier {
        Component get();
    }
}
