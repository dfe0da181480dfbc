// Stand-in for Minecraft's HitResult, written for this mod: where a ray hit, and what kind of thing.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }

    public abstract Type getType();

    /** What the ray hit. */
    public enum Type {
        BLOCK
    }
}
