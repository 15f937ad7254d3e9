/*
 * Plain data holder for a tournament's fixed settings: counts and durations as ints, money amounts
 * and times as strings, and a list of per-level blind entries.
 */
package ns.bet.online.Tournaments;

import java.util.ArrayList;

public class getTournamentInfoParams {

	public int id;
	public String name;
	public int type;
	public int tableSeats;
	public int actionDuration;
	public String buyinMoney;
	public String rebuyMoney;
	public String addonMoney;
	public String maxRebuys;
	public String rebuyUntilLevel;
	public String addonAfterLevel;
	public String houseFee;
	public int maxPlayers;
	public String startingChips;
	public String garanteedMoney;
	public String registrationStart;
	public String registrationEnd;
	public String start;
	public String levelChange;
	public ArrayList<G_levelList> levelList;
	public String startingLevel;
	/**
	 * Starts at 0 unless assigned.
	 */
	public int passProtected = 0;
	
	/**
	 * One level's number, blind text and time; as a non-static inner class it needs an outer
	 * instance to create.
	 */
	public class G_levelList {
		public int level;
		public String blind;
		public int time;
	}

}
