/*
 * Renders a door-factory door item from the factory settings stored on its stack. extractArgument
 * reads DoorFactorySettings only when the stack carries them and returns null otherwise; on null,
 * submit draws nothing. Otherwise submit hands the drawing to one of two CustomFactoryDoorRenderer
 * entry points, chosen by the settings' appearance and the state of its external appearance.
 * Unbaked bakes a fresh instance for the special-model system.
 */
package dev.callazo.malisisdoorsreborn.client.render.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.callazo.malisisdoorsreborn.client.render.door.CustomFactoryDoorRenderer;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryAppearance;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class DoorFactoryDoorItemRenderer implements SpecialModelRenderer<DoorFactorySettings>
{
    public static final Identifier TYPE = Identifier.fromNamespaceAndPath("malisisdoorsreborn", "door_factory_door_preview");

    @Override
    public @Nullable DoorFactorySettings extractArgument(@NotNull ItemStack stack)
    {
        return DoorFactorySettings.hasFactorySettings(stack) ? DoorFactorySettings.readFromStack(stack) : null;
    }

    @Override
    public void submit(@Nullable DoorFactorySettings settings,
                       @NotNull PoseStack poseStack,
                       @NotNull SubmitNodeCollector collector,
                       int packedLight,
                       int packedOverlay,
                       boolean hasFoil,
                       int outlineColor)
    {
        if(settings == null)
            return;

        // A CUSTOM appearance goes to renderItem when it uses an external texture or when its
        // external appearance is unresolved. Every other case goes to renderAppearanceItem,
        // including any non-CUSTOM appearance and a CUSTOM one with a resolved external appearance
        // that is not a texture.
        if(settings.appearance() == DoorFactoryAppearance.CUSTOM
                && (settings.hasExternalTextureAppearance() || !settings.hasResolvedExternalAppearance()))
        {
            CustomFactoryDoorRenderer.renderItem(settings, poseStack, collector, packedLight);
            return;
        }

        // The boolean argument is whether the settings' movement uses rotating output.
        CustomFactoryDoorRenderer.renderAppearanceItem(settings, settings.movement().usesRotatingOutput(), poseStack, collector, packedLight);
    }

    @Override
    public void getExtents(@NotNull Consumer<Vector3fc> consumer)
    {
        // Item-space bounds of x 0.25–0.75, y 0–1 and z 0.40625–0.90625, the same numbers the
        // other door preview renderers report.
        consumer.accept(new Vector3f(0.25F, 0.0F, 0.40625F));
        consumer.accept(new Vector3f(0.75F, 1.0F, 0.90625F));
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<DoorFactorySettings>
    {
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public @NotNull MapCodec<Unbaked> type()
        {
            return MAP_CODEC;
        }

        @Override
        public @NotNull SpecialModelRenderer<DoorFactorySettings> bake(@NotNull SpecialModelRenderer.BakingContext context)
        {
            return new DoorFactoryDoorItemRenderer();
        }
    }
}
