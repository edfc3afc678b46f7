package dev.soldevan.pastimes.villager;

/**
 * Reasons a villager gives for turning a chess challenge down. Each value carries a player-facing translation key.
 */
public enum ChessDeclineReason {
	NITWIT("pastimes.chess.decline.nitwit"),
	NIGHT("pastimes.chess.decline.night"),
	RAID("pastimes.chess.decline.raid"),
	PANIC("pastimes.chess.decline.panic"),
	TOO_FAR_FROM_HOME("pastimes.chess.decline.too_far_from_home"),
	ALREADY_PLAYING("pastimes.chess.decline.already_playing"),
	/**
	 * Chess-only reason. CheckersDeclineReason has no value for refusing a rematch after losing.
	 */
	JUST_LOST_NO_REMATCH("pastimes.chess.decline.just_lost_no_rematch");

	private final String langKey;

	ChessDeclineReason(String langKey) {
		this.langKey = langKey;
	}

	public String langKey() {
		return this.langKey;
	}
}
