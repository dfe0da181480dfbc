// Stand-in for Minecraft's Options, written for this mod: the player's controls.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack");
}
