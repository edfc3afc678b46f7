/*
 * Drives a villager through a checkers game on a board block entity, from finding and seating at a
 * board to playing turns and handling the game's end. The behaviour code calls these methods.
 * CheckersBoardRegistry handles board lookup and reservations. tickPlaying runs once per tick and
 * branches on the game phase: it waits for an opponent, answers a draw offer, waits out the
 * opponent's turn, or asks CheckersAi for a move after a fixed delay. Counters and the chosen
 * skill live in the shared VillagerGameBehavior state. Every change to the game is followed by
 * syncAfterExternalChange so the board entity publishes it.
 */
package dev.soldevan.pastimes.villager;

import dev.soldevan.pastimes.block.BoardOrientation;
import dev.soldevan.pastimes.block.checkers.CheckersBoardBlock;
import dev.soldevan.pastimes.block.checkers.CheckersBoardBlockEntity;
import dev.soldevan.pastimes.block.checkers.CheckersBoardRegistry;
import dev.soldevan.pastimes.game.checkers.CheckersGamePhase;
import dev.soldevan.pastimes.game.checkers.CheckersMove;
import dev.soldevan.pastimes.game.checkers.CheckersResult;
import dev.soldevan.pastimes.game.checkers.CheckersSide;
import dev.soldevan.pastimes.game.checkers.ai.CheckersAi;
import dev.soldevan.pastimes.game.checkers.ai.CheckersPositionEvaluator;
import dev.soldevan.pastimes.game.checkers.ai.CheckersSkillLevel;
import dev.soldevan.pastimes.game.chess.Square;

import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * {@link VillagerGamePlay} for checkers boards: finding and joining boards, playing turns, answering draw offers,
 * adjourning and paying out rewards.
 */
final class CheckersPlay implements VillagerGamePlay {
	/**
	 * Radius in blocks around the origin within which the registry looks for a joinable board.
	 */
	private static final double SEARCH_RADIUS = 16.0;
	/**
	 * Ticks the villager spends on its own turn before the AI picks a move, which gives two
	 * seconds at twenty ticks per second.
	 */
	private static final int THINK_DELAY_TICKS = 40;
	/**
	 * 2400 ticks, about two minutes, spent seated with no opponent before the villager abandons
	 * the board as a draw.
	 */
	private static final int MAX_WAIT_FOR_OPPONENT_TICKS = 20 * 120;
	/**
	 * 12000 ticks, about ten minutes, spent waiting for the opponent to move before the game is
	 * adjourned.
	 */
	private static final int MAX_WAIT_FOR_PLAYER_MOVE_TICKS = 20 * 600;
	/** Highest evaluation in our favour (centipawns) at which an offered draw is still accepted. */
	private static final int DRAW_ACCEPT_MAX_ADVANTAGE_CENTIPAWNS = 150;
	/** Remaining piece count treated as the game being near its conclusion. */
	private static final int NEAR_CONCLUSION_PIECE_COUNT = 6;
	/**
	 * One generator shared by the random side choice and the AI's move selection.
	 */
	private static final Random RANDOM = new Random();

	@Override
	public VillagerGameKind kind() {
		return VillagerGameKind.CHECKERS;
	}

	@Override
	public boolean requiresIdleActivity() {
		return false;
	}

	@Override
	public Optional<BlockPos> findNearestJoinableBoard(ServerLevel level, Vec3 origin, UUID villagerId) {
		// The registry also receives the villager's id, and only the position of the board entity
		// it finds is returned.
		return CheckersBoardRegistry.findNearestJoinable(level, origin, SEARCH_RADIUS, villagerId)
				.map(BlockEntity::getBlockPos);
	}

	@Override
	public boolean boardExists(ServerLevel level, BlockPos pos) {
		return level.getBlockEntity(pos) instanceof CheckersBoardBlockEntity;
	}

	@Override
	public void reserve(ServerLevel level, BlockPos pos, UUID villagerId, long expiresAtTick) {
		CheckersBoardRegistry.reserve(level, pos, villagerId, expiresAtTick);
	}

	@Override
	public void clearReservation(ServerLevel level, BlockPos pos) {
		CheckersBoardRegistry.clearReservation(level, pos);
	}

	@Override
	public boolean isJoinableByInvitedPlayer(ServerLevel level, BlockPos pos, UUID invitingPlayerId) {
		// The inviting player must already be seated as white or black, and the game must still be
		// waiting for players.
		return level.getBlockEntity(pos) instanceof CheckersBoardBlockEntity board
				&& board.game().phase() == CheckersGamePhase.WAITING_FOR_PLAYERS
				&& (invitingPlayerId.equals(board.game().whitePlayer()) || invitingPlayerId.equals(board.game().blackPlayer()));
	}

	@Override
	public boolean isJoinableBoard(ServerLevel level, BlockPos pos) {
		return level.getBlockEntity(pos) instanceof CheckersBoardBlockEntity board
				&& board.game().phase() == CheckersGamePhase.WAITING_FOR_PLAYERS;
	}

	@Override
	public boolean isResumableBoard(ServerLevel level, BlockPos pos, Villager villager) {
		// A board can be resumed only if its game is adjourned and the villager still holds one of
		// its two seats.
		return level.getBlockEntity(pos) instanceof CheckersBoardBlockEntity board
				&& board.game().phase() == CheckersGamePhase.ADJOURNED
				&& board.game().sideOf(villager.getUUID()) != null;
	}

	@Override
	public Object randomSide(ServerLevel level, BlockPos pos) {
		// Expects a checkers board entity at pos; the cast is made without checking.
		CheckersBoardBlockEntity board = (CheckersBoardBlockEntity)level.getBlockEntity(pos);

		// The villager takes whichever seat is free: black if white is taken, white if black is
		// taken, and a coin flip when both are empty.
		if (board.game().whitePlayer() != null) {
			return CheckersSide.BLACK;
		}
		if (board.game().blackPlayer() != null) {
			return CheckersSide.WHITE;
		}
		return RANDOM.nextBoolean() ? CheckersSide.WHITE : CheckersSide.BLACK;
	}

	@Override
	public Object sideOppositeOf(ServerLevel level, BlockPos pos, UUID playerId) {
		CheckersBoardBlockEntity board = (CheckersBoardBlockEntity)level.getBlockEntity(pos);

		// A player who is not seated as white gives the villager WHITE, and this includes a player
		// who is not seated at all.
		return playerId.equals(board.game().whitePlayer()) ? CheckersSide.BLACK : CheckersSide.WHITE;
	}

	@Override
	public @Nullable Object sideOf(ServerLevel level, BlockPos pos, UUID villagerId) {
		return level.getBlockEntity(pos) instanceof CheckersBoardBlockEntity board ? board.game().sideOf(villagerId) : null;
	}

	@Override
	public BlockPos computeApproachPosition(ServerLevel level, BlockPos boardPos, Object side) {
		CheckersSide checkersSide = (CheckersSide)side;
		// White approaches from the side opposite the rank axis and black from the side along it.
		// If the rank axis points north, black stands one block north of the board and white one
		// block south.
		Direction rankAxis = BoardOrientation.rankAxis(level.getBlockState(boardPos).getValue(CheckersBoardBlock.FACING));
		Direction approachDirection = checkersSide == CheckersSide.WHITE ? rankAxis.getOpposite() : rankAxis;
		BlockPos sameLevel = boardPos.relative(approachDirection);
		// The block one lower is preferred when a villager can stand there, and otherwise the tile
		// level with the board is used.
		BlockPos lower = sameLevel.below();

		return isStandable(level, lower) ? lower : sameLevel;
	}

	/**
	 * A spot is standable when the foot and head blocks have no collision shape and the block
	 * below has one.
	 */
	private static boolean isStandable(ServerLevel level, BlockPos pos) {
		BlockState footState = level.getBlockState(pos);
		BlockState headState = level.getBlockState(pos.above());
		BlockState groundState = level.getBlockState(pos.below());

		return footState.getCollisionShape(level, pos).isEmpty()
				&& headState.getCollisionShape(level, pos.above()).isEmpty()
				&& !groundState.getCollisionShape(level, pos.below()).isEmpty();
	}

	@Override
	public boolean tryJoin(ServerLevel level, Villager villager, BlockPos pos, Object side, VillagerGameBehavior state) {
		if (!(level.getBlockEntity(pos) instanceof CheckersBoardBlockEntity board)) {
			return false;
		}

		CheckersSide checkersSide = (CheckersSide)side;

		// Refuses if the game has left the waiting phase or the requested seat is already taken,
		// before calling join.
		if (board.game().phase() != CheckersGamePhase.WAITING_FOR_PLAYERS || (checkersSide == CheckersSide.WHITE ? board.game().whitePlayer() : board.game().blackPlayer()) != null) {
			return false;
		}
		if (!board.game().join(villager.getUUID(), checkersSide)) {
			return false;
		}
		// The skill is loaded only after a successful join; tickPlaying later casts it back to
		// CheckersSkillLevel.
		state.skill = VillagerCheckersMemory.skillFor(villager);
		board.syncAfterExternalChange(level);
		return true;
	}

	@Override
	public boolean tryResume(ServerLevel level, Villager villager, BlockPos pos, Object side, VillagerGameBehavior state) {
		if (!(level.getBlockEntity(pos) instanceof CheckersBoardBlockEntity board)) {
			return false;
		}
		// The side is compared by identity, so it must be the same CheckersSide constant the game
		// reports for this villager.
		if (board.game().phase() != CheckersGamePhase.ADJOURNED || board.game().sideOf(villager.getUUID()) != side) {
			return false;
		}
		// The game resumes first, then the adjourned-game record is cleared from memory so the
		// villager does not try to resume it again.
		board.game().resumeFromAdjournment();
		VillagerCheckersMemory.clearAdjournedGame(villager);
		state.skill = VillagerCheckersMemory.skillFor(villager);
		board.syncAfterExternalChange(level);
		return true;
	}

	@Override
	public boolean tickPlaying(ServerLevel level, Villager villager, BlockPos pos, VillagerGameBehavior state) {
		if (!(level.getBlockEntity(pos) instanceof CheckersBoardBlockEntity board)) {
			return true;
		}

		CheckersGamePhase gamePhase = board.game().phase();

		if (gamePhase == CheckersGamePhase.WAITING_FOR_PLAYERS) {
			// A villager that lost its seat while the game was waiting gives up at once.
			if (board.game().sideOf(villager.getUUID()) == null) {
				return true;
			}

			state.waitingTicks++;

			if (state.waitingTicks > MAX_WAIT_FOR_OPPONENT_TICKS) {
				abandonAsDraw(level, villager, pos);
				return true;
			}
			return false;
		}

		// The opponent-wait counter is reset as soon as the game has left the waiting phase, so a
		// later wait starts from zero.
		state.waitingTicks = 0;

		if (gamePhase == CheckersGamePhase.ADJOURNED) {
			return true;
		}
		// Every phase apart from waiting, adjourned and in progress counts as finished, so the
		// result is recorded once and the session ends.
		if (gamePhase != CheckersGamePhase.IN_PROGRESS) {
			recordGameConclusion(villager, board, state);
			return true;
		}

		CheckersSide ourSide = board.game().sideOf(villager.getUUID());

		if (ourSide == null) {
			return true;
		}
		// A pending draw offer from the opponent is answered before anything else
		CheckersSide drawOfferedBy = board.game().drawOfferedBy();

		if (drawOfferedBy != null && drawOfferedBy != ourSide) {
			respondToDrawOffer(level, villager, board, ourSide);
			return false;
		}
		// Not our turn: wait, and adjourn if the opponent stays idle for too long
		if (ourSide != board.game().board().sideToMove()) {
			state.waitingForPlayerMoveTicks++;

			if (state.waitingForPlayerMoveTicks > MAX_WAIT_FOR_PLAYER_MOVE_TICKS) {
				state.waitingForPlayerMoveTicks = 0;
				adjournNow(level, villager, pos);
				return true;
			}
			return false;
		}

		// Idle-opponent time is reset on our turn, and thinking time builds until the delay
		// passes.
		state.waitingForPlayerMoveTicks = 0;
		state.thinkingTicks++;

		if (state.thinkingTicks < THINK_DELAY_TICKS) {
			return false;
		}

		state.thinkingTicks = 0;

		CheckersSkillLevel skill = (CheckersSkillLevel)state.skill;
		// The AI returns a whole turn as a list of moves; an empty list means nothing is applied
		// this tick and the turn is tried again after another delay.
		List<CheckersMove> turn = CheckersAi.selectTurn(board.game().board(), ourSide, skill, RANDOM);

		if (!turn.isEmpty()) {
			board.applyNonPlayerTurn(villager.getUUID(), turn);
		}
		return false;
	}

	/** Accepts the draw unless the position favours the villager by more than the threshold, otherwise declines. */
	private void respondToDrawOffer(ServerLevel level, Villager villager, CheckersBoardBlockEntity board, CheckersSide ourSide) {
		// The evaluator scores from white's view, so the sign is flipped for black. A score of
		// -200 for black becomes +200, which is over 150, so the offer is declined. A score of
		// +100 for white is accepted.
		int whitePerspectiveEval = CheckersPositionEvaluator.evaluate(board.game().board());
		int ourEval = ourSide == CheckersSide.WHITE ? whitePerspectiveEval : -whitePerspectiveEval;

		if (ourEval <= DRAW_ACCEPT_MAX_ADVANTAGE_CENTIPAWNS) {
			board.game().offerOrAcceptDraw(villager.getUUID());
		} else {
			board.game().declineDraw();
		}
		// The board is synced after either answer so that both acceptance and decline become
		// visible.
		board.syncAfterExternalChange(level);
	}

	@Override
	public int countRemainingPieces(ServerLevel level, BlockPos pos) {
		if (level.getBlockEntity(pos) instanceof CheckersBoardBlockEntity board) {
			int count = 0;

			// Every one of the 64 square indices is checked, and each occupied square counts as
			// one piece.
			for (int index = 0; index < 64; index++) {
				if (board.game().board().pieceAt(Square.fromIndex(index)) != null) {
					count++;
				}
			}
			return count;
		}
		// A missing board counts as zero pieces.
		return 0;
	}

	@Override
	public int nearConclusionPieceThreshold() {
		return NEAR_CONCLUSION_PIECE_COUNT;
	}

	@Override
	public @Nullable UUID humanOpponent(ServerLevel level, BlockPos pos, Villager villager) {
		return level.getBlockEntity(pos) instanceof CheckersBoardBlockEntity board ? humanOpponentFor(board, villager) : null;
	}

	/**
	 * The opponent is the occupant of the other seat. It counts as human when the entity with that
	 * id is not a villager, and this includes an id the level does not currently resolve.
	 */
	private static @Nullable UUID humanOpponentFor(CheckersBoardBlockEntity board, Villager villager) {
		CheckersSide ourSide = board.game().sideOf(villager.getUUID());

		if (ourSide == null) {
			return null;
		}

		UUID opponentId = ourSide == CheckersSide.WHITE ? board.game().blackPlayer() : board.game().whitePlayer();

		// Returns null for an empty opposing seat or a villager opponent.
		return opponentId != null && !(villager.level().getEntity(opponentId) instanceof Villager) ? opponentId : null;
	}

	@Override
	public int reputationWith(Villager villager, UUID opponentId) {
		return VillagerCheckersMemory.reputationWith(villager, opponentId);
	}

	@Override
	public void adjournNow(ServerLevel level, Villager villager, BlockPos pos) {
		if (level.getBlockEntity(pos) instanceof CheckersBoardBlockEntity board) {
			// With no human opponent there is nobody to resume with, so the game is abandoned as a
			// draw instead of adjourned.
			UUID opponent = humanOpponentFor(board, villager);

			if (opponent == null) {
				abandonAsDraw(level, villager, pos);
				return;
			}
			board.game().adjourn();
			// Board position and opponent are stored on the villager so that tryResume can later
			// find this game.
			VillagerCheckersMemory.setAdjournedGame(villager, level, pos, opponent);
			board.syncAfterExternalChange(level);
		}
	}

	@Override
	public void abandonAsDraw(ServerLevel level, Villager villager, BlockPos pos) {
		if (level.getBlockEntity(pos) instanceof CheckersBoardBlockEntity board) {
			// While still waiting, the villager first gives up its seat and the board's
			// reservation is released.
			if (board.game().phase() == CheckersGamePhase.WAITING_FOR_PLAYERS) {
				board.game().leave(villager.getUUID());
				clearReservation(level, pos);
			}
			board.game().abandonAsDraw(villager.getUUID());
			board.syncAfterExternalChange(level);
		}
	}

	@Override
	public void onSessionEnded() {
	}

	/** Raises reputation with the human opponent, pays the reward if the villager lost, and rerolls the next reward. */
	private void recordGameConclusion(Villager villager, CheckersBoardBlockEntity board, VillagerGameBehavior state) {
		CheckersResult result = board.game().result();

		// Unfinished games and interrupted draws give no reputation and no reward.
		if (result == null || result == CheckersResult.DRAW_INTERRUPTED) {
			return;
		}

		UUID opponentId = humanOpponentFor(board, villager);

		if (opponentId == null) {
			return;
		}

		CheckersSide claimedSide = (CheckersSide)state.claimedSide;
		// Loss is judged from the side stored in state. A villager that claimed WHITE loses on
		// BLACK_WINS_NO_MOVES or BLACK_WINS_RESIGNATION, and any other counted result gives no
		// payout.
		boolean villagerLost = result == (claimedSide == CheckersSide.WHITE ? CheckersResult.BLACK_WINS_NO_MOVES : CheckersResult.WHITE_WINS_NO_MOVES)
				|| result == (claimedSide == CheckersSide.WHITE ? CheckersResult.BLACK_WINS_RESIGNATION : CheckersResult.WHITE_WINS_RESIGNATION);

		// Reputation rises by one after every counted game with a human, whether it is a win, loss
		// or draw.
		VillagerCheckersMemory.adjustReputation(villager, opponentId, 1);

		// The reward is paid only when the villager lost and the opponent is a player found in the
		// villager's level.
		if (villagerLost && villager.level().getPlayerByUUID(opponentId) instanceof Player opponent) {
			payoutReward(villager, opponent);
		}
		// The next reward is rerolled after every counted game, whether or not anything was paid.
		VillagerCheckersMemory.rerollReward(villager);
	}

	private void payoutReward(Villager villager, Player opponent) {
		// Both a server level and a server player are needed to build the item and send the
		// packet.
		if (!(villager.level() instanceof ServerLevel serverLevel) || !(opponent instanceof ServerPlayer serverPlayer)) {
			return;
		}

		ItemStack reward = VillagerCheckersMemory.currentReward(villager, serverLevel);
		// The name is read before the stack is handed to the inventory.
		Component rewardName = reward.getHoverName();

		// A stack that does not fit in the inventory is dropped at the player.
		if (!serverPlayer.getInventory().add(reward)) {
			serverPlayer.drop(reward, false);
		}

		// The win message appears in gold on the action bar and names the reward item.
		serverPlayer.connection.send(new ClientboundSetActionBarTextPacket(
				Component.translatable("pastimes.checkers.reward_won", rewardName).copy().withStyle(ChatFormatting.GOLD)));
	}
}
