/*
 * Connects villagers to chessboards: it finds, reserves, joins or resumes a board, picks a seat
 * and a spot to stand, and then runs the villager's side of the game one server tick at a time.
 * tickPlaying returns true once the villager is done with the board (board gone, seat lost, game
 * adjourned or finished) and false while play continues. Per-session counters live in the shared
 * VillagerGameBehavior state, while the move being searched is held in pendingMove on this
 * instance. Moves are searched on a background executor from a copy of the board and applied on a
 * later tick. Results against a human feed VillagerChessMemory reputation, rating and rewards.
 */
package dev.soldevan.pastimes.villager;

import dev.soldevan.pastimes.block.chess.ChessBoardBlock;
import dev.soldevan.pastimes.block.chess.ChessBoardBlockEntity;
import dev.soldevan.pastimes.block.chess.ChessBoardRegistry;
import dev.soldevan.pastimes.game.chess.ChessBoard;
import dev.soldevan.pastimes.game.chess.ChessGamePhase;
import dev.soldevan.pastimes.game.chess.ChessMove;
import dev.soldevan.pastimes.game.chess.ChessResult;
import dev.soldevan.pastimes.game.chess.ChessSide;
import dev.soldevan.pastimes.game.chess.Square;
import dev.soldevan.pastimes.game.chess.ai.ChessAi;
import dev.soldevan.pastimes.game.chess.ai.ChessPositionEvaluator;
import dev.soldevan.pastimes.game.chess.ai.ChessSkillLevel;

import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Villagers play chess on a free chessboard */
final class ChessPlay implements VillagerGamePlay {

	/** Range in which the villager searches for place to play chess */
	private static final double SEARCH_RADIUS = 16.0;
	/** Delay in game ticks for the villager to "think" before making a move */
	private static final int THINK_DELAY_TICKS = 40;
	/** Ticks the villager waits for an opponent to join before leaving the board */
	private static final int MAX_WAIT_FOR_OPPONENT_TICKS = 2400;
	/** Remaining piece count that marks a game as near its conclusion */
	private static final int NEAR_CONCLUSION_PIECE_COUNT = 10;
	/** Ticks the villager waits for the opponent's next move before adjourning the game */
	private static final int MAX_WAIT_FOR_PLAYER_MOVE_TICKS = 12000;
	/**
	 * When the other side offers a draw the villager rates his position using a static evaluation. If he currently has at most this advantage in centipawns, the draw is accepted;
	 * when he has more the offer is declined
	 */
	private static final int DRAW_ACCEPT_MAX_ADVANTAGE_CENTIPAWNS = 150;
	/**
	 * Shared by all instances; it is used on the server thread for seat choice and also handed to
	 * background move searches.
	 */
	private static final Random RANDOM = new Random();

	/** The villager's move being computed in the background */
	@Nullable
	private CompletableFuture<ChessMove> pendingMove;

	@Override
	public VillagerGameKind kind() {
		return VillagerGameKind.CHESS;
	}

	@Override
	public boolean requiresIdleActivity() {
		return false;
	}

	@Override
	public Optional<BlockPos> findNearestJoinableBoard(ServerLevel level, Vec3 origin, UUID villagerId) {
		return ChessBoardRegistry.findNearestJoinable(level, origin, SEARCH_RADIUS, villagerId).map(BlockEntity::getBlockPos);
	}

	@Override
	public boolean boardExists(ServerLevel level, BlockPos pos) {
		return level.getBlockEntity(pos) instanceof ChessBoardBlockEntity;
	}

	@Override
	public void reserve(ServerLevel level, BlockPos pos, UUID villagerId, long expiresAtTick) {
		ChessBoardRegistry.reserve(level, pos, villagerId, expiresAtTick);
	}

	@Override
	public void clearReservation(ServerLevel level, BlockPos pos) {
		ChessBoardRegistry.clearReservation(level, pos);
	}

	@Override
	public boolean isJoinableByInvitedPlayer(ServerLevel level, BlockPos pos, UUID invitingPlayerId) {
		return level.getBlockEntity(pos) instanceof ChessBoardBlockEntity board
				&& board.game().phase() == ChessGamePhase.WAITING_FOR_PLAYERS
				&& (invitingPlayerId.equals(board.game().whitePlayer()) || invitingPlayerId.equals(board.game().blackPlayer()));
	}

	@Override
	public boolean isJoinableBoard(ServerLevel level, BlockPos pos) {
		return level.getBlockEntity(pos) instanceof ChessBoardBlockEntity board
				&& board.game().phase() == ChessGamePhase.WAITING_FOR_PLAYERS;
	}

	@Override
	public boolean isResumableBoard(ServerLevel level, BlockPos pos, Villager villager) {
		return level.getBlockEntity(pos) instanceof ChessBoardBlockEntity board
				&& board.game().phase() == ChessGamePhase.ADJOURNED
				&& board.game().sideOf(villager.getUUID()) != null;
	}

	@Override
	public Object randomSide(ServerLevel level, BlockPos pos) {
		// Assumes a chessboard block entity exists at pos, since the cast is unchecked. Whichever
		// seat is free is taken: white already seated gives BLACK, black seated gives WHITE, and
		// an empty board gives a coin flip. If both seats are filled, the white check wins and
		// BLACK is returned.
		ChessBoardBlockEntity board = (ChessBoardBlockEntity) level.getBlockEntity(pos);

		if (board.game().whitePlayer() != null) {
			return ChessSide.BLACK;
		}

		if (board.game().blackPlayer() != null) {
			return ChessSide.WHITE;
		}

		return RANDOM.nextBoolean() ? ChessSide.WHITE : ChessSide.BLACK;
	}

	@Override
	public Object sideOppositeOf(ServerLevel level, BlockPos pos, UUID playerId) {
		ChessBoardBlockEntity board = (ChessBoardBlockEntity) level.getBlockEntity(pos);
		// Any playerId that is not the white player, including one not seated at all, gets WHITE.
		return playerId.equals(board.game().whitePlayer()) ? ChessSide.BLACK : ChessSide.WHITE;
	}

	@Override
	@Nullable
	public Object sideOf(ServerLevel level, BlockPos pos, UUID villagerId) {
		return level.getBlockEntity(pos) instanceof ChessBoardBlockEntity board ? board.game().sideOf(villagerId) : null;
	}

	@Override
	public BlockPos computeApproachPosition(ServerLevel level, BlockPos boardPos, Object side) {
		ChessSide chessSide = (ChessSide) side;
		BlockState boardState = level.getBlockState(boardPos);
		Direction rankAxis = ChessBoardBlock.rankAxis(boardState.getValue(ChessBoardBlock.FACING));
		// White stands on the side opposite the rank axis and black on the rank-axis side, so the
		// two players face each other across the board.
		Direction approachDirection = chessSide == ChessSide.WHITE ? rankAxis.getOpposite() : rankAxis;
		BlockPos sameLevel = boardPos.relative(approachDirection);
		BlockPos lower = sameLevel.below();

		// The block one lower is tried first. The same-level position is used, without a
		// standability check, only when the lower one fails.
		return isStandable(level, lower) ? lower : sameLevel;
	}

	/** Whether the position is free at foot and head height and has a solid floor */
	private static boolean isStandable(ServerLevel level, BlockPos pos) {
		BlockState footState = level.getBlockState(pos);
		BlockState headState = level.getBlockState(pos.above());
		BlockState groundState = level.getBlockState(pos.below());

		// Both the foot and head blocks must have empty collision shapes, and the block underneath
		// must have a non-empty one.
		return footState.getCollisionShape(level, pos).isEmpty()
				&& headState.getCollisionShape(level, pos.above()).isEmpty()
				&& !groundState.getCollisionShape(level, pos.below()).isEmpty();
	}

	@Override
	public boolean tryJoin(ServerLevel level, Villager villager, BlockPos pos, Object side, VillagerGameBehavior state) {
		if (!(level.getBlockEntity(pos) instanceof ChessBoardBlockEntity board)) {
			return false;
		}
		ChessSide chessSide = (ChessSide) side;
		if (board.game().phase() != ChessGamePhase.WAITING_FOR_PLAYERS) {
			return false;
		}
		// An occupied seat is rejected here before join is called; join can still refuse for its
		// own reasons.
		if ((chessSide == ChessSide.WHITE ? board.game().whitePlayer() : board.game().blackPlayer()) != null) {
			return false;
		}
		if (!board.game().join(villager.getUUID(), chessSide)) {
			return false;
		}

		// Skill is cached in the session state because tickPlaying later casts it to
		// ChessSkillLevel for the move search.
		state.skill = VillagerChessMemory.skillFor(villager);
		board.syncAfterExternalChange(level);

		return true;
	}

	@Override
	public boolean tryResume(ServerLevel level, Villager villager, BlockPos pos, Object side, VillagerGameBehavior state) {
		if (!(level.getBlockEntity(pos) instanceof ChessBoardBlockEntity board)) {
			return false;
		}
		// Compares by reference, which is sound for enum constants; a side that is not the
		// villager's own seat fails the resume.
		if (board.game().phase() != ChessGamePhase.ADJOURNED || board.game().sideOf(villager.getUUID()) != side) {
			return false;
		}

		board.game().resumeFromAdjournment();
		// The adjourned-game memory is cleared only after a successful resume, so a failed attempt
		// can be retried.
		VillagerChessMemory.clearAdjournedGame(villager);
		state.skill = VillagerChessMemory.skillFor(villager);
		board.syncAfterExternalChange(level);

		return true;
	}

	@Override
	public boolean tickPlaying(ServerLevel level, Villager villager, BlockPos pos, VillagerGameBehavior state) {
		if (!(level.getBlockEntity(pos) instanceof ChessBoardBlockEntity board)) {
			// A removed board ends the session without recording any result.
			return true;
		}

		ChessGamePhase gamePhase = board.game().phase();

		if (gamePhase == ChessGamePhase.WAITING_FOR_PLAYERS) {
			if (board.game().sideOf(villager.getUUID()) == null) {
				// A villager who is no longer seated (for example after leaving) has nothing to
				// wait for.
				return true;
			}
			state.waitingTicks++;
			// Counts ticks spent waiting for an opponent; the abandon happens on tick 2401, the
			// first one past MAX_WAIT_FOR_OPPONENT_TICKS.
			if (state.waitingTicks > MAX_WAIT_FOR_OPPONENT_TICKS) {
				abandonAsDraw(level, villager, pos);
				return true;
			}
			return false;
		}

		// Reset once the game has left the waiting phase, so a later wait at a board starts from
		// zero.
		state.waitingTicks = 0;

		if (gamePhase == ChessGamePhase.ADJOURNED) {
			return true;
		}

		// Every phase other than waiting, adjourned and in-progress counts as concluded, and its
		// result is recorded.
		if (gamePhase != ChessGamePhase.IN_PROGRESS) {
			recordGameConclusion(villager, board, state);
			return true;
		}

		ChessSide ourSide = board.game().sideOf(villager.getUUID());

		if (ourSide == null) {
			return true;
		}

		ChessSide drawOfferedBy = board.game().drawOfferedBy();

		// The opponent's draw offer is answered before any move is considered; the session keeps
		// running either way.
		if (drawOfferedBy != null && drawOfferedBy != ourSide) {
			respondToDrawOffer(level, villager, board, ourSide);
			return false;
		}

		if (ourSide != board.game().board().sideToMove()) {
			// Any move still being searched is dropped on the opponent's turn, so its result is
			// never applied.
			pendingMove = null;
			state.waitingForPlayerMoveTicks++;

			// After 12001 ticks of waiting on the opponent, the game is adjourned; adjournNow
			// falls back to abandoning when there is no human opponent.
			if (state.waitingForPlayerMoveTicks > MAX_WAIT_FOR_PLAYER_MOVE_TICKS) {
				state.waitingForPlayerMoveTicks = 0;
				adjournNow(level, villager, pos);
				return true;
			}

			return false;
		}

		state.waitingForPlayerMoveTicks = 0;

		if (pendingMove != null) {
			// The future is polled with isDone rather than joined, so the server thread never
			// blocks on the search. A null move applies nothing, and because thinkingTicks is
			// still 0, the villager waits a full delay again before the next search.
			if (pendingMove.isDone()) {
				ChessMove move = pendingMove.getNow(null);
				pendingMove = null;

				if (move != null) {
					board.applyNonPlayerMove(villager.getUUID(), move);
				}
			}
			return false;
		}

		state.thinkingTicks++;

		// The search starts on the 40th tick of the villager's turn, giving a visible pause before
		// the move appears.
		if (state.thinkingTicks < THINK_DELAY_TICKS) {
			return false;
		}

		state.thinkingTicks = 0;
		// The search runs on a copy so it never reads the live board that the server thread keeps
		// changing.
		ChessBoard snapshot = board.game().board().copy();
		ChessSkillLevel skill = (ChessSkillLevel) state.skill;
		pendingMove = CompletableFuture.supplyAsync(() -> ChessAi.selectMove(snapshot, skill, RANDOM), Util.backgroundExecutor());

		return false;
	}

	/** Accepts the draw offer when the villager's advantage is within the threshold, otherwise declines */
	private void respondToDrawOffer(ServerLevel level, Villager villager, ChessBoardBlockEntity board, ChessSide ourSide) {
		int whitePerspectiveEval = ChessPositionEvaluator.evaluate(board.game().board());
		// The evaluator scores from white's view, so the sign is flipped for black. Example: with
		// a score of +200, a black villager sees -200, which is at most 150, and accepts; a white
		// villager sees 200 and declines.
		int ourEval = ourSide == ChessSide.WHITE ? whitePerspectiveEval : -whitePerspectiveEval;

		if (ourEval <= DRAW_ACCEPT_MAX_ADVANTAGE_CENTIPAWNS) {
			board.game().offerOrAcceptDraw(villager.getUUID());
		} else {
			board.game().declineDraw();
		}
		// The board is synced in both branches, because accepting and declining both change the
		// game state.
		board.syncAfterExternalChange(level);
	}

	@Override
	public int countRemainingPieces(ServerLevel level, BlockPos pos) {
		if (!(level.getBlockEntity(pos) instanceof ChessBoardBlockEntity board)) {
			// A missing board counts as zero pieces.
			return 0;
		}
		int count = 0;
		// Scans all 64 squares by index and counts every occupied one, whatever its colour.
		for (int index = 0; index < 64; index++) {
			if (board.game().board().pieceAt(Square.fromIndex(index)) != null) {
				count++;
			}
		}
		return count;
	}

	@Override
	public int nearConclusionPieceThreshold() {
		return NEAR_CONCLUSION_PIECE_COUNT;
	}

	@Override
	@Nullable
	public UUID humanOpponent(ServerLevel level, BlockPos pos, Villager villager) {
		return level.getBlockEntity(pos) instanceof ChessBoardBlockEntity board ? humanOpponentFor(board, villager) : null;
	}

	@Override
	public int reputationWith(Villager villager, UUID opponentId) {
		return VillagerChessMemory.reputationWith(villager, opponentId);
	}

	@Override
	public void adjournNow(ServerLevel level, Villager villager, BlockPos pos) {
		if (!(level.getBlockEntity(pos) instanceof ChessBoardBlockEntity board)) {
			return;
		}
		UUID opponent = humanOpponent(level, pos, villager);
		// Without a human opponent, the game is abandoned as a draw instead, and no adjourned-game
		// memory is written.
		if (opponent == null) {
			abandonAsDraw(level, villager, pos);
			return;
		}
		board.game().adjourn();
		VillagerChessMemory.setAdjournedGame(villager, level, pos, opponent);
		board.syncAfterExternalChange(level);
	}

	@Override
	public void abandonAsDraw(ServerLevel level, Villager villager, BlockPos pos) {
		if (!(level.getBlockEntity(pos) instanceof ChessBoardBlockEntity board)) {
			return;
		}
		// While still waiting, the villager gives up its seat and frees the reservation so others
		// can claim the board.
		if (board.game().phase() == ChessGamePhase.WAITING_FOR_PLAYERS) {
			board.game().leave(villager.getUUID());
			clearReservation(level, pos);
		}
		board.game().abandonAsDraw(villager.getUUID());
		board.syncAfterExternalChange(level);
	}

	@Override
	public void onSessionEnded() {
		// Only the reference is dropped; a search still running finishes, but its move is never
		// applied.
		pendingMove = null;
	}

	/**
	 * Records the result of a finished game against a human into reputation, rating and reward
	 *
	 * @param villager The villager who played the game
	 * @param board The board at which result has been obtained
	 * @param state Session state holding the villager's claimed side
	 */
	private void recordGameConclusion(Villager villager, ChessBoardBlockEntity board, VillagerGameBehavior state) {
		ChessResult result = board.game().result();

		// A missing result or an interrupted draw records nothing, not even a reward reroll.
		if (result == null || result == ChessResult.DRAW_INTERRUPTED) {
			return;
		}

		UUID opponentId = humanOpponentFor(board, villager);

		if (opponentId == null) {
			return;
		}

		ChessSide claimedSide = (ChessSide) state.claimedSide;
		// Only checkmate and resignation count as decisive here. Every other result leaves both
		// flags false, but reputation still rises and the reward is rerolled. The side comes from
		// state.claimedSide, not from the board.
		boolean villagerWon = (result == (claimedSide == ChessSide.WHITE ? ChessResult.WHITE_WINS_CHECKMATE : ChessResult.BLACK_WINS_CHECKMATE))
				|| (result == (claimedSide == ChessSide.WHITE ? ChessResult.WHITE_WINS_RESIGNATION : ChessResult.BLACK_WINS_RESIGNATION));
		boolean villagerLost = (result == (claimedSide == ChessSide.WHITE ? ChessResult.BLACK_WINS_CHECKMATE : ChessResult.WHITE_WINS_CHECKMATE))
				|| (result == (claimedSide == ChessSide.WHITE ? ChessResult.BLACK_WINS_RESIGNATION : ChessResult.WHITE_WINS_RESIGNATION));

		// The +1 reputation applies to every recorded conclusion, whether the villager won, lost
		// or drew.
		VillagerChessMemory.adjustReputation(villager, opponentId, 1);
		if (villagerLost) {
			VillagerChessMemory.recordLoss(villager, opponentId, villager.level().getGameTime());
		}

		// Rating and reward need the opponent to be a Player found in this level; otherwise only
		// reputation and the loss record are updated.
		if (villager.level().getPlayerByUUID(opponentId) instanceof Player opponent) {
			if (villagerLost) {
				VillagerChessMemory.adjustRating(opponent, 2);
				payoutReward(villager, opponent);
			} else if (villagerWon) {
				VillagerChessMemory.adjustRating(opponent, -1);
			}
		}
		// The reroll comes after the payout, so the winner receives the reward offered before the
		// game ended.
		VillagerChessMemory.rerollReward(villager);
	}

	@Nullable
	private static UUID humanOpponentFor(ChessBoardBlockEntity board, Villager villager) {
		ChessSide ourSide = board.game().sideOf(villager.getUUID());

		if (ourSide == null) {
			return null;
		}

		UUID opponentId = ourSide == ChessSide.WHITE ? board.game().blackPlayer() : board.game().whitePlayer();

		// An opponent counts as human unless its UUID resolves to a Villager entity loaded in this
		// level.
		return opponentId != null && !(villager.level().getEntity(opponentId) instanceof Villager) ? opponentId : null;
	}

	/** Pays the villager reward to the winner; drops the item on the ground if the inventory is full */
	private void payoutReward(Villager villager, Player opponent) {
		if (!(villager.level() instanceof ServerLevel serverLevel) || !(opponent instanceof ServerPlayer serverPlayer)) {
			return;
		}
		ItemStack reward = VillagerChessMemory.currentReward(villager, serverLevel);
		// The name is read before add, because add can shrink the stack; whatever does not fit is
		// dropped at the player's feet.
		Component rewardName = reward.getHoverName();
		if (!serverPlayer.getInventory().add(reward)) {
			serverPlayer.drop(reward, false);
		}
		serverPlayer.connection.send(new ClientboundSetActionBarTextPacket(
				Component.translatable("pastimes.chess.reward_won", rewardName).copy().withStyle(ChatFormatting.GOLD)));
	}
}
