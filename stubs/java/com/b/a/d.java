package com.b.a;

import com.vdurmont.emoji.EmojiParser;

/**
 * Obfuscated name of the emoji parser: hands on to the served com.vdurmont:emoji-java. Chat text is sent with its
 * emojis as aliases and shown with them as characters again.
 */
public final class d {
	
	private d() {
	}
	
	/**
	 * @param text text as typed
	 * @return the text with its emojis as aliases (":smile:")
	 */
	public static String a(String text) {
		return EmojiParser.parseToAliases(text);
	}
	
	/**
	 * @param text text with emoji aliases
	 * @return the text with its emojis as characters
	 */
	public static String b(String text) {
		return EmojiParser.parseToUnicode(text);
	}
}
