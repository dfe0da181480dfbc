// Stand-in for Create's AbstractContraptionEntity, written for this mod: carries a contraption, moves it, ticks and stops its blocks' behaviours, takes clicks.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.api.behaviour.interaction.MovingInteractionBehaviour;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class AbstractContraptionEntity extends Entity {
    protected final Contraption contraption;
    private Vec3 motion = Vec3.ZERO;
    /** The client's entity for this one, which the server keeps in step (the game's entity packets). */
    private AbstractContraptionEntity clientEntity;

    protected AbstractContraptionEntity(Level level, Contraption contraption, Vec3 position) {
        super(level);
        this.contraption = contraption;
        contraption.entity = this;
        setPos(position.x, position.y, position.z);
        contraption.startMoving(level);
    }

    /**
     * Takes the blocks between from and to into the contraption and spawns the entity carrying it at the lowest
     * corner, on the server and (a copy) on its client. Null when the box holds no block.
     */
    public static AbstractContraptionEntity assemble(ServerLevel level, Contraption contraption, BlockPos from, BlockPos to) {
        if (!contraption.assemble(level, from, to)) {
            return null;
        }
        Vec3 corner = new Vec3(Math.min(from.getX(), to.getX()), Math.min(from.getY(), to.getY()),
                Math.min(from.getZ(), to.getZ()));
        AbstractContraptionEntity entity = new AbstractContraptionEntity(level, contraption, corner);
        level.addFreshEntity(entity);
        if (level.getMirror() != null) {
            entity.clientEntity = new AbstractContraptionEntity(level.getMirror(), contraption.copy(), corner);
            level.getMirror().addFreshEntity(entity.clientEntity);
        }
        return entity;
    }

    public Contraption getContraption() {
        return contraption;
    }

    /** The client's entity for this server entity (itself on the client). */
    public AbstractContraptionEntity getClientEntity() {
        return clientEntity == null ? this : clientEntity;
    }

    public Vec3 getMotion() {
        return motion;
    }

    /** Sets how far the contraption moves each tick. */
    public void setMotion(Vec3 motion) {
        this.motion = motion;
    }

    /** No block of the stand-in's contraptions asks it to stall. */
    public boolean isStalled() {
        return false;
    }

    @Override
    public AABB getBoundingBox() {
        return contraption.bounds.move(position());
    }

    /**
     * The server moves the contraption and sends its position and motion to the client's entity; both then tick
     * the movement behaviours of their blocks, as Create does.
     */
    @Override
    public void tick() {
        if (!level().isClientSide()) {
            motion = contraption.nextMotion(this, motion);
            Vec3 next = position().add(motion);
            setPos(next.x, next.y, next.z);
            if (clientEntity != null) {
                clientEntity.motion = motion;
                clientEntity.setPos(next.x, next.y, next.z);
            }
        }
        for (MovementContext context : contraption.getActors()) {
            MovementBehaviour behaviour = MovementBehaviour.REGISTRY.get(context.state.getBlock());
            if (behaviour == null) {
                continue;
            }
            Vec3 actorPosition = Vec3.atCenterOf(context.localPos).add(behaviour.getActiveAreaOffset(context)).add(position());
            boolean newPosition = context.position != null
                    && !BlockPos.containing(actorPosition).equals(BlockPos.containing(context.position));
            context.position = actorPosition;
            context.motion = motion;
            context.rotation = vector -> vector;
            if (!behaviour.isActive(context) && !behaviour.mustTickWhileDisabled()) {
                continue;
            }
            if (newPosition) {
                context.firstMovement = false;
            }
            behaviour.tick(context);
        }
    }

    /** Changes a block of the contraption, on the server and on its client. */
    public void setBlock(BlockPos localPos, StructureBlockInfo info) {
        contraption.setBlock(localPos, info);
        if (clientEntity != null) {
            clientEntity.contraption.setBlock(localPos, info);
        }
    }

    /** A right-click on the contraption's block at localPos: its moving interaction behaviour decides. */
    public boolean handlePlayerInteraction(Player player, BlockPos localPos, InteractionHand hand) {
        StructureBlockInfo info = contraption.getBlocks().get(localPos);
        MovingInteractionBehaviour behaviour = info == null ? null
                : MovingInteractionBehaviour.REGISTRY.get(info.state().getBlock());
        return behaviour != null && behaviour.handlePlayerInteraction(player, hand, localPos, this);
    }

    /** The player's right-click: handled on the client first, and when taken there, on the server (Create's packet). */
    public boolean rightClick(Player clientPlayer, Player serverPlayer, BlockPos localPos) {
        boolean taken = getClientEntity().handlePlayerInteraction(clientPlayer, localPos, InteractionHand.MAIN_HAND);
        if (taken && clientEntity != null) {
            handlePlayerInteraction(serverPlayer, localPos, InteractionHand.MAIN_HAND);
        }
        return taken;
    }

    /**
     * The contraption stops: each movement behaviour is told, the blocks go back into the world at the nearest
     * block position with their block entities' data, and the entity goes on both sides.
     */
    public void disassemble() {
        for (MovementContext context : contraption.getActors()) {
            MovementBehaviour behaviour = MovementBehaviour.REGISTRY.get(context.state.getBlock());
            if (behaviour != null) {
                behaviour.stopMoving(context);
            }
        }
        Level level = level();
        BlockPos anchor = BlockPos.containing(position().add(0.5, 0.5, 0.5));
        for (StructureBlockInfo info : contraption.getBlocks().values()) {
            BlockPos pos = anchor.offset(info.pos());
            level.setBlock(pos, info.state(), Block.UPDATE_MOVE_BY_PISTON | Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity != null && info.nbt() != null) {
                blockEntity.loadWithComponents(TagValueInput.create(info.nbt()));
                level.sendBlockUpdated(pos, info.state(), info.state(), Block.UPDATE_CLIENTS);
            }
        }
        for (StructureBlockInfo info : contraption.getBlocks().values()) {
            level.updateNeighborsAt(anchor.offset(info.pos()), info.state().getBlock());
        }
        level.removeEntity(this);
        if (clientEntity != null) {
            clientEntity.level().removeEntity(clientEntity);
        }
    }
}
