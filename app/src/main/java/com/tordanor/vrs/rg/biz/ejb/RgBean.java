/*
 * Session bean of the Rg remote view: queues reports for generation (a report instance with its
 * first revision, its key entities, entity rows, data instances and XML, then a message on the
 * request queue), manages report instances (lists, details, status, deletion, error log tabs,
 * component status, sign-off information, entity values and rules), delivers reports by e-mail
 * and FTP, purges old report data and answers version questions. Every method that reads or
 * writes the database works on one connection from ConnectionManager: the DAOs run on it, the
 * work is committed when it succeeded and rolled back when it failed, and the connection is
 * closed.
 */
package com.tordanor.vrs.rg.biz.ejb;

import com.tordanor.vrs.Version;
import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.biz.db.VRSDBVersionDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.common.util.mail.EmailBean;
import com.tordanor.vrs.wf.biz.data.EmailDocumentData;
import com.tordanor.vrs.wf.biz.data.EmailReportData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.data.EntityRowKeyDescList;
import com.tordanor.vrs.core.biz.data.UserKeyInfoData;
import com.tordanor.vrs.core.biz.db.EntityValueListDAO;
import com.tordanor.vrs.core.util.WRSHelper;
import com.tordanor.vrs.dgs.api.EntityList;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.InputRSTData;
import com.tordanor.vrs.dgs.biz.data.InputRSTListData;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnEntityListData;
import com.tordanor.vrs.reportdefinition.biz.data.DuplicateCompData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableRSListData;
import com.tordanor.vrs.reportdefinition.biz.db.CompDefnEntityDAO;
import com.tordanor.vrs.reportdefinition.biz.db.ReportSectionDAO;
import com.tordanor.vrs.rg.biz.data.ErrorData;
import com.tordanor.vrs.rg.biz.data.ErrorLogListData;
import com.tordanor.vrs.rg.biz.data.ErrorRemovalData;
import com.tordanor.vrs.rg.biz.data.FTPDataVO;
import com.tordanor.vrs.rg.biz.data.GenerateReportData;
import com.tordanor.vrs.rg.biz.data.JMSConnectionProperties;
import com.tordanor.vrs.rg.biz.data.JMSQueueData;
import com.tordanor.vrs.rg.biz.data.RGRepEntityData;
import com.tordanor.vrs.rg.biz.data.RGStatusData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs.rg.biz.data.ReportExplorerTreeData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceDataXMLData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceListData;
import com.tordanor.vrs.rg.biz.data.ReportListCriteria;
import com.tordanor.vrs.rg.biz.data.ReportTableDataInst;
import com.tordanor.vrs.rg.biz.data.ReportTableInstListData;
import com.tordanor.vrs.rg.biz.data.ReportXMLData;
import com.tordanor.vrs.rg.biz.db.DataXMLDAO;
import com.tordanor.vrs.rg.biz.db.ErrorLogDAO;
import com.tordanor.vrs.rg.biz.db.GenerateReportDetailsDAO;
import com.tordanor.vrs.rg.biz.db.PreviewStyleDAO;
import com.tordanor.vrs.rg.biz.db.RGComponentStatusDAO;
import com.tordanor.vrs.rg.biz.db.RGKeyEntityDAO;
import com.tordanor.vrs.rg.biz.db.RGReportEntityInstanceDAO;
import com.tordanor.vrs.rg.biz.db.ReportDataInstanceDAO;
import com.tordanor.vrs.rg.biz.db.ReportEntityInstanceDAO;
import com.tordanor.vrs.rg.biz.db.ReportErrorFlagDAO;
import com.tordanor.vrs.rg.biz.db.ReportExplorerTreeDAO;
import com.tordanor.vrs.rg.biz.db.ReportInstanceDAO;
import com.tordanor.vrs.rg.biz.db.ReportInstanceListDAO;
import com.tordanor.vrs.rg.biz.db.ReportRevisionDAO;
import com.tordanor.vrs.rg.biz.db.SubstituteEntityDAO;
import com.tordanor.vrs.rg.biz.db.VRSCleanUpDAO;
import com.tordanor.vrs.rg.util.HTMLHelper;
import com.tordanor.vrs.rg.util.SubstituteXML;
import com.tordanor.vrs.rg.util.jms.RequestQueue;
import com.tordanor.vrs.rg.util.threads.SectionAndComponentRuleHelper;
import com.tordanor.vrs3.reportdefinition.util.GridMSXMLHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class RgBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private static Log logManager = LogFactory.getLog(RgBean.class);

	/** Revision status of a request waiting in the queue, of an aborted one and of one being deleted. */
	private static final String STATUS_QUEUED = "1";
	private static final String STATUS_ABORTED = "4";
	private static final String STATUS_DELETING = "7";

	private SessionContext sessionContext;

	public void ejbCreate() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext sessionContext) {
		this.sessionContext = sessionContext;
	}

	/**
	 * Builds the error text from the tenancy prefix, the method name and the cause's message, and
	 * logs it with the stack trace. It returns the exception rather than throwing it, so a caller
	 * writes "throw fatal(...)" and the compiler still sees the branch end. Every exception made
	 * here carries code 10 and keeps the cause.
	 */
	private static VermilionFatalException fatal(int tid, String methodName, Exception e) {
		String msg = VRMUtility.getTenancyPrefix(tid) + "Exception in " + methodName + "() of RgBean. ERROR: " + e.getMessage();
		logManager.error(msg, e);
		return new VermilionFatalException(msg, 10, e);
	}

	// -------------------------------------------------------------------------------------
	// Report instances
	// -------------------------------------------------------------------------------------

	public ReportInstanceListData getReportInstanceListDetails(final int tid, final RGRepEntityData rgRepEntityData)
			throws VermilionNonFatalException, VermilionFatalException {
		// Each database method in this class passes its work to DBWork.execute as an anonymous
		// DBWork whose run method gets the connection. The parameters it reads are declared final
		// so the inner class can capture them. This one simply returns what the list DAO finds for
		// the entity criteria.
		return DBWork.execute(tid, "getReportInstanceListDetails", new DBWork<ReportInstanceListData>() {
			public ReportInstanceListData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				return new ReportInstanceListDAO(dbConnection).findByCriteria(tid, rgRepEntityData);
			}
		});
	}

	/**
	 * An instance without an id is created (a new instance with its first revision); an existing
	 * one is written back (revision, XML and components, under its lock count) and its sign-off
	 * details are stored.
	 */
	public ReportInstanceData updateReportInstanceDetails(final int tid, final ReportInstanceData reportInstanceData)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "updateReportInstanceDetails", new DBWork<ReportInstanceData>() {
			public ReportInstanceData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// An instance id of 0 marks a report instance that has never been stored. Any
				// other value is taken as the key of an existing row.
				if (reportInstanceData.getReportInstID() == 0) {
					// The new key is written into the caller's object before the insert, so the
					// returned data, which is that same object, carries the id the rows were
					// stored under.
					reportInstanceData.setReportInstID(nextKey(dbConnection, "TBL_RG_REPORT_INSTANCE"));
					new GenerateReportDetailsDAO(dbConnection).createByCriteria(tid, reportInstanceData);
				} else {
					new ReportInstanceDAO(dbConnection).createByCriteria(tid, reportInstanceData);
					// The sign-off details are written after the instance itself, on the same
					// connection, so both writes belong to one unit of work.
					new ReportRevisionDAO(dbConnection).updateReportRevisionSignoff(tid, reportInstanceData);
				}
				return reportInstanceData;
			}
		});
	}

	/**
	 * The view data names the instances to remove, and the DAO decides which rows go. Nothing is
	 * returned.
	 */
	public void deleteReportInstanceDetails(final int tid, final ViewCompListData viewCompListData)
			throws VermilionNonFatalException, VermilionFatalException {
		DBWork.execute(tid, "deleteReportInstanceDetails", new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				new ReportInstanceDAO(dbConnection).removeByCriteria(tid, viewCompListData);
				return null;
			}
		});
	}

	/**
	 * The instance with its revision details; with legacyMethod its component instances too.
	 */
	public ReportInstanceData getReportInstanceDetails(final int tid, final ReportInstanceData reportInstance, final boolean legacyMethod)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "getReportInstanceDetails", new DBWork<ReportInstanceData>() {
			public ReportInstanceData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// The lookup uses only the id of the given data; its other fields are ignored.
				ReportInstanceData details = new ReportInstanceDAO(dbConnection).findByCriteria(tid, reportInstance.getReportInstID());
				// Outside the legacy path, the component list is cleared on the loaded data, so
				// callers get only the instance and revision fields. A null result, where no
				// instance was found, is passed back as it is.
				if (!legacyMethod && details != null) {
					details.setComponentLD(null);
				}
				return details;
			}
		});
	}

	public ReportInstanceData getReportInstanceDetails(int tid, ReportInstanceData reportInstData)
			throws VermilionNonFatalException, VermilionFatalException {
		// The two-argument form keeps the legacy behaviour, so the component instances stay in the
		// result.
		return getReportInstanceDetails(tid, reportInstData, true);
	}

	public ReportEntityInstanceListData getReportEntInstDetails(final int tid, final CompDefnData compDefnData)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "getReportEntInstDetails", new DBWork<ReportEntityInstanceListData>() {
			public ReportEntityInstanceListData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// The entity rows are found by component definition. The overload below looks them
				// up by report instance id instead.
				return new RGReportEntityInstanceDAO(dbConnection).findByCriteria(tid, compDefnData);
			}
		});
	}

	public ReportEntityInstanceListData getReportEntInstDetailsByRepInstID(final int tid, final String reportInstanceId)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "getReportEntInstDetailsByRepInstID", new DBWork<ReportEntityInstanceListData>() {
			public ReportEntityInstanceListData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				return new RGReportEntityInstanceDAO(dbConnection).findByCriteria(tid, reportInstanceId);
			}
		});
	}

	/**
	 * The generation details of the report definition: its id, default output language and
	 * format, and a not yet stored instance carrying them.
	 */
	public GenerateReportData viewGenerateDetails(final int tid, final ViewCompData reportData, final ReportDefnInfoListData reportDefnInfoListData)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "viewGenerateDetails", new DBWork<GenerateReportData>() {
			public GenerateReportData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// The component id of the view data is used as the report definition id. Every
				// field of the results below is keyed to it.
				int reportDefnId = reportData.getCompId();
				// The DAO's answer here is the definition's default output language. The same
				// value fills the language of both the instance and the generation data.
				String defaultLanguage = new GenerateReportDetailsDAO(dbConnection).findByCriteria(tid, reportDefnId);
				ReportDefnData reportDefnData = reportDefnInfoListData.getMReportDefnData();

				ReportInstanceData repInstData = new ReportInstanceData();
				repInstData.setReportDefnID(reportDefnId);
				repInstData.setReportName(reportDefnData.getStrReportDefnName());
				repInstData.setOutFormat(reportDefnData.getStrDefltOutputType());
				repInstData.setOutLang(defaultLanguage);
				// The requesting user is both the owner and the last modifier of the unsaved
				// instance.
				repInstData.setUserId(reportData.getUserId());
				repInstData.setModifdByID(reportData.getUserId());
				// The view data's change value is carried as the preview number. generateReport
				// later passes it on to the queue message as the previous report number.
				repInstData.setPreviewNum(reportData.getIsChanged());

				GenerateReportData genRepData = new GenerateReportData();
				genRepData.setReportDefnID(reportDefnId);
				genRepData.setLstOutputFormat(reportDefnData.getStrDefltOutputType());
				genRepData.setLstOutputLang(defaultLanguage);
				genRepData.setModifdByID(reportData.getUserId());
				genRepData.setRepInstData(repInstData);
				return genRepData;
			}
		});
	}

	/**
	 * The entities that can give the values of an instant preview of the component: its own
	 * entities (with those they refer to) and those its substitutions use.
	 */
	public ArrayList<Integer> getComponentInstantPreviewEntityIds(final int tid, final int userId, final int componentId)
			throws VermilionFatalException, VermilionNonFatalException {
		return DBWork.execute(tid, "getComponentInstantPreviewEntityIds", new DBWork<ArrayList<Integer>>() {
			public ArrayList<Integer> run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// A LinkedHashSet drops an entity that turns up both among the component's own
				// entities and its substitution entities, while keeping the order in which each
				// was first seen.
				Set<Integer> entityIds = new LinkedHashSet<Integer>();
				CompDefnEntityListData compEntities = new CompDefnEntityDAO(dbConnection).getCompDefnEntVals(tid, componentId, true);
				// A null entity list is treated as empty, so only the substitution entities are
				// collected.
				for (int i = 0; compEntities != null && i < compEntities.getSize(); i++) {
					entityIds.add(compEntities.getEntityDataAt(i).getIEntityID());
				}
				entityIds.addAll(new SubstituteEntityDAO(dbConnection).getComponentSubstitutionEntities(tid, componentId));
				// On a Set, remove(0) removes the Integer 0, not the first element. Entity id 0 is
				// dropped wherever it appeared: {5, 0, 7} becomes [5, 7].
				entityIds.remove(0);
				return new ArrayList<Integer>(entityIds);
			}
		});
	}

	public void saveRGDynamicComponentEntities(final int tid, final ReportEntityInstanceListData entityInstanceData)
			throws VermilionNonFatalException, VermilionFatalException {
		DBWork.execute(tid, "saveRGDynamicComponentEntities", new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// The DAO stores every row of the given list as entity instance rows of the report
				// instance.
				new RGReportEntityInstanceDAO(dbConnection).createByCriteria(tid, entityInstanceData);
				return null;
			}
		});
	}

	/**
	 * Queues a report: stores the instance under the next TBL_RG_REPORT_INSTANCE key with its
	 * first revision, the key entities of the definition, the entity rows given, a data instance
	 * per component of the definition and the given XML, commits, and puts the request on the
	 * request queue. The returned data carries the instance with its new id.
	 */
	public GenerateReportData generateReport(final int tid, final GenerateReportData generateReportData, final ReportDefnInfoListData reportDefnInfoListData)
			throws VermilionNonFatalException, VermilionFatalException {
		// The instance object is taken out before the database work. The work fills in its key,
		// and the queue message built afterwards reads that key from the same object.
		final ReportInstanceData repInstData = generateReportData.getRepInstData();
		DBWork.execute(tid, "generateReport", new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// The key comes from the key generator table entry for TBL_RG_REPORT_INSTANCE and
				// is used for the instance, its entity rows, its data instances and its XML alike.
				int reportInstId = nextKey(dbConnection, "TBL_RG_REPORT_INSTANCE");
				repInstData.setReportInstID(reportInstId);
				// A missing report name is filled from the definition only when definition details
				// were passed. Otherwise it stays null.
				if (repInstData.getReportName() == null && reportDefnInfoListData != null) {
					repInstData.setReportName(reportDefnInfoListData.getMReportDefnData().getStrReportDefnName());
				}
				// A missing start time means the request starts now. This date is also the start
				// time in the queue message.
				if (repInstData.getStrtDate() == null) {
					repInstData.setStrtDate(new Date());
				}
				new GenerateReportDetailsDAO(dbConnection).createByCriteria(tid, repInstData);

				// A null list is handled like an empty one, so the single key row below is still
				// written.
				ReportEntityInstanceListData entityLD = generateReportData.getReportEntityLD();
				if (entityLD == null) {
					entityLD = new ReportEntityInstanceListData();
				}
				if (entityLD.getSize() == 0) {
					// The key entities are found through the first row, so an empty list gets one
					// that carries only the instance.
					ReportEntityInstanceData keyRow = new ReportEntityInstanceData();
					ReportEntityInstanceListData keyLD = new ReportEntityInstanceListData();
					keyLD.addEntityInstData(keyRow);
					setInstance(keyLD, repInstData);
					new RGKeyEntityDAO(dbConnection).createByCriteria(tid, keyLD);
				} else {
					// The instance id, definition id and modifier are stamped on every given row
					// before they are written, first as key entities and then as entity instance
					// rows.
					setInstance(entityLD, repInstData);
					new RGKeyEntityDAO(dbConnection).createByCriteria(tid, entityLD);
					new RGReportEntityInstanceDAO(dbConnection).createByCriteria(tid, entityLD);
				}

				ReportTableInstListData dataInstLD = generateReportData.getRepTableInstLD();
				// When the caller supplies no data instances, one is built for each component of
				// the definition, carrying that component's definition id and data source id. For
				// example, a definition with components 11 and 12 yields two data instances.
				if (dataInstLD == null && reportDefnInfoListData != null && reportDefnInfoListData.getMReportTableRSListData() != null) {
					dataInstLD = new ReportTableInstListData();
					ReportTableRSListData components = reportDefnInfoListData.getMReportTableRSListData();
					for (int i = 0; i < components.getSize(); i++) {
						ReportTableDataInst dataInst = new ReportTableDataInst();
						dataInst.setCompDefnID(components.getReportTableDataAt(i).getICompDefnID());
						dataInst.setDstID(components.getReportTableDataAt(i).getIDstID());
						dataInstLD.add(dataInst);
					}
				}
				// Every data instance, whether supplied or built, gets the new instance id and the
				// instance's modifier. An empty list writes nothing.
				if (dataInstLD != null && dataInstLD.getSize() > 0) {
					for (int i = 0; i < dataInstLD.getSize(); i++) {
						dataInstLD.getRepTableDataAt(i).setReportInstID(reportInstId);
						dataInstLD.getRepTableDataAt(i).setModifdByID(repInstData.getModifdByID());
					}
					new ReportDataInstanceDAO(dbConnection).createByCriteria(tid, dataInstLD);
				}

				ReportXMLData xmlData = generateReportData.getXmlData();
				// The XML is optional. When present, it is stored under the new instance id.
				if (xmlData != null) {
					xmlData.setRprtInstID(reportInstId);
					new DataXMLDAO(dbConnection).createByCriteria(tid, xmlData);
				}
				return null;
			}
		});

		// This runs only after DBWork.execute returned normally. If the database work threw, the
		// exception leaves this method before any request is queued.
		JMSQueueData queueData = new JMSQueueData();
		queueData.setReportInstanceID(repInstData.getReportInstID());
		queueData.setPriority(repInstData.getPriority());
		queueData.setFormatType(repInstData.getOutFormat());
		queueData.setOutputLangCd(repInstData.getOutLang());
		// The input language sent with the request is the generation data's output language list
		// value, not the instance's output language.
		queueData.setInputLangCd(generateReportData.getLstOutputLang());
		// A new request starts with a repeat count of 0.
		queueData.setRepeatCount(0);
		queueData.setStartTime(repInstData.getStrtDate());
		queueData.setPrevRprtNb(repInstData.getPreviewNum());
		// A new RequestQueue is built on each call from the tenancy's VRSGlobal settings.
		getRequestQueue(tid).JMSRequestProcess(queueData);
		return generateReportData;
	}

	/**
	 * Stamps each row of the list in place with the instance's id, definition id and modifier. An
	 * empty list is left as it is.
	 */
	private static void setInstance(ReportEntityInstanceListData entityLD, ReportInstanceData repInstData) {
		for (int i = 0; i < entityLD.getSize(); i++) {
			ReportEntityInstanceData entity = entityLD.getFieldAt(i);
			entity.setReportInstID(repInstData.getReportInstID());
			entity.setReportDefnID(repInstData.getReportDefnID());
			entity.setIModifdByID(repInstData.getModifdByID());
		}
	}

	/**
	 * Fetches the next key for the named table through the key generator DAO, on the caller's
	 * connection, and narrows the result to an int.
	 */
	private static int nextKey(Connection dbConnection, String tableName) throws VermilionNonFatalException, VermilionFatalException {
		return new VRSDBKeyGeneratorTableDAO(dbConnection).findByPrimaryKey(tableName).intValue();
	}

	/**
	 * The request queue named by the tenancy's VRSGlobal settings.
	 */
	private static RequestQueue getRequestQueue(int tid) throws VermilionNonFatalException, VermilionFatalException {
		// The destination name, destination type and connection factory type are read from
		// VRSGlobal.properties of the tenancy each time the queue is built.
		JMSConnectionProperties connectionProperties = new JMSConnectionProperties();
		connectionProperties.setDestinationName(FilePropertyManager.getProperty(tid, "REQUEST_QUEUE_DESTINATION_NAME", "VRSGlobal.properties"));
		connectionProperties.setDestinationType(FilePropertyManager.getProperty(tid, "DESTINATION_TYPE", "VRSGlobal.properties"));
		connectionProperties.setConnectionFactoryType(FilePropertyManager.getProperty(tid, "CONNECTION_FACTORY_TYPE", "VRSGlobal.properties"));
		return new RequestQueue(tid, connectionProperties);
	}

	// -------------------------------------------------------------------------------------
	// Delivery
	// -------------------------------------------------------------------------------------

	/**
	 * An e-mail of the report instance to the user: the user's address, the subject and text of
	 * the e-mail details, the template, and the report document as attachment.
	 */
	public EmailBean createEmailMessage(int tid, UserKeyInfoData userKeyInfoData, EmailReportData emailReportDataIn, String templateValue)
			throws VermilionNonFatalException, VermilionFatalException {
		EmailBean emailData = new EmailBean();
		// The only recipient set here is the user's own address. Cc and bcc stay empty unless the
		// caller adds them before sending.
		emailData.setStrDestEmailAdd(userKeyInfoData.getEmailID());
		emailData.setStrEmailSub(emailReportDataIn.getEmailSubject());
		emailData.setStrEmailText(emailReportDataIn.getEmailText());
		emailData.setTemplate(templateValue);
		emailData.setReportInstanceID(emailReportDataIn.getReportInstanceId());
		emailData.setIChkLogAttach(emailReportDataIn.getIncludeWarningsLog());
		// The mail host comes from MAIL_SERVER_PATH in the tenancy's VRSGlobal settings, not from
		// the e-mail details.
		emailData.setMailHost(FilePropertyManager.getProperty(tid, "MAIL_SERVER_PATH", "VRSGlobal.properties"));
		// Without a document name, no attachment is set, and sendMailData then sends only the text
		// and any packaged reports.
		if (emailReportDataIn.getDocumentName() != null && emailReportDataIn.getDocumentName().length() > 0) {
			emailData.setStrAttachFileName(emailReportDataIn.getDocumentName());
			emailData.setStrFileName(emailReportDataIn.getDocumentName());
			// The friendly name is the last part of the path. For example, "/data/out/q1.pdf" is
			// attached as "q1.pdf", while the full path is kept to read the file.
			emailData.setFriendlyFileName(new File(emailReportDataIn.getDocumentName()).getName());
		}
		return emailData;
	}

	/**
	 * Sends the e-mail through the SMTP server it names: to, cc and bcc addresses (split at the
	 * e-mail's delimiter, a comma by default), the text between its pre and post text, the
	 * attachment file and the files of its packaged reports.
	 */
	public EmailBean sendMailData(int tid, EmailBean emailData) throws VermilionNonFatalException, VermilionFatalException {
		// The log line names only the first recipient field. Cc and bcc are not logged.
		logManager.info(VRMUtility.getTenancyPrefix(tid) + "Sending e-mail to " + emailData.getStrDestEmailAdd());
		try {
			// the mail provider reads its settings as strings; the e-mail gives its port as a number
			java.util.Properties mailProperties = new java.util.Properties();
			for (java.util.Map.Entry<Object, Object> property : emailData.getMailProperties().entrySet()) {
				// Properties.getProperty returns null for a value that is not a String. Converting
				// each key and value with String.valueOf lets the mail session see, for example,
				// an Integer port 25 as "25".
				mailProperties.put(String.valueOf(property.getKey()), String.valueOf(property.getValue()));
			}
			// Session.getInstance builds a new session from these properties on every send, so
			// changes to the e-mail's settings apply at once.
			Session mailSession = Session.getInstance(mailProperties);
			MimeMessage message = new MimeMessage(mailSession);
			// The sender is set only when an address is given. Otherwise the message has no From
			// set here, and the mail session's own settings decide the sender.
			if (emailData.getStrSendEmailAdd() != null && emailData.getStrSendEmailAdd().length() > 0) {
				message.setFrom(new InternetAddress(emailData.getStrSendEmailAdd()));
			}
			String delimiter = emailData.getAddressDelimiter() == null ? "," : emailData.getAddressDelimiter();
			addRecipients(message, Message.RecipientType.TO, emailData.getStrDestEmailAdd(), delimiter);
			addRecipients(message, Message.RecipientType.CC, emailData.getStrCCAddress(), delimiter);
			addRecipients(message, Message.RecipientType.BCC, emailData.getStrBCCAddress(), delimiter);
			// The subject is encoded as UTF-8, as the body text is below.
			message.setSubject(emailData.getStrEmailSub(), "UTF-8");

			StringBuilder text = new StringBuilder();
			if (emailData.getStrPreEmailText() != null) {
				text.append(emailData.getStrPreEmailText());
			}
			// A null body text becomes empty, so the pre and post texts alone still form the body.
			text.append(emailData.getStrEmailText() == null ? "" : emailData.getStrEmailText());
			if (emailData.getStrPostEmailText() != null) {
				text.append(emailData.getStrPostEmailText());
			}
			// The text is always the first body part. The report attachment and the packaged
			// reports follow in that order.
			Multipart content = new MimeMultipart();
			MimeBodyPart textPart = new MimeBodyPart();
			textPart.setText(text.toString(), "UTF-8");
			content.addBodyPart(textPart);
			if (emailData.getStrAttachFileName() != null && emailData.getStrAttachFileName().length() > 0) {
				content.addBodyPart(attachment(emailData.getStrAttachFileName(), emailData.getFriendlyFileName()));
			}
			// Each packaged report is attached from its document file name and shown under its
			// document name. If that name is empty, the file's own name is used.
			for (EmailDocumentData document : emailData.getPackageReports()) {
				content.addBodyPart(attachment(document.getDocumentFileName(), document.getDocumentName()));
			}
			message.setContent(content);
			message.setSentDate(new Date());
			// The message is sent here through the transport the session's properties configure.
			Transport.send(message);
			return emailData;
		} catch (Exception e) {
			String msg = VRMUtility.getTenancyPrefix(tid) + "Error sending e-mail to " + emailData.getStrDestEmailAdd() + ": " + e.getMessage();
			logManager.error(msg, e);
			throw new VermilionNonFatalException(msg, 10);
		}
	}

	private static void addRecipients(MimeMessage message, Message.RecipientType type, String addresses, String delimiter) throws Exception {
		if (addresses != null) {
			for (String address : addresses.split(Pattern.quote(delimiter))) {
				if (address.trim().length() > 0) {
					message.addRecipient(type, new InternetAddress(address.trim()));
				}
			}
		}
	}

	/**
	 * Builds an attachment part that reads the file from disk. The file is opened only when the
	 * message is written, so a missing file fails at send time. An empty or null display name
	 * falls back to the file's own name.
	 */
	private static MimeBodyPart attachment(String fileName, String friendlyName) throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		File file = new File(fileName);
		part.setDataHandler(new DataHandler(new FileDataSource(file)));
		part.setFileName(friendlyName == null || friendlyName.length() == 0 ? file.getName() : friendlyName);
		return part;
	}

	/**
	 * Sends the report file to the FTP server: logs in, changes to (and with the create flag
	 * first creates) the directory, refuses an existing file unless overwriting is asked for,
	 * and stores the file as ASCII when sent as text (send-as 1), else binary. The outcome is
	 * given back in the message of the returned data.
	 */
	public FTPDataVO sendFTPData(int tid, FTPDataVO ftpDataVO) throws VermilionNonFatalException, VermilionFatalException {
		FTPClient client = new FTPClient();
		// The remote name is the given file name when one is set. Otherwise it is the last part of
		// the local path, so "/tmp/out/r.pdf" is stored as "r.pdf".
		String remoteFile = ftpDataVO.getFilename() != null && ftpDataVO.getFilename().length() > 0
				? ftpDataVO.getFilename() : new File(ftpDataVO.getLocalFilename()).getName();
		try {
			client.connect(ftpDataVO.getHostName());
			// Connecting does not throw on a negative reply, so the reply code is checked. A code
			// outside the 2xx range stops the transfer with the server's reply text.
			if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "FTP server " + ftpDataVO.getHostName()
						+ " refused the connection: " + client.getReplyString(), 10);
			}
			if (!client.login(ftpDataVO.getUserName(), ftpDataVO.getPassword())) {
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "FTP login of " + ftpDataVO.getUserName()
						+ " refused: " + client.getReplyString(), 10);
			}
			// Passive mode is entered after login and before any listing or transfer, so the data
			// connections below are opened from this side.
			client.enterLocalPassiveMode();
			String directory = ftpDataVO.getDirectory();
			if (directory != null && directory.length() > 0) {
				// With the create flag at 1, a makeDirectory failure, for example when the
				// directory already exists, is ignored. Whether the directory is usable is decided
				// by the change below.
				if (ftpDataVO.getChkCreateDir() == 1) {
					client.makeDirectory(directory);
				}
				// A failed change stops the transfer before anything is listed or stored, so a
				// file is never written into the login directory by mistake.
				if (!client.changeWorkingDirectory(directory)) {
					throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "FTP directory " + directory
							+ " not found: " + client.getReplyString(), 10);
				}
			}
			// With the overwrite flag at anything but 1, a non-empty name listing for the remote
			// file means it already exists and the transfer stops. A null or empty listing lets it
			// go ahead.
			if (ftpDataVO.getChkOverwriteFile() != 1 && client.listNames(remoteFile) != null && client.listNames(remoteFile).length > 0) {
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "FTP file " + remoteFile + " exists already", 10);
			}
			// Send-as 1 selects ASCII, which converts line ends. Any other value sends the bytes
			// unchanged.
			client.setFileType(ftpDataVO.getChkSendAs() == 1 ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE);
			// A missing local file throws here, and the generic catch below turns that into a
			// non-fatal error naming the local file and the host.
			InputStream in = new FileInputStream(ftpDataVO.getLocalFilename());
			try {
				if (!client.storeFile(remoteFile, in)) {
					throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "FTP store of " + remoteFile
							+ " failed: " + client.getReplyString(), 10);
				}
			} finally {
				// The local stream is closed whether or not the store succeeded.
				in.close();
			}
			// The success message is set only after logout, so a failed logout is reported as an
			// error even though the file was stored.
			client.logout();
			ftpDataVO.setMessage("File " + remoteFile + " sent to " + ftpDataVO.getHostName());
			return ftpDataVO;
		} catch (VermilionNonFatalException e) {
			logManager.error(e.getMessage());
			throw e;
		} catch (Exception e) {
			String msg = VRMUtility.getTenancyPrefix(tid) + "Error sending " + ftpDataVO.getLocalFilename() + " by FTP to "
					+ ftpDataVO.getHostName() + ": " + e.getMessage();
			logManager.error(msg, e);
			throw new VermilionNonFatalException(msg, 10);
		} finally {
			// Disconnect runs on every path while the socket is still open. Its failure is only
			// logged as a warning, so it cannot replace the result or the error already on its
			// way.
			if (client.isConnected()) {
				try {
					client.disconnect();
				} catch (Exception e) {
					logManager.warn(VRMUtility.getTenancyPrefix(tid) + "FTP disconnect failed: " + e.getMessage());
				}
			}
		}
	}

	// -------------------------------------------------------------------------------------
	// Error log, status and XML
	// -------------------------------------------------------------------------------------

	/**
	 * The messages logged for the report instance.
	 */
	public ErrorLogListData viewReportTab(int tid, ReportInstanceData reportInstanceData)
			throws VermilionNonFatalException, VermilionFatalException {
		// The report tab and the log tab both read the same error log of the instance. They differ
		// only in the method name passed on.
		return getErrorLog(tid, "viewReportTab", reportInstanceData);
	}

	public ErrorLogListData viewLogTab(int tid, ReportInstanceData reportInstanceData)
			throws VermilionNonFatalException, VermilionFatalException {
		return getErrorLog(tid, "viewLogTab", reportInstanceData);
	}

	/**
	 * Only the instance id of the given data goes into the error criteria. The DAO returns every
	 * entry logged for that instance.
	 */
	private ErrorLogListData getErrorLog(final int tid, String methodName, final ReportInstanceData reportInstanceData)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, methodName, new DBWork<ErrorLogListData>() {
			public ErrorLogListData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				ErrorData errorData = new ErrorData();
				errorData.setReportInstanceID(reportInstanceData.getReportInstID());
				return new ErrorLogDAO(dbConnection).findByCriteria(tid, errorData);
			}
		});
	}

	public String getReportExplorerTree(final int tid, final ReportExplorerTreeData reportExplorerTree)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "getReportExplorerTree", new DBWork<String>() {
			public String run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// The DAO gives the tree as a ready-made string, which is passed back unchanged.
				return new ReportExplorerTreeDAO(dbConnection).findByCriteria(tid, reportExplorerTree);
			}
		});
	}

	/**
	 * Records the error entry of the report (or component) instance in its error log.
	 */
	public void updateErrorLogDetails(final int tid, final ErrorData errorData) throws VermilionNonFatalException, VermilionFatalException {
		DBWork.execute(tid, "updateErrorLogDetails", new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// Each call writes one new entry; nothing already logged is replaced.
				new ErrorLogDAO(dbConnection).createByCriteria(tid, errorData);
				return null;
			}
		});
	}

	public void deleteErrorLogEntries(final int tid, final ErrorRemovalData errorRemovalData)
			throws VermilionNonFatalException, VermilionFatalException {
		DBWork.execute(tid, "deleteErrorLogEntries", new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// The removal data decides which entries of the log go.
				new ErrorLogDAO(dbConnection).removeByCriteria(tid, errorRemovalData);
				return null;
			}
		});
	}

	/**
	 * Sets the status (and reason) the data carries on the instance's revision.
	 */
	public void updateStatus(final int tid, final ReportInstanceData reportInstanceData)
			throws VermilionNonFatalException, VermilionFatalException {
		DBWork.execute(tid, "updateStatus", new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// The same store call also serves setRevisionStatus, which passes only an id and a
				// status.
				new ReportInstanceDAO(dbConnection).storeByCriteria(tid, reportInstanceData);
				return null;
			}
		});
	}

	public void insertComponentStatus(final int tid, final RGStatusData rgStatusForUpdate)
			throws VermilionNonFatalException, VermilionFatalException {
		DBWork.execute(tid, "insertComponentStatus", new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// Insert and update of component status use the same data type. The first creates
				// the row through createByCriteria; the second changes it through storeByCriteria.
				new RGComponentStatusDAO(dbConnection).createByCriteria(tid, rgStatusForUpdate);
				return null;
			}
		});
	}

	public void updateComponentStatus(final int tid, final RGStatusData rgStatusForUpdate)
			throws VermilionNonFatalException, VermilionFatalException {
		DBWork.execute(tid, "updateComponentStatus", new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				new RGComponentStatusDAO(dbConnection).storeByCriteria(tid, rgStatusForUpdate);
				return null;
			}
		});
	}

	/**
	 * Marks the revision of each listed request aborted.
	 */
	public void abortReport(int tid, List<JMSQueueData> abortEntries) throws VermilionNonFatalException, VermilionFatalException {
		for (JMSQueueData abortEntry : abortEntries) {
			// Each entry is stored in its own DBWork call, not in one shared unit. An error on one
			// entry stops the loop, and the entries before it stay aborted. An empty list changes
			// nothing.
			setRevisionStatus(tid, "abortReport", abortEntry.getReportInstanceID(), STATUS_ABORTED);
		}
	}

	/**
	 * Stores a status on the revision of one instance, using data that holds only the instance id
	 * and the status. Abort and reset both come through here, with their own method names.
	 */
	private void setRevisionStatus(final int tid, String methodName, final int reportInstanceId, final String status)
			throws VermilionNonFatalException, VermilionFatalException {
		DBWork.execute(tid, methodName, new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				ReportInstanceData revision = new ReportInstanceData();
				revision.setReportInstID(reportInstanceId);
				revision.setReportStat(status);
				new ReportInstanceDAO(dbConnection).storeByCriteria(tid, revision);
				return null;
			}
		});
	}

	public ReportXMLData getReportDataXML(final int tid, final ReportInstanceDataXMLData reportInstanceData)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "getReportDataXML", new DBWork<ReportXMLData>() {
			public ReportXMLData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// Only the instance id of the argument is used to look up the stored XML.
				return new DataXMLDAO(dbConnection).findByCriteria(tid, reportInstanceData.getReportInstID());
			}
		});
	}

	public ReportInstanceData getErrorFlag(final int tid, final ReportInstanceData reportInstanceDataXML)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "getErrorFlag", new DBWork<ReportInstanceData>() {
			public ReportInstanceData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// The DAO answers with instance data carrying the error flag. The argument's other
				// fields are passed along unchanged to the lookup.
				return new ReportErrorFlagDAO(dbConnection).findByCriteria(tid, reportInstanceDataXML);
			}
		});
	}

	// -------------------------------------------------------------------------------------
	// Cleanup
	// -------------------------------------------------------------------------------------

	/**
	 * Removes the report instances that are finished, failed, cancelled or marked for deletion
	 * longer than VRS_CLEANUP_INSTANCE_TIMEOUT, with all their rows.
	 */
	public void vrsCleanUpCancellations(final int tid) throws VermilionNonFatalException, VermilionFatalException {
		DBWork.execute(tid, "vrsCleanUpCancellations", new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				VRSCleanUpDAO cleanUpDAO = new VRSCleanUpDAO(dbConnection);
				// The DAO lists the instances to purge, getIds keeps only their instance ids, and
				// the same DAO then removes them on the same connection.
				cleanUpDAO.removeReportInstances(tid, getIds(cleanUpDAO.getReportsToCleanup(tid), false));
				return null;
			}
		});
	}

	/**
	 * Removes the orphaned report definitions, the style and data XML of old instances, the
	 * unused components, styles and widgets, and the old generated HTML files.
	 */
	public void vrsCleanUp(final int tid) throws VermilionNonFatalException, VermilionFatalException {
		DBWork.execute(tid, "vrsCleanUp", new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				VRSCleanUpDAO cleanUpDAO = new VRSCleanUpDAO(dbConnection);
				// For orphaned definitions, getIds is asked for definition ids. For the style and
				// data XML below, it is asked for instance ids.
				cleanUpDAO.removeReportDefinitions(tid, getIds(cleanUpDAO.getOrphanedReportDefToCleanup(tid), true));
				cleanUpDAO.cleanupStyleAndDataXML(tid, getIds(cleanUpDAO.getStyleDataXMLReportInstancesToCleanup(tid), false));
				// Components, styles and widgets are purged after the definitions and XML, in this
				// order, all within the one database work.
				cleanUpDAO.cleanupComponents(tid);
				cleanUpDAO.cleanupStyles(tid);
				cleanUpDAO.cleanupWidgets(tid);
				return null;
			}
		});
		// The zip file cleanup runs after the database work and only when that work returned
		// normally. A database error skips it.
		HTMLHelper.cleanZipFiles(tid);
	}

	/**
	 * Maps each instance to one id, in list order, duplicates kept. For example, instances (inst
	 * 5, defn 2) and (inst 6, defn 2) give [2, 2] for definition ids and [5, 6] for instance ids.
	 */
	private static List<Integer> getIds(List<ReportInstanceData> instances, boolean definitionIds) {
		List<Integer> ids = new ArrayList<Integer>();
		for (ReportInstanceData instance : instances) {
			ids.add(definitionIds ? instance.getReportDefnID() : instance.getReportInstID());
		}
		return ids;
	}

	public void cleanupGeneratedMSXMLDir(int tid) throws VermilionFatalException {
		GridMSXMLHelper.cleanupGeneratedMSXMLDir(tid);
	}

	/**
	 * Deletes the files of the check-in conversion to PDF (CHECKIN_CONVERSION_TO_PDF_TMP under the
	 * tenancy's data path) older than TEMP_FILE_EXPIRY_HOURS.
	 */
	public void cleanUpCheckinConversionToPdfTmpFiles(int tid) throws VermilionNonFatalException {
		try {
			// The directory is the tenancy's data root from VRSGlobal, then the tenancy's own
			// directory prefix, then the conversion folder from the local settings.
			String strDir = VRMUtility.concatenateFilePathComponents(
					FilePropertyManager.getProperty(tid, "ROOT_DATA_PATH", "VRSGlobal.properties"),
					TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid),
					FilePropertyManager.getProperty(tid, "CHECKIN_CONVERSION_TO_PDF_TMP", "/config/VRSLocal.properties"));
			// The setting is in hours. For example, 24 gives 60 × 60 × 1000 × 24 = 86,400,000 ms.
			// A missing or non-numeric setting makes parseInt throw, which the catch below reports
			// as a non-fatal error.
			final long expiryMillis = 60L * 60 * 1000 * Integer.parseInt(FilePropertyManager.getProperty(tid, "TEMP_FILE_EXPIRY_HOURS", "/config/VRSLocal.properties"));
			File[] tmpFiles = new File(strDir).listFiles(new FileFilter() {
				public boolean accept(File file) {
					// The cut-off is worked out again for each file. Subdirectories are never
					// deleted; only plain files are.
					return file.isFile() && file.lastModified() < (System.currentTimeMillis() - expiryMillis);
				}
			});
			// listFiles returns null when the directory is missing or cannot be read, and then
			// nothing is deleted.
			if (tmpFiles != null) {
				for (File tmpFile : tmpFiles) {
					// The result of delete is not checked, so a file that cannot be removed is
					// simply left for a later run.
					tmpFile.delete();
				}
			}
		} catch (Exception e) {
			String msg = VRMUtility.getTenancyPrefix(tid) + "Error cleaning up the check-in conversion to PDF files: " + e.getMessage();
			logManager.error(msg, e);
			throw new VermilionNonFatalException(msg, 10);
		}
	}

	/**
	 * Extracts the zip file (relative names under the generated reports directory).
	 */
	public void extractZipFile(int tid, String zipFileName, boolean isStyle) throws VermilionNonFatalException, VermilionFatalException {
		File zipFile = new File(zipFileName);
		// A relative name is resolved against the tenancy's generated reports directory. For
		// example, "r12.zip" becomes that directory plus "r12.zip". An absolute path is used as it
		// is.
		if (!zipFile.isAbsolute()) {
			zipFile = new File(HTMLHelper.getGeneratedReportsDirectory(tid), zipFileName);
		}
		try {
			HTMLHelper.extractZipFile(zipFile, isStyle);
		} catch (java.io.IOException e) {
			// Only an IOException from the extraction is turned into a fatal exception here. Other
			// exceptions pass through as they are.
			throw fatal(tid, "extractZipFile", e);
		}
	}

	// -------------------------------------------------------------------------------------
	// Report definition details
	// -------------------------------------------------------------------------------------

	public String getReportDefaultLanguage(final int tid, final int reportDefnId) throws VermilionNonFatalException, VermilionFatalException {
		// This gives the same default language lookup that viewGenerateDetails uses.
		return DBWork.execute(tid, "getReportDefaultLanguage", new DBWork<String>() {
			public String run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				return new GenerateReportDetailsDAO(dbConnection).findByCriteria(tid, reportDefnId);
			}
		});
	}

	/**
	 * The kind of the report's template, from the extension of the first template its sections
	 * name: .doc WORD, .docx WORD2010, .ppt PPT, .pptx PPT2010; null when it names none.
	 */
	public String getReportTemplateFileType(final int tid, final int reportDefnId) throws VermilionNonFatalException, VermilionFatalException {
		ReportSectionData sections = DBWork.execute(tid, "getReportTemplateFileType", new DBWork<ReportSectionData>() {
			public ReportSectionData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// The sections are read with the flag set to true, and their report properties
				// carry the template elements.
				return new ReportSectionDAO(dbConnection).findByCriteria(tid, reportDefnId, true);
			}
		});
		// A definition with no sections, or with no properties text, has no template kind.
		if (sections == null || sections.getStrReportProperties() == null) {
			return null;
		}
		// The pattern finds each Template element, with or without a CDATA wrapper, and captures
		// the name trimmed of surrounding white space. A name containing "<" or "]" does not
		// match.
		Matcher template = Pattern.compile("<Template>\\s*(?:<!\\[CDATA\\[)?\\s*([^<\\]]*?)\\s*(?:\\]\\]>)?\\s*</Template>")
				.matcher(sections.getStrReportProperties());
		while (template.find()) {
			// The name is lower-cased, so ".DOCX" counts as ".docx". For example,
			// "<Template><![CDATA[ Q1.DOCX ]]></Template>" gives "q1.docx" and therefore WORD2010.
			String name = template.group(1).toLowerCase();
			// Template forms count as well: .dotx as WORD2010, .dot as WORD, .potx as PPT2010 and
			// .pot as PPT. A name with any other extension is skipped, and the search moves on to
			// the next element.
			if (name.endsWith(".docx") || name.endsWith(".dotx")) {
				return "WORD2010";
			} else if (name.endsWith(".doc") || name.endsWith(".dot")) {
				return "WORD";
			} else if (name.endsWith(".pptx") || name.endsWith(".potx")) {
				return "PPT2010";
			} else if (name.endsWith(".ppt") || name.endsWith(".pot")) {
				return "PPT";
			}
		}
		return null;
	}

	/**
	 * Puts the request back to queued before it is queued again.
	 */
	public void resetData(int tid, JMSQueueData jmsQueueData) throws VermilionNonFatalException, VermilionFatalException {
		// The request's revision status goes back to the queued value before the request is put on
		// the queue again.
		setRevisionStatus(tid, "resetData", jmsQueueData.getReportInstanceID(), STATUS_QUEUED);
	}

	public String getPreviewFileName(final int tid, final ViewCompData viewCompData) throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "getPreviewFileName", new DBWork<String>() {
			public String run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// The DAO works out the preview file name from the component view data.
				return new PreviewStyleDAO(dbConnection).getPreviewFileName(tid, viewCompData);
			}
		});
	}

	public ReportDefnData getReportDefnDetails(int tid, int reportDefId) throws VermilionNonFatalException, VermilionFatalException {
		// The definition details come through ReportDefinitionBD, not from this bean's own
		// connection.
		return ReportDefinitionBD.getReportDefnDetails(tid, reportDefId).getMReportDefnData();
	}

	/**
	 * The input record sets of the component's data source.
	 */
	public InputRSTListData getComponentInputDST(int tid, ViewCompData viewCompData) throws VermilionNonFatalException, VermilionFatalException {
		// The component's definition gives its associated data source id. An id of 0 or below
		// means none, and an empty list is returned without asking DgsBD.
		int dstId = ReportDefinitionBD.getCompDefnDetails(tid, viewCompData.getCompId()).getMCompDefnData().getIAssocDstID();
		return dstId > 0 ? DgsBD.inputRST(tid, dstId) : new InputRSTListData();
	}

	/**
	 * The input record sets of every data source the report's components use.
	 */
	public InputRSTListData getReportInputDSTs(int tid, ViewCompData viewCompData) throws VermilionNonFatalException, VermilionFatalException {
		InputRSTListData reportInputs = new InputRSTListData();
		ReportTableRSListData components = ReportDefinitionBD.getReportDefnDetails(tid, viewCompData.getCompId()).getMReportTableRSListData();
		// Data sources are collected in a LinkedHashSet, so a source shared by several components
		// is read once, in the order first seen. For example, components on sources 3, 5 and 3
		// read sources 3 and 5 only. Ids of 0 or below are skipped.
		Set<Integer> dstIds = new LinkedHashSet<Integer>();
		for (int i = 0; components != null && i < components.getSize(); i++) {
			if (components.getReportTableDataAt(i).getIDstID() > 0) {
				dstIds.add(components.getReportTableDataAt(i).getIDstID());
			}
		}
		for (int dstId : dstIds) {
			// The rows of every source are added to one list, so the result does not say which
			// source a record set came from.
			for (InputRSTData input : DgsBD.inputRST(tid, dstId).getAllRows()) {
				reportInputs.addInputRST(input);
			}
		}
		return reportInputs;
	}

	// -------------------------------------------------------------------------------------
	// Versions
	// -------------------------------------------------------------------------------------

	/**
	 * The build the WRS rendering service reports (its WS_GET_BUILD_LOCALPART operation).
	 */
	public String getWRSBuild(int tid) throws VermilionNonFatalException, VermilionFatalException {
		WRSHelper wrsHelper = WRSHelper.getInstance(tid);
		// The list of rendering services is loaded only when it is still empty. Later calls reuse
		// it.
		if (wrsHelper.getWRSList().isEmpty()) {
			wrsHelper.loadWRSList();
		}
		String url = wrsHelper.getWRSURL();
		// A null URL means the helper found no service to use. This is reported as a non-fatal
		// error rather than a call with no address.
		if (url == null) {
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "No WRS service answers", 10);
		}
		// The build operation's local name comes from WS_GET_BUILD_LOCALPART in the VRSGlobal
		// settings and is called with no parameter names or values.
		return wrsHelper.callWRSWebserviceFunction(url,
				FilePropertyManager.getProperty(tid, "WS_GET_BUILD_LOCALPART", "VRSGlobal.properties"), new String[0], new String[0]);
	}

	public String getVRSVersion(int tid) {
		return Version.getVersion();
	}

	public String getVRSBuild(int tid) {
		return Version.getBuild();
	}

	public String getSysDBSchema(int tid) throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "getSysDBSchema", new DBWork<String>() {
			public String run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// The schema version comes from the database through the version DAO. The version
				// and build of the application come from the Version class instead.
				return new VRSDBVersionDAO(dbConnection).findByCriteria();
			}
		});
	}

	/**
	 * The application server's name and version.
	 */
	public String getJBossVersion(int tid) {
		// Returns the version string that OpenEJB's OpenEjbVersion gives for the running
		// container.
		return org.apache.openejb.util.OpenEjbVersion.get().getVersion();
	}

	public String getJavaVersion(int tid) {
		// This is the version of the JVM the bean runs in, taken from the java.version system
		// property.
		return System.getProperty("java.version");
	}

	public String getDefaultLanguage(int tid) {
		return VRMUtility.getDefaultLanguageCode();
	}

	// -------------------------------------------------------------------------------------
	// Rules and entities
	// -------------------------------------------------------------------------------------

	public ReportSectionListData getReportSectionRules(int tid, int reportDefnId) throws VermilionNonFatalException, VermilionFatalException {
		// The section rules and the component rules both come from one full definition lookup
		// each, through ReportDefinitionBD.
		return ReportDefinitionBD.getReportDefnDetails(tid, reportDefnId).getMReportSectionRulesData();
	}

	public ReportTableRSListData getReportComponentRules(int tid, int reportDefnId) throws VermilionNonFatalException, VermilionFatalException {
		return ReportDefinitionBD.getReportDefnDetails(tid, reportDefnId).getMReportTableRSListData();
	}

	/**
	 * Copies each listed component for a repeat of the instance and records the entity values of
	 * the repeat (the first value row of each list) against the copy.
	 */
	public ViewCompListData createRepeatReportInstComponents(final int tid, final int reportInstId, ViewCompListData instantPreview,
			final EntityList serialEntityList, final EntityList entityDetailsList) throws VermilionNonFatalException, VermilionFatalException {
		// The component copies are made first through ReportDefinitionBD, outside the connection
		// of the work below. The entity rows are then written against the ids of those copies.
		final ViewCompListData duplicates = ReportDefinitionBD.addDuplicateReportComponent(tid, instantPreview);
		DBWork.execute(tid, "createRepeatReportInstComponents", new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				ReportEntityInstanceListData entityLD = new ReportEntityInstanceListData();
				for (int i = 0; i < duplicates.getSize(); i++) {
					// Each element of the returned list is cast to DuplicateCompData, because the
					// new and original component ids are read from it.
					DuplicateCompData duplicate = (DuplicateCompData) duplicates.getCompAt(i);
					// Rows from the serial entity list come before those from the entity details
					// list. Both lists go to every copy, and all rows are stored in one call.
					addEntityRows(entityLD, serialEntityList, reportInstId, duplicate);
					addEntityRows(entityLD, entityDetailsList, reportInstId, duplicate);
				}
				new RGReportEntityInstanceDAO(dbConnection).createByCriteria(tid, entityLD);
				return null;
			}
		});
		return duplicates;
	}

	/**
	 * Adds one row for each entity of the list, each using that entity's value in the first value
	 * record (index 0). For example, two entities with three value records give two rows, taken
	 * from record 0. A null list, or one with no value records, adds nothing.
	 */
	private static void addEntityRows(ReportEntityInstanceListData entityLD, EntityList entityList, int reportInstId, DuplicateCompData duplicate) {
		if (entityList == null || entityList.getEntityValuesRecordCount() == 0) {
			return;
		}
		for (int i = 0; i < entityList.getEntityCount(); i++) {
			ReportEntityInstanceData entityRow = new ReportEntityInstanceData();
			entityRow.setReportInstID(reportInstId);
			// The row is recorded against the copy, and the original component id is kept next to
			// it.
			entityRow.setCompDefnID(duplicate.getNewComponentId());
			entityRow.setOrigCompDefnID(duplicate.getOrigComponentId());
			entityRow.setEntityID(entityList.getEntityRecord(i).getEntityId());
			entityRow.setEntityRowID(entityList.getEntityValue(i, 0));
			entityRow.setIModifdByID(duplicate.getUserId());
			entityLD.addEntityInstData(entityRow);
		}
	}

	/**
	 * Removes the data instance of the (paged) component from the report instance.
	 */
	public void deleteReportInstanceComponent(final int tid, final int reportInstanceId, final int compInstId)
			throws VermilionNonFatalException, VermilionFatalException {
		DBWork.execute(tid, "deleteReportInstanceComponent", new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				ReportTableDataInst dataInst = new ReportTableDataInst();
				dataInst.setReportInstID(reportInstanceId);
				// The component instance id is put in the component definition id field, so the
				// DAO removes the data instance that matches both that id and the report instance.
				dataInst.setCompDefnID(compInstId);
				ReportTableInstListData dataInstLD = new ReportTableInstListData();
				dataInstLD.add(dataInst);
				new ReportDataInstanceDAO(dbConnection).removeByCriteria(tid, dataInstLD);
				return null;
			}
		});
	}

	public EntityRowKeyDescList getEntityValueRows(final int tid, final EntityFieldData entityFieldData)
			throws VermilionFatalException, VermilionNonFatalException {
		return DBWork.execute(tid, "getEntityValueRows", new DBWork<EntityRowKeyDescList>() {
			public EntityRowKeyDescList run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// The DAO gives the value rows of the entity field as a list of row keys and
				// descriptions.
				return new EntityValueListDAO(dbConnection).getEntityValueRows(tid, entityFieldData);
			}
		});
	}

	public EntityFieldData getSingleEntityValue(final int tid, final EntityFieldData entityFieldData)
			throws VermilionFatalException, VermilionNonFatalException {
		return DBWork.execute(tid, "getSingleEntityValue", new DBWork<EntityFieldData>() {
			public EntityFieldData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// The key entity DAO fills in the value of the single entity field it is asked
				// for.
				return new RGKeyEntityDAO(dbConnection).findByCriteria(tid, entityFieldData);
			}
		});
	}

	public ReportEntityInstanceListData getReportInstanceEntityList(final int tid, final int reportInstanceId)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "getReportInstanceEntityList", new DBWork<ReportEntityInstanceListData>() {
			public ReportEntityInstanceListData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// The entity DAO takes the instance id as a string, so the int is converted here.
				return new ReportEntityInstanceDAO(dbConnection).findByCriteria(tid, Integer.toString(reportInstanceId));
			}
		});
	}

	/**
	 * Applies the section and component rules of the report to its style XML for the instance's
	 * entities.
	 */
	public String processSectionAndComponentRules(final int tid, final int reportDefnId, final int reportInstanceId,
			final ReportEntityInstanceListData reportEntityRows, final int userId, final String reportXML, final String outputLanguage,
			final String reportName, final String outputFormat) throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "processSectionAndComponentRules", new DBWork<String>() {
			public String run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				return new SectionAndComponentRuleHelper(tid, dbConnection).processSectionAndComponentRules(reportDefnId, reportInstanceId,
						reportEntityRows, userId, reportXML, outputLanguage, reportName, outputFormat);
			}
		});
	}

	public String getInstanceStatus(final int tid, final int reportInstId) throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "getInstanceStatus", new DBWork<String>() {
			public String run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// The status comes from the preview style DAO, which also takes the instance id as
				// a string.
				return new PreviewStyleDAO(dbConnection).getPreviewStatus(tid, Integer.toString(reportInstId));
			}
		});
	}

	/**
	 * The status and name of the report instance's revision.
	 */
	public ReportInstanceData retrieveReportGeneration(final int tid, final ReportInstanceData reportInstParam)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "retrieveReportGeneration", new DBWork<ReportInstanceData>() {
			public ReportInstanceData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// Only the instance id of the argument is used to look up the revision.
				return new ReportRevisionDAO(dbConnection).getReportInstanceInfo(tid, reportInstParam.getReportInstID());
			}
		});
	}

	public ReportInstanceListData getReportInstanceList(final int tid, final ReportListCriteria reportListCriteria)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "getReportInstanceList", new DBWork<ReportInstanceListData>() {
			public ReportInstanceListData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// The criteria object decides the filter, and the DAO builds the list from it.
				return new ReportInstanceListDAO(dbConnection).getReportInstanceList(tid, reportListCriteria);
			}
		});
	}

	/**
	 * Whether the instance's revision is marked for deletion.
	 */
	public boolean isReportDeleting(int tid, int reportInstanceId) throws VermilionNonFatalException, VermilionFatalException {
		// Comparing with equals on the constant means a null status, for example from an instance
		// that cannot be found, counts as not deleting.
		return STATUS_DELETING.equals(getInstanceStatus(tid, reportInstanceId));
	}

	/**
	 * The entities whose values the substitutions of the report's components use.
	 */
	public Set<Integer> getReportDefinitionSubstitutionEntityIds(final int tid, final int reportDefnId)
			throws VermilionNonFatalException, VermilionFatalException {
		// The component list is read through ReportDefinitionBD before the database work begins.
		// Only the reading of substitution entities uses this bean's connection.
		final ReportTableRSListData components = getReportComponentRules(tid, reportDefnId);
		return DBWork.execute(tid, "getReportDefinitionSubstitutionEntityIds", new DBWork<Set<Integer>>() {
			public Set<Integer> run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// A HashSet merges entities used by several components, so the result has no
				// duplicates and no set order.
				Set<Integer> entityIds = new HashSet<Integer>();
				SubstituteEntityDAO substituteEntityDAO = new SubstituteEntityDAO(dbConnection);
				// A definition with no component list gives an empty set.
				for (int i = 0; components != null && i < components.getSize(); i++) {
					entityIds.addAll(substituteEntityDAO.getComponentSubstitutionEntities(tid, components.getReportTableDataAt(i).getICompDefnID()));
				}
				return entityIds;
			}
		});
	}

	/**
	 * The entities the substitution variables of the text name.
	 */
	public Set<Integer> getSubstitutionEntityIds(final int tid, final String substitution) throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "getSubstitutionEntityIds", new DBWork<Set<Integer>>() {
			public Set<Integer> run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// The substitution text is parsed against the database of this connection. The
				// entities it names are returned as a set.
				return new HashSet<Integer>(new SubstituteXML(tid, dbConnection).getEntity(substitution));
			}
		});
	}

	/**
	 * The entities with those their fields refer to: one level for "single", else followed to
	 * the end.
	 */
	public Collection<Integer> addReferencedEntityIds(final int tid, final Collection<Integer> entityIdColn, final String substns)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "addReferencedEntityIds", new DBWork<Collection<Integer>>() {
			public Collection<Integer> run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				SubstituteEntityDAO substituteEntityDAO = new SubstituteEntityDAO(dbConnection);
				// The result starts with the given ids and keeps insertion order. Its add call
				// returning false marks an entity already seen, so a cycle of references ends
				// instead of looping.
				Set<Integer> result = new LinkedHashSet<Integer>(entityIdColn);
				List<Integer> toVisit = new ArrayList<Integer>(entityIdColn);
				try {
					while (!toVisit.isEmpty()) {
						List<Integer> next = new ArrayList<Integer>();
						for (Integer entityId : toVisit) {
							// Referenced id 0 is never added. Only ids new to the result go into
							// the next level.
							for (Integer refEntityId : substituteEntityDAO.getRefEntityIds(tid, entityId)) {
								if (refEntityId != 0 && result.add(refEntityId)) {
									next.add(refEntityId);
								}
							}
						}
						// With "single", the loop ends after the first level. Otherwise it follows
						// the references until no new id appears. For example, with references 1→2
						// and 2→3, the input {1} gives [1, 2] for "single" and [1, 2, 3]
						// otherwise.
						toVisit = "single".equals(substns) ? new ArrayList<Integer>() : next;
					}
				} catch (java.sql.SQLException e) {
					throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in addReferencedEntityIds(). Error Message: "
							+ e.getMessage() + " SQL state: " + e.getSQLState() + " Error code: " + e.getErrorCode(), 307);
				}
				return result;
			}
		});
	}

	public HashMap<Integer, Integer> getGlobalEntityValues(final int tid) throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "getGlobalEntityValues", new DBWork<HashMap<Integer, Integer>>() {
			public HashMap<Integer, Integer> run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				// The DAO returns one entry for each global entity, mapping its id to its row id.
				return new SubstituteEntityDAO(dbConnection).getGlobalEntityRowIds(tid);
			}
		});
	}
}
