// Stand-in for the game's key press event (key codes are SDL scancodes).
package net.minecraft.client.input;

public record KeyEvent(int key) {
}
