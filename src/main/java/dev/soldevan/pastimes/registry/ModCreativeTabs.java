/*
 * Registers the mod's creative tab, which is placed after the combat tab and uses the chess board
 * item as its icon. Its contents are filled in by a callback that reads the item holders from
 * ModItems each time the tab's display list is built, so those items must already be registered by
 * then.
 */
package dev.soldevan.pastimes.registry;

import dev.soldevan.pastimes.PastimesMod;
import dev.soldevan.pastimes.game.checkers.CheckersPieceType;
import dev.soldevan.pastimes.game.checkers.CheckersSide;
import dev.soldevan.pastimes.game.chess.ChessSide;
import dev.soldevan.pastimes.game.chess.PieceType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class ModCreativeTabs {

    private ModCreativeTabs() {
    }

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> PASTIMES =
            PastimesMod.CREATIVE_MODE_TABS.register("pastimes", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.pastimes"))
                    .withTabsBefore(CreativeModeTabs.COMBAT)
                    .icon(() -> ModItems.CHESS_BOARD.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Accept order is display order: bone, chess board, white pieces, black
                        // pieces, checkers board, then white and black checkers pieces.
                        output.accept(ModItems.BLACK_BONE.get());
                        output.accept(ModItems.CHESS_BOARD.get());
                        // Walks the enum's declaration order, so adding a PieceType constant adds
                        // its item here, provided ModItems registered a matching entry.
                        for (PieceType type : PieceType.values()) {
                            output.accept(ModItems.chessPiece(type, ChessSide.WHITE).get());
                        }
                        for (PieceType type : PieceType.values()) {
                            output.accept(ModItems.chessPiece(type, ChessSide.BLACK).get());
                        }
                        output.accept(ModItems.CHECKERS_BOARD.get());
                        for (CheckersPieceType type : CheckersPieceType.values()) {
                            output.accept(ModItems.checkersPiece(type, CheckersSide.WHITE).get());
                        }
                        for (CheckersPieceType type : CheckersPieceType.values()) {
                            output.accept(ModItems.checkersPiece(type, CheckersSide.BLACK).get());
                        }
                    })
                    .build());

    /**
     * Has no body, and calling it loads the class so the tab registration runs.
     */
    public static void bootstrap() {
    }
}
