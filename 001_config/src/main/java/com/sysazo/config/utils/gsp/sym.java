/*
 * Numeric codes for the lexer's token kinds, with lookups between each code and its name; the
 * transformer compares tokens against EOF and JAVA.
 */
package com.sysazo.config.utils.gsp;

import java.util.HashMap;

public class sym {

	public static final int EOF = 0;
	public static final int JAVA = 1;
	public static final int JAVA_KEYWORD = 2;
	public static final int JAVA_OPERATOR = 3;
	public static final int JAVA_SEPARATOR = 4;
	public static final int JAVA_STRING_LITERAL = 5;
	public static final int JAVA_NUM_LITERAL = 6;
	public static final int JAVA_CHAR_LITERAL = 7;
	public static final int JAVA_IDENTIFIER = 8;
	public static final int JAVA_COMMENT = 9;
	public static final int HTML = 10;
	public static final int HTML_BRACKET = 11;
	public static final int HTML_IDENTIFIER = 12;
	public static final int HTML_STRING_LITERAL = 13;
	public static final int HTML_COMMENT = 14;

	/**
	 * Maps lowercase names to codes; it stays null until the first getCodeFromName call builds it.
	 */
	private static HashMap map;

	public static void createMap() {
		// Keys are the constant names in lowercase, which matches the lowercasing done in
		// getCodeFromName.
		map = new HashMap();
		map.put("eof", new Integer(0));
		map.put("java", new Integer(1));
		map.put("java_keyword", new Integer(2));
		map.put("java_operator", new Integer(3));
		map.put("java_separator", new Integer(4));
		map.put("java_string_literal", new Integer(5));
		map.put("java_num_literal", new Integer(6));
		map.put("java_char_literal", new Integer(7));
		map.put("java_identifier", new Integer(8));
		map.put("java_comment", new Integer(9));
		map.put("html", new Integer(10));
		map.put("html_bracket", new Integer(11));
		map.put("html_identifier", new Integer(12));
		map.put("html_string_literal", new Integer(13));
		map.put("html_comment", new Integer(14));
	}

	/**
	 * Matches the fifteen codes 0 to 14 declared above.
	 */
	public static int getCountConstants() {
		return 15;
	}

	public static int getCodeFromName(String name) {
		// Names are lowercased before lookup, so 'JAVA' and 'java' both give 1, and names not in
		// the map give -1.
		name = name.toLowerCase();
		if (map == null) {
			createMap();
		}
		if (map.containsKey(name)) {
			return (Integer) map.get(name);
		} else {
			return -1;
		}
	}

	/**
	 * Returns the uppercase constant name, and any code outside 0 to 14 gives an empty string.
	 */
	public static String getNameFromCode(int code) {
		switch (code) {
		case 0:
			return "EOF";
		case 1:
			return "JAVA";
		case 2:
			return "JAVA_KEYWORD";
		case 3:
			return "JAVA_OPERATOR";
		case 4:
			return "JAVA_SEPARATOR";
		case 5:
			return "JAVA_STRING_LITERAL";
		case 6:
			return "JAVA_NUM_LITERAL";
		case 7:
			return "JAVA_CHAR_LITERAL";
		case 8:
			return "JAVA_IDENTIFIER";
		case 9:
			return "JAVA_COMMENT";
		case 10:
			return "HTML";
		case 11:
			return "HTML_BRACKET";
		case 12:
			return "HTML_IDENTIFIER";
		case 13:
			return "HTML_STRING_LITERAL";
		case 14:
			return "HTML_COMMENT";
		default:
			return "";
		}
	}
}
