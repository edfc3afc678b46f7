package dev.soldevan.pastimes.block;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * Geometry shared by every board-style block: where squares and pieces sit on a
 * flat face of the cube, given the way the block faces (which is the direction
 * Rank 1 points towards).
 */
public final class BoardOrientation {
    private BoardOrientation() {}

    /** Direction of increasing rank, i.e. from Rank 1 towards Rank 8. */
    public static Direction rankAxis(Direction facing) {
        // The block faces towards Rank 1, so ranks increase in the opposite direction.
        return facing.getOpposite();
    }

    /** Direction of increasing file, i.e. from File A towards File H. */
    public static Direction fileAxis(Direction facing) {
        // Seen from above, files run clockwise from the rank axis.
        return rankAxis(facing).getClockWise();
    }

    /**
     * Block-local position of a square's center on the board surface.
     * {@code size} is the side length of the 8x8 playing field.
     */
    public static Vec3 squareLocalOffset(Direction facing, int file, int rank,
                                         double margin, double size,
                                         double surfaceY) {
        double squareSize = size / 8.0;
        // The offset is measured from the block center, hence the -0.5 here and the +0.5 below.
        // For example, margin 0.0625 and size 0.875 give squares of 0.109375, so file 0 lands at
        // -0.3828125.
        double fileOffset = margin + (file + 0.5) * squareSize - 0.5;
        double rankOffset = margin + (rank + 0.5) * squareSize - 0.5;
        Direction fileAxis = fileAxis(facing);
        Direction rankAxis = rankAxis(facing);
        double x = 0.5 + fileOffset * fileAxis.getStepX() + rankOffset * rankAxis.getStepX();
        double z = 0.5 + fileOffset * fileAxis.getStepZ() + rankOffset * rankAxis.getStepZ();
        return new Vec3(x, surfaceY, z);
    }

    /**
     * Inverse of {@link #squareLocalOffset} for a square board of side {@code boardSize}.
     * Returns {fileIndex, rankIndex} clamped to the 0-7 range.
     */
    public static int[] squareFromLocalOffset(Direction facing, double localX, double localZ,
                                              double margin, double boardSize) {
        double dx = localX - 0.5;
        double dz = localZ - 0.5;
        Direction fileAxis = fileAxis(facing);
        Direction rankAxis = rankAxis(facing);
        double fileOffset = dx * fileAxis.getStepX() + dz * fileAxis.getStepZ();
        double rankOffset = dx * rankAxis.getStepX() + dz * rankAxis.getStepZ();
        // This undoes the centering of squareSize and turns the offset into a 0-1 fraction of the
        // field.
        double fileField = (fileOffset + 0.5 - margin) / boardSize;
        double rankField = (rankOffset + 0.5 - margin) / boardSize;
        // Clicks on the margin or past the edge map to the nearest edge square instead of falling
        // outside 0-7.
        int file = Math.clamp((int) Math.floor(fileField * 8), 0, 7);
        int rank = Math.clamp((int) Math.floor(rankField * 8), 0, 7);
        return new int[]{file, rank};
    }

    private static float yRotationToFace(Direction direction) {
        return switch (direction) {
            case EAST -> 90.0F;
            case SOUTH -> 0.0F;
            case WEST -> 270.0F;
            // NORTH and the vertical directions all fall through to 180 degrees.
            default -> 180.0F;
        };
    }

    /** Y rotation in degrees that turns a piece to face along the rank axis. */
    public static float pieceYRotationDegrees(Direction facing) {
        return yRotationToFace(rankAxis(facing));
    }

}
