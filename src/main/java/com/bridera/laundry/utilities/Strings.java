/*
 * Null-tolerant string helpers: null counts as empty, and neverNull turns null into "".
 */
package com.bridera.laundry.utilities;

public class Strings {
	public static boolean isEmpty(String string) {
		return string == null || string.length() == 0;
	}

	public static String neverNull(String string) {
		return string == null ? "" : string;
	}
}
