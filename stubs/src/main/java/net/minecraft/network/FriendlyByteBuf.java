// Stand-in for Minecraft's FriendlyByteBuf (not the real class): only what Pastimes calls.
package net.minecraft.network;

import java.util.Arrays;

import net.minecraft.core.BlockPos;

// A plain growable byte buffer (the real one wraps a Netty ByteBuf).
public class FriendlyByteBuf {
    private byte[] bytes = new byte[16];
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf writeInt(int value) {
        if (writerIndex + 4 > bytes.length) {
            bytes = Arrays.copyOf(bytes, bytes.length * 2);
        }
        for (int shift = 24; shift >= 0; shift -= 8) {
            bytes[writerIndex++] = (byte) (value >>> shift);
        }
        return this;
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = value << 8 | bytes[readerIndex++] & 0xFF;
        }
        return value;
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeInt(pos.getX());
        writeInt(pos.getY());
        writeInt(pos.getZ());
        return this;
    }

    public BlockPos readBlockPos() {
        int x = readInt();
        int y = readInt();
        int z = readInt();
        return new BlockPos(x, y, z);
    }
}
