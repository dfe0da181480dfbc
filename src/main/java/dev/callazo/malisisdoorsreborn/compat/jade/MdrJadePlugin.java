/*
 * Registers the door-access provider for every Block subclass. Jade then consults it for any
 * looked-at block, and the provider filters by block entity type itself.
 */
package dev.callazo.malisisdoorsreborn.compat.jade;

import net.minecraft.world.level.block.Block;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin
public final class MdrJadePlugin implements IWailaPlugin {

    @Override
    public void registerClient(final IWailaClientRegistration registration) {
        registration.registerBlockComponent(DoorAccessTooltipProvider.INSTANCE, Block.class);
    }
}
