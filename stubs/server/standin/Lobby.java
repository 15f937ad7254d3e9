/* Part of the stand-in server (see Server.java). */
package standin;

class Lobby {
	static void register() {
	}
}
