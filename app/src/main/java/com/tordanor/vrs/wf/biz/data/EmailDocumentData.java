/*
 * Describes one document in an email delivery: its report instance id, names, comment, file name,
 * a previous-delivery count, and whether it is an RG-generated file. The (tid, repInstanceId)
 * constructor fills the names and comment by loading the report instance details through RgBD. The
 * other constructors leave those fields unset.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;
import com.tordanor.vrs.rg.util.FileNameHelper;

public class EmailDocumentData extends SuperData {

	private static final long	serialVersionUID	= 1L;

	private int					intReportInstanceId;
	private String				strDocumentName;
	private String				strDocumentDefinitionName;
	private String				strDocumentComment;
	private String				strDocumentFileName;
	private int					intPreviousDeliveries;
	
	/**
	 * Defaults to true; only the boolean constructor or the setter changes it.
	 */
	private boolean				isRGGeneratedFile	= true;

	public EmailDocumentData() throws VermilionNonFatalException, VermilionFatalException {

		super();
	}

	/**
	 * Sets only the flag; every other field keeps its Java default (0 or null).
	 */
	public EmailDocumentData( boolean isRGGeneratedFile ) throws VermilionNonFatalException, VermilionFatalException {
		this.isRGGeneratedFile = isRGGeneratedFile;
	}

	/**
	 * Calls RgBD.getReportInstanceDetails with false, and any exception it raises propagates out
	 * of this constructor.
	 */
	public EmailDocumentData( int tid, int repInstanceId ) throws VermilionNonFatalException, VermilionFatalException {
		intReportInstanceId = repInstanceId;
		ReportInstanceData repInstDataIn = new ReportInstanceData();
		repInstDataIn.setReportInstID( repInstanceId );
		ReportInstanceData repInstData = RgBD.getReportInstanceDetails( tid, repInstDataIn, false );
		// File name, comment and definition name come from the loaded instance, so each mirrors
		// whatever that lookup returned.
		strDocumentFileName = repInstData.getDispReportName();
		strDocumentComment = repInstData.getSignOffNotes();
		strDocumentDefinitionName = repInstData.getReportName();
		// The instance id is turned into a string before use, for example 42 becomes "42".
		strDocumentName = FileNameHelper.generateUserFriendlyFileName( tid, "" + intReportInstanceId );
	}

	public int getReportInstanceId() {
		return (intReportInstanceId);
	}

	/**
	 * Returns the value just stored, so the call can be used inside an expression.
	 */
	public int setReportInstanceId( int repInstanceId ) {
		return (intReportInstanceId = repInstanceId);
	}

	public String getDocumentName() {
		return (strDocumentName);
	}

	public void setDocumentName( String docName ) {
		strDocumentName = docName;
	}

	public String getDocumentDefinitionName() {
		return (strDocumentDefinitionName);
	}

	public void setDocumentDefinitionName( String docName ) {
		strDocumentDefinitionName = docName;
	}

	public String getDocumentComment() {
		return (strDocumentComment);
	}

	public void setDocumentComment( String docComment ) {
		strDocumentComment = docComment;
	}

	public String getDocumentFileName() {
		return (strDocumentFileName);
	}

	public void setDocumentFileName( String docFileName ) {
		strDocumentFileName = docFileName;
	}

	public int getPreviousDeliveries() {
		return (intPreviousDeliveries);
	}

	public void setPreviousDeliveries( int prevDeliveries ) {
		intPreviousDeliveries = prevDeliveries;
	}

	public boolean isRGGeneratedFile() {
		return isRGGeneratedFile;
	}

	public void setRGGeneratedFile( boolean isRGGeneratedFile ) {
		this.isRGGeneratedFile = isRGGeneratedFile;
	}
}
