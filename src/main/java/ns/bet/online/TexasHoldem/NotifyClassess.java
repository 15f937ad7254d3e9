/*
 * Holds one notification's fields as public values. Only warning is set by the constructor, to an
 * empty string.
 */
package ns.bet.online.TexasHoldem;

public class NotifyClassess
{
	public int id;
	public String message;
	public String timestamp;
	public int active;
	public int system;
	public int type;
	public int respond;
	public String warning;

	public NotifyClassess()
	{
		warning = "";
	}

}
