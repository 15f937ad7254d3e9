/* Part of the stand-in server (see Server.java). */
package standin;

class Account {
	static void register() {
	}
}
