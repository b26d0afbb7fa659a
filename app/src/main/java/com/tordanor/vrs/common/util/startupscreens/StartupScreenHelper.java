/*
 * Reads a language-specific menu XML file, walks every nested menu element, and turns those
 * carrying a non-empty startupKey attribute into StartupScreenEntry objects keyed by that
 * attribute. findAllStartupScreens parses the file, with en_GB as the fallback, and hands the root
 * to the recursive loadAllMenuEntries. findStartupScreenByKey builds on it to look up one key, and
 * buildDefaultScreenEntry supplies the entry used when no key is given. Nothing is cached, so
 * every lookup re-reads and re-parses the file.
 */
package com.tordanor.vrs.common.util.startupscreens;

import com.tordanor.vrs.common.util.VRMUtility;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * A helper class for getting "start-up" screens, which are the menu entries
 * in the Menu_xx files that carry a startup key.
 *
 */
public abstract class StartupScreenHelper {

	private static final String MENU_FILE_NAME_START = "Menu_";
	private static final String MENU_ELEMENT_NAME = "menu";
	private static final String STARTUP_SCREEN_ATTRIBUTE_NAME = "startupKey";

	private static final String NAME_ATTRIBUTE_NAME = "name";
	private static final String TITLE_ATTRIBUTE_NAME = "title";
	private static final String LEFT_NAV_ATTRIBUTE_NAME = "leftnav";
	private static final String MAIN_NAV_ATTRIBUTE_NAME = "mainnav";
	private static final String OPEN_MODE_ATTRIBUTE_NAME = "openmode";


	/**
	 * Returns a Map containing all StartupScreenEntries found within the Menu_xx file for
	 * the given language code, falling back to the en_GB file.  Returns null if neither
	 * file can be read.
	 * @param menuFilesPath
	 * @param langCode
	 * @return map of startup key to StartupScreenEntry, or null
	 */
	@SuppressWarnings("unchecked")
	public static Map findAllStartupScreens(String menuFilesPath, String langCode) {
		Document doc = null;
		// First try and load the menu file for the given langCode
		try {
			// The name comes from the locale that VRMUtility maps langCode to; if that locale
			// prints as fr_FR, the file read is Menu_fr_FR.xml inside menuFilesPath.
			String menuFileName = menuFilesPath + File.separator+generateXMLFileName(langCode);
			// Any failure here, whether a missing file, a parse error or an error while building
			// the name, leaves doc null and falls through to the en_GB attempt instead of
			// throwing.
			doc = (new SAXBuilder("org.apache.xerces.parsers.SAXParser")).build(menuFileName);
		} catch (Exception e) {
			// No need to log
		}
		// Possible fall back to English version...
		if (doc == null) {
			try {
				// If this second attempt also fails, the method returns null rather than an empty
				// map, so callers must test for null.
				String menuFileName = menuFilesPath + File.separator+generateXMLFileName("en_GB");
				doc = (new SAXBuilder("org.apache.xerces.parsers.SAXParser")).build(menuFileName);
			} catch (Exception e) {
				// No need to log
				return null;
			}
		}

		// A TreeMap keeps the result sorted by startup key. When two menu elements share a key,
		// the one visited later in the depth-first walk replaces the earlier one.
		return loadAllMenuEntries(doc.getRootElement(), new TreeMap<String, StartupScreenEntry>());
	}

	public static StartupScreenEntry findStartupScreenByKey(String menuFilesPath, String langCode, String key) {
		// A null or empty key never touches the files and yields the default entry.
		if (key == null || key.length() == 0)
			return buildDefaultScreenEntry();
		Map allKnownStartupScreens = findAllStartupScreens(menuFilesPath, langCode);
		// Null here means no menu file could be read. A readable file that lacks the key also
		// gives null, through the map lookup below.
		if (allKnownStartupScreens == null)
			return null;
		return (StartupScreenEntry) allKnownStartupScreens.get(key);
	}

	/**
	 * Helper method that constructs a StartupScreenEntry for the default screen
	 * you get launched into when you log on (so if no other default has been specified
	 * in your Preferences)
	 * @return default StartupScreenEntry
	 */
	public static StartupScreenEntry buildDefaultScreenEntry() {
		// Title and name both come from the same resource key, resolved for the JVM default locale
		// rather than langCode. Both navigation values are "#", and open mode and key are null.
		ResourceBundle messages = ResourceBundle.getBundle("ApplicationResources", Locale.getDefault());
		return new StartupScreenEntry("#", "#",
				messages.getString("user.preference.startUpScreen.default"),
				messages.getString("user.preference.startUpScreen.default"), null, null);
	}

	/**
	 * Depth-first walk: the element itself is checked first, then each direct child named menu in
	 * document order, recursing into each. Children with other names are skipped along with
	 * everything below them. nodes is filled in place and also returned.
	 */
	private static Map loadAllMenuEntries(Element el, Map nodes) {
		StartupScreenEntry element = createEntryFromXMLElement(el);
		if (element != null) {
			nodes.put(element.getStartupScreenKey(), element);
		}
		Iterator children = el.getChildren(MENU_ELEMENT_NAME).iterator();
		while (children.hasNext()) {
			Element aChild = (Element) children.next();
			loadAllMenuEntries(aChild, nodes);
		}
		return nodes;
	}



	/**
	 * Based on given language code, generate the required menu xml file name.
	 * @param langCode
	 * @return menu xml file name
	 */
	private static String generateXMLFileName(String langCode) {
		return MENU_FILE_NAME_START +
		VRMUtility.getLocaleFromLangCode(langCode).toString() + ".xml";
	}

	/**
	 * Returns an entry only for an element named menu whose startupKey attribute exists and is
	 * non-empty; every other element gives null. Such an element must also carry mainnav, leftnav,
	 * title, name and openmode, since each is read straight from getAttribute.
	 */
	private static StartupScreenEntry createEntryFromXMLElement(Element el) {
		if (MENU_ELEMENT_NAME.equals(el.getName())) {
			// First, check if we need to store this menu option...
			if (el.getAttribute(STARTUP_SCREEN_ATTRIBUTE_NAME) != null
					&& el.getAttribute(STARTUP_SCREEN_ATTRIBUTE_NAME).getValue() != null
					&& el.getAttribute(STARTUP_SCREEN_ATTRIBUTE_NAME).getValue().length() > 0) {
				return new StartupScreenEntry(
						el.getAttribute(MAIN_NAV_ATTRIBUTE_NAME).getValue(),
						el.getAttribute(LEFT_NAV_ATTRIBUTE_NAME).getValue(),
						el.getAttribute(TITLE_ATTRIBUTE_NAME).getValue(),
						el.getAttribute(NAME_ATTRIBUTE_NAME).getValue(),
						el.getAttribute(OPEN_MODE_ATTRIBUTE_NAME).getValue(),
						el.getAttribute(STARTUP_SCREEN_ATTRIBUTE_NAME).getValue());

			}
		}
		return null;
	}


}
