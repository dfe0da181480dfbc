// Stand-in for Minecraft's GameEvent, written for this mod: a named game event.
package net.minecraft.world.level.gameevent;

/**
 * Holds a name, where the game's GameEvent holds a notification radius.
 */
public record GameEvent(String name) {
    public static final GameEvent BLOCK_ACTIVATE = new GameEvent("block_activate");
    public static final GameEvent BLOCK_CHANGE = new GameEvent("block_change");
    public static final GameEvent BLOCK_CLOSE = new GameEvent("block_close");
    public static final GameEvent BLOCK_DEACTIVATE = new GameEvent("block_deactivate");
    public static final GameEvent BLOCK_OPEN = new GameEvent("block_open");
    public static final GameEvent BLOCK_DESTROY = new GameEvent("block_destroy");
    public static final GameEvent BLOCK_PLACE = new GameEvent("block_place");
    public static final GameEvent FLUID_PLACE = new GameEvent("fluid_place");
}
