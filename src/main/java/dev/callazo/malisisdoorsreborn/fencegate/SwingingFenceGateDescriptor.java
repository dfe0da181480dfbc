/*
 * Lists every swinging fence gate variant with what is needed to build it: registry name, the
 * vanilla gate whose properties it copies, wood type, texture and a camo flag. Every constant
 * passes through one constructor, which gives all gates the same opening time, redstone behaviour
 * and open and close sounds. createProperties turns the copied block into properties for a gate
 * that neither occludes, suffocates nor blocks view.
 */
package dev.callazo.malisisdoorsreborn.fencegate;

import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.WoodType;

public enum SwingingFenceGateDescriptor {
    OAK_FENCE_GATE("oak_fence_gate", Blocks.OAK_FENCE_GATE, WoodType.OAK, "minecraft:block/oak_planks"),
    SPRUCE_FENCE_GATE("spruce_fence_gate", Blocks.SPRUCE_FENCE_GATE, WoodType.SPRUCE, "minecraft:block/spruce_planks"),
    BIRCH_FENCE_GATE("birch_fence_gate", Blocks.BIRCH_FENCE_GATE, WoodType.BIRCH, "minecraft:block/birch_planks"),
    JUNGLE_FENCE_GATE("jungle_fence_gate", Blocks.JUNGLE_FENCE_GATE, WoodType.JUNGLE, "minecraft:block/jungle_planks"),
    ACACIA_FENCE_GATE("acacia_fence_gate", Blocks.ACACIA_FENCE_GATE, WoodType.ACACIA, "minecraft:block/acacia_planks"),
    DARK_OAK_FENCE_GATE("dark_oak_fence_gate", Blocks.DARK_OAK_FENCE_GATE, WoodType.DARK_OAK, "minecraft:block/dark_oak_planks"),
    MANGROVE_FENCE_GATE("mangrove_fence_gate", Blocks.MANGROVE_FENCE_GATE, WoodType.MANGROVE, "minecraft:block/mangrove_planks"),
    CHERRY_FENCE_GATE("cherry_fence_gate", Blocks.CHERRY_FENCE_GATE, WoodType.CHERRY, "minecraft:block/cherry_planks"),
    PALE_OAK_FENCE_GATE("pale_oak_fence_gate", Blocks.PALE_OAK_FENCE_GATE, WoodType.PALE_OAK, "minecraft:block/pale_oak_planks"),
    POPLAR_FENCE_GATE("poplar_fence_gate", Blocks.POPLAR_FENCE_GATE, WoodType.POPLAR, "minecraft:block/poplar_planks"),
    BAMBOO_FENCE_GATE("bamboo_fence_gate", Blocks.BAMBOO_FENCE_GATE, WoodType.BAMBOO, "minecraft:block/bamboo_planks"),
    CRIMSON_FENCE_GATE("crimson_fence_gate", Blocks.CRIMSON_FENCE_GATE, WoodType.CRIMSON, "minecraft:block/crimson_planks"),
    WARPED_FENCE_GATE("warped_fence_gate", Blocks.WARPED_FENCE_GATE, WoodType.WARPED, "minecraft:block/warped_planks"),
    /**
     * The camo gate borrows oak's block and wood type but takes its texture from this mod's
     * namespace. It is the only constant that passes true for camo.
     */
    CAMO_FENCE_GATE("camo_fence_gate", Blocks.OAK_FENCE_GATE, WoodType.OAK, "malisisdoorsreborn:block/camo_fence_gate", true);

    private final String registryName;
    private final Supplier<Block> sourceBlock;
    private final WoodType woodType;
    private final Identifier texture;
    private final int openingTime;
    private final MdrRedstoneBehaviour redstoneBehaviour;
    private final SoundEvent openSound;
    private final SoundEvent closeSound;
    private final boolean camo;

    /**
     * Used by ordinary gates; it delegates with camo set to false.
     */
    SwingingFenceGateDescriptor(
            final String registryName,
            final Block sourceBlock,
            final WoodType woodType,
            final String texture) {
        this(registryName, sourceBlock, woodType, texture, false);
    }

    SwingingFenceGateDescriptor(
            final String registryName,
            final Block sourceBlock,
            final WoodType woodType,
            final String texture,
            final boolean camo) {
        this.registryName = registryName;
        // The supplier only hands back the block already passed in.
        this.sourceBlock = () -> sourceBlock;
        this.woodType = woodType;
        // Parsed once when the enum initialises, so a malformed string fails there.
        this.texture = Identifier.parse(texture);
        // All gates get the same timing, redstone rule and vanilla fence gate sounds, so a change
        // here affects every constant.
        this.openingTime = 6;
        this.redstoneBehaviour = MdrRedstoneBehaviour.STANDARD;
        this.openSound = SoundEvents.FENCE_GATE_OPEN;
        this.closeSound = SoundEvents.FENCE_GATE_CLOSE;
        this.camo = camo;
    }

    public String registryName() {
        return this.registryName;
    }

    public WoodType woodType() {
        return this.woodType;
    }

    public Block sourceBlock() {
        return this.sourceBlock.get();
    }

    public Identifier texture() {
        return this.texture;
    }

    public int openingTime() {
        return this.openingTime;
    }

    public MdrRedstoneBehaviour redstoneBehaviour() {
        return this.redstoneBehaviour;
    }

    public boolean handOpeningAllowed() {
        return this.redstoneBehaviour.handOpeningAllowed();
    }

    public SoundEvent openSound() {
        return this.openSound;
    }

    public SoundEvent closeSound() {
        return this.closeSound;
    }

    public boolean camo() {
        return this.camo;
    }

    /**
     * A full copy of the source gate makes strength, sounds and the rest match the vanilla gate.
     * noOcclusion lets neighbouring faces render through the gate, and the two false predicates
     * stop it suffocating entities or blocking view.
     */
    public BlockBehaviour.Properties createProperties() {
        return BlockBehaviour.Properties
                .ofFullCopy(this.sourceBlock.get())
                .noOcclusion()
                .isSuffocating((state, level, pos) -> false)
                .isViewBlocking((state, level, pos, box) -> false);
    }
}
