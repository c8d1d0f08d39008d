/*
 * Checks the word rules in common.StreamUtils. Text is split into lower-case words without accents
 * or punctuation, a wake is a greeting directly before the wake word or both joined, removing the
 * wake keeps the rest as it was said, and phrases match whole words in order.
 */
package drive;

import static common.StreamUtils.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class WakeWordRulesTest {

	@Test
	public void wordsArePlainLowerCaseWithoutAccentsOrPunctuation() {
		assertEquals(Arrays.asList("ei", "dok", "qual", "e", "o", "limite"), splitWords("  Ei, Dok! Qual é o limite? "));
	}

	@Test
	public void wakeIsAGreetingBeforeTheWakeWordOrBothTogether() {
		assertTrue(containsWakeWord(splitWords("ei dok qual o limite")));
		assertTrue(containsWakeWord(splitWords("então hey doki")));
		assertTrue(containsWakeWord(splitWords("eidok abre")));
		assertFalse(containsWakeWord(splitWords("dok qual o limite")));
		assertFalse(containsWakeWord(splitWords("toca a música")));
		// Any word between the greeting and the wake word breaks the wake.
		assertFalse(containsWakeWord(splitWords("ei amigo dok")));
	}

	@Test
	public void removingTheWakeKeepsWhatFollowsAsItWasSaid() {
		assertEquals("qual é o limite?", removeWakeWord("Ei, Dok, qual é o limite?"));
		assertEquals("abre", removeWakeWord("eidok abre"));
		assertEquals("", removeWakeWord("ei dok"));
		// Text without a wake comes back only trimmed.
		assertEquals("qual o limite", removeWakeWord(" qual o limite "));
	}

	@Test
	public void phraseMatchesWholeWordsInOrder() {
		assertTrue(matches("Chama o SOCORRO agora", "socorro"));
		assertTrue(matches("é uma emergência já", "Emergencia já"));
		assertFalse(matches("socorros", "socorro"));
		assertFalse(matches("já emergência", "emergencia já"));
		// A phrase with no words matches nothing.
		assertFalse(matches("qualquer coisa", " "));
	}
}
