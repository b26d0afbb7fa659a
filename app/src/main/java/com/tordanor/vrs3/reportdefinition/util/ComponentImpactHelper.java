/*
 * Provides static helpers for the component impact reports: it encodes how a report component,
 * component or style differs from what it inherits as a 12-bit flag value, decodes that value back
 * into per-setting codes, and inspects override XML and grid structures to decide which flags
 * apply. It also turns stored property values such as units, indents, borders, font styles and
 * colours into display text, and builds the two CSV exports from a ComponentDataSet. All text
 * comes from the resource bundle held in the shared static messages field. That field is loaded
 * lazily by getTextForProperty, and most public text constants call it while the class is
 * initialising, so every label is fixed for the default locale in force at that moment.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.GridColumn;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs3.reportdefinition.biz.data.GridRow;
import com.tordanor.vrs3.reportdefinition.biz.data.RawComponent;
import com.tordanor.vrs.reportdefinition.util.GridUtility;
import com.tordanor.vrs.reportdefinition.util.RawComponentUtility;
import com.tordanor.vrs.rg.biz.data.ComponentDataColumn;
import com.tordanor.vrs.rg.biz.data.ComponentDataRecord;
import com.tordanor.vrs.rg.biz.data.ComponentDataSet;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSBorderDefinition;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSColour;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontStyle;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.xml.parsers.SAXParser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 * Class to help interpret the disconnect value when creating the Component Impact report.
 * To create the Component Impact report we get a dataset which
 * contains all of the information we need to build the report.  The information contained
 * within the data set varies depending on the type of entity we are looking at to work out
 * the impact.  We use this helper class to ensure that we return the correct information
 * for the entity and to get the correct strings for the correct language we are using.
 */
public class ComponentImpactHelper {

	/** A logging object. */
	private static Log logManager = LogFactory.getLog(ComponentImpactHelper.class);

    /** The set of resource messages for internationalization */
	private static ResourceBundle messages = null;

	/** Used to identify entities that do not contain any disconnect data, such as images for example */
    public static final long UNINITIALISED = 0;

    // Bit flags to denote the disconnected state.  It is debatable whether this stuff is 'the right way to do things'
    // but it does at least ensured the data passed to this class is easy to understand.  A long is used so multiple bit flags can be set.
    // Properties bit flags
    public static final long PROPERTIES_APPLICABLE          = 1 << 0;
    /**
     * The twelve flags form four groups of three bits, each ordered APPLICABLE, SAME, INHERITED
     * from low to high: properties use bits 0–2, structure 3–5, container 6–8 and data 9–11. Any
     * combination therefore lies between 0 and 4095, the range getBinaryValue can handle. The int
     * shifts here give 2 and 4, which widen to long without change.
     */
    public static final long PROPERTIES_SAME                = 1 << 1;
    public static final long PROPERTIES_INHERITED           = 1 << 2;
    // Structure bit flags
    public static final long STRUCTURE_APPLICABLE           = 1L << 3;
    public static final long STRUCTURE_SAME                 = 1L << 4;
    public static final long STRUCTURE_INHERITED            = 1L << 5;
    // Container bit flags
    public static final long CONTAINER_APPLICABLE           = 1L << 6;
    public static final long CONTAINER_SAME		            = 1L << 7;
    public static final long CONTAINER_INHERITED            = 1L << 8;
    // Data bit flags
    public static final long DATA_APPLICABLE                = 1L << 9;
    public static final long DATA_SAME                      = 1L << 10;
    public static final long DATA_INHERITED                 = 1L << 11;
    
    /** Used to identify when the impact is due to the component properties being disconnected */
    public static final int PROPERTIES_DIFFERENCE = 1;
    
    /** Used to identify when the impact is due to the component structure being disconnected */
    public static final int STRUCTURE_DIFFERENCE = 2;
    
    /** Used to identify when the impact is due to the container properties being disconnected */
    public static final int CONTAINER_DIFFERENCE = 3;
    
    /** Used to identify when the impact is due to the data settings being disconnected */
    public static final int DATA_DIFFERENCE = 4;
    
    /** Used to identify when there is no impact due to the disconnect state */
    public static final int SAME_NOT_INHERITED = 5;

    /** Update threshold values */
    public static final int REPORT_COMPONENT_UPDATE_THRESHOLD = 50;
    public static final int COMPONENT_UPDATE_THRESHOLD = 50;
    
    /** Used to identify when the impact is due to the component properties being disconnected */
    public static final String PROPERTIES_DIFFERENCE_TEXT = getTextForProperty("impact.properties.difference");
    
    /** Used to identify when the impact is due to the component structure being disconnected */
    public static final String STRUCTURE_DIFFERENCE_TEXT = getTextForProperty("impact.structure.difference");
    
    /** Used to identify when the impact is due to the container properties being disconnected */
    public static final String CONTAINER_DIFFERENCE_TEXT = getTextForProperty("impact.container.difference");
    
    /** Used to identify when the impact is due to the data settings being disconnected */
    public static final String DATA_DIFFERENCE_TEXT = getTextForProperty("impact.data.difference");

    /** Used to identify when there is a difference due to the disconnect state */
    public static final String DISCONNECT_DIFFERENCE_TEXT = getTextForProperty("impact.difference");

    /** Used to identify when there is no impact due to the disconnect state */
    public static final String DISCONNECT_NOT_INHERITED_TEXT = getTextForProperty("impact.not.inherited");

    /** The separator in the difference string */
    public static final String DIFFERENCE_SEPERATOR = "~";

    /**
     * This constant and those after it are resolved once, during class initialisation, through
     * getTextForProperty. That works only because messages is declared, and set to null, above
     * them. If messages were moved below, its null initialiser would run later and discard the
     * bundle already loaded. A key missing from the bundle leaves the key itself as the constant's
     * value.
     */
    public static final String CONTAINER_LANGUAGE =  getTextForProperty("entity.language.desc");
	/* Official text for: Container Language */

	public static final String DATA_SOURCE =  getTextForProperty("style.datasource.tab");
	/* Official text for: Data Source. in style  */

	public static final String TEMPLATE_DATA_TAG =  getTextForProperty("impact.template.data.tag"); 
	/* Official text for: Template Data Tag */
    
    public static final String COLUMN_MAPPINGS =  getTextForProperty("impact.column.mappings");
	/* Official text for: Column Mappings */
	
	public static final String ENTITY_VALUES = "Pre-set entity values";

	/**
	 * The label, "present" and "not present" texts for override data values are kept as a group,
	 * like the row, column and group triples further down.
	 */
	public static final String OVERRIDE_DATA_VALUES=getTextForProperty("impact.override.data.values");
	public static final String OVERRIDE_DATA_VALUES_PRESENT=getTextForProperty("impact.override.data.values.present");
	public static final String OVERRIDE_DATA_VALUES_NOT_PRESENT=getTextForProperty("impact.override.data.values.not.present");

	public static final String SELECTED_PREFERRED_NAME=getTextForProperty("impact.selected.preferred");
	
	public static final String TAG = getTextForProperty("impact.tag"); 
	
	public static final String FORMAT = getTextForProperty("impact.format");
	public static final String PREFERRED_NAME = getTextForProperty("impact.preferred.name");
	

	public static final String DST_PROCESSING_CLASS = getTextForProperty("entitySelection.ProcessingClass");
	
	/**
	 * The grid row, column and group texts each come as a label plus a present and a not-present
	 * form, for reporting whether a structural element exists on each side of a comparison.
	 */
	public static final String STRUCTURE_ROW = getTextForProperty("impact.grid.row");
	public static final String STRUCTURE_ROW_PRESENT = getTextForProperty("impact.grid.row.present");
	public static final String STRUCTURE_ROW_NOT_PRESENT = getTextForProperty("impact.grid.row.not.present");
	
	public static final String STRUCTURE_COL = getTextForProperty("impact.grid.col");
	public static final String STRUCTURE_COL_PRESENT = getTextForProperty("impact.grid.col.present");
	public static final String STRUCTURE_COL_NOT_PRESENT = getTextForProperty("impact.grid.col.not.present");
	public static final String STRUCTURE_GROUP = getTextForProperty("impact.grid.group");
	public static final String STRUCTURE_GROUP_PRESENT = getTextForProperty("impact.grid.group.present");
	public static final String STRUCTURE_GROUP_NOT_PRESENT = getTextForProperty("impact.grid.group.not.present");
	
	/**
	 * Unlike the constants above, these are not final. getIndents, getBordersAsText,
	 * getFontStyles, getUnit, getCase and getCheckedState read them on every call, so if another
	 * class reassigns one, their output changes.
	 */
	public static String TOP = getTextForProperty("widget.prhead.indent.top.label");
	public static String BOTTOM = getTextForProperty("widget.prhead.indent.bottom.label");
	public static String LEFT = getTextForProperty("widget.prhead.indent.left.label");
	public static String RIGHT = getTextForProperty("widget.prhead.indent.right.label");
	public static String ROWS = getTextForProperty("grid.rows.label");
	public static String COLUMNS = getTextForProperty("grid.columns.label");
	public static String BEFORE = getTextForProperty("grid.before.label");
	public static String AFTER = getTextForProperty("grid.after.label");
	public static String PT = getTextForProperty("widget.prhead.linespacing.units.label");
	public static String CM = getTextForProperty("impact.cm");
	public static String IN = getTextForProperty("impact.in");
	public static String NOT_SET = getTextForProperty("inserttable.alignment.notset");
	public static String PRESENT = getTextForProperty("impact.present");
	public static String NOT_PRESENT = getTextForProperty("impact.not.present");
	public static String BOLD = getTextForProperty("impact.bold");
	public static String ITALIC = getTextForProperty("impact.italic");
	public static String UNDERLINE = getTextForProperty("impact.underline");
	public static String STRIKE = getTextForProperty("impact.strike");
	public static String SUPSCRIPT = getTextForProperty("impact.supScript");
	public static String SUBSCRIPT = getTextForProperty("impact.subScript");
	public static String SHADOW = getTextForProperty("impact.shadow");
	public static String CHECKED = getTextForProperty("impact.checked");
	public static String UNCHECKED = getTextForProperty("impact.unchecked");
	public static String NUMBERCOLUMNS = getTextForProperty("widget.numberColumns.label");
	public static String GAP = getTextForProperty("widget.gap.label");
	public static String AUTOMATIC = getTextForProperty("widget.automatic");
	/**
	 * BLANK is a fixed literal, not a bundle lookup, so it reads the same in every locale.
	 */
	public static String BLANK = "blank";
	public static String LOWERCASE = getTextForProperty("impact.lowerCase");
	public static String SENTENCECASE = getTextForProperty("impact.sentenceCase");
	public static String SMALLCAPS = getTextForProperty("impact.smallCaps");
	public static String TITLECASE = getTextForProperty("impact.titleCase");
	public static String TITLECASESMALLCAPS = getTextForProperty("impact.titleCaseSmallCaps");
	public static String UPPERCASE = getTextForProperty("impact.upperCase");
	/**
	 * These four are fixed English literals rather than resource lookups, so they are not
	 * translated.
	 */
	public static String ALWAYS = "Always";
	public static String NEVER = "Never";
	public static String WHEN_MORE_THAN = "When more than";
	public static String WHEN_LESS_THAN = "When less than";

	/**
	 * OFF_BIT and ON_BIT are the digit values that getBinaryValue stores, which
	 * calculateSettingDisconnectState compares against.
	 */
	public static final int OFF_BIT = 0;
	public static final int ON_BIT = 1;
	
	/**
	 * Enum class to decide the type of setting for which disconnected state is calculated. 
	 */
	public  enum SettingsType {
		/**
		 * getDisconnectStateType reads DATA from flag bits 9–11, CONTAINER from 6–8, STRUCTURE
		 * from 3–5 and PROPERTY from 0–2.
		 */
		DATA,
		CONTAINER,
		STRUCTURE,
		PROPERTY;
	}

	protected static SAXParser cachedSAXParser;
		
	/** The csv filename for the ComponentImpactReport */
	public static String COMPONENT_IMPACT_CSV = "ComponentsImpact.csv";

	/** The csv filename for the ComponentImpactDisconnectReport */
	public static String COMPONENT_IMPACT_DISCONNET_CSV = "ComponentsImpactDisconnect.csv";
	
	/**
	 * Image Names. 
	 */
	public static String INHERITED_IMAGE_NAME = "DisStateInherited.png";
	/**
	 * getCSVDisconnectStateText maps a formatted cell to its text by checking whether the cell
	 * contains one of these file names as a substring, so the names must stay distinct from one
	 * another.
	 */
	public static String NOT_INHERITED_IMAGE_NAME = "DisStateSame.png";
	public static String DIFFERENT_IMAGE_NAME = "DisStateDifferent.png";
	public static String NOT_APPLICABLE_IMAGE_NAME = "DisStateNone.png";
	
	/**
	 * Checks whether all the bits of the setting type are set in the disconnect state.
	 * @param disconnectState
	 * @param settingType
	 * @return disconnectedState
	 */
	public static boolean isDisconnected(long disconnectState, long settingType) {
		// Every bit of the mask must be set, not just one. For example, with state 3
		// (PROPERTIES_APPLICABLE + PROPERTIES_SAME), mask 3 gives true and mask 5 gives false. A
		// mask of 0 always gives true.
		boolean isDisconnected = ((disconnectState & settingType) == settingType);
		return isDisconnected;
	}


	/**
	 * Add Disconnected state which are not present before.
	 * @param disconnectState
	 * @param settingType
	 * @return disconnectedState
	 */
	public static long addDisconnectedState(long disconnectState, long settingType) {
		if (!isDisconnected(disconnectState, settingType)) {
			// When the flag is a single bit that is clear, adding it is the same as setting it: 1
			// + PROPERTIES_SAME (2) gives 3. Calling again with 3 leaves the value unchanged,
			// because the bit is already set.
			disconnectState = disconnectState + settingType;
		}
		return disconnectState;
	}


	/**
	 * Remove Disconnected state which are present
	 * @param disconnectState
	 * @param settingType
	 * @return long
	 */
	public static long removeDisconnectedState(long disconnectState, long settingType) {
		if (isDisconnected(disconnectState, settingType)) {
			// Subtraction happens only when all of the mask's bits are present, so it cannot
			// borrow. Removing PROPERTIES_SAME (2) from 3 gives 1, and removing it again leaves 1.
			disconnectState = disconnectState - settingType;
		}
		return disconnectState;
	}


	/**
	 * Method to calculate the disconnected state for Component Styles
	 * @param inherited whether the property is inherited or not.
	 * @param same , same of different
	 * @param isGrid , whether it is of Grid Component
	 * @param isGridStructureSame , Grid Structure same or not
	 * @param isTemplateData , Template Data or not
	 * @return disconnectedState
	 */
	public static long getComponentDisconnectedState(boolean inherited , boolean same, boolean isGrid, boolean isGridStructureSame, boolean isTemplateData) {
		
		// Properties state, not applicable for template data
		long dataState = isTemplateData? 0 : (PROPERTIES_APPLICABLE + (inherited? PROPERTIES_INHERITED : 0) + (same? PROPERTIES_SAME : 0));
		// Structure state, if applicable and same
		long structureState = (isGrid? STRUCTURE_APPLICABLE : 0) + (isGrid && isGridStructureSame ? STRUCTURE_SAME : 0);
		// Container state, never set at component level
		long containerState  = 0;
		// Combine the 3 together and we have our disconnected state
		long disconnectedState = dataState + structureState + containerState;
		// With inherited, same and isGrid true, isGridStructureSame false and isTemplateData
		// false, the result is 1 + 4 + 2 + 8 = 15. If isTemplateData is true, the properties bits
		// are dropped and only the structure bits remain. This method never sets
		// STRUCTURE_INHERITED or any container bit.
		return disconnectedState;
	}

 	/**
	 * Method to calculate the disconnected state for Report Component
	 * @param inherited  whether the property is inherited or not.
	 * @param same  , same of different
	 * @param isGrid , whether it is of Grid Component
	 * @param isGridStructureSame  , Grid Structure same or not
	 * @param linkedToComponent , has it linked to component or not
	 * @param containerPropsMatch , does container Properties match
	 * @param isDataSettingsSame , do the data settings match
	 * @param isTemplateData , object is standalone Template Data table
	 * @return disconnectedState
	 */	
	public static long getReportComponentDisconnectedState(boolean inherited , boolean same, boolean isGrid, boolean isGridStructureSame, boolean linkedToComponent, boolean containerPropsMatch, boolean isDataSettingsSame, boolean isTemplateData) {

		// Calculate Data settings
		long dataState = (isDataSettingsSame ? DATA_SAME : 0) + (linkedToComponent ? DATA_APPLICABLE : 0);
		// Calculate Container settings
		long containerState = (containerPropsMatch ? CONTAINER_SAME : 0) + (linkedToComponent ? CONTAINER_APPLICABLE : 0);
		// Now calculate component settings or for standalone table widgets
		long componentState = getComponentDisconnectedState (inherited, same, isGrid, isGridStructureSame, isTemplateData);
		// Add all the 3 together
		long disconnectedState = dataState + containerState + componentState;
		// The data and container APPLICABLE bits depend only on linkedToComponent, while their
		// SAME bits are added whenever the match flags are true. For a linked component with
		// matching data and container settings, the value is 1024 + 512 + 128 + 64 = 1728, plus
		// the component-level bits. DATA_INHERITED and CONTAINER_INHERITED are never set here.
		return disconnectedState;
	}
	
	/**
	 * Method to output the disconnected state in a easily readible format
	 * @param disconnectedState
	 */
	public static void outputDisconnectedState(long disconnectedState) {
	    // Groups run from data down to properties, and within each group the bits read INHERITED,
	    // SAME, APPLICABLE. A state of 15 prints as "15 : 000|000|001|111".
	    String out = ""+disconnectedState+" : "+
	    (isDisconnected(disconnectedState, DATA_INHERITED) ? "1" : "0") +
	    (isDisconnected(disconnectedState, DATA_SAME) ? "1" : "0") +
	    (isDisconnected(disconnectedState, DATA_APPLICABLE) ? "1" : "0") + "|" +
	    (isDisconnected(disconnectedState, CONTAINER_INHERITED) ? "1" : "0") +
	    (isDisconnected(disconnectedState, CONTAINER_SAME) ? "1" : "0") +
	    (isDisconnected(disconnectedState, CONTAINER_APPLICABLE) ? "1" : "0") + "|" +
	    (isDisconnected(disconnectedState, STRUCTURE_INHERITED) ? "1" : "0") +
	    (isDisconnected(disconnectedState, STRUCTURE_SAME) ? "1" : "0") +
	    (isDisconnected(disconnectedState, STRUCTURE_APPLICABLE) ? "1" : "0") + "|" +
	    (isDisconnected(disconnectedState, PROPERTIES_INHERITED) ? "1" : "0") +
	    (isDisconnected(disconnectedState, PROPERTIES_SAME) ? "1" : "0") +
	    (isDisconnected(disconnectedState, PROPERTIES_APPLICABLE) ? "1" : "0");
	    // Output goes straight to standard output, not to logManager.
	    System.out.println(out);
	}

	
	/**
	 * Method to determine whether all the ul/dl settings are inherited.
	 * @param tid
	 * @param widgetType
	 * @param reportComponent
	 * @param reportComponentXML
	 * @param componentXML
	 * @param styleXML
	 * @return boolean
	 * @throws VermilionFatalException
	 */
	public static boolean isAllInherited(int tid, String widgetType, boolean reportComponent, String reportComponentXML, String componentXML, String styleXML) throws VermilionFatalException {
		boolean isAllInherited = false;
		// The XML examined is the report component's own XML when reportComponent is true, and the
		// component XML otherwise. The result is true only when the parsed grid or raw component
		// reports no changes, or, for any other widget type, when containsOverides finds no
		// non-blank child.
		if ("Grid".equals(widgetType)) {
			GridComponent grid = GridUtility.parseGridComponentXML(tid, reportComponent ? reportComponentXML : componentXML);
			// The integer passed to changesFromULValueExist is 0 for a report component and 1 for
			// a component.
			isAllInherited = !grid.changesFromULValueExist(reportComponent ? 0 : 1);
		} else if ("Raw".equals(widgetType)) {
			RawComponent raw = RawComponentUtility.parseRawComponentXML(reportComponent ? reportComponentXML : componentXML);
			isAllInherited = !raw.changesFromULValueExist();
		} else {
			// For widget types other than Grid and Raw, settings count as inherited unless the XML
			// holds a top-level element with text.
			isAllInherited = !containsOverides(reportComponent ? reportComponentXML : componentXML);
		}
		return isAllInherited;
	}

	/**
	 * Method used to determine if more override settings exist in xml
	 * @param xml
	 * @return
	 */
	public static boolean containsOverides(String xml) {
		
		boolean hasOverride = false;
		// Null or empty XML skips parsing and reports no override.
		if (xml != null && xml.length() > 0) {
			try {
				String saxDriverClass = "org.apache.xerces.parsers.SAXParser";
				// JDOM's SAXBuilder is built on the named Xerces parser class, so that class must
				// be on the classpath. If it is not, the exception is caught below and the method
				// returns false.
				SAXBuilder builder = new SAXBuilder(saxDriverClass);
				// Do not resolve external entities or DTDs
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				StringReader reader = new StringReader(xml);
				InputSource objInputSource = new InputSource(reader);
				Document docObj = builder.build(objInputSource);
				Element rootElement = docObj.getRootElement();
				// Only the direct children of the root are checked. getValue joins the text of
				// each child and all its descendants, so a nested non-blank value also counts. For
				// example, <ROOT><A> </A><B>x</B></ROOT> returns true at B.
				List childrenList = rootElement.getChildren();
				Element gdr = null;
				Iterator itrGdr = childrenList.iterator();
				while(itrGdr.hasNext()) {
					gdr = (Element)itrGdr.next();
					if (gdr.getValue().trim().length() > 0) {
						hasOverride = true;
						break;
					}
				}				
			} catch(Exception exception)  {
				// A parse failure is printed rather than thrown, so malformed XML is reported as
				// having no overrides.
				exception.printStackTrace();
			}
		}

		logManager.debug("containsOverides=" + hasOverride);
		
		return hasOverride;
	}
	
	/**
	 * Gets a collection of fully qualified (eg. /ROOT/MAIN/ITEM2) overrides in the provided xml
	 * @param xml
	 * @return
	 */
	public static Set<String> getOverrides(String xml) {
		
		HashSet<String> overrides = new HashSet<String>();
		
		// Null or empty XML, or XML that fails to parse, yields an empty set.
		if (xml != null && xml.length() > 0) {
			try {
				String saxDriverClass = "org.apache.xerces.parsers.SAXParser";
				SAXBuilder builder = new SAXBuilder(saxDriverClass);
				// Do not resolve external entities or DTDs
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				StringReader reader = new StringReader(xml);
				InputSource objInputSource = new InputSource(reader);
				Document docObj = builder.build(objInputSource);
				Element rootElement = docObj.getRootElement();
				// processNode fills the set recursively from the root. Because it is a set, two
				// leaves with the same path are stored once.
				processNode(rootElement, overrides);	
			} catch(Exception exception)  {
				exception.printStackTrace();
			}
		}

		return overrides;
	}
	
	/**
	 * Adds the paths of the leaf elements below an XML node to the provided set
	 * @param element
	 * @param overrides
	 */
	public static void processNode(Element element, HashSet<String> overrides) {

		List childrenList = element.getChildren();
		Iterator itrGdr = childrenList.iterator();
		// An element with no child elements counts as a leaf, whatever text it holds. Unlike
		// containsOverides, blank leaves are included. A root with no children produces just
		// "/ROOT".
		if (itrGdr.hasNext()) {
			while(itrGdr.hasNext()) {
				element = (Element)itrGdr.next();
				processNode(element, overrides);
			}
		} else {
			StringBuilder path = new StringBuilder();
			Element parent = element;
			// The loop walks from the leaf up through getParentElement, inserting "/name" at the
			// front each time. <ROOT><MAIN><ITEM2/></MAIN></ROOT> therefore yields
			// "/ROOT/MAIN/ITEM2".
			do {
				path.insert(0, parent.getName());
				path.insert(0, "/");
			} while((parent = parent.getParentElement()) != null);
			overrides.add(path.toString());
		}
	}
	
	/**
	 * Method used to determine if grid structure is same as style
	 * @param tid
	 * @param reportComponent
	 * @param linkedToComponent
	 * @param reportComponentXML
	 * @param componentXML
	 * @param styleXML
	 * @return
	 * @throws VermilionFatalException 
	 */
	public static boolean isGridStructureSame(int tid, boolean reportComponent, boolean linkedToComponent, String reportComponentXML, String componentXML, String styleXML) throws VermilionFatalException {
		
		// A report component is compared with its component, and a component with its style. The
		// first parse is the object being checked and the second is its base.
		GridComponent grid = GridUtility.parseGridComponentXML(tid, reportComponent ? reportComponentXML : componentXML);
		GridComponent baseGrid = GridUtility.parseGridComponentXML(tid, reportComponent ? componentXML : styleXML);
		boolean isGridStructureSame = true;
		
		List <GridRow> gridRowList = grid.getGridRows();
		List <GridRow> baseGridRowList = baseGrid.getGridRows();

		logManager.debug("Compare grid row structure grid rows =" + gridRowList.size() + " base rows=" + baseGridRowList.size());
		// Rows with different counts differ immediately. The loops below only log each side's row
		// types to help with diagnosis.
		if (gridRowList.size() != baseGridRowList.size()) {
			isGridStructureSame = false;
			for (int index = 0; index < gridRowList.size(); index++) {
				GridRow gridRow = gridRowList.get(index);
				logManager.debug("index " + gridRow.getRowType());
			}
			for (int index = 0; index < baseGridRowList.size(); index++) {
				GridRow baseGridRow = baseGridRowList.get(index);
				logManager.debug("base index " + baseGridRow.getRowType());
			}
		} else {
			// When the counts are equal, rows are compared by position using getRowType. One
			// mismatch makes the result false, but the loop still runs to the end so that every
			// pair is logged.
			for (int index = 0; index < gridRowList.size(); index++) {
				GridRow gridRow = gridRowList.get(index);
				GridRow baseGridRow = baseGridRowList.get(index);
				if (!gridRow.getRowType().equals(baseGridRow.getRowType())) {
					isGridStructureSame = false;
				}
				logManager.debug(index + " " + gridRow.getRowType() + " " + baseGridRow.getRowType());
			}
		}
		
		// If it's a report component structure so columns allows option has to compare default and override
		if (isGridStructureSame && reportComponent && linkedToComponent) {
			// Columns are compared only when the rows already match and the object is a report
			// component linked to a component. Component-versus-style comparisons never look at
			// columns.
			logManager.debug("Compare grid col structure grid cols =" + grid.getColumnCount() + " base cols=" + baseGrid.getColumnCount());
			if (grid.getColumnCount() != baseGrid.getColumnCount()) {
				isGridStructureSame = false;
			} else {
				// Grid columns are fetched by a 1-based index, up to and including getColumnCount.
				for (int index = 1; index <= grid.getColumnCount(); index++) {
					GridColumn gridColumn = grid.getGridColumn(index);
					GridColumn baseGridColumn = baseGrid.getGridColumn(index);
					// A position where either side returns no column is skipped, so it cannot make
					// the structures differ.
					if (gridColumn != null && baseGridColumn != null) {
						if (gridColumn.getColNum() != baseGridColumn.getColNum()) {
							isGridStructureSame = false;
						}
						// This trace goes to standard output, unlike the logManager calls around
						// it.
						System.out.println(index + " " + gridColumn.getColNum() + " " + baseGridColumn.getColNum());	
					}
				}
			}
		}
		
		logManager.debug("isGridStructureSame() returned " + isGridStructureSame);
		
		return isGridStructureSame;
	}
	
	/**
	 * Method to get the mapping type message by giving a number
	 * @param colMappingType
	 * @return
	 */
	public static String getMappingType(int colMappingType) {
		// Codes 1 to 8 map to fixed literal names that are not looked up in the bundle. Any other
		// code, including 0 and negative values, gives "Unknown".
		switch (colMappingType) {
			case 1 : 
				return "Series";
			case 2 		 		:
		 		return "Group";
			case 3 		 		:
		 		return "Primary";
			case 4 		 		:
		 		return "Secondary";
			case 5 		 		:
		 		return "Hign";
			case 6 		 		:
		 		return "Low";
			case 7 		 		:
		 		return "Close";
			case 8 		 		:
		 		return "Xvalues";
		}
		return "Unknown";
	}
	
	/**
	 * Method to get the all string for the fontCase Property
	 * @param fontCase
	 * @return
	 */
	public static String getCase(String fontCase) {
		// The match ignores case, so "UPPERCASE" and "uppercase" both give UPPERCASE. An
		// unrecognised value is returned unchanged, and a null argument throws
		// NullPointerException.
		if (fontCase.equalsIgnoreCase("lowercase")) {
			return LOWERCASE;
		} else if (fontCase.equalsIgnoreCase("SentenceCase")) {
			return SENTENCECASE;
		} else if (fontCase.equalsIgnoreCase("SmallCaps")) {
			return SMALLCAPS;
		} else if (fontCase.equalsIgnoreCase("TitleCase")) {
			return TITLECASE;
		} else if (fontCase.equalsIgnoreCase("TitleSmallCaps")) {
			return TITLECASESMALLCAPS;
		} else if (fontCase.equalsIgnoreCase("UpperCase")) {
			return UPPERCASE;
		}
		return fontCase;
	}
	
	/**
	 * Method to get the unit string for the id
	 * @param unit
	 * @return
	 */
	public static String getUnit(String unit) {
		// A missing unit is treated as centimetres. Matching is case-sensitive, so "points" falls
		// through to the literal "Unknown".
		if (unit == null) {
			unit = "Centimetres";
		}
		if (unit.equals("Centimetres")) {
			return CM;
		} else if (unit.equals("Points")) {
			return PT;
		} else if (unit.equals("Inches")) {
			return IN;
		}
		return "Unknown";
	}
	
	/**
	 * Method to get the checked or unchecked state as text
	 * @param checked
	 * @return
	 */
	public static String getCheckedState(boolean checked) {
		return checked ? CHECKED : UNCHECKED;
	}
	
	/**
	 * Method to get the checked or unchecked state as text
	 * @param checked
	 * @return
	 */
	public static String getCheckedState(double checked) {
		// Only strictly positive values count as checked. Zero, negative values and NaN all give
		// UNCHECKED.
		return (checked > 0 ? CHECKED : UNCHECKED);
	}
	
	/**
	 * Method to get the correct measurement value from the point value
	 * @param targetUnit
	 * @param value
	 * @return
	 */
	public static String getMeasurementFromPoints(String targetUnit, double value) {
		// A null target unit defaults to centimetres, to match getUnit.
		if (targetUnit == null) {
			targetUnit = "Centimetres";
		}
		double newValue = VRMUtility.convertMeasurementUnit("Points", targetUnit, value, true);
		// The converted double is not rounded and is followed directly by the unit text with no
		// space between them.
		return newValue + getUnit(targetUnit); 
	}
	
	/**
	 * Method to get the correct measurement value from the Twip value
	 * @param targetUnit
	 * @param value
	 * @return
	 */
	public static String getMeasurementFromTwips(String targetUnit, double value) {
		// A null target unit defaults to centimetres, as in getMeasurementFromPoints.
		if (targetUnit == null) {
			targetUnit = "Centimetres";
		}
		double newValue = VRMUtility.convertMeasurementUnit("Twips", targetUnit, value, true);
		// Centimetre and inch results keep three decimal places. Points, and any other unit, keep
		// one.
		if (targetUnit.equals("Centimetres") || targetUnit.equals("Inches")) {
			newValue = VRMUtility.roundToDecimalPlaces(newValue,3);
		} else {
			newValue = VRMUtility.roundToDecimalPlaces(newValue,1);
		}
		return newValue + getUnit(targetUnit); 
	}
	
	/**
	 * Method to create a string containing the all the Indents in the preferred units
	 * @param unit
	 * @param tp
	 * @param bm
	 * @param lt
	 * @param rt
	 * @return
	 */
	public static String getIndents(String unit, double tp, double bm, double lt, double rt) {
		// The source values are in points, and the parts always come in top, bottom, left, right
		// order, separated by ", ".
		return TOP + " " + getMeasurementFromPoints(unit, tp) + ", " + BOTTOM + " " + getMeasurementFromPoints(unit, bm) + ", " + LEFT + " " + getMeasurementFromPoints(unit, lt) + ", " + RIGHT + " " + getMeasurementFromPoints(unit, rt);
	}
	
	/**
	 * Method to create a string containing the all the Indents in the preferred units
	 * @param unit
	 * @param tp
	 * @param bm
	 * @param lt
	 * @param rt
	 * @return
	 */
	public static String getGridIndents(String unit, double tp, double bm, double lt, double rt) {
		// Same layout as getIndents, but the inputs are twips and each value is rounded by
		// getMeasurementFromTwips.
		return TOP + " " + getMeasurementFromTwips(unit, tp) + ", " + BOTTOM + " " + getMeasurementFromTwips(unit, bm) + ", " + LEFT + " " + getMeasurementFromTwips(unit, lt) + ", " + RIGHT + " " + getMeasurementFromTwips(unit, rt);
	}
	
	/**
	 * Method to get the compared borders as text.
	 * @param headingBorderTop
	 * @param headingBorderBottom
	 * @param headingBorderLeft
	 * @param headingBorderRight
	 * @param compareBorderTop
	 * @param compareBorderBottom
	 * @param compareBorderLeft
	 * @param compareBorderRight
	 * @return String
	 */
	public static String getBordersAsText(VRSBorderDefinition headingBorderTop, VRSBorderDefinition headingBorderBottom, 
			VRSBorderDefinition headingBorderLeft, VRSBorderDefinition headingBorderRight, boolean compareBorderTop, 
			boolean compareBorderBottom, boolean compareBorderLeft, boolean compareBorderRight) {

		StringBuilder sb = new StringBuilder();
		
		// Each side appears only when its compare flag is true, and a comma goes before it only if
		// an earlier side was written. Comparing just bottom and left gives "Bottom …, Left …"
		// with no leading comma. A null border shows NOT_SET, and with all flags false the result
		// is empty.
		if (compareBorderTop) {
			sb.append(TOP + " ");
			if (headingBorderTop != null)
				sb.append(headingBorderTop.getBorderAsText());
			else
				sb.append(NOT_SET);
		}
		
		if (compareBorderBottom) {
			if (compareBorderTop)
				sb.append(", ");
			sb.append(BOTTOM + " ");
			if (headingBorderBottom != null)
				sb.append(headingBorderBottom.getBorderAsText());
			else
				sb.append(NOT_SET);
		}
		
		if (compareBorderLeft) {
			if (compareBorderTop || compareBorderBottom)
				sb.append(", ");
			sb.append(LEFT + " ");
			if (headingBorderLeft != null)
				sb.append(headingBorderLeft.getBorderAsText());
			else
				sb.append(NOT_SET);
		}
		
		if (compareBorderRight) {
			if (compareBorderTop || compareBorderBottom || compareBorderLeft)
				sb.append(", ");
			sb.append(RIGHT + " ");
			if (headingBorderRight != null)
				sb.append(headingBorderRight.getBorderAsText());
			else
				sb.append(NOT_SET);
		}
		
		return sb.toString();
	}
	
	/**
	 * Method used to get the text for the font styles
	 * @param vrsFontStyle
	 * @return String
	 */
	public static String getFontStyles(VRSFontStyle vrsFontStyle) {
		StringBuffer fontStyleList = new StringBuffer();
		
		// Styles always appear in the fixed order bold, italic, underline, strike, superscript,
		// subscript, shadow, joined by ", ". A style with none set gives an empty string, and a
		// null style throws NullPointerException.
		if (vrsFontStyle.getBold()) {
			fontStyleList.append(BOLD);
		}
		
		if (vrsFontStyle.getItalic()) {
			fontStyleList.append((fontStyleList.length() == 0 ? "" : ", ") + ITALIC);
		}
		
		if (vrsFontStyle.getUnderlined()) {
			fontStyleList.append((fontStyleList.length() == 0 ? "" : ", ") + UNDERLINE);
		}
		
		if (vrsFontStyle.getStruckThrough()) {
			fontStyleList.append((fontStyleList.length() == 0 ? "" : ", ") + STRIKE);
		}
		
		if (vrsFontStyle.getSuperScript()) {
			fontStyleList.append((fontStyleList.length() == 0 ? "" : ", ") + SUPSCRIPT);
		}
		
		if (vrsFontStyle.getSubScript()) {
			fontStyleList.append((fontStyleList.length() == 0 ? "" : ", ") + SUBSCRIPT);
		}
		
		if (vrsFontStyle.getShadowed()) {
			fontStyleList.append((fontStyleList.length() == 0 ? "" : ", ") + SHADOW);
		}
		
		return fontStyleList.toString();
	}
	
	/**
	 * Method used to get Color values as Text in String.
	 * @param colourList
	 * @return String
	 */
	public static String getVRSColourAsTextFromList(ArrayList<VRSColour> colourList) {
		String colours = "";
		Iterator<VRSColour> colourIterator = colourList.iterator();
		VRSColour listColor = null;
		while (colourIterator.hasNext()) {
			listColor = colourIterator.next();
			// Colours are joined by a bare comma with no space. An empty list gives an empty
			// string.
			colours = colours + (colours.length() == 0 ? "" : ",") + listColor.getColorAsText();
		}
		return colours;
	}

	/**
	 * Method used to get the text for the report section columns
	 * @param rptSecCols
	 * @param noCols
	 * @param colsGap
	 * @param userUnit
	 * @return String
	 */
	public static String getReportSectionColumns(double rptSecCols , double noCols,double colsGap,String userUnit) {
		
		
		// noCols is a double, so two columns print as "2.0". The gap is taken to be in points and
		// converted to userUnit.
		return getCheckedState(rptSecCols) + ", " + NUMBERCOLUMNS + " " + noCols + ", " + GAP + " " + getMeasurementFromPoints(userUnit, colsGap);
	}

	/**
	 * Method to get the mapping type message by giving a number
	 * @param colMappingType
	 * @return
	 */	
	public static String getMappingType(Long colMappingType) {
		// The Long must not be null, because unboxing it would throw. Values outside the int range
		// are truncated by intValue before the lookup.
		return getMappingType(colMappingType.intValue());
	}
	
	/**
	 * Get internationalized text from the resource bundle
	 * @param property
	 * @return
	 */
	public static String getTextForProperty(String property) {
		if (messages == null) {
			messages = ResourceBundle.getBundle("ApplicationResources", Locale.getDefault());
		}
		
		try {
			return messages.getString(property);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return property;
	}

	
	/**
	 * Method to get the disconnect state of each setting type from the disconnected value.
	 * @param disconnectedValue
	 * @return Map<SettingsType, Integer>
	 */
	public static Map<SettingsType, Integer> getDisconnectStateType(int disconnectedValue) {
		// Each setting type gets its three digits, ordered INHERITED, SAME, APPLICABLE. For 1728,
		// the digits are 0,1,1,0,1,1,0,0,0,0,0,0, which gives DATA 2 and CONTAINER 2, while
		// STRUCTURE and PROPERTY get 0.
		int binaryValue [] = getBinaryValue(disconnectedValue);
		Map<SettingsType, Integer> disconnectStateTypeMap = new HashMap<SettingsType, Integer>() ; 
		disconnectStateTypeMap.put(SettingsType.DATA, calculateSettingDisconnectState(binaryValue[0], binaryValue[1], binaryValue[2]));
		disconnectStateTypeMap.put(SettingsType.CONTAINER, calculateSettingDisconnectState(binaryValue[3], binaryValue[4], binaryValue[5]));
		disconnectStateTypeMap.put(SettingsType.STRUCTURE, calculateSettingDisconnectState(binaryValue[6], binaryValue[7], binaryValue[8]));
		disconnectStateTypeMap.put(SettingsType.PROPERTY, calculateSettingDisconnectState(binaryValue[9], binaryValue[10], binaryValue[11]));

		return disconnectStateTypeMap;
	}
	
	/**
	 * This method calculates the disconnected state value of a particular setting. 
	 * @param firstBit
	 * @param secondBit
	 * @param thirdBit
	 * @return integer
	 */
	private static int calculateSettingDisconnectState(int firstBit, int secondBit, int thirdBit) {
		// The arguments are the INHERITED, SAME and APPLICABLE digits of one group. Every
		// combination without the APPLICABLE digit set, and inherited-and-applicable without SAME,
		// falls through to the final branch and returns 0.
		if (firstBit == ON_BIT && secondBit == ON_BIT && thirdBit == ON_BIT) {
			return PROPERTIES_DIFFERENCE;
		} 
		
		else if (firstBit == OFF_BIT && secondBit == ON_BIT && thirdBit == ON_BIT) {
			return STRUCTURE_DIFFERENCE;
		} 
		
		else if (firstBit == ON_BIT && secondBit == OFF_BIT && thirdBit == ON_BIT) {
			return CONTAINER_DIFFERENCE;
		} 
		
		else if (firstBit == OFF_BIT && secondBit == OFF_BIT && thirdBit == ON_BIT) {
			return CONTAINER_DIFFERENCE;
		} 
		
		else {
			return 0;
		}
	}

	/**
	 * Gives a binary value against a given integer value.
	 * @param disconnectedValue
	 * @return int array
	 */
	private static int[] getBinaryValue(int disconnectedValue) {
		int totalBits = 12;
		// Index 0 holds the highest of the 12 bits, which is DATA_INHERITED, and the string is
		// left-padded with zeros. Input must lie between 0 and 4095. A longer binary string, as
		// from a negative int, makes startingPoint negative and the first array write fails.
		String binaryString = Integer.toBinaryString(disconnectedValue);
		int startingPoint = totalBits - binaryString.length();
		int binaryValue [] = new int[totalBits];
		int count = 0;
		// For 15 the string is "1111" and startingPoint is 8, so only indexes 8 to 11 become 1. An
		// input of 0 leaves every entry 0.
		for (int i = startingPoint; i < totalBits; i++) {
			binaryValue[i] = Integer.parseInt(String.valueOf(binaryString.charAt(count++)));
		}
		return binaryValue;
	}

	/**
	 * Method to get an array list of strings to decide which property the icon need to display.
	 * @param className
	 * @return ArrayList of type String
	 */
	public static List<String> getTabStyles(String className) {
		Field [] textFields;
		List<String> tabStyles = new ArrayList<String>();
		try {
			// getDeclaredFields does not promise any order, so the list order is not fixed.
			textFields = Class.forName(className).getDeclaredFields();
			for (Field field : textFields) {
				// The argument passed to get is ignored for static fields, so every declared field
				// must be a static String readable from here. Otherwise the exception ends the
				// loop, and the fields read before it are still returned.
				tabStyles.add(((String) field.get(String.class)));
			}

		} catch (Exception exception) {
			// Only the class name is logged; the exception itself is dropped, and the partial list
			// is returned.
			logManager.error("Error initialising properties in getTabStyles() for class: " + className + " through reflection.");
		}
		return tabStyles;
	}
	
	/**
	 * Method use to create Component Impact Disconnect CSV.
	 * @param data
	 * @return String
	 */
	public static String generateComponentImapctDisconnectCsv(ComponentDataSet data) {
		StringBuilder csv = new StringBuilder();
		// The header must come first. The body rows then follow the header's five columns.
		csv.append(getComponentImapctDisconnectCsvHeader(data));
		csv.append(getComponentImapctDisconnectCsvData(data));
		return csv.toString();
	}

	/**
	 * Method use to create the csv header for CompoentiImpactDisconnectCSV.
	 * @param data
	 * @return String
	 */
	private static String getComponentImapctDisconnectCsvHeader(ComponentDataSet data) {
		StringBuilder header = new StringBuilder();
		header.append(getTextForProperty("component.impact.setting.type"));
		header.append(",");
		header.append(getTextForProperty("component.impact.property"));
		header.append(",");
		header.append(getTextForProperty("component.impact.disconnect"));
		header.append(",");
		header.append(getTextForProperty("component.impact.value"));
		header.append(",");
		header.append(getTextForProperty("component.impact.underlying.style"));
		header.append("\n");
		return header.toString();
	}

	/**
	 * Method use to create the csv data for CompoentiImpactDisconnectCSV.
	 * @param data
	 * @return String
	 */
	private static String getComponentImapctDisconnectCsvData(
			ComponentDataSet data) {
		StringBuilder body = new StringBuilder();
		ComponentDataColumn componentImpactColumn = null;
		for (ComponentDataRecord dataRecord : data.getDataRecords()) {
			// Column 0 of each record is skipped. Every value has its commas replaced by "-"
			// because no quoting is used. Column 5 ends the line, so a record needs exactly
			// columns 0 to 5 to produce one complete row.
			for (int i = 1; i < dataRecord.getDataColumns().size(); i++) {
				componentImpactColumn = dataRecord.getDataColumn(i);
				switch (i) {
				case 1:
					body.append(componentImpactColumn.getOriginalValue().replaceAll(",", "-") + ",");
					break;
				case 2:
					body.append(componentImpactColumn.getOriginalValue().replaceAll(",", "-") + ",");
					break;
				case 3:
					body.append(componentImpactColumn.getOriginalValue().replaceAll(",", "-") + ",");
					break;
				case 4:
					body.append(componentImpactColumn.getOriginalValue().replaceAll(",", "-") + ",");
					break;
				case 5:
					body.append(componentImpactColumn.getOriginalValue().replaceAll(",", "-") + "\n");
					break;
				default:
					body.append(componentImpactColumn.getOriginalValue().replaceAll(",", "-") + ",");
					break;
				}
			}
		}
		return body.toString();
	}
	
	/**
	 * Method use to create Component Impact Report CSV.
	 * @param data
	 * @return String
	 */
	public static String generateComponentImapctCsv(ComponentDataSet data) {
		StringBuilder csv = new StringBuilder();
		// The twelve header names line up with data columns 1 to 12 of each record.
		csv.append(getComponentImapctCsvHeader(data));
		csv.append(getComponentImapctCsvData(data));
		return csv.toString();
	}
	
	/**
	 * Method use to create the csv header for ComponenImpactCSV.
	 * @param data
	 * @return String
	 */
	private static String getComponentImapctCsvHeader(ComponentDataSet data) {
		StringBuilder header = new StringBuilder();
		header.append(getTextForProperty("componentimpact.reportdefinition"));
		header.append(",");
		header.append(getTextForProperty("componentimpact.section"));
		header.append(",");
		header.append(getTextForProperty("componentimpact.report.component"));
		header.append(",");
		header.append(getTextForProperty("componentimpact.datasettings"));
		header.append(",");
		header.append(getTextForProperty("componentimpact.container"));
		header.append(",");
		header.append(getTextForProperty("componentimpact.structure"));
		header.append(",");
		header.append(getTextForProperty("componentimpact.properties"));
		header.append(",");
		header.append(getTextForProperty("componentimpact.component"));
		header.append(",");
		header.append(getTextForProperty("componentimpact.structure"));
		header.append(",");
		header.append(getTextForProperty("componentimpact.properties"));
		header.append(",");
		header.append(getTextForProperty("componentimpact.style"));
		header.append(",");
		header.append(getTextForProperty("componentimpact.type"));
		header.append("\n");
		return header.toString();
	}

	/**
	 * Method use to create the csv data for ComponenImpactCSV.
	 * @param data
	 * @return String
	 */
	private static String getComponentImapctCsvData(ComponentDataSet data) {
		StringBuilder body = new StringBuilder();
		ComponentDataColumn componentImpactColumn = null;
		for (ComponentDataRecord dataRecord : data.getDataRecords()) {
			// Column 0 is skipped. Columns 4 to 7, 9 and 10 hold formatted cells that refer to
			// state images, and these are converted to text. Every other column is written as its
			// original value with commas replaced by "-". Column 12 ends the row.
			for (int i = 1; i < dataRecord.getDataColumns().size(); i++) {
				componentImpactColumn = dataRecord.getDataColumn(i);
				switch (i) {
				case 4:
					body.append(getCSVDisconnectStateText(componentImpactColumn.getFormattedValue()) + ",");
					break;
				case 5:
					body.append(getCSVDisconnectStateText(componentImpactColumn.getFormattedValue()) + ",");
					break;	
				case 6:
					body.append(getCSVDisconnectStateText(componentImpactColumn.getFormattedValue()) + ",");
					break;	
				case 7:
					body.append(getCSVDisconnectStateText(componentImpactColumn.getFormattedValue()) + ",");
					break;	
				case 9:
					body.append(getCSVDisconnectStateText(componentImpactColumn.getFormattedValue()) + ",");
					break;	
				case 10:
					body.append(getCSVDisconnectStateText(componentImpactColumn.getFormattedValue()) + ",");
					break;				
				case 12:
					body.append(componentImpactColumn.getOriginalValue().replaceAll(",", "-") + "\n");
					break;
				default:
					body.append(componentImpactColumn.getOriginalValue().replaceAll(",", "-") + ",");
					break;
				}
			}
		}
		return body.toString();
	}

	/**
	 * Method use to get disconnecd state text to place in csv.
	 * @param value
	 * @return String
	 */
	private static String getCSVDisconnectStateText(String value) {
		// The checks run in this order, and the first image name found inside the value decides
		// the text. A value containing none of the names becomes an empty cell, and a null value
		// throws NullPointerException.
		if (value.contains(INHERITED_IMAGE_NAME)) {
			return getTextForProperty("style.general.upstream.setting.same.inherited");

		} else if (value.contains(NOT_INHERITED_IMAGE_NAME)) {
			return getTextForProperty("style.general.upstream.setting.same.notinherited");
		} else if (value.contains(DIFFERENT_IMAGE_NAME)) {
			return getTextForProperty("style.general.upstream.setting.different");
		} else if (value.contains(NOT_APPLICABLE_IMAGE_NAME)) {
			return getTextForProperty("style.general.upstream.setting.na");
		}
		return "";
	}
	
	/**
	 * Only double quotes are changed, each becoming the entity &#34;, and all other characters
	 * pass through unchanged. Null is returned as null.
	 */
	public static String escape(String strHTML){
	    if( strHTML != null ) {
	        if( strHTML.indexOf("\"") >= 0 ) {
	            strHTML =strHTML.replaceAll("\"", "&#34;");
	        }
	    }
	    return strHTML;
	}
}
