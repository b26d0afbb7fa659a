/*
 * Holds everything needed to compose and send one email: recipients, subject, body with optional
 * pre and post text, attachment and file names, a list of packaged documents, a template and an
 * address delimiter, plus the SMTP host, port and credentials. Callers fill it through setters and
 * read it back through getters. The mail server settings have no getters and leave the bean only
 * through getMailProperties, which writes them into a copy of the system Properties object. No field is
 * transient, so every non-static field here is part of the serialized form.
 */
package com.tordanor.vrs.common.util.mail;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.wf.biz.data.EmailDocumentData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Properties;

public class EmailBean extends SuperData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Not set by the constructor, so it reads 0 until setReportInstanceID is called.
	 */
	private int iReportInstanceID;
	private int iChkLogAttach;
	
	private String strDestEmailAdd;
	private String strEmailSub;
	private String strEmailText;
	private String strCCAddress;
	private String strBCCAddress;
	private String strPreEmailText;
	private String strPostEmailText;

	private String strAttachFileName;
	private String strSendEmailAdd;
	private String mailHost;
	/**
	 * Zero, the default, or any negative value means getMailProperties writes no port entry.
	 */
	private int mailSMTPPort;
	private String mailUser;
	/**
	 * Read only by getMailProperties, and only when mailUser is also non-empty.
	 */
	private String mailPassword;
	private String strFileName;
	private String strFriendlyFileName;
	private boolean rejectEmail;
	private String template;
	
	/**
	 * Created with the bean, so addPackageReport always has a list to append to; reports keep the
	 * order they were added in, and duplicates or null entries are stored as given.
	 */
	private ArrayList<EmailDocumentData> alPackageEmailDocumentData = new ArrayList<EmailDocumentData>();
	/**
	 * Has no default and stays null until setAddressDelimiter is called, so readers must handle
	 * null.
	 */
	private String addressDelimiter;

	/**
	 * Only destination, subject, text, attachment name, sender and file name start as empty
	 * strings, and iChkLogAttach as 0. CC, BCC, pre and post text, friendly file name, template,
	 * delimiter and the mail server strings stay null, so their getters can return null.
	 */
	public EmailBean() {
        strDestEmailAdd = "";
	    strEmailSub = "";
	    strEmailText = "";
		iChkLogAttach = 0;
		strAttachFileName = "";
		strSendEmailAdd = "";
		strFileName = "";
	}

	/**
	 * @return Returns the strDestEmailAdd.
	 */
	public String getStrDestEmailAdd() {
		return strDestEmailAdd;
	}
	/**
	 * @param strTempDestEmailAdd The strDestEmailAdd to set.
	 */
	public void setStrDestEmailAdd(String strTempDestEmailAdd) {
		strDestEmailAdd = strTempDestEmailAdd;
	}
	/**
	 * @return Returns the strEmailSub.
	 */
	public String getStrEmailSub() {
		return strEmailSub;
	}
	/**
	 * @param strTempEmailSub The strEmailSub to set.
	 */
	public void setStrEmailSub(String strTempEmailSub) {
		strEmailSub = strTempEmailSub;
	}
	/**
	 * @return Returns the strEmailText.
	 */
	public String getStrEmailText() {
		return strEmailText;
	}
	/**
	 * @param strTempEmailText The strEmailText to set.
	 */
	public void setStrEmailText(String strTempEmailText) {
		strEmailText = strTempEmailText;
	}

	/**
	 * @return the strPreEmailText
	 */
	public String getStrPreEmailText() {
		return strPreEmailText;
	}

	/**
	 * @param strTempPreEmailText the strPreEmailText to set
	 */
	public void setStrPreEmailText(String strTempPreEmailText) {
		this.strPreEmailText = strTempPreEmailText;
	}

	/**
	 * @return the strPostEmailText
	 */
	public String getStrPostEmailText() {
		return strPostEmailText;
	}

	/**
	 * @param strTempPostEmailText the strPostEmailText to set
	 */
	public void setStrPostEmailText(String strTempPostEmailText) {
		this.strPostEmailText = strTempPostEmailText;
	}

	/**
	 * @return Returns the iChkLogAttach.
	 */
	public int getIChkLogAttach() {
		return iChkLogAttach;
	}
	/**
	 * @param iTempChkLogAttach The iChkLogAttach to set.
	 */
	public void setIChkLogAttach(int iTempChkLogAttach) {
		iChkLogAttach = iTempChkLogAttach;
	}
	/**
	 * @return Returns the strAttachFileName.
	 */
	public String getStrAttachFileName() {
		return strAttachFileName;
	}
	/**
	 * @param strTempAttachFileName The strAttachFileName to set.
	 */
	public void setStrAttachFileName(String strTempAttachFileName) {
		strAttachFileName = strTempAttachFileName;
	}
	/**
	 * @return Returns the strSendEmailAdd.
	 */
	public String getStrSendEmailAdd() {
		return strSendEmailAdd;
	}
	/**
	 * @param strTempSendEmailAdd The strSendEmailAdd to set.
	 */
	public void setStrSendEmailAdd(String strTempSendEmailAdd) {
		strSendEmailAdd = strTempSendEmailAdd;
	}

	/**
	 * @param mailHost The mailHost to set.
	 */
	public void setMailHost(String mailHost) {
		this.mailHost = mailHost;
	}
	/**
	 * @return Returns the strFileName.
	 */
	public String getStrFileName() {
		return strFileName;
	}
	/**
	 * @param strTempFileName The strFileName to set.
	 */
	public void setStrFileName(String strTempFileName) {
		strFileName = strTempFileName;
	}

	/**
	 * @return Returns the iReportInstanceID.
	 */
	public int getReportInstanceID() {
		return iReportInstanceID;
	}
	/**
	 * @param newReportInstanceID The iReportInstanceID to set.
	 */
	public void setReportInstanceID(int newReportInstanceID) {
		iReportInstanceID = newReportInstanceID;
	}

	/**
	 * @return the friendlyFileName
	 */
	public String getFriendlyFileName() {
		return strFriendlyFileName;
	}

	/**
	 * @param friendlyFileName
	 */
	public void setFriendlyFileName(String friendlyFileName) {
		this.strFriendlyFileName = friendlyFileName;
	}

	/**
	 * @param flag The rejection email flag
	 */
	public void setRejectionEmail(boolean flag) {
		// Stored in rejectEmail, which is false until this is called.
		rejectEmail = flag;
	}

	/**
	 * @return Returns the rejection email flag.
	 */
	public boolean isRejectionEmail() {
		return rejectEmail;
	}

	/**
	 * @return strCCAddress
	 */
	public String getStrCCAddress() {
		return strCCAddress;
	}

	/**
	 * @param strCCAddr
	 */
	public void setStrCCAddress(String strCCAddr) {
		this.strCCAddress  = strCCAddr;
	}

	/**
	 * @return strBCCAddress
	 */
	public String getStrBCCAddress() {
		return strBCCAddress;
	}

	/**
	 * @param strBCCAddr
	 */
	public void setStrBCCAddress(String strBCCAddr) {
		this.strBCCAddress  = strBCCAddr;
	}

	/**
	 * Add the report to the package email report list.
	 * @param emailDocumentData
	 */
	public void addPackageReport(EmailDocumentData emailDocumentData) {
		alPackageEmailDocumentData.add(emailDocumentData);
	}

	/**
	 * @return List of EmailDocumentData, the package email report list.
	 */
	public ArrayList<EmailDocumentData> getPackageReports() {
		// Returns the held list itself rather than a copy, so adding to or clearing it through
		// this reference changes the bean.
		return alPackageEmailDocumentData;
	}

	/**
	 * @param smtpPort the SMTP port to set
	 */
	public void setMailSMTPPort(int smtpPort) {
		this.mailSMTPPort = smtpPort;
	}

	/**
	 * @param mailUser the mail user name
	 */
	public void setMailUser(String mailUser) {
		this.mailUser = mailUser;
	}

	/**
	 * @param mailPassword the mail password
	 */
	public void setMailPassword(String mailPassword) {
		this.mailPassword = mailPassword;
	}
	
	/**
	 * Helper method to setup the mailProperties.
	 * @return properties
	 */
	public Properties getMailProperties() {
		// A copy of the process-wide system properties is used, so the puts below do not change
		// properties seen by other code in the JVM, and each call starts from the system values.
		Properties properties = (Properties) System.getProperties().clone();
		// A null host is written as an empty string because Properties, being a Hashtable, rejects
		// null values; this key is therefore always set.
		properties.put("mail.host", mailHost == null? "" : mailHost);
		// The port is stored as a boxed Integer, not a String, so 587 becomes Integer 587; a port
		// of 0 leaves any existing entry as it was.
		if (mailSMTPPort > 0)
			properties.put("mail.smtp.port", mailSMTPPort);
		// User and password are written together or not at all. Both must be non-null and
		// non-empty, so a user with an empty password adds neither key.
		if (mailUser != null && mailUser.length() > 0 && mailPassword != null && mailPassword.length() > 0) {
			properties.put("mail.user", mailUser);
			properties.put("mail.password", mailPassword);			
		}
		return properties;
	}

	/**
	 * Sets the email template.
	 * @param temp
	 */
	public void setTemplate(String temp) {
		template = temp;
	}

	/**
	 * Gets the email template.
	 * @return template
	 */
	public String getTemplate() {
		return template;
	}

	/**
	 * Gets the address delimiter.
	 * @return delimiter
	 */
	public String getAddressDelimiter() {
		return addressDelimiter;
	}

	/**
	 * @param addressDelimiter the addressDelimiter to set
	 */
	public void setAddressDelimiter(String addressDelimiter) {
		this.addressDelimiter = addressDelimiter;		
	}
}
