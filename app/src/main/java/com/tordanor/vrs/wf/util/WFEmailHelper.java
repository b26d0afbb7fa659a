/*
 * Builds and sends the workflow e-mails of one tenancy. createEmail fills an EmailBean with the
 * destination, text, subject and the mail server named by MAIL_SERVER_PATH in VRSGlobal.properties;
 * sendEmail hands the bean to the Rg bean's mail sender, the generated reports it carries given by
 * their path. substituteEntities and
 * substituteScheduleEntities replace the $Entity.Field$ references of a text with the values of a
 * report instance or, for a schedule definition, with the global values of its entities; the
 * search itself is RgBD.searchEntity. getEmailTemplateList lists the templates of one category
 * from the WF_ROOT_EMAIL_TEMPLATE folder. The two static helpers normalise an address written as
 * "Name <address>" and a stored time of day.
 */
package com.tordanor.vrs.wf.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.common.util.mail.EmailBean;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs.wf.biz.bd.WfBD;
import com.tordanor.vrs.wf.biz.data.EmailDocumentData;
import com.tordanor.vrs.wf.biz.data.ScheduleKeyInfoData;
import com.tordanor.vrs.wf.util.tasks.CustomTaskHelper;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WFEmailHelper {

	private static Log logManager = LogFactory.getLog(WFEmailHelper.class);

	private int tid;

	public WFEmailHelper(int tid) {
		this.tid = tid;
	}

	/**
	 * Returns a new e-mail for the given destination, text and subject, addressed to the mail
	 * server of the tenancy.
	 */
	public EmailBean createEmail(String destination, String text, String subject) throws VermilionFatalException {
		EmailBean emailData = new EmailBean();
		emailData.setStrDestEmailAdd(destination);
		emailData.setStrEmailText(text);
		emailData.setStrEmailSub(subject);
		emailData.setMailHost(FilePropertyManager.getProperty(tid, "MAIL_SERVER_PATH", "VRSGlobal.properties"));
		return emailData;
	}

	/**
	 * Sends the e-mail through the Rg bean, which attaches files by their path: a document the
	 * report generator made is named by its file name alone, so it is given the path of that file
	 * in the tenancy's generated-reports folder.
	 */
	public void sendEmail(EmailBean emailData) throws VermilionNonFatalException, VermilionFatalException {
		for (EmailDocumentData document : emailData.getPackageReports()) {
			if (document.isRGGeneratedFile()) {
				document.setDocumentFileName(CustomTaskHelper.getReportInstanceFilePath(tid, document.getDocumentFileName()));
			}
		}
		logManager.info(VRMUtility.getTenancyPrefix(tid) + "Sending email to " + emailData.getStrDestEmailAdd());
		RgBD.sendMailData(tid, emailData);
	}

	/** The language the substituted values are formatted for: the default language of the tenancy. */
	private String language() throws VermilionFatalException {
		return FilePropertyManager.getProperty(tid, "DEFAULT_LANGUAGE", "VRSGlobal.properties");
	}

	/**
	 * Replaces the entity references of text with the values of the given report instance (none
	 * for 0). With htmlEncode the result is encoded for an HTML body.
	 */
	public String substituteEntities(String text, int reportInstanceId, boolean htmlEncode) throws VermilionFatalException {
		try {
			String result = RgBD.searchEntity(tid, text, 0, reportInstanceId, null, null, null, language(), null, null, null, null);
			return htmlEncode ? VRMUtility.encodeForHTML(result) : result;
		} catch (VermilionNonFatalException e) {
			String errText = VRMUtility.getTenancyPrefix(tid) + "Error substituting entities: " + e.getMessage();
			logManager.error(errText, e);
			throw new VermilionFatalException(errText, 10, e);
		}
	}

	/**
	 * Replaces the entity references of text with the global values of the entities of the given
	 * schedule definition. With htmlEncode the result is encoded for an HTML body.
	 */
	public String substituteScheduleEntities(String text, int scheduleDefinitionId, boolean htmlEncode)
			throws VermilionNonFatalException, VermilionFatalException {
		ViewCompData schDefn = new ViewCompData(scheduleDefinitionId);
		ScheduleKeyInfoData schKeyInfo = WfBD.getSDEntityInfo(tid, schDefn);
		ViewCompListData entities = schKeyInfo.getScheduleData().getEntityLD();
		HashMap<Integer, Integer> globalValues = RgBD.getGlobalEntityValues(tid);

		ReportEntityInstanceListData entityValues = new ReportEntityInstanceListData();
		for (int i = 0; entities != null && i < entities.getSize(); i++) {
			Integer entityId = entities.getCompAt(i).getCompId();
			if (globalValues != null && globalValues.containsKey(entityId)) {
				ReportEntityInstanceData entityValue = new ReportEntityInstanceData();
				entityValue.setEntityID(entityId);
				entityValue.setEntityRowID(globalValues.get(entityId));
				entityValues.addEntityInstData(entityValue);
			}
		}
		String result = RgBD.searchEntity(tid, text, 0, 0, entityValues, null, null, language(), null, null, null, null);
		return htmlEncode ? VRMUtility.encodeForHTML(result) : result;
	}

	/**
	 * Lists the e-mail templates of a category (e.g. "report"): one entry per file in the category
	 * folder under WF_ROOT_EMAIL_TEMPLATE, named by the file name without its extension. A folder
	 * that cannot be read gives an empty list.
	 */
	public ViewCompListData getEmailTemplateList(String category) {
		ViewCompListData templateList = new ViewCompListData();
		try {
			String root = FilePropertyManager.getProperty(tid, "WF_ROOT_EMAIL_TEMPLATE", "/config/VRSLocal.properties");
			File[] files = (root == null ? null : new File(root, category).listFiles());
			if (files != null) {
				Arrays.sort(files);
				for (File file : files) {
					if (file.isFile()) {
						String name = file.getName();
						ViewCompData template = new ViewCompData(templateList.getSize());
						template.setCompName(name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
						templateList.add(template);
					}
				}
			}
		} catch (VermilionFatalException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Unable to read the email template folder: " + e.getMessage(), e);
		}
		return templateList;
	}

	/**
	 * Returns the address of an entry written as "Name &lt;address&gt;", or the trimmed entry when
	 * it has no angle brackets; null stays null.
	 */
	public static String parseEmailFromEmailFormat(String emailFormat) {
		if (emailFormat == null) {
			return null;
		}
		int start = emailFormat.indexOf('<');
		int end = emailFormat.lastIndexOf('>');
		if (start >= 0 && end > start) {
			return emailFormat.substring(start + 1, end).trim();
		}
		return emailFormat.trim();
	}

	/**
	 * Returns a stored time of day as "HH:mm": "9:5" and "09:05:00" both give "09:05". A null or
	 * empty value gives the default "00:00".
	 */
	public static String standardiseTime(String time) {
		if (time == null || time.trim().length() == 0) {
			return "00:00";
		}
		String[] parts = time.trim().split(":");
		int hours = VRMUtility.convertToInt(parts[0].trim(), 0);
		int minutes = (parts.length > 1 ? VRMUtility.convertToInt(parts[1].trim(), 0) : 0);
		return String.format("%02d:%02d", hours, minutes);
	}
}
