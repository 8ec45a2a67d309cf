// Stand-in for the game's system toast: one toast per id token, updated in place when shown again.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public class SystemToast {
    private final SystemToastId id;
    private Component title;
    private Component message;

    public SystemToast(SystemToastId id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    public static void addOrUpdate(ToastManager manager, SystemToastId id, Component title, Component message) {
        for (SystemToast toast : manager.getToasts()) {
            if (toast.id == id) {
                // Only the text changes here, while the game also restarts the toast's display
                // timer.
                toast.title = title;
                toast.message = message;
                return;
            }
        }
        manager.addToast(new SystemToast(id, title, message));
    }

    public Component getTitle() {
        return title;
    }

    public Component getMessage() {
        return message;
    }

    public static final class SystemToastId {
        final long displayTime;

        public SystemToastId(long displayTime) {
            this.displayTime = displayTime;
        }

        public SystemToastId() {
            this(5000L);
        }
    }
}
