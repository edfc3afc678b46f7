// Stand-in for Minecraft's DustParticleOptions (not the real class): only what Pastimes calls.
package net.minecraft.core.particles;

public class DustParticleOptions implements ParticleOptions {
    private final int color;

    public DustParticleOptions(int color, float scale) {
        this.color = color;
    }

    /** RGB colour as given to the constructor. */
    public int getColor() {
        return color;
    }
}
