/* Part of the stand-in server (see Server.java). */
package standin;

class Tournament {
	static void register() {
	}
}
