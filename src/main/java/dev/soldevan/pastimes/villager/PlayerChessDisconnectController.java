package dev.soldevan.pastimes.villager;

import dev.soldevan.pastimes.block.chess.ChessBoardBlockEntity;
import dev.soldevan.pastimes.block.chess.ChessBoardRegistry;
import dev.soldevan.pastimes.game.chess.ChessSide;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Listens for player logout and settles every in-progress chess board the
 * player was participating in.
 *
 * If the opponent is a loaded villager, the game is adjourned and the villager
 * remembers the board and the player via {@link VillagerChessMemory}.
 * Otherwise the leaving player resigns.
 */
@EventBusSubscriber(modid = "pastimes")
public final class PlayerChessDisconnectController {

    private PlayerChessDisconnectController() {}

    @SubscribeEvent
    static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only server players in a ServerLevel are handled. Anything else returns without touching
        // any board.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        for (ChessBoardBlockEntity board : ChessBoardRegistry
                .findInProgressBoardsWithParticipant(level, player.getUUID())) {
            ChessSide side = board.game().sideOf(player.getUUID());
            // A null side means the player holds no seat on this board, so the board is left as it
            // is.
            if (side == null) continue;
            UUID opponent = (side == ChessSide.WHITE)
                    ? board.game().blackPlayer()
                    : board.game().whitePlayer();
            // getEntity searches only the leaving player's level, so a villager opponent not
            // loaded there is treated like any other opponent, and the player resigns.
            if (opponent != null && level.getEntity(opponent) instanceof Villager villager) {
                // Villager opponent: adjourn the game and let the villager
                // remember it so it can be resumed later.
                if (!board.game().adjourn()) continue;
                // Memory is written only after adjourn succeeds. If adjourn refuses, the board is
                // skipped with no resignation either.
                VillagerChessMemory.setAdjournedGame(
                        villager, level, board.getBlockPos(), player.getUUID());
                // Sync after each change so clients see the adjourned or resigned state.
                board.syncAfterExternalChange(level);
            } else if (board.game().resign(player.getUUID())) {
                // Any other opponent: the leaving player resigns.
                board.syncAfterExternalChange(level);
            }
        }
    }
}
