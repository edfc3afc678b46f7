// Stand-in for Minecraft's BlockPos (not the real class): only what Pastimes calls.
package net.minecraft.core;

/**
 * Unlike the game's BlockPos, which extends Vec3i and has a mutable subclass, this stub stands
 * alone with final fields, so immutable() always returns the same object.
 */
public class BlockPos {
    private static final int PACKED_XZ_BITS = 26;
    private static final int PACKED_Y_BITS = 12;
    private static final long PACKED_XZ_MASK = (1L << PACKED_XZ_BITS) - 1L;
    private static final long PACKED_Y_MASK = (1L << PACKED_Y_BITS) - 1L;
    private static final int Z_OFFSET = PACKED_Y_BITS;
    private static final int X_OFFSET = PACKED_Y_BITS + PACKED_XZ_BITS;

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos of(long packed) {
        int x = (int) (packed << (64 - X_OFFSET - PACKED_XZ_BITS) >> (64 - PACKED_XZ_BITS));
        int y = (int) (packed << (64 - PACKED_Y_BITS) >> (64 - PACKED_Y_BITS));
        int z = (int) (packed << (64 - Z_OFFSET - PACKED_XZ_BITS) >> (64 - PACKED_XZ_BITS));
        return new BlockPos(x, y, z);
    }

    public long asLong() {
        return ((long) x & PACKED_XZ_MASK) << X_OFFSET
                | ((long) y & PACKED_Y_MASK)
                | ((long) z & PACKED_XZ_MASK) << Z_OFFSET;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos immutable() {
        return this;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction direction) {
        return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    public BlockPos above() {
        return relative(Direction.UP);
    }

    public BlockPos below() {
        return relative(Direction.DOWN);
    }

    public double distSqr(BlockPos other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public int distManhattan(BlockPos other) {
        return Math.abs(x - other.x) + Math.abs(y - other.y) + Math.abs(z - other.z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos other && x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
