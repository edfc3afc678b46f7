// Stand-in for Minecraft's Brain (not the real class): only what Pastimes calls.
package net.minecraft.world.entity.ai;

import com.google.common.collect.ImmutableList;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.entity.schedule.Schedule;

import org.jspecify.annotations.Nullable;

// Memories, the activities registered with their behaviors, the active activities
// (core ones plus one from the schedule, or a host override such as panic or raid)
// and the behaviors run each tick.
public class Brain<E extends LivingEntity> {
    private static final int SCHEDULE_UPDATE_DELAY = 20;

    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Map<Integer, Map<Activity, Set<Behavior<? super E>>>> availableBehaviorsByPriority = new TreeMap<>();
    private final Map<Activity, Set<Pair<MemoryModuleType<?>, MemoryStatus>>> activityRequirements = new HashMap<>();
    private final Map<Activity, Set<MemoryModuleType<?>>> activityMemoriesToEraseWhenStopped = new HashMap<>();
    private final Set<Activity> activeActivities = new LinkedHashSet<>();
    private Set<Activity> coreActivities = Set.of();
    private Activity defaultActivity = Activity.IDLE;
    private Schedule schedule = Schedule.EMPTY;
    private long lastScheduleUpdate = -9999L;
    private long lastDayTime;
    private @Nullable Activity activityOverride;

    // --- memories -------------------------------------------------------

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return memories.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        // Any memory type gives a value or empty here, whereas the game's Brain throws
        // IllegalStateException when asked for a memory type it was not built with.
        return Optional.ofNullable((U) memories.get(type));
    }

    public <U> void setMemory(MemoryModuleType<U> type, @Nullable U value) {
        if (value != null) {
            memories.put(type, value);
        } else {
            memories.remove(type);
        }
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        memories.remove(type);
    }

    public boolean checkMemory(MemoryModuleType<?> type, MemoryStatus status) {
        return switch (status) {
            case VALUE_PRESENT -> hasMemoryValue(type);
            case VALUE_ABSENT -> !hasMemoryValue(type);
            // Always true here because no memory types are registered; the game's Brain returns
            // false for an unregistered type whatever the status, while this switch gives true for
            // VALUE_ABSENT too.
            case REGISTERED -> true;
        };
    }

    // --- activities -----------------------------------------------------

    public void addActivity(Activity activity,
                            ImmutableList<? extends Pair<Integer, ? extends Behavior<? super E>>> behaviors,
                            Set<Pair<MemoryModuleType<?>, MemoryStatus>> entryConditions,
                            Set<MemoryModuleType<?>> memoriesToEraseWhenStopped) {
        // A second call for the same activity adds to its entry conditions and erase set here; the
        // game's Brain puts the new condition set in place of the old one.
        activityRequirements.computeIfAbsent(activity, a -> new HashSet<>()).addAll(entryConditions);
        activityMemoriesToEraseWhenStopped.computeIfAbsent(activity, a -> new HashSet<>()).addAll(memoriesToEraseWhenStopped);
        for (Pair<Integer, ? extends Behavior<? super E>> entry : behaviors) {
            availableBehaviorsByPriority
                    .computeIfAbsent(entry.getFirst(), priority -> new LinkedHashMap<>())
                    .computeIfAbsent(activity, a -> new LinkedHashSet<>())
                    .add(entry.getSecond());
        }
    }

    public void setCoreActivities(Set<Activity> activities) {
        this.coreActivities = Set.copyOf(activities);
    }

    public void setDefaultActivity(Activity activity) {
        this.defaultActivity = activity;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public boolean isActive(Activity activity) {
        return activeActivities.contains(activity);
    }

    /** Switches to the activity when its registered entry conditions hold, else to the default one. */
    public void setActiveActivityIfPossible(Activity activity) {
        if (activityRequirementsAreMet(activity)) {
            setActiveActivity(activity);
        } else {
            setActiveActivity(defaultActivity);
        }
    }

    private boolean activityRequirementsAreMet(Activity activity) {
        Set<Pair<MemoryModuleType<?>, MemoryStatus>> requirements = activityRequirements.get(activity);
        if (requirements == null) {
            return false;
        }
        for (Pair<MemoryModuleType<?>, MemoryStatus> requirement : requirements) {
            if (!checkMemory(requirement.getFirst(), requirement.getSecond())) {
                return false;
            }
        }
        return true;
    }

    private void setActiveActivity(Activity activity) {
        if (isActive(activity)) {
            return;
        }
        for (Activity stopped : activeActivities) {
            for (MemoryModuleType<?> memory : activityMemoriesToEraseWhenStopped.getOrDefault(stopped, Set.of())) {
                eraseMemory(memory);
            }
        }
        activeActivities.clear();
        activeActivities.addAll(coreActivities);
        activeActivities.add(activity);
    }

    /** Every {@value #SCHEDULE_UPDATE_DELAY} ticks the schedule's activity for the time of day is taken up. */
    public void updateActivityFromSchedule(long dayTime, long gameTime) {
        lastDayTime = dayTime;
        if (activityOverride != null || gameTime - lastScheduleUpdate <= SCHEDULE_UPDATE_DELAY) {
            return;
        }
        lastScheduleUpdate = gameTime;
        Activity scheduled = schedule.getActivityAt((int) (dayTime % 24000L));
        if (!activeActivities.contains(scheduled)) {
            setActiveActivityIfPossible(scheduled);
        }
    }

    /**
     * Host: holds the brain in {@code activity} (e.g. {@link Activity#PANIC} or {@link Activity#RAID})
     * whatever the schedule says, as the game does while a villager panics or a raid runs;
     * {@code null} hands control back to the schedule.
     */
    public void setActiveActivityOverride(@Nullable Activity activity) {
        activityOverride = activity;
        if (activity != null) {
            setActiveActivity(activity);
        } else {
            setActiveActivityIfPossible(schedule.getActivityAt((int) (lastDayTime % 24000L)));
            lastScheduleUpdate = -9999L;
        }
    }

    // --- behaviors ------------------------------------------------------

    /** One tick: follow the schedule, start the stopped behaviors of the active activities, run the running ones. */
    public void tick(ServerLevel level, E body) {
        // Following the schedule here is this stub's own step: the game's Brain.tick forgets
        // expired memories and ticks sensors instead, and villagers pick up their schedule through
        // a core behavior.
        updateActivityFromSchedule(level.getDayTime(), level.getGameTime());
        startEachNonRunningBehavior(level, body);
        tickEachRunningBehavior(level, body);
    }

    private void startEachNonRunningBehavior(ServerLevel level, E body) {
        long gameTime = level.getGameTime();
        for (Map<Activity, Set<Behavior<? super E>>> byActivity : List.copyOf(availableBehaviorsByPriority.values())) {
            for (Map.Entry<Activity, Set<Behavior<? super E>>> entry : List.copyOf(byActivity.entrySet())) {
                if (!activeActivities.contains(entry.getKey())) {
                    continue;
                }
                for (Behavior<? super E> behavior : List.copyOf(entry.getValue())) {
                    if (behavior.getStatus() == Behavior.Status.STOPPED) {
                        behavior.tryStart(level, body, gameTime);
                    }
                }
            }
        }
    }

    /** As in the game, a behavior registered under several activities is listed (and ticked) once per activity. */
    private void tickEachRunningBehavior(ServerLevel level, E body) {
        long gameTime = level.getGameTime();
        for (Behavior<? super E> behavior : getRunningBehaviors()) {
            behavior.tickOrStop(level, body, gameTime);
        }
    }

    public List<Behavior<? super E>> getRunningBehaviors() {
        List<Behavior<? super E>> running = new ArrayList<>();
        for (Map<Activity, Set<Behavior<? super E>>> byActivity : availableBehaviorsByPriority.values()) {
            for (Set<Behavior<? super E>> behaviors : byActivity.values()) {
                for (Behavior<? super E> behavior : behaviors) {
                    if (behavior.getStatus() == Behavior.Status.RUNNING) {
                        running.add(behavior);
                    }
                }
            }
        }
        return running;
    }
}
