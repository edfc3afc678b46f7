// Stand-in for Minecraft's UUIDUtil (not the real class): only what Pastimes calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.UUID;

import net.minecraft.nbt.IntArrayTag;

public final class UUIDUtil {
    public static final Codec<UUID> CODEC = Codec.of(
            uuid -> new IntArrayTag(uuidToIntArray(uuid)),
            tag -> tag.asIntArray().filter(ints -> ints.length == 4).map(UUIDUtil::uuidFromIntArray));

    private UUIDUtil() {
    }

    private static int[] uuidToIntArray(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }

    private static UUID uuidFromIntArray(int[] ints) {
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }
}
