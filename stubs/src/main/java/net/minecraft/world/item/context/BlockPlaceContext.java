// Stand-in for Minecraft's BlockPlaceContext (not the real class): only what Pastimes calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

// Placing a block item: the block goes where the hit result points (a replaceable spot).
public class BlockPlaceContext {
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack itemStack;
    private final BlockHitResult hitResult;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this.player = player;
        this.hand = hand;
        this.itemStack = itemStack;
        this.hitResult = hitResult;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getItemInHand() {
        return itemStack;
    }

    public Level getLevel() {
        return player.level();
    }

    public BlockPos getClickedPos() {
        return hitResult.getBlockPos();
    }

    /** The horizontal direction the player looks towards. */
    public Direction getHorizontalDirection() {
        return player.getDirection();
    }
}
