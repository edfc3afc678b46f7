// Stand-in for NeoForge's IModBusEvent (not the real class): only what Pastimes calls.
package net.neoforged.fml.event;

// Marks the events that are posted on a mod's own bus rather than the game bus.
public interface IModBusEvent {
}
