package dev.soldevan.pastimes;

import dev.soldevan.pastimes.block.checkers.CheckersBoardBlock;
import dev.soldevan.pastimes.block.chess.ChessBoardBlock;
import dev.soldevan.pastimes.game.chess.Square;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

/** Boots the stand-in host with the mod and a client once per JVM, and drives it as a player would. */
public final class TestHost {
    static {
        // Class initialisation runs once per JVM, so the mod loads once however many tests use
        // this class.
        ModLoader.load(true);
    }

    private TestHost() {}

    /** A fresh server; its overworld is where the tests play. */
    public static MinecraftServer server() {
        return new MinecraftServer();
    }

    /** A player who logs in at {@code pos}, looking towards {@code facing}. */
    public static ServerPlayer player(MinecraftServer server, String name, Vec3 pos, Direction facing) {
        ServerPlayer player = server.getPlayerList().placeNewPlayer(name, server.overworld(), pos);
        // The yaw sets the horizontal direction that a placed board reads for its facing.
        player.setYRot(facing.toYRot());
        return player;
    }

    /** The player places the board item at {@code pos}. */
    public static void place(ServerPlayer player, Item boardItem, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(boardItem));
        player.placeBlockItem(pos);
    }

    /** Clicks the board's top face at the centre of {@code square} (algebraic, e.g. "e2"). */
    public static void click(ServerPlayer player, BlockPos pos, String square, boolean sneaking) {
        Block block = player.level().getBlockState(pos).getBlock();
        Direction facing = player.level().getBlockState(pos).getValue(ChessBoardBlock.FACING);
        // The local offset plus the block position gives the world point that the block maps back
        // to the same square.
        Vec3 local = block instanceof CheckersBoardBlock
                ? CheckersBoardBlock.squareLocalOffset(facing, Square.fromAlgebraic(square))
                : ChessBoardBlock.squareLocalOffset(facing, Square.fromAlgebraic(square));
        player.setShiftKeyDown(sneaking);
        // The UP face makes the block play the square instead of opening its menu.
        player.useBlock(pos, new Vec3(pos.getX() + local.x(), pos.getY() + local.y(), pos.getZ() + local.z()), Direction.UP);
        // Reset so later clicks and placements are not sneaking.
        player.setShiftKeyDown(false);
    }

    /** Plays moves such as "e2e4" by clicking the from and to squares. */
    public static void play(ServerPlayer player, BlockPos pos, String... moves) {
        for (String move : moves) {
            // Characters 0-1 are the from-square and 2-3 the to-square; anything after them is
            // ignored.
            click(player, pos, move.substring(0, 2), false);
            click(player, pos, move.substring(2, 4), false);
        }
    }

    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    /** The English texts of the titles the player received, oldest first. */
    public static List<String> titles(ServerPlayer player) {
        // Every title sent on this connection so far, not only the new ones.
        return player.connection.sent.stream()
                .filter(packet -> packet instanceof ClientboundSetTitleTextPacket)
                .map(packet -> ((ClientboundSetTitleTextPacket) packet).text().getString())
                .toList();
    }

    /** The English texts of the action-bar messages the player received, oldest first. */
    public static List<String> actionBar(ServerPlayer player) {
        return player.connection.sent.stream()
                .filter(packet -> packet instanceof ClientboundSetActionBarTextPacket)
                .map(packet -> ((ClientboundSetActionBarTextPacket) packet).text().getString())
                .toList();
    }

    /** The English text of a translation key, as a player reads it. */
    public static String english(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }
}
