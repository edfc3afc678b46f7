// Stand-in for NeoForge's NeoForge (not the real class): only what Pastimes calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    // The game bus; mod-bus events are refused on it, as in NeoForge.
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(eventType -> {
                if (IModBusEvent.class.isAssignableFrom(eventType)) {
                    throw new IllegalArgumentException(eventType + " must be registered on the mod event bus, not the game bus");
                }
            })
            .build();

    private NeoForge() {
    }
}
