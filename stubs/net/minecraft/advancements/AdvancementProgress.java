// Stand-in for the game's advancement progress: done once granted, with the date it was granted.
package net.minecraft.advancements;

import java.time.Instant;

public class AdvancementProgress {
    private Instant firstProgressDate;

    /** Host side: the player completes the advancement at {@code date}. */
    public void grant(Instant date) {
        firstProgressDate = date;
    }

    public boolean isDone() {
        return firstProgressDate != null;
    }

    public Instant getFirstProgressDate() {
        return firstProgressDate;
    }
}
