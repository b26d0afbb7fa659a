/*
 * Holds the settings for emailing one report instance: the instance id, subject, text, document
 * name, output language and an int warnings-log setting. The (tid, repInstanceId) constructor sets
 * only the id and a document name built by FileNameHelper. Everything else stays at its default
 * until set.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;
import com.tordanor.vrs.rg.util.FileNameHelper;

public class EmailReportData extends SuperData {

	private static final long	serialVersionUID	= 1L;

	private int					intReportInstanceId;
	/**
	 * A plain int with no range check; callers decide which values mean include or exclude.
	 */
	private int					intIncludeWarningsLog;

	private String				strEmailSubject;
	private String				strEmailText;
	private String				strDocumentName;
	private String				strOutputLanguage;

	public EmailReportData() throws VermilionNonFatalException, VermilionFatalException {
		super();
	}

	/**
	 * Unlike EmailDocumentData, this constructor loads no report details; subject, text and
	 * language stay null.
	 */
	public EmailReportData( int tid, int repInstanceId ) throws VermilionNonFatalException, VermilionFatalException {
		intReportInstanceId = repInstanceId;
		ReportInstanceData repInstDataIn = new ReportInstanceData();
		repInstDataIn.setReportInstID( repInstanceId );
		strDocumentName = FileNameHelper.generateUserFriendlyFileName( tid, "" + intReportInstanceId );
	}

	public int getReportInstanceId() {
		return (intReportInstanceId);
	}

	/**
	 * Returns the newly stored id.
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

	public String getOutputLanguage() {
		return (strOutputLanguage);
	}

	public void setOutputLanguage( String lang ) {
		strOutputLanguage = lang;
	}

	public String getEmailSubject() {
		return (strEmailSubject);
	}

	public void setEmailSubject( String subject ) {
		strEmailSubject = subject;
	}

	public String getEmailText() {
		return (strEmailText);
	}

	public void setEmailText( String text ) {
		strEmailText = text;
	}

	public int getIncludeWarningsLog() {
		return (intIncludeWarningsLog);
	}

	public void setIncludeWarningsLog( int log ) {
		intIncludeWarningsLog = log;
	}
}
