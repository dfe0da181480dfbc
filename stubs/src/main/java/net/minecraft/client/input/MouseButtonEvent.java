// Stand-in for Minecraft's MouseButtonEvent, written for this mod: a mouse button press or release at a GUI position.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    /** The GLFW button: 0 left, 1 right, 2 middle. */
    public int button() {
        return buttonInfo.button();
    }
}
