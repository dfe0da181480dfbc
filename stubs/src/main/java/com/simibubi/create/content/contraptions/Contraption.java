// Stand-in for Create's Contraption, written for this mod: blocks taken out of the world to move together, with their movement contexts, colliders and worlds.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.foundation.virtualWorld.VirtualRenderWorld;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Contraption {
    /** Taken out of the world without drops, shape updates or neighbour updates until every block is out. */
    private static final int MOVE_FLAGS = Block.UPDATE_MOVE_BY_PISTON | Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE
            | Block.UPDATE_SUPPRESS_DROPS;

    public AbstractContraptionEntity entity;
    /** The blocks' box, in local coordinates. */
    public AABB bounds;
    protected final Map<BlockPos, StructureBlockInfo> blocks = new LinkedHashMap<>();
    private final List<MovementContext> actors = new ArrayList<>();
    private ContraptionWorld world;
    private VirtualRenderWorld renderWorld;
    private List<AABB> colliders;

    /**
     * Takes the blocks between from and to out of the level, each with its block entity's data, keyed by its
     * position relative to from; the neighbours are told once all are out. False when there is no block.
     */
    public boolean assemble(Level level, BlockPos from, BlockPos to) {
        BlockPos min = new BlockPos(Math.min(from.getX(), to.getX()), Math.min(from.getY(), to.getY()),
                Math.min(from.getZ(), to.getZ()));
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) {
                BlockEntity blockEntity = level.getBlockEntity(pos);
                BlockPos local = pos.subtract(min);
                blocks.put(local, new StructureBlockInfo(local, state,
                        blockEntity == null ? null : blockEntity.saveWithoutMetadata(RegistryAccess.BUILT_IN)));
            }
        }
        if (blocks.isEmpty()) {
            return false;
        }
        for (BlockPos local : blocks.keySet()) {
            level.setBlock(min.offset(local), Blocks.AIR.defaultBlockState(), MOVE_FLAGS);
        }
        for (Map.Entry<BlockPos, StructureBlockInfo> entry : blocks.entrySet()) {
            level.updateNeighborsAt(min.offset(entry.getKey()), entry.getValue().state().getBlock());
        }
        bounds = new AABB(0, 0, 0, Math.abs(from.getX() - to.getX()) + 1, Math.abs(from.getY() - to.getY()) + 1,
                Math.abs(from.getZ() - to.getZ()) + 1);
        return true;
    }

    /** A movement context for each block that has a movement behaviour, in the level the contraption moves in. */
    public void startMoving(Level level) {
        actors.clear();
        for (StructureBlockInfo info : blocks.values()) {
            if (MovementBehaviour.REGISTRY.get(info.state().getBlock()) != null) {
                actors.add(new MovementContext(level, info, this));
            }
        }
    }

    public List<MovementContext> getActors() {
        return actors;
    }

    public Map<BlockPos, StructureBlockInfo> getBlocks() {
        return blocks;
    }

    /** A copy of the blocks, as the client's contraption is made from the server's. */
    public Contraption copy() {
        Contraption copy = newInstance();
        copy.blocks.putAll(blocks);
        copy.bounds = bounds;
        return copy;
    }

    protected Contraption newInstance() {
        return new Contraption();
    }

    /** The block at localPos changed (the render world follows on the client). */
    void setBlock(BlockPos localPos, StructureBlockInfo info) {
        blocks.put(localPos, info);
        if (renderWorld != null) {
            renderWorld.setBlock(localPos, info.state(), Block.UPDATE_KNOWN_SHAPE);
        }
    }

    /** How the contraption moves in the next tick, given how it moved in the last (an elevator seeks its floor). */
    protected Vec3 nextMotion(AbstractContraptionEntity entity, Vec3 motion) {
        return motion;
    }

    /** The blocks' world, in local coordinates, on the side the contraption is on. */
    public ContraptionWorld getContraptionWorld() {
        if (world == null) {
            world = new ContraptionWorld(entity.level(), this);
        }
        return world;
    }

    /** The client's world of the blocks, with their block entities, that the contraption is drawn from. */
    public VirtualRenderWorld getRenderWorld() {
        if (renderWorld == null) {
            renderWorld = new VirtualRenderWorld(this);
        }
        return renderWorld;
    }

    public BlockEntity getBlockEntityClientSide(BlockPos localPos) {
        return getRenderWorld().getBlockEntity(localPos);
    }

    /** The blocks' collision boxes in local coordinates, shaped in the contraption's world; made again once invalidated. */
    public List<AABB> getSimplifiedEntityColliders() {
        if (colliders == null) {
            colliders = new ArrayList<>();
            for (StructureBlockInfo info : blocks.values()) {
                for (AABB box : info.state().getCollisionShape(getContraptionWorld(), info.pos()).toAabbs()) {
                    colliders.add(box.move(info.pos()));
                }
            }
        }
        return colliders;
    }

    public void invalidateColliders() {
        colliders = null;
    }
}
