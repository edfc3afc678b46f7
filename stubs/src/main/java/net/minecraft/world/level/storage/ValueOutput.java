// Stand-in for Minecraft's ValueOutput (not the real class): only what Pastimes calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    <T> void store(String key, Codec<T> codec, T value);
}
