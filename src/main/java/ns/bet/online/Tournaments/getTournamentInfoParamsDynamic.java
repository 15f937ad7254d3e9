/*
 * Data holder for a tournament's changing state: timers, counts, status, prize and player details,
 * and winner. Every int starts at 0 and every String at empty, so unset fields read as 0 or "".
 * levels and stacks stay null until assigned.
 */
package ns.bet.online.Tournaments;

public class getTournamentInfoParamsDynamic {

	public int startIn = 0;
	public int registrationStartIn = 0;
	public int registrationEndIn = 0;
	public int runningTime = 0;
	public int registeredCount = 0;
	public int activeCount = 0;
	public String status = "";
	public G_levels levels;
	public G_stacks stacks;
	public String prizePool = "";
	public String prizeStructure = "";
	public int playerStatus = 0;
	public int playerID = 0;
	public int playerWon = 0;
	public int port = 0;
	public String winnerName = "";
	public String winnerAmount = "";

	/**
	 * Current and next level, blind and ante values plus break fields; like G_stacks, a non-static
	 * inner class created through an outer instance.
	 */
	public class G_levels {

		public int currentLevel = 0;
		public int nextBreakIn = 0;
		public int nextLevelIn = 0;
		public int currentBlind = 0;
		public int nextBlind = 0;
		public int currentAnte = 0;
		public int nextAnte = 0;
		public String isBreak = "";
		public String breakStopIn = "";

	}

	public class G_stacks {

		public String total = "";
		public String highest = "";
		public String lowest = "";
		public String average = "";

	}

}
