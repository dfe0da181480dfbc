package dev.callazo.malisisdoorsreborn.mixin;

import dev.callazo.malisisdoorsreborn.block.hatch.RustyHatchBlock;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets rusty hatches decide for themselves whether they count in the MOTION_BLOCKING-family
 * heightmaps.
 * <p>
 * Only the MOTION_BLOCKING and MOTION_BLOCKING_NO_LEAVES predicates are patched; for rusty hatches
 * the result comes from {@link RustyHatchBlock#blocksWeatherMotion}, every other block keeps the
 * vanilla predicate.
 */
@Mixin(Heightmap.Types.class)
public abstract class RustyHatchHeightmapMixin {

    /**
     * Runs at RETURN so the vanilla predicate already exists and can be wrapped rather than
     * rebuilt.
     */
    @Inject(method = "isOpaque", at = @At("RETURN"), cancellable = true)
    private void mdr$rustyHatchHeightmapPredicate(CallbackInfoReturnable<Predicate<BlockState>> cir) {
        // Here "this" is the Heightmap.Types constant being asked; other heightmap types keep
        // their vanilla predicate unchanged.
        if (!mdr$isMotionBlockingType(this)) {
            return;
        }
        // Captured before replacing, so non-hatch blocks still use the exact vanilla test.
        var vanillaPredicate = cir.getReturnValue();
        cir.setReturnValue(state -> state.getBlock() instanceof RustyHatchBlock
            ? RustyHatchBlock.blocksWeatherMotion(state)
            : vanillaPredicate.test(state));
    }

    /**
     * Takes Object because the mixin class is not typed as Heightmap.Types at compile time.
     */
    @Unique
    private static boolean mdr$isMotionBlockingType(Object type) {
        return type == Heightmap.Types.MOTION_BLOCKING
            || type == Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
    }
}
