/*
 * Turns a WorldJournal into tab-separated text records and back. load reads the file line by line:
 * the first line, when it carries the header prefix, sets readOnlyDueToNewerFormat, and every
 * other line is unescaped and sorted by its kind into the journal's collections. write rebuilds
 * the whole file from the journal in a fixed order of kinds, while append adds one record already
 * built by an encode method. Both do nothing once load has marked the journal read-only. The
 * encode methods and readRecord must agree on each kind's field order.
 */
package dev.dorletro.vanilladaytimecounter.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;

/**
 * The journal file of one world: UTF-8 text, a first line naming the format version, then one
 * record a line. A record is its kind and its fields, separated by tabs. Backslash, tab and line
 * breaks inside a field are escaped, and {@code \N} stands for a missing value.
 */
final class JournalStorage {

    /** The newest format this build reads and writes. */
    static final int FORMAT_VERSION = 1;

    /**
     * The header line is this prefix followed by the format number; load only looks for it on the
     * first line.
     */
    private static final String HEADER_PREFIX = "vanilladaytimecounter-journal\t";
    /**
     * Because escape doubles every real backslash, a stored field whose text is a backslash and N
     * is written with two backslashes, so it never matches this null marker.
     */
    private static final String NULL_FIELD = "\\N";

    private JournalStorage() {
    }

    /** The journal file's name without ".txt"; it names the world's photo folder. */
    static String fileStem(Path file) {
        // For example "World.txt" gives "World"; a name without that ending is returned unchanged.
        String name = file.getFileName().toString();
        return name.endsWith(".txt") ? name.substring(0, name.length() - ".txt".length()) : name;
    }

    /**
     * Reads the journal stored at {@code file}; a missing file gives an empty journal for that path.
     * A line that cannot be read is skipped and reported, and the rest loads.
     */
    static WorldJournal load(Path file) {
        // The journal keeps the path even when nothing is read, so a later write or append creates
        // the file there.
        WorldJournal journal = new WorldJournal(file);
        if (!Files.exists(file)) {
            return journal;
        }
        String content;
        try {
            content = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            // A read failure is logged and leaves the journal empty instead of throwing into the
            // caller.
            System.err.println("[Vanilla DayTime Counter] Could not read world journal " + file + ": " + exception.getMessage());
            return journal;
        }
        // Lines are split on the newline alone; escape writes line breaks inside fields as
        // two-character sequences, so every real newline ends a record.
        String[] lines = content.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Blank lines are skipped but still counted by i, so the line number in the skip
            // message matches the file.
            if (line.isEmpty()) {
                continue;
            }
            try {
                // A header-like line anywhere but first falls through to readRecord, where its
                // kind is unknown and it is skipped with a report.
                if (i == 0 && line.startsWith(HEADER_PREFIX)) {
                    // A newer file is read as far as this build understands it and is never written.
                    int version = Integer.parseInt(line.substring(HEADER_PREFIX.length()).trim());
                    // A version equal to or below FORMAT_VERSION stays writable; a malformed
                    // number throws NumberFormatException, which the catch below reports, leaving
                    // the flag unchanged.
                    journal.readOnlyDueToNewerFormat = version > FORMAT_VERSION;
                } else {
                    // The limit -1 keeps trailing empty fields, so a record ending in an empty
                    // string still has its last index; escaped tabs are a backslash and t, so they
                    // do not split.
                    readRecord(journal, line.split("\t", -1));
                }
            } catch (RuntimeException exception) {
                // Any RuntimeException, such as a missing field index, a bad number or an unknown
                // kind, costs only this line.
                System.err.println("[Vanilla DayTime Counter] Skipping unreadable line " + (i + 1) + " of world journal " + file + ": " + exception);
            }
        }
        return journal;
    }

    private static void readRecord(WorldJournal journal, String[] raw) {
        // Every field, the kind included, is unescaped first, so a null marker becomes null, and a
        // kind written as the marker makes the string switch throw.
        String[] f = new String[raw.length];
        for (int i = 0; i < raw.length; i++) {
            f[i] = unescape(raw[i]);
        }
        switch (f[0]) {
            case "era" -> journal.eraNames.put(f[1], f[2]);
            case "event" -> {
                // Field positions follow encodeEvent: day, autoId, text, then the four template
                // fields, the estimated-day flag at index 8 and the icon at index 9; the template
                // values go through applyTemplate rather than the constructor.
                WorldJournal.JournalEvent event = new WorldJournal.JournalEvent(Long.parseLong(f[1]), f[2], f[3],
                        null, null, null, null, false, f[9]);
                event.applyTemplate(f[4], f[5], f[6], f[7], Boolean.parseBoolean(f[8]));
                journal.events.add(event);
                // The auto id of each loaded event is also collected in autoIds.
                if (event.autoId != null) {
                    journal.autoIds.add(event.autoId);
                }
            }
            // tally adds repeated lines together: two material lines for day 5 and the same item,
            // with 2 and 3, load as 5.
            case "material" -> tally(journal.materialsByDay, Long.parseLong(f[1]), f[2], Integer.parseInt(f[3]));
            case "counter" -> tally(journal.countersByDay, Long.parseLong(f[1]), f[2], Integer.parseInt(f[3]));
            case "death" -> journal.deathDays.add(Long.parseLong(f[1]));
            // A victory field stored as the null marker stays null instead of becoming false.
            case "raid" -> journal.raidEntries.add(new WorldJournal.RaidEntry(Long.parseLong(f[1]),
                    f[2] == null ? null : Boolean.valueOf(f[2])));
            case "trade" -> journal.trades.add(new WorldJournal.TradeEntry(Long.parseLong(f[1]), f[2], Integer.parseInt(f[3])));
            case "advancement" -> journal.advancementCompletions.add(new WorldJournal.AdvancementEntry(Long.parseLong(f[1]), f[2]));
            case "photo" -> journal.photos.add(new WorldJournal.PhotoEntry(Long.parseLong(f[1]), Double.parseDouble(f[2]),
                    Double.parseDouble(f[3]), Double.parseDouble(f[4]), f[5], f[6], f[7], f[8]));
            case "weather" -> {
                long day = Long.parseLong(f[1]);
                // Weather is keyed by day, so a later line for the same day replaces an earlier
                // one.
                journal.weatherByDay.put(day, new WorldJournal.WeatherEntry(day, Boolean.parseBoolean(f[2]), Boolean.parseBoolean(f[3])));
            }
            // Unknown kinds throw, so load reports and skips the line.
            default -> throw new IllegalArgumentException("unknown record kind '" + f[0] + "'");
        }
    }

    private static void tally(SortedMap<Long, Map<String, Integer>> byDay, long day, String id, int amount) {
        // Each day's map is a LinkedHashMap, so ids keep the order they were first seen, and write
        // emits them in that order.
        byDay.computeIfAbsent(day, d -> new LinkedHashMap<>()).merge(id, amount, Integer::sum);
    }

    /** Rewrites the whole file from the journal's current state, through a temporary file. */
    static void write(WorldJournal journal) {
        // Lines that load skipped as unreadable in a newer-format file would be lost if the file
        // were rewritten from this journal.
        if (journal.readOnlyDueToNewerFormat) {
            return;
        }
        // Records are grouped by kind in this fixed order; summed tallies come out as one line per
        // day and id, so repeated appended lines collapse on rewrite.
        StringBuilder content = new StringBuilder(header());
        journal.eraNames.forEach((dimension, name) -> line(content, encodeEra(dimension, name)));
        journal.events.forEach(event -> line(content, encodeEvent(event)));
        journal.materialsByDay.forEach((day, items) -> items.forEach((id, count) -> line(content, encodeMaterial(day, id, count))));
        journal.countersByDay.forEach((day, counters) -> counters.forEach((id, count) -> line(content, encodeCounter(day, id, count))));
        journal.deathDays.forEach(day -> line(content, encodeDeath(day)));
        journal.raidEntries.forEach(entry -> line(content, encodeRaid(entry)));
        journal.trades.forEach(entry -> line(content, encodeTrade(entry)));
        journal.advancementCompletions.forEach(entry -> line(content, encodeAdvancement(entry)));
        journal.photos.forEach(entry -> line(content, encodePhoto(entry)));
        journal.weatherByDay.values().forEach(entry -> line(content, encodeWeather(entry)));

        Path file = journal.filePath;
        // The temporary file sits beside the target, e.g. World.txt.tmp, so the move stays within
        // one directory and the old file is replaced only after the new content is fully written.
        Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(temporary, content, StandardCharsets.UTF_8);
            // If the atomic move is unsupported or fails, the IOException is logged and the
            // original file keeps its old content.
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException exception) {
            System.err.println("[Vanilla DayTime Counter] Could not save world journal " + file + ": " + exception.getMessage());
        }
    }

    /** Adds one record at the end of the file, creating the file with its first line when missing. */
    static void append(WorldJournal journal, String record) {
        if (journal.readOnlyDueToNewerFormat) {
            return;
        }
        Path file = journal.filePath;
        try {
            Files.createDirectories(file.getParent());
            // The header is prepended only when the file does not exist yet, so a new file starts
            // with the same first line that write produces.
            String text = (Files.exists(file) ? "" : header()) + record + "\n";
            // CREATE with APPEND opens an existing file at its end or makes a new one.
            Files.writeString(file, text, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException exception) {
            System.err.println("[Vanilla DayTime Counter] Could not append to world journal " + file + ": " + exception.getMessage());
        }
    }

    static String encodeEra(String dimensionKey, String name) {
        return record("era", dimensionKey, name);
    }

    /**
     * Field order here is the index order readRecord expects for events.
     */
    static String encodeEvent(WorldJournal.JournalEvent event) {
        return record("event", event.day, event.autoId, event.text, event.templateKey, event.templateFallback,
                event.templateExtra1, event.templateExtra2, event.estimatedDaySuffix, event.icon);
    }

    static String encodeMaterial(long day, String itemId, int amount) {
        return record("material", day, itemId, amount);
    }

    static String encodeCounter(long day, String counterId, int amount) {
        return record("counter", day, counterId, amount);
    }

    static String encodeDeath(long day) {
        return record("death", day);
    }

    static String encodeRaid(WorldJournal.RaidEntry entry) {
        return record("raid", entry.day, entry.victory);
    }

    static String encodeTrade(WorldJournal.TradeEntry entry) {
        return record("trade", entry.day, entry.itemId, entry.amount);
    }

    static String encodeAdvancement(WorldJournal.AdvancementEntry entry) {
        return record("advancement", entry.day, entry.advancementId);
    }

    static String encodePhoto(WorldJournal.PhotoEntry entry) {
        // Coordinates are doubles written through String.valueOf, for example 1.0, and read back
        // with Double.parseDouble.
        return record("photo", entry.day, entry.x, entry.y, entry.z, entry.dimensionKey, entry.fileName, entry.title, entry.caption);
    }

    static String encodeWeather(WorldJournal.WeatherEntry entry) {
        return record("weather", entry.day, entry.rained, entry.thundered);
    }

    private static String header() {
        return HEADER_PREFIX + FORMAT_VERSION + "\n";
    }

    private static void line(StringBuilder content, String record) {
        content.append(record).append('\n');
    }

    /**
     * The kind is written as given, each field is converted with String.valueOf and escaped, and
     * null becomes the marker; for example record("death", 7L) yields "death", a tab and "7".
     */
    private static String record(String kind, Object... fields) {
        StringBuilder builder = new StringBuilder(kind);
        for (Object field : fields) {
            builder.append('\t').append(field == null ? NULL_FIELD : escape(String.valueOf(field)));
        }
        return builder.toString();
    }

    /**
     * Only backslash, tab, newline and carriage return are rewritten, each as a backslash plus one
     * character; "a", tab, "b" becomes a, backslash, t, b.
     */
    private static String escape(String value) {
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\' -> builder.append("\\\\");
                case '\t' -> builder.append("\\t");
                case '\n' -> builder.append("\\n");
                case '\r' -> builder.append("\\r");
                default -> builder.append(c);
            }
        }
        return builder.toString();
    }

    private static String unescape(String field) {
        // The exact marker is checked before decoding, so only a field that is nothing but the
        // marker reads as null.
        if (field.equals(NULL_FIELD)) {
            return null;
        }
        StringBuilder builder = new StringBuilder(field.length());
        for (int i = 0; i < field.length(); i++) {
            char c = field.charAt(i);
            // A backslash followed by t, n or r becomes that control character; followed by
            // anything else, including a second backslash, it yields that character alone; a lone
            // trailing backslash is kept.
            if (c == '\\' && i + 1 < field.length()) {
                char next = field.charAt(++i);
                builder.append(next == 't' ? '\t' : next == 'n' ? '\n' : next == 'r' ? '\r' : next);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
