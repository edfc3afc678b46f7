// Stand-in for Minecraft's ParticleOptions (not the real class): only what Pastimes calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
