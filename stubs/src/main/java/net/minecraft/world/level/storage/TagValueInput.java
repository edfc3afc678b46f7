// Stand-in for Minecraft's TagValueInput (not the real class): only what Pastimes calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

public class TagValueInput implements ValueInput {
    private final CompoundTag input;

    public TagValueInput(CompoundTag input) {
        this.input = input;
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        return input.read(key, codec);
    }
}
