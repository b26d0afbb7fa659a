/*
 * Holds the settings of one grouping level of a grid: the ordered columns it groups by, when group
 * headers and totals show, page-break behaviour and a group header continuation text, each setting
 * paired with its own UL style flag. applyULStyle copies from another GridGroup every setting
 * whose flag is true, setUseULStyleFlags and copyUseULStyleFlags set the six flags together, and
 * changesFromULValueExist reports whether any flag is false. Two appendXML overloads write the
 * same "Grp" element, one into a passed StringBuilder and one through the inherited
 * gridComponentXMLUtility. deepClone copies every field and clones each group column, and
 * getDifferences compares this group with another, adding one CompImpactDiffData per reported
 * property.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.reportdefinition.biz.data.GridDataOrderColumn;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Serializable with a fixed serialVersionUID, so every field below, including the group column
 * list, is part of the serialized form.
 */
public class GridGroup extends GridComponentElement implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Written as the "lvl" attribute by both appendXML overloads; getDifferences does not read
	 * this field, because its parameter of the same name shadows it.
	 */
	private int groupLevel;
	/**
	 * The six useUlStyle flags each guard one setting: when a flag is true, applyULStyle
	 * overwrites that setting from the UL style element, and when any flag is false,
	 * changesFromULValueExist returns true.
	 */
	private boolean useUlStyleShowGroupHeaders;
	private boolean useUlStyleShowGroupTotals;
	private boolean useUlStylePageBreakBefore;
	private boolean useUlStyleRepeatGroupHeaderOnPageBreak;
	private boolean useUlStyleGroupHeaderContText;
	private boolean useUlStyleGroupColumns;
	
	/**
	 * Set to "Always" by the defaulting constructor; getDifferences appends the record count to
	 * the displayed text only when the condition equals neither ComponentImpactHelper.ALWAYS nor
	 * ComponentImpactHelper.NEVER.
	 */
	private String showGroupHeadersCondition;
	/**
	 * Written to XML whatever the condition is, but shown by getDifferences only for conditions
	 * other than ALWAYS and NEVER.
	 */
	private int showGroupHeadersRecordCount;
	private String showGroupTotalsCondition;
	private int showGroupTotalsRecordCount;
	private boolean pageBreakBefore;
	private boolean repeatGroupHeaderOnPageBreak;
	private String groupHeaderContText;
	/**
	 * List order is significant: the XML numbers the columns in this order, and
	 * getDataOrderDetails joins them in this order.
	 */
	private ArrayList <GridDataOrderColumn> groupColumns = new ArrayList <GridDataOrderColumn> ();
	
	/**
	 * Always applies the defaults; deepClone relies on this constructor and then overwrites every
	 * field.
	 */
	public GridGroup() {
		this(true);
	}
	
	/**
	 * With setDefaults false, both condition strings and the continuation text stay null, and
	 * getDifferences then adds no entry for those three properties.
	 */
	public GridGroup(boolean setDefaults) {
		
		if (setDefaults) {
			setShowGroupHeadersCondition("Always");
			setShowGroupTotalsCondition("Always");
			setGroupHeaderContText("");
		}
	}
	
	/*
	 * Getter methods
	 */
	
	public int getGroupLevel() {
		return groupLevel;
	}

	/**
	 * Get group columns for grouping. 
	 * 
	 * @return Group columns. Never null.
	 */
	public List <GridDataOrderColumn> getGroupColumns() {
		// Returns a read-only view of the current list, so changes must go through addGroupColumn
		// and removeGroupColumn; because removeGroupColumns installs a new list, a view taken
		// earlier keeps showing the old columns.
		return Collections.unmodifiableList(groupColumns);
	}
	
	/**
	 * Return a list of group column names, given
	 * the group columns.
	 * 
	 * @return A list of group column names
	 */
	public List <String> getGroupColumnNames() {
		
		// A new list on every call, holding the names in group-column order; an empty group yields
		// an empty list.
		ArrayList <String> nameList = new ArrayList <String> ();
		Iterator <GridDataOrderColumn> groupColIt;
		GridDataOrderColumn col;
		
		groupColIt = getGroupColumns().iterator();
		
		while (groupColIt.hasNext()) {
			
			col = groupColIt.next();
			
			nameList.add(col.getColumnName());
		}
		
		return Collections.unmodifiableList((nameList));
	}
	
	public String getGroupHeaderContText() {
		return groupHeaderContText;
	}

	public boolean getRepeatGroupHeaderOnPageBreak() {
		return repeatGroupHeaderOnPageBreak;
	}

	public String getShowGroupHeadersCondition() {
		return showGroupHeadersCondition;
	}

	public int getShowGroupHeadersRecordCount() {
		return showGroupHeadersRecordCount;
	}
	
	public String getShowGroupTotalsCondition() {
		return showGroupTotalsCondition;
	}

	public int getShowGroupTotalsRecordCount() {
		return showGroupTotalsRecordCount;
	}

	public boolean getPageBreakBefore() {
		return pageBreakBefore;
	}

	public boolean getUseUlStyleGroupHeaderContText() {
		return useUlStyleGroupHeaderContText;
	}


	public boolean getUseUlStyleRepeatGroupHeaderOnPageBreak() {
		return useUlStyleRepeatGroupHeaderOnPageBreak;
	}


	public boolean getUseUlStyleShowGroupHeaders() {
		return useUlStyleShowGroupHeaders;
	}


	public boolean getUseUlStyleShowGroupTotals() {
		return useUlStyleShowGroupTotals;
	}	
	
	public boolean getUseUlStylePageBreakBefore() {
		return useUlStylePageBreakBefore;
	}
	
	public boolean getUseUlStyleGroupColumns() {
		return useUlStyleGroupColumns;
	}

	/*
	 * Setter methods
	 */
	public void setGroupLevel(int gridLevel) {
		this.groupLevel = gridLevel;
	}

	public void setGroupHeaderContText(String groupHeaderContText) {
		this.groupHeaderContText = groupHeaderContText;
	}

	public void setRepeatGroupHeaderOnPageBreak(boolean repeatGroupHeaderOnPageBreak) {
		this.repeatGroupHeaderOnPageBreak = repeatGroupHeaderOnPageBreak;
	}

	public void setShowGroupHeadersCondition(String showGroupHeadersCondition) {
		this.showGroupHeadersCondition = showGroupHeadersCondition;
	}

	public void setShowGroupHeadersRecordCount(int showGroupHeadersRecordCount) {
		this.showGroupHeadersRecordCount = showGroupHeadersRecordCount;
	}
	
	public void setShowGroupTotalsCondition(String showGroupTotalsCondition) {
		this.showGroupTotalsCondition = showGroupTotalsCondition;
	}

	public void setShowGroupTotalsRecordCount(int showGroupTotalsRecordCount) {
		this.showGroupTotalsRecordCount = showGroupTotalsRecordCount;
	}

	public void setPageBreakBefore(boolean pageBreakBefore) {
		this.pageBreakBefore = pageBreakBefore;
	}

	public void setUseUlStyleGroupHeaderContText(
			boolean useUlStyleGroupHeaderContText) {
		this.useUlStyleGroupHeaderContText = useUlStyleGroupHeaderContText;
	}
	

	public void setUseUlStyleRepeatGroupHeaderOnPageBreak(
			boolean useUlStyleRepeatGroupHeaderOnPageBreak) {
		this.useUlStyleRepeatGroupHeaderOnPageBreak = useUlStyleRepeatGroupHeaderOnPageBreak;
	}


	public void setUseUlStyleShowGroupHeaders(boolean useUlStyleShowGroupHeaders) {
		this.useUlStyleShowGroupHeaders = useUlStyleShowGroupHeaders;
	}


	public void setUseUlStyleShowGroupTotals(boolean useUlStyleShowGroupTotals) {
		this.useUlStyleShowGroupTotals = useUlStyleShowGroupTotals;
	}
	
	public void setUseUlStylePageBreakBefore(boolean useUlStylePageBreakBefore) {
		this.useUlStylePageBreakBefore = useUlStylePageBreakBefore;
	}
	
	public void setUseUlStyleGroupColumns(boolean useUlStyleGroupColumns) {
		this.useUlStyleGroupColumns = useUlStyleGroupColumns;
	}

	public void addGroupColumn(GridDataOrderColumn groupCol) {
		// Appends at the end with no null or duplicate check, so the same column can appear twice
		// and is then written twice by appendXML.
		groupColumns.add(groupCol);
	}
	
	public void removeGroupColumn(GridDataOrderColumn groupCol) {
		// List.remove(Object) matches by equals and removes only the first matching entry; nothing
		// happens if no entry matches.
		groupColumns.remove(groupCol);
	}
	
	public void removeGroupColumns() {
		// Replaces the list rather than clearing it, so read-only views returned earlier by
		// getGroupColumns are not emptied.
		groupColumns = new ArrayList <GridDataOrderColumn> ();
	}
	
	/**
	 * Copy all group columns from UL style element to this element
	 * @param ulStyleElement
	 */
	public void applyUlStyleGroupColumns(GridComponentElement ulStyleElement) {
		Iterator <GridDataOrderColumn> it;
		
		// Clearing first makes the result exactly the UL style element's columns, in its order,
		// rather than appending them to this group's columns.
		removeGroupColumns();
		
		// The cast requires a GridGroup and throws ClassCastException otherwise; the same column
		// instances are then shared by both groups, unlike deepClone, which clones them.
		it = ((GridGroup) ulStyleElement).getGroupColumns().iterator();
			
		while (it.hasNext())
			addGroupColumn(it.next());
	}	

	/**
	 * Copy show group headers condition from UL style element to this element
	 * @param ulStyleElement
	 */
	public void applyUlStyleShowGroupHeaders(GridComponentElement ulStyleElement) {
		// Only the condition is copied; this group's header record count is left as it is.
		setShowGroupHeadersCondition(((GridGroup) ulStyleElement).getShowGroupHeadersCondition());
	}
	
	/**
	 * Copy show group totals condition from UL style element to this element
	 * @param ulStyleElement
	 */
	public void applyUlStyleShowGroupTotals(GridComponentElement ulStyleElement) {
		// As with headers, only the condition is taken and the totals record count stays
		// unchanged.
		setShowGroupTotalsCondition(((GridGroup) ulStyleElement).getShowGroupTotalsCondition());
	}
	
	/**
	 * Copy page break before value from UL style element to this element
	 * @param ulStyleElement
	 */
	public void applyUlStylePageBreakBefore(GridComponentElement ulStyleElement) {
		setPageBreakBefore(((GridGroup) ulStyleElement).getPageBreakBefore());
	}
	
	/**
	 * Copy repeat group header value from UL style element to this element
	 * @param ulStyleElement
	 */
	public void applyUlStyleRepeatGroupHeaderOnPageBreak(GridComponentElement ulStyleElement) {
		setRepeatGroupHeaderOnPageBreak(((GridGroup) ulStyleElement).getRepeatGroupHeaderOnPageBreak());
	}

	/**
	 * Copy group header continuation text from UL style element to this element
	 * @param ulStyleElement
	 */
	public void applyUlStyleGroupHeaderContText(GridComponentElement ulStyleElement) {
		setGroupHeaderContText(((GridGroup) ulStyleElement).getGroupHeaderContText());
	}
	
	
	/**
	 * Writes the group as XML into sbuf; the colour, font, style, border lists and originalStyle
	 * are not used here, ints are turned into text with Integer.toString and booleans with getYN.
	 */
	@Override
	public void appendXML(StringBuilder sbuf, List<VRSColour> colourList, List<VRSFontFace> fontFaceList,
			List<VRSFontStyle> fontStyleList, List<VRSBorderDefinition> borderList, boolean originalStyle) {
		
		Iterator <GridDataOrderColumn> groupColIt;
		int i;
		GridDataOrderColumn odCol;
		
		// The opening "Grp" tag carries the level and both sequence numbers, each sequence number
		// passed through getSeqNoVal first.
		ComponentXMLUtility.beginTag(sbuf, "Grp");
			ComponentXMLUtility.addAttribute(sbuf, "lvl", Integer.toString(getGroupLevel()));
			ComponentXMLUtility.addAttribute(sbuf, "sqNo", ComponentXMLUtility.getSeqNoVal(getSeqNo()));
			ComponentXMLUtility.addAttribute(sbuf, "rfSqNo", ComponentXMLUtility.getSeqNoVal(getRefSeqNo()));
		ComponentXMLUtility.endTag(sbuf, true);
		// Each settings element is written with its matching UL style flag as the last argument,
		// so the flags are serialized next to the values they guard.
		ComponentXMLUtility.openElement(sbuf,"GrpCols", getUseUlStyleGroupColumns());			
			groupColIt = getGroupColumns().iterator();
			// The counter is pre-incremented, so the first GrpCol gets ordSq "1"; three columns
			// get 1, 2 and 3 in list order.
			i = 0;
			while (groupColIt.hasNext()) {
				
				odCol = groupColIt.next();
				ComponentXMLUtility.beginTag(sbuf, "GrpCol");
					ComponentXMLUtility.addAttribute(sbuf, "ordSq", Integer.toString(++i));
				ComponentXMLUtility.endTag(sbuf, true);	
					ComponentXMLUtility.appendElement(sbuf, "GrpColNm", odCol.getColumnName());
					ComponentXMLUtility.appendElement(sbuf, "GrpColSrtDir", odCol.getOrderDirection());
				ComponentXMLUtility.closeElement(sbuf, "GrpCol");
			}		
		ComponentXMLUtility.closeElement(sbuf, "GrpCols");
		// The record count is written even when the condition is "Always".
		ComponentXMLUtility.openElement(sbuf, "ShwGrpHdrs", getUseUlStyleShowGroupHeaders());
			ComponentXMLUtility.appendElement(sbuf, "Cndtn", getShowGroupHeadersCondition());
			ComponentXMLUtility.appendElement(sbuf, "Records", Integer.toString(getShowGroupHeadersRecordCount()));
		ComponentXMLUtility.closeElement(sbuf, "ShwGrpHdrs");
		ComponentXMLUtility.openElement(sbuf, "ShwGrpTots", getUseUlStyleShowGroupTotals());
			ComponentXMLUtility.appendElement(sbuf, "Cndtn", getShowGroupTotalsCondition());
			ComponentXMLUtility.appendElement(sbuf, "Records", Integer.toString(getShowGroupTotalsRecordCount()));
		ComponentXMLUtility.closeElement(sbuf, "ShwGrpTots");
		// Both booleans are written as the text getYN returns rather than as true or false.
		ComponentXMLUtility.appendElement(sbuf, "PBrBfr", ComponentXMLUtility.getYN(getPageBreakBefore()), getUseUlStylePageBreakBefore());
		ComponentXMLUtility.appendElement(sbuf, "RptGrpHdrOnPBr", ComponentXMLUtility.getYN(getRepeatGroupHeaderOnPageBreak()),
				getUseUlStyleRepeatGroupHeaderOnPageBreak());
		// The continuation text goes out as a CDATA element.
		ComponentXMLUtility.appendCdataElement(sbuf, "GrpHdrCntTxt", getGroupHeaderContText(), getUseUlStyleGroupHeaderContText());		

		ComponentXMLUtility.closeElement(sbuf, "Grp");
	}

	/**
	 * Produces the same element structure as the StringBuilder overload through the inherited
	 * gridComponentXMLUtility, handing ints and booleans over unconverted instead of calling
	 * Integer.toString and getYN.
	 */
	@Override
	public void appendXML() {
	
		Iterator <GridDataOrderColumn> groupColIt;
		GridDataOrderColumn odCol;
	
		gridComponentXMLUtility.beginTag("Grp");
			gridComponentXMLUtility.addAttribute("lvl", getGroupLevel());
			gridComponentXMLUtility.addAttribute("sqNo", GridComponentXMLUtility.getSeqNoVal(getSeqNo()));
			gridComponentXMLUtility.addAttribute("rfSqNo", GridComponentXMLUtility.getSeqNoVal(getRefSeqNo()));
		gridComponentXMLUtility.endTag(true);
		gridComponentXMLUtility.openElement("GrpCols", getUseUlStyleGroupColumns());			
			groupColIt = getGroupColumns().iterator();
			int i = 0;
			while (groupColIt.hasNext()) {
				
				odCol = groupColIt.next();
				gridComponentXMLUtility.beginTag("GrpCol");
					// Pre-increment again, so numbering starts at 1 as in the other overload.
					gridComponentXMLUtility.addAttribute("ordSq", ++i);
				gridComponentXMLUtility.endTag(true);	
					gridComponentXMLUtility.appendElement("GrpColNm", odCol.getColumnName());
					gridComponentXMLUtility.appendElement("GrpColSrtDir", odCol.getOrderDirection());
				gridComponentXMLUtility.closeElement("GrpCol");
			}		
		gridComponentXMLUtility.closeElement("GrpCols");
		gridComponentXMLUtility.openElement("ShwGrpHdrs", getUseUlStyleShowGroupHeaders());
			gridComponentXMLUtility.appendElement("Cndtn", getShowGroupHeadersCondition());
			gridComponentXMLUtility.appendElement("Records", getShowGroupHeadersRecordCount());
		gridComponentXMLUtility.closeElement("ShwGrpHdrs");
		gridComponentXMLUtility.openElement("ShwGrpTots", getUseUlStyleShowGroupTotals());
			gridComponentXMLUtility.appendElement("Cndtn", getShowGroupTotalsCondition());
			gridComponentXMLUtility.appendElement("Records", getShowGroupTotalsRecordCount());
		gridComponentXMLUtility.closeElement("ShwGrpTots");
		gridComponentXMLUtility.appendElement("PBrBfr", getPageBreakBefore(), getUseUlStylePageBreakBefore());
		gridComponentXMLUtility.appendElement("RptGrpHdrOnPBr", getRepeatGroupHeaderOnPageBreak(),
				getUseUlStyleRepeatGroupHeaderOnPageBreak());
		gridComponentXMLUtility.appendCdataElement("GrpHdrCntTxt", getGroupHeaderContText(), getUseUlStyleGroupHeaderContText());		

		gridComponentXMLUtility.closeElement("Grp");
	}

	
	/**
	 * Get element description text.
	 * 
	 * @return Element description for this element. Never null.
	 */
	@Override
	public String getElementDescription() {
		// A fixed text, whatever the group's state.
		return "Group description";
	}

	/**
	 * A group holds no sizes or positions, so a change of measurement unit leaves it unchanged.
	 */
	@Override
	public void changeMeasurementUnit(String oldMeasurementUnit, String newMeasurementUnit) {
		
		// Nothing to do
	}

	/**
	 * Setting all six flags to true makes changesFromULValueExist return false and makes the next
	 * applyULStyle copy every setting; false makes every setting local.
	 */
	@Override
	public void setUseULStyleFlags(boolean val) {
		setUseUlStyleGroupHeaderContText(val);
		setUseUlStyleRepeatGroupHeaderOnPageBreak(val);
		setUseUlStyleShowGroupHeaders(val);
		setUseUlStyleShowGroupTotals(val);
		setUseUlStylePageBreakBefore(val);
		setUseUlStyleGroupColumns(val);
	}

	@Override
	public void copyUseULStyleFlags (GridComponentElement sourceGridComponentElement) {
		// A source that is not a GridGroup is ignored and leaves the flags unchanged.
		if(sourceGridComponentElement instanceof GridGroup){
			GridGroup sourceGridGroup = (GridGroup)sourceGridComponentElement;
			this.setUseUlStyleGroupHeaderContText(sourceGridGroup.getUseUlStyleGroupHeaderContText());
			this.setUseUlStyleRepeatGroupHeaderOnPageBreak(sourceGridGroup.getUseUlStyleRepeatGroupHeaderOnPageBreak());
			this.setUseUlStyleShowGroupHeaders(sourceGridGroup.getUseUlStyleShowGroupHeaders());
			this.setUseUlStyleShowGroupTotals(sourceGridGroup.getUseUlStyleShowGroupTotals());
			this.setUseUlStylePageBreakBefore(sourceGridGroup.getUseUlStylePageBreakBefore());
			this.setUseUlStyleGroupColumns(sourceGridGroup.getUseUlStyleGroupColumns());
		}
	}

	/**
	 * The argument is not used; the result depends only on the six flags.
	 */
	@Override
	public boolean changesFromULValueExist(int iRefStyleDefnDefltFlg) {
	
		/**
		 * Check for changes in data.
		 *  
		 */		
		boolean changesExist  = false;
		
		// The else-if chain stops at the first false flag; the outcome equals an OR of the six
		// negated flags, e.g. only the page-break flag false still gives true.
		if(getUseUlStyleGroupHeaderContText() == false)
			changesExist  = true;
		else if(getUseUlStyleRepeatGroupHeaderOnPageBreak() == false)
			changesExist  = true;
		else if(getUseUlStyleShowGroupHeaders() == false)
			changesExist  = true;
		else if(getUseUlStyleShowGroupTotals() == false)
			changesExist  = true;
		else if(getUseUlStylePageBreakBefore() == false)
			changesExist  = true;
		else if(getUseUlStyleGroupColumns() == false)
			changesExist  = true;
		
		return changesExist;	
	}

	@Override
	public void applyULStyle(GridComponentElement ulStyleElement) throws VermilionFatalException {
		
		// An element that is not a GridGroup leaves this group unchanged.
		if(ulStyleElement instanceof GridGroup){
			GridGroup gridGroup= (GridGroup)ulStyleElement;

			// Each setting is copied independently, so with only the page-break flag true, only
			// pageBreakBefore changes.
			if(getUseUlStyleGroupHeaderContText())
				applyUlStyleGroupHeaderContText(gridGroup);		
			if(getUseUlStyleRepeatGroupHeaderOnPageBreak())
				applyUlStyleRepeatGroupHeaderOnPageBreak(gridGroup);
			if(getUseUlStyleShowGroupHeaders())
				applyUlStyleShowGroupHeaders(gridGroup);
			if(getUseUlStyleShowGroupTotals())
				applyUlStyleShowGroupTotals(gridGroup);
			if(getUseUlStylePageBreakBefore())
				applyUlStylePageBreakBefore(gridGroup);
			// Group columns come last; the replaced list then holds the UL style group's own
			// column instances.
			if(getUseUlStyleGroupColumns())
				applyUlStyleGroupColumns(gridGroup);
		}
	}

	@Override
	public GridGroup deepClone() {

		// The defaults set by this constructor are all overwritten below, so they never reach the
		// copy.
		GridGroup newGridGroup = new GridGroup();

		// Fields of the base element are copied before this class's own fields.
		this.deepCloneBase(newGridGroup);		

		newGridGroup.groupLevel = this.groupLevel;
		newGridGroup.useUlStyleShowGroupHeaders = this.useUlStyleShowGroupHeaders;
		newGridGroup.useUlStyleShowGroupTotals = this.useUlStyleShowGroupTotals;
		newGridGroup.useUlStylePageBreakBefore = this.useUlStylePageBreakBefore;
		newGridGroup.useUlStyleRepeatGroupHeaderOnPageBreak = this.useUlStyleRepeatGroupHeaderOnPageBreak;
		newGridGroup.useUlStyleGroupHeaderContText = this.useUlStyleGroupHeaderContText;
		newGridGroup.useUlStyleGroupColumns = this.useUlStyleGroupColumns;
		newGridGroup.showGroupHeadersCondition = this.showGroupHeadersCondition;
		newGridGroup.showGroupHeadersRecordCount = this.showGroupHeadersRecordCount;
		newGridGroup.showGroupTotalsCondition = this.showGroupTotalsCondition;
		newGridGroup.showGroupTotalsRecordCount = this.showGroupTotalsRecordCount;
		newGridGroup.pageBreakBefore = this.pageBreakBefore;
		newGridGroup.repeatGroupHeaderOnPageBreak = this.repeatGroupHeaderOnPageBreak;
		// Strings are immutable, so sharing them between the two groups is enough for a copy.
		newGridGroup.groupHeaderContText = this.groupHeaderContText;
		
		// Each column is cloned so later edits to a column object in one group do not show in the
		// other; if the list were null, the clone would keep the empty list its constructor made.
		if(this.groupColumns != null){
			newGridGroup.groupColumns = new ArrayList<GridDataOrderColumn>(this.groupColumns.size());
			for (GridDataOrderColumn gridDataOrderColumn : this.groupColumns) {
				newGridGroup.groupColumns.add(gridDataOrderColumn.deepClone());				
			}
		}
		return newGridGroup;
	}

	/**
	 * Adds one entry per reported property to differences. With sameNotInherited false, a property
	 * is reported when this and other differ; with it true, when they are equal and orig's
	 * matching UL style flag is false, so orig is read only in that mode. Labels use the
	 * groupLevel parameter, not the field.
	 */
	public void getDifferences(List<CompImpactDiffData> differences, GridGroup other, String type, String userUnit, 
			boolean allDifferences, String extraTabParam, int groupLevel, boolean sameNotInherited, GridGroup orig) {

		String property;
		String tab = "grid.gengroup.label";

		//Data ordering columns

		//when to check for not inherited
		//if ul style 
		// if not inherited and not equal -> message
		// if not inherited and equal -> nothing
		// if not ul style (if not in disconnect state)
		// if not equal -> message
		// if equal -> nothing

		String gridGroupingOrder = getDataOrderDetails(this.groupColumns);
		// The column lists are compared as joined description strings, so order matters: columns
		// A,B against B,A count as different.
		String gridGroupingOrderOther = getDataOrderDetails(other.groupColumns);

		// The first half covers the plain difference mode, the second the not-inherited mode gated
		// on orig.useUlStyleGroupColumns.
		if((sameNotInherited == false && (!gridGroupingOrder.equals(gridGroupingOrderOther)))
				|| (sameNotInherited == true && (gridGroupingOrder.equals(gridGroupingOrderOther))
				&& (orig.useUlStyleGroupColumns == false))) {

			property = ComponentImpactHelper.getTextForProperty("grid.group.label")
					+ " " + groupLevel + " " 
					+ ComponentImpactHelper.getTextForProperty("grid.dataAndOrder.label");
			// Like the entries below, this entry chooses its text by sameNotInherited.
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT,
					type, tab, extraTabParam, property,
					sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT,
					gridGroupingOrder, gridGroupingOrderOther, false));
		}

		//show group headers
		if((sameNotInherited == false
				&& ((this.showGroupHeadersCondition != null) && (!this.showGroupHeadersCondition.equals(other.showGroupHeadersCondition))))
				|| (sameNotInherited == true && (this.showGroupHeadersCondition != null) 
				&& (this.showGroupHeadersCondition.equals(other.showGroupHeadersCondition))
				&& (orig.useUlStyleShowGroupHeaders == false))) {

			// Reached only when this group's header condition is non-null, since both halves of
			// the test require it.
			property = ComponentImpactHelper.getTextForProperty("grid.showGroup.label")
					+ " " + groupLevel + " " 
					+ ComponentImpactHelper.getTextForProperty("grid.groupHeaders.label");
			//check record count
			String showGroupHeadersCondition = this.showGroupHeadersCondition;
			String showGroupHeadersConditionnOther = other.showGroupHeadersCondition;
			// For a condition other than ALWAYS and NEVER, the text becomes the condition, a
			// space, the record count, a space, the records label and then a space and the level;
			// e.g. condition C, count 3 and level 2 give C, a space, 3, a space, the label text, a
			// space and 2.
			if(!this.showGroupHeadersCondition.equals(ComponentImpactHelper.ALWAYS) &&
					!this.showGroupHeadersCondition.equals(ComponentImpactHelper.NEVER))
				showGroupHeadersCondition = showGroupHeadersCondition + " "
						+ showGroupHeadersRecordCount + " " + ComponentImpactHelper.getTextForProperty("grid.dataRecordsInGroup.label")
						+ " " + groupLevel;

			// The other group's text uses its own record count but the same passed level, with a
			// space between the count and the label.
			if(other.showGroupHeadersCondition != null && !other.showGroupHeadersCondition.equals(ComponentImpactHelper.ALWAYS)&&
					!other.showGroupHeadersCondition.equals(ComponentImpactHelper.NEVER))
				showGroupHeadersConditionnOther = showGroupHeadersConditionnOther + " "
						+ other.showGroupHeadersRecordCount + " " + ComponentImpactHelper.getTextForProperty("grid.dataRecordsInGroup.label")
						+ " " + groupLevel;

			// The mode picks between the not-inherited and the difference text; the two composed
			// condition strings are the compared values.
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT,
					type, tab, extraTabParam, property, 
					sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, 
							showGroupHeadersCondition, showGroupHeadersConditionnOther, false));
		}

		//show group totals
		if((sameNotInherited == false
				&& ((this.showGroupTotalsCondition != null) && (!this.showGroupTotalsCondition.equals(other.showGroupTotalsCondition))))
				|| (sameNotInherited == true && (this.showGroupTotalsCondition != null) 
				&& (this.showGroupTotalsCondition.equals(other.showGroupTotalsCondition))
				&& (orig.useUlStyleShowGroupTotals == false))) {

			// Reached only when this group's totals condition is non-null.
			property = ComponentImpactHelper.getTextForProperty("grid.showGroup.label")
					+ " " + groupLevel + " " 
					+ ComponentImpactHelper.getTextForProperty("grid.groupTotals.label");
			//check record count
			String showGroupTotalsCondition = this.showGroupTotalsCondition;
			String showGroupTotalsConditionOther = other.showGroupTotalsCondition;
			// Same composition as for headers: the record count and level are appended only for
			// conditions other than ALWAYS and NEVER.
			if(!this.showGroupTotalsCondition.equals(ComponentImpactHelper.ALWAYS)&&
					!this.showGroupTotalsCondition.equals(ComponentImpactHelper.NEVER))
				showGroupTotalsCondition = showGroupTotalsCondition + " "
				+ showGroupTotalsRecordCount + " " + ComponentImpactHelper.getTextForProperty("grid.dataRecordsInGroup.label")
				+ " " + groupLevel;

			// Uses the other group's own totals record count with the passed level.
			if(other.showGroupTotalsCondition != null && !other.showGroupTotalsCondition.equals(ComponentImpactHelper.ALWAYS) &&
					!other.showGroupTotalsCondition.equals(ComponentImpactHelper.NEVER))
				showGroupTotalsConditionOther = showGroupTotalsConditionOther + " "
						+ other.showGroupTotalsRecordCount + " " + ComponentImpactHelper.getTextForProperty("grid.dataRecordsInGroup.label")
						+ " " + groupLevel;

			// One entry for totals, its text chosen by sameNotInherited as for headers.
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT,
					type, tab, extraTabParam, property,
					sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT,
							showGroupTotalsCondition, showGroupTotalsConditionOther, false));
		}

		//pagebreak before
		if((sameNotInherited == false && this.pageBreakBefore != other.pageBreakBefore)
				|| (sameNotInherited == true && (this.pageBreakBefore == other.pageBreakBefore) 
				&& (orig.useUlStylePageBreakBefore == false))) {

			// Booleans are compared with ==, so there is no null case here; the values are shown
			// through getCheckedState.
			property = ComponentImpactHelper.getTextForProperty("grid.pageBrkGroup.label") + " " + groupLevel;

			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT,
					type, tab, extraTabParam, property,
					sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT,
							ComponentImpactHelper.getCheckedState(this.pageBreakBefore),
							ComponentImpactHelper.getCheckedState(other.pageBreakBefore), false));
		}

		//repeat group header on page break
		if((sameNotInherited == false && this.repeatGroupHeaderOnPageBreak != other.repeatGroupHeaderOnPageBreak) 
				|| (sameNotInherited == true && (this.repeatGroupHeaderOnPageBreak == other.repeatGroupHeaderOnPageBreak)
				&& (orig.useUlStyleRepeatGroupHeaderOnPageBreak == false))) {

			// Reported under the same two-mode rule, gated on
			// orig.useUlStyleRepeatGroupHeaderOnPageBreak in not-inherited mode.
			property = ComponentImpactHelper.getTextForProperty("grid.repeatGroup.label") + " " + groupLevel + " "
					+ ComponentImpactHelper.getTextForProperty("grid.headOnBrk.label");

			// Both values are passed through getCheckedState so they read as checked states rather
			// than raw booleans.
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT,
					type, tab, extraTabParam, property,
					sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT,
							ComponentImpactHelper.getCheckedState(this.repeatGroupHeaderOnPageBreak),
							ComponentImpactHelper.getCheckedState(other.repeatGroupHeaderOnPageBreak), false));
		}

		//group header cont txt
		if((sameNotInherited == false && (this.groupHeaderContText != null) && (!this.groupHeaderContText.equals(other.groupHeaderContText))) 
				|| (sameNotInherited == true && (this.groupHeaderContText != null) && (this.groupHeaderContText.equals(other.groupHeaderContText))
				&& (orig.useUlStyleGroupHeaderContText == false))) {

			// Compared with String.equals, so an empty text here against a null text in other
			// counts as different; a null text here is never reported.
			property = ComponentImpactHelper.getTextForProperty("grid.group.label")
					+ " " + groupLevel + " "
					+ ComponentImpactHelper.getTextForProperty("grid.headContTxt.label");

			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT,
					type, tab, extraTabParam, property, 
					sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, 
							this.groupHeaderContText, other.groupHeaderContText, false));
		}
	}

	/**
	 * Get data order columns details as string
	 */
	private String getDataOrderDetails (ArrayList <GridDataOrderColumn> gridDataOrder) {
		// Joins each column's data order description with ", " between items and none after the
		// last; three columns A, B, C give "A, B, C", and an empty list gives an empty string.
		String orderDetails = "";
		int count = 0;
		int totalSize = gridDataOrder.size();

		for (GridDataOrderColumn gridDataOrderColumn : gridDataOrder) {
			orderDetails = orderDetails + gridDataOrderColumn.getDataOrderDescription();		
			// Since count runs from 0 to size minus 1, the separator is skipped only after the
			// last column.
			if(count < totalSize-1)
				orderDetails = orderDetails + ", ";
			count++;
		}
		return orderDetails;
	}
}
