/*
 * Compares a component's stored settings with a base: either the underlying component or the
 * underlying style. It then either writes a numeric disconnect state through a named update query
 * or returns the itemised differences for display. Both public entry points read the report
 * component, component and style XML from widget property blobs. They then call the structure,
 * container, data and property comparators. Each isXxxSame wrapper only checks whether the
 * matching getXxxDifferences list is empty. Property comparison depends on widget type: Grid and
 * Raw XML are parsed into model objects and resolved against their style before diffing, and every
 * other type is merged as Style objects.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.utility;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.utility.BlobHelper;
import com.tordanor.vrs3.core.ejb3.db.EntityFieldQuery;
import com.tordanor.vrs3.core.ejb3.db.EntityKeyValueQuery;
import com.tordanor.vrs3.core.ejb3.db.EntityQuery;
import com.tordanor.vrs3.core.ejb3.entity.Entity;
import com.tordanor.vrs3.core.ejb3.entity.EntityFieldValue;
import com.tordanor.vrs3.core.ejb3.entity.EntityKeyValue;
import com.tordanor.vrs3.dgs.ejb3.entity.Dst;
import com.tordanor.vrs3.reportdefinition.biz.data.CompImpactDiffData;
import com.tordanor.vrs3.reportdefinition.biz.data.GridColumn;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs3.reportdefinition.biz.data.GridGroup;
import com.tordanor.vrs3.reportdefinition.biz.data.GridRow;
import com.tordanor.vrs3.reportdefinition.biz.data.RawComponent;
import com.tordanor.vrs3.reportdefinition.ejb3.db.CompDstColMapQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.db.ComponentDefinitionOverrideRSTValuesQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.db.ComponentEntitiesQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.CompDstColMap;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.CompDstColMapId;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ComponentDefinition;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ComponentDefinitionOverrideRSTValues;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ComponentEntities;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ComponentEntitiesId;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.RstFieldDefinition;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.Widget;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;
import com.tordanor.vrs3.reportdefinition.util.GridComponentContentHandler;
import com.tordanor.vrs3.reportdefinition.util.GridUtility;
import com.tordanor.vrs3.reportdefinition.util.RawComponentContentHandler;
import com.tordanor.vrs3.reportdefinition.util.RawComponentUtility;
import com.tordanor.vrs3.rg2.model.style.Style;
import com.tordanor.vrs3.rg2.processing.StyleProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.xml.parsers.SAXParser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stateless static helper apart from the two static fields below, so every method can be called
 * without an instance and each call works only on the arguments it is given.
 */
public class UpdateComponentImpactHelper {
	
	/**	Log */
    private static Log logManager = LogFactory.getLog(UpdateComponentImpactHelper.class);
    
    /**
     * Passed to StyleProcessor.getStyle only by getGridComponent and getRawComponent; every other
     * StyleProcessor call in this class uses the three-argument overload without it. The shown
     * code never assigns it.
     */
    protected static SAXParser cachedSAXParser;

	/**
	 * Convenience overload for a plain component: there is no base definition and no report
	 * widget, and reportComponent and linkedToComponent are false. It therefore always takes the
	 * getComponentDisconnectedState branch and compares componentXML with styleXML. compWidget
	 * must be non-null, because widgetType is read from it when there is no report widget.
	 */
	public static void updateDisconnectStateForComponent(int tid,
			ComponentDefinition component, EntityManager entityManager,
			Widget compWidget, Widget styleWidget) {
		updateDisconnectStateForComponent(tid, component, null, false, false, entityManager, null, compWidget, styleWidget);
	}

    /**
     * This method update the disconnected state of the specified component as follows:
     * 
     * Not all inherited??
     * 		See if the properties are same
     * 			For grids, structure should also be same
     * 			See if data settings are same
     *			See if Container settings are same (for report components linked to a component only)
     * 
     * @param tid tenant ID
     * @param component The Component definition object
     * @param baseComponentDefinition the component definition the report component is compared with
     * @param reportComponent whether the component is a report component
     * @param linkedToComponent whether the report component is linked to a component
     * @param entityManager	EntityManager
     * @param reportCompWidget report component widget
     * @param compWidget component widget
     * @param styleWidget style widget
     */
    public static void updateDisconnectStateForComponent(int tid, ComponentDefinition component, 
    		ComponentDefinition baseComponentDefinition, boolean reportComponent, boolean linkedToComponent, EntityManager entityManager, Widget reportCompWidget, Widget compWidget, Widget styleWidget) {
    	// Read before the try block so the catch can put the id in its warning; a null component
    	// or id therefore fails outside the catch.
    	long componentId = component.getId().getComponentDefinitionId();
		String reportComponentXML = null;
		String componentXML = null;
		String styleXML = null;
		try {
			// get XMLs
			if (reportCompWidget != null) {
				// extractBytes returns an Object that is cast to String; a failed cast lands in
				// the catch at the end and is only logged.
				reportComponentXML = BlobHelper.extractBytes(reportCompWidget.getPropertiesBlob());	
			}
			if (compWidget != null) {
				componentXML = BlobHelper.extractBytes(compWidget.getPropertiesBlob());	
			}
			if (styleWidget != null) {
	    		styleXML = BlobHelper.extractBytes(styleWidget.getPropertiesBlob());
			}

    		// Is all inherited?
			String widgetType = reportCompWidget != null ? reportCompWidget.getWidgetName() : compWidget.getWidgetName();
    		// When every property is inherited, the property comparison is skipped and treated as
    		// same. The state helpers still receive isAllInherited separately.
    		boolean isAllInherited = ComponentImpactHelper.isAllInherited(tid, widgetType, reportComponent, reportComponentXML, componentXML, styleXML);
    		// Widget names are matched literally and case-sensitively, so any other spelling takes
    		// the non-grid paths throughout this class.
    		boolean isGrid = "Grid".equals(widgetType);
    		boolean isTemplateData = "TemplateData".equals(widgetType);
    		// Stays false for non-grid widgets; the state helpers also receive isGrid, so they can
    		// tell "not a grid" apart from "grid with a different structure".
    		boolean isGridStructureSame = false;
    		if (isGrid) {
    			// Is grid structure same? - only for grid
    			isGridStructureSame = isStructureSame(tid, reportComponent, linkedToComponent, reportComponentXML, componentXML, styleXML);
    		}
			// Is properties Same?
    		boolean isPropertiesSame = isAllInherited ? true : isPropertiesSame(tid, widgetType, reportComponent, linkedToComponent, reportComponentXML, componentXML, styleXML, false);
    		logManager.debug("isAllInherited=" + isAllInherited + " widgetType=" + widgetType);
    		logManager.debug("isGridStructureSame=" + isGridStructureSame);
    		logManager.debug("isPropertiesSame=" + isPropertiesSame);
    		
    		// Set state
			long disconnectState = 0L;
			// Only a report component linked to a component gets the data and container checks.
			// Both read baseComponentDefinition, so that argument must be set in this case; the
			// convenience overload never reaches here because it passes false.
			if (reportComponent && linkedToComponent) {
				// Is data settings same?
				boolean isDataSettingsSame = isDataSame(tid, entityManager, component, baseComponentDefinition, widgetType);
				logManager.debug("isDataSettingsSame=" + isDataSettingsSame);
				// The container check compares only the language codes of the two definitions.
				boolean containerPropsMatch = isContainerSame(tid, entityManager, component, baseComponentDefinition);
				disconnectState = ComponentImpactHelper.getReportComponentDisconnectedState(isAllInherited, isPropertiesSame, isGrid, isGridStructureSame, linkedToComponent, containerPropsMatch, isDataSettingsSame, isTemplateData);
			} else {
				// Used for plain components and for report components linked only to a style; data
				// and container settings do not affect their state.
				disconnectState = ComponentImpactHelper.getComponentDisconnectedState(isAllInherited, isPropertiesSame, isGrid, isGridStructureSame, isTemplateData);
			}

			// update state
			Query updateQuery = entityManager.createNamedQuery("Component.updateDisconnectState");
			// The state row is addressed by tenant id and component definition id, so the same
			// component id under another tenant is not touched.
			updateQuery.setParameter("disconnectState", disconnectState);
			updateQuery.setParameter("tid", tid);
			updateQuery.setParameter("componentDefinitionId", componentId);
			int rows = updateQuery.executeUpdate();	

			// Zero or several updated rows only produce a warning; nothing is thrown and nothing
			// is undone here.
			if (rows != 1) {
				logManager.warn("Warning updating disconnect state for component id "+componentId+" Rows updated is "+rows+" expected 1.");
			}
			
 		} catch (Exception ex) {
 			// Every exception, including VermilionFatalException from the comparators, is
 			// swallowed. If it happens before executeUpdate, the stored state stays as it was and
 			// the caller is not told.
 			logManager.warn("Error updating disconnect state for component id "+componentId+" Error Message : "+ex.getMessage());
 		}			
    }
    
    
    /**
     * Extracts the same three XMLs as updateDisconnectStateForComponent, then returns only the
     * category picked by differenceType. On any failure it returns whatever list was assigned so
     * far, which is the empty initial list if no comparator finished.
     */
    public static List<CompImpactDiffData> getDifferences(int tid, String userUnit, ComponentDefinition component, 
    		ComponentDefinition baseComponentDefinition, boolean reportComponent, boolean linkedToComponent, EntityManager entityManager, Widget reportCompWidget, Widget compWidget, Widget styleWidget, int differenceType) {
		String reportComponentXML = null;
		String componentXML = null;
		String styleXML = null;
    	// Kept only for the warning message in the catch block.
    	long componentId = component.getId().getComponentDefinitionId();
    	// Starts empty so that a failure before any comparator returns still gives the caller a
    	// non-null list.
    	List<CompImpactDiffData> differences = new ArrayList<CompImpactDiffData>();
		try {
			// get XMLs
			if (reportCompWidget != null) {
				reportComponentXML = BlobHelper.extractBytes(reportCompWidget.getPropertiesBlob());	
			}
			if (compWidget != null) {
				componentXML = BlobHelper.extractBytes(compWidget.getPropertiesBlob());	
			}
			if (styleWidget != null) {
	    		styleXML = BlobHelper.extractBytes(styleWidget.getPropertiesBlob());
			}

			String widgetType = reportCompWidget != null ? reportCompWidget.getWidgetName() : compWidget.getWidgetName();
    		
			// Example: differenceType 4 returns only data-setting differences. Any value other
			// than 2 to 5, such as 0 or 1, falls to the default property comparison with
			// sameNotInherited false.
			switch (differenceType) {
			case 2:
				differences = getStructureDifferences(tid, reportComponent, linkedToComponent, reportComponentXML, componentXML, styleXML);
				break;
			case 3:
				differences = getContainerDifferences(tid, entityManager, component, baseComponentDefinition);
				break;
			case 4:
				differences = getDataDifferences(tid, entityManager, component, baseComponentDefinition, widgetType);
				break;
			case 5:
				// Not inherited true
				differences = getPropertiesDifferences(tid, userUnit, widgetType, reportComponent, linkedToComponent, reportComponentXML, componentXML, styleXML, true);
				break;
			default:
				// Not inherited false
				differences = getPropertiesDifferences(tid, userUnit, widgetType, reportComponent, linkedToComponent, reportComponentXML, componentXML, styleXML, false);
				break;
			}
			
			
 		} catch (Exception ex) {
 			// Writes the stack trace to standard error as well as logging a warning, then falls
 			// through to return the partial or empty list.
 			ex.printStackTrace();
 			logManager.warn("Error getting style differences for component id "+componentId+" Error Message : "+ex.getMessage());
 		}
		return differences;
    }
    
    

	/******************************************
	***** STRUCTURE **************************
	******************************************/

    public static boolean isStructureSame(int tid, boolean reportComponent, boolean linkedToComponent, String reportComponentXML, String componentXML, String styleXML) throws VermilionFatalException {
    	// True only when no row, group or column difference is found; any exception from parsing
    	// propagates to the caller.
    	List<CompImpactDiffData> diffs = getStructureDifferences(tid, reportComponent, linkedToComponent, reportComponentXML, componentXML, styleXML);
    	return diffs.size() == 0;
    }
    
    /**
     * This method gets the differences between the structure of the supplied grids.
     * 
     * @param tid tenant ID
     * @param reportComponent whether the component is a report component
     * @param linkedToComponent whether the report component is linked to a component
     * @param reportComponentXML report component XML
     * @param componentXML component XML
     * @param styleXML style XML
     * @return List<CompImpactDiffData> the structure differences, empty if the structure of the supplied grids is same
     * @throws VermilionFatalException if any error occur
     */
	public static List<CompImpactDiffData> getStructureDifferences(int tid, boolean reportComponent, boolean linkedToComponent, String reportComponentXML, String componentXML, String styleXML) throws VermilionFatalException {
		// Collects row, group and, for linked report components, column differences. Each entry's
		// two values say whether the item is present on the compared grid and on the base grid.
		List<CompImpactDiffData> differences = new ArrayList<CompImpactDiffData>();

		// A report component's grid is compared with the component's grid; a plain component's
		// grid is compared with its style's grid.
		GridComponent grid = getGridComponent(tid, reportComponent ? reportComponentXML : componentXML);
		GridComponent baseGrid = getGridComponent(tid, reportComponent ? componentXML : styleXML);
	
	    // LinkedHashSet keeps insertion order, so differences are reported in row-type order;
	    // identical description strings collapse into one entry.
	    Set<String> gridRowSet = new LinkedHashSet<String>();
	    Set<String> baseGridRowSet = new LinkedHashSet<String>();
	    
	    // compare the number of row types
	    int rowTypeNumber;
		// Each key has the form "<description> row <n>/refSeqNo=<seq>". The compared grid uses the
		// row's reference sequence number and the base grid uses its own sequence number. A row
		// therefore matches exactly when it points at the base row in the same position.
		for (String rowType : GridComponent.ROW_TYPE_LIST) {
			if (rowType.equals("GroupHeader") || rowType.equals("GroupTotal")) {
		    	for (GridGroup gridGroup : grid.getGridGroups()) {
		    		// The number restarts at 1 for every group level and the level is not part of
		    		// the key. Header rows of two levels are told apart only by their sequence
		    		// numbers.
		    		rowTypeNumber = 1;
		    		for (GridRow row : grid.getGridRows(rowType, gridGroup.getGroupLevel())) {
		    			gridRowSet.add(row.getRowTypeDescription() + " row "+rowTypeNumber+"/refSeqNo="+row.getRefSeqNo());
		    			rowTypeNumber++;
		    		}
		    	}
		    	
				for (GridGroup gridGroup : baseGrid.getGridGroups()) {
					rowTypeNumber = 1;
					for(GridRow row : baseGrid.getGridRows(rowType, gridGroup.getGroupLevel())) {
		    			baseGridRowSet.add(row.getRowTypeDescription() + " row "+rowTypeNumber+"/refSeqNo="+row.getSeqNo());
		    			rowTypeNumber++;
					}
				}
			} else {
				// Row types other than group header and total are numbered 1..n over the whole
				// grid.
				rowTypeNumber = 1;
				for (GridRow row : grid.getGridRows(rowType)) {
					gridRowSet.add(row.getRowTypeDescription() + " row "+rowTypeNumber+"/refSeqNo="+row.getRefSeqNo());
					rowTypeNumber++;
				}
				
				rowTypeNumber = 1;				
				for (GridRow row : baseGrid.getGridRows(rowType)) {
	    			baseGridRowSet.add(row.getRowTypeDescription() + " row "+rowTypeNumber+"/refSeqNo="+row.getSeqNo());
	    			rowTypeNumber++;
				}
			}
		}

		// Holds the "/refSeqNo=..." suffixes already reported in the equal-size case.
		ArrayList<String> tempList = new ArrayList<String>();
		// check to see which row is not present
		for (String rowDesc : gridRowSet) {
			// Equal row counts: a row missing from the base is reported as present on both sides,
			// meaning the row exists but does not line up. Later rows with an already reported
			// suffix are reported too. Example: grid "Header row 1/refSeqNo=5" against base
			// "Header row 1/refSeqNo=7" gives one difference, "Header row 1".
			if (baseGridRowSet.size() == gridRowSet.size()) {
				// lastIndexOf keeps the slash, so "Detail row 2/refSeqNo=9" yields "/refSeqNo=9".
				String temp = rowDesc.substring(rowDesc.lastIndexOf("/"));
				if(!baseGridRowSet.contains(rowDesc) || tempList.contains(temp)) {
					tempList.add(temp);
					differences.add(new CompImpactDiffData(ComponentImpactHelper.STRUCTURE_DIFFERENCE_TEXT, ComponentImpactHelper.STRUCTURE_ROW+rowDesc.substring(0, rowDesc.lastIndexOf("/")), ComponentImpactHelper.STRUCTURE_ROW_PRESENT, ComponentImpactHelper.STRUCTURE_ROW_PRESENT));
				}
			} else if (baseGridRowSet.size() < gridRowSet.size()) {
				if (!baseGridRowSet.contains(rowDesc)) {
					differences.add(new CompImpactDiffData(ComponentImpactHelper.STRUCTURE_DIFFERENCE_TEXT, ComponentImpactHelper.STRUCTURE_ROW+rowDesc.substring(0, rowDesc.lastIndexOf("/")), ComponentImpactHelper.STRUCTURE_ROW_PRESENT, ComponentImpactHelper.STRUCTURE_ROW_NOT_PRESENT));
				}
			}
		}

		// Reused to hold the compared grid's descriptions with the sequence suffix cut off.
		tempList.clear();
		// Extra base rows are matched by description and position only, ignoring sequence numbers.
		// Example: the grid has "Detail row 1" and the base has "Detail row 1" and "Detail row 2",
		// so only "Detail row 2" is reported, as present only in the base.
		if (baseGridRowSet.size() > gridRowSet.size()) {
			for (String gridRowDesc : gridRowSet) {
				tempList.add(gridRowDesc.substring(0, gridRowDesc.lastIndexOf("/")));
			}
			for (String rowDesc : baseGridRowSet) {
				rowDesc = rowDesc.substring(0, rowDesc.lastIndexOf("/"));
				if(!tempList.contains(rowDesc)) {
					differences.add(new CompImpactDiffData(ComponentImpactHelper.STRUCTURE_DIFFERENCE_TEXT, ComponentImpactHelper.STRUCTURE_ROW+rowDesc, ComponentImpactHelper.STRUCTURE_ROW_NOT_PRESENT, ComponentImpactHelper.STRUCTURE_ROW_PRESENT));
				}
			}
		}
		
		// Groups are compared only by level number, in both directions, so a level that exists on
		// each side but was reordered is not a difference.
		Set<String> gridGroupsSet = new LinkedHashSet<String>();
		Set<String> baseGridGroupsSet = new LinkedHashSet<String>();
		for (GridGroup gridGroup : grid.getGridGroups()) {
			gridGroupsSet.add("Level "+gridGroup.getGroupLevel());
		}
		for (GridGroup gridGroup : baseGrid.getGridGroups()) {
			baseGridGroupsSet.add("Level "+gridGroup.getGroupLevel());
		}
		
		for (String groupDesc : gridGroupsSet) {
			if(!baseGridGroupsSet.contains(groupDesc)) {
				differences.add(new CompImpactDiffData(ComponentImpactHelper.STRUCTURE_DIFFERENCE_TEXT, ComponentImpactHelper.STRUCTURE_GROUP+groupDesc, ComponentImpactHelper.STRUCTURE_GROUP_PRESENT, ComponentImpactHelper.STRUCTURE_GROUP_NOT_PRESENT));
			}
		}
		for (String groupDesc : baseGridGroupsSet) {
			if(!gridGroupsSet.contains(groupDesc)) {
				differences.add(new CompImpactDiffData(ComponentImpactHelper.STRUCTURE_DIFFERENCE_TEXT, ComponentImpactHelper.STRUCTURE_GROUP+groupDesc, ComponentImpactHelper.STRUCTURE_GROUP_NOT_PRESENT, ComponentImpactHelper.STRUCTURE_GROUP_PRESENT));
			}
		}

		// compare the number of columns
		if (reportComponent && linkedToComponent) {
		    Set<String> gridColumnSet = new LinkedHashSet<String>();
		    Set<String> baseColumnSet = new LinkedHashSet<String>();
		    for (GridColumn gridColumn : grid.getGridColumns()) {
		    	gridColumnSet.add("Column "+gridColumn.getColNum());
		    }
		    for (GridColumn gridColumn : baseGrid.getGridColumns()) {
		    	baseColumnSet.add("Column "+gridColumn.getColNum());
		    }
			for (String colDesc : gridColumnSet) {
				if(!baseColumnSet.contains(colDesc)) {
					differences.add(new CompImpactDiffData(ComponentImpactHelper.STRUCTURE_DIFFERENCE_TEXT, ComponentImpactHelper.STRUCTURE_COL+colDesc, ComponentImpactHelper.STRUCTURE_COL_PRESENT, ComponentImpactHelper.STRUCTURE_COL_NOT_PRESENT));
				}
			}
			for (String colDesc : baseColumnSet) {
				if(!gridColumnSet.contains(colDesc)) {
					differences.add(new CompImpactDiffData(ComponentImpactHelper.STRUCTURE_DIFFERENCE_TEXT, ComponentImpactHelper.STRUCTURE_COL+colDesc, ComponentImpactHelper.STRUCTURE_COL_NOT_PRESENT, ComponentImpactHelper.STRUCTURE_COL_PRESENT));
				}
			}
	    }
	    
        // The logged count covers rows, groups and columns together.
        logManager.debug("getStructureDifferences() returned " +differences.size());

        return differences;
	}

	
	/******************************************
	***** CONTAINER **************************
	******************************************/

	/**
	 * This method gets the differences between the container properties of a component and a base component so we can update disconnect state when comparing a report component
	 * to the underlying output component.
	 * 
	 * @param tid
	 * @param entityManager
	 * @param comp
	 * @param baseComp
	 * @return List<CompImpactDiffData>
	 */
    public static List<CompImpactDiffData> getContainerDifferences(int tid, EntityManager entityManager, ComponentDefinition comp, ComponentDefinition baseComp) {
        // Only the language code is compared. The component's code must be non-null because equals
        // is called on it. Both sides of a difference show the tenant's "language_desc" text for
        // each code, not the raw codes.
        List<CompImpactDiffData> differences = new ArrayList<CompImpactDiffData>();

    	// language is only property
    	if (!comp.getLanguageCode().equals(baseComp.getLanguageCode())) {
    		EntityFieldQuery entityFieldQuery = new EntityFieldQuery(entityManager);
    		// One lookup per side is made only when the codes differ, so equal languages cost no
    		// query.
    		EntityFieldValue value = entityFieldQuery.findLanguageEntityValueByLanguageCodeAndFieldName(tid, comp.getLanguageCode(), "language_desc");
    		EntityFieldValue valueOrig = entityFieldQuery.findLanguageEntityValueByLanguageCodeAndFieldName(tid, baseComp.getLanguageCode(), "language_desc");
    		differences.add(new CompImpactDiffData(ComponentImpactHelper.CONTAINER_DIFFERENCE_TEXT, ComponentImpactHelper.CONTAINER_LANGUAGE, value.getValueUn(), valueOrig.getValueUn()));
    	}        
        return differences;
    }

    /**
     * This method check to see if the container properties of the supplied components are same.
     * 
     * @param tid tenant ID
     * @param entityManager	entity manager
     * @param comp component
     * @param baseComp base component
     * @return boolean Return true if the container properties of the supplied components are same and vice versa
     */
    public static boolean isContainerSame(int tid, EntityManager entityManager, ComponentDefinition comp, ComponentDefinition baseComp) {
    	// Equivalent to "language codes are equal", since language is the only container
    	// difference produced.
    	List<CompImpactDiffData> diffs = getContainerDifferences(tid, entityManager, comp, baseComp);
    	// only diff is language 
    	return diffs.size() == 0;
    }

    
	/******************************************
	***** DATA *******************************
	******************************************/

    /**
     * This method check to see if the data settings of the supplied components are same.
     * 
     * @param tid tenant ID
     * @param entityManager	entity manager
     * @param component component
     * @param baseComponentDefinition base component
     * @param widgetType output type
     * @return boolean Return true if the data settings of the supplied components are same and vice versa
     * @throws VermilionFatalException if any error occur
     */
	public static boolean isDataSame(int tid, EntityManager entityManager, ComponentDefinition component, ComponentDefinition baseComponentDefinition, String widgetType) throws VermilionFatalException {
		// True when getDataDifferences finds nothing; query failures propagate as
		// VermilionFatalException.
		List<CompImpactDiffData> diffs = getDataDifferences(tid, entityManager, component, baseComponentDefinition, widgetType);
        return diffs.size() == 0;
	}
	
	/**
	 * This method gets the differences between the data settings of a component and a base component.
	 * 
	 * @param tid - tenant ID
	 * @param entityManager - entity manager
	 * @param comp - component entity
	 * @param baseComp - base component entity
	 * @param widgetType - output type
	 * @return List<CompImpactDiffData> - empty if the data settings are same.
	 * @throws VermilionFatalException
	 */
    public static List<CompImpactDiffData> getDataDifferences(int tid, EntityManager entityManager, ComponentDefinition comp, ComponentDefinition baseComp, String widgetType) throws VermilionFatalException {
    	// Compares the template data tag, the data source, override result-set values, the
    	// external processing class, column mappings (not for grids) and pre-set entity values.
    	// Each finding becomes one entry whose two values are the component's and the base's text.
    	List<CompImpactDiffData> differences = new ArrayList<CompImpactDiffData>();
		// This id and the base id below key every override, mapping and entity lookup.
		long componentId = comp.getId().getComponentDefinitionId();
		boolean isTemplateData = "TemplateData".equals(widgetType);
		boolean isText = "Text".equals(widgetType);
		boolean isGrid = "Grid".equals(widgetType);
		
		// The rest of the method branches on which of the two definitions has an associated DST.
		Dst compDst = comp.getAssociatedDst();
		Dst baseCompDst = baseComp.getAssociatedDst();
		if (isTemplateData) {
			logManager.debug("component.getTemplateDataTag()= "+comp.getTemplateDataTag());
			logManager.debug("baseComponentDefinition.getTemplateDataTag()= "+baseComp.getTemplateDataTag());
	        // The tag is compared only when the component's tag is non-null; a null tag on the
	        // component side adds nothing.
	        if (comp.getTemplateDataTag() != null && !comp.getTemplateDataTag().equals(baseComp.getTemplateDataTag())) {
	        	differences.add(new CompImpactDiffData(ComponentImpactHelper.DATA_DIFFERENCE_TEXT, ComponentImpactHelper.TEMPLATE_DATA_TAG, comp.getTemplateDataTag(), baseComp.getTemplateDataTag()));
	        }
		}
		
		// Exactly one side has a DST: a single data-source difference is added, with "" for the
		// missing side. When neither has one, only the template tag can produce a difference.
		if (compDst == null && baseCompDst != null || compDst != null && baseCompDst == null) {
			if (compDst != null) {
				differences.add(new CompImpactDiffData(ComponentImpactHelper.DATA_DIFFERENCE_TEXT, ComponentImpactHelper.DATA_SOURCE, compDst.getDstName(), ""));
			} else {
				differences.add(new CompImpactDiffData(ComponentImpactHelper.DATA_DIFFERENCE_TEXT, ComponentImpactHelper.DATA_SOURCE, "", baseCompDst.getDstName()));
			}
		} else if (compDst != null && baseCompDst != null) {
			// The same DST runs the detailed checks below; different DSTs produce a single
			// data-source difference naming both.
			if (compDst.getId().getDstId() == baseCompDst.getId().getDstId()) {
								
				long baseComponentId = baseComp.getId().getComponentDefinitionId();
				
				// check if override rst values exists
				ComponentDefinitionOverrideRSTValuesQuery componentDefinitionOverrideRSTValuesQuery = new ComponentDefinitionOverrideRSTValuesQuery(tid, entityManager);
				// Override values are compared first by presence, then by the stored result-set
				// text when both exist.
				ComponentDefinitionOverrideRSTValues componentOverrideRSTValues = componentDefinitionOverrideRSTValuesQuery.getReference(tid, componentId);
				ComponentDefinitionOverrideRSTValues baseComponentOverrideRSTValues  = componentDefinitionOverrideRSTValuesQuery.getReference(tid, baseComponentId);
				if(componentOverrideRSTValues != null && baseComponentOverrideRSTValues == null) {
		        	differences.add(new CompImpactDiffData(ComponentImpactHelper.DATA_DIFFERENCE_TEXT, ComponentImpactHelper.OVERRIDE_DATA_VALUES, ComponentImpactHelper.OVERRIDE_DATA_VALUES_PRESENT, ComponentImpactHelper.OVERRIDE_DATA_VALUES_NOT_PRESENT));
				} else if(componentOverrideRSTValues == null && baseComponentOverrideRSTValues != null) {
		        	differences.add(new CompImpactDiffData(ComponentImpactHelper.DATA_DIFFERENCE_TEXT, ComponentImpactHelper.OVERRIDE_DATA_VALUES, ComponentImpactHelper.OVERRIDE_DATA_VALUES_NOT_PRESENT, ComponentImpactHelper.OVERRIDE_DATA_VALUES_PRESENT));
				} else if(componentOverrideRSTValues != null && baseComponentOverrideRSTValues != null) {
					String compValues = componentOverrideRSTValues.getResultSetValues();
					if(compValues == null || !compValues.equals(baseComponentOverrideRSTValues.getResultSetValues())) {
			        	differences.add(new CompImpactDiffData(ComponentImpactHelper.DATA_DIFFERENCE_TEXT, ComponentImpactHelper.OVERRIDE_DATA_VALUES, ComponentImpactHelper.OVERRIDE_DATA_VALUES_PRESENT, ComponentImpactHelper.OVERRIDE_DATA_VALUES_PRESENT));
					}
				}
	
				// Null is normalised to "", so a null class and an empty class compare equal and
				// equals never sees null.
				String esProcessingClass = comp.getESProcessingClass() == null ? "" : comp.getESProcessingClass();
				String baseEsProcessingClass = baseComp.getESProcessingClass() == null ? "" : baseComp.getESProcessingClass();
	
				// check to see if the external processing class has changed
		    	if(!esProcessingClass.equals(baseEsProcessingClass)) {
		        	differences.add(new CompImpactDiffData(ComponentImpactHelper.DATA_DIFFERENCE_TEXT, ComponentImpactHelper.DST_PROCESSING_CLASS, esProcessingClass, baseEsProcessingClass));
		    	}
				
				// For grid the column mappings are not checked
		    	if (!isGrid) {
					// check column mappings for all other output types
					CompDstColMapQuery compDstColMapQuery = new CompDstColMapQuery(tid, entityManager);
					List<CompDstColMap> componentDstColMapping = compDstColMapQuery.findByComponentDefinitionId(tid, componentId);
					List<CompDstColMap> baseCompDstColMapping = compDstColMapQuery.findByComponentDefinitionId(tid, baseComponentId);
					
					// If either query returns null, column mappings are not compared at all.
					if (componentDstColMapping != null && baseCompDstColMapping != null) {
						HashMap<Long, CompDstColMap> compDstColHashMap = new HashMap<Long, CompDstColMap>();
						HashMap<Long, CompDstColMap> baseCompDstColHashMap = new HashMap<Long, CompDstColMap>();				
						
						for(int index = 0; index < componentDstColMapping.size(); index++){
							CompDstColMap compDstColMap = componentDstColMapping.get(index);
							// TemplateData mappings are keyed by RST field id, all others by the
							// column-map flag. A second mapping with the same key replaces the
							// first in the map, so only one mapping per key is compared.
							compDstColHashMap.put(isTemplateData ? compDstColMap.getId().getRstFieldId() : compDstColMap.getId().getColMapFlagFg(), compDstColMap);
						}
						
						for(int index = 0; index < baseCompDstColMapping.size(); index++){
							CompDstColMap baseCompDstColMap = baseCompDstColMapping.get(index);
							baseCompDstColHashMap.put(isTemplateData ? baseCompDstColMap.getId().getRstFieldId() : baseCompDstColMap.getId().getColMapFlagFg(), baseCompDstColMap);
						}
						
						// Keys on both sides are compared on mapped RST field, preferred name and
						// format. For TemplateData the key is the field id, so there only the name
						// and format can differ.
						for (Long colMapKey : compDstColHashMap.keySet()) {
							if(baseCompDstColHashMap.containsKey(colMapKey)) {
								CompDstColMap compDstColMap = compDstColHashMap.get(colMapKey);
								CompDstColMapId compDstColMapId = compDstColMap.getId();
								
								CompDstColMap baseCompDstColMap = baseCompDstColHashMap.get(colMapKey);
								CompDstColMapId baseCompDstColMapId = baseCompDstColMap.getId();
								
								// equals is called on the component side's preferred name and
								// format, so those must be non-null for mappings that share a key.
								if (compDstColMapId.getRstFieldId().longValue() != baseCompDstColMapId.getRstFieldId().longValue() || !compDstColMap.getPrefColNm().equals(baseCompDstColMap.getPrefColNm()) || !compDstColMap.getFormatNm().equals(baseCompDstColMap.getFormatNm())) {
									String value = getColumnDifferenceText(compDstColMap, compDstColMapId, isText, isTemplateData);
									String valueOrig = getColumnDifferenceText(baseCompDstColMap, baseCompDstColMapId, isText, isTemplateData);
						        	differences.add(new CompImpactDiffData(ComponentImpactHelper.DATA_DIFFERENCE_TEXT, ComponentImpactHelper.COLUMN_MAPPINGS, value, valueOrig));
					            }
							} else {
								// not present in base
								CompDstColMap compDstColMap = compDstColHashMap.get(colMapKey);
								CompDstColMapId compDstColMapId = compDstColMap.getId();
								String value = getColumnDifferenceText(compDstColMap, compDstColMapId, isText, isTemplateData);
					        	differences.add(new CompImpactDiffData(ComponentImpactHelper.DATA_DIFFERENCE_TEXT, ComponentImpactHelper.COLUMN_MAPPINGS, value, ""));
							}
						}

						// Second pass reports keys that exist only in the base, with an empty
						// component value.
						for (Long colMapKey : baseCompDstColHashMap.keySet()) {
							if(!compDstColHashMap.containsKey(colMapKey)) {
								// not present in comp
								CompDstColMap baseCompDstColMap = baseCompDstColHashMap.get(colMapKey);
								CompDstColMapId baseCompDstColMapId = baseCompDstColMap.getId();
								String valueOrig = getColumnDifferenceText(baseCompDstColMap, baseCompDstColMapId, isText, isTemplateData);
					        	differences.add(new CompImpactDiffData(ComponentImpactHelper.DATA_DIFFERENCE_TEXT, ComponentImpactHelper.COLUMN_MAPPINGS, "", valueOrig));
							}
						}					
					}
		    	}
				
			    // Check Entities
			    ComponentEntitiesQuery componentEntitiesQuery = new ComponentEntitiesQuery(tid, entityManager);
			    // Entities are matched by entity id; a shared entity is reported when the pre-set
			    // row differs. If either list is null, entities are skipped.
			    List<ComponentEntities> componentEntities = componentEntitiesQuery.findAllComponentEntities(tid, componentId);
			    List<ComponentEntities> baseComponentEntities = componentEntitiesQuery.findAllComponentEntities(tid, baseComponentId);
			    if (componentEntities != null && baseComponentEntities != null) {
			    	HashMap<Long, ComponentEntities> compEntitiesMap = new HashMap<Long, ComponentEntities>();
			    	HashMap<Long, ComponentEntities> baseCompEntitiesMap = new HashMap<Long, ComponentEntities>();
			    	for (int index = 0; index < componentEntities.size(); index++) {
						ComponentEntities componentEntity = componentEntities.get(index);
						compEntitiesMap.put(componentEntity.getId().getEntityId(), componentEntity);
					}
					
					for (int index = 0; index < baseComponentEntities.size(); index++) {
						ComponentEntities componentEntity = baseComponentEntities.get(index);
						baseCompEntitiesMap.put(componentEntity.getId().getEntityId(), componentEntity);
					}
					for(Long entityId : compEntitiesMap.keySet()) {
						if(baseCompEntitiesMap.containsKey(entityId)) {
							ComponentEntities componentEntity = compEntitiesMap.get(entityId);
							ComponentEntitiesId componentEntitiesId = componentEntity.getId();
							
							ComponentEntities baseComponentEntity = baseCompEntitiesMap.get(entityId);
							ComponentEntitiesId baseComponentEntitiesId = baseComponentEntity.getId();
							
							// Both row ids are unboxed with longValue, so the comparison is by
							// value and never by reference.
							if(componentEntitiesId.getEntityRowId().longValue() != baseComponentEntitiesId.getEntityRowId().longValue()){
					        	differences.add(new CompImpactDiffData(ComponentImpactHelper.DATA_DIFFERENCE_TEXT, "Pre-set entity values",
					        			getEntityDifferenceValues(tid, entityManager, entityId, componentEntitiesId.getEntityRowId().longValue()),
				    				 	getEntityDifferenceValues(tid, entityManager, entityId, baseComponentEntitiesId.getEntityRowId().longValue())));
							}					
						} else {
							// not present in base
							ComponentEntities componentEntity = compEntitiesMap.get(entityId);
							ComponentEntitiesId componentEntitiesId = componentEntity.getId();
				        	differences.add(new CompImpactDiffData(ComponentImpactHelper.DATA_DIFFERENCE_TEXT, "Pre-set entity values",
					        			getEntityDifferenceValues(tid, entityManager, entityId, componentEntitiesId.getEntityRowId().longValue()),
				    				 	""));
						}
					}
					for(Long entityId : baseCompEntitiesMap.keySet()) {
						if(!compEntitiesMap.containsKey(entityId)) {
							// not present in comp
							ComponentEntities baseComponentEntity = baseCompEntitiesMap.get(entityId);
							ComponentEntitiesId baseComponentEntitiesId = baseComponentEntity.getId();
				        	differences.add(new CompImpactDiffData(ComponentImpactHelper.DATA_DIFFERENCE_TEXT, "Pre-set entity values",
					        			"",
				    				 	getEntityDifferenceValues(tid, entityManager, entityId, baseComponentEntitiesId.getEntityRowId().longValue())));
						}
					}
				}
			} else {
	        	// Both DSTs exist but with different ids; none of the detailed checks run.
	        	differences.add(new CompImpactDiffData(ComponentImpactHelper.DATA_DIFFERENCE_TEXT, ComponentImpactHelper.DATA_SOURCE, compDst.getDstName(), baseCompDst.getDstName()));
			}
		}
        return differences;
    }
	

    /**
     * Returns "<entity name>:<key value text>". For example, an entity named Region whose row key
     * text is North gives "Region:North". Each call runs two queries, so every entity difference
     * costs four lookups.
     */
    public static String getEntityDifferenceValues(int tid, EntityManager entityManager, long entityId, long entityRowId) throws VermilionFatalException {
    	EntityQuery entityQuery = new EntityQuery(entityManager);
    	Entity entity = entityQuery.findById(tid, entityId);
	    EntityKeyValueQuery entityKeyValueQuery = new EntityKeyValueQuery(entityManager);
	    EntityKeyValue entityKeyValue = entityKeyValueQuery.findEntityKeyValuesByEntityRowIdAndEntityId(tid, entityId, entityRowId);
        return entity.getEntityNm()+":"+entityKeyValue.getId().getKeyValueText();
    }

    /**
     * Every format starts with the RST field's system column name followed by ") ". Text widgets
     * add the preferred name, TemplateData adds tag and format, and all other types add the
     * mapping type from the flag plus the preferred name.
     */
    public static String getColumnDifferenceText(CompDstColMap compDstColMap, CompDstColMapId compDstColMapId, boolean isText, boolean isTemplateData) {
        RstFieldDefinition compRstFieldDefinition = compDstColMap.getRstFieldDefinition();
        if (isText) {
			return compRstFieldDefinition.getSystemColumnNm() + ") " + ComponentImpactHelper.SELECTED_PREFERRED_NAME + ":" + compDstColMap.getPrefColNm();
        } else if(isTemplateData){
			return compRstFieldDefinition.getSystemColumnNm()+") "+ComponentImpactHelper.TAG+":"+compDstColMap.getPrefColNm()+" "+ComponentImpactHelper.FORMAT+":"+compDstColMap.getFormatNm();
        } else {
			// Only this branch reads compDstColMapId, using its column-map flag to get the mapping
			// type text.
			return compRstFieldDefinition.getSystemColumnNm() + ") " + ComponentImpactHelper.getMappingType(compDstColMapId.getColMapFlagFg()) + ", " +	ComponentImpactHelper.PREFERRED_NAME + ": " + compDstColMap.getPrefColNm();
        }
    }
	
	
	
	/******************************************
	***** PROPERTIES *************************
	******************************************/
	
    public static boolean isPropertiesSame(int tid, String widgetType, boolean reportComponent, boolean linkedToComponent, String reportComponentXML, String componentXML, String styleXML, boolean sameNotInherited) throws Exception {
    	// The flags choose which XMLs are compared. A linked report component is checked against
    	// its component resolved over the style. A style-linked report component, or a plain
    	// component, is checked directly against the style.
    	boolean isPropertiesSame = false;
    	if (reportComponent) {
    		if (linkedToComponent) {
				//Case 1 -> Linked to Component
    			isPropertiesSame = isPropertiesSame(tid, widgetType, reportComponentXML, componentXML, styleXML, sameNotInherited);
    		} else {
    			//Case 2 -> Linked to Style
    			isPropertiesSame = isPropertiesSame(tid, widgetType, reportComponentXML, styleXML, sameNotInherited);
    		}
    	} else {
    		//Case 3 -> Not a Report Component (Normal Component)
    		isPropertiesSame = isPropertiesSame(tid, widgetType, componentXML, styleXML, sameNotInherited);
    	}
    	return isPropertiesSame;
    }
    
    /**
     * Same three-way dispatch as isPropertiesSame, but it passes the caller's unit and asks for
     * every individual difference, for display.
     */
    public static List<CompImpactDiffData> getPropertiesDifferences(int tid, String userUnit, String widgetType, boolean reportComponent, boolean linkedToComponent, String reportComponentXML, String componentXML, String styleXML, boolean sameNotInherited) throws Exception {
    	List<CompImpactDiffData> differences = new ArrayList<CompImpactDiffData>();
    	if (reportComponent) {
    		if (linkedToComponent) {
				//Case 1 -> Linked to Component
    			differences = getPropertiesDifferences(tid, userUnit, widgetType, reportComponentXML, componentXML, styleXML, true, sameNotInherited);
    		} else {
    			//Case 2 -> Linked to Style
    			differences = getPropertiesDifferences(tid, userUnit, widgetType, reportComponentXML, styleXML, true, sameNotInherited);
    		}
    	} else {
    		//Case 3 -> Not a Report Component (Normal Component)
    		differences = getPropertiesDifferences(tid, userUnit, widgetType, componentXML, styleXML, true, sameNotInherited);
    	}
    	return differences;
    }

    public static boolean isPropertiesSame(int tid, String widgetType, String componentXML, String styleXML, boolean sameNotInherited) throws Exception {
    	// Uses the fixed unit "Centimetres" and allDifferences false, since only whether the list
    	// is empty matters here.
    	List<CompImpactDiffData> diffs = getPropertiesDifferences(tid, "Centimetres", widgetType, componentXML, styleXML, false, sameNotInherited);
    	return diffs.size() == 0;
    }

	/**
	 * This method get the differences between component properties and the underlying style properties - this will indicate if a component is disconnected from its underlying style.
	 * 
	 * @param tid
	 * @param userUnit
	 * @param widgetType
	 * @param componentXML
	 * @param styleXML
	 * @param allDifferences set to TRUE if individual differences need to be returned as a list - useful for reports
	 * @param sameNotInherited
	 * @return List<CompImpactDiffData>
	 * @throws Exception if any error occur
	 */
    public static List<CompImpactDiffData> getPropertiesDifferences(int tid, String userUnit, String widgetType, String componentXML, String styleXML, boolean allDifferences, boolean sameNotInherited) throws Exception {
    	// The component is compared with its style; the form of comparison depends on widget type.
    	List<CompImpactDiffData> differences = new ArrayList<CompImpactDiffData>();
		if("Grid".equals(widgetType)) {
			// special handling for grids: the underlying style values are replaced from the grid style
			// before the grid component is compared with it
			GridComponent underlyingStyleGrid = getGridComponent(tid, styleXML);
			GridComponent componentGrid = getGridComponent(tid, componentXML);
			// "cm" matches the unit getGridComponent converted both grids to, so sizes are
			// compared in one unit.
			GridComponent processedGridComponent = GridUtility.getCompMode(componentGrid, underlyingStyleGrid, "cm");
			logManager.debug("grid comp xml="+processedGridComponent.getXML(true).toString());
			logManager.debug("grid base xml="+underlyingStyleGrid.getXML(true).toString());
			// Also gets the unprocessed component grid; the last argument is true here and false
			// in the report-component overload.
			processedGridComponent.getDifferences(differences, underlyingStyleGrid, userUnit, allDifferences, sameNotInherited, componentGrid, true);
		} else if("Raw".equals(widgetType)) {
			// special handling for raw as well the same way as mentioned above
			RawComponent underlyingStyleRaw = getRawComponent(tid, styleXML);
			RawComponent componentRaw = getRawComponent(tid, componentXML);
			// The style's values are filled into the raw component before diffing, and the
			// unprocessed raw component is passed along as well.
			RawComponent processedRawComponent = new RawComponentUtility().replaceUnderlyingStyleValuesFromStyle(componentRaw, underlyingStyleRaw);
			logManager.debug("raw comp xml="+processedRawComponent.getXML().toString());
			logManager.debug("raw base xml="+underlyingStyleRaw.getXML().toString());
			processedRawComponent.getDifferences(differences, underlyingStyleRaw, userUnit, allDifferences, sameNotInherited, componentRaw);
		}  else {
	    	// The component style is merged over a clone of the base style. The result is rebuilt
	    	// from its XML as a Style of the widget type before it is compared with the unmerged
	    	// base.
	    	Style componentStyle = StyleProcessor.getStyle(tid, widgetType, componentXML);
			Style baseStyle = StyleProcessor.getStyle(tid, widgetType, styleXML);
			Style mergedStyle = getMergedStyle(tid, baseStyle, componentStyle);
			mergedStyle = StyleProcessor.getStyle(tid, widgetType, mergedStyle.toXML().toString());
			logManager.debug("comp xml="+mergedStyle.toXML().toString());
			logManager.debug("base xml="+baseStyle.toXML().toString());
			// Override names from the component XML are read only when sameNotInherited is set;
			// otherwise an empty set is passed.
			Set<String> overrides  = sameNotInherited ? ComponentImpactHelper.getOverrides(componentXML) : new HashSet<String>();
			mergedStyle.getDifferences(differences, baseStyle, userUnit, allDifferences, sameNotInherited, overrides);
		}
        return differences;
    }

    public static boolean isPropertiesSame(int tid, String widgetType, String reportComponentXML, String componentXML, String styleXML, boolean sameNotInherited) throws Exception {
    	// Same fixed unit and allDifferences false as the two-XML check; only emptiness is used.
    	List<CompImpactDiffData> diffs = getPropertiesDifferences(tid, "Centimetres", widgetType, reportComponentXML, componentXML, styleXML, false, sameNotInherited);
    	return diffs.size() == 0;
    }

	/**
	 * This method get the differences between a report component and the underlying component merged with its style so we can update disconnect state when comparing a report component
	 * to the underlying output component.
	 * 
	 * @param tid
	 * @param userUnit
	 * @param widgetType
	 * @param reportComponentXML
	 * @param componentXML
	 * @param styleXML
	 * @param allDifferences	Set to TRUE if individual differences need to be returned as a list - useful for reports
	 * @param sameNotInherited
	 * @return List<CompImpactDiffData>
	 * @throws Exception
	 */
    public static List<CompImpactDiffData> getPropertiesDifferences(int tid, String userUnit, String widgetType, String reportComponentXML, String componentXML, String styleXML, boolean allDifferences, boolean sameNotInherited) throws Exception {
    	// The report component is resolved through the component and the style, then compared with
    	// the component rather than with the style.
    	List<CompImpactDiffData> differences = new ArrayList<CompImpactDiffData>();
		if ("Grid".equals(widgetType)) {
			// special handling for grids: the report component grid is processed against the component grid and
			// the underlying style grid before it is compared with the component grid
			GridComponent underlyingStyleGrid = getGridComponent(tid, styleXML);
			GridComponent componentGrid = getGridComponent(tid, componentXML);
			GridComponent reportComponentGrid = getGridComponent(tid, reportComponentXML);
			// The report grid is processed against both the component grid and the style grid,
			// then diffed against the component grid.
			GridComponent processedReportComponentGrid = GridUtility.getRepCompMode(reportComponentGrid, componentGrid, underlyingStyleGrid, "cm");
			logManager.debug("grid comp xml="+processedReportComponentGrid.getXML(true).toString());
			logManager.debug("grid base xml="+underlyingStyleGrid.getXML(true).toString());
			processedReportComponentGrid.getDifferences(differences, componentGrid, userUnit, allDifferences, sameNotInherited, reportComponentGrid, false);
		} else if ("Raw".equals(widgetType)) {
			// special handling for raw: the underlying style values are replaced from the style
			RawComponent underlyingStyleRaw = getRawComponent(tid, styleXML);
			RawComponent componentRaw = getRawComponent(tid, componentXML);
			RawComponent reportComponentRaw = getRawComponent(tid, reportComponentXML);
			// Two-step chain: the style fills the component, then that resolved component fills
			// the report component, and the diff is against the resolved component.
			RawComponent processedComponentRaw = new RawComponentUtility().replaceUnderlyingStyleValuesFromStyle(componentRaw, underlyingStyleRaw);
			RawComponent processedReportComponentRaw = new RawComponentUtility().replaceUnderlyingStyleValuesFromStyle(reportComponentRaw, processedComponentRaw);
			logManager.debug("raw rpt comp xml="+processedReportComponentRaw.getXML().toString());
			logManager.debug("raw comp xml="+processedComponentRaw.getXML().toString());
			processedReportComponentRaw.getDifferences(differences, processedComponentRaw, userUnit, allDifferences, sameNotInherited, reportComponentRaw);
		} else {
	    	Style reportComponentStyle = StyleProcessor.getStyle(tid, widgetType, reportComponentXML);
	    	Style componentStyle = StyleProcessor.getStyle(tid, widgetType, componentXML);
			Style baseStyle = StyleProcessor.getStyle(tid, widgetType, styleXML);
			// Merge chain: the base style is cloned and merged with the component, then that
			// result is cloned and merged with the report component. Unlike the two-XML overload,
			// the merged styles are not rebuilt from XML.
			Style mergedComponentStyle = getMergedStyle(tid, baseStyle, componentStyle);
			Style mergedReportComponentStyle = getMergedStyle(tid, mergedComponentStyle, reportComponentStyle);
			logManager.debug("comp xml="+mergedReportComponentStyle.toXML().toString());
			logManager.debug("base xml="+mergedComponentStyle.toXML().toString());
			// Overrides come from the report component XML, since that is the side being judged.
			Set<String> overrides  = sameNotInherited ? ComponentImpactHelper.getOverrides(reportComponentXML) : new HashSet<String>();
			mergedReportComponentStyle.getDifferences(differences, mergedComponentStyle, userUnit, allDifferences, sameNotInherited, overrides);
		}
        	
        return differences;
    }

	/**
	 * This method construct the grid component from the grid style XML and set the measurement unit to CMs.
	 * 
	 * @param tid
	 * @param gridStyleXML
	 * @return GridComponent
	 * @throws VermilionFatalException
	 */
	@SuppressWarnings("null")
	private static GridComponent getGridComponent(int tid, String gridStyleXML) throws VermilionFatalException {
		// Returns null when the parsed style is not a GridComponentContentHandler or holds no
		// grid. Otherwise the grid is switched to "cm" so that every grid compared in this class
		// uses the same unit.
		GridComponent gridComponent = null;
		Style style = null;
    	
    	style = StyleProcessor.getStyle(tid, "Grid", gridStyleXML, cachedSAXParser);
		if (style instanceof GridComponentContentHandler) {
	    	GridComponentContentHandler gridStyle = (GridComponentContentHandler)style;
	    	gridComponent = gridStyle.getGridComponent();
	    	if(gridComponent != null) {
	    		gridComponent.changeMeasurementUnit("cm");
	    	}
		}
		
		return gridComponent;
	}

	/**
	 * This method construct the raw component from the raw style XML and set the measurement unit to CMs.
	 * 
	 * @param tid
	 * @param rawStyleXML
	 * @return RawComponent
	 * @throws VermilionFatalException
	 */
	@SuppressWarnings("null")
	private static RawComponent getRawComponent(int tid, String rawStyleXML) throws VermilionFatalException {
		// Same as getGridComponent for Raw: null when the parsed style is not a
		// RawComponentContentHandler or holds no raw component, otherwise converted to "cm".
		RawComponent rawComponent = null;
		Style style = null;
    	
    	style = StyleProcessor.getStyle(tid, "Raw", rawStyleXML, cachedSAXParser);
		if (style instanceof RawComponentContentHandler) {
			RawComponentContentHandler rawStyle = (RawComponentContentHandler)style;
			rawComponent = rawStyle.getRawComponent();
	    	if(rawComponent != null) {
	    		rawComponent.changeMeasurementUnit("cm");
	    	}
		}
		
		return rawComponent;
	}

	
	/**
	 * This method merge the source and toBeMergedWith styles.
	 * 
	 * @param tid
	 * @param sourceStyle
	 * @param toBeMergedWithStyle
	 * @return Style
	 */
	private static Style getMergedStyle(int tid, Style sourceStyle, Style toBeMergedWithStyle) {
		// Works on a deep clone of sourceStyle, so the base style passed in stays unmodified for
		// the later diff. A null toBeMergedWithStyle returns the clone unchanged.
		Style mergedStyle = null;
		if (sourceStyle != null) {
			mergedStyle = sourceStyle.deepClone();
		}
		if (toBeMergedWithStyle != null) {
			mergedStyle.merge(toBeMergedWithStyle);
		}
		
		return mergedStyle;
	}
	

}
