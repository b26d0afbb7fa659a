/*
 * Carries the inputs for an instant component preview: the transaction id, the report XML, the
 * user id, and two ViewDataListData lists, one for the base view and one for the data source
 * entities. Only the transaction id is set by the constructor; every other field stays null or 0
 * until its setter runs.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.VRSStringBuilder;

import java.io.Serializable;

/**
 * This class encapsulates the data object for the component instant preview entity criteria. 
 */
public class ComponentInstantPreviewEntityCriteriaData implements Serializable
{
    /**
     * Fixed, so serialised instances stay readable across builds that do not change the fields.
     */
    private static final long serialVersionUID = 123459091L;

	private int tid;
	/**
	 * Stored by reference: a caller that changes the builder after setReportXML also changes what
	 * getReportXML returns.
	 */
	private VRSStringBuilder reportXML;
	
	private int userId;
	/**
	 * Both lists are held by reference, so the getters return the same objects the setters
	 * received.
	 */
	private ViewDataListData baseViewDataListData; 	
	private ViewDataListData dataSourceEntitiesListData;
	
	/**
	 * Constructs the object.
	 * 
	 * @param tid <code>int</code> containing the transaction id.
	 */
	public ComponentInstantPreviewEntityCriteriaData(final int tid)
    {
		// The tid can still be changed later through setTid.
		this.tid = tid;
    }
	
	/**
	 * Returns the transaction id.
	 * 
	 * @return the transaction id.
	 */
	public int getTid()
	{
		return this.tid;
	}
	
	/**
	 * Sets the transaction id.
	 * 
	 * @param tid the transaction id.
	 */
	public void setTid(final int tid)
	{
		this.tid = tid;
	}

	/**
	 * Gets the Report XML.
	 * 
	 * @return  The Report XML.
	 */
	public VRSStringBuilder getReportXML() 
    {
		return this.reportXML;
	}

	/**
	 * Sets the Report XML.
	 * 
	 * @param reportXML the Report XML.
	 */
	public void setReportXML(VRSStringBuilder reportXML) 
    {
		this.reportXML = reportXML;
	}
	
	/**
	 * Gets the user id.
	 * 
	 * @return  The user id.
	 */
	public int getUserId() 
	{
		return this.userId;
	}

	/**
	 * Sets the user id.
	 * 
	 * @param userId the user id.
	 */
	public void setUserId(int userId) 
	{
		this.userId = userId;
	}

	/**
	 * Gets the base view data list data.
	 * 
	 * @return  The base view data list data.
	 */
	public ViewDataListData getBaseViewDataListData()
	{
		return this.baseViewDataListData;
	}

	/**
	 * Sets the base view data list data.
	 * 
	 * @param baseViewDataListData the base view data list data.
	 */
	public void setBaseViewDataListData(ViewDataListData baseViewDataListData)
	{
		this.baseViewDataListData = baseViewDataListData;
	}

	/**
	 * Gets the data source entities list data.
	 * 
	 * @return  The data source entities list data.
	 */
	public ViewDataListData getDataSourceEntitiesListData()
	{
		return this.dataSourceEntitiesListData;
	}

	/**
	 * Sets the data source entities list data.
	 * 
	 * @param dataSourceEntitiesListData the data source entities list data.
	 */
	public void setDataSourceEntitiesListData(ViewDataListData dataSourceEntitiesListData)
	{
		this.dataSourceEntitiesListData = dataSourceEntitiesListData;
	}
}
