/*
 * Builds, reads and stores each user's choice of visible columns for list screens. A column list
 * is one string of bundle labels joined by "~". Defaults come from the ApplicationResources
 * bundle. A user's choice is the text of one child element per list, named by
 * getNodeNameForListType, inside a listColumnState XML document fetched and saved through CoreBD.
 * Reads pull that element's text and fall back to the short default list when it is empty. Writes
 * replace or add the element and store the whole document back, so other lists' choices stay
 * intact. The static bundle is loaded on first use and shared by all callers.
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.reportdefinition.util.SchemaParser;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

public class SelectColumnsHelper {
	private static Log log = LogFactory.getLog(SelectColumnsHelper.class);
	/**
	 * Loaded once with Locale.getDefault() as it stands at the first call, so every later caller
	 * gets labels in that locale.
	 */
	private static ResourceBundle bundle = null;
	
	/**
	 * Joins column labels. StringTokenizer treats it as a delimiter, so a label that itself
	 * contains "~" would be read back as two columns.
	 */
	protected static final String SEPARATOR = "~";
	/**
	 * Page-level list keys passed in by callers; getNodeNameForListType maps each to one of the
	 * *_LIST element names below.
	 */
	public static final String CONNECTOR = "connector";
	public static final String USER = "user";
	public static final String ROLE = "role";
	public static final String RST = "recordSet";
	public static final String DST = "dataSource";
	public static final String STYLE = "styleDef";
	public static final String COMP = "componentDef";
	public static final String REPORT = "reportDef";
	public static final String SCHEDULE_DEF = "wfDefinition";
	public static final String SCHEDULE = "wfSchedule";
	public static final String OBLIGATION_RULE = "wfObligationRule";
	public static final String ENTITY_DEF = "entityDef";	
	public static final String TASK = "userTask";
	public static final String ENTITY_VALUES_DATA = "entityValData";
	public static final String ENTITY_VALUES = "entityValues";
	public static final String IMPACT_DETAILS = "impactDetails";
	public static final String CONNECTORS_LIST = "connectorsList";
	public static final String USERS_LIST = "usersList";
	public static final String ROLES_LIST = "rolesList";
	public static final String RST_LIST = "recordSetList";
	public static final String DST_LIST = "dataSourceList";
	public static final String STYLE_LIST = "styleList";
	public static final String COMP_LIST = "componentList";
	public static final String REPORT_LIST = "reportList";
	public static final String SCHEDULE_DEF_LIST = "schedulesDefinitionsList";
	public static final String SCHEDULE_LIST = "workflowSchedulesList";
	public static final String OBLIGATION_RULE_LIST = "obligationRulesList";
	public static final String ENTITIES_LIST = "entitiesList";
	public static final String TASK_LIST = "taskList";
	public static final String ENTITY_VALUES_DATA_LIST = "entityValDataList";
	public static final String ENTITY_VALUES_LIST = "entityValuesList";
	public static final String IMPACT_DETAILS_LIST = "impactDetailsList";
	
	/**
	 * Codes that encodeColumnNames puts in place of punctuation in column names and
	 * decodeColumnNames turns back; none contain regex or replacement metacharacters, so
	 * replaceAll uses them literally.
	 */
	public static final String SINGLE_QUOTE_CODE = "#039";
    public static final String DOUBLE_QUOTE_CODE = "#034";
    public static final String PERCENT_CODE = "#037";
    public static final String AT_CODE = "#064";
    public static final String PLUS_CODE = "#043";
    public static final String COMMA_CODE = "#055";
    public static final String SLASH_CODE = "#134";
    
    /**
     * Used when no layout is stored, so parsing still yields a root element; with no children,
     * every lookup returns an empty list.
     */
    private static final String LIST_COLUMN_STATE_INITIAL = "<listColumnState></listColumnState>";
    
    /**
     * Joins bundle labels for the given page key. fullList adds the longer tail, usually code,
     * release, update-by and update-on; for ROLE, false gives just the role label and true gives
     * role~code~release~updateBy~updateOn. A key that matches no branch returns "". A missing
     * bundle key throws MissingResourceException from getString.
     */
    public static String getDefaultColumnsAsString(int tid, String listType,
            boolean fullList) {
		if (bundle == null) {
			bundle = ResourceBundle.getBundle("ApplicationResources", Locale.getDefault());
		}
		String defaultColumns = "";
		String code = bundle.getString("list.view.code");
		String release = bundle.getString("list.view.release");
		String updateBy = bundle.getString("list.view.update.by");
		String updateOn = bundle.getString("list.view.update.on");
		// Keys are compared with equals, so a null listType throws NullPointerException here.
		if (listType.equals(CONNECTOR)) {
			String connector = bundle.getString("connector.view.label");
			String source = bundle.getString("connector.view.source");
			defaultColumns = connector + (fullList ? SEPARATOR + source + SEPARATOR + code + SEPARATOR + release + SEPARATOR + updateBy + SEPARATOR + updateOn : "");
		} else if (listType.equals(ROLE)) {
			String role = bundle.getString("user.Roles");
			defaultColumns = role + (fullList ? SEPARATOR + code + SEPARATOR + release + SEPARATOR + updateBy + SEPARATOR + updateOn : "");		
		} else if (listType.equals(USER)) {
			boolean ssoEnabled = false;
			// SSO is a per-tenant setting in VRSGlobal.properties; any failure to read or convert
			// it leaves ssoEnabled false and drops the authenticated-id column.
			try {
				ssoEnabled = VRMUtility.convertToBoolean(FilePropertyManager.getProperty(tid, "SSO_ENABLED", "VRSGlobal.properties"));
			} catch (Exception e) {
				
			}
            // The tenancies column is shown only to tenant 1 and only when multi-tenancy is on.
            boolean displayTenancies = VRMUtility.isMultiTenancy() && tid == 1;
			
			String login = bundle.getString("user.view.login.id");
			String name = bundle.getString("user.view.name");
			String authenticatedId = bundle.getString("user.AuthenticatedId");
			String status = bundle.getString("user.view.status");
			String location = bundle.getString("user.view.location");
			String email = bundle.getString("user.Email");
			String tenancies = bundle.getString("user.Tenancies");
			// Order is login, name, status, location, then authenticated id and tenancies when
			// enabled, then the fullList columns. For example, with SSO on, no multi-tenancy and
			// fullList false, this gives five columns.
			defaultColumns = login + SEPARATOR + name + SEPARATOR + status + SEPARATOR + location + (ssoEnabled ? (SEPARATOR + authenticatedId) : "") + 
                (displayTenancies ? (SEPARATOR + tenancies) : "") + 
                    (fullList ? SEPARATOR + email + SEPARATOR + updateBy + SEPARATOR + updateOn
			                                       : "");
		} else if (listType.equals(RST)) {
			String rst = bundle.getString("rst.view.label");
			String connector = bundle.getString("rst.Connector");
			defaultColumns = rst + (fullList ? SEPARATOR + connector + SEPARATOR + code
					+ SEPARATOR + release + SEPARATOR + updateBy + SEPARATOR + updateOn : "");
		} else if (listType.equals(DST)) {			
			String dst = bundle.getString("dst.view.label");
			String type = bundle.getString("dst.DataSourceType");
			String outputRST = bundle.getString("dst.OutputRecordSets");
			defaultColumns = dst + (fullList ? SEPARATOR + type + SEPARATOR + outputRST +  SEPARATOR + code
					+ SEPARATOR + release + SEPARATOR + updateBy + SEPARATOR + updateOn: "");
		} else if (listType.equals(STYLE)) {
			String style = bundle.getString("style.Name");	
			String group = bundle.getString("style.Group");
			String type = bundle.getString("style.Type");
			defaultColumns = style + SEPARATOR + group + SEPARATOR + type + (fullList ? SEPARATOR + code + SEPARATOR + release
					+ SEPARATOR + updateBy + SEPARATOR + updateOn : "");
		} else if (listType.equals(IMPACT_DETAILS)) {			
			String settingType = bundle.getString("component.impact.setting.type");
			String property = bundle.getString("component.impact.property");
			String disconnect = bundle.getString("component.impact.disconnect");
			String value = bundle.getString("component.impact.value");
			String style = bundle.getString("component.impact.underlying.style");
			// fullList is ignored for this list type; it always has these five columns.
			defaultColumns = settingType + SEPARATOR + property + SEPARATOR + disconnect + SEPARATOR + value + SEPARATOR + style;
		} else if (listType.equals(COMP)) {			
			// Name, group and type reuse the style labels, so component lists share those headings
			// with style lists.
			String name = bundle.getString("style.Name");	
			String group = bundle.getString("style.Group");
			String type = bundle.getString("style.Type");
			String dst = bundle.getString("datasource.Name");
			String language = bundle.getString("language.prompt");
			defaultColumns = name + SEPARATOR + group + SEPARATOR + type + (fullList ? SEPARATOR + dst + SEPARATOR + language + SEPARATOR + code + SEPARATOR + release
					+ SEPARATOR + updateBy + SEPARATOR + updateOn : "");
		} else if (listType.equals(REPORT)) {
			String name = bundle.getString("report.Name");
			String owner = bundle.getString("report.general.templateowner");
			defaultColumns = name + SEPARATOR + owner + (fullList ? SEPARATOR + code + SEPARATOR + release
					+ SEPARATOR + updateBy + SEPARATOR + updateOn : "");
		} else if (listType.equals(SCHEDULE_DEF)) {
			String name = bundle.getString("WFSchDef.DefName");
			String obligations = bundle.getString("WFSchDef.Obl");
			String scheduleType = bundle.getString("obligations.scheduleType");
			String scheduleGroup = bundle.getString("WFSchDef.Group");
			String scheduleEntities = bundle.getString("WFSchInst.Entities");
			String scheduleOwner = bundle.getString("WFSchDef.Owner");
			String scheduleNotes = bundle.getString("WFSchDef.Notes");
			defaultColumns = name + SEPARATOR + obligations + SEPARATOR + scheduleType + SEPARATOR + scheduleGroup + SEPARATOR + scheduleEntities + SEPARATOR + scheduleOwner + SEPARATOR + scheduleNotes + (fullList ? SEPARATOR + code + SEPARATOR + release
					+ SEPARATOR + updateBy + SEPARATOR + updateOn : "");
		} else if(listType.equals(SCHEDULE)) {
			String scheduleName = bundle.getString("WFSchInst.SchName");	
			String scheduleGroup = bundle.getString("WFSchInst.Group");
			String entities = bundle.getString("WFSchInst.Entities");
			String role = bundle.getString("WFSchInst.OwnRole");
			String status  = bundle.getString("WFSchInst.Status");
			String startDate = bundle.getString("WFSchInst.StartDate");
			String endDate = bundle.getString("WFSchInst.EndDate");
			String tasks = bundle.getString("WFSchInst.Tasks");
			String scheduleDef = bundle.getString("WFSchDef.DefName");
			defaultColumns = scheduleName + SEPARATOR + scheduleGroup + SEPARATOR + entities + SEPARATOR + role + SEPARATOR + status + SEPARATOR + 
			startDate + SEPARATOR + endDate + SEPARATOR + tasks	+ (fullList ? SEPARATOR + scheduleDef + SEPARATOR + updateBy + SEPARATOR + updateOn : "");
		} else if (listType.equals(OBLIGATION_RULE)) {
			String entity = bundle.getString("WFOblRule.Entity");
			String report = bundle.getString("WFOblRule.Report");
			String syncDataSource = bundle.getString("WFOblRule.SyncDataSource");
			String syncStatus = bundle.getString("WFOblRule.SyncStatus");
			String lastSyncDate = bundle.getString("WFOblRule.LastSyncDate");
			String lastSyncSummary = bundle.getString("WFOblRule.LastSyncSummary");
			defaultColumns = entity + SEPARATOR + report + SEPARATOR + syncDataSource + SEPARATOR + syncStatus + SEPARATOR + lastSyncDate
			+ SEPARATOR + lastSyncSummary  + (fullList ? SEPARATOR + code + SEPARATOR + release	+ SEPARATOR + updateBy + SEPARATOR + updateOn : "");
		} else if (listType.equals(ENTITY_DEF)) {
			String name = bundle.getString("Entity.view.label");
			String type = bundle.getString("entity.Type");
			String dataSource = bundle.getString("entity.datasource.synch");
			defaultColumns = name + (fullList ? SEPARATOR + type + SEPARATOR + dataSource + SEPARATOR + code + SEPARATOR + release	+ 
					SEPARATOR + updateBy + SEPARATOR + updateOn : "");
		} else if (listType.equals(ENTITY_VALUES)) {
			String name = bundle.getString("Entity.view.label");
			String type = bundle.getString("entity.Type");
			String dataSource = bundle.getString("entity.datasource.synch");
			// Unlike ENTITY_DEF, the full list ends at release, with no update-by or update-on
			// columns.
			defaultColumns = name + (fullList ? SEPARATOR + type + SEPARATOR + dataSource + SEPARATOR + code + SEPARATOR + release : "");
		} else if (listType.equals(TASK)) {
			String taskId = bundle.getString("WFTaskList.taskid");
			String escalationlevel = bundle.getString("WFTaskList.escalationlevel");
			String action = bundle.getString("WFTaskList.action");
			String desc = bundle.getString("WFTaskList.desc");
			String status = bundle.getString("WFTaskList.status");
			String notes = bundle.getString("WFTaskList.notes");
			String role = bundle.getString("WFTaskList.role");
			String user = bundle.getString("WFTaskList.user");
			String expectstdate = bundle.getString("WFTaskList.expectstdate");
			String expectendate = bundle.getString("WFTaskList.expectendate");
			String actualstdate = bundle.getString("WFTaskList.actualstdate");
			String viewimpact = bundle.getString("WFTaskList.viewimpact");
			String taskOrder = bundle.getString("WFTaskList.taskOrder");
			String taskType = bundle.getString("WFTaskList.tasktype");
			// The fourteen base columns always appear; fullList adds task type before the two
			// update columns.
			defaultColumns = taskId + SEPARATOR + escalationlevel + SEPARATOR + action + SEPARATOR + desc + SEPARATOR + status + SEPARATOR + notes + 
			SEPARATOR + role + SEPARATOR + user + SEPARATOR + expectstdate + SEPARATOR + expectendate + SEPARATOR + actualstdate + 
				SEPARATOR + viewimpact + SEPARATOR + taskOrder + (fullList ? SEPARATOR + taskType + SEPARATOR + updateBy + SEPARATOR + updateOn : "") ;
		}  else if (listType.startsWith(ENTITY_VALUES_DATA)) {
			// This branch is reached by the bare key and by keys with an entity id suffix, matching
			// getNodeNameForListType, which also tests with startsWith.
			defaultColumns = updateBy + SEPARATOR + updateOn ;
		}		
		return defaultColumns;
	}

	/**
	 * Returns the XML element name for a page key, or null when nothing matches.
	 */
	public static String getNodeNameForListType(String listType) {
		String nodeName = null;
		if (listType.equals(CONNECTOR)) {
			nodeName = CONNECTORS_LIST;
		} else if (listType.equals(USER)) {
			nodeName = USERS_LIST;
		} else if (listType.equals(ROLE)) {
			nodeName = ROLES_LIST;
		} else if (listType.equals(RST)) {
			nodeName = RST_LIST;
		} else if (listType.equals(DST)) {
			nodeName = DST_LIST;
		} else if (listType.equals(STYLE)) {
			nodeName = STYLE_LIST;
		} else if (listType.equals(COMP)) {
			nodeName = COMP_LIST;
		} else if (listType.equals(REPORT)) {
			nodeName = REPORT_LIST;
		} else if (listType.equals(SCHEDULE_DEF)) {
			nodeName = SCHEDULE_DEF_LIST;
		} else if(listType.equals(SCHEDULE)) {
			nodeName = SCHEDULE_LIST;
		} else if (listType.equals(OBLIGATION_RULE)) {
			nodeName = OBLIGATION_RULE_LIST;
		} else if( listType.equals(ENTITY_DEF)) {
			nodeName = ENTITIES_LIST ;
		} else if(listType.equals(ENTITY_VALUES)) {
			nodeName = ENTITY_VALUES_LIST;
		} else if(listType.equals(TASK)) {
			nodeName = TASK_LIST;
		} else if(listType.equals(IMPACT_DETAILS)) {
			nodeName = IMPACT_DETAILS_LIST;
		}  else if(listType.startsWith(ENTITY_VALUES_DATA)) {
			// The entity id is whatever follows the first ":". For example, "entityValData:42"
			// becomes "entityValDataList_42". With no colon, indexOf returns -1 and the whole key
			// is kept, so "entityValData" becomes "entityValDataList_entityValData".
			String entityId = listType.substring(listType.indexOf(":")+1);
			nodeName = ENTITY_VALUES_DATA_LIST + "_"+entityId  ;
		} 
		return nodeName;
	}
	
	/**
	 * StringTokenizer drops empty tokens, so "" gives an empty list and adjacent separators do not
	 * make blank columns. Duplicates are kept, unlike in getSelectedColumns.
	 */
	public static List<String> getDefaultColumns(int tid, String listType, boolean fullList) {
		String defaultColumns = getDefaultColumnsAsString(tid, listType, fullList);
		List<String> list = new ArrayList<String>();		
		StringTokenizer tokenizer = new StringTokenizer(defaultColumns, SEPARATOR);
		while (tokenizer.hasMoreTokens()) {
			String columnName = tokenizer.nextToken();
			list.add(columnName);
		}
		return list;
	}
	
	/**
	 * Returns the text of the root's direct child named listType. getValue joins the text of all
	 * its descendants. The result is "" when that child is absent or the XML cannot be parsed.
	 */
	public static String getColumnListFromXML(String xml, String listType) {
		if (xml == null || xml.length() == 0) {
			xml = LIST_COLUMN_STATE_INITIAL;
		}
		SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
		// Do not resolve external entities from the stored layout
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		StringReader reader = new StringReader(xml);
		InputSource objInputSource = new InputSource(reader); 
		String columnList = "";
		try {
			// Parsing uses this builder instead of SchemaParser, so the entity settings above
			// apply to reads.
			Document document = builder.build(objInputSource);		
			Element rootElement = document.getRootElement();		
			Element child = rootElement.getChild(listType);
			if (child != null) {
				columnList = child.getValue(); 
			}
		} catch (Exception e) {
			// After a failure columnList stays "", so getSelectedColumnsAsString falls back to the
			// defaults.
			e.printStackTrace();
			log.error("Error getting column list from xml. Error Message : " + e.getMessage());
		}
		return columnList;
	}
	
	/**
	 * Parses the stored layout with the tenant's SchemaParser, sets the list element's text, and
	 * serialises the whole document again. On any exception it returns "", and
	 * storeSelectedColumns then stores nothing.
	 */
	public static String updateColumnListInXML(int tid, String xml, String listType, String columnList) {
		if (xml == null || xml.length() == 0) {
			xml = LIST_COLUMN_STATE_INITIAL;
		}
        SchemaParser schemaParser = new SchemaParser(tid);
		String updatedDocument = "";
		try {
			Document document = schemaParser.getXmlDocument(xml);
			Element rootElement = document.getRootElement();
			Element child = rootElement.getChild(listType);
			// A missing element is appended at the end of the root. setText on an existing one
			// replaces all of its content, including any child elements.
			if (child == null) {
				child = new Element(listType);
				child.setText(columnList);
				rootElement.addContent(child);
			} else {
				child.setText(columnList);
			}			
			updatedDocument = schemaParser.docToString(document);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Error updating column list xml. Error Message : " + e.getMessage());
		}
		return updatedDocument;
	}
	
	
	public static String getSelectedColumnsAsString(int tid, String listType, int userId) {
		// The page key is kept because listType is reassigned to the element name, while the
		// default lookup still needs the page key.
		String pageType = listType;
		listType = getNodeNameForListType(listType);
		if (bundle == null) {
			bundle = ResourceBundle.getBundle("ApplicationResources", Locale.getDefault());
		}
		String xml = "";
		try {
			// If the fetch fails, xml stays "" and is treated as the empty root, so the caller
			// gets the defaults.
			xml = CoreBD.findListColumnLayout(tid, userId);
		} catch (Exception e) {
			log.error("Error retrieving selected columns. Error Message : " + e.getMessage());
		}
		String selectedColumnList = getColumnListFromXML(xml, listType);
		// Only the short default list (fullList false) is used as the fallback.
		if (selectedColumnList == null || selectedColumnList.length() == 0) {
			//Get the default colum names for the page
			selectedColumnList = getDefaultColumnsAsString(tid, pageType, false);
		}
		return selectedColumnList;		
	}
	
	/**
	 * Read-modify-write of the user's whole layout document: fetch, change one list's element,
	 * store. Any exception is logged and swallowed. If the fetch throws or the update fails, nothing
	 * is stored.
	 */
	public static void storeSelectedColumns(int tid, String listType, int userId, String selectedColumnList) {
		listType = getNodeNameForListType(listType);
		log.debug("storeSelectedColumns listType " + listType + " selectedColumnList=" + selectedColumnList);
		try {
			String xml = CoreBD.findListColumnLayout(tid, userId);
			xml = updateColumnListInXML(tid, xml, listType, selectedColumnList);
			if (xml.length() > 0) {
				CoreBD.storeListColumnLayout(tid, userId, xml);
			}
		} catch (Exception e) {
			log.error("Error saving selected columns. Error Message : " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Like getDefaultColumns, but repeated names are dropped and the first position is kept. For
	 * example, "A~B~A" gives [A, B].
	 */
	public static List<String> getSelectedColumns(int tid, String listType, int userId) {
		String defaultColumns = getSelectedColumnsAsString(tid, listType, userId);
		List<String> list = new ArrayList<String>();		
		StringTokenizer tokenizer = new StringTokenizer(defaultColumns, SEPARATOR);
		while (tokenizer.hasMoreTokens()) {
			String columnName = tokenizer.nextToken();
			if (!list.contains(columnName)) {
				list.add(columnName);
			}
		}
		return list;
	}
	
	/**
	 * Patterns are regexes, so "+" and the backslash are escaped. Backslash goes last, and since
	 * the inserted codes contain none, nothing is encoded twice. Null passes through. For example,
	 * "a,b" becomes "a#055b".
	 */
	public static String encodeColumnNames(String columnNames) {
        if(columnNames != null )        
        {
            columnNames = columnNames.replaceAll("'", SINGLE_QUOTE_CODE);
            columnNames = columnNames.replaceAll("\"", DOUBLE_QUOTE_CODE);
            columnNames = columnNames.replaceAll("%", PERCENT_CODE);
            columnNames = columnNames.replaceAll("@", AT_CODE);
            columnNames = columnNames.replaceAll("\\+", PLUS_CODE);
            columnNames = columnNames.replaceAll(",", COMMA_CODE);
            columnNames = columnNames.replaceAll("\\\\", SLASH_CODE);            
        }
        
        return columnNames;
    }
	
	 /**
	  * Reverses encodeColumnNames in the same order. Text that already held a code, such as
	  * "#039", before encoding also comes back as the punctuation mark, so a round trip is not
	  * exact for such names.
	  */
	 public static String decodeColumnNames(String columnNames) {
	        if(columnNames != null )        
	        {
	            columnNames = columnNames.replaceAll(SINGLE_QUOTE_CODE, "'");
	            columnNames = columnNames.replaceAll(DOUBLE_QUOTE_CODE, "\"");
	            columnNames = columnNames.replaceAll(PERCENT_CODE, "%");
	            columnNames = columnNames.replaceAll(AT_CODE, "@");
	            columnNames = columnNames.replaceAll(PLUS_CODE, "+");
	            columnNames = columnNames.replaceAll(COMMA_CODE, ",");
	            // In a replacement string replaceAll reads "\\\\" as one escaped backslash, so a
	            // single backslash is written back.
	            columnNames = columnNames.replaceAll(SLASH_CODE, "\\\\");            
	        }
	        
	        return columnNames;
	    }
	
	/**
	 * Formats the date with the JVM's default time zone and locale, then hands that string to
	 * VRMUtility.getDateForTimeZone with the server zone, the target zone and the output pattern
	 * "dd MMM yyyy HH:mm:ss". A null date or a conversion exception returns "".
	 */
	public static String formatUpdateDate(Date updateDateTime, String strTimeZoneId, String strServerTimezone) {
		String strUpdateDate = "";

		if (updateDateTime != null) {
			SimpleDateFormat fromDateFormat = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");
			String strFromDate = fromDateFormat.format(updateDateTime);
			try {
				strUpdateDate = VRMUtility.getDateForTimeZone(strFromDate, strServerTimezone, "d MMMMM yyyy HH:mm:ss", strTimeZoneId, "dd MMM yyyy HH:mm:ss", false);
			} catch (Exception ex) {
				//ignore exception
			}
		}
		return strUpdateDate;
	}
}
