/*
 * Gathers static helpers for the data generation screens: on/off flags read from the local
 * properties file, the snapshot navigation bar HTML together with a snapshot-number-to-date map
 * stored in the caller's cache, date formatting in the user's time zone, and random filler text.
 * The filler lines are read once from a file under the root data path when the class loads; if
 * that fails the list stays empty and random letter words are produced instead. The message bundle
 * is loaded lazily on the first navigation build and then shared.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.biz.data.PropertyData;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMCacheManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class DGSHelper.
 */
public class DGSHelper {

    /** The log. */
    private static Log log = LogFactory.getLog(DGSHelper.class);

    /** The locale. */
    protected static Locale locale = Locale.getDefault();
    
    /** The messages. */
    protected static ResourceBundle messages = null;
    
    /** The lorem ipsum data. */
    protected static List<String> loremIpsumData = loadLoremIpsumData();


    /**
     * Checks if is snap shot history required.
     * @param tid
     *            the tid
     * @return true, if is snap shot history required
     */
    public static boolean isSnapShotHistoryRequired(int tid) {
        // Only the exact value "1" after trimming turns history on; "true", "yes" or a failed
        // property read leave it off.
        boolean dgsSnapshotHistory = false;
        try {
            if (FilePropertyManager.getProperty(tid, "DGS_SNAPSHOT_HISTORY", "/config/VRSLocal.properties")
                    .trim().equals("1")) {
                // only keep snapshot history if DGS Snapshot history is ON
                dgsSnapshotHistory = true;
            }
        } catch (VermilionFatalException e) {
        }
        return dgsSnapshotHistory;
    }
    
    /**
     * Always reads tenant 1's ROOT_DATA_PATH from the global properties file, so every tenant uses
     * the same filler file.
     */
    private static String getLoremIpsumPath() throws VermilionFatalException {

    	String rootPath = FilePropertyManager.getProperty(1, "ROOT_DATA_PATH", "VRSGlobal.properties");
		String fullPath = VRMUtility.concatenateFilePathComponents(rootPath, "LoremIpsum.txt");

		return fullPath;
	}

    /**
     * Runs from the static field initializer, once at class load; every exception is caught here,
     * so a missing file only yields an empty list and never stops the class from loading.
     */
    private static List<String> loadLoremIpsumData() {

    	List<String> data = new ArrayList<String>();
        
		BufferedReader bufferedReader = null;
		try {
			
			bufferedReader = new BufferedReader(new FileReader(getLoremIpsumPath()));

			String line = null;

			while ((line = bufferedReader.readLine()) != null) {
				// Blank lines are dropped, so getRandomString never picks an empty line from the
				// file.
				if (line.length() > 0) {
					data.add(line);
				}
			}
			bufferedReader.close();			
			
		} catch (Exception vfe) {
			
			log.warn("Error loading Lorem Ipsum dummy data", vfe);
			
		} finally {
			// The close in finally covers a read that failed partway; after a normal read the
			// reader is already closed and closing it again has no effect.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
				}
			}
		}
		
		return data;
    }
    
    /**
     * Checks if is manual data history required.
     * @param tid
     *            the tid
     * @return true, if is manual data history required
     */
    public static boolean isManualDataHistoryRequired(int tid) {
        // As with snapshot history, only a trimmed "1" enables it, and a failed read leaves it
        // off.
        boolean dgsManualDataHistory = false;
        try {
            if (FilePropertyManager.getProperty(tid, "DGS_MANUAL_DATA_HISTORY", "/config/VRSLocal.properties")
                    .trim().equals("1")) {
                // only keep manual data history if DGS manual data history is ON
                dgsManualDataHistory = true;
            }
        } catch (VermilionFatalException e) {
        }
        return dgsManualDataHistory;
    }

    /**
     * Indicates if snapshots are allowed in VRS.
     * @param tid
     *            the tid
     * @return whether snapshots are allowed
     */
    public static boolean isSnapshotAllowed(int tid) {
        // The defaults differ here: a readable value other than "1" disallows snapshots, but a
        // failed property read allows them.
        try {
            boolean allowed =
                    FilePropertyManager.getProperty(tid, "DGS_ALLOW_SNAPSHOTS", "/config/VRSLocal.properties")
                            .trim().equals("1");
            return allowed;
        } catch (VermilionFatalException e) {
        }
        return true;
    }

    /**
     * Gets the default setting of snapshot on/off.
     * Returns default setting for whether snapshots: -1 (OFF),0(No value set),1(ON)
     * @param tid
     *            the tid
     * @return default snapshot setting
     */
    public static int getDefaultSnapshots(int tid) {
        // Only the first letter counts, ignoring case: "always" or "Auto" gives 1, "never" or "No"
        // gives -1, and any other value, null or a failed read gives 0.
        int snapShotDefault = 0;
        try {
            String defaultValue =
                FilePropertyManager.getProperty(tid, "DGS_DEFAULT_SNAPSHOTS", "/config/VRSLocal.properties");
            if (defaultValue != null) {
                if (defaultValue.toLowerCase().startsWith("a")) {
                    snapShotDefault = 1;
                }
                else if (defaultValue.toLowerCase().startsWith("n")) {
                    snapShotDefault = -1;
                }
            }
        } catch (VermilionFatalException e) {
        }
        return snapShotDefault;
    }

    /**
     * Create Navigation HTML.
     * @param tid
     *            the tid
     * @param vermCache
     *            the vermilion cache manager
     * @param dsInstanceLD
     *            the ds instance data
     * @param snapshotHistoryNum
     *            the snapshot history number
     * @return the string
     * @throws VermilionFatalException
     *             the vermilion fatal exception
     * @throws VermilionNonFatalException
     *             the vermilion non fatal exception
     */
    public static String createNavigationHTML(final int tid, final VRMCacheManager vermCache,
            final DSInstanceListData dsInstanceLD, final int snapshotHistoryNum)
            throws VermilionFatalException, VermilionNonFatalException {
        // Passes showMostRecent as false so the given snapshot number is shown, unless it is 0,
        // which still selects the current one.
        return createNavigationHTML(tid, vermCache, dsInstanceLD, snapshotHistoryNum, false);
    }

    /**
     * Overload method - Create Navigation HTML.
     * @param tid
     *            the tid
     * @param vermCache
     *            the vermilion cache manager
     * @param dsInstanceLD
     *            the ds instance data
     * @return the string
     * @throws VermilionFatalException
     *             the vermilion fatal exception
     * @throws VermilionNonFatalException
     *             the vermilion non fatal exception
     */
    public static String createNavigationHTML(final int tid, final VRMCacheManager vermCache,
            final DSInstanceListData dsInstanceLD) throws VermilionFatalException, VermilionNonFatalException {
        // Always shows the current snapshot; the number 0 is ignored because showMostRecent is
        // true.
        return createNavigationHTML(tid, vermCache, dsInstanceLD, 0, true);
    }

    /**
     * Create Navigation HTML.
     * @param tid
     *            the tid
     * @param vermCache
     *            the vermilion cache manager
     * @param dsInstanceLD
     *            the ds instance list data
     * @param snapshotHistoryNum
     *            the snapshot history number
     * @param showMostRecent
     *            the show most recent flag
     * @return the string
     * @throws VermilionFatalException
     *             the vermilion fatal exception
     * @throws VermilionNonFatalException
     *             the vermilion non fatal exception
     */
    private static String createNavigationHTML(final int tid, final VRMCacheManager vermCache,
            final DSInstanceListData dsInstanceLD, final int snapshotHistoryNum, final boolean showMostRecent)
            throws VermilionFatalException, VermilionNonFatalException {

        // get all the snapshots

        final ViewCompListData historyList = DgsBD.getHistoryList(tid, dsInstanceLD);
        // The highest number is the current snapshot, the one createTipForLink labels "Current
        // revision".
        final int numberOfSnapshots = historyList.getSize();

        // cache them against our 'DataHistoryMappings' id

        vermCache.putObject("DataHistoryMappings", createHistoryMap(historyList),
                14202);

        // The map is cached before this check, so the mappings are refreshed even when no bar is
        // drawn; with zero or one snapshot the bar is an empty string.
        if (numberOfSnapshots <= 1) {
            return "";
        }

        // create snapshot navigation HTML

        if (messages == null) {
            // Loaded on first use with the locale captured at class load, then kept in the static
            // field for all later callers.
            messages = ResourceBundle.getBundle("ApplicationResources", locale);
        }

        // With 5 snapshots and a request for 3, current is 3, previous 2 and next 4. The ends are
        // clamped: at 1 previous stays 1, and at 5 next stays 5. A request of 0 or showMostRecent
        // selects 5.
        final int currentSnapShotNum =
                showMostRecent || (snapshotHistoryNum == 0) ? numberOfSnapshots : snapshotHistoryNum;
        final int previousSnapShot = (currentSnapShotNum == 1) ? 1 : currentSnapShotNum - 1;
        final int nextSnapShot = (currentSnapShotNum == numberOfSnapshots) ? numberOfSnapshots : currentSnapShotNum + 1;

        String navigationText;

        // The "first" message is used whenever the current snapshot is displayed, the plain one
        // for older snapshots.
        if (showMostRecent || (currentSnapShotNum == numberOfSnapshots)) {
            navigationText = messages.getString("viewData.NavigationText.first");
        } else {
            navigationText = messages.getString("viewData.NavigationText");
        }

        // replaceFirst takes a regular expression, so the braces are escaped; {0} receives the
        // current number and {1} the total.
        navigationText =
                navigationText.replaceFirst("\\{0\\}",
                        Integer.toString(currentSnapShotNum));
        navigationText =
                navigationText.replaceFirst("\\{1\\}",
                        Integer.toString(numberOfSnapshots));

        // Four image buttons, first, previous, next and last, each call fnRetrieveHistory with a
        // snapshot number, and the position text sits between previous and next.
        final StringBuilder sbSnapShotNavigationXML = new StringBuilder();

        // First button
        sbSnapShotNavigationXML.append("<img border='0' style='cursor:hand' src='../../images/first.png' onClick='fnRetrieveHistory(")
        .append("1)")
        .append("' ").append(createTipForLink(1, numberOfSnapshots)).append(" />");
        
        // Previous button
        sbSnapShotNavigationXML.append("<img border='0' style='cursor:hand' src='../../images/previous.png' onClick='fnRetrieveHistory(")
        .append(previousSnapShot)
                .append(")' ")
                .append(createTipForLink(previousSnapShot, numberOfSnapshots)).append("/>");

        sbSnapShotNavigationXML.append(" ").append(navigationText).append(" ");
        
        // Next button
        sbSnapShotNavigationXML.append("<img border='0' style='cursor:hand' src='../../images/next.png' onClick='fnRetrieveHistory(")
                .append(nextSnapShot).append(")' ")
                .append(createTipForLink(nextSnapShot, numberOfSnapshots)).append("/>");

        // Last button
        sbSnapShotNavigationXML.append("<img border='0' style='cursor:hand' src='../../images/last.png' onClick='fnRetrieveHistory(")
        .append(numberOfSnapshots)
        .append(")' ").append(createTipForLink(numberOfSnapshots, numberOfSnapshots)).append("/>");

        return sbSnapShotNavigationXML.toString();
    }

    /**
     * Create a history map of snapshot number <-> date mappings.
     * @param historyList
     *            the view comp list data
     * @return the map
     */
    private static Map<String, Date> createHistoryMap(final ViewCompListData historyList) {
        final Map<String, Date> map = new HashMap<String, Date>();

        for (int index = 0; index < historyList.getSize(); index++) {
            // Keys run in reverse of list order: with 3 entries, index 0 gets key "3" and index 2
            // gets key "1", so the first list entry maps to the highest, current number. Keys are
            // stored as strings.
            final Integer entryIndex = (historyList.getSize() - index);
            final Date updateDate = historyList.getCompAt(index).getDtUptDt();
            map.put(entryIndex.toString(), updateDate);
        }

        return map;
    }

    /**
     * Creates a tip for link.
     * @param revisionNo
     *            the revision no
     * @param totalRevisions
     *            the total revisions
     * @return the string
     */
    public static String createTipForLink(final int revisionNo, final int totalRevisions) {
        // Returns attribute text to be placed inside an img tag: the total gives the title
        // "Current revision", any other number gives "Revision n".
        return "TITLE='"
                + ((revisionNo == totalRevisions) ? "Current revision" : "Revision " + revisionNo)
                + "' onmouseover='window.focus();'";

    }

    /**
     * Gets the formatted date.
     * @param tid
     *            the tid
     * @param vermCache
     *            the vermilion cache manager
     * @param unformattedDate
     *            the unformatted date
     * @return the formatted date
     * @throws VermilionNonFatalException
     *             the vermilion non fatal exception
     * @throws VermilionFatalException
     *             the vermilion fatal exception
     * @throws ParseException
     *             the parse exception
     */
    public static String getFormattedDate(final int tid, final VRMCacheManager vermCache,
            final Date unformattedDate) throws VermilionNonFatalException, VermilionFatalException, ParseException {
        // The date is first written in the JVM's default time zone as yyyyMMddHHmmss, then
        // VRMUtility converts it from SERVER_TIMEZONE to the user's zone and output pattern.
        final String format = "yyyyMMddHHmmss";

        final SimpleDateFormat sdfTimeZone = new SimpleDateFormat(format);
        final String strDate = sdfTimeZone.format(unformattedDate);
        final String strLang = vermCache.getString("VERMILION_USER_LANGUAGE", 14202);

        final String strTimeZoneId = vermCache.getString("VERMILION_USER_TIMEZONE", 14202);

        // Get date format
        final String strKeyDateTime = "DF_DATETIME_FMAT_" + strLang.toUpperCase();

        // The format list is cached under DF_DATETIME_FMAT_ plus the upper-cased language, so "en"
        // reads DF_DATETIME_FMAT_EN, and only the first entry's description is used as the
        // pattern.
        @SuppressWarnings("unchecked")
        final ArrayList<PropertyData> arrDateTimeZone =
                (ArrayList<PropertyData>) vermCache.getObject(tid, strKeyDateTime);

        final String strDateTimeFormat = arrDateTimeZone.get(0).getDescription();
        final String strServerTimeZone =
                FilePropertyManager.getProperty(tid, "SERVER_TIMEZONE",
                        "VRSGlobal.properties");

        final String strFormattedDate =
                VRMUtility.getDateForTimeZone(strDate, strServerTimeZone, format, strTimeZoneId, strDateTimeFormat);

        return strFormattedDate;

    }

	public static String getRandomString() {
		
        // Math.random is below 1, so the truncated product always lies in 0 to size minus 1 and
        // the index stays in range.
        if (loremIpsumData.size() > 0) {
            return loremIpsumData.get((int) (Math.random() * loremIpsumData.size()));
        }
        else {
        	// If Lorem Ipsum data could not be loaded, then we fall back to random lowercase words
    		StringBuilder buf = new StringBuilder();

    		// Gives 1 to 4 words that all share one length of 5 to 14 letters, each letter from a
    		// to z; for example, 2 words of 6 letters yield something like "qwerty asdfgh" once
    		// trim drops the trailing space.
    		final int words = (int)(Math.random() * 4) + 1;
    		final int letters = (int)(Math.random() * 10) + 5;

    		for (int w=0; w < words; w++){
    			for (int l=0; l < letters; l++){
    				buf.append((char)('a' + (int)(Math.random() * 26)));
    			}
    			buf.append(" ");
    		}

        	return buf.toString().trim();
        }
	}

	/**
	 * Wraps one random string in a minimal HTML document with a single paragraph; the text is
	 * inserted without escaping, which the filler file or the lowercase fallback keeps plain.
	 */
	public static String getRandomHTMLString() {
		
		StringBuilder buf = new StringBuilder();
		
		buf.append("<html><body>");
		buf.append("<p>");
		buf.append(getRandomString());
		buf.append("</p>");
		buf.append("</body></html>");
		
		return buf.toString();
	}

}
