/*
 * Another holder for live tournament state, here with levels and stacks as lists, stauts as an int
 * and palyerWon as a String. Fields have no initializers, so ints start at 0 and objects, both
 * lists included, at null.
 */
package ns.bet.online.Tournaments;

import java.util.ArrayList;

public class getTournamentInfoParamsDynamicOne {
	
	public int startIn;
	public int registrationStartIn;
	public int registrationEndIn;
	public int runningTime;
	public int registeredCount;
	public int activeCount;
	public int stauts;
	public ArrayList<G_levels> levels;
	public ArrayList<G_stacks> stacks;
	public String prizePool;
	public int playerStatus;
	public int playerID;
	public int port;
	public String winnerName;
	public String winnerAmount;
	public String palyerWon;
	
	public class G_levels {
		
		public int curentlevel;
		public int nextBreakIn;
		public int nextlevelIn;
		public int currentBlind;
		public int nextBlind;
		public int currentAnte;
		public int nextAnte;
		public String isBreak;
		public String breakStopIn;
		
	}
	
	public class G_stacks {
		
		public String awerage;
		public String highest;
		public String lowest;
		
	}

}
