/*
 * Stand-in for com.wallstreetwise.app.jspell.domain.JSpellDictionaryLocal of the JSpell
 * spell-checking library: one dictionary (a word list file) with the options a check runs with.
 */
package com.wallstreetwise.app.jspell.domain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class JSpellDictionaryLocal {

	private final File file;
	private Set<String> words;
	private Set<String> lowerCaseWords;

	private boolean forceUpperCase;
	private boolean ignoreUpper;
	private boolean ignoreIrregularCaps;
	private boolean ignoreFirstCaps;
	private boolean ignoreDoubleWords;
	private boolean learnWords;

	JSpellDictionaryLocal(File file) {
		this.file = file;
	}

	private synchronized Set<String> getWords() {
		if (words == null) {
			words = new HashSet<String>();
			lowerCaseWords = new HashSet<String>();
			try {
				for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
					if (line.trim().length() > 0) {
						words.add(line.trim());
						lowerCaseWords.add(line.trim().toLowerCase(Locale.ROOT));
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read dictionary " + file + ": " + e.getMessage(), e);
			}
		}
		return words;
	}

	/** Whether the word is spelt right under the dictionary's options. */
	synchronized boolean isCorrect(String word) {
		boolean hasUpper = !word.equals(word.toLowerCase(Locale.ROOT));
		if (ignoreUpper && word.equals(word.toUpperCase(Locale.ROOT)) && hasUpper) {
			return true;
		}
		if (ignoreFirstCaps && Character.isUpperCase(word.charAt(0))) {
			return true;
		}
		if (ignoreIrregularCaps && word.length() > 1
				&& !word.substring(1).equals(word.substring(1).toLowerCase(Locale.ROOT))) {
			return true;
		}
		// A dictionary word in lower case matches in any case; one with capitals (a name) must be
		// written with them, unless case is forced, when any case matches.
		Set<String> all = getWords();
		String lower = word.toLowerCase(Locale.ROOT);
		return all.contains(word) || all.contains(lower) || (forceUpperCase && lowerCaseWords.contains(lower));
	}

	boolean isIgnoreDoubleWords() {
		return ignoreDoubleWords;
	}

	/** Adds the word to the dictionary, and to its file when learning is on. */
	synchronized void learn(String word) {
		String lower = word.toLowerCase(Locale.ROOT);
		boolean added = getWords().add(lower);
		lowerCaseWords.add(lower);
		if (added && learnWords) {
			try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
				out.write(lower + System.lineSeparator());
			} catch (IOException e) {
				throw new IllegalStateException("Cannot add to dictionary " + file + ": " + e.getMessage(), e);
			}
		}
	}

	public void setForceUpperCase(boolean forceUpperCase) {
		this.forceUpperCase = forceUpperCase;
	}

	public void setIgnoreUpper(boolean ignoreUpper) {
		this.ignoreUpper = ignoreUpper;
	}

	public void setIgnoreIrregularCaps(boolean ignoreIrregularCaps) {
		this.ignoreIrregularCaps = ignoreIrregularCaps;
	}

	public void setIgnoreFirstCaps(boolean ignoreFirstCaps) {
		this.ignoreFirstCaps = ignoreFirstCaps;
	}

	public void setIgnoreDoubleWords(boolean ignoreDoubleWords) {
		this.ignoreDoubleWords = ignoreDoubleWords;
	}

	public void setLearnWords(boolean learnWords) {
		this.learnWords = learnWords;
	}
}
