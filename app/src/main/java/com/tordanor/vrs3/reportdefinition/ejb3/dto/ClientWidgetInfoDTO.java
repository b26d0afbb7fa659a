/*
 * Carries one client widget's style, preview, preview style, data and data mapping between layers.
 * Each of these is held in three forms: raw XML text, a parsed model object and a JDOM Document.
 * The three forms are stored separately and nothing here keeps them in step, so a caller that sets
 * one form must set any other it relies on. Getters for models and Documents return copies made by
 * deepClone or clone, while setters keep the reference they are given.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSBaseDTO;
import com.tordanor.vrs3.rg2.model.data.Data;
import com.tordanor.vrs3.rg2.model.style.DataMap;
import com.tordanor.vrs3.rg2.model.style.Report;
import com.tordanor.vrs3.rg2.model.style.Style;

import org.jdom.Document;

public class ClientWidgetInfoDTO extends VRSBaseDTO {

	// style data
	private String widgetName = null;
	/**
	 * Every field starts null, and its getter returns null until the matching setter runs; a null
	 * value is returned as is, never cloned.
	 */
	private String widgetStyleXML = null;
	private Style widgetStyle = null;
	private Document widgetStyleDocument = null;
	
	// preview data
	private String widgetPreviewXML = null;
	private Report widgetPreviewReport = null;
	private Document widgetPreviewDocument = null;

	// preview style data
	private String widgetPreviewStyleXML = null;
	private Report widgetPreviewStyleReport = null;
	private Document widgetPreviewStyleDocument = null;

	// data
	private String widgetDataXML = null;
	private Data widgetData = null;
	private Document widgetDataDocument = null;

	// data mapping
	private String widgetDataMapXML = null;
	private DataMap widgetDataMap = null;
	private Document widgetDataMapDocument = null;
	
	/**
	 * The TID goes to the VRSBaseDTO constructor; no widget field is set here.
	 */
	public ClientWidgetInfoDTO(Integer i_iTID) {
		super(i_iTID);
	}
	
	public String getWidgetName() {
		return this.widgetName;
	}
	
	public void setWidgetName(String i_sWidgetName) {
		this.widgetName = i_sWidgetName;
	}
	
	public String getWidgetStyleXML() {
		return this.widgetStyleXML;
	}
	
	public void setWidgetStyleXML(String i_sWidgetStyleXML) {
		this.widgetStyleXML = i_sWidgetStyleXML;
	}
	
	/**
	 * Each call returns a new deepClone, so edits to the result do not reach the stored style or
	 * other callers. The setter stores the argument itself, so changes the setter's caller makes
	 * afterwards do show up in later copies.
	 */
	public Style getWidgetStyle() {
		if(this.widgetStyle != null) {
			return this.widgetStyle.deepClone();
		}
		else {
			return this.widgetStyle;
		}
	}
	
	public void setWidgetStyle(Style i_oWidgetStyle) {
		this.widgetStyle = i_oWidgetStyle;
	}

	public Document getWidgetStyleDocument() {
		if(this.widgetStyleDocument != null) {
			// JDOM's Document.clone copies the whole tree, so the result can be changed without
			// touching the stored document.
			return (Document)this.widgetStyleDocument.clone();
		}
		else {
			return this.widgetStyleDocument;
		}
	}
	
	public void setWidgetStyleDocument(Document i_oDocument) {
		this.widgetStyleDocument = i_oDocument;
	}
	
	 public String getWidgetPreviewXML() {
		return this.widgetPreviewXML;
	 }

	 public void setWidgetPreviewXML(String i_sWidgetPreviewXML) {
		this.widgetPreviewXML = i_sWidgetPreviewXML;
	 }

	 /**
	  * Like the style getter, every call pays for a full deepClone, so a caller reading the report
	  * several times can keep one copy.
	  */
	 public Report getWidgetPreviewReport() {
		if(this.widgetPreviewReport != null) {
			return this.widgetPreviewReport.deepClone();
		 }
		 else {
			return this.widgetPreviewReport;
		 }
	 }

	 public void setWidgetPreviewReport(Report i_oWidgetPreviewReport) {
		this.widgetPreviewReport = i_oWidgetPreviewReport;
	 }
	
	 public Document getWidgetPreviewDocument() {
		 if(this.widgetPreviewDocument != null) {
			return (Document)this.widgetPreviewDocument.clone();
		 } 
		 else {
			return this.widgetPreviewDocument;
		 }
	}
	
	public void setWidgetPreviewDocument(Document i_oDocument) {
		this.widgetPreviewDocument = i_oDocument;
	}

	 public String getWidgetPreviewStyleXML() {
		return this.widgetPreviewStyleXML;
	 }

	 public void setWidgetPreviewStyleXML(String i_sWidgetPreviewStyleXML) {
		this.widgetPreviewStyleXML = i_sWidgetPreviewStyleXML;
	 }

	 public Report getWidgetPreviewStyleReport() {
		if(this.widgetPreviewStyleReport != null) {
			return this.widgetPreviewStyleReport.deepClone();
		 }
		 else {
			return this.widgetPreviewStyleReport;
		 }
	 }

	 public void setWidgetPreviewStyleReport(Report i_oWidgetPreviewStyleReport) {
		this.widgetPreviewStyleReport = i_oWidgetPreviewStyleReport;
	 }
	
	 public Document getWidgetPreviewStyleDocument() {
		 if(this.widgetPreviewStyleDocument != null) {
			return (Document)this.widgetPreviewStyleDocument.clone();
		 } 
		 else {
			return this.widgetPreviewStyleDocument;
		 }
	}
	 
	public void setWidgetPreviewStyleDocument(Document i_oDocument) {
		this.widgetPreviewStyleDocument = i_oDocument;
	}

	public String getWidgetDataXML() {
		return this.widgetDataXML;
	}
	
	public void setWidgetDataXML(String i_sWidgetDataXML) {
		this.widgetDataXML = i_sWidgetDataXML;
	}

	/**
	 * Copied on read like the other models; setWidgetData keeps the caller's object, so edits made
	 * to it after setting appear in later copies.
	 */
	public Data getWidgetData() {
		if(this.widgetData != null) {
			return this.widgetData.deepClone();
		 }
		 else {
			return this.widgetData;
		 }
	}
	
	public void setWidgetData(Data i_oData) {
		this.widgetData = i_oData;
	}

	public Document getWidgetDataDocument() {
		if(this.widgetDataDocument != null) {
			return (Document)this.widgetDataDocument.clone();
		}
		else {
			return this.widgetDataDocument;
		}
	}
	
	public void setWidgetDataDocument(Document i_oDocument) {
		this.widgetDataDocument = i_oDocument;
	}
	
	public String getWidgetDataMapXML() {
		return this.widgetDataMapXML;
	}
	
	public void setWidgetDataMapXML(String i_sWidgetDataMapXML) {
		this.widgetDataMapXML = i_sWidgetDataMapXML;
	}

	/**
	 * Returns null when no map is set; otherwise returns a fresh deepClone on every call.
	 */
	public DataMap getWidgetDataMap() {
		if(this.widgetDataMap != null) {
			return this.widgetDataMap.deepClone();
		}
		else {
			return this.widgetDataMap;
		}
	}
	
	public void setWidgetDataMap(DataMap i_oDataMap) {
		this.widgetDataMap = i_oDataMap;
	}

	public Document getWidgetDataMapDocument() {
		if(this.widgetDataMapDocument != null) {
			return (Document)this.widgetDataMapDocument.clone();
		}
		else {
			return this.widgetDataMapDocument;
		}
	}
	
	public void setWidgetDataMapDocument(Document i_oDocument) {
		this.widgetDataMapDocument = i_oDocument;
	}

}
