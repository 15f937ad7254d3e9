/*
 * Turns a numeric string into locale-formatted text with exactly two decimals.
 */
package ns.bet.online.TexasHoldem;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumbersFormat {

    public static  String formattedText;

    public static String setDecimalFormat(String ammount){
        NumberFormat formatter = DecimalFormat.getInstance();
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        // In an English locale, "1234.5" gives "1,234.50". Non-numeric text makes parseDouble
        // throw NumberFormatException.
        formattedText = formatter.format(Double.parseDouble(ammount));
        return formattedText;
    }
}
