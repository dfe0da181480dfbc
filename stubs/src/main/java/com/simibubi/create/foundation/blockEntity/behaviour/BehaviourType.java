// Stand-in for Create's BehaviourType, written for this mod: the key a kind of block-entity behaviour is found by.
package com.simibubi.create.foundation.blockEntity.behaviour;

public class BehaviourType<T extends BlockEntityBehaviour> {
}
