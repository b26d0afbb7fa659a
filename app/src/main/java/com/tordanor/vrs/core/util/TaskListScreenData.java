/*
 * Adds the task list's filter and display settings to the generic list-screen data. Callers fill
 * these through the setters before the page is serialised. getCurrentPageAsJSONObject takes the
 * parent's page object and adds the vertical-field count, a nested filter object, the current-day
 * string and the manual-creation flag. No setter checks its input; values go out unchanged.
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrs.rg.biz.data.ComponentDataSet;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskListScreenData extends ListScreenData {


	/**
	 * Starts at 0 and is sent as "verticalFields" whether or not it is ever set.
	 */
	private int verticalFieldCount = 0;

	/**
	 * Filter type and value are passed through as given; this class gives no meaning to their
	 * codes.
	 */
	private int taskFilterType;
	private String taskFilterValue;
	private String today;
	private int selectedIndex;
	
	private boolean immediateOnly;
	private boolean myTasksOnly;
	private boolean autoRefresh;
	private boolean hideGroupDuplicates;
	private boolean allowUserToManuallyCreateTasks;

	public TaskListScreenData(ComponentDataSet data, int pageSize, int hiddenFieldCount) {
		super(data, pageSize, hiddenFieldCount);
	}
	
	/**
	 * The JSON keys are fixed strings that do not follow field names; for example,
	 * hideGroupDuplicates goes out as "hideGroupDups". The filter settings sit under "filter",
	 * while "today" and the manual-creation flag sit at the top level.
	 */
	@Override
	protected JSONObject getCurrentPageAsJSONObject() throws JSONException{
		JSONObject page = super.getCurrentPageAsJSONObject();
		page.put("verticalFields", verticalFieldCount);
		
		JSONObject filterObj = new JSONObject();
		filterObj.put("taskFilterType", taskFilterType);
		// org.json removes a key when put with null, so an unset taskFilterValue or today is left
		// out rather than sent as null.
		filterObj.put("taskFilterValue", taskFilterValue);
		filterObj.put("selectedIndex", selectedIndex);
		filterObj.put("immediateOnly", immediateOnly);
		filterObj.put("myTasksOnly", myTasksOnly);
		filterObj.put("autoRefresh", autoRefresh);
		filterObj.put("hideGroupDups", hideGroupDuplicates);
		
		page.put("filter", filterObj);
		page.put("today", today);
		page.put("allowUserToManuallyCreateTasks", allowUserToManuallyCreateTasks);
		return page;
	}

	public int getVerticalFieldCount() {
		return verticalFieldCount;
	}
	
	public void setVerticalFieldCount(int _verticalFieldCount) {
		this.verticalFieldCount = _verticalFieldCount;
	
	}
	
	public boolean getImmediateOnly() {
		return immediateOnly;
	}
	
	public boolean getMyTasksOnly(){
		return myTasksOnly;
	}
	
	public int getTaskFilterType(){
		return taskFilterType;
	}
	
	public String getTaskFilterValue(){
		return taskFilterValue;
	}
	
	public void setImmediateOnly(boolean immediateOnly) {
		this.immediateOnly = immediateOnly;
	}
	
	public void setMyTasksOnly(boolean myTasksOnly){
		this.myTasksOnly = myTasksOnly;
	}
	
	public void setTaskFilterType(int taskFilterType){
		this.taskFilterType = taskFilterType;
	
	}
	
	public void setTaskFilterValue(String taskFilterValue){
		this.taskFilterValue = taskFilterValue;
	
	}
	
	public boolean getAutoRefresh() {
		return this.autoRefresh;
	}
	
	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public String getToday() {
		return today;
	}

	public void setToday(String today) {
		this.today = today;
	}

    public boolean isAllowUserToManuallyCreateTasks() {
        return allowUserToManuallyCreateTasks;
    }

    public void setAllowUserToManuallyCreateTasks(boolean allowUserToManuallyCreateTasks) {
        this.allowUserToManuallyCreateTasks = allowUserToManuallyCreateTasks;
    }

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	
	public boolean getHideGroupDuplicates(){
		return this.hideGroupDuplicates;
	}
	
	public void setHideGroupDuplicates(boolean hideGroupDuplicates){
		this.hideGroupDuplicates = hideGroupDuplicates;
	}
}
