// Stand-in for FML's ModLoadingContext, written for this mod: the namespace of the mod being loaded.
package net.neoforged.fml;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private String activeNamespace = "minecraft";

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public String getActiveNamespace() {
        return activeNamespace;
    }

    /** Called by the launcher before it constructs a mod. */
    public void setActiveNamespace(String namespace) {
        this.activeNamespace = namespace;
    }
}
