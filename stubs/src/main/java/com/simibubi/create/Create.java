// Stand-in for Create's mod class, written for this mod: constructed with the mod bus when Create is asked for (-Dmods=create); registers the elevator contact.
package com.simibubi.create;

import com.simibubi.create.content.contraptions.elevator.ElevatorContactBlock;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("create")
public class Create {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "create");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "create");

    public static final DeferredHolder<Block, ElevatorContactBlock> ELEVATOR_CONTACT = BLOCKS.register("elevator_contact",
            id -> new ElevatorContactBlock(BlockBehaviour.Properties.of().strength(0.5F)
                    .setId(ResourceKey.create(Registries.BLOCK, id))));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SmartBlockEntity>> ELEVATOR_CONTACT_ENTITY =
            BLOCK_ENTITY_TYPES.register("elevator_contact", () -> new BlockEntityType<>(
                    (pos, state) -> (SmartBlockEntity) ELEVATOR_CONTACT.get().newBlockEntity(pos, state), ELEVATOR_CONTACT.get()));

    /**
     * This stub registers only the elevator contact block and its block entity type, unlike
     * Create, which registers all of its blocks and much more.
     */
    public Create(IEventBus modBus) {
        BLOCKS.register(modBus);
        BLOCK_ENTITY_TYPES.register(modBus);
    }
}
