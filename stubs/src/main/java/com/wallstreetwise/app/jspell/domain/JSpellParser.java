/*
 * Stand-in for com.wallstreetwise.app.jspell.domain.JSpellParser of the JSpell spell-checking
 * library: walks a text word by word against a dictionary. getError returns the next word that is
 * misspelt (or repeated, unless repeated words are ignored), null at the end of the text; the text
 * can be corrected in place, words ignored for this check or learned into the dictionary.
 */
package com.wallstreetwise.app.jspell.domain;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class JSpellParser {

	private final JSpellDictionaryLocal dictionary;
	private final StringBuffer text;
	private final Set<String> ignored = new HashSet<String>();
	private int position = 0;
	private boolean stopped = false;

	public JSpellParser(JSpellDictionaryLocal dictionary, String text) {
		this.dictionary = dictionary;
		this.text = new StringBuffer(text);
	}

	private static boolean isWordChar(StringBuffer s, int i) {
		char c = s.charAt(i);
		return Character.isLetter(c) || (c == '\'' && i > 0 && i + 1 < s.length()
				&& Character.isLetter(s.charAt(i - 1)) && Character.isLetter(s.charAt(i + 1)));
	}

	/** The next misspelt or repeated word after the last one returned; null at the end. */
	public JSpellErrorInfo getError() {
		if (stopped) {
			throw new IllegalStateException("Spell check stopped");
		}
		String previous = null;
		int i = 0;
		while (i < text.length()) {
			if (!isWordChar(text, i)) {
				i++;
				continue;
			}
			int start = i;
			while (i < text.length() && isWordChar(text, i)) {
				i++;
			}
			String word = text.substring(start, i);
			boolean repeated = previous != null && previous.equalsIgnoreCase(word);
			previous = word;
			if (start < position || ignored.contains(word.toLowerCase(Locale.ROOT))) {
				continue;
			}
			if (!dictionary.isCorrect(word) || (repeated && !dictionary.isIgnoreDoubleWords())) {
				position = i;
				return new JSpellErrorInfo(word, start);
			}
		}
		position = text.length();
		return null;
	}

	/** Replaces the one occurrence the error stands for. */
	public void replaceSingle(JSpellErrorInfo error, String correction) {
		int start = error.getOffset();
		int end = start + error.getWord().length();
		if (end <= text.length() && text.substring(start, end).equals(error.getWord())) {
			text.replace(start, end, correction);
			if (position >= end) {
				position += correction.length() - error.getWord().length();
			}
		}
	}

	/** Replaces every occurrence of the error's word as a whole word. */
	public void replaceAll(JSpellErrorInfo error, String correction) {
		String word = error.getWord();
		int i = 0;
		while ((i = text.indexOf(word, i)) >= 0) {
			int end = i + word.length();
			boolean whole = (i == 0 || !isWordChar(text, i - 1)) && (end == text.length() || !isWordChar(text, end));
			if (whole) {
				text.replace(i, end, correction);
				if (position > i) {
					position += correction.length() - word.length();
				}
				i += correction.length();
			} else {
				i = end;
			}
		}
	}

	/** Ignores the word for the rest of this check. */
	public void ignoreWord(String word) {
		ignored.add(word.toLowerCase(Locale.ROOT));
	}

	/** Adds the error's word to the dictionary. */
	public void learnWord(JSpellErrorInfo error) {
		dictionary.learn(error.getWord());
	}

	/** The text with the corrections made so far. */
	public StringBuffer getTextStringBuffer() {
		return text;
	}

	/** Ends the check; the parser answers no more. */
	public void stopped() {
		stopped = true;
	}
}
