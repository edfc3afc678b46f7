/*
 * Registers block entity types for the chess board and the checkers board with the mod's deferred
 * register, each bound to a set holding only its matching block. The factory lambdas read the
 * block holders only when the register invokes them, so the blocks can be registered first.
 */
package dev.soldevan.pastimes.registry;

import dev.soldevan.pastimes.PastimesMod;
import dev.soldevan.pastimes.block.checkers.CheckersBoardBlockEntity;
import dev.soldevan.pastimes.block.chess.ChessBoardBlockEntity;

import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class ModBlockEntities {

    private ModBlockEntities() {}

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChessBoardBlockEntity>> CHESS_BOARD =
            PastimesMod.BLOCK_ENTITY_TYPES.register("chess_board",
                    () -> new BlockEntityType<>(ChessBoardBlockEntity::new, Set.<Block>of(ModBlocks.CHESS_BOARD.get())));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CheckersBoardBlockEntity>> CHECKERS_BOARD =
            PastimesMod.BLOCK_ENTITY_TYPES.register("checkers_board",
                    () -> new BlockEntityType<>(CheckersBoardBlockEntity::new, Set.<Block>of(ModBlocks.CHECKERS_BOARD.get())));

    /**
     * Has no body, and calling it loads the class, which runs the static register calls above.
     */
    public static void bootstrap() {
    }
}
