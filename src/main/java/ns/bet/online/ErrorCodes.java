/*
 * Turns a numeric error code from a server reply into the matching localized message text, read
 * from the app's string resources through the caller's Context. checkform both stores the text in
 * the public mess field and returns it, so a caller such as ForgotPassword can ignore the return
 * value and read mess afterwards. The instance therefore carries state from one call to the next.
 * The forgot-password flow handles code 0 (success) itself and only asks this class for a message
 * when the code is non-zero.
 */
package ns.bet.online;

import android.content.Context;

/**
 * Different error codes are returned and show propper messages here
 *
 */
public class ErrorCodes {
	
	/**
	 * Holds the last message looked up. It is null on a new instance until checkform matches a
	 * code, and a later call with an unmatched code leaves the previous text in place rather than
	 * clearing it.
	 */
	public CharSequence mess;
	
	/**
	 * Check error code that is returned and return message to it
	 * 
	 * @param ercode
	 *            integer that represents error
	 *  @param context
	 *            Activity where this method is called    
	 */
	 
	 public String checkform (int ercode, Context context){


				// The mapping is purely positional: code n selects R.string.error_code_n, with no
				// gaps between 1 and 107. For example, a reply whose error code is 12 makes mess
				// the text of error_code_12. Context.getText resolves the resource against the
				// caller's current configuration, so the language of the message follows the
				// device locale.
				switch (ercode){
					// Code 1 is the lowest mapped value. Zero is not matched here, so a caller
					// that passes 0 gets no message from this method.
					case 1: mess = context.getText(R.string.error_code_1); break;
					case 2: mess = context.getText(R.string.error_code_2); break;
					case 3: mess = context.getText(R.string.error_code_3); break;
					case 4: mess = context.getText(R.string.error_code_4); break;
					case 5: mess = context.getText(R.string.error_code_5); break;
					case 6: mess = context.getText(R.string.error_code_6); break;
					case 7: mess = context.getText(R.string.error_code_7); break;
					case 8: mess = context.getText(R.string.error_code_8); break;
					case 9: mess = context.getText(R.string.error_code_9); break;
					case 10: mess = context.getText(R.string.error_code_10); break;
					case 11: mess = context.getText(R.string.error_code_11); break;
					case 12: mess = context.getText(R.string.error_code_12); break;
					case 13: mess = context.getText(R.string.error_code_13); break;
					case 14: mess = context.getText(R.string.error_code_14); break;
					case 15: mess = context.getText(R.string.error_code_15); break;
					case 16: mess = context.getText(R.string.error_code_16); break;
					case 17: mess = context.getText(R.string.error_code_17); break;
					case 18: mess = context.getText(R.string.error_code_18); break;
					case 19: mess = context.getText(R.string.error_code_19); break;
					case 20: mess = context.getText(R.string.error_code_20); break;
					case 21: mess = context.getText(R.string.error_code_21); break;
					case 22: mess = context.getText(R.string.error_code_22); break;
					case 23: mess = context.getText(R.string.error_code_23); break;
					case 24: mess = context.getText(R.string.error_code_24); break;
					case 25: mess = context.getText(R.string.error_code_25); break;
					case 26: mess = context.getText(R.string.error_code_26); break;
					case 27: mess = context.getText(R.string.error_code_27); break;
					case 28: mess = context.getText(R.string.error_code_28); break;
					case 29: mess = context.getText(R.string.error_code_29); break;
					case 30: mess = context.getText(R.string.error_code_30); break;
					case 31: mess = context.getText(R.string.error_code_31); break;
					case 32: mess = context.getText(R.string.error_code_32); break;
					case 33: mess = context.getText(R.string.error_code_33); break;
					case 34: mess = context.getText(R.string.error_code_34); break;
					case 35: mess = context.getText(R.string.error_code_35); break;
					case 36: mess = context.getText(R.string.error_code_36); break;
					case 37: mess = context.getText(R.string.error_code_37); break;
					case 38: mess = context.getText(R.string.error_code_38); break;
					case 39: mess = context.getText(R.string.error_code_39); break;
					case 40: mess = context.getText(R.string.error_code_40); break;
					case 41: mess = context.getText(R.string.error_code_41); break;
					case 42: mess = context.getText(R.string.error_code_42); break;
					case 43: mess = context.getText(R.string.error_code_43); break;
					case 44: mess = context.getText(R.string.error_code_44); break;
					case 45: mess = context.getText(R.string.error_code_45); break;
					case 46: mess = context.getText(R.string.error_code_46); break;
					case 47: mess = context.getText(R.string.error_code_47); break;
					case 48: mess = context.getText(R.string.error_code_48); break;
					case 49: mess = context.getText(R.string.error_code_49); break;
					// The cases keep running one to one with the resource names. Moving or
					// renumbering a case would pair a server code with a different message.
					case 50: mess = context.getText(R.string.error_code_50); break;
					case 51: mess = context.getText(R.string.error_code_51); break;
					case 52: mess = context.getText(R.string.error_code_52); break;
					case 53: mess = context.getText(R.string.error_code_53); break;
					case 54: mess = context.getText(R.string.error_code_54); break;
					case 55: mess = context.getText(R.string.error_code_55); break;
					case 56: mess = context.getText(R.string.error_code_56); break;
					case 57: mess = context.getText(R.string.error_code_57); break;
					case 58: mess = context.getText(R.string.error_code_58); break;
					case 59: mess = context.getText(R.string.error_code_59); break;
					case 60: mess = context.getText(R.string.error_code_60); break;
					case 61: mess = context.getText(R.string.error_code_61); break;
					case 62: mess = context.getText(R.string.error_code_62); break;
					case 63: mess = context.getText(R.string.error_code_63); break;
					case 64: mess = context.getText(R.string.error_code_64); break;
					case 65: mess = context.getText(R.string.error_code_65); break;
					case 66: mess = context.getText(R.string.error_code_66); break;
					case 67: mess = context.getText(R.string.error_code_67); break;
					case 68: mess = context.getText(R.string.error_code_68); break;
					case 69: mess = context.getText(R.string.error_code_69); break;
					case 70: mess = context.getText(R.string.error_code_70); break;
					case 71: mess = context.getText(R.string.error_code_71); break;
					case 72: mess = context.getText(R.string.error_code_72); break;
					case 73: mess = context.getText(R.string.error_code_73); break;
					case 74: mess = context.getText(R.string.error_code_74); break;
					case 75: mess = context.getText(R.string.error_code_75); break;
					case 76: mess = context.getText(R.string.error_code_76); break;
					case 77: mess = context.getText(R.string.error_code_77); break;
					case 78: mess = context.getText(R.string.error_code_78); break;
					case 79: mess = context.getText(R.string.error_code_79); break;
					case 80: mess = context.getText(R.string.error_code_80); break;
					case 81: mess = context.getText(R.string.error_code_81); break;
					case 82: mess = context.getText(R.string.error_code_82); break;
					case 83: mess = context.getText(R.string.error_code_83); break;
					case 84: mess = context.getText(R.string.error_code_84); break;
					case 85: mess = context.getText(R.string.error_code_85); break;
					case 86: mess = context.getText(R.string.error_code_86); break;
					case 87: mess = context.getText(R.string.error_code_87); break;
					case 88: mess = context.getText(R.string.error_code_88); break;
					case 89: mess = context.getText(R.string.error_code_89); break;
					case 90: mess = context.getText(R.string.error_code_90); break;
					case 91: mess = context.getText(R.string.error_code_91); break;
					case 92: mess = context.getText(R.string.error_code_92); break;
					case 93: mess = context.getText(R.string.error_code_93); break;
					case 94: mess = context.getText(R.string.error_code_94); break;
					case 95: mess = context.getText(R.string.error_code_95); break;
					case 96: mess = context.getText(R.string.error_code_96); break;
					case 97: mess = context.getText(R.string.error_code_97); break;
					case 98: mess = context.getText(R.string.error_code_98); break;
					case 99: mess = context.getText(R.string.error_code_99); break;
					case 100: mess = context.getText(R.string.error_code_100); break;
					case 101: mess = context.getText(R.string.error_code_101); break;
					case 102: mess = context.getText(R.string.error_code_102); break;
					case 103: mess = context.getText(R.string.error_code_103); break;
					case 104: mess = context.getText(R.string.error_code_104); break;
					case 105: mess = context.getText(R.string.error_code_105); break;
					case 106: mess = context.getText(R.string.error_code_106); break;
					// Code 107 is the highest mapped value. A new server code needs both a string
					// resource named error_code_ followed by its number and a matching case placed
					// before the default.
					case 107: mess = context.getText(R.string.error_code_107); break;

				// Negative numbers, zero and anything above 107 fall through without touching
				// mess. The method then returns whatever was stored before, which is null for a
				// fresh instance like the one ForgotPassword creates for each error.
				default: break;

		 }
		// Returns the same text just stored in mess, cast from CharSequence to String.
		return (String) mess;
	}
}
