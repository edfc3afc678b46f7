// Stand-in for Minecraft's Blocks (not the real class): only what Pastimes calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

// The two vanilla blocks the host builds worlds from: empty space and solid ground.
public final class Blocks {
    public static final Block AIR = new Block(BlockBehaviour.Properties.of().noCollision().air());
    /**
     * Blast resistance is 1.5 here; Minecraft's stone has 6.
     */
    public static final Block STONE = new Block(BlockBehaviour.Properties.of().strength(1.5f));

    private Blocks() {
    }
}
