// Stand-in for Minecraft's WalkTarget (not the real class): only what Pastimes calls.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.BlockPos;

public class WalkTarget {
    private final BlockPos target;
    private final float speedModifier;
    private final int closeEnoughDist;

    public WalkTarget(BlockPos target, float speedModifier, int closeEnoughDist) {
        this.target = target.immutable();
        this.speedModifier = speedModifier;
        this.closeEnoughDist = closeEnoughDist;
    }

    /** The block to walk to (Minecraft wraps it in a PositionTracker). */
    public BlockPos getTarget() {
        return target;
    }

    public float getSpeedModifier() {
        return speedModifier;
    }

    public int getCloseEnoughDist() {
        return closeEnoughDist;
    }
}
