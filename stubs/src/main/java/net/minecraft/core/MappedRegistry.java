// Stand-in for Minecraft's MappedRegistry (not the real class): only what Pastimes calls.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Unlike the game's MappedRegistry, this stub has no freezing, lifecycle or registration info,
     * so register accepts a key and value at any time and fails only on a duplicate.
     */
    public Holder.Reference<T> register(ResourceKey<T> elementKey, T value) {
        if (byId.containsKey(elementKey.identifier())) {
            throw new IllegalStateException("Adding duplicate key '" + elementKey + "' to registry");
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        }
        Holder.Reference<T> reference = new Holder.Reference<>(elementKey, value);
        byId.put(elementKey.identifier(), reference);
        byValue.put(value, reference);
        return reference;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference == null ? null : reference.key().identifier();
    }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> reference = byId.get(id);
        return reference == null ? null : reference.value();
    }

    @Override
    public T getValue(ResourceKey<T> elementKey) {
        return getValue(elementKey.identifier());
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> elementKey) {
        return Optional.ofNullable(byId.get(elementKey.identifier()));
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }
}
