// Stand-in for Create's DoorControlBehaviour, written for this mod: the door control set on an elevator contact.
package com.simibubi.create.content.decoration.slidingDoor;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

public class DoorControlBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<DoorControlBehaviour> TYPE = new BehaviourType<>();

    public DoorControl mode = DoorControl.ALL;

    public DoorControlBehaviour(SmartBlockEntity blockEntity) {
        super(blockEntity);
    }

    /** The player's choice on the contact. */
    public void set(DoorControl mode) {
        this.mode = mode;
        blockEntity.setChanged();
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }
}
