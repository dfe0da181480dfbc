// Stand-in for FML's IModBusEvent, written for this mod: marks events posted on a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
