/*
 * Collects the ComponentData entries for one report run, together with run-wide settings: input
 * and output language codes, output format, a preview flag, a DGS thread count and an in-process
 * component counter. The list starts empty in the constructor, grows through add, or is replaced
 * whole through setComponentList. filterComponentData narrows it to the components whose
 * definition id appears in a given list. The int settings default to 0 and change only through
 * their setters.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;
import java.util.List;

public class ComponentListData extends SuperData{
	
	
	private static final long serialVersionUID = 1L;
	/**
	 * Shared directly with callers: getComponentList returns this same list and setComponentList
	 * stores the caller's list, so changes on either side are seen by both. A null list makes
	 * getSize, add and the index methods throw NullPointerException.
	 */
	private ArrayList<ComponentData> alComponentData;
	private String strInputLangCd;
	private String strOutputLangCd;
    private String strOutputFormat;
    private int iPreviewFlag;
	private int DGSThreadCount;
	private int iInProcessComponent;
    
    public ComponentListData() {
        alComponentData = new ArrayList<ComponentData>();
    }
    
    public ArrayList<ComponentData> getComponentList() {
        return alComponentData;
    }
    
    public void setComponentList(ArrayList<ComponentData> newTempComponentData) {
        alComponentData = newTempComponentData;
    }
    
    public int getSize(){
    	return alComponentData.size();
    }
    
    public void add(ComponentData obj){
    	alComponentData.add(obj);
    }
    
    public ComponentData getComponenDataAt(int iIndex){
    	// Reads and removals use list positions; an index outside 0 to size-1 throws
    	// IndexOutOfBoundsException, and removing an entry shifts the later entries down by one
    	// place.
    	return alComponentData.get(iIndex);
    }
    
    public void removeComponentAt(int iIndex){
        alComponentData.remove(iIndex);
    }
    
    /**
     * @return the input language code
     */
    public final String getInputLangCd() {
        return strInputLangCd;
    }
    /**
     * @param strTempInputLangCd String for the input language code
     */
    public final void setInputLangCd(String strTempInputLangCd) {
        this.strInputLangCd = strTempInputLangCd;
    }
    
    /**
     * @return the output language code
     */
    public final String getOutputLangCd() {
        return strOutputLangCd;
    }
    /**
     * @param strTempOutputLangCd String for the Output language code
     */
    public final void setOutputLangCd(String strTempOutputLangCd) {
        this.strOutputLangCd = strTempOutputLangCd;
    }
    
    /**
     * @return the output format
     */
    public final String getOutputFormat() {
        return strOutputFormat;
    }
    /**
     * @param strTempOutputFormat String for the Output format
     */
    public final void setOutputFormat(String strTempOutputFormat) {
        this.strOutputFormat = strTempOutputFormat;
    }

    public int getPreviewFlag() {
        return iPreviewFlag;
    }
    
    public void setPreviewFlag(int newPreviewFlag) {
        iPreviewFlag = newPreviewFlag;
    }
    /* 
     * Function to get the current thread count 
     */
	public int getDGSThreadCount() {
		return DGSThreadCount;
	}
/* 
     * Function to set the current thread count
     */
	public void setDGSThreadCount(int iThreadCount) {
		this.DGSThreadCount = iThreadCount;
	}
	/* 
     * Function to get the current processed component count 
     */
	public int getInprocessComponent() {
		return iInProcessComponent;
	}
	/* 
     * Function to set the current Processed component count
     */
	public void setInprocessComponent(int iProcessedComponent) {
		this.iInProcessComponent = iProcessedComponent;
	}
	
	public void filterComponentData(List<String> componentFilterList) {
		// Builds a new list rather than removing entries in place, and keeps the original order. A
		// list obtained earlier from getComponentList still holds all the unfiltered entries.
		ArrayList<ComponentData> alFilteredComponentData = new ArrayList<ComponentData>();
		for (int i = 0; i < alComponentData.size(); i++) {
			ComponentData compData = alComponentData.get(i);
			// List.contains compares with equals on the definition id. Duplicates in the filter
			// list have no extra effect, and an entry with a null id is kept only if the filter
			// list holds null.
			if (componentFilterList.contains(compData.getCompDefID())) {
				alFilteredComponentData.add(compData);
			}
		}
		this.alComponentData = alFilteredComponentData;
	}

}
