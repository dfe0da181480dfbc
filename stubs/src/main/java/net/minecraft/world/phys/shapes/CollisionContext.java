// Stand-in for Minecraft's CollisionContext, written for this mod: who is asking for a shape.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() {
        return EntityCollisionContext.EMPTY;
    }

    static CollisionContext of(Entity entity) {
        return entity == null ? EntityCollisionContext.EMPTY : new EntityCollisionContext(entity);
    }
}
