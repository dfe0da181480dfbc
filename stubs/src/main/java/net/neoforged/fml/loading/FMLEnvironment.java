// Stand-in for FML's FMLEnvironment, written for this mod: the side this game runs on (a single-player client).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The launcher runs the client with its integrated server. */
    public static Dist getDist() {
        return Dist.CLIENT;
    }
}
