// Stand-in for Minecraft's Registry (not the real class): only what Pastimes calls.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends HolderLookup.RegistryLookup<T> {
    ResourceKey<? extends Registry<T>> key();

    Identifier getKey(T value);

    T getValue(Identifier id);

    T getValue(ResourceKey<T> key);

    boolean containsKey(Identifier id);

    Set<Identifier> keySet();

    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }
}
