/*
 * Registers the board block items, a plain bone item, and one item per piece type and side for
 * chess and for checkers, with registry names built from enum constant names. Static fields and
 * static blocks run in textual order, so each piece map is filled right after it is created. The
 * chessPiece and checkersPiece lookups hand back those stored holders to callers such as the
 * creative tab.
 */
package dev.soldevan.pastimes.registry;

import dev.soldevan.pastimes.PastimesMod;
import dev.soldevan.pastimes.game.checkers.CheckersPieceType;
import dev.soldevan.pastimes.game.checkers.CheckersSide;
import dev.soldevan.pastimes.game.chess.ChessSide;
import dev.soldevan.pastimes.game.chess.PieceType;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

public final class ModItems {

    private ModItems() {}

    public static final DeferredItem<BlockItem> CHESS_BOARD =
            PastimesMod.ITEMS.registerSimpleBlockItem("chess_board", ModBlocks.CHESS_BOARD);

    public static final DeferredItem<Item> BLACK_BONE =
            PastimesMod.ITEMS.registerSimpleItem("black_bone");

    /**
     * One map per side, keyed by piece type. Because of their textual position, they are filled by
     * the static block that follows.
     */
    private static final Map<PieceType, DeferredItem<Item>> WHITE_CHESS_PIECES = new EnumMap<>(PieceType.class);
    private static final Map<PieceType, DeferredItem<Item>> BLACK_CHESS_PIECES = new EnumMap<>(PieceType.class);

    static {
        // The name is the lower-cased constant, so a constant named ABC registers chess_white_abc
        // and chess_black_abc. Locale.ROOT keeps the casing independent of the system locale.
        for (PieceType type : PieceType.values()) {
            String name = type.name().toLowerCase(Locale.ROOT);
            WHITE_CHESS_PIECES.put(type, PastimesMod.ITEMS.registerSimpleItem("chess_white_" + name));
            BLACK_CHESS_PIECES.put(type, PastimesMod.ITEMS.registerSimpleItem("chess_black_" + name));
        }
    }

    /**
     * Any side other than WHITE is read from the black map. A type missing from the map yields
     * null.
     */
    public static DeferredItem<Item> chessPiece(PieceType type, ChessSide side) {
        return side == ChessSide.WHITE ? WHITE_CHESS_PIECES.get(type) : BLACK_CHESS_PIECES.get(type);
    }

    public static final DeferredItem<BlockItem> CHECKERS_BOARD =
            PastimesMod.ITEMS.registerSimpleBlockItem("checkers_board", ModBlocks.CHECKERS_BOARD);

    private static final Map<CheckersPieceType, DeferredItem<Item>> WHITE_CHECKERS_PIECES = new EnumMap<>(CheckersPieceType.class);
    private static final Map<CheckersPieceType, DeferredItem<Item>> BLACK_CHECKERS_PIECES = new EnumMap<>(CheckersPieceType.class);

    static {
        // Same naming scheme as the chess loop, with checkers_white_ and checkers_black_ prefixes.
        for (CheckersPieceType type : CheckersPieceType.values()) {
            String name = type.name().toLowerCase(Locale.ROOT);
            WHITE_CHECKERS_PIECES.put(type, PastimesMod.ITEMS.registerSimpleItem("checkers_white_" + name));
            BLACK_CHECKERS_PIECES.put(type, PastimesMod.ITEMS.registerSimpleItem("checkers_black_" + name));
        }
    }

    /**
     * Mirrors chessPiece: WHITE selects the white map and every other side the black map.
     */
    public static DeferredItem<Item> checkersPiece(CheckersPieceType type, CheckersSide side) {
        return side == CheckersSide.WHITE ? WHITE_CHECKERS_PIECES.get(type) : BLACK_CHECKERS_PIECES.get(type);
    }

    public static void bootstrap() {
    }
}
