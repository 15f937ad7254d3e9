/* Part of the stand-in server (see Server.java). */
package standin;

class Cashier {
	static void register() {
	}
}
