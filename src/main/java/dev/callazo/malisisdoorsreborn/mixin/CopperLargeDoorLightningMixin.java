package dev.callazo.malisisdoorsreborn.mixin;

import dev.callazo.malisisdoorsreborn.block.door.large.CopperLargeDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.large.LargeDoorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When a server-side setBlock swaps one unwaxed copper large door block for a different unwaxed
 * copper variant, the whole large door is switched to that variant instead of only the single block.
 */
@Mixin(Level.class)
public abstract class CopperLargeDoorLightningMixin {

    /**
     * Re-entry guard per thread. While one door is being replaced, any further setBlock calls on
     * the same thread go straight to vanilla and are not intercepted again. So do the writes made
     * while {@link LargeDoorBlock#REPLACING_VARIANT} is set, during any swap of a door's variant.
     */
    @Unique
    private static final ThreadLocal<Boolean> mdr$replacingCopper = ThreadLocal.withInitial(() -> false);

    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z",
            at = @At("HEAD"), cancellable = true)
    private void mdr$replaceLightningCopperDoor(BlockPos pos, BlockState blockState, int updateFlags,
                                                int updateLimit, CallbackInfoReturnable<Boolean> cir) {
        if (mdr$replacingCopper.get() || LargeDoorBlock.REPLACING_VARIANT.get()) {
            return;
        }
        if (!(blockState.getBlock() instanceof CopperLargeDoorBlock target) || target.isWaxed()) {
            return;
        }
        Level level = (Level) (Object) this;
        if (level.isClientSide()) {
            return;
        }
        // Read at HEAD, so this is still the block being replaced. The door is only redirected
        // between two different unwaxed copper variants.
        if (!(level.getBlockState(pos).getBlock() instanceof CopperLargeDoorBlock original)
                || original.isWaxed() || original == target) {
            return;
        }
        BlockState current = level.getBlockState(pos);
        mdr$replacingCopper.set(true);
        try {
            // Cancelling with replaceVariant's result means vanilla's single-block write never
            // runs. The caller receives the whole-door result instead.
            cir.setReturnValue(LargeDoorBlock.replaceVariant(level, LargeDoorBlock.rootPos(pos, current), target));
        } finally {
            // remove() rather than set(false) returns the thread to its initial false value, even
            // if replaceVariant throws.
            mdr$replacingCopper.remove();
        }
    }
}
