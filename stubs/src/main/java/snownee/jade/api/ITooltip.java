// Stand-in for Jade's ITooltip, written for this mod: the lines of a Jade tooltip.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

public interface ITooltip {
    void add(Component line);
}
