/*
 * Wires up the client side of the mod: register attaches six static listeners to the mod event
 * bus, and the loader later calls each one with its own registration event. Client setup binds
 * every door, gate, trapdoor, forcefield, ladder and hatch block entity type to its renderer
 * factory. The other listeners add curtain standalone models, special item renderers keyed by type
 * identifiers, block and item tint sources for the access card reader, and the door factory
 * screen. Nothing happens until register has been called with the mod bus before those events
 * fire.
 */
package dev.callazo.malisisdoorsreborn.client;

import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.blockentity.AccessCardReaderBlockEntity;
import dev.callazo.malisisdoorsreborn.client.colour.AccessCardReaderItemTintSource;
import dev.callazo.malisisdoorsreborn.client.render.curtain.CurtainBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.curtain.CurtainDoorRenderHelper;
import dev.callazo.malisisdoorsreborn.client.render.door.RotatingDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.door.SaloonDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.door.SlidingDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.door.big.BigDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.door.large.LargeDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.fencegate.SwingingFenceGateBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.forcefield.ForcefieldCellBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.forcefield.ForcefieldPanelBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.garagedoor.GarageDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.hatch.RustyHatchBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.hitech.HiTechDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.item.CamoDoorPreviewItemRenderer;
import dev.callazo.malisisdoorsreborn.client.render.item.DoorFactoryDoorItemRenderer;
import dev.callazo.malisisdoorsreborn.client.render.item.DoorPreviewItemRenderer;
import dev.callazo.malisisdoorsreborn.client.render.item.ForcefieldDoorItemRenderer;
import dev.callazo.malisisdoorsreborn.client.render.item.HiTechDoorItemRenderer;
import dev.callazo.malisisdoorsreborn.client.render.item.ReinforcedDoorItemRenderer;
import dev.callazo.malisisdoorsreborn.client.render.item.RustyHandleItemRenderer;
import dev.callazo.malisisdoorsreborn.client.render.item.RustyLadderItemRenderer;
import dev.callazo.malisisdoorsreborn.client.render.ladder.RustyLadderBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.trapdoor.RotatingTrapdoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.trapdoor.SlidingTrapdoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.HbmCargoDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.HbmFireDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.HbmQeContainmentDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.HbmQeSlidingDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.HbmRoundAirlockDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.HbmSecureAccessDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.HbmSlidingBlastDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.HbmSlidingSealDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.HbmVaultDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.HbmVehicleDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.HbmWaterDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.item.HbmCargoDoorItemRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.item.HbmFireDoorItemRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.item.HbmQeContainmentDoorItemRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.item.HbmQeSlidingDoorItemRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.item.HbmRoundAirlockDoorItemRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.item.HbmSecureAccessDoorItemRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.item.HbmSlidingBlastDoorItemRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.item.HbmSlidingSealDoorItemRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.item.HbmVaultDoorItemRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.item.HbmVehicleDoorItemRenderer;
import dev.callazo.malisisdoorsreborn.hbm.client.render.item.HbmWaterDoorItemRenderer;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrMenus;

import java.util.List;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;

import org.jetbrains.annotations.NotNull;

/**
 * Client-only setup and event registrations for Malisis Doors: Reborn.
 */
public final class MdrClientSetup
{
  /**
   * Private so the class cannot be instantiated; every member is static and used only through
   * method references or direct calls.
   */
  private MdrClientSetup() {}

  /**
   * Listener for the client setup event. It binds each block entity type to the constructor of the
   * renderer that draws it, in two groups: the Malisis doors and then the HBM doors.
   */
  public static void onClientSetup(FMLClientSetupEvent event)
  {
    // NeoForge dispatches setup events in parallel, so the registrations are queued with
    // enqueueWork to run later on the main thread. The get calls resolve deferred registry
    // holders, which must already be filled when this work runs.
    event.enqueueWork(() -> {
      // Malisis door renderers
      BlockEntityRenderers.register(
        MdrBlockEntities.SLIDING_DOOR.get(),
        SlidingDoorBlockEntityRenderer::new
      );
      BlockEntityRenderers.register(
        MdrBlockEntities.ROTATING_DOOR.get(),
        RotatingDoorBlockEntityRenderer::new
      );
      BlockEntityRenderers.register(
        MdrBlockEntities.SALOON_DOOR.get(),
        SaloonDoorBlockEntityRenderer::new
      );
      BlockEntityRenderers.register(
        MdrBlockEntities.LARGE_DOOR.get(),
        LargeDoorBlockEntityRenderer::new
      );

      // Each register call maps one block entity type to a factory. The renderer is built from the
      // renderer provider context when renderers are created, not here.
      BlockEntityRenderers.register(
        MdrBlockEntities.BIG_DOOR.get(),
        BigDoorBlockEntityRenderer::new
      );
      // Curtains also need the standalone models declared in registerStandaloneModels through
      // CurtainDoorRenderHelper. Changing one of these two curtain registrations may mean changing
      // the other.
      BlockEntityRenderers.register(
        MdrBlockEntities.CURTAIN.get(),
        CurtainBlockEntityRenderer::new
      );
      BlockEntityRenderers.register(
        MdrBlockEntities.SWINGING_FENCE_GATE.get(),
        SwingingFenceGateBlockEntityRenderer::new
      );
      BlockEntityRenderers.register(
        MdrBlockEntities.SLIDING_TRAPDOOR.get(),
        SlidingTrapdoorBlockEntityRenderer::new
      );
      BlockEntityRenderers.register(
        MdrBlockEntities.ROTATING_TRAPDOOR.get(),
        RotatingTrapdoorBlockEntityRenderer::new
      );
      BlockEntityRenderers.register(
        MdrBlockEntities.FORCEFIELD_PANEL.get(),
        ForcefieldPanelBlockEntityRenderer::new
      );
      BlockEntityRenderers.register(
        MdrBlockEntities.FORCEFIELD_CELL.get(),
        ForcefieldCellBlockEntityRenderer::new
      );
      BlockEntityRenderers.register(
        MdrBlockEntities.GARAGE_DOOR.get(),
        GarageDoorBlockEntityRenderer::new
      );
      BlockEntityRenderers.register(
        MdrBlockEntities.HI_TECH_DOOR.get(),
        HiTechDoorBlockEntityRenderer::new
      );
      BlockEntityRenderers.register(
        MdrBlockEntities.RUSTY_LADDER.get(),
        RustyLadderBlockEntityRenderer::new
      );
      // Rusty hatch is the last Malisis renderer. The HBM block entity types below follow the same
      // one-type-to-one-renderer pattern.
      BlockEntityRenderers.register(
        MdrBlockEntities.RUSTY_HATCH.get(),
        RustyHatchBlockEntityRenderer::new
      );

      // HBM door renderers
      BlockEntityRenderers.register(
        MdrBlockEntities.HBM_FIRE_DOOR.get(),
        HbmFireDoorBlockEntityRenderer::new
      );
      BlockEntityRenderers.register(
        MdrBlockEntities.HBM_SECURE_ACCESS_DOOR.get(),
        HbmSecureAccessDoorBlockEntityRenderer::new
      );
      BlockEntityRenderers.register(
        MdrBlockEntities.HBM_SLIDING_SEAL_DOOR.get(),
        HbmSlidingSealDoorBlockEntityRenderer::new
      );
      BlockEntityRenderers.register(
        MdrBlockEntities.HBM_QE_SLIDING_DOOR.get(),
        HbmQeSlidingDoorBlockEntityRenderer::new
      );
      BlockEntityRenderers.register(
        MdrBlockEntities.HBM_QE_CONTAINMENT_DOOR.get(),
        HbmQeContainmentDoorBlockEntityRenderer::new
      );
      BlockEntityRenderers.register(
        MdrBlockEntities.HBM_CARGO_DOOR.get(),
        HbmCargoDoorBlockEntityRenderer::new
      );
      BlockEntityRenderers.register(
        MdrBlockEntities.HBM_ROUND_AIRLOCK_DOOR.get(),
        HbmRoundAirlockDoorBlockEntityRenderer::new
      );
      BlockEntityRenderers.register(
        MdrBlockEntities.HBM_WATER_DOOR.get(),
        HbmWaterDoorBlockEntityRenderer::new
      );
      BlockEntityRenderers.register(
        MdrBlockEntities.HBM_VEHICLE_DOOR.get(),
        HbmVehicleDoorBlockEntityRenderer::new
      );
      BlockEntityRenderers.register(
        MdrBlockEntities.HBM_SLIDING_BLAST_DOOR.get(),
        HbmSlidingBlastDoorBlockEntityRenderer::new
      );
      // Any new block entity renderer must go inside this lambda so it runs in the same deferred
      // main-thread work as the others.
      BlockEntityRenderers.register(
        MdrBlockEntities.HBM_VAULT_DOOR.get(),
        HbmVaultDoorBlockEntityRenderer::new
      );
    });
  }

  /**
   * Passes the standalone model event straight to the curtain helper, which declares the extra
   * models to bake outside any block state.
   */
  public static void registerStandaloneModels(ModelEvent.RegisterStandalone event)
  {
    CurtainDoorRenderHelper.registerStandaloneModels(event);
  }

  /** Register item renderers via the special model renderer pattern. */
  public static void registerSpecialModelRenderers(RegisterSpecialModelRendererEvent event)
  {
    // Each call pairs a renderer type identifier with the map codec for its unbaked form. An item
    // model that names that type is decoded through the codec and later baked into the renderer.
    event.register(CamoDoorPreviewItemRenderer.TYPE,
        CamoDoorPreviewItemRenderer.Unbaked.MAP_CODEC);
    event.register(DoorPreviewItemRenderer.TYPE,
        DoorPreviewItemRenderer.Unbaked.MAP_CODEC);
    event.register(ReinforcedDoorItemRenderer.TYPE,
        ReinforcedDoorItemRenderer.Unbaked.MAP_CODEC);
    // The reinforced door registers a second identifier with its own first-person unbaked codec,
    // so item definitions can pick the normal or the first-person renderer separately. The hi-tech
    // and forcefield doors do the same below.
    event.register(ReinforcedDoorItemRenderer.FIRST_PERSON_TYPE,
        ReinforcedDoorItemRenderer.FirstPersonUnbaked.MAP_CODEC);
    event.register(HiTechDoorItemRenderer.TYPE,
        HiTechDoorItemRenderer.Unbaked.MAP_CODEC);
    event.register(HiTechDoorItemRenderer.FIRST_PERSON_TYPE,
        HiTechDoorItemRenderer.FirstPersonUnbaked.MAP_CODEC);
    // HBM item renderers
    event.register(HbmFireDoorItemRenderer.TYPE,
        HbmFireDoorItemRenderer.Unbaked.MAP_CODEC);
    event.register(HbmSecureAccessDoorItemRenderer.TYPE,
        HbmSecureAccessDoorItemRenderer.Unbaked.MAP_CODEC);
    event.register(HbmSlidingSealDoorItemRenderer.TYPE,
        HbmSlidingSealDoorItemRenderer.Unbaked.MAP_CODEC);
    event.register(HbmQeSlidingDoorItemRenderer.TYPE,
        HbmQeSlidingDoorItemRenderer.Unbaked.MAP_CODEC);
    event.register(HbmQeContainmentDoorItemRenderer.TYPE,
        HbmQeContainmentDoorItemRenderer.Unbaked.MAP_CODEC);
    event.register(HbmCargoDoorItemRenderer.TYPE,
        HbmCargoDoorItemRenderer.Unbaked.MAP_CODEC);
    event.register(HbmRoundAirlockDoorItemRenderer.TYPE,
        HbmRoundAirlockDoorItemRenderer.Unbaked.MAP_CODEC);
    event.register(HbmWaterDoorItemRenderer.TYPE,
        HbmWaterDoorItemRenderer.Unbaked.MAP_CODEC);
    event.register(HbmVehicleDoorItemRenderer.TYPE,
        HbmVehicleDoorItemRenderer.Unbaked.MAP_CODEC);
    event.register(HbmSlidingBlastDoorItemRenderer.TYPE,
        HbmSlidingBlastDoorItemRenderer.Unbaked.MAP_CODEC);
    event.register(HbmVaultDoorItemRenderer.TYPE,
        HbmVaultDoorItemRenderer.Unbaked.MAP_CODEC);
    // The door factory item renderer sits after the HBM group but is a separate renderer type with
    // its own identifier and codec.
    event.register(DoorFactoryDoorItemRenderer.TYPE,
        DoorFactoryDoorItemRenderer.Unbaked.MAP_CODEC);
    // Forcefield door item renderers
    event.register(ForcefieldDoorItemRenderer.TYPE,
        ForcefieldDoorItemRenderer.Unbaked.MAP_CODEC);
    // Second identifier for the forcefield door, paired with its first-person unbaked codec, like
    // the reinforced and hi-tech doors above.
    event.register(ForcefieldDoorItemRenderer.FIRST_PERSON_TYPE,
        ForcefieldDoorItemRenderer.FirstPersonUnbaked.MAP_CODEC);
    // Custom item model renderers
    event.register(RustyHandleItemRenderer.TYPE,
        RustyHandleItemRenderer.Unbaked.MAP_CODEC);
    // The rusty handle and ladder renderers use only one type each, with no first-person variant.
    event.register(RustyLadderItemRenderer.TYPE,
        RustyLadderItemRenderer.Unbaked.MAP_CODEC);
  }

  /** Register custom BlockTintSources for block colouring. */
  public static void registerBlockColours(RegisterColorHandlersEvent.BlockTintSources event)
  {
    // Registers a list with one anonymous tint source for the access card reader block only. The
    // source colours the block from the reader's access level when world data is available.
    event.register(
        List.of(new BlockTintSource()
        {
          // Used when there is no world position, and also as the fallback for colorInWorld. It
          // returns the colour for DoorAccessLevel.DEFAULT, so a reader out of the world is tinted
          // as the default level.
          @Override
          public int color(@NotNull BlockState state)
          {
            return AccessCardReaderItemTintSource.colour(DoorAccessLevel.DEFAULT);
          }

          // Used for placed blocks. The colour comes from the block entity at pos, so each reader
          // can show its own stored level.
          @Override
          public int colorInWorld(@NotNull BlockState state, @NotNull BlockAndTintGetter level, @NotNull BlockPos pos)
          {
            // The instanceof pattern fails both when there is no block entity at pos and when it
            // has a different type. In both cases the code falls through to the default colour
            // instead of failing.
            if(level.getBlockEntity(pos) instanceof AccessCardReaderBlockEntity reader)
              return AccessCardReaderItemTintSource.colour(reader.getAccessLevel());
            // Reached, for example, before the reader's block entity has loaded on the client, so
            // the block briefly shows the default level's colour.
            return color(state);
          }
        }),
        MdrBlocks.ACCESS_CARD_READER.get()
    );
  }

  /** Register custom ItemTintSources for item colouring. */
  public static void registerItemTintSources(RegisterColorHandlersEvent.ItemTintSources event)
  {
    // Registers the item tint source codec under the id malisisdoorsreborn:access_card_reader.
    // Item model files that use this tint type are decoded by
    // AccessCardReaderItemTintSource.MAP_CODEC, so the id here must match those files.
    event.register(
        Identifier.fromNamespaceAndPath("malisisdoorsreborn", "access_card_reader"),
        AccessCardReaderItemTintSource.MAP_CODEC
    );
  }

  /** Register menu screen factories. */
  public static void registerScreens(RegisterMenuScreensEvent event)
  {
    // Binds the door factory menu type to its screen. When a menu of that type opens on the
    // client, the lambda builds a DoorFactoryScreen from the menu, the player inventory and the
    // title it is given.
    event.register(MdrMenus.DOOR_FACTORY.get(), (menu, playerInventory, title) ->
        new dev.callazo.malisisdoorsreborn.client.screen.doorfactory.DoorFactoryScreen(
            menu, playerInventory, title));
  }

  /**
   * Must be called once with the mod event bus, before the events it listens for are posted. A
   * second call would attach every listener twice and repeat each registration.
   */
  public static void register(IEventBus modEventBus)
  {
    // addListener works out each listener's event type from the parameter of the referenced
    // method, so each handler only receives its own event class.
    modEventBus.addListener(MdrClientSetup::onClientSetup);
    modEventBus.addListener(MdrClientSetup::registerBlockColours);
    modEventBus.addListener(MdrClientSetup::registerItemTintSources);
    modEventBus.addListener(MdrClientSetup::registerStandaloneModels);
    modEventBus.addListener(MdrClientSetup::registerSpecialModelRenderers);
    modEventBus.addListener(MdrClientSetup::registerScreens);
  }
}
