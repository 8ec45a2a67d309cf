/*
 * Shows the world journal as a two-page book that the player pages through one spread at a time.
 * init picks the largest book scale that fits the window and sets the page and text-area geometry.
 * It then flattens the journal into a list of rows (buildRows) and cuts that list into
 * fixed-height pages (computePageBoundaries); both steps read that geometry, so they must run
 * after it is set. Each frame, extractRenderState draws the two pages of the current spread, eases
 * each photo card's opacity toward its hover target, and records every drawn card in photoHits,
 * which mouseClicked searches to open a photo editor on right-click. The arrow buttons only move
 * currentSpread, and the next frame draws the new spread.
 */
package dev.dorletro.vanilladaytimecounter.client;

import dev.dorletro.vanilladaytimecounter.client.compat.GuiCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Matrix3x2fStack;

public final class WorldJournalBookScreen extends Screen {
    /**
     * Tried from largest to smallest in init; the first scale at which the whole book fits wins,
     * and 1 is used when none fits.
     */
    private static final int[] AVAILABLE_SCALES = {5, 4, 3, 2, 1};
    /**
     * Base sizes are in scale-1 pixels and are multiplied by the chosen scale; pages and textures
     * are square.
     */
    private static final int BASE_PAGE_SIZE = 192;
    private static final int BASE_TEXTURE_SIZE = 256;
    private static final int BASE_TEXT_X_OFFSET = 36;
    private static final int BASE_TEXT_Y_OFFSET = 30;
    private static final int BASE_TEXT_WIDTH = 114;
    private static final int BASE_TEXT_HEIGHT = 128;
    /**
     * The left page's text starts 42 instead of 36 scaled pixels into its page, with its own
     * width.
     */
    private static final int BASE_LEFT_TEXT_X_OFFSET = 42;
    private static final int BASE_LEFT_TEXT_WIDTH = 114;
    /**
     * Subtracted once per page from the two page widths, so the pages overlap at the spine.
     */
    private static final int BASE_PAGE_SPINE_PADDING = 20;
    /**
     * Together with the three constants below it, this reserves 24 + 6 + 20 + 12 = 62 pixels of
     * height that the book may not use.
     */
    private static final int SCREEN_MARGIN = 24;
    private static final int BUTTON_ROW_GAP = 6;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BOTTOM_MARGIN = 12;
    /**
     * Height of every plain text row, and also the step between a photo card's title and caption.
     */
    private static final int LINE_HEIGHT = 10;
    private static final int ICON_SIZE = 16;
    private static final int ICON_TEXT_GAP = 4;
    /**
     * Icon rows are 18 high, leaving 1 px above and below the 16 px item icon.
     */
    private static final int ICON_ROW_HEIGHT = ICON_SIZE + 2;
    /**
     * Colours are ARGB with full alpha; withOpacity replaces that alpha byte when photo cards
     * fade.
     */
    private static final int TEXT_COLOR = 0xFF2B1B0E;
    private static final int SEPARATOR_COLOR = 0xFF8A6D46;
    // Inner padding of a photo card: around the thumbnail, and the caption strip below it.
    private static final int PHOTO_FRAME_SIDE_PADDING = 4;
    /**
     * The strip below the thumbnail holds the title 2 px down and the caption 10 px below that,
     * ending 22 px into these 24 px.
     */
    private static final int PHOTO_FRAME_BOTTOM_PADDING = 24;
    // Photos per photo-group row in the book, drawn as partially overlapping cards.
    private static final int MAX_PHOTOS_PER_PAGE = 3;
    // All positions are expressed as fractions of the photo-group strip so the
    // layout adapts to any page / book scale. Card size likewise.
    private static final float[] SCATTER_OFFSET_X_FRAC={0.02f,0.38f,0.08f};
    /**
     * At scale 1 the strip is 112 x 126, so the three cards start at x offsets 2, 43, 9 and y
     * offsets 0, 35, 71.
     */
    private static final float[] SCATTER_OFFSET_Y_FRAC={0.00f,0.28f,0.56f};
    /**
     * At scale 1 a card is 65 x 53, so the third card ends at y 124, inside the 126 px strip.
     */
    private static final float CARD_WIDTH_FRAC=0.58f;
    private static final float CARD_HEIGHT_FRAC=0.42f;



    // When one card is hovered, the others fade to this opacity.
    private static final float DIMMED_OPACITY = 0.45f;
    // Time constant for fade in/out transitions (per second).
    private static final float OPACITY_EASE_RATE= 10f;
    /**
     * Card colours are opaque here; fading applies opacity at draw time.
     */
    private static final int PHOTO_FRAME_BG_COLOR = 0xFFFAFAFA;
    private static final int PHOTO_FRAME_BORDER_COLOR = 0xFF8A7A5C;
    private static final int PHOTO_CAPTION_COLOR = 0xFF6E5F49;

    /**
     * Drawn above the date of every day heading.
     */
    private static final Identifier DAY_HEADING_LOGO = Identifier.fromNamespaceAndPath("vanilladaytimecounter", "textures/gui/book_title/wrld_journal_title.png");

    /**
     * The whole 330 x 46 source image is drawn shrunk to 110 x 18.
     */
    private static final int DAY_HEADING_LOGO_SOURCE_WIDTH = 330;
    private static final int DAY_HEADING_LOGO_SOURCE_HEIGHT = 46;
    private static final int DAY_HEADING_LOGO_WIDTH = 110;
    private static final int DAY_HEADING_LOGO_HEIGHT = 18;
    private static final int DAY_HEADING_LOGO_GAP = 10;
    /**
     * A heading's logo block is drawn this far above its row's top, but never above the page's top
     * edge.
     */
    private static final int DAY_HEADING_LOGO_LIFT = 34;

    // Height of a day heading row: logo, gap and the date line. Normal day body
    // rows still use LINE_HEIGHT.
    private static final int DAY_HEADING_ROW_HEIGHT = DAY_HEADING_LOGO_HEIGHT
            + DAY_HEADING_LOGO_GAP + LINE_HEIGHT;

    /**
     * Restored by onClose and handed to AddEventScreen as that screen's parent.
     */
    private final Screen parent;
    /**
     * Read once in the constructor; when null, init adds only a Done button and rendering shows a
     * message instead of the book.
     */
    private final WorldJournal journal;

    // ---- pre-built data ----
    private final List<Row> rows = new ArrayList<>();
    // pageBoundaries[p] = [startRow, endRowExclusive) — page 0 is the first spread's left page.
    private final List<int[]> pageBoundaries = new ArrayList<>();
    /**
     * Cleared and refilled each frame by drawPhotoCard, so mouseClicked only sees the cards of the
     * spread on screen.
     */
    private final List<PhotoHit> photoHits = new ArrayList<>();
    /**
     * -1 marks a screen not yet laid out: the first init jumps to the last spread, and later inits
     * keep the current spread and clamp it.
     */
    private int currentSpread = -1;

    // ---- layout state (recomputed in init) ----
    private int scale;
    /**
     * Book geometry, all set in init; rendering reads it, so init must have run first.
     */
    private int leftPageX;
    private int rightPageX;
    private int pageY;
    private int textAreaWidth;
    private int textAreaHeight;
    /**
     * photoGroupHeight is also the height of every photo row that buildRows creates.
     */
    private int photoGroupWidth;
    private int photoGroupHeight;

    // ---- per-frame animation state ----
    // fileName -> current opacity (eased toward target each frame).
    private final Map<String, Float> cardOpacity = new HashMap<>();
    /**
     * -1 means no frame has been drawn yet, so the first frame gets a zero delta.
     */
    private long lastFrameTimeNanos=-1L;

    public WorldJournalBookScreen(Screen parent) {
        super(text("screen.vanilladaytimecounter.world_journal", "World Journal"));
        this.parent = parent;
        this.journal = VanillaDayTimeCounterClient.journal();
    }

    /**
     * Builds the rows shown in the book: one date heading per day, followed by that day's
     * weather, events, materials collected and photos.
     */
    private void buildRows() {
        // Cleared because init, and so this method, can run more than once on the same screen.
        rows.clear();

        Minecraft client = Minecraft.getInstance();
        // Without a loaded level the current day is taken as 0.
        long today = client.level != null
                ? VanillaDayTimeCounterClient.currentDay(client)
                : 0L;

        List<WorldJournal.JournalEvent> events = journal.listEvents();
        Map<Long, Map<String, Integer>> materialLog = journal.getMaterialLog();

        // The TreeMap sorts days; events within one day keep the order listEvents gives.
        Map<Long, List<WorldJournal.JournalEvent>> eventsByDay = new TreeMap<>();
        for (WorldJournal.JournalEvent event : events) {
            eventsByDay.computeIfAbsent(event.day, ignored -> new ArrayList<>()).add(event);
        }

        // Today plus every day that has entries, in chronological order.
        SortedSet<Long> days = new TreeSet<>();
        // Today is always added, so the book holds at least one day even when the journal is
        // empty.
        days.add(today);
        days.addAll(eventsByDay.keySet());
        days.addAll(materialLog.keySet());
        for (WorldJournal.PhotoEntry photo:journal.listPhotos()){
            days.add(photo.day);
        }

        // Only headings after the first force a page break, so each later day begins a new page in
        // computePageBoundaries.
        boolean firstDay = true;
        for (long day : days) {
            Row heading = Row.dayHeading(text("screen.vanilladaytimecounter.book.day", "Day: %s", day).getString());
            heading.startsNewPage = !firstDay;
            rows.add(heading);

            firstDay = false;

            WorldJournal.WeatherEntry weather = journal.getWeather(day);
            // Only days with rain or thunder get a weather line; thunder wins when both flags are
            // set.
            if (weather != null && (weather.rained || weather.thundered)) {
                String weatherLabel = weather.thundered
                        ? text("screen.vanilladaytimecounter.weather.thunder", "Thunderstorm").getString()
                        : text("screen.vanilladaytimecounter.weather.rain", "Rain").getString();

                rows.add(Row.plain(text("screen.vanilladaytimecounter.book.weather", "Weather: %s", weatherLabel).getString()));
            }
            // Blank spacer row before the Events label, which keeps with the row after it when
            // pages are cut.
            rows.add(Row.plain(""));
            rows.add(Row.sectionLabel(text("screen.vanilladaytimecounter.book.events", "Events").getString()));

            List<WorldJournal.JournalEvent> dayEvents = eventsByDay.getOrDefault(day, List.of());
            if (dayEvents.isEmpty()) {
                rows.add(Row.plain(text("screen.vanilladaytimecounter.no_events", "No events yet").getString()));
            } else {
                for (WorldJournal.JournalEvent event : dayEvents) {
                    String rowText = stripDayPrefix(VanillaDayTimeCounterClient.resolveEventText(event), event.day);
                    // An event whose icon is missing or does not resolve gets a text-only row.
                    Item icon = event.icon != null ? resolveItem(event.icon) : null;

                    rows.add(icon != null ? Row.of(rowText, new ItemStack(icon)) : Row.of(rowText));
                }
            }

            Map<String, Integer> dayMaterials = materialLog.get(day);
            // The materials block appears only for days with at least one entry; item rows follow
            // the map's iteration order.
            if (dayMaterials != null && !dayMaterials.isEmpty()) {
                rows.add(Row.plain(""));
                rows.add(Row.header(text("screen.vanilladaytimecounter.book.materials", "Materials collected").getString()));
                rows.add(Row.plain(""));

                for (Map.Entry<String, Integer> itemEntry : dayMaterials.entrySet()) {
                    Item item = resolveItem(itemEntry.getKey());
                    String name = item != null ? displayName(item, itemEntry.getKey()) : prettifyItemId(itemEntry.getKey());

                    ItemStack icon = item != null ? new ItemStack(item) : null;
                    // Each row reads as the item name, " x" and the count, e.g. an item name
                    // followed by " x12".
                    rows.add(Row.material(name + " x" + itemEntry.getValue(), icon));
                }
            }
            List<WorldJournal.PhotoEntry> dayPhotos=journal.listPhotos(day);
            // Photos are split into groups of at most three, e.g. seven photos give groups of 3, 3
            // and 1. A group row is photoGroupHeight tall, which init sets before calling this; it
            // leaves only 2 px of the text area, and every other row is at least 10 high, so each
            // photo group ends up alone on its page.
            for (int i=0;i<dayPhotos.size();i+=MAX_PHOTOS_PER_PAGE){
                List<WorldJournal.PhotoEntry> group=new ArrayList<>(dayPhotos.subList(i,Math.min(i+MAX_PHOTOS_PER_PAGE,dayPhotos.size())));
                rows.add(Row.photoGroup(group,photoGroupHeight));
            }
        }
    }

    /* The day heading already shows the date, so the leading "<label> <day> — " prefix is dropped */
    /* from the event text.                                                                         */
    private static String stripDayPrefix(String text, long day) {
        // With day 12, "Day 12 — Found a village" becomes "Found a village"; text without that
        // exact prefix, including the em dash, comes back unchanged. Pattern.quote keeps the day
        // digits literal.
        return text.replaceFirst("^\\S+\\s+" + Pattern.quote(String.valueOf(day)) + "\\s+\u2014\\s+", "");
    }

    /**
     * Returns null for an ID that cannot be parsed, and an air result is also turned into null, so
     * callers fall back to text-only rows.
     */
    private static Item resolveItem(String itemId) {
        Identifier id = Identifier.tryParse(itemId);
        Item item = id != null ? BuiltInRegistries.ITEM.getValue(id) : null;

        return item == Items.AIR ? null : item;
    }

    /**
     * Prefers the item's localised hover name; an empty name falls back to the prettified ID.
     */
    private static String displayName(Item item, String itemId) {
        Component name = new ItemStack(item).getHoverName();
        if (name != null && !name.getString().isEmpty()) return name.getString();

        return prettifyItemId(itemId);
    }

    @Override
    protected void init() {
        // Without a journal only a Done button is added and the layout fields stay unset;
        // extractRenderState checks the same condition before using them.
        if (journal == null) {
            this.addRenderableWidget(Button.builder(text("screen.vanilladaytimecounter.done", "Done"), button -> this.onClose())
                    .bounds(this.width / 2 - 100, this.height - 30, 200, BUTTON_HEIGHT)
                    .build());

            return;
        }

        int availableWidth = this.width - SCREEN_MARGIN * 2;
        int availableHeight = this.height - SCREEN_MARGIN - BUTTON_ROW_GAP - BUTTON_HEIGHT - BOTTOM_MARGIN;
        scale = AVAILABLE_SCALES[AVAILABLE_SCALES.length - 1];

        for (int candidate : AVAILABLE_SCALES) {
            // Example: an 800 x 480 window leaves 752 x 418. Scales 5, 4 and 3 are too wide (1720,
            // 1376 and 1032), and scale 2 fits at 688 x 384.
            int candidateBookWidth = BASE_PAGE_SIZE * candidate * 2 - BASE_PAGE_SPINE_PADDING * candidate * 2;
            if (candidateBookWidth <= availableWidth && BASE_PAGE_SIZE * candidate <= availableHeight) {
                scale = candidate;

                break;
            }
        }

        int pageSize = BASE_PAGE_SIZE * scale;
        int pageOverlap = BASE_PAGE_SPINE_PADDING * scale * 2;
        int bookWidth = pageSize * 2 - pageOverlap;
        // Centred, but never closer to the left edge than the margin.
        int bookLeft = Math.max(SCREEN_MARGIN, this.width / 2 - bookWidth / 2);

        // Spare height is split evenly: in the example above, (418 - 384) / 2 = 17, so pageY is
        // 41.
        pageY = SCREEN_MARGIN + Math.max(0, (availableHeight - pageSize) / 2);
        leftPageX = bookLeft;
        // Each page is pageSize wide and the right one starts pageOverlap before the left one
        // ends. At scale 1 it starts 192 - 40 = 152 past bookLeft, and the whole book is 344 wide.
        rightPageX = bookLeft + pageSize - pageOverlap;
        textAreaWidth = BASE_TEXT_WIDTH * scale;
        textAreaHeight = BASE_TEXT_HEIGHT * scale;
        // Photo group zone: page text area minus 1px border on each side.
        photoGroupWidth  = Math.max(1, textAreaWidth  - 2);
        photoGroupHeight = Math.max(1, textAreaHeight - 2);
        // buildRows reads photoGroupHeight, and computePageBoundaries reads textAreaHeight and the
        // rows, so these two calls must follow the geometry in this order.
        buildRows();
        computePageBoundaries();

        if (currentSpread < 0) {
            // On first open the newest spread is shown.
            currentSpread = totalSpreads() - 1;
        } else {
            // Clamped because the page count can shrink, for example when a larger scale fits more
            // rows on a page.
            currentSpread = Math.max(0, Math.min(currentSpread, totalSpreads() - 1));
        }

        int buttonRowY = pageY + pageSize + BUTTON_ROW_GAP;
        int navHalfWidth = 60;
        int navGap = 10;
        int actionButtonWidth = 140;
        // The action buttons line up with the book's outer edges but move outward to clear the
        // arrows, which reach 60 px each side of centre plus a 10 px gap. They also stay inside
        // the screen margin.
        int leftButtonX = Math.max(SCREEN_MARGIN, Math.min(bookLeft, this.width / 2 - navHalfWidth - navGap - actionButtonWidth));
        int rightButtonX = Math.min(this.width - SCREEN_MARGIN - actionButtonWidth, Math.max(bookLeft + bookWidth - actionButtonWidth,this.width / 2 + navHalfWidth + navGap));

        // AddEventScreen gets this screen's parent, not this screen.
        this.addRenderableWidget(Button.builder(text("screen.vanilladaytimecounter.add_event", "Add event"), button -> GuiCompat.setScreen(minecraft, new AddEventScreen(parent, journal)))
                .bounds(leftButtonX, buttonRowY, actionButtonWidth, BUTTON_HEIGHT)
                .build());
        // The arrows change only currentSpread, bounds-checked so it stays within 0 and
        // totalSpreads() - 1.
        this.addRenderableWidget(Button.builder(Component.literal("<"), button -> {
                    if (currentSpread > 0) currentSpread--;
                })
                .bounds(this.width / 2 - navHalfWidth, buttonRowY, 24, BUTTON_HEIGHT)
                .build());
        // Placed at centre + 36 so both 24 px arrows end 60 px from centre, leaving the middle for
        // the page indicator.
        this.addRenderableWidget(Button.builder(Component.literal(">"), button -> {
                    if (currentSpread < totalSpreads() - 1) currentSpread++;
                })
                .bounds(this.width / 2 + 36, buttonRowY, 24, BUTTON_HEIGHT)
                .build());
        this.addRenderableWidget(Button.builder(text("screen.vanilladaytimecounter.done", "Done"), button -> this.onClose())
                .bounds(rightButtonX, buttonRowY, actionButtonWidth, BUTTON_HEIGHT)
                .build());
    }

    /**
     * Splits the row list into pages. A new page opens when the next row does not fit in the
     * fixed-height text area, or when a row is flagged {@link Row#startsNewPage}.
     */
    private void computePageBoundaries() {
        pageBoundaries.clear();

        int total = rows.size();
        int index = 0;

        // Each pass fills one page greedily from index. A page's first row is always taken, even
        // if it is taller than the text area.
        while (index < total) {
            int usedHeight = 0;
            int end = index;

            while (end < total) {
                // At scale 1 the area is 128 high: a 38 px day heading plus nine 10 px rows fill
                // it exactly, and a tenth row breaks.
                int rowHeight = rows.get(end).height;

                if (end > index && usedHeight + rowHeight > textAreaHeight) break;

                usedHeight += rowHeight;
                end++;
            }

            // A day-start row inside the page cuts it early, so it leads the next one.
            for (int i = index + 1; i < end; i++) {
                if (rows.get(i).startsNewPage) {
                    end = i;

                    break;
                }
            }

            // A header or section label that would end a page with more rows after it moves to the
            // next page, so it stays with its content.
            if (end < total && end > index && rows.get(end - 1).keepWithFollowing) {
                end--;
            }

            // Guarantees progress: if the step above left the page empty (a lone label), the page
            // takes one row anyway.
            if (end <= index) end = Math.min(total, index + 1);

            pageBoundaries.add(new int[]{index, end});
            index = end;
        }

        // Keeps page 0 valid for rendering when there are no rows.
        if (pageBoundaries.isEmpty()) pageBoundaries.add(new int[]{0, 0});
    }

    private int totalSpreads() {
        // Two pages per spread, rounded up: five pages give three spreads with a blank last right
        // page, and the result is never below 1.
        return Math.max(1, (int) Math.ceil(pageBoundaries.size() / 2.0));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        // Same check as in init, since the layout fields are unset without a journal.
        if (journal == null) {
            graphics.centeredText(this.font, text("screen.vanilladaytimecounter.no_world", "Open a world to edit eras and events"), this.width / 2, this.height / 2, 0xFFFFFFFF);

            return;
        }

        int pageSize = BASE_PAGE_SIZE * scale;
        int textureSize = BASE_TEXTURE_SIZE * scale;
        // The texture paths are built from the chosen scale, so a left and a right texture are
        // looked up per scale.
        Identifier leftTexture = Identifier.fromNamespaceAndPath(
                "vanilladaytimecounter",
                "textures/gui/book_x" + scale + "_left.png"
        );
        Identifier rightTexture = Identifier.fromNamespaceAndPath(
                "vanilladaytimecounter",
                "textures/gui/book_x" + scale + ".png"
        );

        // The left page texture is read from its rightmost pageSize columns. At scale 1 that means
        // u = 256 - 192 = 64.
        graphics.blit(RenderPipelines.GUI_TEXTURED, leftTexture, leftPageX, pageY, textureSize - pageSize, 0, pageSize, pageSize, textureSize, textureSize);
        graphics.blit(RenderPipelines.GUI_TEXTURED, rightTexture, rightPageX, pageY, 0, 0, pageSize, pageSize, textureSize, textureSize);

        // The left page uses its own x offset and width, while the vertical offset is shared.
        int textOffsetX = BASE_TEXT_X_OFFSET * scale;
        int leftTextOffsetX = BASE_LEFT_TEXT_X_OFFSET * scale;
        int leftTextAreaWidth = BASE_LEFT_TEXT_WIDTH * scale;
        int textOffsetY = BASE_TEXT_Y_OFFSET * scale;

        int leftPageIndex = currentSpread * 2;
        int rightPageIndex = leftPageIndex + 1;

        // A spread with no right page draws an empty range.
        int[] leftRange = leftPageIndex < pageBoundaries.size() ? pageBoundaries.get(leftPageIndex) : new int[]{rows.size(), rows.size()};
        int[] rightRange = rightPageIndex < pageBoundaries.size() ? pageBoundaries.get(rightPageIndex) : new int[]{rows.size(), rows.size()};

        // Frame delta time for time-based fade animation of per-card opacity.
        long now=System.nanoTime();
        // The delta is capped at 0.1 s, so after a long pause a fade moves at most 1 - e^-1, about
        // 63 %, of the way in one frame. The first frame uses 0, which leaves opacities unchanged.
        float frameDeltaSeconds=lastFrameTimeNanos<0L?0f:Math.min(0.1f,(now-lastFrameTimeNanos)/1e9f);
        lastFrameTimeNanos=now;
        // Cleared before drawing so only this frame's cards can be clicked.
        photoHits.clear();
        drawPage(graphics, leftPageX + leftTextOffsetX, pageY + textOffsetY, leftRange[0], leftRange[1], leftTextAreaWidth, mouseX, mouseY,frameDeltaSeconds);
        drawPage(graphics, rightPageX + textOffsetX, pageY + textOffsetY, rightRange[0], rightRange[1], textAreaWidth, mouseX, mouseY, frameDeltaSeconds);

        // E.g. "2 / 3", centred between the arrows in the button row.
        String indicator = (currentSpread + 1) + " / " + totalSpreads();
        graphics.centeredText(this.font, indicator, this.width / 2, pageY + pageSize + 11, 0xFFFFFFFF);
    }

    /**
     * Draws rows [start, end) top to bottom, advancing by each row's height, the same heights
     * computePageBoundaries used, so the page stays inside its text area.
     */
    private void drawPage(GuiGraphicsExtractor graphics, int textX, int textY, int start, int end, int maxWidth, int mouseX, int mouseY, float frameDeltaSeconds) {
        int lineY = textY;

        for (int i = start; i < end; i++) {
            Row row = rows.get(i);

            if (row.isDayHeading) {
                drawDayHeadingRow(graphics, textX, lineY, maxWidth, row);
                lineY += row.height;
                continue;
            }

            if (row.photoGroup != null) {
                drawPhotoGroupRow(graphics, textX, lineY, row, mouseX, mouseY, frameDeltaSeconds);
                lineY += row.height;

                continue;
            }

            int rowTextX = textX;
            int rowTextWidth = maxWidth;

            if (row.icon != null) {
                // The icon is centred in the 18 px row (1 px down); the text then starts 20 px
                // further right and loses that much width.
                graphics.item(row.icon, textX, lineY + (row.height - ICON_SIZE) / 2);
                rowTextX += ICON_SIZE + ICON_TEXT_GAP;
                rowTextWidth -= ICON_SIZE + ICON_TEXT_GAP;
            }

            String clipped = truncate(this.font, row.text, rowTextWidth);
            // Text sits 4 px down in icon rows and 0 px in plain rows.
            int rowTextY = lineY + (row.height - LINE_HEIGHT) / 2;

            graphics.text(this.font, clipped, rowTextX, rowTextY, TEXT_COLOR, false);

            // Header rows get a 1 px separator along their bottom edge, across the full width.
            if (row.header) graphics.fill(textX, lineY + row.height - 1, textX + maxWidth, lineY + row.height, SEPARATOR_COLOR);

            lineY += row.height;
        }
    }

    private void drawDayHeadingRow(GuiGraphicsExtractor graphics, int textX, int lineY, int maxWidth, Row row) {
        // At scale 1 a heading at the top of a page has lineY = pageY + 30, so lifting by 34 is
        // clamped to pageY, and the date lands at pageY + 28.
        int blockY = Math.max(pageY, lineY - DAY_HEADING_LOGO_LIFT);
        // Centred horizontally: (114 - 110) / 2 puts the logo 2 px in at scale 1.
        int logoX = textX + Math.max(0, (maxWidth - DAY_HEADING_LOGO_WIDTH) / 2);

        graphics.blit(RenderPipelines.GUI_TEXTURED, DAY_HEADING_LOGO, logoX, blockY, 0, 0,
                DAY_HEADING_LOGO_WIDTH, DAY_HEADING_LOGO_HEIGHT,
                DAY_HEADING_LOGO_SOURCE_WIDTH, DAY_HEADING_LOGO_SOURCE_HEIGHT,
                DAY_HEADING_LOGO_SOURCE_WIDTH, DAY_HEADING_LOGO_SOURCE_HEIGHT);

        int textY = blockY + DAY_HEADING_LOGO_HEIGHT + DAY_HEADING_LOGO_GAP;
        String clipped = truncate(this.font, row.text, maxWidth);

        graphics.text(this.font, clipped, textX, textY, TEXT_COLOR, false);
    }

    private void drawPhotoGroupRow(GuiGraphicsExtractor graphics, int groupX, int groupY, Row row, int mouseX, int mouseY, float frameDeltaSeconds) {
        List<WorldJournal.PhotoEntry> group=row.photoGroup;
        // Capped at three by the offset arrays, which match the group size buildRows uses.
        int count=Math.min(group.size(),SCATTER_OFFSET_X_FRAC.length);
        int cardWidth=Math.max(1,Math.round(photoGroupWidth*CARD_WIDTH_FRAC));
        int cardHeight=Math.max(1,Math.round(photoGroupHeight*CARD_HEIGHT_FRAC));
        // Thumbnail area: the card minus its side padding and the caption strip below.
        int thumbnailWidth=Math.max(1,cardWidth-PHOTO_FRAME_SIDE_PADDING*2);
        // At scale 1: 65 - 8 = 57 wide and 53 - 4 - 24 = 25 high.
        int thumbnailHeight=Math.max(1,cardHeight-PHOTO_FRAME_SIDE_PADDING-PHOTO_FRAME_BOTTOM_PADDING);
        int[] cardX=new int[count];
        int[] cardY=new int[count];
        int hoveredIndex=-1;
        // The hover test uses unrotated rectangles; where cards overlap under the mouse, the
        // higher index wins because later matches overwrite.
        for (int i=0;i<count;i++){
            cardX[i]=groupX+Math.round(photoGroupWidth*SCATTER_OFFSET_X_FRAC[i]);
            cardY[i]=groupY+Math.round(photoGroupHeight*SCATTER_OFFSET_Y_FRAC[i]);
            if (mouseX>=cardX[i]&&mouseX<cardX[i]+cardWidth&&mouseY>=cardY[i]&&mouseY<cardY[i]+cardHeight){
                hoveredIndex=i;
            }
        }
        for (int i=0; i<count;i++){
            WorldJournal.PhotoEntry entry=group.get(i);
            // Every other card fades to 0.45 while one card is hovered, and all cards return to 1
            // otherwise.
            float target= (hoveredIndex != -1 && hoveredIndex != i) ? DIMMED_OPACITY : 1f;
            float current= cardOpacity.getOrDefault(entry.fileName,1f);
            // Exponential easing: at 60 fps the delta is about 0.0167 s, giving k of about 0.15
            // per frame. Photos not yet in the map start at full opacity.
            float k = 1f-(float)Math.exp(-OPACITY_EASE_RATE*frameDeltaSeconds);
            current+=(target-current)*k;
            cardOpacity.put(entry.fileName,current);
        }
        // First draw the cards that are not hovered (under), then draw the hovered one on top.
        for (int i=0;i<count;i++){
            if (i==hoveredIndex) continue;
            WorldJournal.PhotoEntry entry=group.get(i);
            // get cannot return null here because the loop above stored a value for every drawn
            // file name.
            drawPhotoCard(graphics, entry,cardX[i],cardY[i],cardWidth,cardHeight,thumbnailWidth,thumbnailHeight,cardOpacity.get(entry.fileName));
        }
        // The hovered card is drawn last so it lies above the cards it overlaps.
        if (hoveredIndex>=0){
            WorldJournal.PhotoEntry entry=group.get(hoveredIndex);
            drawPhotoCard(graphics,entry,cardX[hoveredIndex],cardY[hoveredIndex],cardWidth,cardHeight,thumbnailWidth,thumbnailHeight,cardOpacity.get(entry.fileName));
        }
    }


    // ----- photo rendering -----

    /** Tilt between -4° and 4° derived from the file name, so each photo always leans the same way. */
    private static float rotationDegrees(WorldJournal.PhotoEntry entry){
        // floorMod keeps negative hash codes in 0..8, so the tilt is always a whole number of
        // degrees.
        return Math.floorMod(entry.fileName.hashCode(),9)-4;
    }
    /**
     * Clamps opacity to [0, 1] and replaces the colour's own alpha: 0.45 gives round(114.75) =
     * 115.
     */
    private static int withOpacity(int argb, float opacity){
        int alpha=Math.round(Math.max(0f,Math.min(1f,opacity))*255f);
        return(alpha<<24)|(argb&0x00FFFFFF);
    }
    /**
     * Everything for one card is drawn under a single rotation about the card's centre, pushed and
     * popped so it does not affect later drawing.
     */
    private void drawPhotoCard(GuiGraphicsExtractor graphics, WorldJournal.PhotoEntry entry, int cardX, int cardY, int cardWidth, int cardHeight, int thumbnailWidth, int thumbnailHeight, float opacity){
        Matrix3x2fStack pose=graphics.pose();
        pose.pushMatrix();
        float angleDegrees=rotationDegrees(entry);
        pose.rotateAbout((float)Math.toRadians(angleDegrees),cardX+cardWidth/2f,cardY+cardHeight/2f);
        // Frame border + fill
        graphics.fill(cardX-1,cardY-1,cardX+cardWidth+1,cardY+cardHeight+1,withOpacity(PHOTO_FRAME_BORDER_COLOR,opacity));
        graphics.fill(cardX,cardY,cardX+cardWidth,cardY+cardHeight,withOpacity(PHOTO_FRAME_BG_COLOR,opacity));
        // With no texture, or one of zero size, only the frame and text are drawn.
        PhotoTextureCache.CachedPhoto cached=PhotoTextureCache.resolve(journal, entry);
        if (cached!=null&&cached.width>0&&cached.height>0){
            // This local scale is the thumbnail fit factor, not the book scale. Example: 1920 x
            // 1080 into 57 x 25 gives min(0.0297, 0.0231), so 44 x 25, centred 6 px in.
            float scale=Math.min((float) thumbnailWidth/cached.width,(float) thumbnailHeight/cached.height);
            int drawWidth=Math.max(1,Math.round(cached.width*scale));
            int drawHeight=Math.max(1,Math.round(cached.height*scale));
            int imgX=cardX+PHOTO_FRAME_SIDE_PADDING+(thumbnailWidth-drawWidth)/2;
            int imgY=cardY+PHOTO_FRAME_SIDE_PADDING+(thumbnailHeight-drawHeight)/2;
            // Tinted white at the card's opacity so the photo fades with its frame.
            graphics.blit(RenderPipelines.GUI_TEXTURED,cached.textureId,imgX,imgY,0,0,drawWidth,drawHeight,cached.width,cached.height,cached.width,cached.height,withOpacity(0xFFFFFFFF,opacity));
        }
        int textX=cardX+PHOTO_FRAME_SIDE_PADDING;
        int maxTextWidth=cardWidth-PHOTO_FRAME_SIDE_PADDING*2;
        int titleY=cardY+PHOTO_FRAME_SIDE_PADDING+thumbnailHeight+2;
        boolean hasTitle=!entry.title.isBlank();
        // A blank title shows a placeholder in the caption colour.
        String titleText=hasTitle?entry.title:text("screen.vanilladaytimecounter.photo.title_placeholder","\u270f Add title").getString();
        graphics.text(this.font,truncate(this.font,titleText,maxTextWidth),textX,titleY,withOpacity(hasTitle?TEXT_COLOR:PHOTO_CAPTION_COLOR,opacity),false);
        boolean hasCaption=!entry.caption.isBlank();
        String captionText=hasCaption?entry.caption:text("screen.vanilladaytimecounter.photo.caption_placeholder","\u270f Add description").getString();
        graphics.text(this.font,truncate(this.font,captionText,maxTextWidth),textX,titleY+LINE_HEIGHT,withOpacity(PHOTO_CAPTION_COLOR,opacity),false);
        pose.popMatrix();
        // The hit rectangle is stored unrotated and in draw order, so the hovered card comes last.
        photoHits.add(new PhotoHit(cardX,cardY,cardWidth,cardHeight,entry));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Button 1 is the right mouse button; the list is searched from the end so the topmost
        // card wins, and the editor returns to this screen.
        if (event.button() == 1 && journal != null) {
            for (int i = photoHits.size() - 1; i >= 0; i--) {
                PhotoHit hit = photoHits.get(i);
                if (event.x() >= hit.x && event.x() < hit.x + hit.width && event.y() >= hit.y && event.y() < hit.y + hit.height) {
                    GuiCompat.setScreen(minecraft, new PhotoEditScreen(this, journal, hit.entry));
                    return true;
                }
            }
        }
        // Any other click goes to super so the buttons still work.
        return super.mouseClicked(event, doubleClick);
    }


    /**
     * Returns text unchanged when it fits; otherwise the longest prefix that fits alongside "..."
     * is kept, measured one character at a time. A non-positive width gives an empty string, and
     * when not even one character fits the result is the bare ellipsis, which may exceed maxWidth.
     */
    private static String truncate(Font font, String text, int maxWidth) {
        if (maxWidth <= 0) return "";
        if (font.width(text) <= maxWidth) return text;

        String ellipsis = "...";
        int ellipsisWidth = font.width(ellipsis);
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < text.length(); i++) {
            String candidate = builder.toString() + text.charAt(i);

            if (font.width(candidate) + ellipsisWidth > maxWidth) break;

            builder.append(text.charAt(i));
        }

        return builder + ellipsis;
    }

    @Override
    public void onClose() {
        // Returns to the parent screen; without a client nothing happens.
        if (this.minecraft != null) GuiCompat.setScreen(minecraft, this.parent);
    }

    /**
     * E.g. "minecraft:oak_log" becomes "Oak log": the namespace is dropped, underscores become
     * spaces and only the first letter is upper-cased.
     */
    private static String prettifyItemId(String itemId) {
        String name = itemId.contains(":") ? itemId.substring(itemId.indexOf(':') + 1) : itemId;
        name = name.replace('_', ' ');

        if (name.isEmpty()) return name;

        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static Component text(String key, String fallback, Object... args) {
        // The fallback shows when the key has no translation; args fill its %s placeholders.
        return Component.translatableWithFallback(key, fallback, args);
    }

    /**
     * One line of the book, with a fixed height that both paging and drawing rely on. drawPage
     * treats it as a day heading when isDayHeading is set, as photos when photoGroup is non-null,
     * and as text with an optional icon and header separator otherwise.
     */
    private static final class Row {
        final String text;
        final boolean header;
        /**
         * Set for header and section-label rows so paging does not leave them last on a page.
         */
        final boolean keepWithFollowing;
        final ItemStack icon;
        final List<WorldJournal.PhotoEntry> photoGroup;
        final int height;
        /**
         * Set by buildRows after construction on every day heading but the first, so that row
         * starts a new page.
         */
        boolean startsNewPage;
        boolean isDayHeading;

        private Row(String text, boolean header, boolean keepWithFollowing, ItemStack icon, List<WorldJournal.PhotoEntry> photoGroup, int height) {
            this.text = text;
            this.header = header;
            this.keepWithFollowing = keepWithFollowing;
            this.icon = icon;
            this.photoGroup = photoGroup;
            this.height = height;
        }

        static Row plain(String text) {
            return new Row(text, false, false, null, null, LINE_HEIGHT);
        }

        /**
         * Builds the same row as plain.
         */
        static Row of(String text) {
            return new Row(text, false, false, null, null, LINE_HEIGHT);
        }

        static Row of(String text, ItemStack icon) {
            // A null icon gives a row of plain-text height.
            return new Row(text, false, false, icon, null, icon != null ? ICON_ROW_HEIGHT : LINE_HEIGHT);
        }

        static Row header(String text) {
            return new Row(text, true, true, null, null, LINE_HEIGHT);
        }

        static Row sectionLabel(String text) {
            return new Row(text, false, true, null, null, LINE_HEIGHT);
        }

        static Row material(String text, ItemStack icon) {
            return new Row(text, false, false, icon, null, icon != null ? ICON_ROW_HEIGHT : LINE_HEIGHT);
        }

        static Row dayHeading(String text) {
            Row row = new Row(text, false, false, null, null, DAY_HEADING_ROW_HEIGHT);
            row.isDayHeading = true;

            return row;
        }

        /**
         * The text is empty and the height comes from the caller.
         */
        static Row photoGroup(List<WorldJournal.PhotoEntry> group, int rowHeight) {
            return new Row("", false, false, null, group, rowHeight);
        }
    }

    /**
     * The screen rectangle of one drawn photo card, without its tilt, and its entry, read by
     * mouseClicked.
     */
    private static final class PhotoHit {
        final int x;
        final int y;
        final int width;
        final int height;
        final WorldJournal.PhotoEntry entry;

        PhotoHit(int x, int y, int width, int height, WorldJournal.PhotoEntry entry) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.entry = entry;
        }
    }
}
