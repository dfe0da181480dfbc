// Stand-in for Minecraft's Explosion, written for this mod: a blast's centre, radius, source and what it does to blocks.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Vec3 center;
    private final float radius;
    private final Entity source;
    private final boolean destroysBlocks;
    private final boolean triggersBlocks;

    public Explosion(Vec3 center, float radius, Entity source, boolean destroysBlocks, boolean triggersBlocks) {
        this.center = center;
        this.radius = radius;
        this.source = source;
        this.destroysBlocks = destroysBlocks;
        this.triggersBlocks = triggersBlocks;
    }

    /** A wind charge's burst: radius 1.2, it triggers doors, trapdoors, gates and buttons, and breaks nothing. */
    public static Explosion windCharge(Vec3 center, Entity source) {
        return new Explosion(center, 1.2F, source, false, true);
    }

    public Vec3 center() {
        return center;
    }

    public float radius() {
        return radius;
    }

    public Entity getDirectSourceEntity() {
        return source;
    }

    public boolean canTriggerBlocks() {
        return triggersBlocks;
    }

    public boolean destroysBlocks() {
        return destroysBlocks;
    }
}
