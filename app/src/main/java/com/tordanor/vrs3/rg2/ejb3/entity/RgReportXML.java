/*
 * Maps TBL_RG_REPORT_XML as a JPA entity holding four large binary columns, keyed by RgReportXMLId
 * and linked read-only to RgReportInstance through the key's TID and REPORT_INSTANCE_ID columns.
 * Each blob has a raw byte-array getter and setter, plus a string getter that passes the bytes
 * through BlobHelper.extractBytes. The two properties variants then also run the result through
 * XMLUtil.unescapeXml; the two data variants do not. Equality and hashing follow the key only.
 */
package com.tordanor.vrs3.rg2.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;
import com.tordanor.vrs3.common.ejb3.utility.BlobHelper;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.io.IOException;
import java.util.zip.DataFormatException;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "TBL_RG_REPORT_XML")
public class RgReportXML extends UpdateLockCount {

	private static final long serialVersionUID = 1L;
	
	@EmbeddedId
	private RgReportXMLId id;

	/**
	 * Both join columns are read-only here and their stored values come from the id, so keep the
	 * id matching any instance assigned.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false, nullable = false),
		@JoinColumn(name = "REPORT_INSTANCE_ID", referencedColumnName = "REPORT_INSTANCE_ID", insertable = false, updatable = false, nullable = false)
	})
	private RgReportInstance reportInstance;
	
	/**
	 * Lazy fetch on a basic field is only a hint to the provider, so the bytes may still load with
	 * the row; code should not depend on either behaviour.
	 */
	@Lob
	@Basic(fetch=FetchType.LAZY)
	@Column(name="REPORT_PROPERTIES_BLOB")
	private byte[] reportPropertiesBlob;

	@Lob
	@Basic(fetch=FetchType.LAZY)	
	@Column(name="REPORT_DATA_BLOB")	
	private byte[] reportDataBlob;

	@Lob
	@Basic(fetch=FetchType.LAZY)	
	@Column(name="REPORT_PROPERTIES_TRANS_BLOB")	
	private byte[] reportPropertiesTransBlob;

	@Lob
	@Basic(fetch=FetchType.LAZY)	
	@Column(name="REPORT_DATA_TRANS_BLOB")
	private byte[] reportDataTransBlob;

	public RgReportXML() {
		
	}
	
	/**
	 * Routes through setId, so any logic later added to setId also runs on construction.
	 */
	public RgReportXML(RgReportXMLId id) {
		setId(id);
	}

	public void setId(RgReportXMLId id) {
		this.id = id;
	}

	public RgReportXMLId getId() {
		return id;
	}
	

	public RgReportInstance getReportInstance() {
		return reportInstance;
	}

	public void setReportInstance(RgReportInstance reportInstance) {
		this.reportInstance = reportInstance;
	}

	/**
	 * Returns the held array itself, so writing into it changes the entity's state.
	 */
	public byte[] getReportPropertiesBlob() {
		return reportPropertiesBlob;
	}
	
	/**
	 * Decodes with extractBytes, then unescapes the XML text. Any IOException or
	 * DataFormatException from extractBytes propagates unchanged, and nothing here checks the blob
	 * for null first.
	 */
	public String getReportPropertiesBlobAsString() throws IOException, DataFormatException {
		return XMLUtil.unescapeXml(BlobHelper.extractBytes(reportPropertiesBlob));
	}

	public void setReportPropertiesBlob(byte[] propertiesBlob) {
		this.reportPropertiesBlob = propertiesBlob;
	}

	public byte[] getReportDataBlob() {
		return reportDataBlob;
	}

	/**
	 * Unlike the properties getters, this returns the extractBytes output without unescaping.
	 */
	public String getReportDataBlobAsString() throws IOException, DataFormatException {
		return BlobHelper.extractBytes(reportDataBlob);
	}	
	
	public void setReportDataBlob(byte[] dataBlob) {
		this.reportDataBlob = dataBlob;
	}

	public byte[] getReportPropertiesTransBlob() {
		return reportPropertiesTransBlob;
	}

	public String getReportPropertiesTransBlobAsString() throws IOException, DataFormatException {
		return XMLUtil.unescapeXml(BlobHelper.extractBytes(reportPropertiesTransBlob));
	}
	
	public void setReportPropertiesTransBlob(byte[] propertiesTransBlob) {
		this.reportPropertiesTransBlob = propertiesTransBlob;
	}

	public byte[] getReportDataTransBlob() {
		return reportDataTransBlob;
	}

	public String getReportDataTransBlobAsString() throws IOException, DataFormatException {
		return BlobHelper.extractBytes(reportDataTransBlob);
	}
	
	public void setReportDataTransBlob(byte[] dataBlob) {
		this.reportDataTransBlob = dataBlob;
	}

	public static String getTable() {
		return "TBL_RG_REPORT_XML";
	}
	
	
	@Override
	public int hashCode() {
		// Zero while id is null; changing id after adding the instance to a hashed collection
		// breaks lookups there.
		return (id == null) ? 0 : id.hashCode();
	}

	/**
	 * Same rule as the key: same runtime class and equal ids, with two null ids counting as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		
		if (obj == null) 
			return false;

		if (getClass() != obj.getClass())
			return false;
		
		RgReportXML other = (RgReportXML) obj;
		
		if (id == null) {
			if (other.id != null)
				return false;
			
		} else if (!id.equals(other.id))
			return false;
		
		return true;
	}
}
