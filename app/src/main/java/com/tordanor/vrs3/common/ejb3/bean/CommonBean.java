/*
 * Reads the ordinal configuration resource from the classpath root, resolved relative to
 * VRMOrdinalUtility, and builds a map from language code to OrdinalFormatProperties. The file is
 * split into sections that each open with a bracketed header. Within a section, "default" and
 * "superscript" lines and numeric keys build up in local variables, and these are flushed into the
 * map when the next header or the end of the file is reached. A missing file or a read error is
 * logged, and whatever map was built so far is returned, possibly empty.
 */
package com.tordanor.vrs3.common.ejb3.bean;

import com.tordanor.vrs.common.util.OrdinalFormatProperties;
import com.tordanor.vrs.common.util.VRMOrdinalUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.common.ejb3.service.CommonService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
public class CommonBean extends VRSBean implements CommonService.IRemote, CommonService.ILocal {

	private Log log = LogFactory.getLog(CommonBean.class);

	public CommonBean() {
	}

	/**
	 * Creates ordinal format map, keyed by language code
	 * @return Map<String, OrdinalFormatProperties>
	 */
	public Map<String, OrdinalFormatProperties> getOrdinalFormatPropertiesMap() {

		log.info("Constructing new ordinal format properties map...");

		Map<String, OrdinalFormatProperties> ordinalPropertiesMap =	new HashMap<String, OrdinalFormatProperties>();
		String ordinalFileName = "VRMOrdinal.properties";
		// Because find() is used, "a = b" gives name "a" and value "b", while a line such as "=x"
		// finds no match at all and is logged as badly formatted.
		Pattern ordinalPropPattern = Pattern.compile("([^=]+)=([^=]+)");
		// Only keys made wholly of digits, such as "3" or "11", are stored as per-number ordinals;
		// any other name is logged and dropped.
		Pattern numberPattern = Pattern.compile("[1-9]??[0-9]+");

		// load VRMOrdinalUtility properties
		String ordinalFilePath = VRMUtility.concatenateFilePathComponents("/", ordinalFileName);

		log.info("Loading ordinal config using file: [" + ordinalFilePath + "] ...");

		InputStream is = VRMOrdinalUtility.class.getResourceAsStream(ordinalFilePath);
		if (is != null) {

			try {

				BufferedReader reader = new BufferedReader(new InputStreamReader(is));

				String line = null;
				// This stays null until the first header, so properties seen before any section
				// are never stored, and the header resets them anyway.
				String currentLangCode = null;
				String defaultOrdinal = "";
				String superscript = "default";
				Map<String, String> langOrdinals = new HashMap<String, String>();

				while ((line = reader.readLine()) != null) {

					line = line.trim();

					if (line.length() == 0 || line.startsWith("#"))
						continue;

					// is this a start of new lang section?
					if (line.matches("\\[[^\\]]+\\]")) {

						// add accumulated lang properties to map
						if (currentLangCode != null) {
							ordinalPropertiesMap.put(currentLangCode, new OrdinalFormatProperties(
									defaultOrdinal, superscript, langOrdinals));
						}

						// new lang starting?
						currentLangCode = line.replaceFirst("\\[", "").replaceFirst("\\]", "");
						defaultOrdinal = "";
						superscript = "default";
						langOrdinals = new HashMap<String, String>();

						continue;

					}

					Matcher matcher = ordinalPropPattern.matcher(line);

					if (matcher.find()) {

						String propName = matcher.group(1).trim();
						String propValue = matcher.group(2).trim();

						// skip properties with an empty name
						if (propName.length() > 0) {

							if (propName.equals("default")) {

								defaultOrdinal = propValue;

							} else if (propName.equals("superscript")) {

								// Any other value leaves the section's superscript at its
								// "default" starting value.
								if (propValue.equals("always") || propValue.equals("never") || propValue.equals("default")) {
									superscript = propValue;
								} else {
									log.warn("Badly formatted line in ordinal config file: " + line);
								}

							} else {

								if (numberPattern.matcher(propName).matches()) {
									langOrdinals.put(propName, propValue);
								} else {
									log.warn("Badly formatted line in ordinal config file: " + line);
								}

							}

						}

					} else {
						log.info("Badly formatted line in ordinal config file: " + line);
					}

				}

				// add final accumulated lang properties to map
				if (currentLangCode != null) {
					ordinalPropertiesMap.put(currentLangCode, new OrdinalFormatProperties(
							defaultOrdinal, superscript, langOrdinals));
				}

			} catch (IOException ioe) {

				log.warn("Error reading ordinal config file: "
						+ ioe.getMessage(), ioe);

			} catch (Exception e) {

				log.warn("Error initialising ordinal map: " + e.getMessage(), e);

			} finally {

				try {
					is.close();
				} catch (IOException ioe) {
					log.warn("Error closing ordinal config file: " + ioe.getMessage(), ioe);
				}

			}

		} else {

			log.warn("Unable to locate ordinal configuration file: "
					+ ordinalFilePath);

		}

		// This is never null: callers get an empty map when the file is absent, or a partly filled
		// one when reading fails part way through.
		return ordinalPropertiesMap;
	}

}
