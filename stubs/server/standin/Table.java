/* Part of the stand-in server (see Server.java). */
package standin;

class Table {
	static void register() {
	}
}
