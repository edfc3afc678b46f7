package dev.soldevan.pastimes.villager;

/** Checkers counterpart of {@link ChessDeclineReason}; each value carries a player-facing translation key. */
public enum CheckersDeclineReason {
	/**
	 * Keys live under pastimes.checkers.decline. Unlike the chess reasons, there is no value for
	 * refusing a rematch after a loss.
	 */
	NITWIT("pastimes.checkers.decline.nitwit"),
	NIGHT("pastimes.checkers.decline.night"),
	RAID("pastimes.checkers.decline.raid"),
	PANIC("pastimes.checkers.decline.panic"),
	TOO_FAR_FROM_HOME("pastimes.checkers.decline.too_far_from_home"),
	ALREADY_PLAYING("pastimes.checkers.decline.already_playing");

	private final String langKey;

	CheckersDeclineReason(String langKey) {
		this.langKey = langKey;
	}

	public String langKey() {
		return this.langKey;
	}
}
