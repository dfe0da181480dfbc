package dev.callazo.malisisdoorsreborn.access;

import dev.callazo.malisisdoorsreborn.item.TooltipItem;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Access card item with a fixed access level, or an administrative card
 * when the admin flag is set.
 */
public class AccessCardItem extends TooltipItem {

    /**
     * Null means the card carries no level. A non-admin card without a level never matches a door
     * and cannot assign one.
     */
    private final DoorAccessLevel accessLevel;
    private final boolean admin;

    /**
     * @param admin if true this card is an administrative card
     */
    public AccessCardItem(Properties props, String tooltipKey, @Nullable DoorAccessLevel accessLevel, boolean admin) {
        super(props, tooltipKey);
        this.accessLevel = accessLevel;
        this.admin = admin;
    }

    public boolean isAdmin() {
        return admin;
    }

    @Nullable
    public DoorAccessLevel accessLevel() {
        return accessLevel;
    }

    /**
     * Passes the interaction to the targeted block so it can handle the card.
     */
    @Override
    @NotNull
    public InteractionResult useOn(@NotNull UseOnContext context) {
        var player = context.getPlayer();
        // Without a player the target's handler cannot run, so the use passes on to other
        // behaviour.
        if (player == null) return InteractionResult.PASS;
        var level = context.getLevel();
        var clickedState = level.getBlockState(context.getClickedPos());
        // Only blocks implementing AccessCardDoorTarget react to the card; any other block gets
        // PASS.
        if (!(clickedState.getBlock() instanceof AccessCardDoorTarget target)) return InteractionResult.PASS;
        // The client only reports success; the target's handler, and so any change, runs on the
        // server alone.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        return target.applyAccessCard(level, context.getClickedPos(), clickedState, player, context.getItemInHand());
    }
}
