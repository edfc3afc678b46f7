// Stand-in for Minecraft's OverlayTexture (not the real class): only what Pastimes calls.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    // u 0, v 10, packed as u | v << 16.
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
