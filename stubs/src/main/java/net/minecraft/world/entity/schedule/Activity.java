// Stand-in for Minecraft's Activity (not the real class): only what Pastimes calls.
package net.minecraft.world.entity.schedule;

/**
 * Unlike Minecraft, which registers each activity in the activity registry, these constants are
 * plain objects that no registry holds.
 */
public class Activity {
    public static final Activity CORE = new Activity("core");
    public static final Activity IDLE = new Activity("idle");
    public static final Activity WORK = new Activity("work");
    public static final Activity PLAY = new Activity("play");
    public static final Activity REST = new Activity("rest");
    public static final Activity MEET = new Activity("meet");
    public static final Activity PANIC = new Activity("panic");
    public static final Activity RAID = new Activity("raid");
    public static final Activity PRE_RAID = new Activity("pre_raid");
    public static final Activity HIDE = new Activity("hide");
    public static final Activity AVOID = new Activity("avoid");

    private final String name;

    private Activity(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
