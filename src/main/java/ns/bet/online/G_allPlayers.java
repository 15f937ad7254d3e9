package ns.bet.online;

import java.util.ArrayList;

/**
 * Players received from server. Used as objects to extract and update player informations
 *
 */
public class G_allPlayers {

	/**
	 * Filled from server data. The shown code never creates the list, so it is null until
	 * assigned.
	 */
	public ArrayList<G_aPlayer> players;
	public class G_payinList{
		public String hash;
	}
	public class G_aPlayer {
		public float balance;
		public float lastAmount;
		public String displayName; 
		public String lastAction;
		public int position;
		public int status;
		public String potMoney;
		public String avatar; 
		public int update;
		public String customAvatar;
	}
}
