/*
 * Carries the inputs and results of one substitution step as a plain serializable bean: report,
 * widget and definition IDs, an entity name, field and value, section and component entity lists,
 * a list of integer IDs, JDOM data and style documents, and returned text and XML. Callers fill
 * fields through setters and read them back. No method derives one field from another, so keeping
 * the fields consistent is left to the callers.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.dgs.api.EntityList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;

public class SubstitutionData implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * All int IDs in this bean default to 0 until set, so a reader cannot tell an unset ID from an
	 * explicit 0.
	 */
	private int iReportInstanceID;
	private String strEntityName;
	private String strFieldName;
	private String strEntityValue;
	private ReportEntityInstanceListData reportInstEntityRows;
	private EntityList rptSectEntityList;
	private EntityList rptCompEntityList;
	private int iEntityID;
	private int iEntityRowID;
	private String strReturnedVal;
	private String strOutPutXML;
	
	/**
	 * Package-private, so classes in this package can reach it directly; the constructor fills it
	 * with an empty list, so it stays non-null until setEntityLD passes null.
	 */
	List<Integer> alEntityLD = null;	
	private int iWidgetID;
	private int iRepDefnID;
	private int iCompDefnID;
	private Document DataDoc;
	private Document StyleDoc;
	/**
	 * Starts false and changes only through setSubstitutionFlag.
	 */
	private boolean bSubstitution = false;

	//
	// Constructor
	//
	
	public SubstitutionData()
	{
		alEntityLD  =  new ArrayList<Integer>();
	}

	//
	// getter and setter classes
	//
	public int getReportInstanceID() 
	{
		return iReportInstanceID;
	}
	
	public void setReportInstanceID(int iReportInstanceID) 
	{
		this.iReportInstanceID = iReportInstanceID;
	}

	public String getEntityName() 
	{
		return strEntityName;
	}

	public void setEntityName(String strEntityName) 
	{
		this.strEntityName = strEntityName;
	}

	public String getFieldName() 
	{
		return strFieldName;
	}

	public void setFieldName(String strFieldName) 
	{
		this.strFieldName = strFieldName;
	}
	public String getEntityValue() 
	{
		return strEntityValue;
	}
	public void setEntityValue(String strEntityValue) 
	{
		this.strEntityValue = strEntityValue;
	}

	public int getEntityID() 
	{
		return iEntityID;
	}

	public void setEntityID(int iEntityID) 
	{
		this.iEntityID = iEntityID;
	}	
	public void setEntityLD(List<Integer> alEntityLD) 
	{
		// Keeps the caller's list itself, so later changes by either side are shared; null is
		// accepted, and getSize then reports 0.
		this.alEntityLD  = alEntityLD;
	}

	public List<Integer> getEntityLD()
	 {
		return alEntityLD;
	}
		public int getSize()
		{
			// Guards the case where setEntityLD stored null: the count is 0 rather than a
			// NullPointerException, while getEntityLD would still return null.
			if (alEntityLD != null){
			return alEntityLD.size();
			}
			return 0;
		}
	public String getReturnedVal() 
	{
		return strReturnedVal;
	}
	
	public void setReturnedVal(String strReturnedVal) 
	{
		this.strReturnedVal = strReturnedVal;
	}

	public String getOutPutXML() 
	{
		return strOutPutXML;
	}
	
	public void setOutPutXML(String strOutPutXML) 
	{
		this.strOutPutXML = strOutPutXML;
	} 
	
	public int getWidgetID() 
	{
		return iWidgetID;
	}
	public void setWidgetID(int iwidgetID) 
	{
		this.iWidgetID = iwidgetID;
	}
	public int getRepDefnID() 
	{
		return iRepDefnID;
	}
	public void setRepDefnID(int iRepDefnID) 
	{
		this.iRepDefnID = iRepDefnID;
	}
	public int getCompDefnID() 
	{
		return iCompDefnID;
	}
	public void setCompDefnID(int iCompDefnID) 
	{
		this.iCompDefnID = iCompDefnID;
	}
	
	//	Document is a JDOM class
	public final void setDataDoc(Document dataDoc)
	{
		// The setter is final, so subclasses cannot change how the data document is stored; the
		// reference is kept as given, not copied.
		DataDoc = dataDoc;
	}

	public Document getDataDoc()
	{
		return DataDoc;
	}

	//	Document is a JDOM class
	public final void setStyleDoc(Document Styledoc)
	{
		// Like setDataDoc, this setter is final and keeps only the reference; a null document is
		// stored as is.
		StyleDoc = Styledoc;
	}

	public Document getStyleDoc()
	{
		return StyleDoc;
	}
	
    /**
     * @return the entityRowID
     */
    public int getEntityRowID() 
    {
        return iEntityRowID;
    }
    /**
     * @param iRowID the iRowID to set
     */
    public void setEntityRowID(int iRowID) 
    {
    	iEntityRowID = iRowID;
    }

    public boolean getSubstitutionFlag() 
    {
        return bSubstitution;
    }
    
    public void setSubstitutionFlag(boolean bFlag) 
    {
    	bSubstitution = bFlag;
    }

	public EntityList getRptCompEntityList() {
		return rptCompEntityList;
	}

	public void setRptCompEntityList(EntityList rptCompEntityList) {
		this.rptCompEntityList = rptCompEntityList;
	}

	public EntityList getRptSectEntityList() {
		return rptSectEntityList;
	}

	public void setRptSectEntityList(EntityList rptSectEntityList) {
		this.rptSectEntityList = rptSectEntityList;
	}

	public ReportEntityInstanceListData getReportInstEntityRows() {
		return reportInstEntityRows;
	}

	public void setReportInstEntityRows(
			ReportEntityInstanceListData reportInstEntityRows) {
		this.reportInstEntityRows = reportInstEntityRows;
	}
}
