package com.MineRio.softInput;

public class Util {

	/**
	 * "hELLO" becomes "Hello". Text under two characters is returned unchanged.
	 */
	public static String Capitalize(final String text) {
		// Capitalize the first letter and lowercase rest
		if (text.length() < 2)
			return text;

		return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
	}

}
