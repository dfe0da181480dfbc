// Stand-in for FML's FMLClientSetupEvent, written for this mod: setup run on the client after common setup.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
