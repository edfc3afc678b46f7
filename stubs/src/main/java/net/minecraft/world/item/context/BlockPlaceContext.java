// Stand-in for Minecraft's BlockPlaceContext (not the real class): only what Pastimes calls.
package net.minecraft.world.item.context;

import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

// Placing a block item; Pastimes' blocks only ask which way the player looks.
public class BlockPlaceContext {
    private final Player player;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this.player = player;
    }

    /** The horizontal direction the player looks towards. */
    public Direction getHorizontalDirection() {
        return player.getDirection();
    }
}
