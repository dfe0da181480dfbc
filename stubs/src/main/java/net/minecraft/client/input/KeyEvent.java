// Stand-in for Minecraft's KeyEvent, written for this mod: a key press with its GLFW key code, scancode and modifiers.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
