/*
 * Replaces characters 192 to 255 (accented Latin-1 letters and a few signs) with plain ASCII
 * spellings, using a lookup table indexed by the character code minus 192.
 */
package fr.evviria.uniform.utils;

import java.util.Vector;

public abstract class StringOperation {
	private static final int MIN = 192;
	private static final int MAX = 255;
	private final static Vector map = initMap();
	
	/**
	 * Replacement strings for the characters MIN to MAX.
	 */
	private static Vector initMap() {
		String a[] = {"A","A","A","A","A","A","AE","C","E","E","E",
				"E","I","I","I","I","D","N","O","O","O","O",
				"O","*","0","U","U","U","U","Y","\ufffd","B",
				"a","a","a","a","a","a","ae","c","e","e","e",
				"e","i","i","i","i","d","n","o","o","o","o",
				"o","/","0","u","u","u","u","y","\ufffd","y","y" };
		Vector map = new Vector();
		for (int i = 0; i < a.length; i++)
			map.add(a[i]);

		return map;
	}

	/**
	 * Converts characters with diacritics to chars without diacritics.
	 */
	public static String sansAccent(String param) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < param.length(); i++) {
			char ch = param.charAt(i);
			// A character in range takes the table entry at ch - MIN, so 'é' (233) maps to index
			// 41, which is "e". Any other character is copied unchanged. A null param throws
			// NullPointerException.
			if (MIN <= ch && ch <= MAX)
				buf.append((String)map.get(ch - MIN));
			else
				buf.append(ch);
		}
		return buf.toString();
	}
}
