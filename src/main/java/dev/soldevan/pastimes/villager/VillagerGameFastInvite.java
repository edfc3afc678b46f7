package dev.soldevan.pastimes.villager;

import dev.soldevan.pastimes.block.checkers.CheckersBoardBlock;
import dev.soldevan.pastimes.block.checkers.CheckersBoardRegistry;
import dev.soldevan.pastimes.block.chess.ChessBoardBlock;
import dev.soldevan.pastimes.block.chess.ChessBoardRegistry;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Quick-invite path for board games (chess/checkers). {@link #fastInvite}
 * checks whether the villager is willing to play, then either invites it
 * straight to a joinable board near the player or remembers the invite.
 *
 * Pending invites are fulfilled either when a joinable board turns up near
 * the player (periodic check in {@link #onServerTick}) or when the player
 * places a board of the invited kind ({@link #onPlaceBoard}).
 */
@EventBusSubscriber(modid = "pastimes")
public final class VillagerGameFastInvite {

    private VillagerGameFastInvite() {}

    /** Blocks to search for an existing joinable board when quick-inviting. */
    private static final double EXISTING_BOARD_SEARCH_RADIUS = 16.0;

    /** How long a pending fast invite stays valid. */
    private static final long PENDING_INVITE_TTL_MS = 60_000L;
    /**
     * The pending-invite sweep runs only on every 10th server tick, which keeps the board searches
     * out of most ticks.
     */
    private static final int PENDING_INVITE_CHECK_INTERVAL_TICKS = 10;

    /**
     * createdAtMs is wall-clock milliseconds from System.currentTimeMillis() and is compared
     * against PENDING_INVITE_TTL_MS.
     */
    private record PendingInvite(VillagerGameKind kind, UUID villagerId, long createdAtMs) {}

    /**
     * Pending fast invite per player; the next board of the same kind they
     * place will pull that villager to it.
     */
    private static final Map<UUID, PendingInvite> PENDING_INVITES = new ConcurrentHashMap<>();

    /**
     * Invites are keyed by player, so one villager can be pending for several players at once. Any
     * match counts.
     */
    static boolean hasPendingInviteFor(UUID villagerId) {
        long now = System.currentTimeMillis();
        // Expired invites are pruned as a side effect of this query, so an expired invite never
        // reports the villager as pending.
        PENDING_INVITES.values().removeIf(p -> now - p.createdAtMs() > PENDING_INVITE_TTL_MS);
        return PENDING_INVITES.values().stream()
                .anyMatch(p -> p.villagerId().equals(villagerId));
    }

    /**
     * Registers (or immediately fulfills) a fast invite: if a joinable board
     * of this kind already exists nearby, invite straight to it; otherwise
     * remember {villager, kind} so the player's next {@code kind}-board
     * placement pulls the villager to that board.
     */
    static void registerInvite(UUID playerId, UUID villagerId, ServerLevel level, Vec3 nearPosition, VillagerGameKind kind) {
        // Any kind other than CHESS searches the checkers registry. The search is centred on
        // nearPosition within EXISTING_BOARD_SEARCH_RADIUS.
        Optional<BlockPos> existing = kind == VillagerGameKind.CHESS
                ? ChessBoardRegistry.findNearestJoinableSeatedBy(level, nearPosition, EXISTING_BOARD_SEARCH_RADIUS, playerId).map(BlockEntity::getBlockPos)
                : CheckersBoardRegistry.findNearestJoinableSeatedBy(level, nearPosition, EXISTING_BOARD_SEARCH_RADIUS, playerId).map(BlockEntity::getBlockPos);
        // If no board is found or inviteToBoard returns false, the code falls through and the
        // invite is kept as pending instead.
        if (existing.isPresent() && VillagerGameController.inviteToBoard(level, kind, villagerId, playerId, existing.get(), true)) {
            return;
        }
        // One invite per player. A newer invite replaces the earlier one, even one of the other
        // kind.
        PENDING_INVITES.put(playerId, new PendingInvite(kind, villagerId, System.currentTimeMillis()));
    }

    /**
     * Every few ticks: drops expired pending invites and fulfills the rest
     * as soon as a joinable board of the invited kind is near the player.
     */
    @SubscribeEvent
    static void onServerTick(ServerTickEvent.Post event) {
        // With no invites pending, the tick-count check and the map copy are skipped.
        if (PENDING_INVITES.isEmpty()) return;
        if (event.getServer().getTickCount() % PENDING_INVITE_CHECK_INTERVAL_TICKS != 0) return;
        long now = System.currentTimeMillis();
        // The loop iterates a snapshot, so removals here and invites put from elsewhere don't
        // disturb the iteration.
        for (var entry : Map.copyOf(PENDING_INVITES).entrySet()) {
            UUID playerId = entry.getKey();
            PendingInvite invite = entry.getValue();
            if (now - invite.createdAtMs() > PENDING_INVITE_TTL_MS) {
                // The two-argument remove drops the entry only if it is still this invite, so a
                // newer invite registered meanwhile survives.
                PENDING_INVITES.remove(playerId, invite);
                continue;
            }
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(playerId);
            // A player who is offline or not in a server level keeps the invite until the TTL
            // drops it.
            if (player == null || !(player.level() instanceof ServerLevel level)) continue;
            Optional<BlockPos> existing = invite.kind() == VillagerGameKind.CHESS
                    ? ChessBoardRegistry.findNearestJoinableSeatedBy(level, player.position(), EXISTING_BOARD_SEARCH_RADIUS, playerId).map(BlockEntity::getBlockPos)
                    : CheckersBoardRegistry.findNearestJoinableSeatedBy(level, player.position(), EXISTING_BOARD_SEARCH_RADIUS, playerId).map(BlockEntity::getBlockPos);
            if (existing.isPresent() && VillagerGameController.inviteToBoard(level, invite.kind(), invite.villagerId(), playerId, existing.get(), true)) {
                PENDING_INVITES.remove(playerId, invite);
            }
        }
    }

    /**
     * Quick invite: if the villager declines, the reason is shown in the
     * action bar; otherwise the invite is registered (via
     * {@link #registerInvite}) and the player is told the current reward.
     */
    static void fastInvite(Villager villager, ServerPlayer serverPlayer, VillagerGameKind kind) {
        if (kind == VillagerGameKind.CHESS) {
            Optional<ChessDeclineReason> decline = VillagerChessDecision.evaluate(villager, serverPlayer);
            if (decline.isPresent()) {
                sendActionBar(serverPlayer, Component.translatable(decline.get().langKey()));
                return;
            }
        } else {
            Optional<CheckersDeclineReason> decline = VillagerCheckersDecision.evaluate(villager, serverPlayer);
            if (decline.isPresent()) {
                sendActionBar(serverPlayer, Component.translatable(decline.get().langKey()));
                return;
            }
        }
        // The invite is registered only in this branch. The other branch sends a message alone.
        if (villager.level() instanceof ServerLevel serverLevel) {
            VillagerGameFastInvite.registerInvite(serverPlayer.getUUID(), villager.getUUID(), serverLevel, serverPlayer.position(), kind);
            ItemStack reward = kind == VillagerGameKind.CHESS
                    ? VillagerChessMemory.currentReward(villager, serverLevel)
                    : VillagerCheckersMemory.currentReward(villager, serverLevel);
            String rewardKey = kind == VillagerGameKind.CHESS
                    ? "pastimes.chess.villager_invited_reward"
                    : "pastimes.checkers.villager_invited_reward";
            sendActionBar(serverPlayer, Component.translatable(rewardKey, reward.getHoverName()));
        } else {
            // Not a server level: only the plain invite message is shown.
            String key = kind == VillagerGameKind.CHESS
                    ? "pastimes.chess.villager_invited"
                    : "pastimes.checkers.villager_invited";
            sendActionBar(serverPlayer, Component.translatable(key));
        }
    }

    /**
     * Styling is applied to a copy, so the component passed in is left unchanged.
     */
    private static void sendActionBar(ServerPlayer player, Component text) {
        player.connection.send(new ClientboundSetActionBarTextPacket(
                text.copy().withStyle(ChatFormatting.GOLD)));
    }

    /**
     * Once the invited player places a board of the kind they invited to,
     * the pending villager is invited to that exact board.
     */
    @SubscribeEvent
    static void onPlaceBoard(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        VillagerGameKind placedKind;
        if (event.getState().getBlock() instanceof ChessBoardBlock) {
            placedKind = VillagerGameKind.CHESS;
        } else if (event.getState().getBlock() instanceof CheckersBoardBlock) {
            placedKind = VillagerGameKind.CHECKERS;
        } else {
            return;
        }
        PendingInvite invite = PENDING_INVITES.get(player.getUUID());
        // There is no TTL check here. An expired invite not yet pruned by the tick sweep can still
        // be used. Placing a board of the other kind leaves the invite pending.
        if (invite == null || invite.kind() != placedKind) return;
        // The invite is removed before inviting, so it is gone even if inviteToBoard fails.
        PENDING_INVITES.remove(player.getUUID());
        VillagerGameController.inviteToBoard(level, placedKind, invite.villagerId(), player.getUUID(), event.getPos(), false);
    }
}
