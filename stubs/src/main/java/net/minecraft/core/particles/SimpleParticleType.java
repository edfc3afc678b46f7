// Stand-in for Minecraft's SimpleParticleType (not the real class): only what Pastimes calls.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
    protected SimpleParticleType() {
    }
}
