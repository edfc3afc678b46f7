// Stand-in for Minecraft's Schedule (not the real class): only what Pastimes calls.
package net.minecraft.world.entity.schedule;

import java.util.Map;
import java.util.TreeMap;

// Which activity a brain follows at each time of day (0-23999): an activity lasts until the
// next change. The villager days follow the game's (which start at 10, here at 0).
public class Schedule {
    public static final Schedule EMPTY = new Schedule(Map.of(0, Activity.IDLE));
    public static final Schedule VILLAGER_BABY = new Schedule(Map.of(
            0, Activity.IDLE, 3000, Activity.PLAY, 6000, Activity.IDLE, 10000, Activity.PLAY, 12000, Activity.REST));
    public static final Schedule VILLAGER_DEFAULT = new Schedule(Map.of(
            0, Activity.IDLE, 2000, Activity.WORK, 9000, Activity.MEET, 11000, Activity.IDLE, 12000, Activity.REST));

    private final TreeMap<Integer, Activity> changes;

    private Schedule(Map<Integer, Activity> changes) {
        this.changes = new TreeMap<>(changes);
    }

    public Activity getActivityAt(int timeOfDay) {
        return changes.floorEntry(timeOfDay).getValue();
    }
}
