// Stand-in for Minecraft's LightLayer (not the real class): only what Pastimes calls.
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}
