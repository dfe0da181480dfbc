// Stand-in for FML's FMLCommonSetupEvent, written for this mod: setup run on both sides after registration.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
