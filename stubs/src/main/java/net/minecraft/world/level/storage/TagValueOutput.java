// Stand-in for Minecraft's TagValueOutput (not the real class): only what Pastimes calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

public class TagValueOutput implements ValueOutput {
    private final CompoundTag output;

    public TagValueOutput(CompoundTag output) {
        this.output = output;
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        output.store(key, codec, value);
    }

    public CompoundTag buildResult() {
        return output;
    }
}
