// Stand-in for Minecraft's PushReaction (not the real class): only what Pastimes calls.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL,
    BLOCK
}
