// Stand-in for Minecraft's MouseButtonInfo, written for this mod: a GLFW mouse button and its modifiers.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
