// Stand-in for Minecraft's ResourceKey (not the real class): only what Pastimes calls.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;

// Keys are interned, as in the game, so the same name gives the same key (== holds).
public final class ResourceKey<T> {
    private static final Identifier ROOT_REGISTRY_NAME = Identifier.withDefaultNamespace("root");
    private static final Map<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();

    private final Identifier registryName;
    private final Identifier identifier;

    private ResourceKey(Identifier registryName, Identifier identifier) {
        this.registryName = registryName;
        this.identifier = identifier;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registryKey, Identifier identifier) {
        return intern(registryKey.identifier, identifier);
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(Identifier registryName, Identifier identifier) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(registryName + " / " + identifier,
                k -> new ResourceKey<>(registryName, identifier));
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier registryName) {
        return intern(ROOT_REGISTRY_NAME, registryName);
    }

    public Identifier identifier() {
        return identifier;
    }

    public Identifier registry() {
        return registryName;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + identifier + "]";
    }
}
