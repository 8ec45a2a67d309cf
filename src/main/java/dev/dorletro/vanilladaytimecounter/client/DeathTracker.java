package dev.dorletro.vanilladaytimecounter.client;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;

/// Deduplicated death logging (by screen instance, and by the cause-of-death-null re-entry case via
/// reflection) and the unique auto-death event sequence.
final class DeathTracker {
    /**
     * Compared by identity, so the same death screen shown across many ticks is logged once.
     */
    private Screen lastLoggedDeathScreen;
    private long deathEventSequence;

    /// Cached reflective access to DeathScreen's cause of death; after one failure it is not tried again and
    /// every death screen counts as a new death.
    private Field causeOfDeathField;
    private boolean causeOfDeathFieldUnavailable;

    void onJoin() {
        // The sequence is not reset, so auto ids stay unique across joins.
        this.lastLoggedDeathScreen = null;
    }

    void logDeath(final Minecraft client, final Screen screen, final WorldJournal journal) {
        if (journal == null || screen == this.lastLoggedDeathScreen) {
            return;
        }
        // Stored before the re-shown check, so a re-shown screen is inspected only once too.
        this.lastLoggedDeathScreen = screen;

        // A death screen without a cause of death is a re-shown one (e.g. after rejoining a world while dead),
        // whose death was already logged.
        if (this.isReshownDeathScreen(screen)) {
            return;
        }

        final long day = VanillaDayTimeCounterClient.currentDay(client);
        journal.recordDeath(day);

        // recordDeath has already counted this death, so a count of 1 means this is the first one.
        final boolean first = journal.deathCount() == 1;
        // Unique per occurrence so multiple deaths on the same day all land in the auto-event store;
        // the sequence number keeps ids distinct even if nanoTime repeats.
        final String autoId = "auto_death_" + System.nanoTime() + "_" + this.deathEventSequence++;
        final String templateKey = first ? "event.vanilladaytimecounter.auto.first_death"
                : "event.vanilladaytimecounter.auto.death";
        final String templateFallback = first ? "First death" : "Death";
        final String text = VanillaDayTimeCounterClient.defaultEventText(templateKey, templateFallback);
        journal.addAutoEvent(autoId, day, text, templateKey, templateFallback, null, null, false);
    }

    private boolean isReshownDeathScreen(final Screen screen) {
        // Other screens, and every screen once reflection has failed, count as new deaths.
        if (!(screen instanceof DeathScreen) || this.causeOfDeathFieldUnavailable) {
            return false;
        }
        try {
            if (this.causeOfDeathField == null) {
                final Field field = DeathScreen.class.getDeclaredField("causeOfDeath");
                field.setAccessible(true);
                this.causeOfDeathField = field;
            }
            return this.causeOfDeathField.get(screen) == null;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // Later calls skip reflection entirely instead of failing again on each death.
            this.causeOfDeathFieldUnavailable = true;
            System.err.println("[Vanilla DayTime Counter] Could not access DeathScreen cause of death, "
                    + "rejoining a world while dead may log that death twice this session: "
                    + exception.getMessage());
            return false;
        }
    }
}
