/*
 * Registers the chess board and checkers board blocks with the mod's deferred block register,
 * giving both the same properties. The property suppliers are handed to the register rather than
 * evaluated here.
 */
package dev.soldevan.pastimes.registry;

import dev.soldevan.pastimes.PastimesMod;
import dev.soldevan.pastimes.block.checkers.CheckersBoardBlock;
import dev.soldevan.pastimes.block.chess.ChessBoardBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;

public final class ModBlocks {

    private ModBlocks() {}

    /**
     * Strength 2.0 sets both hardness and blast resistance. noOcclusion stops the board from
     * hiding neighbouring faces, and PushReaction.BLOCK makes pistons unable to push it.
     */
    public static final DeferredBlock<ChessBoardBlock> CHESS_BOARD =
            PastimesMod.BLOCKS.registerBlock("chess_board", ChessBoardBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.0f)
                            .noOcclusion()
                            .pushReaction(PushReaction.BLOCK));

    public static final DeferredBlock<CheckersBoardBlock> CHECKERS_BOARD =
            PastimesMod.BLOCKS.registerBlock("checkers_board", CheckersBoardBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.0f)
                            .noOcclusion()
                            .pushReaction(PushReaction.BLOCK));

    /**
     * Has no body, and calling it loads the class so the two static registrations run.
     */
    public static void bootstrap() {
    }
}
