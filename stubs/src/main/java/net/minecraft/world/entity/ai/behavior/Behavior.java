// Stand-in for Minecraft's Behavior (not the real class): only what Pastimes calls.
package net.minecraft.world.entity.ai.behavior;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

public abstract class Behavior<E extends LivingEntity> {
    public static final int DEFAULT_DURATION = 60;

    protected final Map<MemoryModuleType<?>, MemoryStatus> entryCondition;
    private Status status = Status.STOPPED;
    private long endTimestamp;

    public Behavior(Map<MemoryModuleType<?>, MemoryStatus> entryCondition) {
        this.entryCondition = entryCondition;
    }

    public Status getStatus() {
        return status;
    }

    public final boolean tryStart(ServerLevel level, E body, long timestamp) {
        if (hasRequiredMemories(body) && checkExtraStartConditions(level, body)) {
            status = Status.RUNNING;
            // Every behavior runs at most 60 ticks here; the game draws the duration between the
            // minimum and maximum given to its constructor, which for this one-argument form is
            // also 60.
            endTimestamp = timestamp + DEFAULT_DURATION;
            start(level, body, timestamp);
            return true;
        }
        return false;
    }

    protected void start(ServerLevel level, E body, long timestamp) {
    }

    public final void tickOrStop(ServerLevel level, E body, long timestamp) {
        if (!timedOut(timestamp) && canStillUse(level, body, timestamp)) {
            tick(level, body, timestamp);
        } else {
            doStop(level, body, timestamp);
        }
    }

    protected void tick(ServerLevel level, E body, long timestamp) {
    }

    public final void doStop(ServerLevel level, E body, long timestamp) {
        status = Status.STOPPED;
        stop(level, body, timestamp);
    }

    protected void stop(ServerLevel level, E body, long timestamp) {
    }

    protected boolean canStillUse(ServerLevel level, E body, long timestamp) {
        return false;
    }

    protected boolean timedOut(long timestamp) {
        return timestamp > endTimestamp;
    }

    protected boolean checkExtraStartConditions(ServerLevel level, E body) {
        return true;
    }

    private boolean hasRequiredMemories(E body) {
        for (Map.Entry<MemoryModuleType<?>, MemoryStatus> condition : entryCondition.entrySet()) {
            if (!body.getBrain().checkMemory(condition.getKey(), condition.getValue())) {
                return false;
            }
        }
        return true;
    }

    public enum Status {
        STOPPED,
        RUNNING
    }
}
