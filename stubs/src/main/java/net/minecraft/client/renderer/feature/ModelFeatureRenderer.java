// Stand-in for Minecraft's ModelFeatureRenderer (not the real class): only what Pastimes calls.
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {
    }

    public record CrumblingOverlay() {
    }
}
