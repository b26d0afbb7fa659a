/*
 * Stand-in for com.wallstreetwise.app.jspell.domain.JSpellDictionaryManager of the JSpell
 * spell-checking library: finds the dictionaries of a directory. A dictionary is a UTF-8 word list,
 * one word a line, in a file named <language>_<COUNTRY>.dic (e.g. en_GB.dic); words learned while
 * checking are added to it.
 */
package com.wallstreetwise.app.jspell.domain;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSpellDictionaryManager {

	private static final JSpellDictionaryManager INSTANCE = new JSpellDictionaryManager();

	private File directory;
	private final Map<String, JSpellDictionaryLocal> dictionaries = new HashMap<String, JSpellDictionaryLocal>();

	private JSpellDictionaryManager() {
	}

	public static JSpellDictionaryManager getJSpellDictionaryManager() {
		return INSTANCE;
	}

	/** Uses the dictionaries of the directory; false when it does not exist. */
	public synchronized boolean setDictionaryDirectory(String path) {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			return false;
		}
		if (!dir.equals(directory)) {
			directory = dir;
			dictionaries.clear();
		}
		return true;
	}

	/** The languages of the dictionaries in the directory. */
	public synchronized List<Language> getLanguages() {
		List<Language> languages = new ArrayList<Language>();
		File[] files = directory == null ? null : directory.listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				if (file.isFile() && name.endsWith(".dic")) {
					String[] parts = name.substring(0, name.length() - 4).split("_");
					languages.add(new Language(parts[0], parts.length > 1 ? parts[1] : ""));
				}
			}
		}
		return languages;
	}

	/** The dictionary of a tag such as "en_GB" or "en-GB"; null when there is none. */
	public JSpellDictionaryLocal getJSpellDictionaryLocal(String languageTag) {
		String[] parts = languageTag.split("[-_]");
		return parts.length < 2 ? null : getJSpellDictionaryLocal(parts[0], parts[1], "");
	}

	/** The dictionary of a language and country; null when there is none. */
	public synchronized JSpellDictionaryLocal getJSpellDictionaryLocal(String language, String country, String variant) {
		if (directory == null) {
			return null;
		}
		String name = language.toLowerCase() + "_" + country.toUpperCase();
		JSpellDictionaryLocal dictionary = dictionaries.get(name);
		if (dictionary == null) {
			File file = new File(directory, name + ".dic");
			if (!file.isFile()) {
				return null;
			}
			dictionary = new JSpellDictionaryLocal(file);
			dictionaries.put(name, dictionary);
		}
		return dictionary;
	}
}
