// Stand-in for Minecraft's ContainerInput (not the real class): only what Pastimes calls.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP,
    QUICK_MOVE
}
