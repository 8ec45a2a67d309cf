package dev.dorletro.vanilladaytimecounter.client;

import dev.dorletro.vanilladaytimecounter.api.v1.DayTimeEvents;
import dev.dorletro.vanilladaytimecounter.api.v1.JournalEntry;
import dev.dorletro.vanilladaytimecounter.api.v1.WeatherRecord;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * The in-game world journal: day-stamped events about the player's world,
 * with a named era per dimension. The player writes entries manually and the
 * mod writes auto-filled entries. Gathered materials get their own per-day
 * tally ({@link #materialsByDay}), kept apart from the text events.
 * Client-side data, one file per world (see {@link WorldIdentity}).
 */
final class WorldJournal {

    /** Dimension keys used for eras. */
    public static final String DIMENSION_OVERWORLD = "overworld";
    public static final String DIMENSION_NETHER = "nether";
    public static final String DIMENSION_END = "end";

    private static final String DIRECTORY_NAME = "vanilladaytimecounter/worlds";

    /** One day-stamped entry in the journal. */
    public static final class JournalEvent {
        public final long day;
        /**
         * Non-null for entries written automatically by the mod, used to
         * write each of them only once. Null for anything the player wrote
         * by hand.
         */
        public final String autoId;
        public final String text;
        /**
         * Translation data for rebuilding the text of an auto entry;
         * {@link #text} is the fallback. Null for free-text events.
         */
        public String templateKey;
        public String templateFallback;
        public String templateExtra1;
        public String templateExtra2;
        public boolean estimatedDaySuffix;
        /** Optional icon id; null when the entry has none. */
        public final String icon;

        JournalEvent(long day, String autoId, String text) {
            this(day, autoId, text, null, null, null, null, false, null);
        }

        JournalEvent(long day, String autoId, String text, String templateKey, String templateFallback,
                String templateExtra1, String templateExtra2, boolean estimatedDaySuffix, String icon) {
            this.day = day;
            this.autoId = autoId;
            this.text = text;
            this.templateKey = templateKey;
            this.templateFallback = templateFallback;
            this.templateExtra1 = templateExtra1;
            this.templateExtra2 = templateExtra2;
            this.estimatedDaySuffix = estimatedDaySuffix;
            this.icon = icon;
        }

        /** Replaces the translation data of this event as one unit. */
        void applyTemplate(String templateKey, String templateFallback,
                String templateExtra1, String templateExtra2, boolean estimatedDaySuffix) {
            this.templateKey = templateKey;
            this.templateFallback = templateFallback;
            this.templateExtra1 = templateExtra1;
            this.templateExtra2 = templateExtra2;
            this.estimatedDaySuffix = estimatedDaySuffix;
        }
    }

    /** One raid as the journal recorded it that day (see {@link #recordRaid}). */
    public static final class RaidEntry {
        public final long day;
        public final Boolean victory;

        RaidEntry(long day, Boolean victory) {
            this.day = day;
            this.victory = victory;
        }
    }

    /** One villager trade as the journal recorded it that day: item id and amount. */
    public static final class TradeEntry {
        public final long day;
        public final String itemId;
        public final int amount;

        TradeEntry(long day, String itemId, int amount) {
            this.day = day;
            this.itemId = itemId;
            this.amount = amount;
        }
    }

    /** One vanilla advancement completion as the journal recorded it that day. */
    public static final class AdvancementEntry {
        public final long day;
        public final String advancementId;

        AdvancementEntry(long day, String advancementId) {
            this.day = day;
            this.advancementId = advancementId;
        }
    }

    /**
     * One screenshot copied into the journal (see {@link #addPhoto}).
     * {@link #fileName} is the plain name of the .png in this world's photo
     * folder (see {@link WorldJournal#photoDir}). {@link #title} and
     * {@link #caption} are free text.
     */
    public static final class PhotoEntry {
        public final long day;
        public final double x;
        public final double y;
        public final double z;
        public final String dimensionKey;
        public final String fileName;
        public String title;
        public String caption;

        PhotoEntry(long day, double x, double y, double z, String dimensionKey,
                String fileName, String title, String caption) {
            this.day = day;
            this.x = x;
            this.y = y;
            this.z = z;
            this.dimensionKey = dimensionKey;
            this.fileName = fileName;
            this.title = title;
            this.caption = caption;
        }
    }

    /** Whether it rained and/or thundered on one day. */
    public static final class WeatherEntry {
        public final long day;
        public final boolean rained;
        public final boolean thundered;

        WeatherEntry(long day, boolean rained, boolean thundered) {
            this.day = day;
            this.rained = rained;
            this.thundered = thundered;
        }
    }

    final Path filePath;
    /** Per-dimension era names. */
    final Map<String, String> eraNames = new LinkedHashMap<>();
    /**
     * Invariant: autoIds holds exactly the autoIds of the auto events in this list. Every path
     * that adds or drops an auto event must update both, or duplicate auto entries get written or
     * old ones are never written again.
     */
    final List<JournalEvent> events = new ArrayList<>();
    /** The {@link JournalEvent#autoId}s of the auto events in the journal. */
    final Set<String> autoIds = new HashSet<>();
    /**
     * Per-day gathered-materials tally: {@code day → {itemId → count}}.
     * Deliberately NOT part of {@link #events} — see the class doc.
     */
    final SortedMap<Long, Map<String, Integer>> materialsByDay = new TreeMap<>();
    /** Deaths as day stamps; the survival streaks are derived from these. */
    final List<Long> deathDays = new ArrayList<>();
    /** Raid log. */
    final List<RaidEntry> raidEntries = new ArrayList<>();
    /** Villager trades. */
    final List<TradeEntry> trades = new ArrayList<>();
    /** Vanilla advancement completions. */
    final List<AdvancementEntry> advancementCompletions = new ArrayList<>();
    /** Photos copied into the journal — see {@link #addPhoto}. */
    final List<PhotoEntry> photos = new ArrayList<>();
    /** One weather record per day, merged by {@link #recordWeather}. */
    final SortedMap<Long, WeatherEntry> weatherByDay = new TreeMap<>();

    /* ---------------- custom counters ----------------- */
    /** {@code day → {counterId → count}}, same shape as {@link #materialsByDay}. */
    final SortedMap<Long, Map<String, Integer>> countersByDay = new TreeMap<>();

    private final Path photoDir;
    /** Set when the journal file comes from a newer format than this build knows. */
    boolean readOnlyDueToNewerFormat;

    WorldJournal(Path filePath) {
        this.filePath = filePath;
        // Photos live in a "photos" folder next to the journal file, one subfolder per file stem.
        this.photoDir = filePath.resolveSibling("photos").resolve(JournalStorage.fileStem(filePath));
        // Era names start in the fixed order overworld, nether, end, translated in the language
        // active when the journal is built.
        eraNames.put(DIMENSION_OVERWORLD, defaultEraName(DIMENSION_OVERWORLD, "Overworld Era"));
        eraNames.put(DIMENSION_NETHER, defaultEraName(DIMENSION_NETHER, "Nether Era"));
        eraNames.put(DIMENSION_END, defaultEraName(DIMENSION_END, "End Era"));
    }

    private static String defaultEraName(String dimensionKey, String fallback) {
        // Translated default era name, with an English fallback.
        return Component.translatableWithFallback(
                "screen.vanilladaytimecounter.era.default." + dimensionKey, fallback).getString();
    }

    /* ---------------- persistence ----------------- */

    /** Directory holding one journal file per world (inside the config directory). */
    static Path directory() {
        return FabricLoader.getInstance().getConfigDir().resolve(DIRECTORY_NAME);
    }

    /** Load the journal for a world from its file in {@link #directory()}. */
    public static WorldJournal loadFor(WorldIdentity identity) {
        Path file = directory().resolve(identity.fileName());
        return JournalStorage.load(file);
    }

    /** Rewrite the journal file on disk. */
    public void save() {
        JournalStorage.write(this);
    }

    /**
     * Fold another journal's data into this one. Dedup rules: auto-events by
     * their {@link JournalEvent#autoId}; era names only where this journal
     * still carries the untouched default. Material and counter tallies are
     * summed.
     */
    void mergeFrom(WorldJournal other) {
        // Each default is recomputed in the current language. A default stored under another
        // language does not match, so it counts as a renamed era and is kept.
        Map<String, String> defaultEraFallbacks = Map.of(
                DIMENSION_OVERWORLD, "Overworld Era",
                DIMENSION_NETHER, "Nether Era",
                DIMENSION_END, "End Era");
        for (String dim : new String[]{DIMENSION_OVERWORLD, DIMENSION_NETHER, DIMENSION_END}) {
            String defaultName = defaultEraName(dim, defaultEraFallbacks.get(dim));
            String current = eraNames.get(dim);
            String incoming = other.eraNames.get(dim);
            // An incoming era replaces only an untouched default, and only when it is non-null and
            // not blank. A name the player chose here always wins.
            if (defaultName.equals(current) && incoming != null && !incoming.isBlank()) {
                eraNames.put(dim, incoming);
            }
        }
        // Auto events are skipped when their autoId is already present. Manual events have no key,
        // so they are always appended, and merging the same journal twice duplicates them. Added
        // events are the other journal's objects, not copies.
        for (JournalEvent ev : other.events) {
            if (ev.autoId != null && hasAutoEvent(ev.autoId)) {
                continue;
            }
            events.add(ev);
            if (ev.autoId != null) {
                // Recording the id here also drops later duplicates within other.events itself.
                autoIds.add(ev.autoId);
            }
        }
        // Tallies are summed, not replaced. For example, 10 oak logs here plus 5 in other on the
        // same day gives 15.
        for (Map.Entry<Long, Map<String, Integer>> day : other.materialsByDay.entrySet()) {
            Map<String, Integer> target = materialsByDay.computeIfAbsent(day.getKey(), d -> new LinkedHashMap<>());
            for (Map.Entry<String, Integer> item : day.getValue().entrySet()) {
                target.merge(item.getKey(), item.getValue(), Integer::sum);
            }
        }
        for (Map.Entry<Long, Map<String, Integer>> day : other.countersByDay.entrySet()) {
            Map<String, Integer> target = countersByDay.computeIfAbsent(day.getKey(), d -> new LinkedHashMap<>());
            for (Map.Entry<String, Integer> counter : day.getValue().entrySet()) {
                target.merge(counter.getKey(), counter.getValue(), Integer::sum);
            }
        }
        // These lists are appended without any duplicate check.
        deathDays.addAll(other.deathDays);
        raidEntries.addAll(other.raidEntries);
        trades.addAll(other.trades);
        advancementCompletions.addAll(other.advancementCompletions);
        photos.addAll(other.photos);
        // For a day present in both journals, other's weather record replaces this one as is. It
        // is not OR-combined the way recordWeather combines records.
        weatherByDay.putAll(other.weatherByDay);
    }

    /* ---------------- eras ----------------- */

    /** The era name for this dimension, or {@code ""} if there is none. */
    public String getEraName(String dimensionKey) {
        // Unknown dimension keys read as "", the same as an era explicitly set to empty.
        return eraNames.getOrDefault(dimensionKey, "");
    }

    /** Rename a dimension's era (null is stored as an empty name). */
    public void setEraName(String dimensionKey, String name) {
        // Null becomes "" before storing and encoding, so the map and the log never hold null.
        String normalized = name == null ? "" : name;
        eraNames.put(dimensionKey, normalized);
        // Era renames are appended to the log like every other change.
        JournalStorage.append(this, JournalStorage.encodeEra(dimensionKey, normalized));
    }

    /* ---------------- events ----------------- */

    /** Is an auto event with this {@link JournalEvent#autoId} already in the journal? */
    public boolean hasAutoEvent(String autoId) {
        return autoIds.contains(autoId);
    }

    /**
     * Write an auto-filled entry, unless one with the same autoId already
     * exists. Returns whether a new entry was actually written.
     */
    public boolean addAutoEvent(String autoId, long day, String text) {
        return addAutoEvent(autoId, day, text, null);
    }

    /** Same as {@link #addAutoEvent(String, long, String)}, with an icon. */
    public boolean addAutoEvent(String autoId, long day, String text, String icon) {
        return addAutoEventInternal(autoId, day, text, null, null, null, null, false, icon);
    }

    /**
     * Same as {@link #addAutoEvent(String, long, String)}, but the entry also
     * carries translation data (see {@link JournalEvent#templateKey});
     * {@code text} is the fallback.
     */
    public boolean addAutoEvent(String autoId, long day, String text,
            String templateKey, String templateFallback, String templateExtra1, String templateExtra2,
            boolean estimatedDaySuffix) {
        return addAutoEventInternal(autoId, day, text, templateKey, templateFallback, templateExtra1,
                templateExtra2, estimatedDaySuffix, null);
    }

    private boolean addAutoEventInternal(String autoId, long day, String text,
            String templateKey, String templateFallback, String templateExtra1, String templateExtra2,
            boolean estimatedDaySuffix, String icon) {
        // At most one entry per autoId. A repeat call returns false and neither logs nor notifies.
        if (hasAutoEvent(autoId)) {
            return false;
        }
        JournalEvent created = new JournalEvent(day, autoId, text,
                templateKey, templateFallback, templateExtra1, templateExtra2, estimatedDaySuffix, icon);
        // Memory is updated first, then the record is appended, and listeners hear of the entry
        // only after it has been persisted.
        events.add(created);
        autoIds.add(autoId);
        JournalStorage.append(this, JournalStorage.encodeEvent(created));
        notifyEventLogged(created);
        return true;
    }

    /** Player-written entry — may repeat, has no autoId. */
    public void addManualEvent(long day, String text) {
        // Manual entries carry no autoId, so they never touch autoIds and may repeat freely.
        JournalEvent created = new JournalEvent(day, null, text);
        events.add(created);
        JournalStorage.append(this, JournalStorage.encodeEvent(created));
        notifyEventLogged(created);
    }

    /** How many journal lines a given in-game day has across all categories. */
    public int countEntriesForDay(long day) {
        // Material and counter tallies count one line per distinct id, not per amount. For
        // example, 64 oak logs and 3 cobblestone on one day add 2.
        int count = 0;
        for (JournalEvent event : events) {
            if (event.day == day) {
                count++;
            }
        }
        Map<String, Integer> mats = materialsByDay.get(day);
        if (mats != null) {
            count += mats.size();
        }
        Map<String, Integer> counters = countersByDay.get(day);
        if (counters != null) {
            count += counters.size();
        }
        count += countMatching(deathDays, day);
        count += raidCount(day);
        for (TradeEntry trade : trades) {
            if (trade.day == day) {
                count++;
            }
        }
        for (AdvancementEntry advancement : advancementCompletions) {
            if (advancement.day == day) {
                count++;
            }
        }
        for (PhotoEntry photo : photos) {
            if (photo.day == day) {
                count++;
            }
        }
        // One weather line per day whenever any was recorded.
        if (weatherByDay.containsKey(day)) {
            count++;
        }
        return count;
    }

    /** Drop everything recorded for one in-game day. */
    public void removeDay(long day) {
        // Auto ids of removed events are dropped too, so those auto entries can be written again
        // later.
        events.removeIf(ev -> {
            boolean match = ev.day == day;
            if (match && ev.autoId != null) {
                autoIds.remove(ev.autoId);
            }
            return match;
        });
        materialsByDay.remove(day);
        countersByDay.remove(day);
        deathDays.removeIf(value -> value == day);
        raidEntries.removeIf(entry -> entry.day == day);
        trades.removeIf(trade -> trade.day == day);
        advancementCompletions.removeIf(entry -> entry.day == day);
        photos.removeIf(photo -> {
            boolean match = photo.day == day;
            // The photo file is deleted while the list is filtered, before the rewritten journal
            // is saved.
            if (match) {
                deletePhotoFile(photo);
            }
            return match;
        });
        weatherByDay.remove(day);
        // Removal is persisted by a full rewrite through save(), not an append. Listeners run only
        // after the save.
        save();
        DayTimeEvents.JOURNAL_DAY_REMOVED.forEach(listener -> listener.onJournalDayRemoved(day));
    }

    /** Drop the entire journal including every photo file. */
    public void clearAll() {
        // Era names are left as they are. Clearing autoIds lets every auto entry fire again.
        events.clear();
        autoIds.clear();
        materialsByDay.clear();
        countersByDay.clear();
        deathDays.clear();
        raidEntries.clear();
        trades.clear();
        advancementCompletions.clear();
        for (PhotoEntry photo : photos) {
            deletePhotoFile(photo);
        }
        photos.clear();
        weatherByDay.clear();
        save();
        DayTimeEvents.JOURNAL_CLEARED.forEach(DayTimeEvents.JournalCleared::onJournalCleared);
    }

    private void deletePhotoFile(PhotoEntry photo) {
        // The cached texture is released before the file is deleted. A failed delete is only
        // logged, and the entry is still removed from the journal.
        PhotoTextureCache.release(photoDir, photo.fileName); // release the cached texture first
        try {
            Files.deleteIfExists(photoDir.resolve(photo.fileName));
        } catch (IOException e) {
            System.err.println("[Vanilla DayTime Counter] Could not delete photo file: " + e.getMessage());
        }
    }

    private static void notifyEventLogged(JournalEvent event) {
        // Listeners get the raw fallback text and icon. Template data is not passed on.
        DayTimeEvents.JOURNAL_EVENT_LOGGED.forEach(listener -> listener.onJournalEventLogged(
                JournalEntry.fromRaw(event.day, event.text, event.autoId, event.icon)));
    }

    /** Delete a player-written entry (by its position in {@link #listEvents}). */
    public void removeEvent(int index) {
        // The index refers to the day-sorted view from listEvents, not to the order of the events
        // list.
        List<JournalEvent> sorted = listEvents();
        if (index < 0 || index >= sorted.size()) {
            return;
        }
        JournalEvent victim = sorted.get(index);
        // Auto-filled entries can't be deleted this way.
        if (victim.autoId != null) {
            return;
        }
        // JournalEvent does not override equals, so this removes exactly the chosen object even if
        // another entry has the same day and text.
        events.remove(victim);
        save();
    }

    /** All events sorted by day (latest last). */
    public List<JournalEvent> listEvents() {
        List<JournalEvent> sorted = new ArrayList<>(events);
        // List.sort is stable, so entries on the same day keep the order they were added in.
        sorted.sort(Comparator.comparingLong(event -> event.day));
        return sorted;
    }

    /* ---------------- materials ----------------- */

    /**
     * Add {@code delta} gathered instances of {@code itemId} to a day's tally
     * (see {@link #materialsByDay} — NOT a text event). Persisted right away.
     */
    public void addMaterial(long day, String itemId, int delta) {
        // Zero and negative deltas are ignored entirely: no tally change, no log record, no event.
        if (delta <= 0) {
            return;
        }
        materialsByDay.computeIfAbsent(day, d -> new LinkedHashMap<>()).merge(itemId, delta, Integer::sum);
        JournalStorage.append(this, JournalStorage.encodeMaterial(day, itemId, delta));
        // An id that fails to parse is still tallied and persisted. It is only withheld from
        // listeners.
        Identifier gatheredItemId = Identifier.tryParse(itemId);
        if (gatheredItemId != null) {
            // Only item ids that parse are passed on to listeners.
            DayTimeEvents.MATERIAL_COLLECTED.forEach(listener -> listener.onMaterialCollected(gatheredItemId, delta, day));
        }
    }

    /** Live view of the per-day material tallies — read-only by convention. */
    public SortedMap<Long, Map<String, Integer>> getMaterialLog() {
        // This is the internal map itself, so a caller that writes to it changes the journal
        // without logging the change.
        return materialsByDay;
    }

    /* ---------------- custom counters ----------------- */

    /** Add {@code delta} occurrences of {@code counterId} to a day's tally. */
    public void addCustomCounter(long day, String counterId, int delta) {
        // Zero and negative deltas are ignored, as in addMaterial, so a counter never goes down.
        if (delta <= 0) {
            return;
        }
        countersByDay.computeIfAbsent(day, d -> new LinkedHashMap<>()).merge(counterId, delta, Integer::sum);
        JournalStorage.append(this, JournalStorage.encodeCounter(day, counterId, delta));
    }

    /** Total occurrences of one counter across the whole journal — 0 when there are none yet. */
    public int customCounterCount(String counterId) {
        int total = 0;
        for (Map<String, Integer> perDay : countersByDay.values()) {
            Integer count = perDay.get(counterId);
            if (count != null) {
                total += count;
            }
        }
        return total;
    }

    /** Occurrences of one counter on one specific in-game day. */
    public int customCounterCount(String counterId, long day) {
        Map<String, Integer> perDay = countersByDay.get(day);
        // A missing day and a missing counter both read as 0.
        return perDay == null ? 0 : perDay.getOrDefault(counterId, 0);
    }

    /* ---------------- deaths ----------------- */

    /** Record a player death on the given in-game day (journal + persistence). */
    public void recordDeath(long day) {
        deathDays.add(day);
        JournalStorage.append(this, JournalStorage.encodeDeath(day));
    }

    /** Record one raid occurrence. */
    public void recordRaid(long day, boolean victory) {
        RaidEntry entry = new RaidEntry(day, victory);
        raidEntries.add(entry);
        JournalStorage.append(this, JournalStorage.encodeRaid(entry));
    }

    /** Record one villager trade. */
    public void recordTrade(long day, String itemId, int amount) {
        TradeEntry entry = new TradeEntry(day, itemId, amount);
        trades.add(entry);
        JournalStorage.append(this, JournalStorage.encodeTrade(entry));
    }

    /** Record one vanilla advancement completion (see {@link AdvancementEntry}). */
    public void recordAdvancement(long day, String advancementId) {
        AdvancementEntry entry = new AdvancementEntry(day, advancementId);
        advancementCompletions.add(entry);
        JournalStorage.append(this, JournalStorage.encodeAdvancement(entry));
    }

    /* ---------------- photos ----------------- */

    /**
     * Copy a screenshot into this world's photo folder and log the photo
     * entry. Returns the new entry, or null when the file copy failed.
     */
    public PhotoEntry addPhoto(long day, double x, double y, double z,
                               String dimensionKey, Path sourceScreenshot) {
        // System.nanoTime makes names unique among photos taken on the same day. The day in the
        // name only helps with sorting and reading.
        String fileName = "photo_" + day + "_" + System.nanoTime() + ".png";
        try {
            // The folder is created on first use. On failure nothing is added to the journal,
            // logged or announced, and null is returned.
            Files.createDirectories(photoDir);
            Files.copy(sourceScreenshot, photoDir.resolve(fileName),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            System.err.println("[Vanilla DayTime Counter] Could not copy screenshot into journal: " + e.getMessage());
            return null;
        }
        // A new photo starts with an empty title and caption.
        PhotoEntry entry = new PhotoEntry(day, x, y, z, dimensionKey, fileName, "", "");
        photos.add(entry);
        JournalStorage.append(this, JournalStorage.encodePhoto(entry));
        DayTimeEvents.PHOTO_CAPTURED.forEach(listener -> listener.onPhotoCaptured(day, x, y, z, dimensionKey));
        return entry;
    }

    /** This world's photo folder. */
    Path photoDir() {
        return photoDir;
    }

    /**
     * Record one day's weather. Rain and thunder are merged with what the day
     * already has; only a change is logged and announced.
     */
    public void recordWeather(long day, boolean raining, boolean thundering) {
        WeatherEntry existing = weatherByDay.get(day);
        // Flags only accumulate within a day. Once rain or thunder is seen, later calls cannot
        // clear it. For example, day 5 holds (rain, no thunder); a call with (false, true) stores
        // (true, true); a later call with (false, false) changes nothing.
        boolean rainEvidence = raining || existing != null && existing.rained;
        boolean thunderEvidence = thundering || existing != null && existing.thundered;
        // An unchanged merged record returns early, so repeated polling writes nothing. A first
        // call for a day always stores a record, even one with both flags false.
        if (existing != null && existing.rained == rainEvidence && existing.thundered == thunderEvidence) {
            return;
        }

        WeatherEntry entry = new WeatherEntry(day, rainEvidence, thunderEvidence);
        weatherByDay.put(day, entry);
        JournalStorage.append(this, JournalStorage.encodeWeather(entry));
        DayTimeEvents.WEATHER_CHANGED.forEach(listener -> listener.onWeatherChanged(day,
                new WeatherRecord(day, rainEvidence, thunderEvidence)));
    }

    /** The recorded weather for this day, or null. */
    public WeatherEntry getWeather(long day) {
        return weatherByDay.get(day);
    }

    /** All photos sorted by day (oldest first). */
    public List<PhotoEntry> listPhotos() {
        List<PhotoEntry> sorted = new ArrayList<>(photos);
        sorted.sort(Comparator.comparingLong(photo -> photo.day));
        return sorted;
    }

    /** All photos taken on one in-game day. */
    public List<PhotoEntry> listPhotos(long day) {
        List<PhotoEntry> result = new ArrayList<>();
        for (PhotoEntry photo : photos) {
            if (photo.day == day) {
                result.add(photo);
            }
        }
        return result;
    }

    /** Total deaths logged so far. */
    public int deathCount() {
        return deathDays.size();
    }

    /** Deaths on one specific day. */
    public int deathCount(long day) {
        return countMatching(deathDays, day);
    }

    /**
     * Days since the last death (or since day 0 without any); dying on the
     * current day resets it to 0.
     */
    public long currentSurvivalStreak(long currentDay) {
        // The search starts at 0, so deaths on negative days are ignored and day 0 is the
        // baseline. For example, deaths on days 3 and 10 with currentDay 15 give 5.
        long lastDeath = 0;
        for (long death : deathDays) {
            lastDeath = Math.max(lastDeath, death);
        }
        // The result is clamped to 0 when currentDay lies before the last death.
        return Math.max(0, currentDay - lastDeath);
    }

    /** The longest streak between two deaths (or from day 0) so far. */
    public long longestSurvivalStreak(long currentDay) {
        // A copy is sorted, so deathDays keeps its recorded order. Gaps are measured from day 0 to
        // the first death, between consecutive deaths, and from the last death to currentDay. For
        // example, deaths on 3 and 10 with currentDay 15 give gaps 3, 7 and 5, so the result is 7.
        // Two deaths on the same day form a gap of 0.
        List<Long> sorted = new ArrayList<>(deathDays);
        sorted.sort(Comparator.naturalOrder());
        long longest = 0;
        long previous = 0;
        for (long death : sorted) {
            longest = Math.max(longest, death - previous);
            previous = death;
        }
        // The ongoing streak counts as well, so a player who has never died gets currentDay.
        return Math.max(longest, currentDay - previous);
    }

    /** Raid occurrences logged so far. */
    public int raidCount() {
        return raidEntries.size();
    }

    /** Raid occurrences on one specific in-game day. */
    public int raidCount(long day) {
        int count = 0;
        for (RaidEntry entry : raidEntries) {
            if (entry.day == day) {
                count++;
            }
        }
        return count;
    }

    /** All raid occurrences sorted by day. */
    public List<RaidEntry> listRaids() {
        List<RaidEntry> sorted = new ArrayList<>(raidEntries);
        sorted.sort(Comparator.comparingLong(entry -> entry.day));
        return sorted;
    }

    /** Raid occurrences on one specific in-game day. */
    public List<RaidEntry> listRaids(long day) {
        List<RaidEntry> result = new ArrayList<>();
        for (RaidEntry entry : raidEntries) {
            if (entry.day == day) {
                result.add(entry);
            }
        }
        return result;
    }

    /** Villager trades logged so far. */
    public int tradeCount() {
        return trades.size();
    }

    /** Villager trades on one specific in-game day. */
    public int tradeCount(long day) {
        int count = 0;
        for (TradeEntry trade : trades) {
            if (trade.day == day) {
                count++;
            }
        }
        return count;
    }

    /** All trades sorted by day. */
    public List<TradeEntry> listTrades() {
        List<TradeEntry> sorted = new ArrayList<>(trades);
        sorted.sort(Comparator.comparingLong(trade -> trade.day));
        return sorted;
    }

    /** Trades on one specific in-game day. */
    public List<TradeEntry> listTrades(long day) {
        List<TradeEntry> result = new ArrayList<>();
        for (TradeEntry trade : trades) {
            if (trade.day == day) {
                result.add(trade);
            }
        }
        return result;
    }

    /** Vanilla advancement completions logged so far. */
    public int advancementCount() {
        return advancementCompletions.size();
    }

    public int advancementCount(long day) {
        int count = 0;
        for (AdvancementEntry entry : advancementCompletions) {
            if (entry.day == day) {
                count++;
            }
        }
        return count;
    }

    /** All vanilla advancements sorted by day. */
    public List<AdvancementEntry> listAdvancementCompletions() {
        List<AdvancementEntry> sorted = new ArrayList<>(advancementCompletions);
        sorted.sort(Comparator.comparingLong(entry -> entry.day));
        return sorted;
    }

    /** Vanilla advancement completions on one specific in-game day. */
    public List<AdvancementEntry> listAdvancementCompletions(long day) {
        List<AdvancementEntry> result = new ArrayList<>();
        for (AdvancementEntry entry : advancementCompletions) {
            if (entry.day == day) {
                result.add(entry);
            }
        }
        return result;
    }

    private static int countMatching(List<Long> days, long day) {
        int count = 0;
        for (long value : days) {
            if (value == day) {
                count++;
            }
        }
        return count;
    }
}
