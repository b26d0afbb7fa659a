/*
 * Stand-in for com.wallstreetwise.app.jspell.domain.JSpellErrorInfo of the JSpell spell-checking
 * library: a misspelt (or repeated) word and where it starts in the text.
 */
package com.wallstreetwise.app.jspell.domain;

public class JSpellErrorInfo {

	private final String word;
	private final int offset;

	JSpellErrorInfo(String word, int offset) {
		this.word = word;
		this.offset = offset;
	}

	public String getWord() {
		return word;
	}

	public int getOffset() {
		return offset;
	}
}
