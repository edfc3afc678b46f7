// Stand-in for Minecraft's DustParticleOptions (not the real class): only what Pastimes calls.
package net.minecraft.core.particles;

public class DustParticleOptions implements ParticleOptions {
    private final int color;
    private final float scale;

    public DustParticleOptions(int color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    @Override
    public ParticleType<DustParticleOptions> getType() {
        return ParticleTypes.DUST;
    }

    /** RGB colour as given to the constructor. */
    public int getColor() {
        return color;
    }

    public float getScale() {
        return scale;
    }
}
