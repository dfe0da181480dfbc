// Stand-in for Minecraft's ServerLevel, written for this mod: the server level, mirrored to a client level; lightning and explosions.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level {
    /** The flags a client applies to block updates from the server. */
    private static final int CLIENT_UPDATE_FLAGS = Block.UPDATE_ALL | Block.UPDATE_KNOWN_SHAPE;

    private final Connection connection = new Connection();
    private final Set<BlockPos> pendingClientUpdates = new LinkedHashSet<>();
    private Level mirror;
    private int setBlockDepth;

    public ServerLevel() {
        super(false);
    }

    /**
     * Sets the client level that receives this level's changes, and copies everything over at once, as a client
     * gets the chunks when it joins: each block, then each block entity's update tag through handleUpdateTag.
     */
    public void setMirror(Level clientLevel) {
        this.mirror = clientLevel;
        pendingClientUpdates.clear();
        if (clientLevel == null) {
            return;
        }
        for (Map.Entry<BlockPos, BlockState> entry : Map.copyOf(blockStates()).entrySet()) {
            clientLevel.setBlock(entry.getKey(), entry.getValue(), CLIENT_UPDATE_FLAGS);
        }
        for (BlockEntity blockEntity : blockEntities()) {
            BlockEntity clientCopy = clientLevel.getBlockEntity(blockEntity.getBlockPos());
            if (clientCopy != null && clientCopy.getType() == blockEntity.getType()) {
                clientCopy.handleUpdateTag(TagValueInput.create(blockEntity.getUpdateTag(RegistryAccess.BUILT_IN)));
            }
        }
    }

    public Level getMirror() {
        return mirror;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        setBlockDepth++;
        boolean changed;
        try {
            changed = super.setBlock(pos, state, flags, recursionLeft);
        } finally {
            setBlockDepth--;
        }
        if (setBlockDepth == 0) {
            sendChangesToClient();
        }
        return changed;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        pendingClientUpdates.add(pos.immutable());
        if (setBlockDepth == 0) {
            sendChangesToClient();
        }
    }

    /**
     * Sends what changed to the mirror: each updated position's current block, then its block entity's update
     * packet, which the client's block entity takes through onDataPacket.
     */
    public void sendChangesToClient() {
        if (mirror == null) {
            pendingClientUpdates.clear();
            return;
        }
        while (!pendingClientUpdates.isEmpty()) {
            List<BlockPos> batch = new ArrayList<>(pendingClientUpdates);
            pendingClientUpdates.clear();
            for (BlockPos pos : batch) {
                BlockState state = getBlockState(pos);
                if (mirror.getBlockState(pos) != state) {
                    mirror.setBlock(pos, state, CLIENT_UPDATE_FLAGS);
                }
                BlockEntity blockEntity = getBlockEntity(pos);
                if (blockEntity != null) {
                    Packet<?> packet = blockEntity.getUpdatePacket();
                    BlockEntity clientCopy = mirror.getBlockEntity(pos);
                    if (packet instanceof ClientboundBlockEntityDataPacket data && clientCopy != null
                            && clientCopy.getType() == data.getType()) {
                        clientCopy.onDataPacket(connection, TagValueInput.create(data.getTag()));
                    }
                }
            }
        }
    }

    /**
     * Plays the sound here, and sends it to the client as the server's sound packet does: to everyone but the
     * player who caused it (that player's client played it already).
     */
    @Override
    public void playSound(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category,
                          float volume, float pitch) {
        super.playSound(source, x, y, z, sound, category, volume, pitch);
        if (mirror != null && !(source instanceof Player)) {
            mirror.playLocalSound(x, y, z, sound, category, volume, pitch, false);
        }
    }

    /** Records the level event, and sends it to the client unless a player caused it (as the server does). */
    @Override
    public void levelEvent(Entity source, int type, BlockPos pos, int data) {
        super.levelEvent(source, type, pos, data);
        if (mirror != null && !(source instanceof Player)) {
            mirror.levelEvent(null, type, pos, data);
        }
    }

    /** One tick of the server level, then the changes go to the client. */
    @Override
    public void tick() {
        super.tick();
        sendChangesToClient();
    }

    /**
     * A lightning strike on the block at pos: weathering copper there goes back to its first stage, then a few
     * short random walks from it each scrape one stage off the copper they reach, as the game's lightning does.
     */
    public void strikeLightning(BlockPos pos) {
        record("lightning", "lightning_bolt", Vec3.atBottomCenterOf(pos.above()), "");
        BlockState struck = getBlockState(pos);
        if (!(struck.getBlock() instanceof WeatheringCopper)) {
            return;
        }
        BlockState first = WeatheringCopper.getFirst(struck);
        if (first != struck) {
            setBlockAndUpdate(pos, first);
        }
        int walks = getRandom().nextInt(3) + 3;
        for (int walk = 0; walk < walks; walk++) {
            BlockPos at = pos;
            int steps = getRandom().nextInt(8) + 1;
            for (int step = 0; step < steps; step++) {
                Optional<BlockPos> next = randomCopperNeighbour(at);
                if (next.isEmpty()) {
                    break;
                }
                at = next.get();
                BlockState state = getBlockState(at);
                Optional<BlockState> previous = WeatheringCopper.getPrevious(state);
                if (previous.isPresent()) {
                    setBlockAndUpdate(at, previous.get());
                    levelEvent(null, net.minecraft.world.level.block.LevelEvent.PARTICLES_SCRAPE, at, -1);
                }
            }
        }
    }

    private Optional<BlockPos> randomCopperNeighbour(BlockPos pos) {
        for (int attempt = 0; attempt < 10; attempt++) {
            BlockPos candidate = pos.offset(getRandom().nextInt(3) - 1, getRandom().nextInt(3) - 1,
                    getRandom().nextInt(3) - 1);
            if (getBlockState(candidate).getBlock() instanceof WeatheringCopper) {
                return Optional.of(candidate);
            }
        }
        return Optional.empty();
    }

    /**
     * An explosion: every block within its radius gets onExplosionHit (a wind charge's burst toggles doors and
     * trapdoors there; a destroying blast breaks the blocks, and their drops are recorded).
     */
    public void explode(Explosion explosion) {
        Vec3 center = explosion.center();
        record("explosion", explosion.destroysBlocks() ? "explosion" : "wind_charge_burst", center,
                "radius " + explosion.radius());
        int reach = (int) Math.ceil(explosion.radius());
        BlockPos centerPos = BlockPos.containing(center);
        double radiusSqr = explosion.radius() * explosion.radius();
        for (BlockPos pos : BlockPos.betweenClosed(centerPos.offset(-reach, -reach, -reach),
                centerPos.offset(reach, reach, reach))) {
            BlockPos at = pos.immutable();
            if (Vec3.atCenterOf(at).distanceToSqr(center) > radiusSqr) {
                continue;
            }
            BlockState state = getBlockState(at);
            if (!state.isAir()) {
                state.onExplosionHit(this, at, explosion, (stack, dropPos) -> dropItem(dropPos, stack));
            }
        }
    }
}
