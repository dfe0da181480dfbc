/*
 * Builds Jade tooltips the way Jade would: every class the game loader finds annotated with
 * WailaPlugin is created through its no-argument constructor and registers its client providers
 * into a fresh registration. The rows for a client-level position are then compared as plain
 * strings, translation keys with bracketed arguments. Tests cover a hi-tech door's skin and
 * redstone rows, and a laboratory door whose rows grow once it is locked, next to a reader's rows.
 */
package dev.callazo.malisisdoorsreborn.compat.jade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.impl.WailaClientRegistration;

/** Jade's tooltip rows for doors and readers, from the plugin Jade finds (the launcher's jade command). */
class DoorAccessTooltipProviderTest extends GameTest {
    private List<String> jade(BlockPos pos) throws ReflectiveOperationException {
        // A new registration on every call, so providers registered by an earlier call do not add
        // their rows a second time.
        WailaClientRegistration registration = new WailaClientRegistration();
        for (Class<?> plugin : game.loader.annotated(WailaPlugin.class)) {
            ((IWailaPlugin) plugin.getConstructor().newInstance()).registerClient(registration);
        }
        return registration.tooltip(game.clientLevel, pos).stream().map(Component::getString).toList();
    }

    @Test
    void anyPartOfAHiTechDoorShowsTheDoorsSkinAndRedstoneMode() throws ReflectiveOperationException {
        place(MdrItems.HI_TECH_DOOR.get(), pos(0, 1, 3));

        // pos(1, 2, 3) is an upper cell beside the door placed at pos(0, 1, 3), so the rows show
        // the door's settings when looking at a cell other than the placed one.
        assertEquals(List.of("tooltip.malisisdoorsreborn.label.skin[tooltip.malisisdoorsreborn.hitech_door.skin.default]",
                "tooltip.malisisdoorsreborn.label.redstone[redstone_mode.malisisdoorsreborn.door.default]"), jade(pos(1, 2, 3)));
    }

    @Test
    void aReaderAlwaysShowsItsBehaviourWhileADoorShowsAccessRowsOnlyOnceLocked() throws ReflectiveOperationException {
        place(MdrItems.ACCESS_CARD_READER.get(), pos(2, 1, 2));
        place(MdrItems.LABORATORY_DOOR.get(), pos(0, 1, 2));
        assertEquals(List.of("tooltip.malisisdoorsreborn.label.redstone[redstone_mode.malisisdoorsreborn.door.default]"), jade(pos(0, 2, 2)));

        hold(MdrItems.ACCESS_CARD_03.get());
        game.sneak(true);
        // A sneaking use with the level 3 card locks the door at that level; after it the redstone
        // row gains the overridden suffix and card-level and access rows follow.
        use(pos(0, 2, 2));

        assertEquals(List.of("tooltip.malisisdoorsreborn.label.redstone[redstone_mode.malisisdoorsreborn.door.default] "
                        + "tooltip.malisisdoorsreborn.tooltip_suffix.overridden",
                "tooltip.malisisdoorsreborn.access_card_reader.card_levels[card_levels.malisisdoorsreborn.access_card_reader.level_or_higher]",
                "tooltip.malisisdoorsreborn.label.access[tooltip.malisisdoorsreborn.access.level_3.prefixtooltip.malisisdoorsreborn.access.level_3.colour]"),
                jade(pos(0, 2, 2)));
        // The reader at pos(2, 1, 2) shows its pulse behaviour, a three-second pulse and the
        // default access level.
        assertEquals(List.of("tooltip.malisisdoorsreborn.access_card_reader.redstone_behaviour[redstone_behaviour.malisisdoorsreborn.access_card_reader.pulse]",
                "tooltip.malisisdoorsreborn.access_card_reader.pulse_duration[pulse_duration.malisisdoorsreborn.access_card_reader.seconds[3]]",
                "tooltip.malisisdoorsreborn.label.access[tooltip.malisisdoorsreborn.access.default]"), jade(pos(2, 1, 2)));
    }
}
