// Stand-in for Minecraft's ItemDisplayContext (not the real class): only what Pastimes calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE
}
