/*
 * Holds the details of one document to be sent by email: its report instance id, its names and
 * comment, its file name, a count of earlier deliveries, and whether the report generator produced
 * the file. An instance is filled either through the setters or by the two-argument constructor.
 * That constructor looks up the report instance through RgBD and copies the instance's names and
 * sign-off notes into the fields.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;
import com.tordanor.vrs.rg.util.FileNameHelper;

public class EmailDocumentData extends SuperData
{
	private static final long	serialVersionUID	= 1L;

	private int					reportInstanceId;

	private String				documentName;

	private String				documentDefinitionName;

	private String				documentComment;

	private String				documentFileName;

	private int					previousDeliveries;
	
	/**
	 * Starts as true, so the no-argument and lookup constructors always leave it true; only the
	 * boolean constructor or setRGGeneratedFile can make it false.
	 */
	private boolean				isRGGeneratedFile = true;

	public EmailDocumentData() throws VermilionNonFatalException, VermilionFatalException
	{
		super();
	}

	public EmailDocumentData(boolean isRGGeneratedFile) throws VermilionNonFatalException, VermilionFatalException
	{
		super();
		this.isRGGeneratedFile = isRGGeneratedFile;
	}
	
	/**
	 * Builds a query object carrying only the instance id, passes it with tid to RgBD, and maps
	 * the result: display report name becomes the file name, sign-off notes become the comment,
	 * and report name becomes the definition name. Any exception from the lookup propagates, and
	 * previousDeliveries stays 0.
	 */
	public EmailDocumentData(int tid, int repInstanceId) throws VermilionNonFatalException, VermilionFatalException
	{
		super();
		reportInstanceId = repInstanceId;
		ReportInstanceData repInstDataIn = new ReportInstanceData();
		repInstDataIn.setReportInstID(repInstanceId);
		ReportInstanceData repInstData = RgBD.getReportInstanceDetails(tid, repInstDataIn);
		documentFileName = repInstData.getDispReportName();
		documentComment = repInstData.getSignOffNotes();
		documentDefinitionName = repInstData.getReportName();
		// The id goes in as a string, so instance 42 is passed as "42".
		documentName = FileNameHelper.generateUserFriendlyFileName(tid, "" + reportInstanceId);
	}


	public int getReportInstanceId()
	{
		return reportInstanceId;
	}

	/**
	 * Unlike the other setters, this one returns the value it just assigned.
	 */
	public int setReportInstanceId(int repInstanceId)
	{
		return reportInstanceId = repInstanceId;
	}

	public String getDocumentName()
	{
		return documentName;
	}

	public void setDocumentName(String docName)
	{
		documentName = docName;
	}

	public String getDocumentDefinitionName()
	{
		return documentDefinitionName;
	}

	public void setDocumentDefinitionName(String docName)
	{
		documentDefinitionName = docName;
	}

	public String getDocumentComment()
	{
		return documentComment;
	}

	public void setDocumentComment(String docComment)
	{
		documentComment = docComment;
	}

	public String getDocumentFileName()
	{
		return documentFileName;
	}

	public void setDocumentFileName(String docFileName)
	{
		documentFileName = docFileName;
	}

	public int getPreviousDeliveries()
	{
		return previousDeliveries;
	}

	public void setPreviousDeliveries(int prevDeliveries)
	{
		previousDeliveries = prevDeliveries;
	}

	public boolean isRGGeneratedFile()
	{
		return isRGGeneratedFile;
	}

	public void setRGGeneratedFile(boolean isRGGeneratedFile)
	{
		this.isRGGeneratedFile = isRGGeneratedFile;
	}

}
