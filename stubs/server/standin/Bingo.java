/* Part of the stand-in server (see Server.java): bingo over Socket.IO. */
package standin;

class Bingo {
	static void start() {
	}
}
