// Stand-in for NeoForge's TagsUpdatedEvent (not the real class): only what Pastimes calls.
package net.neoforged.neoforge.event;

import net.minecraft.core.RegistryAccess;
import net.neoforged.bus.api.Event;

public abstract class TagsUpdatedEvent extends Event {
    private final RegistryAccess registries;

    protected TagsUpdatedEvent(RegistryAccess registries) {
        this.registries = registries;
    }

    public RegistryAccess getRegistries() {
        return registries;
    }

    // Fired on the server when its data (tags included) has been loaded or reloaded.
    public static class ServerDataLoad extends TagsUpdatedEvent {
        public ServerDataLoad(RegistryAccess registries) {
            super(registries);
        }
    }
}
