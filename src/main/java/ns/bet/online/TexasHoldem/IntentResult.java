package ns.bet.online.TexasHoldem;

/**
 * What the barcode scanner app handed back: the scanned text and its format.
 */
public final class IntentResult {
	private final String contents;
	private final String formatName;

	IntentResult(String contents, String formatName) {
		this.contents = contents;
		this.formatName = formatName;
	}

	public String getContents() {
		return contents;
	}

	public String getFormatName() {
		return formatName;
	}
}
