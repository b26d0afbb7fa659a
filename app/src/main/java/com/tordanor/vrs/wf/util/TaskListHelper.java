/*
 * Builds the HTML for a paged, sortable workflow task list and supplies the text used to sort and
 * label its rows. The constructor fixes the visible column order from the user's saved layout or a
 * default list. createListHeadingHTML then emits one header cell per column, and createListHTML
 * emits one row per task on the current page in the same column order, so the cells line up.
 * Sorting state (a column code and a direction) lives on the instance; sort and the setters write
 * it, and the header icons, page-link tips and getColumn read it. Static helpers format escalation
 * lights, notes icons, grouped task ids and the entity-field strings stored on tasks.
 */
package com.tordanor.vrs.wf.util;

import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.AbstractDataList;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.data.UserPreferencesData;
import com.tordanor.vrs.core.util.AbstractListHelper;
import com.tordanor.vrs.core.util.SelectColumnsHelper;
import com.tordanor.vrs.wf.biz.data.ProcessControlDataList;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.biz.data.TaskDependencyData;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class TaskListHelper extends AbstractListHelper implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * The bundle is loaded once for the class with the JVM default locale, so every viewer gets
	 * labels from that one bundle whatever their own locale is.
	 */
	private static Locale locale = Locale.getDefault();
	private static ResourceBundle messages = ResourceBundle.getBundle("ApplicationResources", locale);
	/**
	 * Chooses the ascending or descending arrow image that createListHeadingHTML puts in every
	 * header.
	 */
	private boolean ascendingSort = true;
	/**
	 * Holds a column code as text ("1" to "16") or, for entity-field columns, a column name. The
	 * start value "0" matches none of the numbered codes, so no numbered header shows its sort
	 * icon until a sort is chosen.
	 */
	private String sortColumn = "0";
	/**
	 * Only its context path is used, by the grouped-id, escalation and notes helpers called from
	 * createListHTML. setRequest must therefore run before rows are rendered.
	 */
	private HttpServletRequest request;

	/**
	 * These names serve as the tokens stored in the saved layout string and as the keys in both
	 * the header and the row dispatch. Renaming one stops layouts saved under the old text from
	 * matching that column.
	 */
	public static final String TASK_ID = "Task ID";	
	public static final String ESC = "Esc.";
	public static final String ACTION = "Action";
	public static final String DESCRIPTION = "Description";
	public static final String STATUS = "Task status";
	public static final String NOTES = "Notes";
	public static final String ROLE = "Role"; 
	public static final String USER = "User";
	public static final String EXPECTED_START_DATE = "Expected start";
	public static final String EXPECTED_END_DATE = "Expected end";
	public static final String ACTUAL_START_DATE = "Actual start";
	public static final String REASON_CODE = "Reason code";
	public static final String IMPACT = "Impact";
	public static final String LAST_UPDATE_DATE = "Last update date";	
	public static final String ORDER = "Order";

	public TaskListHelper(int tid, AbstractDataList list, String contextPath, UserPreferencesData userPreferences)
	{
		super(tid, list, contextPath, userPreferences);		
		// The column layout comes from the user's dashboard preferences. A null or empty
		// preference falls back to getDefaultColumns for this tid.
		String columns = userPreferences.getDashboardLayout().getPanel5Tab3Columns();
    	
    	if (columns == null || columns.length() == 0)
    		columns = TaskListHelper.getDefaultColumns(tid);

    	// Tokens are appended to the inherited columnList in saved order. A name that appears
    	// twice keeps only its first position. A token that matches no constant is kept too, and
    	// is later rendered as an entity-field column.
    	StringTokenizer stringTokenizer = new StringTokenizer(columns, SEPERATOR);
		while (stringTokenizer.hasMoreTokens()) 
        {
            String columnName = stringTokenizer.nextToken();
            if(!columnList.contains(columnName))
            	columnList.add(columnName);
        }				
	}	
	
	public static String getDefaultColumns(int tid)
	{
		// Lists all built-in columns in display order, fourteen names in all. Reason code is
		// inserted after Actual start only when reason codes are enabled for tid, giving fifteen.
		String columns = TASK_ID +
				SEPERATOR + ESC +
				SEPERATOR + ACTION +
				SEPERATOR + DESCRIPTION +
				SEPERATOR + STATUS +
				SEPERATOR + NOTES +
				SEPERATOR + ROLE +
				SEPERATOR + USER + 
				SEPERATOR + EXPECTED_START_DATE + 
				SEPERATOR + EXPECTED_END_DATE + 
				SEPERATOR + ACTUAL_START_DATE +
				(WFReasonCodeHelper.isReasonCodesEnabled(tid) ? (SEPERATOR + REASON_CODE) : "") + 
				SEPERATOR + IMPACT +
				SEPERATOR + LAST_UPDATE_DATE +
				SEPERATOR + ORDER;
		
		return columns;
	}
	
	public void sort(String sortCol, boolean ascending) 
	{
		// The cast requires dataList to be a ProcessControlDataList; any other list type fails
		// here with a ClassCastException.
		ProcessControlDataList processControlLD = (ProcessControlDataList) this.dataList;
		// The column and direction are stored before sorting, so header icons and page tips
		// produced afterwards describe this order. The rows list is reordered in place, so page
		// boundaries computed later see the new order.
		this.sortColumn = sortCol;
		this.ascendingSort = ascending;
		Collections.sort(processControlLD.getRows(), new TaskListComparator(tid, this.sortColumn, this.ascendingSort));
	}

	public void setSortColumn(String sortCol)
	{
		// This setter and setAscendingSort change only rendering state and never reorder rows.
		// Calling them without sort can leave the arrow and tips describing an order the rows do
		// not have.
		this.sortColumn = sortCol;
	}

	public void setAscendingSort(boolean ascending)
	{
		this.ascendingSort = ascending;
	}

	@Override
	public String createTipForLink(int pageNo)
	{
		// The tip reads "first to last", where each end is the sort-column value of the first or
		// last row on that page, so a user can see which range a page link covers.
		String linkTip = "";
		int maxTipValueLength = 15;
		int firstRow = calculateFirstRowOnPage(pageNo);
		int lastRow = calculateLastRowOnPage(pageNo);

		String firstRowValue = getFormattedData(firstRow);
		String lastRowValue = getFormattedData(lastRow);

		// Truncate long values otherwise the box becomes too small and you can't see the to....
		firstRowValue = (firstRowValue != null && firstRowValue.length() > maxTipValueLength)
				? firstRowValue.substring(0, maxTipValueLength - 3) + "..." : firstRowValue;
		lastRowValue = (lastRowValue != null && lastRowValue.length() > maxTipValueLength) 
				? lastRowValue.substring(0, maxTipValueLength - 3) + "..." : lastRowValue;		

		linkTip = escapeSpecialCharacters(firstRowValue + " to " + lastRowValue);

		return linkTip;
	}

	public String getFormattedData(int row)
	{
		// row is an absolute index into the whole data list, not a position on the page. The value
		// is formatted for the current sort column, with tip placeholders substituted for blanks.
		ProcessControlDataList taskLD = (ProcessControlDataList) this.dataList;
		String formattedData = "";
		TaskData taskData = (TaskData) taskLD.getRowAt(row);
		formattedData = getColumn(taskData, this.sortColumn, true);
		return formattedData;
	}

	public static String getColumn(TaskData taskData, String sortColumn, boolean tipText)
	{
		String formattedData = "";

		// Maps a column code to the field shown for it. With tipText true, a blank user, actual
		// start or notes value is replaced by a localized placeholder. Any other code is treated
		// as an entity-field column name and looked up in the task's entity-values string when
		// that string is non-empty; otherwise the result stays "". A null sortColumn also gives
		// "".
		if (sortColumn != null)
		{
			if ("1".equals(sortColumn))
				formattedData = taskData.getCompId() + "";
			else if ("2".equals(sortColumn))
				formattedData = taskData.getEscalationLevel() + "";
			else if ("3".equals(sortColumn))
				formattedData = taskData.getTaskTypeDesc();
			else if ("4".equals(sortColumn))
				formattedData = taskData.getTaskDescription();
			else if ("5".equals(sortColumn))
				formattedData = Integer.toString(taskData.getProceedSortValue());
			else if ("6".equals(sortColumn))
				formattedData = taskData.getTaskStatusDesc();
			else if ("7".equals(sortColumn))
			{
				// Tasks of type 5 show no role in this column.
				if (taskData.getTaskType() == 5)
				{
					formattedData = "";
				}
				else
				{
					formattedData = taskData.getRoleName();
				}
			}
			else if ("8".equals(sortColumn))
			{
				// Group members are used only when the role is not a system role and the group has
				// at least one member. Their names are joined with commas, so members Alpha and
				// Beta give "Alpha,Beta". Otherwise the single user name is used.
				if (taskData.getRoleType() != CommonConstants.ROLE_TYPE_SYSTEM && 
					taskData.getUserGroupUsers() != null && 
					taskData.getUserGroupUsers().getComponents().size() > 0)
				{
					// Comma separated names of the user group members
					formattedData = "";
					for (ViewCompData userGroupUser : taskData.getUserGroupUsers().getComponents()) 
					{
						if (formattedData.length() > 0)
							formattedData += ",";
						formattedData += userGroupUser.getCompName();
					}						
				}
				else
				{
					formattedData = (tipText ? getUserText(taskData.getUserName()) : taskData.getUserName());
				}
			}
			else if ("9".equals(sortColumn))			
				formattedData = taskData.getExpStartDateFmtd();
			else if ("10".equals(sortColumn))
				formattedData = taskData.getExpEndDateFmtd();
			else if ("11".equals(sortColumn))
				formattedData = (tipText ? getDateText(taskData.getActStartDateFmtd()) : taskData.getActStartDateFmtd());
			else if ("12".equals(sortColumn))
				formattedData = (tipText ? getNotesText(taskData.getNotes()) : taskData.getNotes());
			else if ("13".equals(sortColumn))
				formattedData = taskData.getReasonCode();
			else if ("15".equals(sortColumn))
				formattedData = taskData.getLastUpdateDateFmtd();
			else if ("16".equals(sortColumn))
				formattedData = taskData.getTaskOrder() + "";
			else if (taskData.getEntityFieldValuesString() != null && !taskData.getEntityFieldValuesString().isEmpty())			
				formattedData = getEntityValue(sortColumn, taskData.getEntityFieldValuesString());												
		}

		// Getters that return null are normalised here, so callers never receive null from
		// getColumn.
		formattedData = (formattedData == null ? "" : formattedData);
		return formattedData;
	}

	public static String getNotesText(String notes)
	{
		// Null, empty and whitespace-only notes all map to the "no notes" message; any other text
		// is returned untrimmed. getUserText and getDateText apply the same rule with their own
		// messages.
		return (notes != null && !notes.trim().equals("")) ? notes : messages.getString("rg.view.no.notes");
	}

	public static String getUserText(String user)
	{
		return (user != null && !user.trim().equals("")) ? user : messages.getString("rg.view.no.user");
	}

	public static String getDateText(String date)
	{
		return (date != null && !date.trim().equals("")) ? date : messages.getString("rg.view.no.date");
	}

	@Override
	public String createListHeadingHTML()
	{		
		// Every header shares this one image source. Each header's image is shown only when its
		// own code equals sortColumn and is hidden otherwise, so at most one numbered column shows
		// the arrow.
		String sortIcon = "src='" + this.contextPath + "/images/" + (this.ascendingSort ? "sort_ascending.gif" : "sort_descending.gif") + "'";

		StringBuilder heading = new StringBuilder();

		// The header row opens with a select-all checkbox cell, then a hidden cell. Each data row
		// starts with a checkbox cell and a hidden task-type cell in the same two positions, so
		// the columns stay aligned.
		heading.append("<tr><td class='listColumnHeader' width='40px' align='center' nowrap>");
		heading.append("<input type='checkbox' id= 'chkOptionAllTL' name='chkOptionAllTL' onclick='fnCheckAllTL(this.checked);'>");
		heading.append("</td>");
		
		//Hidden Column for storing tasktype
		heading.append("<td style='display:none;'></td>");
		
		// Header cells follow columnList exactly as the body loop does. A branch added here needs
		// a matching branch in createListHTML, or every later column shifts by one.
		for (String selectedColumn : this.columnList)
		{
			if (selectedColumn.equals(TASK_ID))
			{
				// Each sortable header calls fnSortTableTL with the same code that getColumn uses
				// for that column, so the client's choice and the server's formatting agree. For
				// example, Notes sends 12 and Order sends 16.
				heading.append("<td class='listColumnHeaderForSortable' id='tskId' style='cursor:hand' nowrap onclick='fnSortTableTL(1);'>");
				heading.append("<table width='100%' cellSpacing='0' cellPadding='0' border='0'><tr>");
				heading.append("<td class='listColumnHeaderForSortHead' width='1%' nowrap>" + messages.getString("WFTaskList.taskid") + "</td>");
				heading.append("<td align='right' class='sortImgPadding' width='99%' nowrap><img id='taskcolsortimage1'");
				heading.append("'border='0' " + sortIcon + " " + ("1".equals(this.sortColumn) ? "style='display:inline'" : "style='display:none'") + "/></td>");
				heading.append("</tr></table></td>");
			}
			else if(selectedColumn.equals(ESC))
			{
				heading.append("<td class='listColumnHeaderForSortable' id='tskEscalation' style='cursor:hand' nowrap onclick='fnSortTableTL(2);'>");
				heading.append("<table width='100%' cellSpacing='0' cellPadding='0' border='0'><tr>");
				heading.append("<td class='listColumnHeaderForSortHead' width='1%' nowrap>" + messages.getString("WFTaskList.escalationlevel") + "</td>");
	            heading.append("<td align='right' class='sortImgPadding' width='99%' nowrap><img border='0' style='cursor:hand' id='taskcolsortimage2'");
	            heading.append("'border='0' " + sortIcon + " " + ("2".equals(this.sortColumn) ? "style='display:inline'" : "style='display:none'") + "/></td>");
	            heading.append("</tr></table></td>");			
			}
			else if(selectedColumn.equals(ACTION))
			{
				// The Action and Impact headers have no click handler, so clicking them does not
				// sort. Their icons are still keyed to codes 5 and 14.
				heading.append("<td class='listColumnHeaderForSortable' id='tskProceed' style='cursor:default' nowrap>");
				heading.append("<table width='100%' cellSpacing='0' cellPadding='0' border='0'><tr>");
				heading.append("<td class='listColumnHeaderForSortHead' width='1%' nowrap>" + messages.getString("WFProcessControl.task.action") + "</td>");
	            heading.append("<td align='right' class='sortImgPadding' width='99%' nowrap><img id='taskcolsortimage5'");
	            heading.append("'border='0' " + sortIcon + " " + ("5".equals(this.sortColumn) ? "style='display:inline'" : "style='display:none'") + "/></td>");
	            heading.append("</tr></table></td>");			
			}
			else if (selectedColumn.equals(DESCRIPTION))
			{
				// Description takes a fixed 400px when other columns are present. When it is the
				// only column it takes 99% of the row.
				heading.append("<td " + (this.columnList.size() > 1 ? "width='400px'" : "width='99%'") + " style='min-width:400px' class='listColumnHeaderForSortable' id='tskDescription' style='cursor:hand' nowrap onclick='fnSortTableTL(" + 4 + ");'>");
				heading.append("<table width='100%' cellSpacing='0' cellPadding='0' border='0'><tr>");
				heading.append("<td class='listColumnHeaderForSortHead' width='1%' nowrap>" + messages.getString("WFTaskList.desc") + "</td>");
	            heading.append("<td align='right' class='sortImgPadding' width='99%' nowrap><img id='taskcolsortimage4'");
	            heading.append("'border='0' " + sortIcon + " " + ("4".equals(this.sortColumn) ? "style='display:inline'" : "style='display:none'") + "/></td>");
	            heading.append("</tr></table></td>");			
			}
			else if (selectedColumn.equals(STATUS))
			{
				heading.append("<td class='listColumnHeaderForSortable' id='tskStatus' style='cursor:hand' nowrap onclick='fnSortTableTL(6);'>");
				heading.append("<table width='100%' cellSpacing='0' cellPadding='0' border='0'><tr>");
				heading.append("<td class='listColumnHeaderForSortHead' width='1%' nowrap>" + messages.getString("WFTaskList.status") + "</td>");
	            heading.append("<td align='right' class='sortImgPadding' width='99%' nowrap><img id='taskcolsortimage6'");
	            heading.append("'border='0' " + sortIcon + " " + ("6".equals(this.sortColumn) ? "style='display:inline'" : "style='display:none'") + "/></td>");
	            heading.append("</tr></table></td>");
			}
			else if(selectedColumn.equals(NOTES))
			{
				heading.append("<td class='listColumnHeaderForSortable' id='tskNotes' style='cursor:hand' nowrap onclick='fnSortTableTL(12);'>");
				heading.append("<table width='100%' cellSpacing='0' cellPadding='0' border='0'><tr>");
				heading.append("<td class='listColumnHeaderForSortHead'>" + messages.getString("WFTaskList.notes") + "</td>");
	            heading.append("<td align='right' class='sortImgPadding'><img id='taskcolsortimage12'");
	            heading.append("'border='0' " + sortIcon + " " + ("12".equals(this.sortColumn) ? "style='display:inline'" : "style='display:none'") + "/></td>");
	            heading.append("</tr></table></td>");			
			}
			else if (selectedColumn.equals(ROLE))
			{
				heading.append("<td class='listColumnHeaderForSortable' id='tskRole' style='cursor:hand' nowrap onclick='fnSortTableTL(7);'>");
				heading.append("<table width='100%' cellSpacing='0' cellPadding='0' border='0'><tr>");
				heading.append("<td class='listColumnHeaderForSortHead' width='1%' nowrap>" + messages.getString("WFTaskList.role") + "</td>");
	            heading.append("<td align='right' class='sortImgPadding' width='99%' nowrap><img id='taskcolsortimage7'");
	            heading.append("'border='0' " + sortIcon + " " + ("7".equals(this.sortColumn) ? "style='display:inline'" : "style='display:none'") + "/></td>");
	            heading.append("</tr></table></td>");
			}	
			else if (selectedColumn.equals(USER))
			{
				heading.append("<td class='listColumnHeaderForSortable' id='tskUser' style='cursor:hand' nowrap onclick='fnSortTableTL(8);'>");
				heading.append("<table width='100%' cellSpacing='0' cellPadding='0' border='0'><tr>");
				heading.append("<td class='listColumnHeaderForSortHead' width='1%' nowrap>" + messages.getString("WFTaskList.user") + "</td>");
	            heading.append("<td align='right' class='sortImgPadding' width='99%' nowrap><img id='taskcolsortimage8'");
	            heading.append("'border='0' " + sortIcon + " " + ("8".equals(this.sortColumn) ? "style='display:inline'" : "style='display:none'") + "/></td>");
	            heading.append("</tr></table></td>");
			}	
			else if (selectedColumn.equals(EXPECTED_START_DATE))
			{
				heading.append("<td class='listColumnHeaderForSortable' id='tskExpectStart' style='cursor:hand' nowrap onclick='fnSortTableTL(9);'>");
				heading.append("<table width='100%' cellSpacing='0' cellPadding='0' border='0'><tr>");
				heading.append("<td class='listColumnHeaderForSortHead' width='1%' nowrap>" + messages.getString("WFTaskList.expectstdate") + "</td>");
	            heading.append("<td align='right' class='sortImgPadding' width='99%' nowrap><img id='taskcolsortimage9'");
	            heading.append("'border='0' " + sortIcon + " " + ("9".equals(this.sortColumn) ? "style='display:inline'" : "style='display:none'") + "/></td>");
	            heading.append("</td>");
	            // When time values are allowed for tid, a note icon is added whose alt text is the
	            // user's time-zone description. It marks the dates that createListHTML converts
	            // into that zone. Last update date always gets this icon.
	            if (WFUtility.isTimeAllowed(tid))
	            {
	    			heading.append("<td valign='top' align='right' width='20'><img src='" +  this.contextPath + "/images/note.gif' border='0' style='cursor:hand' alt='" + this.userTimeZoneDesc + "' align='texttop'>&nbsp</td>");
	            }
	            heading.append("</tr></table></td>");
			}	
			else if (selectedColumn.equals(EXPECTED_END_DATE))
			{
				heading.append("<td class='listColumnHeaderForSortable' id='tskExpectEnd' style='cursor:hand' nowrap onclick='fnSortTableTL(10);'>");
				heading.append("<table width='100%' cellSpacing='0' cellPadding='0' border='0'><tr>");
				heading.append("<td class='listColumnHeaderForSortHead' width='1%' nowrap>" + messages.getString("WFTaskList.expectendate") + "</td>");
				heading.append("<td align='right' class='sortImgPadding' width='99%' nowrap><img id='taskcolsortimage10'");
				heading.append("'border='0' " + sortIcon + " " + ("10".equals(this.sortColumn) ? "style='display:inline'" : "style='display:none'") + "/></td>");
	            heading.append("</td>");
	            if (WFUtility.isTimeAllowed(tid))
	            {
	    			heading.append("<td valign='top' align='right' width='20'><img src='" +  this.contextPath + "/images/note.gif' border='0' style='cursor:hand' alt='" + this.userTimeZoneDesc + "' align='texttop'>&nbsp</td>");
	            }				
				heading.append("</tr></table></td>");
			}
			else if (selectedColumn.equals(ACTUAL_START_DATE))
			{
				heading.append("<td class='listColumnHeaderForSortable' id='tskActualStart' style='cursor:hand' nowrap onclick='fnSortTableTL(11);'>");
				heading.append("<table width='100%' cellSpacing='0' cellPadding='0' border='0'><tr>");
				heading.append("<td class='listColumnHeaderForSortHead' width='1%' nowrap>" + messages.getString("WFTaskList.actualstdate") + "</td>");
	            heading.append("<td align='right' class='sortImgPadding' width='99%' nowrap><img id='taskcolsortimage11'");
	            heading.append("'border='0' " + sortIcon + " " + ("11".equals(this.sortColumn) ? "style='display:inline'" : "style='display:none'") + "/>");
	            heading.append("</td>");
	            if (WFUtility.isTimeAllowed(tid))
	            {
	    			heading.append("<td valign='top' align='right' width='20'><img src='" +  this.contextPath + "/images/note.gif' border='0' style='cursor:hand' alt='" + this.userTimeZoneDesc + "' align='texttop'>&nbsp</td>");
	            }
	            heading.append("</tr></table></td>");
			}
			else if (selectedColumn.equals(REASON_CODE))
			{	
				// The header is emitted only while reason codes are enabled. The body applies the
				// same test, so a saved layout that still lists Reason code produces neither a
				// header nor cells once the feature is off.
				if (WFReasonCodeHelper.isReasonCodesEnabled(tid))
				{				 
					heading.append("<td class='listColumnHeaderForSortable' id='tskReason' style='cursor:hand' nowrap onclick='fnSortTableTL(13);'>");
					heading.append("<table width='100%' cellSpacing='0' cellPadding='0' border='0'><tr>");
					heading.append("<td nowrap class='listColumnHeaderForSortHead'>" + messages.getString("WFTaskList.reasonCode") + "</td>");
					heading.append("<td align='right' class='sortImgPadding'><img id='taskcolsortimage13'");
					heading.append("'border='0' " + sortIcon + " " + ("13".equals(this.sortColumn) ? "style='display:inline'" : "style='display:none'") + "/></td>");
					heading.append("</tr></table></td>");
				}
			}
			else if (selectedColumn.equals(IMPACT))
			{
				heading.append("<td class='listColumnHeaderForSortable' id='tskViewImpact' style='cursor:hand' nowrap>");
				heading.append("<table width='100%' cellSpacing='0' cellPadding='0' border='0'><tr>");
				heading.append("<td class='listColumnHeaderForSortHead' width='1%' nowrap>" + messages.getString("WFTaskList.viewimpact") + "</td>");
	            heading.append("<td align='right' class='sortImgPadding' width='99%' nowrap><img id='taskcolsortimage14'");
	            heading.append("'border='0' " + sortIcon + " " + ("14".equals(this.sortColumn) ? "style='display:inline'" : "style='display:none'") + "/></td>");
	            heading.append("</tr></table></td>");			
			}
			else if (selectedColumn.equals(LAST_UPDATE_DATE))
			{
				heading.append("<td class='listColumnHeaderForSortable' id='tskLastUpdateDate' style='cursor:hand' nowrap onclick='fnSortTableTL(15);'>");
				heading.append("<table width='100%' cellSpacing='0' cellPadding='0' border='0'><tr>");
				heading.append("<td class='listColumnHeaderForSortHead' width='1%' nowrap>" + messages.getString("WFTaskList.lastupdate") + "</td>");
				heading.append("<td align='right' class='sortImgPadding' width='99%' nowrap><img id='taskcolsortimage15'");
				heading.append("'border='0' " + sortIcon + " " + ("15".equals(this.sortColumn) ? "style='display:inline'" : "style='display:none'") + "/>");
				heading.append("</td><td valign='top' align='right' width='20'><img src='" + this.contextPath + "/images/note.gif' border='0' style='cursor:hand' alt='" + this.userTimeZoneDesc + "' align='texttop'>&nbsp</td>");
				heading.append("</tr></table></td>");
			}
			else if (selectedColumn.equals(ORDER))
			{
				heading.append("<td class='listColumnHeaderForSortable' id='tskOrder' style='cursor:hand' nowrap onclick='fnSortTableTL(16);'>");
				heading.append("<table width='100%' cellSpacing='0' cellPadding='0' border='0'><tr>");
				heading.append("<td class='listColumnHeaderForSortHead' width='1%' nowrap>" + messages.getString("WFTaskList.taskOrder") + "</td>");
	            heading.append("<td align='right' class='sortImgPadding' width='99%' nowrap><img id='taskcolsortimage16'");
	            heading.append("'border='0' " + sortIcon + " " + ("16".equals(this.sortColumn) ? "style='display:inline'" : "style='display:none'") + "/></td>");
	            heading.append("</tr></table></td>");
			}
			else
			{
				// Every other token is an entity-field column. The encoded name becomes the
				// element id and the value sent to fnSortTableTL, and the decoded name is the
				// visible label. The icon shows when sortColumn equals the decoded name.
				String selectedColumnId = SelectColumnsHelper.encodeColumnNames(selectedColumn);
				String selectedColumnDisplay = SelectColumnsHelper.decodeColumnNames(selectedColumn);
				heading.append("<td class='listColumnHeaderForSortable' id='" + selectedColumnId + "' style='cursor:hand' nowrap onclick='fnSortTableTL(\"" + selectedColumnId + "\");'>");
				heading.append("<table width='100%' cellSpacing='0' cellPadding='0' border='0'><tr>");
				heading.append("<td class='listColumnHeaderForSortHead' width='1%' nowrap>" + encodeText(selectedColumnDisplay) + "</td>");
	            heading.append("<td align='right' class='sortImgPadding' width='99%' nowrap><img id='taskcolsortimage" + selectedColumnId + "'");
	            heading.append("'border='0' " + sortIcon + " " + ((this.sortColumn.equals(selectedColumnDisplay)) ? "style='display:inline'" : "style='display:none'") + "/></td>");
	            heading.append("</tr></table></td>");
			}
		}

		// A trailing filler header takes up the remaining width. Each row ends with a matching
		// dummy cell.
		heading.append("<td width='99%' class='listColumnHeaderForSortable' nowrap>&nbsp;</td>");		

		heading.append("</tr>");
		return heading.toString();
	}
	
	public static boolean isAutomaticTask(int taskType, String waitForTypeCd)
	{
		boolean bFlag = false;
		
		// Returns true for task types 3, 4, 6, 9, 10, 11, 12, 13 and 17. Type 16 counts as
		// automatic unless its wait-for code is exactly "USER_ACTION", so type 16 with a null code
		// is automatic. For example, isAutomaticTask(16, "USER_ACTION") is false and
		// isAutomaticTask(16, null) is true.
		if(taskType == 3 
				|| taskType == 4 
				|| taskType == 6
				|| taskType == 9
				|| taskType == 10
				|| taskType == 11
				|| taskType == 12
				|| taskType == 13
				|| taskType == 17
				|| (taskType == 16 && !"USER_ACTION".equals(waitForTypeCd)))
		{
			bFlag = true;
		}
		
		return bFlag;
	}
	
	@Override
	public String createListHTML()
	{
		StringBuilder listHTML = new StringBuilder();
		TaskData task;
		boolean bAuto = false;
		// Read once per render. It decides below whether type 15 tasks offer the full-package
		// action.
		boolean packageAutoDelivery = WFUtility.isPackageAutoDeliveryRequired(tid);
		String dispTaskId = "";
		String taskDesc;
		String taskActStart;
		String lastUpdate;
		String taskExpStart;
		String taskExpEnd;
		String taskStatus;
		int taskStatusId;
		int taskOrder;
		String taskNotes;		
		int scheduleStatus;
		int lockCount = 0;
		String taskRole = "";
		String taskUser = "";
		String proceedHTML;
		String taskImpactTL;
		String taskChldrnHtml;
		String taskPrntsHtml;
		String rowClass;
		boolean fullPackage;
		ViewCompListData taskDepList;
		// Becomes 2 when the row offers an action and stays 1 otherwise, so those rows sort
		// together.
		int proceedSortValue; // 2 for rows that offer an action, 1 otherwise, so that those rows sort together
		// Roles are fetched once per render rather than once per row. If the lookup fails, an
		// empty map comes back.
		Map<Integer,String> roleDataMap = refreshRoleMap(tid);
		String entityValue = "";

		// index walks the inclusive range firstRowOnPage to lastRowOnPage of the whole list. row
		// restarts at 0 on each page and is used in every element id and client handler, so ids
		// are unique only within one rendered page.
		int index = this.firstRowOnPage;
		int row = 0;
		
		while (index <= this.lastRowOnPage)
		{
			task = (TaskData) this.dataList.getRowAt(index);
			String groupTaskListPrefix = messages.getString("WFTaskList.groupedwith");
			// Uses request for the icon path, which is why setRequest must have been called first.
			dispTaskId = getTaskIdWithGroupIndicator(groupTaskListPrefix, task, this.request);
			// Parent and child Icons should be displayed only when there are parent/child Tasks. Otherwise No image should be shown!
			taskDepList = task.getTaskDependencyData();
			boolean parentTasks = false, childTasks = false;
			// The dependencies decide which arrow icons the Impact column gets. The scan stops as
			// soon as both a parent and a child have been seen.
			for (int jj = 0; jj < taskDepList.getSize(); jj++) 
			{
				TaskDependencyData taskDepData = (TaskDependencyData) taskDepList.getCompAt(jj);
				if (taskDepData.getIsParent())
					parentTasks = true;
				else
					childTasks = true;
				taskDepData = null;
				if (parentTasks && childTasks)
					break;
			}
			bAuto = isAutomaticTask(task.getTaskType(), task.getWaitForTypeCd());
			// The description is HTML-encoded first, so its parentheses appear as the entities
			// searched for below. 6 is the length of "&#x29;".
			taskDesc = VRMUtility.encodeForHTMLAttribute(task.getTaskDescription().trim());		
			// Bold the part of the description that lies outside the bracketed text
			int openBracket = taskDesc.indexOf("&#x28;");
			int closeBracket = taskDesc.lastIndexOf("&#x29;");
			// A leading bracket keeps the bracketed prefix plain and bolds the rest, so "(Q1)
			// Load" bolds only " Load". A later bracket bolds the text before it, so "Load (Q1)"
			// bolds only "Load ". Text with no bracket is bolded whole.
			if(openBracket == 0 && closeBracket > 0)
			{
				taskDesc = taskDesc.substring(0,closeBracket+6) + setBold(taskDesc.substring(closeBracket+6));
			}
			else if(openBracket > 0)
			{
				taskDesc = setBold(taskDesc.substring(0,openBracket)) + taskDesc.substring(openBracket);
			}
			else
			{
				taskDesc = setBold(taskDesc);
			}
			taskStatus = task.getTaskStatusDesc();
			taskStatusId = task.getTaskStatus();
			taskStatus = (taskStatus != null ? taskStatus : "");
			taskUser = "";
			taskRole = "";
			
			// When group members are used, each member becomes a user link on its own line and the
			// role cell stays empty. Otherwise the role name is shown, with a single user link
			// that is omitted when the user name is null or empty.
			if (task.getRoleType() != CommonConstants.ROLE_TYPE_SYSTEM && 
				task.getUserGroupUsers() != null && 
				task.getUserGroupUsers().getComponents().size() > 0)
			{
				for (ViewCompData userGroupUser : task.getUserGroupUsers().getComponents()) 
				{
					if (taskUser.length() > 0)
						taskUser += "<br>";
					
					taskUser += "<a style='cursor:hand' onClick='fnViewUser(" + userGroupUser.getCompId() + ");' title='" + messages.getString("WFTaskList.user.title") + "'>" + encodeText(userGroupUser.getCompName()) + "</a>"; 
				}						
			}						
			else
			{												
				taskRole = encodeText(task.getRoleName());
										
				if (task.getUserName() != null && task.getUserName().length() > 0)
					taskUser = "<a style='cursor:hand' onClick='fnViewUser(" + task.getUserId() + ");' title='" + messages.getString("WFTaskList.user.title") + "'>" + encodeText(task.getUserName()) + "</a>";					
			}
			
			taskExpStart = task.getExpStartDateFmtd();
			taskExpEnd = task.getExpEndDateFmtd();
			taskActStart = task.getActStartDateFmtd();
			taskActStart = (taskActStart != null ? taskActStart : "");
			lastUpdate = task.getLastUpdateDateFmtd();
			lastUpdate = (lastUpdate != null ? lastUpdate : "");
			taskOrder = task.getTaskOrder();
			taskNotes = task.getNotes();
			taskNotes = (taskNotes != null ? taskNotes : "");
			taskNotes = VRMUtility.encodeForHTMLAttribute(taskNotes);
			taskNotes = taskNotes != "" ? "<img height=15 width=15 valign='bottom' src='" + this.contextPath + "/images/notes.gif" + "' title='" + taskNotes + "'>" : "";
			scheduleStatus = task.getScheduleStatus();
			
			// Row striping follows the position on the page, so every page starts with listRow.
			rowClass = ((row % 2) == 0) ? "listRow" : "listRowAlt";			
			
			// The arrow icons pass the on-page row to the client handlers, which look up the task
			// by that row's ids.
			taskChldrnHtml = (childTasks == true) ? "<IMG class='imageTask' onclick='fnOpenDepDown(" + row + ");' src='" + this.contextPath + "/images/move_down.gif'>" : "&nbsp;";
			taskPrntsHtml = (parentTasks == true) ? "<IMG class='imageTask' onclick='fnOpenDepUp(" + row + ");' src='" + this.contextPath + "/images/move_up.gif'>" : "&nbsp;";
						
			taskImpactTL = "<table cellspacing='0' cellpadding='0'><tr><td width = '50%'>" + taskChldrnHtml + "</td><td width='50%'>" + taskPrntsHtml + "</td></tr></table>";              
			
			// Dates are converted only when the server and user time zones differ. Each value is
			// parsed with the given pattern in the server zone and reformatted in the user zone.
			// Any failure is swallowed and the original server-zone text is shown. Actual start is
			// read to the minute; last update uses a pattern with seconds, so its stored text must
			// carry them to be converted.
			if (!timeZonesMatch)
			{
				if ((taskActStart != null) && !(taskActStart.equals("")))
				{
					try
					{
						taskActStart = VRMUtility.getDateForTimeZone(taskActStart, this.serverTimeZoneId, "dd MMM yyyy HH:mm",
								this.userTimeZoneId, "dd MMM yyyy HH:mm", false);
					}
					catch (Exception ex)
					{
					}
				}
				
				if ((lastUpdate != null) && !(lastUpdate.equals("")))
				{
					try
					{
						lastUpdate = VRMUtility.getDateForTimeZone(lastUpdate, this.serverTimeZoneId, "dd MMM yyyy HH:mm:ss", 
								this.userTimeZoneId, "dd MMM yyyy HH:mm:ss", false);
					}
					catch (Exception ex)
					{
					}
				}
				
				// Expected dates are converted only when time values are allowed for tid;
				// otherwise they are shown as stored.
				if (WFUtility.isTimeAllowed(tid))
				{
					String dateFormat = WFUtility.isTimeAllowed(tid) ? "dd MMM yyyy HH:mm" : "dd MMM yyyy";
					
					if ((taskExpStart != null) && !(taskExpStart.equals("")))
					{
						try
						{
							taskExpStart = VRMUtility.getDateForTimeZone(taskExpStart, this.serverTimeZoneId, dateFormat, this.userTimeZoneId, dateFormat, false);						
						}
						catch (Exception ex)
						{
						}
					}
					
					if ((taskExpEnd != null) && !(taskExpEnd.equals("")))
					{
						try
						{
							taskExpEnd = VRMUtility.getDateForTimeZone(taskExpEnd, this.serverTimeZoneId, dateFormat, this.userTimeZoneId, dateFormat, false);
						}
						catch (Exception ex)
						{
						}
					}
				}
			}
				
			// These are reset for every task before the branches below. Branches are tried in
			// order and the first match wins; any branch that yields an icon also sets
			// proceedSortValue to 2.
			proceedHTML = "";
			proceedSortValue = 1;
			fullPackage = false;
			
			// An automatic task with status 8, schedule status 2 and a nonzero immediate flag gets
			// the corrective-action icon. Its handler receives the task id, status, schedule
			// status and type.
			if (bAuto && task.getTaskStatus() == 8 && 2 == task.getScheduleStatus() && task.getImmediateFlag() != 0)
			{
				proceedHTML = "<IMG class='imageTask' onclick='fnCorrectiveAction(" + task.getCompId() + "," + taskStatusId + "," + scheduleStatus + "," + task.getTaskType() + ")' src='" + this.contextPath + "/images/action.gif' />";
				proceedSortValue = 2;
			}
			else if (task.getTaskType() == 15)
			{								
				// For type 15, an immediate flag of 1 offers the full-package action only when
				// package auto-delivery is off. With auto-delivery on no icon is shown, and the
				// ready-flag branch is not tried. Without the immediate flag, a ready flag of 1
				// offers the partial action with a grey icon.
				if (task.getImmediateFlag() == 1)
				{
					if (!packageAutoDelivery)
					{
						fullPackage = true;
						proceedHTML = "<IMG class='imageTask' onclick='fnPackageTask(" + task.getCompId() + ",true)' src='" + this.contextPath + "/images/action.gif' />";
						proceedSortValue = 2;
					}					
				}
				else if (task.getReadyFlag() == 1)
				{
					proceedHTML = "<IMG class='imageTask' onclick='fnPackageTask(" + task.getCompId() + ",false)' src='" + this.contextPath + "/images/actiongrey.gif' />";
					proceedSortValue = 2;
				}								
			}
			else if (!bAuto && 2 == task.getScheduleStatus() && task.getImmediateFlag() != 0 && "USER_ACTION".equals(task.getWaitForTypeCd()))
			{
				// This USER_ACTION case must stay ahead of the general proceed branch below,
				// because such tasks also meet that branch's conditions. Swapping the two would
				// send them to fnProceedTask.
				proceedHTML = "<IMG class='imageTask' onclick='fnWaitForUserTaskAction(" + task.getCompId() + ")' src='" + this.contextPath + "/images/action.gif' />";
				proceedSortValue = 2;
			}
			else if (!bAuto && 2 == task.getScheduleStatus() && task.getImmediateFlag() != 0)
			{
				proceedHTML = "<IMG class='imageTask' onclick='fnProceedTask(" + task.getCompId() + "," + taskStatusId + "," + scheduleStatus + "," + task.getTaskType() + ")' src='" + this.contextPath + "/images/action.gif' />";
				proceedSortValue = 2;
			}			
			
			// Written back to the task so that getColumn code 5 can read it when the list is
			// sorted or tipped on the Action column.
			task.setProceedSortValue(proceedSortValue);			
			
			listHTML.append("<TR>");	
			listHTML.append("<TD class='" + rowClass + "' id='chkSelectTL" + row + "' onClick='fnOnClickTaskRow(" + row + ");' width='40px' align='center' nowrap>");
			listHTML.append("<input type='checkbox' class='chkOptionTL' name='chkOptionTL' id='chkOptionTL" + row + "' onClick='fnOnClickTaskRow(" + row + ");' onDblClick='fnTaskLink( " + row + ");' >");
			listHTML.append("</TD>");
			
			//Hidden Column for storing tasktype
			listHTML.append("<TD style='display:none;' name='task" + row + "' id='taskTypeTL" + row + "' value='" + task.getTaskTypeDesc() + "'></TD>");			
			
			// Numbers entity-field cells 1, 2, and so on from left to right within a row. For
			// example, row 3's second entity column gets the id taskEntityTL3_2.
			int entityIndex = 1;
			for (String selectedColumn : this.columnList)
			{
				if (selectedColumn.equals(TASK_ID))
				{
					listHTML.append("<TD class='" + rowClass + "' name='task" + row + "' id='taskIdTL" + row + "' onClick='fnOnClickTaskRow(" + row + ");' onDblClick='fnTaskLink( " + row + ");' nowrap value='" + task.getCompId() + "'>" + dispTaskId + "</TD>");				
				}
				else if(selectedColumn.equals(ESC))
				{
					listHTML.append("<TD class='" + rowClass + "' name='task" + row + "' id='taskEscLevelTL" + row + "' onClick='fnOnClickTaskRow(" + row + ");' onDblClick='fnTaskLink( " + row + ");' nowrap >" + getFormatedValueForTaskEscalation(tid, task, roleDataMap, this.request) + "</TD>");
				}
				else if(selectedColumn.equals(ACTION))
				{
					listHTML.append("<TD class='" + rowClass + "' name='task" + row + "' id='taskProceedCellTL" + row + "' onClick='fnOnClickTaskRow(" + row + ");' onDblClick='fnTaskLink( " + row + ");' align='center'>" + proceedHTML + "</TD>");					
				}
				else if (selectedColumn.equals(DESCRIPTION))
				{
					listHTML.append("<TD class='" + rowClass + "' name='task" + row + "' id='taskDescTL" + row + "' onClick='fnOnClickTaskRow(" + row + ");' onDblClick='fnTaskLink( " + row + ");' value=\"" + taskDesc + "\">" + taskDesc + "</TD>");
				}
				else if (selectedColumn.equals(STATUS))
				{
					listHTML.append("<TD class='" + rowClass + "' name='task" + row + "' id='taskStatusTL" + row + "' onClick='fnOnClickTaskRow(" + row + ");' onDblClick='fnTaskLink( " + row + ");' nowrap>" + taskStatus + "</TD>");
				}
				else if(selectedColumn.equals(NOTES))
				{
					listHTML.append("<TD class='" + rowClass + "' name='task" + row + "' id='taskNotesTL" + row + "' onClick='fnOnClickTaskRow(" + row + ");' onDblClick='fnTaskLink( " + row + ");' nowrap align='left'>" + getFormattedValueForNotes(task.getNotes(), this.request) + "</TD>");
				}
				else if (selectedColumn.equals(ROLE))
				{
					listHTML.append("<TD class='" + rowClass + "' name='task" + row + "' id='taskRoleTL" + row + "' onClick='fnOnClickTaskRow(" + row + ");' onDblClick='fnTaskLink( " + row + ");' nowrap>" + taskRole + "</TD>");
				}
				else if (selectedColumn.equals(USER))
				{
					listHTML.append("<TD class='" + rowClass + "' name='task" + row + "' id='taskUserTL" + row + "' onClick='fnOnClickTaskRow(" + row + ");' onDblClick='fnTaskLink( " + row + ");' nowrap>" + taskUser + "</TD>");
				}
				else if (selectedColumn.equals(EXPECTED_START_DATE))
				{
					listHTML.append("<TD class='" + rowClass + "' name='task" + row + "' id='taskExpStartTL" + row + "' onClick='fnOnClickTaskRow(" + row + ");' onDblClick='fnTaskLink( " + row + ");' nowrap>" + taskExpStart + "</TD>");
				}
				else if (selectedColumn.equals(EXPECTED_END_DATE))
				{
					listHTML.append("<TD class='" + rowClass + "' name='task" + row + "' id='taskExpEndTL" + row + "' onClick='fnOnClickTaskRow(" + row + ");' onDblClick='fnTaskLink( " + row + ");' nowrap>" + taskExpEnd + "</TD>");
				}
				else if (selectedColumn.equals(ACTUAL_START_DATE))
				{
					listHTML.append("<TD class='" + rowClass + "' name='task" + row + "' id='taskActStartTL" + row + "' onClick='fnOnClickTaskRow(" + row + ");' onDblClick='fnTaskLink( " + row + ");' nowrap>" + taskActStart + "</TD>");
				}
				else if(selectedColumn.equals(REASON_CODE))
				{
					// This matches the header's test, so header and body cell counts stay equal.
					if (WFReasonCodeHelper.isReasonCodesEnabled(tid))
					{
						listHTML.append("<TD class='" + rowClass + "' id='taskReasonTL" + row + "' onClick='fnOnClickTaskRow(" + row + ");' onDblClick='fnTaskLink( " + row + ");' nowrap align='left'>" + encodeText(task.getReasonCode()) + "</TD>");						
					}
				}
				else if (selectedColumn.equals(IMPACT))
				{
					listHTML.append("<TD class='" + rowClass + "' name='task" + row + "' id='taskImpactTL" + row + "' onClick='fnOnClickTaskRow(" + row + ");' onDblClick='fnTaskLink( " + row + ");' nowrap>" + taskImpactTL + "</TD>");
				}
				else if (selectedColumn.equals(LAST_UPDATE_DATE))
				{
					listHTML.append("<TD class='" + rowClass + "' name='task" + row + "' id='taskLastUpdateTL" + row + "' onClick='fnOnClickTaskRow(" + row + ");' onDblClick='fnTaskLink( " + row + ");' nowrap>" + lastUpdate + "</TD>");
				}
				else if (selectedColumn.equals(ORDER))
				{
					listHTML.append("<TD class='" + rowClass + "' name='task" + row + "' id='taskOrderTL" + row + "' onClick='fnOnClickTaskRow(" + row + ");' onDblClick='fnTaskLink( " + row + ");' nowrap>" + taskOrder + "</TD>");				
				}
				else
				{
					// The stored token is decoded before the lookup, the same decoded form the
					// header uses as its label.
					selectedColumn = SelectColumnsHelper.decodeColumnNames(selectedColumn);
					entityValue = "";
					if (task.getEntityFieldValuesString() != null && !(task.getEntityFieldValuesString().isEmpty()))
					{						
						entityValue = encodeText(getEntityValue(selectedColumn, task.getEntityFieldValuesString()));												
					}
											
					listHTML.append("<TD class='" + rowClass + "' id='taskEntityTL" + row + "_" + entityIndex + "' onClick='fnOnClickTaskRow(" + row + ");' onDblClick='fnTaskLink( " + row + ");' nowrap>" + entityValue + "</TD>");
					entityIndex++;
				}					
			}
			listHTML.append("<TD class='" + rowClass + "' id='taskDummyColumn" + row + "' onClick='fnOnClickTaskRow(" + row + ");' onDblClick='fnTaskLink( " + row + ");' nowrap>&nbsp;</TD>");
			// Hidden inputs expose per-row state to client script through ids that carry the
			// on-page row. They hold the status, schedule status, type, automatic flag, whether an
			// action icon was produced, and the full-package flag. For example, a row with an
			// action icon gets value 1 in its taskProceedTL input.
			listHTML.append("<INPUT type='hidden' id='lockCountTL" + row + "' value='" + lockCount + "'/>");
			listHTML.append("<INPUT type='hidden' id='taskStatusIdTL" + row + "' value='" + taskStatusId + "'/>");
			listHTML.append("<INPUT type='hidden' id='taskScheduleStatusTL" + row + "' value='" + scheduleStatus + "'/>");
			listHTML.append("<INPUT type='hidden' id='taskTypeIdTL" + row + "' value='" + task.getTaskType() + "'/>");
			listHTML.append("<INPUT type='hidden' id='taskIsAutoTL" + row + "' value='" + (bAuto ? "1" : "0") + "'/>");
			listHTML.append("<INPUT type='hidden' id='taskProceedTL" + row + "' value='" + (proceedHTML.length() > 0 ? "1" : "0") + "'/>");
			listHTML.append("<INPUT type='hidden' id='taskFullPackageTL" + row + "' value='" + (fullPackage ? "1" : "0") + "'/>");	
			listHTML.append("<INPUT type='hidden' id='taskIdTL" + row + "' value='" + task.getCompId() + "'/>");	
			listHTML.append("</TR>");

			index++;
			row++;
		}

		return listHTML.toString();
	}
	
	/**
	 * Bold the string
	 * @param in
	 * @return bold string
	 */
	private String setBold(String in)
	{
		return "<B>" + in + "</B>";
	}	

	private static String encodeText(String value)
	{
		// Null input stays null rather than becoming an empty string.
		return value == null ? null : VRMUtility.encodeForHTMLAttribute(value);
	}

	public int getPageSize()
	{
		// Returns the maximum number of rows a page can hold, not the count on the current page.
		return this.maxRowsOnPage;
	}
	
	public static Map<Integer,String> refreshRoleMap(int tid)
	{
		// Maps each role's component id to its name. If CoreBD.getRoles throws, an empty map is
		// returned instead of passing the exception on.
		Map<Integer,String> roleDataMap = new HashMap<Integer,String>();
		ViewCompListData roleDataList = null;

		try
		{
			roleDataList = CoreBD.getRoles(tid, false);
		} 
		catch (Exception e) 
		{
			return roleDataMap;
		}

		// Clear the map for refreshing it
		roleDataMap.clear();

		// Getting All Roles one by one and putting it in Map
		Iterator<ViewCompData> iterator = roleDataList.getComponents().iterator();

		while(iterator.hasNext())
		{
			ViewCompData roleData = iterator.next();
			roleDataMap.put(roleData.getCompId(), roleData.getCompName());
		}

		return roleDataMap;
	}
	
	/**
	 * @param tid
	 * @param task : object contains details of a particular task
	 * @param roleDataMap : Map containing all Roles id with their names. 
	 * @return image to be displayed to represent status of Escalation for this TaskLine
	 */
	public static String getFormatedValueForTaskEscalation(int tid, TaskData task, Map<Integer,String> roleDataMap, HttpServletRequest request)
	{
		// Renders an image tag for the escalation light inside a centred block; its source and alt
		// text fill the placeholders below. The path starts from the request's context path, so
		// request must not be null.
		String htmlContent = "<center><img src=\"_src_\" alt=\"_alt_\" /></center>";
		int taskStatus = task.getTaskStatus();
		int schedStatus = task.getScheduleStatus();
		StringBuilder lightFileName = new StringBuilder(request.getContextPath()).append("/images/lights/");
		StringBuilder imgAlt = new StringBuilder();
		int escalationLevel = task.getEscalationLevel();
		
	    // Status 2, 3 or 6, or schedule status 3 or 4, marks a task that is no longer escalating.
	    // Status 6 shows a light-green light; every other case here shows grey.
	    if ((2 == taskStatus) || (3 == taskStatus)
	    		|| (6 == taskStatus) 
	    		|| (3 == schedStatus) || (4 == schedStatus))
	    {
	    	
	    	if (6 == taskStatus)
	    		lightFileName.append("lightGreen_light.gif");
	    	else
	    		lightFileName.append("grey_light.gif");
	    	
	    	// Schedule status 3 or 4 chooses the alt text ahead of the task status. A cancelled
	    	// task that is also completed therefore reads as cancelled.
	    	if ((3 != schedStatus) && (4 != schedStatus))
	    	{		    	
	    		switch(taskStatus)
		    	{
		    	case 2:
		    		imgAlt.append(messages.getString("WFTaskList.Completed"));
		    		break;
		    	case 3:
		    		imgAlt.append(messages.getString("WFTaskList.Skipped"));
		    		break;
		    	case 6:
		    		imgAlt.append(messages.getString("WFTaskList.inprogress"));
		    		break;
		    	} 		    	
	    	}
	    	else
	    	{
	    		switch(schedStatus)
	    		{
	    		case 3:
	    			imgAlt.append(messages.getString("WFTaskList.Cancelled"));
	    			break;
	    		case 4: 
		    		imgAlt.append(messages.getString("WFTaskList.Suspended"));
		    		break;	    		
	    		}
	    	}
	    	
	    	// The level is appended in every non-scheduled case. For example, status 2 at level 1
	    	// gives the completed message, the at-level message and then 1.
	    	imgAlt.append(" ").append(messages.getString("WFTaskList.atLevel")).append(" ").append(escalationLevel);
	    }
	    else // Task is scheduled
	    {		    	
	    	// For a scheduled task the light follows the escalation level. The alt text starts
	    	// with the level number, followed by either the not-escalated message or the
	    	// escalated-to message and target; level 3, for example, gives a red light and "3"
	    	// with the target.
	    	lightFileName.append(calculateImageFileNameFromEscalationLevel(task.getEscalationLevel()));		    	
	    	imgAlt.append(escalationLevel);
	    							    	   	
	    	if (escalationLevel == 0)
	    	{
	    		imgAlt.append(messages.getString("WFTaskList.notEscalated"));
	    	}
	    	else
	    	{
	    		imgAlt.append(messages.getString("WFTaskList.escalatedTo")).append(" ").append(calculateEscalationTarget(tid, task, roleDataMap));
	    	}
	    }
	    
	    // Each placeholder is replaced once. Only the alt text is attribute-encoded; the image
	    // path goes in as built.
	    htmlContent = htmlContent.replaceFirst("_src_", lightFileName.toString());		    
	    htmlContent = htmlContent.replaceFirst("_alt_", VRMUtility.encodeForHTMLAttribute(imgAlt.toString()));
	    
	    return htmlContent;
	}
	
	public static String getFormattedValueForNotes(String notes, HttpServletRequest request)
	{
		String str = "";
		// Null or empty notes give an empty string. Whitespace-only notes still produce the icon,
		// because only the length is tested.
		if(notes!=null && notes.length()>0){
			str =  "<center><img height=\"15\" width=\"15\" valign=\"bottom\" src=\"" + request.getContextPath() + "/images/notes.gif" + "\" title=\"" + VRMUtility.encodeForHTMLAttribute(notes) +"\"></center>";
		}
		return str;
	}
	
	/**
	 * @param escalationLevel current escalation level of a scheduled task
	 * @return name of image to be displayed
	 */
	private static String calculateImageFileNameFromEscalationLevel(int escalationLevel)
	{				
				
		// Levels 0 to 4 map to green, yellow, yellow, red and red; any other level shows
		// error.gif. For example, level 2 gives yellow_light.gif.
		switch(escalationLevel)
		{
			case 0: return "green_light.gif";				
			
			case 1: return "yellow_light.gif";				
		
			case 2: return "yellow_light.gif";				
			
			case 3: return "red_light.gif";

			case 4: return "red_light.gif";
			
		}			
		
		return "error.gif";
	}
		
	/**
	 * @param tid
	 * @param task : object of TaskData that is used to get additional details (Roles, Users etc.) of a particular TaskLine.
	 * @param roleDataMap : Map containing all Roles id with their names. 
	 * @return names of roles, Users, Schedule owner  to which escalation has been sent
	 */
	private static String calculateEscalationTarget(int tid, TaskData task, Map<Integer,String> roleDataMap)
	{
		// The task's escalation rule supplies an email level for its current escalation level.
		// That value is read as bit flags below.
		WFEscalationRules wfEscalationRules = WFEscalationRulesHelper.getEscalationRules(tid, task.getEscalationRule());
				
		int escalationUserGroup = wfEscalationRules.getEmailLevelForEscalationLevel(task.getEscalationLevel());
		
		String target;
		
        // The highest set flag wins: 4 names the schedule-owner roles, then 2 the obligation-owner
        // roles, then 1 the task's own role or group members. For example, a value of 6 has bits 4
        // and 2 set and yields the schedule-owner message.
        if ((escalationUserGroup & 4) == 4)
        {
        	target = messages.getString("WFTaskList.escalationTargetScheduleOwnerRoles");        		
        }
        else if ((escalationUserGroup & 2) == 2)
        { 
        	target = messages.getString("WFTaskList.escalationTargetObligationOwnerRoles");
        }	
        else if ((escalationUserGroup & 1) == 1)
        {
			if (task.getRoleType() != CommonConstants.ROLE_TYPE_SYSTEM && 
				task.getUserGroupUsers() != null && 
				task.getUserGroupUsers().getComponents().size() > 0)
			{
				target = "";
				for (ViewCompData userGroupUser : task.getUserGroupUsers().getComponents()) 
				{
					if (target.length() > 0)
						target += ",";
					target += userGroupUser.getCompName();
				}						
			}
			else
			{
				target = task.getRoleName();
			}        		
        }
        else
        {
			// When no flag is set, the target is the group members if they qualify. Otherwise it
			// is the user name, falling back to the role name when the user name is null or empty.
			if (task.getRoleType() != CommonConstants.ROLE_TYPE_SYSTEM && 
				task.getUserGroupUsers() != null && 
				task.getUserGroupUsers().getComponents().size() > 0)
			{
				target = "";
				for (ViewCompData userGroupUser : task.getUserGroupUsers().getComponents()) 
				{
					if (target.length() > 0)
						target += ",";
					target += userGroupUser.getCompName();
				}						
			}
			else
			{
				String userName = task.getUserName();
				
	        	if (userName != null && userName.length() > 0)
	        	{
	        		target = userName;
	        	}
	        	else
	        	{
	        		target = task.getRoleName();
	        	}				
			} 
		}
        
        // A null target, for example from a null role name, is replaced by the "nobody" message.
        if (target == null)
        	target = messages.getString("WFTaskList.escalationTargetNobody");
		
		return target;
	}
	
	/**
	 * @param prefix
	 * @param task
	 * @return taskid with indicator, if task is grouped with other tasks
	 */
	public static String getTaskIdWithGroupIndicator(String prefix, TaskData task, HttpServletRequest request)
	{
		// Starts with the task id. When the task has group ids, a note icon is appended whose alt
		// text is "prefix: ids", so a grouped task shows its id followed by the icon.
		StringBuilder buf = new StringBuilder();
		buf.append(task.getCompId());
		
		String groupTaskIds = task.getGroupTaskIdsString(false);
		
		if (groupTaskIds != null && groupTaskIds.length() > 0)
		{
			buf.append("&nbsp;");
			buf.append("<img src=\"");
			buf.append(request.getContextPath());
			buf.append("/images/note.gif");
			buf.append("\" alt=\"");						
			buf.append(prefix);
			buf.append(": ");
			buf.append(task.getGroupTaskIdsString(false));
			buf.append("\" align=\"top\">");
		}
		
		return buf.toString();
	}
		
	public HttpServletRequest getRequest() 
	{
		return request;
	}

	
	public void setRequest(HttpServletRequest request) 
	{
		this.request = request;
	}
	
	public static String buildEntityFieldValuesString(Set<EntityFieldData> entityFieldValues)
	{
		String fields = "";
		String entry = "";
		// When any field in the set is not a key field, the non-key-type entries are qualified
		// with their component name. A set made only of key fields uses plain entity names.
		boolean hasSecondaryFields = false;
		if (entityFieldValues != null)
		{
			for (EntityFieldData data : entityFieldValues)
			{
				if (!data.isKeyField())
				{
					hasSecondaryFields = true;
					break;
				}
			}
			// Entries have the form "Entity~value" or "Entity (Component)~value" and are joined
			// with "$ ". For example, two fields give "A~1$ B (C)~2". Their order follows the
			// set's iteration order.
			for (EntityFieldData data : entityFieldValues)
			{
				if (hasSecondaryFields && data.getType() != 2 && data.getType() != 3)
				{
					entry = data.getEntityName() + " (" + data.getCompName() + ")~" + data.getValue();
					if (fields != "")
						fields += "$ " + entry;
					else
						fields += entry;
				}
				else
				{
					entry = data.getEntityName() + "~" + data.getValue();
					if (fields != "")
						fields += "$ " + entry;
					else
						fields += entry;
				}
			}
		}
		return fields;
	}
	
	public static String buildEntityFieldStringForTasklistColumnSelector(Set<EntityFieldData> entityFieldValues)
	{
		String fields = "";
		String entry = "";
		
		if (entityFieldValues != null)
    	{
    		// Duplicates are removed by entity id and field id through the wrapper. When two
    		// entries share both ids, HashSet.add keeps the first and the later one is dropped.
    		Set<EntityFieldDataWrapper> uniqueFieldSet = new HashSet<EntityFieldDataWrapper>();
    		for(EntityFieldData data : entityFieldValues)
    		{
    			EntityFieldDataWrapper wrapper = new EntityFieldDataWrapper(data);
    			uniqueFieldSet.add(wrapper);
    		}
    		
    		// The parameter is reassigned to the deduplicated set, so both passes below work on
    		// unique fields. Its order is that of a HashSet, so entry order is not fixed.
    		entityFieldValues = new HashSet<EntityFieldData>();
    		for(EntityFieldDataWrapper wrap : uniqueFieldSet)
    		{
    			entityFieldValues.add(wrap.efd);
    		}
    	}
		boolean hasSecondaryFields = false;
		if (entityFieldValues != null)
		{
			for (EntityFieldData data : entityFieldValues)
			{
				if (!data.isKeyField())
				{
					hasSecondaryFields = true;
					break;
				}
			}
			
			for (EntityFieldData data : entityFieldValues)
			{
				// Entries have the form "Entity|fieldId" or "Entity (Component)|fieldId" and are
				// joined with "~". The qualified form follows the same key-field rule as
				// buildEntityFieldValuesString.
				if (hasSecondaryFields && data.getType() != 2 && data.getType() != 3)
				{
					entry = data.getEntityName() + " (" + data.getCompName() + ")|" + data.getFieldId(); //corresponds to column
					if (fields != "")
						fields += "~" + entry;
					else
						fields += entry;
				}
				else
				{
					entry = data.getEntityName() + "|" + data.getFieldId();
					if (fields != "")
						fields += "~" + entry;
					else
						fields += entry;
				}
			}
		}
		return fields;
	}
	
	/**
	 * Gives EntityFieldData an identity based only on entity id and field id, so a HashSet of
	 * wrappers holds one entry per field whatever the values differ in.
	 */
	private static class EntityFieldDataWrapper
	{
		private EntityFieldData efd;
		
		public EntityFieldDataWrapper(EntityFieldData efd)
		{
			this.efd = efd;
		}

		@Override
		public int hashCode() {
			// For example, entity id 2 and field id 5 hash to 31*(31*1+2)+5 = 1028. Equal objects
			// always hash alike, because both methods use the same two ids.
			final int prime = 31;
			int result = 1;
			result = prime * result + efd.getEntityID();
			result = prime * result + efd.getFieldId();
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Comparing classes means only other wrappers can be equal; a raw EntityFieldData
			// never is.
			if (getClass() != obj.getClass())
				return false;
			EntityFieldDataWrapper other = (EntityFieldDataWrapper) obj;
			if (efd.getEntityID() != other.efd.getEntityID())
				return false;
			if (efd.getFieldId() != other.efd.getFieldId())
				return false;
			return true;
		}
		
	}
}
