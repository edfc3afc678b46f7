// Stand-in for Minecraft's MapColor (not the real class): only what Pastimes calls.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor();
    public static final MapColor WOOD = new MapColor();

    private MapColor() {
    }
}
