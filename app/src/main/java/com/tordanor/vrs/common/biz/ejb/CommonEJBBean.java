/*
 * Session bean behind CommonEJB: tenancy configuration codes and lookups, password sign-in, the DB
 * version, the key generator, property files for a remote WAR deployment, custom class lists, WRS
 * checks, release-tag codes and staging, tenancy creation and object permissions. Each method takes
 * a connection from ConnectionManager, hands it to the DAO, commits on success, rolls back on
 * failure and closes the connection.
 */
package com.tordanor.vrs.common.biz.ejb;

import com.tordanor.vrs.common.biz.data.LoginData;
import com.tordanor.vrs.common.biz.data.PropertyData;
import com.tordanor.vrs.common.biz.data.PropertyListData;
import com.tordanor.vrs.common.biz.db.AuthTableDAO;
import com.tordanor.vrs.common.biz.db.ConfigDAO;
import com.tordanor.vrs.common.biz.db.ObjectPermissionDAO;
import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.biz.db.VRSDBVersionDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.CustomClassProcessor;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.TransactionHelper;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.util.WRSHelper;
import com.tordanor.vrs.releasetag.biz.db.ReleaseTagStagingDAO;
import com.tordanor.vrs.releasetag.util.ColumnNameValue;
import com.tordanor.vrs.releasetag.util.CommonCodesObject;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.ImportOptions;
import com.tordanor.vrs.releasetag.util.MessageList;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;
import com.tordanor.vrs.reportdefinition.util.AutoJSP;

import java.io.File;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The bean keeps no caller data in its fields. Each business method takes its own connection and
 * ends its own transaction, so one call's database work never shares a connection with another's.
 */
public class CommonEJBBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private static Log logManager = LogFactory.getLog(CommonEJBBean.class);

	private SessionContext sessionContext;

	/**
	 * The lifecycle callbacks are empty because the bean has nothing to set up, save or release
	 * between calls.
	 */
	public void ejbCreate() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	/**
	 * The container calls this before any business method, as the EJB 2.x session bean contract
	 * requires.
	 */
	public void setSessionContext(SessionContext ctx) {
		this.sessionContext = ctx;
	}

	/**
	 * The server's own address as set in SERVER_HTTP_ADDRESS (VRSGlobal), e.g.
	 * "http://host:8080/vrs/"; callers append page and folder names to it.
	 */
	public String getServerHttpAddress() throws RemoteException {
		try {
			// The tenancy id is fixed at 1, so every tenancy gets the same address. A read failure
			// is rethrown as a RemoteException, which CommonBD reports with code 8001.
			return FilePropertyManager.getProperty(1, "SERVER_HTTP_ADDRESS", "VRSGlobal.properties");
		} catch (VermilionFatalException e) {
			logManager.error("getServerHttpAddress: " + e.getMessage(), e);
			throw new RemoteException("getServerHttpAddress: " + e.getMessage(), e);
		}
	}

	public PropertyListData getConfigData(int aTenantId) throws VermilionFatalException, VermilionNonFatalException {
		ConfigDAO dao = new ConfigDAO(ConnectionManager.getInstance().getConnection());
		// ok becomes true only once the DAO call returns. Any exception, checked or not, leaves it
		// false, so the finally rolls back.
		boolean ok = false;
		try {
			// The always-true condition filters nothing, so every code row of aTenantId is read.
			PropertyListData result = dao.findByCriteria(aTenantId, "1 = 1", "CODE_CD");
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * A wrong password counts against the account (and locks it at MAX_LOGIN_TRY_COUNT) even though
	 * the sign-in fails, so the count is committed before the refusal goes back.
	 */
	public LoginData authenticateUser(int aTenantId, LoginData aLoginObject) throws VermilionFatalException, VermilionNonFatalException {
		AuthTableDAO dao = new AuthTableDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			LoginData result = dao.findByPrimaryKey(aLoginObject);
			ok = true;
			return result;
		} catch (VermilionNonFatalException e) {
			// Only a refusal is committed. A VermilionFatalException or any unchecked exception
			// still leaves ok false and rolls back.
			ok = true;
			logManager.info(VRMUtility.getTenancyPrefix(aTenantId) + "Sign-in refused for [" + aLoginObject.getLoginId() + "]: " + e.getMessage());
			throw e;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * aTenantId is not passed to the DAO, so every tenancy gets the same version value.
	 */
	public String getVRSDBVersion(int aTenantId) throws VermilionFatalException, VermilionNonFatalException {
		VRSDBVersionDAO dao = new VRSDBVersionDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			String result = dao.findByCriteria();
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public int getKeyGenNextId(int aTenantId, String pEntityKeyName) throws VermilionFatalException, VermilionNonFatalException {
		VRSDBKeyGeneratorTableDAO dao = new VRSDBKeyGeneratorTableDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			// intValue() unboxes the DAO's result. A null result would throw a
			// NullPointerException here; ok stays false and the transaction is rolled back.
			int result = dao.findByPrimaryKey(pEntityKeyName).intValue();
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * The properties of the file as this server reads them; a remote WAR deployment asks for them
	 * here instead of reading its own copy.
	 */
	public HashMap<String, String> getResourcePropertyMap(int aTenantId, String resourceType) throws VermilionFatalException {
		// The copy constructor accepts any Map that getResource returns. Edits to the copy leave
		// the source map untouched.
		return new HashMap<String, String>(FilePropertyManager.getResource(aTenantId, resourceType));
	}

	/**
	 * Each processor getter here asks CustomClassProcessor.getInstance for the tenancy's instance
	 * and returns one of its tables. None of them opens a connection or a transaction.
	 */
	public Hashtable<String, String> getCustomParsers(int aTenantId) throws VermilionFatalException, VermilionNonFatalException {
		return CustomClassProcessor.getInstance(aTenantId).getCustomParsers();
	}

	public Hashtable<String, String> getExternalCustomProcessor(int aTenantId) throws VermilionFatalException, VermilionNonFatalException {
		return CustomClassProcessor.getInstance(aTenantId).getExternalCustomProcessor();
	}

	public Hashtable<String, String> getFilterCustomProcessor(int aTenantId) throws VermilionFatalException, VermilionNonFatalException {
		return CustomClassProcessor.getInstance(aTenantId).getFilterCustomProcessor();
	}

	public Hashtable<String, String> getTaskCustomProcessor(int aTenantId) throws VermilionFatalException, VermilionNonFatalException {
		return CustomClassProcessor.getInstance(aTenantId).getTaskCustomProcessor();
	}

	public Hashtable<String, String> getDeliveryTaskCustomProcessor(int aTenantId) throws VermilionFatalException, VermilionNonFatalException {
		return CustomClassProcessor.getInstance(aTenantId).getDeliveryTaskCustomProcessor();
	}

	public Hashtable<String, String> getPackageDeliveryTaskCustomProcessor(int aTenantId) throws VermilionFatalException, VermilionNonFatalException {
		return CustomClassProcessor.getInstance(aTenantId).getPackageDeliveryTaskCustomProcessor();
	}

	public Hashtable<String, String> getTaskGenProcessor(int aTenantId) throws VermilionFatalException, VermilionNonFatalException {
		return CustomClassProcessor.getInstance(aTenantId).getTaskGenProcessor();
	}

	public Hashtable<String, String> getGridProcessor(int aTenantId) throws VermilionFatalException, VermilionNonFatalException {
		return CustomClassProcessor.getInstance(aTenantId).getGridProcessor();
	}

	public Hashtable<String, String> getRuleCustomProcessor(int aTenantId) throws VermilionFatalException, VermilionNonFatalException {
		return CustomClassProcessor.getInstance(aTenantId).getRuleCustomProcessor();
	}

	public Hashtable<String, String> getEntitySelectionProcessor(int aTenantId) throws VermilionFatalException, VermilionNonFatalException {
		return CustomClassProcessor.getInstance(aTenantId).getEntitySelectionProcessor();
	}

	/**
	 * The VBScript files (*.vbs) of the tenancy's WRS script folder, WRS_VBSCRIPT_PATH under the
	 * tenancy's data directory, sorted by name.
	 */
	public String[] getWRSVBScriptNames(int aTenantId) throws VermilionFatalException {
		String rootPath = FilePropertyManager.getProperty(aTenantId, "ROOT_DATA_PATH", "VRSGlobal.properties");
		// The two settings come from different files, both for aTenantId: ROOT_DATA_PATH from
		// VRSGlobal.properties and WRS_VBSCRIPT_PATH from /config/VRSLocal.properties.
		String scriptPath = FilePropertyManager.getProperty(aTenantId, "WRS_VBSCRIPT_PATH", "/config/VRSLocal.properties");
		File folder = new File(VRMUtility.concatenateFilePathComponents(rootPath, TenantConfigUtility.getTenancySpecificDirectoryPrefix(aTenantId), scriptPath));
		// A TreeSet sorts the names in String order and drops duplicates. For example, "b.vbs" and
		// "A.vbs" come out as "A.vbs", "b.vbs", because capitals sort before lowercase letters.
		Set<String> names = new TreeSet<String>();
		// listFiles returns null when the path is not a directory or cannot be read. The check
		// below turns that into an empty array instead of an exception.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				// The extension is matched ignoring case, so "Run.VBS" is listed. isFile() skips
				// folders even if their names end in ".vbs".
				if (file.isFile() && file.getName().toLowerCase().endsWith(".vbs")) {
					names.add(file.getName());
				}
			}
		}
		return names.toArray(new String[names.size()]);
	}

	public boolean isHostnameInWRSList(int aTenantId, String aHostname) throws VermilionFatalException {
		WRSHelper helper = WRSHelper.getInstance(aTenantId);
		// loadWRSList runs before each read of the list in this class, so both WRS checks see the
		// list as it is loaded at call time.
		helper.loadWRSList();
		for (String url : helper.getWRSList()) {
			try {
				if (new URL(url).getHost().equalsIgnoreCase(aHostname)) {
					return true;
				}
			} catch (java.net.MalformedURLException e) {
				// A malformed entry is logged and skipped rather than ending the search. false is
				// returned only after every entry has been tried.
				logManager.warn(VRMUtility.getTenancyPrefix(aTenantId) + "Invalid WRS address [" + url + "]");
			}
		}
		return false;
	}

	public boolean isWRSResponding(int aTenantId) throws VermilionFatalException {
		WRSHelper helper = WRSHelper.getInstance(aTenantId);
		helper.loadWRSList();
		// true means only that getWRSURL returned non-null after the list was loaded.
		return helper.getWRSURL() != null;
	}

	public ViewCompListData getVRSTenants(int aTenantId) throws VermilionFatalException, VermilionNonFatalException {
		ConfigDAO dao = new ConfigDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			ViewCompListData result = dao.getVRSTenants(aTenantId);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public int getTenancyId(String pTenantCode) throws VermilionFatalException, VermilionNonFatalException {
		// The list is always read as tenancy 1. Entries with no code are skipped, codes are
		// compared ignoring case, and the first match wins. For example, "uk" returns the id of a
		// tenancy coded "UK".
		for (ViewCompData tenancy : getVRSTenants(1).getComponents()) {
			if (tenancy.getCompCode() != null && tenancy.getCompCode().equalsIgnoreCase(pTenantCode)) {
				return tenancy.getCompId();
			}
		}
		// An unknown code is non-fatal and uses code 8504, the same code getTenancy uses for an
		// unknown id.
		throw new VermilionNonFatalException("Tenancy [" + pTenantCode + "] not found", 8504);
	}

	public String getTenancyCode(int pTenantId) throws VermilionFatalException, VermilionNonFatalException {
		return getTenancy(pTenantId).getCompCode();
	}

	public String getTenancyName(int pTenantId) throws VermilionFatalException, VermilionNonFatalException {
		return getTenancy(pTenantId).getCompName();
	}

	private ViewCompData getTenancy(int tid) throws VermilionFatalException, VermilionNonFatalException {
		// This reads the full tenancy list as tid, then picks the entry whose id is tid. So
		// getTenancyCode and getTenancyName each read the whole list to get one value.
		ViewCompData tenancy = getVRSTenants(tid).getComponent(tid);
		if (tenancy == null) {
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Tenancy [" + tid + "] not found", 8504);
		}
		return tenancy;
	}

	public void releaseTagsImport(ImportOptions importOptions, Map<String, List<List<ColumnNameValue>>> allStagingData)
			throws VermilionFatalException, VermilionNonFatalException {
		ReleaseTagStagingDAO dao = getStagingDAO();
		boolean ok = false;
		try {
			dao.releaseTagsImport(importOptions, allStagingData);
			ok = true;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public void releaseTagsCleanStagingArea(ImportOptions importOptions) throws VermilionFatalException, VermilionNonFatalException {
		ReleaseTagStagingDAO dao = getStagingDAO();
		boolean ok = false;
		try {
			dao.releaseTagsCleanStagingArea(importOptions);
			ok = true;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public MessageList releaseTagsValidation(ImportOptions importOptions) throws VermilionFatalException, VermilionNonFatalException {
		ReleaseTagStagingDAO dao = getStagingDAO();
		boolean ok = false;
		try {
			MessageList result = dao.releaseTagsValidation(importOptions);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public MessageList processStagingData(ImportOptions importOptions, int importIndex) throws VermilionFatalException, VermilionNonFatalException {
		ReleaseTagStagingDAO dao = getStagingDAO();
		boolean ok = false;
		try {
			MessageList result = dao.processStagingData(importOptions, importIndex);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public void createEntityRolePermissionsInStagingArea(String batchId, int tenancyId) throws VermilionFatalException, VermilionNonFatalException {
		ReleaseTagStagingDAO dao = getStagingDAO();
		boolean ok = false;
		try {
			dao.createEntityRolePermissionsInStagingArea(batchId, tenancyId);
			ok = true;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	private static ReleaseTagStagingDAO getStagingDAO() throws VermilionFatalException, VermilionNonFatalException {
		// The staging DAO receives its connection through a setter rather than its constructor.
		// Setting it here, before returning, ensures no staging call runs without a connection.
		ReleaseTagStagingDAO dao = new ReleaseTagStagingDAO();
		dao.setConnection(ConnectionManager.getInstance().getConnection());
		return dao;
	}

	/**
	 * All the tenancy's common codes (the output formats, which come from the settings and are not
	 * stored as codes, are left out).
	 */
	public VRSObjectListWrapper<CommonCodesObject> getTaggedCommonCodes(ExportOptions options) throws VermilionFatalException, VermilionNonFatalException {
		PropertyListData codes = new PropertyListData();
		// getConfigData runs here as a plain Java call with its own connection and commit, not as
		// a nested remote call.
		for (PropertyData code : getConfigData(options.getTid()).getAll()) {
			if (!"OUTPUT_FORMAT".equals(code.getTableCD())) {
				codes.add(code);
			}
		}
		VRSObjectListWrapper<CommonCodesObject> result = new VRSObjectListWrapper<CommonCodesObject>();
		// The wrapper always holds exactly one CommonCodesObject, even when codes is empty because
		// every code was an output format.
		result.add(new CommonCodesObject(options, codes));
		return result;
	}

	public int insertCommonCodes(int targetTenancyId, PropertyListData commonCodesForInsertion, boolean overwrite) throws VermilionFatalException, VermilionNonFatalException {
		ConfigDAO dao = new ConfigDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			int result = dao.insertCommonCodes(targetTenancyId, commonCodesForInsertion, overwrite);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public int insertReleaseTagCodes(int aTenantId, ViewCompListData releaseTagCodes) throws VermilionFatalException, VermilionNonFatalException {
		ConfigDAO dao = new ConfigDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			int result = dao.insertReleaseTagCodes(aTenantId, releaseTagCodes);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public Set<String> getReleaseTagCodes(int sourceTenant) throws VermilionNonFatalException, VermilionFatalException {
		ConfigDAO dao = new ConfigDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			Set<String> result = new TreeSet<String>();
			// The TreeSet sorts the code values and keeps one copy of each.
			for (PropertyData code : dao.getReleaseTagCodes(sourceTenant).getAll()) {
				result.add(code.getCodeCD());
			}
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public int createNewTenancy(String newTenancyCode, String newTenancyName) throws VermilionFatalException, VermilionNonFatalException {
		ConfigDAO dao = new ConfigDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			int result = dao.createNewTenancy(newTenancyCode, newTenancyName);
			ok = true;
			// This is logged after ok is set and before the finally ends the transaction.
			logManager.info("Tenancy [" + newTenancyCode + "] created with id [" + result + "]");
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public int getObjectPermission(int pTenancyId, String pObjectType, int pUserId, int... pObjectId) throws VermilionFatalException, VermilionNonFatalException {
		ObjectPermissionDAO dao = new ObjectPermissionDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			int result = dao.getObjectPermission(pTenancyId, pObjectType, pUserId, pObjectId);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * Stores the built-in widget definitions of the tenancy from its widget XML files.
	 */
	public void createBaseWidgets(int tenancyId) throws VermilionFatalException, VermilionNonFatalException {
		try {
			new AutoJSP().createBaseWidgets(tenancyId);
		} catch (VermilionFatalException e) {
			// Vermilion exceptions are passed on unchanged. Every other exception, checked or
			// unchecked, becomes a non-fatal exception with code 10 and the tenancy prefix, so
			// CommonBD passes it on at info level rather than wrapping it as fatal.
			throw e;
		} catch (VermilionNonFatalException e) {
			throw e;
		} catch (Exception e) {
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tenancyId) + "Error creating base widgets: " + e.getMessage(), 10);
		}
	}
}
