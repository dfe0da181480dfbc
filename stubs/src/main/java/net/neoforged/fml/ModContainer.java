// Stand-in for FML's ModContainer, written for this mod: a loaded mod's id and version.
package net.neoforged.fml;

public class ModContainer {
    private final String modId;
    private final String version;

    public ModContainer(String modId, String version) {
        this.modId = modId;
        this.version = version;
    }

    public String getModId() {
        return modId;
    }

    public ModInfo getModInfo() {
        return new ModInfo(modId, version);
    }

    /** What FML's IModInfo gives the mod: its id and version. */
    public record ModInfo(String getModId, String getVersion) {
    }
}
