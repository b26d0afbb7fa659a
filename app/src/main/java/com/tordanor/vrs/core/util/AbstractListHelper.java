/*
 * Holds the paging state and HTML-building helpers that concrete list helpers use to render an
 * AbstractDataList page by page. The constructor reads page size and link-count limits for the tid
 * and loads two static lookups shared by every instance: the date key entity names and the system
 * date entity name. A caller sets the current or first page number, which runs
 * calculateRowsAndPages and fills the page count and the zero-based first and last row indexes.
 * createPageLinkLineHTML and createRowSummaryLineHTML then read those fields, so they reflect
 * whatever the last recalculation produced. The static string helpers parse entity lists in which
 * "$" separates pairs and "~" separates each name from its value.
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.AbstractDataList;
import com.tordanor.vrs.core.biz.data.EntityKeyInfoData;
import com.tordanor.vrs.core.biz.data.UserPreferencesData;
import com.tordanor.vrs.wf.biz.bd.WfBD;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * The base class for all list helpers. All helper methods for list generation
 * done in this class.
 * </p>
 */

public abstract class AbstractListHelper implements Serializable {

    /**
     * Fixed serial version for the serializable helper.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Static, so it is shared by all instances and not written out with a serialized helper.
     */
    private static Log logManager = LogFactory.getLog(AbstractListHelper.class);

    /**
     * Every row count below comes from this list's getSize, so it must be non-null before any
     * paging method runs.
     */
    protected AbstractDataList dataList = null;

    // Named constants
    private final String DEFAULT_RETRIEVE_FUNCTION = "fnRetrievePage";

    //Variables initialised by the constructor
    protected int tid;
    /**
     * Defaults of 100 rows per page and 10 page links apply unless the constructor finds the
     * properties.
     */
    protected int maxRowsOnPage = 100;
    protected int maxPageLinks = 10;
    /**
     * Prefixed to the image paths of the first, previous, next and last paging icons.
     */
    protected String contextPath;

    //Variables for paging
    protected int currentPageNo = 1;
    /**
     * Start of the window of page links; calculateRowsAndPages slides it so that currentPageNo
     * falls inside it.
     */
    protected int firstPageNo = 1;
    /**
     * Zero-based indexes into dataList; lastRowOnPage is inclusive and is -1 for an empty list.
     */
    protected int firstRowOnPage = 0;
    protected int lastRowOnPage = 0;
    protected int numberOfPages = 0;
    /**
     * Name of the JavaScript function that each page link calls with the target page number.
     */
    protected String retrievePageFunction = DEFAULT_RETRIEVE_FUNCTION;
    /**
     * Attribute name written on plain page links; setUseOnclickedEvent switches it between HREF
     * and onclick.
     */
    protected String href = "HREF";

    // Variables for time zone handling
    protected String userTimeZoneId = "GMT";
    /**
     * Set together by setTimeZones; timeZonesMatch decides whether getTimeStamp converts the time
     * at all.
     */
    protected String userTimeZoneDesc = "GMT";
    protected String serverTimeZoneId = "GMT";
    protected boolean timeZonesMatch = true;

    //Variables used in derived classes
    protected List<String> columnList = new ArrayList<String>();

    /**
     * Static and loaded lazily, so the first constructor that succeeds fills them for all
     * instances; after a failed lookup they stay null and the next construction tries again.
     */
    protected static Set<String> dateKeyEntitySet = null;
    protected static String systemDateEntityName = null;
    protected UserPreferencesData userPreferences = null;

    /**
     * Same character that getEntityValue uses between an entity name and its value.
     */
    protected static String SEPERATOR = "~";

    /** Creates a new instance of AbstractListHelper */
    public AbstractListHelper(int tid, AbstractDataList list, String contextPath, UserPreferencesData userPreferences) {
        this.tid = tid;
        this.dataList = list;
        this.contextPath = contextPath;
        this.userPreferences = userPreferences;

        try {
            // The two property reads share one try block, so a VermilionFatalException on the
            // second keeps whatever value the first one already set.
            String rowsOnPageString = FilePropertyManager.getProperty(tid, "MAX_ROWS_ON_PAGE", "/config/VRSLocal.properties");
            if (rowsOnPageString != null) {
                this.maxRowsOnPage = Integer.parseInt(rowsOnPageString);
            }

            String pageLinksString = FilePropertyManager.getProperty(tid, "MAX_PAGE_LINKS", "/config/VRSLocal.properties");
            if (pageLinksString != null) {
                this.maxPageLinks = Integer.parseInt(pageLinksString);
            }

        } catch (VermilionFatalException vermilionFatalException) {
            // keep the default paging values
        }

        try {
            if (dateKeyEntitySet == null) {
                // Guarded by the null check so the lookup runs once per class rather than once per
                // helper; any failure is only logged.
                dateKeyEntitySet = WfBD.getDateKeyEntityList(tid);
            }
        } catch (Exception e) {
            logManager.warn("Error retrieving date key entities. Error Msg : " + e.getMessage());
        }

        try {
            if (systemDateEntityName == null) {
                // If this lookup fails, isDateEntityColumn still works but getDateEntityName
                // returns null.
                EntityKeyInfoData dateEntityKeyInfoData = CoreBD.getSystemLangDateEntity(tid, 2);
                systemDateEntityName = dateEntityKeyInfoData.getEntityName();
            }
        } catch (Exception e) {
            logManager.warn("Error retrieving system date entity name. Error Msg : " + e.getMessage());
        }
    }

    /** Check if a particular column is of type entity date */
    public static boolean isDateEntityColumn(String column) {
        // Returns false instead of throwing while the static set has not been loaded.
        return (dateKeyEntitySet == null) ? false : dateKeyEntitySet.contains(column);
    }

    /** Get the system displayed date entity name */
    public static String getDateEntityName() {
        return systemDateEntityName;
    }

    /**
     * Scans "$"-separated "name~value" pairs and returns the value whose trimmed name equals
     * entityName; for example "A~1$B~2" with "B" gives "2". If a name repeats, the last match
     * wins; a null list or no match gives "", and pairs without a value are skipped.
     */
    public static String getEntityValue(String entityName, String entityList) {
        String value = "";

        if (entityList != null) {
            StringTokenizer tokenizer1 = new StringTokenizer(entityList, "$");

            while (tokenizer1.hasMoreTokens()) {
                String entityNameValuePair = tokenizer1.nextToken();

                StringTokenizer tokenizer2 = new StringTokenizer(entityNameValuePair, "~");

                if (tokenizer2.hasMoreTokens()) {
                    String name = tokenizer2.nextToken();

                    if (tokenizer2.hasMoreTokens()) {
                        if (name != null && name.trim().equals(entityName)) {
                            value = tokenizer2.nextToken();
                        }
                    }
                }
            }
        }

        return value;
    }

    public String formatColumnName(String colName) {
        // For example "Due Date" becomes "Due_Date".
        colName = colName.replaceAll(" ", "_");
        return colName;
    }

    /**
	 * This method formats a list of entities retrieved from database (using $ and ~ as seperators) to a format ('~' is replaced by ':' and '$' is replaced by ',')
	 * Also, if removeDate is true, then the date entity is removed from the list.
	 */

    public static String formatEntityList(String entityList, boolean removeDate) {
        if (entityList != null) {
            // "$" is escaped because replaceAll takes a regex; "A~1$B~2" becomes "A:1,B:2" before
            // any filtering.
            entityList = entityList.replaceAll("\\$", ",");
            entityList = entityList.replaceAll("~", ":");
        }

        if (entityList == null) {
            return "";
        }

        StringBuffer newEntityList = new StringBuffer();

        StringTokenizer tokenizer1 = new StringTokenizer(entityList, ",");

        if (removeDate) {
            while (tokenizer1.hasMoreTokens()) {
                String entityNameValuePair = tokenizer1.nextToken();

                // A pair is dropped when, after trimming, it starts with the system date entity
                // name followed by ":". The empty statement makes only the else branch do any
                // work.
                if (entityNameValuePair != null && entityNameValuePair.trim().startsWith(getDateEntityName() + ":"))
                    ;
                else {
                    // A comma goes in only between kept pairs, so removing the first or last pair
                    // leaves no stray separator.
                    if (newEntityList.length() > 0)
                        newEntityList.append(",");

                    newEntityList.append(entityNameValuePair);
                }
            }
        } else {
            newEntityList.append(entityList);
        }

        return newEntityList.toString();
    }

    /** Set the details of the User Time Zone, the Server Time Zone and whether they are different */

    public void setTimeZones(String userTimeZone, String serverTimeZone, String userTimeZoneDescription) {
        this.userTimeZoneId = userTimeZone;
        this.userTimeZoneDesc = userTimeZoneDescription;
        this.serverTimeZoneId = serverTimeZone;
        // Only the raw offsets are compared, so two different zone IDs that share a standard
        // offset count as matching and no conversion is done.
        this.timeZonesMatch =
            TimeZone.getTimeZone(userTimeZoneId).getRawOffset() == TimeZone.getTimeZone(serverTimeZoneId).getRawOffset();

    }

    /** Get the current time and convert to User's time zone if necessary */
    public String getTimeStamp() {

        // The same pattern is passed as both the input and output format of the conversion below,
        // so the result always keeps this layout.
        DateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        Date dt = new Date();
        String timestamp = df.format(dt);

        if (!this.timeZonesMatch) {
            try {
                // If the conversion throws, the timestamp stays in server time.
                timestamp =
                    VRMUtility.getDateForTimeZone(
                        timestamp,
                        this.serverTimeZoneId,
                        "dd MMM yyyy HH:mm:ss",
                        this.userTimeZoneId,
                        "dd MMM yyyy HH:mm:ss",
                        false);
            } catch (Exception exception) {
            }
        }

        return timestamp;
    }

    public void setRetrievePageFunction(String functionName) {
        this.retrievePageFunction = functionName;
    }

    public void setUseOnclickedEvent(boolean useEvent) {
        // With onclick, each page link carries the javascript: URL as an onclick attribute value
        // instead of an HREF.
        if (useEvent)
            this.href = "onclick";
        else
            this.href = "HREF";
    }

    public void setCurrentPageNo(int pageNo) {
        this.currentPageNo = pageNo;

        // Every change of page number immediately recalculates the window, page count and row
        // bounds.
        calculateRowsAndPages();
    }

    public int getCurrentPageNo() {
        return this.currentPageNo;
    }

    public void setFirstPageNo(int pageNo) {
        this.firstPageNo = pageNo;

        calculateRowsAndPages();
    }

    public int getFirstPageNo() {
        return this.firstPageNo;
    }

    public int getFirstRowOnPage() {
        return this.firstRowOnPage;
    }

    public int getLastRowOnPage() {
        return this.lastRowOnPage;
    }

    public int getNumberOfPages() {
        return this.numberOfPages;
    }

    public int getTotalNumberOfRows() {
        return this.dataList.getSize();
    }

    /** Calculate currentPageNo, firstPageNo, numberOfPages, firstRowOnPage and lastRowOnPage */
    public void calculateRowsAndPages() {
        // Page 0 is treated as page 1.
        if (this.currentPageNo == 0) {
            this.currentPageNo = 1;
        }

        // The window moves back when the current page is before it, and forward when it is past
        // the last of maxPageLinks links. For example, with 10 links, firstPageNo 1 and page 15,
        // firstPageNo becomes 15 - 9 = 6.
        if (currentPageNo < this.firstPageNo) {
            this.firstPageNo = this.currentPageNo;
        }

        if (this.currentPageNo > ((this.firstPageNo + this.maxPageLinks) - 1)) {
            this.firstPageNo = this.currentPageNo - (this.maxPageLinks - 1);
        }

        int totalListSize = this.dataList.getSize();

        // With 250 rows and 100 per page, ceil(2.5) gives 3 pages; an empty list gives 0.
        this.numberOfPages = (int) Math.ceil((double) totalListSize / this.maxRowsOnPage);

        // Clamping happens after the window has been moved; for example, page 5 of 3 becomes 3,
        // giving rows 200 to 249.
        this.currentPageNo = (this.currentPageNo > this.numberOfPages) ? this.numberOfPages : this.currentPageNo;

        if (this.currentPageNo < this.firstPageNo) {
            this.firstPageNo = Math.max(1, this.currentPageNo - (this.maxPageLinks - 1));
        }

        this.firstRowOnPage = calculateFirstRowOnPage(this.currentPageNo);

        this.lastRowOnPage = calculateLastRowOnPage(this.currentPageNo);
    }

    public int calculateFirstRowOnPage(int pageNo) {
        int firstRow = (pageNo - 1) * this.maxRowsOnPage;
        // For page 0, which only happens with an empty list, the result is clamped to 0 rather
        // than -100.
        firstRow = (firstRow < 0) ? 0 : firstRow;

        return firstRow;
    }

    public int calculateLastRowOnPage(int pageNo) {
        int totalListSize = this.dataList.getSize();

        int lastRow = pageNo * this.maxRowsOnPage;
        // The end is capped at the list size and made inclusive. For example, page 3 with 100 rows
        // per page and 250 rows gives min(300, 250) - 1 = 249.
        lastRow = (lastRow < totalListSize) ? lastRow : totalListSize;
        lastRow = lastRow - 1;

        return lastRow;
    }

    /* ************************************************************** */
    /*                         HTML Helpers                           */
    /* ************************************************************** */

    /** Abstract method to be overridden in derived classes */
    public abstract String createListHeadingHTML();

    /** Abstract method to be overridden in derived classes */
    public abstract String createListHTML();

    /** Abstract method to be overridden in derived classes */
    public abstract String createTipForLink(int pageNo);

    /**
     * Build the page link line
     * 
     * @return page link line, required page to advance or go to, blank if all rows fit on one page
     */
    public String createPageLinkLineHTML() {
        String strHeaderLine2XML = "";
        String url;
        int pageLoop, pageLinkNo;
        String tipText;

        // A single page or no pages produces an empty string, so no paging controls appear.
        if (this.numberOfPages > 1) {
            strHeaderLine2XML += "Page:";
            url = "";
            tipText = "";

            // First and previous icons appear only when the window does not start at page 1;
            // previous jumps to the page just before the window, not to currentPageNo - 1.
            if (this.firstPageNo > 1) {
                url = "javascript:" + this.retrievePageFunction + "(1)";
                tipText = this.createTipForLink(1);
                strHeaderLine2XML += "&nbsp<img border='0' style='cursor:hand' src='"+this.contextPath+"/images/first.png' onClick='" + url + "' TITLE='" + tipText + "'/>";
                
                url = "javascript:" + this.retrievePageFunction + "(" + (this.firstPageNo - 1) + ")";
                tipText = this.createTipForLink(this.firstPageNo -1);
                strHeaderLine2XML += "&nbsp<img border='0' style='cursor:hand' src='"+this.contextPath+"/images/previous.png' onClick='" + url + "' TITLE='" + tipText + "'/>";
                    
            }

            // Writes up to maxPageLinks links starting at firstPageNo, and stops early at the last
            // page. The current page is rendered as bold text with no link.
            for (pageLoop = 1, pageLinkNo = firstPageNo; (pageLinkNo <= this.numberOfPages) && (pageLoop <= this.maxPageLinks);
                pageLoop++, pageLinkNo++) {

                tipText = this.createTipForLink(pageLinkNo);

                if (pageLinkNo == this.currentPageNo) {
                    strHeaderLine2XML += "<B CLASS='activePageLink' TITLE='" + tipText + "'>&nbsp" + pageLinkNo + "</B>";
                } else {
                    url = "javascript:" + this.retrievePageFunction + "(" + pageLinkNo + ")";
                    strHeaderLine2XML +=
                        "&nbsp<A CLASS='pageLink' "
                            + this.href
                            + "='"
                            + url
                            + "' STYLE='cursor:hand' TITLE='"
                            + tipText
                            + "'>"
                            + pageLinkNo
                            + "</A>";
                }
            }

            // Next and last icons appear only when pages exist past the window. For example, with
            // a window starting at 11, 10 links and 25 pages, next goes to 21 and last goes to 25.
            if ((this.firstPageNo + this.maxPageLinks) <= this.numberOfPages){
                url = "javascript:" + this.retrievePageFunction + "(" + (this.firstPageNo + this.maxPageLinks) + ")";
                tipText = this.createTipForLink(this.firstPageNo + this.maxPageLinks);
                strHeaderLine2XML += "&nbsp<img border='0' style='cursor:hand' src='"+this.contextPath+"/images/next.png' onClick='" + url + "' TITLE='" + tipText + "'/>";
                   
                url = "javascript:" + this.retrievePageFunction + "(" + this.numberOfPages + ")";
                tipText = this.createTipForLink(this.numberOfPages);
                strHeaderLine2XML += "&nbsp<img border='0' style='cursor:hand' src='"+this.contextPath+"/images/last.png' onClick='" + url + "' TITLE='" + tipText + "'/>";

            }
        }

        return strHeaderLine2XML;
    }

    /**
     * Build the row summary line
     * 
     * @return display content and format depends on records counts and pages
     */
    public String createRowSummaryLineHTML() {
        String strHeaderLine1XML;

        // Depends on calculateRowsAndPages having run; with several pages it shows one-based
        // bounds, such as "201 to 250 of 250 items".
        if (getTotalNumberOfRows() == 0)
            strHeaderLine1XML = "0 items";
        else if (this.numberOfPages == 1)
            if (getTotalNumberOfRows() == 1)
                strHeaderLine1XML = "1 item";
            else
                strHeaderLine1XML = getTotalNumberOfRows() + " items";
        else
            strHeaderLine1XML =
                (this.firstRowOnPage + 1)
                    + " to "
                    + (this.lastRowOnPage + 1)
                    + " of "
                    + (this.getTotalNumberOfRows())
                    + " items";

                return strHeaderLine1XML;
        }

        /** 
     * Method formats the fieldValue based on its fieldType & fieldFormat.
     * 
     * This method takes the field value and format it's based on certain fieldTypes and is generic.
     * 
     * @param fieldValue       The actual value to be formatted (from database)
     * @param fieldType        The type of field. Can be subclassed for more Formatting options 
     * @param fieldFormat      The format in which the fieldValue has to be displayed.
     */
        public String formatField(String fieldValue, String fieldType, String fieldFormat) {
            if (fieldType.equals("boolean")) {
                // Booleans become a disabled checkbox, ticked only when the value is exactly "1".
                return "<INPUT TYPE='CHECKBOX' DISABLED " + (fieldValue.equals("1") ? "CHECKED" : "") + ">";
            } else {
                // A null, blank or literal "null" format returns the value unchanged.
                if (fieldFormat != null && !(fieldFormat.trim().equals("")) && !(fieldFormat.trim().equals("null"))) {
                    if (fieldType.equals("datetime")) {
                        try {
                            // The value must arrive in the layout "d MMMMM yyyy HH:mm:ss". Every
                            // lowercase m in the supplied format is turned into M before the
                            // pattern is applied, and a failed parse leaves the value as it was.
                            SimpleDateFormat formatter = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");
                            Date dtField = formatter.parse(fieldValue);
                            fieldFormat = fieldFormat.replaceAll("m", "M");
                            formatter.applyPattern(fieldFormat);
                            fieldValue = formatter.format(dtField);
                        } catch (Exception exception) {
                        }
                    }
                    if (fieldType.equals("integer") || fieldType.equals("decimal")) {
                        try {
                            // Numbers go through BigDecimal, so no precision is lost before
                            // DecimalFormat applies the pattern; text that does not parse is
                            // returned unchanged.
                            DecimalFormat formatter = new DecimalFormat(fieldFormat);
                            fieldValue = formatter.format(new BigDecimal(fieldValue));
                        } catch (Exception exception) {
                        }
                    }
                    return fieldValue;
                } else {
                    return fieldValue;
                }
            }
        }

        /** Method to escape any appearances of javascript etc */
        public String escapeSpecialCharacters(String strHTML) {
            if (strHTML.indexOf("<") >= 0) {
                // Angle brackets are removed rather than encoded, so the tags they formed cannot
                // survive.
                strHTML = strHTML.replaceAll("<", "");
            }
            if (strHTML.indexOf(">") >= 0) {
                strHTML = strHTML.replaceAll(">", "");
            }
            if (strHTML.indexOf("&") >= 0) {
                // "&" is encoded before the quotes so that the "&" inside "&#34;" and "&#39;" is
                // not encoded a second time.
                strHTML = strHTML.replaceAll("&", "&amp;");
            }
            if (strHTML.indexOf("\"") >= 0) {
                strHTML = strHTML.replaceAll("\"", "&#34;");
            }
            if (strHTML.indexOf("'") >= 0) {
                strHTML = strHTML.replaceAll("'", "&#39;");
            }
            return strHTML;
        }

        /** Method to create a string of the given number of non-breaking spaces */
        public String createNbsp(int length) {
            // Zero or a negative length gives an empty string.
            StringBuffer sb = new StringBuffer();
            for (int index = 0; index < length; index++) {
                sb.append("&nbsp;");
            }
            return sb.toString();
        }

        /** Get the columnWidth calculation for the column widths based on the number of content to be displayed */
        public String getWidth(int columnCount, boolean desc) {
            String width = "";
            // A description column caps the width at 50% whenever there is more than one column.
            // Counts outside 1 to 5 match no case and return an empty string rather than an
            // attribute.
            if (desc == true && columnCount > 1) {
                width = "50%";
            } else {
                switch (columnCount) {
                    case 1 :
                        width = "100%";
                        break;
                    case 2 :
                        width = "50%";
                        break;
                    case 3 :
                        width = "33%";
                        break;
                    case 4 :
                        width = "25%";
                        break;
                    case 5 :
                        width = "20%";
                        break;
                }
            }
            return width.length() > 0 ? "width='" + width + "'" : "";
        }

        /** Get the columnWidth calculation for the column widths based on the number of content to be displayed */
        public String getWidth(int columnCount) {
            // For example, getWidth(3) returns "width='33%'".
            return this.getWidth(columnCount, false);
        }
    }
