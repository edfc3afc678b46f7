/*
 * Plays a full chess game on a freshly placed board using only the block clicks a player would
 * make, then prints the outcome. White places the board while facing north, so ChessBoardBlock's
 * placement rule sets FACING to south and Rank 1 ends up on White's side. Every seat, move and
 * promotion choice goes through click, and the game is read back from the board's block entity
 * afterwards.
 */
package dev.soldevan.pastimes.example;

import dev.soldevan.pastimes.block.chess.ChessBoardBlock;
import dev.soldevan.pastimes.block.chess.ChessBoardBlockEntity;
import dev.soldevan.pastimes.game.chess.ChessPiece;
import dev.soldevan.pastimes.game.chess.ChessSide;
import dev.soldevan.pastimes.game.chess.Square;
import dev.soldevan.pastimes.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

/**
 * Boots the stand-in host with the mod and a client, places a chess board, seats two players and
 * plays the moves given as arguments (such as {@code e2e4}, or {@code e7e8n} for a promotion) by
 * clicking the board's squares; prints the board and the titles each player received.
 */
public final class ChessByClicks {
    private ChessByClicks() {}

    public static void main(String[] args) {
        ModLoader.load(true);
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        BlockPos boardPos = new BlockPos(0, 64, 0);
        // White stands two blocks south of the board's centre and Black two blocks north, each
        // turned to face it.
        ServerPlayer white = server.getPlayerList().placeNewPlayer("Alex", level, new Vec3(0.5, 64, 2.5));
        white.setYRot(Direction.NORTH.toYRot());
        ServerPlayer black = server.getPlayerList().placeNewPlayer("Steve", level, new Vec3(0.5, 64, -1.5));
        black.setYRot(Direction.SOUTH.toYRot());
        Minecraft.start(white);

        white.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CHESS_BOARD.get()));
        white.placeBlockItem(boardPos);
        ChessBoardBlockEntity board = (ChessBoardBlockEntity) level.getBlockEntity(boardPos);
        // These sneaking clicks seat White and then Black before any move is played.
        click(white, boardPos, "a1", true);
        click(black, boardPos, "h8", true);

        for (String move : args) {
            // The mover is picked from the side to move, so the arguments are just moves in order.
            ServerPlayer mover = board.game().board().sideToMove() == ChessSide.WHITE ? white : black;
            click(mover, boardPos, move.substring(0, 2), false);
            click(mover, boardPos, move.substring(2, 4), false);
            if (move.length() > 4) {
                // The letter's index in "qrbn" sets how many sneaking clicks go on the target
                // before the final plain one: e7e8n gives 3 and e7e8q gives 0. A letter outside
                // the string, upper case included, gives -1, so no sneaking click is sent, the
                // same as for q.
                for (int i = "qrbn".indexOf(move.charAt(4)); i > 0; i--) {
                    click(mover, boardPos, move.substring(2, 4), true);
                }
                click(mover, boardPos, move.substring(2, 4), false);
            }
            server.tickServer();
        }

        // Rank index 7 is printed first so Rank 8 is the top row.
        for (int rank = 7; rank >= 0; rank--) {
            StringBuilder row = new StringBuilder().append(rank + 1).append(' ');
            for (int file = 0; file < 8; file++) {
                ChessPiece piece = board.game().board().pieceAt(new Square(file, rank));
                row.append(piece == null ? '.' : piece.symbol()).append(' ');
            }
            System.out.println(row);
        }
        System.out.println("  a b c d e f g h");
        System.out.println("Moves: " + String.join(" ", board.game().moveHistory()) + "  (" + board.game().phase() + ")");
        for (ServerPlayer player : new ServerPlayer[]{white, black}) {
            System.out.println("Titles " + player.getName().getString() + " received:");
            player.connection.sent.stream()
                    .filter(packet -> packet instanceof ClientboundSetTitleTextPacket)
                    .forEach(packet -> System.out.println("  " + ((ClientboundSetTitleTextPacket) packet).text().getString()));
        }
    }

    /** Clicks the top face of the board at the centre of {@code square}, sneaking or not. */
    private static void click(ServerPlayer player, BlockPos boardPos, String square, boolean sneaking) {
        Direction facing = player.level().getBlockState(boardPos).getValue(ChessBoardBlock.FACING);
        Vec3 local = ChessBoardBlock.squareLocalOffset(facing, Square.fromAlgebraic(square));
        Vec3 hit = new Vec3(boardPos.getX() + local.x(), boardPos.getY() + local.y(), boardPos.getZ() + local.z());
        // Sneaking holds only for this one use, so later clicks are never sneaking; the UP face
        // makes the block play the square instead of opening its menu.
        player.setShiftKeyDown(sneaking);
        player.useBlock(boardPos, hit, Direction.UP);
        player.setShiftKeyDown(false);
    }
}
