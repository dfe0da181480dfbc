// Stand-in for Create's MovementBehaviour, written for this mod: what a block does while it rides a contraption, registered per block.
package com.simibubi.create.api.behaviour.movement;

import com.simibubi.create.api.registry.SimpleRegistry;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.contraptions.render.ContraptionMatrices;
import com.simibubi.create.foundation.virtualWorld.VirtualRenderWorld;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

public interface MovementBehaviour {
    SimpleRegistry<Block, MovementBehaviour> REGISTRY = SimpleRegistry.create();

    default boolean isActive(MovementContext context) {
        return !context.disabled;
    }

    /** Where, from the block's centre, the block acts. */
    default Vec3 getActiveAreaOffset(MovementContext context) {
        return Vec3.ZERO;
    }

    default boolean mustTickWhileDisabled() {
        return false;
    }

    default boolean disableBlockEntityRendering() {
        return false;
    }

    /** Each tick of the contraption, on the server and on the client. */
    default void tick(MovementContext context) {
    }

    /** When the contraption stops and is put back into the world. */
    default void stopMoving(MovementContext context) {
    }

    default void renderInContraption(MovementContext context, VirtualRenderWorld renderWorld,
            ContraptionMatrices matrices, SubmitNodeCollector buffer) {
    }
}
