/*
 * Reports whether any run of characters in value matches search position by position. A Korean
 * consonant letter in search matches any syllable that starts with it; every other character must
 * be equal.
 */
package com.lorsatix.newcllay.util;

/**
 * Korean initial-sound search: a consonant (ㄱ..ㅎ) in the search text matches any syllable that
 * starts with it, so "ㅎㄱ" finds "한국".
 */
public class SoundSearcher {
	private static final char HANGUL_BEGIN = 0xAC00;
	private static final char HANGUL_END = 0xD7A3;
	private static final char[] INITIALS = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ',
			'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };

	private static boolean isInitial(char c) {
		// The range also contains compound letters such as ㄳ, which are not in INITIALS and so
		// never match a syllable.
		return c >= 'ㄱ' && c <= 'ㅎ';
	}

	private static boolean matchChar(char value, char search) {
		if (isInitial(search) && value >= HANGUL_BEGIN && value <= HANGUL_END) {
			// Unicode composes syllables as 0xAC00 + (initial × 21 + vowel) × 28 + final, so
			// dividing the offset by 588 gives the initial. For 한 (0xD55C) the offset is 10588,
			// and 10588 / 588 = 18, the index of ㅎ.
			return INITIALS[(value - HANGUL_BEGIN) / 588] == search;
		}
		return value == search;
	}

	/**
	 * True if some part of value matches search character by character.
	 */
	public static boolean matchString(String value, String search) {
		if (value == null || search == null || search.length() == 0) return false;
		// A value shorter than search never matches.
		for (int start = 0; start + search.length() <= value.length(); start++) {
			int i = 0;
			while (i < search.length() && matchChar(value.charAt(start + i), search.charAt(i))) i++;
			if (i == search.length()) return true;
		}
		return false;
	}
}
