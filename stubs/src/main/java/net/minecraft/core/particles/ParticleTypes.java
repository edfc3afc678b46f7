// Stand-in for Minecraft's ParticleTypes (not the real class): only what Pastimes calls.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType();

    private ParticleTypes() {
    }
}
