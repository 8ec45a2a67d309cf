// Stand-in for the game's toast manager: keeps the shown toasts so they can be read.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastManager {
    private final List<SystemToast> toasts = new ArrayList<>();

    public void addToast(SystemToast toast) {
        toasts.add(toast);
    }

    public List<SystemToast> getToasts() {
        return toasts;
    }
}
