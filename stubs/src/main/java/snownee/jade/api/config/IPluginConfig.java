// Stand-in for Jade's IPluginConfig, written for this mod: the player's Jade settings for providers.
package snownee.jade.api.config;

import net.minecraft.resources.Identifier;

public interface IPluginConfig {
    /** Whether the option with this id is on; every provider option is on by default. */
    boolean get(Identifier key);
}
