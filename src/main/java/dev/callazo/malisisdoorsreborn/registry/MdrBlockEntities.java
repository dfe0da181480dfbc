/*
 * Registers the block entity types for doors, trapdoors, hatches, curtains, fence gates,
 * forcefield parts, the access card reader and the door factory in the block entity type registry
 * under the "malisisdoorsreborn" namespace. Each static field hands a supplier to one shared
 * deferred register and keeps the returned holder, which other code reads once registration has
 * run. Several block types are often served by one block entity type, such as the eleven sliding
 * door blocks under "sliding_door". The suppliers call get() on the block holders in MdrBlocks, so
 * they only work once the blocks themselves are registered.
 */
package dev.callazo.malisisdoorsreborn.registry;

import dev.callazo.malisisdoorsreborn.blockentity.AccessCardReaderBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.curtain.CurtainBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.door.RotatingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.door.SaloonDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.door.SlidingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.door.big.BigDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.door.large.LargeDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.doorfactory.DoorFactoryBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.fencegate.SwingingFenceGateBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.forcefield.ForcefieldCellBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.forcefield.ForcefieldPanelBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.garagedoor.GarageDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.hatch.RustyHatchBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.hitech.HiTechDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.ladder.RustyLadderBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.trapdoor.RotatingTrapdoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.trapdoor.SlidingTrapdoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmCargoDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmFireDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmQeContainmentDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmQeSlidingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmRoundAirlockDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmSecureAccessDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmSlidingBlastDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmSlidingSealDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmVaultDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmVehicleDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmWaterDoorBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registry for all MDR block entity types. */
public final class MdrBlockEntities {

    /**
     * Static initializers run top to bottom, so this field must stay first; every holder below
     * calls register on it during class initialization and would hit a null register if it were
     * declared later. The register only adds its entries once it is attached to the mod event bus.
     * Each string passed to register becomes the id "malisisdoorsreborn:<name>", and block
     * entities save that id with their data, so renaming one would stop existing saved block
     * entities of that type from loading. Each supplier is a lambda because the MdrBlocks holders
     * cannot give a block until block registration has run. A block entity type is only valid for
     * the blocks passed to its constructor, so any new block that uses one of these block entity
     * classes must be added to the matching list.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "malisisdoorsreborn");

    /** Hi-Tech Door */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HiTechDoorBlockEntity>>
            HI_TECH_DOOR = BLOCK_ENTITIES.register("hitech_door",
            () -> new BlockEntityType<>(HiTechDoorBlockEntity::new,
                    MdrBlocks.HI_TECH_DOOR.get()));

    /** Rusty Ladder */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RustyLadderBlockEntity>>
            RUSTY_LADDER = BLOCK_ENTITIES.register("rusty_ladder",
            () -> new BlockEntityType<>(RustyLadderBlockEntity::new,
                    MdrBlocks.RUSTY_LADDER.get()));

    /** Rusty Hatch */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RustyHatchBlockEntity>>
            RUSTY_HATCH = BLOCK_ENTITIES.register("rusty_hatch",
            () -> new BlockEntityType<>(RustyHatchBlockEntity::new,
                    MdrBlocks.RUSTY_HATCH.get()));

    /** Access Card Reader */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AccessCardReaderBlockEntity>>
            ACCESS_CARD_READER = BLOCK_ENTITIES.register("access_card_reader",
            () -> new BlockEntityType<>(AccessCardReaderBlockEntity::new,
                    MdrBlocks.ACCESS_CARD_READER.get()));

    /** HBM Fire Door */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HbmFireDoorBlockEntity>>
            HBM_FIRE_DOOR = BLOCK_ENTITIES.register("hbm_fire_door",
            () -> new BlockEntityType<>(HbmFireDoorBlockEntity::new,
                    MdrBlocks.HBM_FIRE_DOOR.get()));

    /** HBM Secure Access Door */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HbmSecureAccessDoorBlockEntity>>
            HBM_SECURE_ACCESS_DOOR = BLOCK_ENTITIES.register("hbm_secure_access_door",
            () -> new BlockEntityType<>(HbmSecureAccessDoorBlockEntity::new,
                    MdrBlocks.HBM_SECURE_ACCESS_DOOR.get()));

    /** HBM Vehicle Door */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HbmVehicleDoorBlockEntity>>
            HBM_VEHICLE_DOOR = BLOCK_ENTITIES.register("hbm_vehicle_door",
            () -> new BlockEntityType<>(HbmVehicleDoorBlockEntity::new,
                    MdrBlocks.HBM_VEHICLE_DOOR.get()));

    /** HBM Sliding Blast Door */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HbmSlidingBlastDoorBlockEntity>>
            HBM_SLIDING_BLAST_DOOR = BLOCK_ENTITIES.register("hbm_sliding_blast_door",
            () -> new BlockEntityType<>(HbmSlidingBlastDoorBlockEntity::new,
                    MdrBlocks.HBM_SLIDING_BLAST_DOOR.get()));

    /** HBM Sliding Seal Door */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HbmSlidingSealDoorBlockEntity>>
            HBM_SLIDING_SEAL_DOOR = BLOCK_ENTITIES.register("hbm_sliding_seal_door",
            () -> new BlockEntityType<>(HbmSlidingSealDoorBlockEntity::new,
                    MdrBlocks.HBM_SLIDING_SEAL_DOOR.get()));

    /** HBM QE Sliding Door */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HbmQeSlidingDoorBlockEntity>>
            HBM_QE_SLIDING_DOOR = BLOCK_ENTITIES.register("hbm_qe_sliding_door",
            () -> new BlockEntityType<>(HbmQeSlidingDoorBlockEntity::new,
                    MdrBlocks.HBM_QE_SLIDING_DOOR.get()));

    /** HBM QE Containment Door */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HbmQeContainmentDoorBlockEntity>>
            HBM_QE_CONTAINMENT_DOOR = BLOCK_ENTITIES.register("hbm_qe_containment_door",
            () -> new BlockEntityType<>(HbmQeContainmentDoorBlockEntity::new,
                    MdrBlocks.HBM_QE_CONTAINMENT_DOOR.get()));

    /** HBM Cargo Door */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HbmCargoDoorBlockEntity>>
            HBM_CARGO_DOOR = BLOCK_ENTITIES.register("hbm_cargo_door",
            () -> new BlockEntityType<>(HbmCargoDoorBlockEntity::new,
                    MdrBlocks.HBM_CARGO_DOOR.get()));

    /** HBM Round Airlock Door */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HbmRoundAirlockDoorBlockEntity>>
            HBM_ROUND_AIRLOCK_DOOR = BLOCK_ENTITIES.register("hbm_round_airlock_door",
            () -> new BlockEntityType<>(HbmRoundAirlockDoorBlockEntity::new,
                    MdrBlocks.HBM_ROUND_AIRLOCK_DOOR.get()));

    /** HBM Water Door */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HbmWaterDoorBlockEntity>>
            HBM_WATER_DOOR = BLOCK_ENTITIES.register("hbm_water_door",
            () -> new BlockEntityType<>(HbmWaterDoorBlockEntity::new,
                    MdrBlocks.HBM_WATER_DOOR.get()));

    /** HBM Vault Door */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HbmVaultDoorBlockEntity>>
            HBM_VAULT_DOOR = BLOCK_ENTITIES.register("hbm_vault_door",
            () -> new BlockEntityType<>(HbmVaultDoorBlockEntity::new,
                    MdrBlocks.HBM_VAULT_DOOR.get()));

    /** Sliding Door — shared by all sliding door block types */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SlidingDoorBlockEntity>>
            SLIDING_DOOR = BLOCK_ENTITIES.register("sliding_door",
            () -> new BlockEntityType<>(SlidingDoorBlockEntity::new,
                    MdrBlocks.AIRLOCK_DOOR.get(),
                    MdrBlocks.WOOD_SLIDING_DOOR.get(),
                    MdrBlocks.IRON_SLIDING_DOOR.get(),
                    MdrBlocks.SHOJI_DOOR.get(),
                    MdrBlocks.JAIL_DOOR.get(),
                    MdrBlocks.BOSTWICK_GATE.get(),
                    MdrBlocks.LABORATORY_DOOR.get(),
                    MdrBlocks.FACTORY_DOOR.get(),
                    MdrBlocks.CUSTOM_DOOR.get(),
                    MdrBlocks.WOOD_ACCORDION_DOOR.get(),
                    MdrBlocks.WOODEN_FRENCH_SLIDING_DOOR.get()));

    /** Rotating Door — shared by all rotating door block types */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RotatingDoorBlockEntity>>
            ROTATING_DOOR = BLOCK_ENTITIES.register("rotating_door",
            () -> new BlockEntityType<>(RotatingDoorBlockEntity::new,
                    // Vanilla blocks
                    MdrBlocks.OAK_DOOR.get(),
                    MdrBlocks.SPRUCE_DOOR.get(),
                    MdrBlocks.BIRCH_DOOR.get(),
                    MdrBlocks.JUNGLE_DOOR.get(),
                    MdrBlocks.ACACIA_DOOR.get(),
                    MdrBlocks.DARK_OAK_DOOR.get(),
                    MdrBlocks.PALE_OAK_DOOR.get(),
                    MdrBlocks.POPLAR_DOOR.get(),
                    MdrBlocks.MANGROVE_DOOR.get(),
                    MdrBlocks.CHERRY_DOOR.get(),
                    MdrBlocks.BAMBOO_DOOR.get(),
                    MdrBlocks.CRIMSON_DOOR.get(),
                    MdrBlocks.WARPED_DOOR.get(),
                    MdrBlocks.IRON_DOOR.get(),
                    MdrBlocks.COPPER_DOOR.get(),
                    MdrBlocks.EXPOSED_COPPER_DOOR.get(),
                    MdrBlocks.WEATHERED_COPPER_DOOR.get(),
                    MdrBlocks.OXIDIZED_COPPER_DOOR.get(),
                    MdrBlocks.WAXED_COPPER_DOOR.get(),
                    MdrBlocks.WAXED_EXPOSED_COPPER_DOOR.get(),
                    MdrBlocks.WAXED_WEATHERED_COPPER_DOOR.get(),
                    MdrBlocks.WAXED_OXIDIZED_COPPER_DOOR.get(),
                    // Custom blocks
                    MdrBlocks.JAIL_SWING_DOOR.get(),
                    MdrBlocks.REINFORCED_DOOR.get(),
                    MdrBlocks.METAL_DOOR.get(),
                    MdrBlocks.OFFICE_DOOR.get(),
                    MdrBlocks.BUNKER_DOOR.get(),
                    MdrBlocks.DUNGEON_DOOR.get(),
                    MdrBlocks.TAVERN_DOOR.get(),
                    MdrBlocks.TIMBER_DOOR.get(),
                    MdrBlocks.DARK_TIMBER_DOOR.get(),
                    MdrBlocks.LIGHT_TIMBER_DOOR.get(),
                    MdrBlocks.PAINTED_TIMBER_DOOR.get(),
                    MdrBlocks.WEATHERED_TIMBER_DOOR.get(),
                    MdrBlocks.WHITE_SECURITY_DOOR.get(),
                    MdrBlocks.BLUE_SECURITY_DOOR.get(),
                    MdrBlocks.RED_SECURITY_DOOR.get(),
                    MdrBlocks.CAMO_DOOR.get(),
                    MdrBlocks.FORCEFIELD_DOOR.get(),
                    MdrBlocks.CUSTOM_ROTATING_DOOR.get()));

    /** Saloon Door */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SaloonDoorBlockEntity>>
            SALOON_DOOR = BLOCK_ENTITIES.register("saloon_door",
            () -> new BlockEntityType<>(SaloonDoorBlockEntity::new,
                    MdrBlocks.SALOON_DOOR.get()));

    /** Curtain — shared by all curtain block types */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CurtainBlockEntity>>
            CURTAIN = BLOCK_ENTITIES.register("curtain",
            () -> new BlockEntityType<>(CurtainBlockEntity::new,
                    MdrBlocks.WHITE_CURTAIN.get(),
                    MdrBlocks.ORANGE_CURTAIN.get(),
                    MdrBlocks.MAGENTA_CURTAIN.get(),
                    MdrBlocks.LIGHT_BLUE_CURTAIN.get(),
                    MdrBlocks.YELLOW_CURTAIN.get(),
                    MdrBlocks.LIME_CURTAIN.get(),
                    MdrBlocks.PINK_CURTAIN.get(),
                    MdrBlocks.GRAY_CURTAIN.get(),
                    MdrBlocks.LIGHT_GRAY_CURTAIN.get(),
                    MdrBlocks.CYAN_CURTAIN.get(),
                    MdrBlocks.PURPLE_CURTAIN.get(),
                    MdrBlocks.BLUE_CURTAIN.get(),
                    MdrBlocks.BROWN_CURTAIN.get(),
                    MdrBlocks.GREEN_CURTAIN.get(),
                    MdrBlocks.RED_CURTAIN.get(),
                    MdrBlocks.BLACK_CURTAIN.get()));

    /** Large Door — shared by all large double door block types */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LargeDoorBlockEntity>>
            LARGE_DOOR = BLOCK_ENTITIES.register("large_door",
            () -> new BlockEntityType<>(LargeDoorBlockEntity::new,
                    MdrBlocks.LARGE_OAK_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_SPRUCE_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_BIRCH_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_JUNGLE_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_ACACIA_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_DARK_OAK_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_PALE_OAK_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_POPLAR_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_MANGROVE_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_CHERRY_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_BAMBOO_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_CRIMSON_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_WARPED_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_COPPER_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_EXPOSED_COPPER_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_WEATHERED_COPPER_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_OXIDIZED_COPPER_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_WAXED_COPPER_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_WAXED_EXPOSED_COPPER_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_WAXED_WEATHERED_COPPER_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_WAXED_OXIDIZED_COPPER_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_IRON_DOUBLE_DOOR.get(),
                    MdrBlocks.LARGE_RUSTY_DOUBLE_DOOR.get()));

    /** Sliding Trapdoor — shared by all sliding trapdoor block types */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SlidingTrapdoorBlockEntity>>
            SLIDING_TRAPDOOR = BLOCK_ENTITIES.register("sliding_trapdoor",
            () -> new BlockEntityType<>(SlidingTrapdoorBlockEntity::new,
                    MdrBlocks.AIRLOCK_TRAPDOOR.get(),
                    MdrBlocks.WOOD_SLIDING_TRAPDOOR.get(),
                    MdrBlocks.IRON_SLIDING_TRAPDOOR.get(),
                    MdrBlocks.SLIDING_TRAPDOOR.get()));

    /** Rotating Trapdoor — shared by all rotating trapdoor block types */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RotatingTrapdoorBlockEntity>>
            ROTATING_TRAPDOOR = BLOCK_ENTITIES.register("rotating_trapdoor",
            () -> new BlockEntityType<>(RotatingTrapdoorBlockEntity::new,
                    // Vanilla wood trapdoors
                    MdrBlocks.OAK_TRAPDOOR.get(),
                    MdrBlocks.SPRUCE_TRAPDOOR.get(),
                    MdrBlocks.BIRCH_TRAPDOOR.get(),
                    MdrBlocks.JUNGLE_TRAPDOOR.get(),
                    MdrBlocks.ACACIA_TRAPDOOR.get(),
                    MdrBlocks.DARK_OAK_TRAPDOOR.get(),
                    MdrBlocks.MANGROVE_TRAPDOOR.get(),
                    MdrBlocks.CHERRY_TRAPDOOR.get(),
                    MdrBlocks.PALE_OAK_TRAPDOOR.get(),
                    MdrBlocks.POPLAR_TRAPDOOR.get(),
                    MdrBlocks.BAMBOO_TRAPDOOR.get(),
                    MdrBlocks.CRIMSON_TRAPDOOR.get(),
                    MdrBlocks.WARPED_TRAPDOOR.get(),
                    // Vanilla metal trapdoors
                    MdrBlocks.IRON_TRAPDOOR.get(),
                    MdrBlocks.COPPER_TRAPDOOR.get(),
                    MdrBlocks.EXPOSED_COPPER_TRAPDOOR.get(),
                    MdrBlocks.WEATHERED_COPPER_TRAPDOOR.get(),
                    MdrBlocks.OXIDIZED_COPPER_TRAPDOOR.get(),
                    MdrBlocks.WAXED_COPPER_TRAPDOOR.get(),
                    MdrBlocks.WAXED_EXPOSED_COPPER_TRAPDOOR.get(),
                    MdrBlocks.WAXED_WEATHERED_COPPER_TRAPDOOR.get(),
                    MdrBlocks.WAXED_OXIDIZED_COPPER_TRAPDOOR.get(),
                    // Custom
                    MdrBlocks.DUNGEON_TRAPDOOR.get(),
                    MdrBlocks.CAMO_TRAPDOOR.get()));

    /** Swinging Fence Gate — shared by all swinging fence gate types */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SwingingFenceGateBlockEntity>>
            SWINGING_FENCE_GATE = BLOCK_ENTITIES.register("swinging_fence_gate",
            () -> new BlockEntityType<>(SwingingFenceGateBlockEntity::new,
                    MdrBlocks.OAK_FENCE_GATE.get(),
                    MdrBlocks.SPRUCE_FENCE_GATE.get(),
                    MdrBlocks.BIRCH_FENCE_GATE.get(),
                    MdrBlocks.JUNGLE_FENCE_GATE.get(),
                    MdrBlocks.ACACIA_FENCE_GATE.get(),
                    MdrBlocks.DARK_OAK_FENCE_GATE.get(),
                    MdrBlocks.MANGROVE_FENCE_GATE.get(),
                    MdrBlocks.CHERRY_FENCE_GATE.get(),
                    MdrBlocks.PALE_OAK_FENCE_GATE.get(),
                    MdrBlocks.POPLAR_FENCE_GATE.get(),
                    MdrBlocks.BAMBOO_FENCE_GATE.get(),
                    MdrBlocks.CRIMSON_FENCE_GATE.get(),
                    MdrBlocks.WARPED_FENCE_GATE.get(),
                    MdrBlocks.CAMO_FENCE_GATE.get()));

    /** Door Factory */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DoorFactoryBlockEntity>>
            DOOR_FACTORY = BLOCK_ENTITIES.register("door_factory",
            () -> new BlockEntityType<>(DoorFactoryBlockEntity::new,
                    MdrBlocks.DOOR_FACTORY.get()));

    /** Garage Door — shared by all garage door block types */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GarageDoorBlockEntity>>
            GARAGE_DOOR = BLOCK_ENTITIES.register("garage_door",
            () -> new BlockEntityType<>(GarageDoorBlockEntity::new,
                    MdrBlocks.GARAGE_DOOR.get(),
                    MdrBlocks.DARK_GARAGE_DOOR.get(),
                    MdrBlocks.LIGHT_METAL_GARAGE_DOOR.get(),
                    MdrBlocks.DARK_METAL_GARAGE_DOOR.get(),
                    MdrBlocks.OAK_GARAGE_DOOR.get()));

    /** Big Door — shared by all big door block types */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BigDoorBlockEntity>>
            BIG_DOOR = BLOCK_ENTITIES.register("big_door",
            () -> new BlockEntityType<>(BigDoorBlockEntity::new,
                    MdrBlocks.CARRIAGE_DOOR.get(),
                    MdrBlocks.MEDIEVAL_DOOR.get()));

    /** Forcefield Panel */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ForcefieldPanelBlockEntity>>
            FORCEFIELD_PANEL = BLOCK_ENTITIES.register("forcefield_panel",
            () -> new BlockEntityType<>(ForcefieldPanelBlockEntity::new,
                    MdrBlocks.FORCEFIELD_PANEL.get()));

    /** Forcefield Cell */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ForcefieldCellBlockEntity>>
            FORCEFIELD_CELL = BLOCK_ENTITIES.register("forcefield_cell",
            () -> new BlockEntityType<>(ForcefieldCellBlockEntity::new,
                    MdrBlocks.FORCEFIELD_CELL.get()));

    /**
     * The private constructor means the class is never instantiated and only serves as a holder of
     * static registrations. Its field initializers, and with them every register call, run the
     * first time the class is loaded, for example when BLOCK_ENTITIES is first read.
     */
    private MdrBlockEntities() {}
}
