// Stand-in for Minecraft's PathNavigation (not the real class): only what Pastimes calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

// Straight-line walking: no path finding, no collisions. Each tick the mob steps
// 0.4 * speed blocks (kept within 0.1-0.25) towards the target until it stands on it.
public class PathNavigation {
    private static final double BLOCKS_PER_TICK_AT_FULL_SPEED = 0.4;
    private static final double MIN_STEP = 0.1;
    private static final double MAX_STEP = 0.25;

    protected final Mob mob;
    private @Nullable Vec3 target;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public void moveTo(double x, double y, double z, double speedModifier) {
        this.target = new Vec3(x, y, z);
        this.speedModifier = speedModifier;
    }

    public boolean isDone() {
        return target == null;
    }

    public void stop() {
        target = null;
    }

    public @Nullable BlockPos getTargetPos() {
        return target == null ? null : BlockPos.containing(target.x, target.y, target.z);
    }

    public void tick() {
        if (target == null) {
            return;
        }
        Vec3 delta = target.subtract(mob.position());
        double distance = delta.length();
        double step = Math.clamp(BLOCKS_PER_TICK_AT_FULL_SPEED * speedModifier, MIN_STEP, MAX_STEP);
        if (distance <= step) {
            mob.setPos(target);
            target = null;
            return;
        }
        mob.setPos(mob.position().add(delta.scale(step / distance)));
        if (delta.x != 0.0 || delta.z != 0.0) {
            mob.setYRot((float) Math.toDegrees(Math.atan2(-delta.x, delta.z)));
        }
    }
}
