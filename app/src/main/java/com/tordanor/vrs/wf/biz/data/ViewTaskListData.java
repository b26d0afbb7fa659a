/*
 * Carries the state of a paged, filtered and sorted task list between calls: the listed rows, the
 * schedule they belong to, the page number, filter type and value, sort column and direction,
 * language, several boolean view options and a schedule start date. Every member is a plain field
 * with a getter and setter, and none of them checks or links values, so keeping page, filter and
 * sort consistent is up to the callers.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.common.util.ViewCompListData;

import java.util.Date;

public class ViewTaskListData extends SuperData {

	private static final long serialVersionUID = 1L;
	/**
	 * The accessors for this field are named getCompListData and setCompListData rather than after
	 * the field.
	 */
	private ViewCompListData taskListData;
	private ScheduleData scheduleData;
	/**
	 * Page number, filter type and the has-more value start at 0 explicitly; the other int fields
	 * get the same default implicitly.
	 */
	private int iPageNumber = 0;
	private int iScheduleInstanceId;
	private int iFilterType = 0;
	private String strFilterValue;
	/**
	 * An int rather than a boolean; setHasMore stores any number it is given without limiting it
	 * to 0 or 1.
	 */
	private int iHasMore = 0;
	private String strColumn;
	private String strSortType;	
	private String strLanguage;
	
	private boolean immediateOnly;
	
	private int selectedIndex;
	
	private boolean myTasksOnly;
	
	private boolean autoRefresh;

	private boolean hideGroupDuplicates;
	
	/**
	 * The Date reference is stored and returned as is, so a caller that later mutates the object
	 * changes the value held here.
	 */
	private Date scheduleStartDate;
	/**
	 * @return the compListData
	 */
	public ViewCompListData getCompListData() {
		return taskListData;
	}
	/**
	 * @param taskLD the compListData to set
	 */
	public void setCompListData(ViewCompListData taskLD) {
		taskListData = taskLD;
	}
	/**
	 * @return the scheduleData
	 */
	public ScheduleData getScheduleData() {
		return scheduleData;
	}
	/**
	 * @param schData the scheduleData to set
	 */
	public void setScheduleData(ScheduleData schData) {
		scheduleData = schData;
	}
	public int getPage() {
		return iPageNumber;
	}
	public void setPage(int iPgNumber) {
		iPageNumber = iPgNumber;
	}
	
	/**
	 * @return the iScheduleInstanceId
	 */
	public int getScheduleInstanceId() {
		return iScheduleInstanceId;
	}
	/**
	 * @param iSchInstanceId the iScheduleInstanceId to set
	 */
	public void setScheduleInstanceId(int iSchInstanceId) {
		iScheduleInstanceId = iSchInstanceId;
	}
	
	/**
	 * @return the iFilterType
	 */
	public int getFilterType() {
		return iFilterType;
	}
	/**
	 * @param iInputFilter the iFilterType to set
	 */
	public void setFilterType(int iInputFilter) {
		iFilterType = iInputFilter;
	}
	
	/**
	 * @return the strFilterValue
	 */
	public String getFilterValue() {
		return strFilterValue;
	}
	/**
	 * @param iInputFilter the strFilterValue to set
	 */
	public void setFilterValue(String iInputFilter) {
		strFilterValue = iInputFilter;
	}
		
	public int getHasMore() {
		return iHasMore;
	}
	
    public void setHasMore(int iInputHasMore) {
		iHasMore = iInputHasMore;
	}		
    
    public String getColumn() {
		return strColumn;
	}
		
    public void setColumn(String strInputColumn) {
		strColumn = strInputColumn;
	}
	public String getSortType() {
		return strSortType;
	}
	public void setSortType(String strTempSortType) {
		strSortType = strTempSortType;
	}
	/**
	 * @return the strLanguage
	 */
	public String getLanguage() {
		return strLanguage;
	}
	/**
	 * @param strTempLang the strLanguage to set
	 */
	public void setLanguage(String strTempLang) {
		strLanguage = strTempLang;
	}

	/**
	 * Boolean flags use get-prefixed accessors instead of is; each defaults to false until set.
	 */
	public boolean getImmediateOnly() {
		return immediateOnly;
	}

	public void setImmediateOnly(boolean immediateOnly) {
		this.immediateOnly = immediateOnly;
	}
	public boolean getMyTasksOnly() {
		return myTasksOnly;
	}

	public void setMyTasksOnly(boolean myTasksOnly) {
		this.myTasksOnly = myTasksOnly;
	}

	public boolean getAutoRefresh() {
		return autoRefresh;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}
	
	public Date getScheduleStartDate() {
		return scheduleStartDate;
	}

	public void setScheduleStartDate(Date scheduleStartDate) {
		this.scheduleStartDate = scheduleStartDate;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public boolean getHideGroupDuplicates() {
		return hideGroupDuplicates;
	}

	public void setHideGroupDuplicates(boolean hideGroupDuplicates) {
		this.hideGroupDuplicates = hideGroupDuplicates;
	}
	
}
