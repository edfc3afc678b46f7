// Stand-in for NeoForge's DeferredHolder (not the real class): only what Pastimes calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    // The value registered under the key, looked up in its built-in registry.
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // Registry lookup on every call; NeoForge caches the bound holder.
        T value = (T) ((Registry<R>) BuiltInRegistries.REGISTRY.getValue(key.registry())).getValue(key);
        if (value == null) {
            throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return value;
    }
}
