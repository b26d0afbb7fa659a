/*
 * Carries one report revision's four blobs between layers, keyed by the inherited tid plus
 * revisionNb and reportInstanceId. Each blob has a byte[] getter and setter that store and return
 * the array reference unchanged, a String setter that stores the output of
 * BlobHelper.compressBytes, and an AsString getter that reads the stored bytes back through
 * BlobHelper.extractBytes. Identity rests on the three key fields only, so two instances holding
 * different blob contents still compare equal.
 */
package com.tordanor.vrs3.rg2.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;
import com.tordanor.vrs3.common.ejb3.utility.BlobHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;

public class RgReportXMLDTO extends VRSUpdateDTO {
	private static final long serialVersionUID = 1L;
	private Long revisionNb;
	private Long reportInstanceId;
	/**
	 * The four blob fields hold whatever the String setters produced through
	 * BlobHelper.compressBytes, and the AsString getters decode whatever is stored here, so bytes
	 * passed to a byte[] setter must already be in the form extractBytes reads.
	 */
	private byte[] reportPropertiesBlob;
	private byte[] reportDataBlob;
	private byte[] reportPropertiesTransBlob;
	private byte[] reportDataTransBlob;

	public RgReportXMLDTO() {
	}

	/**
	 * Assigns tid to the field inherited from VRSUpdateDTO and leaves all four blobs null for
	 * later setters to fill.
	 */
	public RgReportXMLDTO(Integer tid, Long revNb, Long reportInstId) {
		this.tid = tid;
		this.revisionNb = revNb;
		this.reportInstanceId = reportInstId;
	}

	public Long getRevisionNb() {
		return revisionNb;
	}

	public void setRevisionNb(Long revNb) {
		this.revisionNb = revNb;
	}

	public Long getReportInstanceId() {
		return reportInstanceId;
	}

	public void setReportInstanceId(Long reportInstanceId) {
		this.reportInstanceId = reportInstanceId;
	}

	public byte[] getReportPropertiesBlob() {
		return reportPropertiesBlob;
	}

	/**
	 * Builds the text by passing the stored bytes to BlobHelper.extractBytes; DataFormatException
	 * is declared for stored bytes that are not in the form that method expects.
	 */
	public String getReportPropertiesBlobAsString() throws IOException, DataFormatException {
		return BlobHelper.extractBytes(this.reportPropertiesBlob);
	}

	public void setReportPropertiesBlob(byte[] reportPropertiesBlob) {
		this.reportPropertiesBlob = reportPropertiesBlob;
	}

	/**
	 * Stores the compressBytes output rather than the string's raw bytes, so
	 * getReportPropertiesBlob afterwards returns the encoded array.
	 */
	public void setReportPropertiesBlob(String reportPropertiesBlob) throws UnsupportedEncodingException, IOException {
		this.reportPropertiesBlob = BlobHelper.compressBytes(reportPropertiesBlob);
	}

	public byte[] getReportDataBlob() {
		return reportDataBlob;
	}

	public String getReportDataBlobAsString() throws IOException, DataFormatException {
		return BlobHelper.extractBytes(this.reportDataBlob);
	}

	public void setReportDataBlob(byte[] reportDataBlob) {
		this.reportDataBlob = reportDataBlob;
	}

	public void setReportDataBlob(String reportDataBlob) throws UnsupportedEncodingException, IOException {
		this.reportDataBlob = BlobHelper.compressBytes(reportDataBlob);
	}

	public byte[] getReportPropertiesTransBlob() {
		return reportPropertiesTransBlob;
	}

	public String getReportPropertiesTransBlobAsString() throws IOException, DataFormatException {
		return BlobHelper.extractBytes(this.reportPropertiesTransBlob);
	}

	public void setReportPropertiesTransBlob(byte[] reportPropertiesTransBlob) {
		this.reportPropertiesTransBlob = reportPropertiesTransBlob;
	}

	public void setReportPropertiesTransBlob(String reportPropertiesTransBlob) throws UnsupportedEncodingException, IOException {
		this.reportPropertiesTransBlob = BlobHelper.compressBytes(reportPropertiesTransBlob);
	}

	public byte[] getReportDataTransBlob() {
		return reportDataTransBlob;
	}

	public String getReportDataTransBlobAsString() throws IOException, DataFormatException {
		return BlobHelper.extractBytes(this.reportDataTransBlob);
	}

	public void setReportDataTransBlob(byte[] reportDataTransBlob) {
		this.reportDataTransBlob = reportDataTransBlob;
	}

	public void setReportDataTransBlob(String reportDataTransBlob) throws UnsupportedEncodingException, IOException {
		this.reportDataTransBlob = BlobHelper.compressBytes(reportDataTransBlob);
	}

	/**
	 * Hashes the same three fields that equals compares, in the order tid, reportInstanceId,
	 * revisionNb, with a null field counting as 0; with all three null the result goes 1 → 31 →
	 * 961 → 29791.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		result = prime * result + ((reportInstanceId == null) ? 0 : reportInstanceId.hashCode());
		result = prime * result + ((revisionNb == null) ? 0 : revisionNb.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RgReportXMLDTO other = (RgReportXMLDTO) obj;
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		if (reportInstanceId == null) {
			if (other.reportInstanceId != null)
				return false;
		} else if (!reportInstanceId.equals(other.reportInstanceId))
			return false;
		if (revisionNb == null) {
			if (other.revisionNb != null)
				return false;
		} else if (!revisionNb.equals(other.revisionNb))
			return false;
		return true;
	}

}
