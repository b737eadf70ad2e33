/*
 * Checks SoundSearcher.matchString on Korean names: initial consonants match adjacent syllables in
 * order, a full syllable must match itself, skipped syllables or a wrong initial fail, and an
 * empty query matches nothing.
 */
package com.lorsatix.newcllay.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundSearcherTest {

	@Test
	public void initialSoundsMatchSyllablesInOrder() {
		assertTrue(SoundSearcher.matchString("박지훈", "ㅂㅈ"));
		assertTrue(SoundSearcher.matchString("박지훈", "ㅈㅎ"));
		assertTrue(SoundSearcher.matchString("김민수", "김ㅁ"));
		assertFalse(SoundSearcher.matchString("박지훈", "ㅂㅎ"));
		assertFalse(SoundSearcher.matchString("박지훈", "ㄱ"));
		assertFalse(SoundSearcher.matchString("박지훈", ""));
	}
}
