/*
 * Gives callers static methods that reach the DST, RST, ViewData, Connector and InternalData
 * remote beans without doing the lookup or handling remote failures themselves. Each method asks
 * VRSBD.getRemote for the bean by its name and home interface class, casts the result to the
 * remote interface, forwards its arguments unchanged and returns whatever the bean returns.
 * Failures are translated on the way back. A RemoteException becomes a new VermilionFatalException
 * with code 8001. A VermilionNonFatalException is logged at info and rethrown as is. Any other
 * exception is logged at error and either rethrown or wrapped with code 10. Nothing but the logger
 * is shared between calls, so the methods may be called in any order.
 */
package com.tordanor.vrs.dgs.biz.bd;

import com.tordanor.vrs.common.biz.bd.VRSBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.RuntimeInfoUtils;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.EntityDataListData;
import com.tordanor.vrs.dgs.biz.data.ConnectorKeyInfoData;
import com.tordanor.vrs.dgs.biz.data.ConnectorRSTListData;
import com.tordanor.vrs.dgs.biz.data.DSDefaultInstanceData;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSStatusData;
import com.tordanor.vrs.dgs.biz.data.DSStatusListData;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.DSTInstanceExportData;
import com.tordanor.vrs.dgs.biz.data.DSTSortInfoListData;
import com.tordanor.vrs.dgs.biz.data.DSTValidationCriteriaListData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.EntityFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.ExcelCacheData;
import com.tordanor.vrs.dgs.biz.data.InputRSTListData;
import com.tordanor.vrs.dgs.biz.data.RSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.RSTKeyInfoData;
import com.tordanor.vrs.dgs.biz.data.ReferenceEntityListData;
import com.tordanor.vrs.dgs.biz.data.ViewConnectorListData;
import com.tordanor.vrs.dgs.biz.data.ViewDSTData;
import com.tordanor.vrs.dgs.biz.data.ViewDSTListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataListData;
import com.tordanor.vrs.dgs.biz.data.ViewPreviewDataList;
import com.tordanor.vrs.dgs.biz.data.ViewRSTData;
import com.tordanor.vrs.dgs.biz.ejb.Connector;
import com.tordanor.vrs.dgs.biz.ejb.ConnectorHome;
import com.tordanor.vrs.dgs.biz.ejb.DST;
import com.tordanor.vrs.dgs.biz.ejb.DSTHome;
import com.tordanor.vrs.dgs.biz.ejb.InternalData;
import com.tordanor.vrs.dgs.biz.ejb.InternalDataHome;
import com.tordanor.vrs.dgs.biz.ejb.RST;
import com.tordanor.vrs.dgs.biz.ejb.RSTHome;
import com.tordanor.vrs.dgs.biz.ejb.ViewData;
import com.tordanor.vrs.dgs.biz.ejb.ViewDataHome;
import com.tordanor.vrs.releasetag.util.ConnectorObject;
import com.tordanor.vrs.releasetag.util.DataSourceObject;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.RecordSetObject;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every member is static, and each method calls VRSBD.getRemote again instead of keeping a remote
 * reference in a field, so one call never depends on the stub from an earlier call.
 */
public class DgsBD extends VRSBD {
	/**
	 * This is the only static state in the class; every method writes its lookup, failure and
	 * rethrow messages through this one logger.
	 */
	private static Log logManager = LogFactory
			.getLog(com.tordanor.vrs.dgs.biz.bd.DgsBD.class);
	/**
	 * The private constructor stops anyone from creating an instance, so the methods can only be
	 * reached through the class name, as in DgsBD.viewDST(tid, userID).
	 */
	private DgsBD() {
	}

	/**
	 * Returns the DST list the DST bean builds for tid and userID. Null or empty values go to
	 * DST.viewDSTList without any check here, and any validation happens in the bean.
	 */
	public static ViewDSTListData viewDST(int tid, String userID) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			// The string names the bean to look up and DSTHome.class names its home interface. The
			// two must agree, or the cast to DST will not match what getRemote returns.
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			// This is logged once the lookup returns, before the remote call runs, so the message
			// appears even when viewDSTList itself fails.
			logManager.info("EJB created successfully");
			return remote.viewDSTList(tid, userID);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in viewDST method of DgsBD " + re.getMessage(), re);
			// Only the message of the remote failure goes into the new exception; the
			// RemoteException is not attached as its cause, so its stack trace survives only in
			// the error log just written.
			throw new VermilionFatalException("Error: RemoteException in viewDST method of DgsBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			// The general clause sorts failures by type. A business-level
			// VermilionNonFatalException is logged at info level without a stack trace, and
			// anything else is logged at error level with the exception.
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.viewDST()" + e.getMessage());
				// The non-fatal exception is rethrown as the same object, so the caller sees the
				// bean's own message and data unchanged.
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.viewDST()" + e.getMessage(), e);
				// A VermilionFatalException is rethrown as the original object; anything else is
				// wrapped with code 10, keeping the original exception as the cause.
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Works like viewDST but also forwards maxNoDstEntity to viewDSTListWithEntityCountFiltering,
	 * where the filtering by entity count takes place.
	 */
	public static ViewDSTListData viewDSTWithEntityCountFiltering(int tid, String userID,int maxNoDstEntity) throws VermilionNonFatalException,
	VermilionFatalException {
		try {
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			logManager.info("EJB created successfully");
			// maxNoDstEntity is not range-checked here. Zero or negative values reach the bean
			// exactly as passed, and the bean alone decides what they mean.
			return remote.viewDSTListWithEntityCountFiltering(tid, userID,maxNoDstEntity);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in viewDSTListWithEntityCountFiltering method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in viewDSTListWithEntityCountFiltering method of DgsBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.viewDSTListWithEntityCountFiltering()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.viewDSTListWithEntityCountFiltering()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}
	

	/**
	 * Unlike most methods here, this one has a single catch for every Exception, so even a
	 * VermilionNonFatalException from the bean comes out as a VermilionFatalException. That is why
	 * only the fatal type is declared in the throws clause.
	 */
	public static String getDataChecksum(int tid, Integer id) throws VermilionFatalException {
		try {
			ViewData remote = (ViewData) VRSBD.getRemote("ViewData", ViewDataHome.class);
			logManager.info("EJB created successfully");
			// The boxed id is forwarded without a null check, so a null value is handed to
			// ViewData.getDataChecksum as is.
			return remote.getDataChecksum(tid,id);
		} catch (Exception e) {		
			// The prefix from RuntimeInfoUtils.getCurrentExecInfoStr is written ahead of the
			// message. The exception object is not passed to the logger, so only its message text
			// is recorded here.
			logManager.error("ERROR: " + RuntimeInfoUtils.getCurrentExecInfoStr() + e.getMessage());
			// The original exception is kept as the cause, so callers can still reach its stack
			// trace through the wrapper even though the log holds only the message.
			throw new VermilionFatalException(e.getMessage(), 8001,e);			
		}
		
	}	

	/**
	 * Sends the selected DST entries in dstLD to DST.delDSTList and returns the list the bean
	 * hands back after deleting them. Nothing is filtered or counted on this side.
	 */
	public static ViewDSTListData delDST(int tid, ViewCompListData dstLD) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			logManager.info("EJB created successfully");
			// The result is handed back without inspection, so an empty or null list from the bean
			// reaches the caller unchanged.
			ViewDSTListData delLD = remote.delDSTList(tid, dstLD);
			return delLD;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in delDST method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in delDST method of DgsBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.delDST()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.delDST()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Fetches the sort settings stored for the DST identified by dstId, through
	 * DST.viewDstSortListData, and returns them as a DSTSortInfoListData.
	 */
	public static DSTSortInfoListData viewDstSortListData(int tid, int dstId) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			logManager.info("EJB created successfully");
			DSTSortInfoListData dstSortDataLD = remote.viewDstSortListData(tid, dstId);
			return dstSortDataLD;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in viewDstSortListData method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in viewDstSortListData method of DgsBD "
					+ re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.viewDstSortListData: " + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.viewDstSortListData(): " + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Returns the entity list that DST.viewEntityList builds for dstId. Non-fatal exceptions are
	 * logged here together with the exception object, unlike viewDST, which logs only the message.
	 */
	public static ViewCompListData viewEntities(int tid, int dstId) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			logManager.info("EJB created successfully");
			ViewCompListData viewEntityLD = remote.viewEntityList(tid, dstId);
			return viewEntityLD;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in viewDST method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in viewEntities method of DgsBD "
					+ re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.viewEntities()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.viewEntities()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Passes a DST definition to DST.viewPreviewList and returns the preview rows it produces.
	 * removePreviewInstance takes the same kind of definition and is the counterpart for clearing
	 * what a preview leaves behind.
	 */
	public static ViewPreviewDataList previewDataList(int tid, DSTDefnListData dstData) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			logManager.info("EJB created successfully");
			ViewPreviewDataList viewPreviewDL = remote.viewPreviewList(tid, dstData);
			return viewPreviewDL;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in viewDST method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in viewPreviewData method of DgsBD "
					+ re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.viewPreviewData()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.viewPreviewData()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}
	
	/**
	 * Forwards the DST definition to DST.removePreviewInstance and returns nothing. Success is
	 * shown only by the absence of an exception, because no result comes back to check.
	 */
	public static void removePreviewInstance(int tid, DSTDefnListData dstData) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			logManager.info("EJB created successfully");
			remote.removePreviewInstance(tid, dstData);
			return;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in removePreviewInstance method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in removePreviewInstance method of DgsBD "
					+ re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.removePreviewInstance. ERROR: " + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.removePreviewInstance. ERROR: " + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}	

	/**
	 * Returns the additional-entity list from DST.viewAdditionalEntityList for dstId, with the
	 * same fatal and non-fatal translation as viewEntities.
	 */
	public static ViewCompListData viewAddEntity(int tid, int dstId) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			logManager.info("EJB created successfully");
			ViewCompListData viewAddEntityLD = remote.viewAdditionalEntityList(tid, dstId);
			return viewAddEntityLD;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in viewDST method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in viewAddEntity method of DgsBD "
					+ re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.viewAddEntity()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.viewAddEntity()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Returns the role-assignment list that DST.viewAssignRolesList gives for dstId. Nothing is
	 * cached between calls.
	 */
	public static ViewCompListData viewAssignRoles(int tid, int dstId) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			logManager.info("EJB created successfully");
			ViewCompListData viewCompLD = remote.viewAssignRolesList(tid, dstId);
			return viewCompLD;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in viewAssignRoles method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in viewAssignRoles method of DgsBD "
					+ re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.viewAssignRoles()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.viewAssignRoles()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Returns the data-permission list from DST.viewDataPermissionsList for dstId. Empty results
	 * are passed through untouched.
	 */
	public static ViewCompListData viewDataPermission(int tid, int dstId) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			logManager.info("EJB created successfully");
			ViewCompListData viewCompLD = remote.viewDataPermissionsList(tid, dstId);
			return viewCompLD;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in viewDataPermission method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in viewDataPermission method of DgsBD "
					+ re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.viewDataPermission()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.viewDataPermission()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Hands a new DST definition to DST.createDST and returns the definition list the bean sends
	 * back, which may differ from the one passed in. Callers should use the returned object.
	 */
	public static DSTDefnListData createDST(int tid, DSTDefnListData dstDefnLD) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			logManager.info("EJB created successfully");
			DSTDefnListData DSTLD = remote.createDST(tid, dstDefnLD);
			return DSTLD;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in createDST method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in createDST method of DgsBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.createDST()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.createDST()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Returns the input RST list from DST.viewInputRSTList for the given dstId. No other bean is
	 * consulted.
	 */
	public static InputRSTListData inputRST(int tid, int dstId) throws VermilionNonFatalException, VermilionFatalException {
		try {
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			logManager.info("EJB created successfully");
			InputRSTListData inputRSTLD = remote.viewInputRSTList(tid, dstId);
			return inputRSTLD;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in inputRST method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in inputRST method of DgsBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.inputRST()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.inputRST()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Asks DST.viewDefaultDSTList for the DST list matching the ViewRSTData criteria and returns
	 * it unchanged.
	 */
	public static ViewDSTListData viewDefaultDSTList(int tid, ViewRSTData criteria) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			logManager.info("EJB created successfully");
			ViewDSTListData dstLD = remote.viewDefaultDSTList(tid, criteria);
			return dstLD;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in viewDefaultDST method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in viewDefaultDST method of DgsBD "
					+ re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.viewDefaultDST()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.viewDefaultDST()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Sends an edited DST definition to DST.modifyDST and returns the bean's resulting definition
	 * list. The remote-failure branch here logs extra detail.
	 */
	public static DSTDefnListData modifyDST(int tid, DSTDefnListData dstDefnLD) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			logManager.info("EJB created successfully");
			DSTDefnListData DSTLD = remote.modifyDST(tid, dstDefnLD);
			return DSTLD;
		} catch (RemoteException re) {
			// Appending re.toString() adds the exception class name to the logged text, and the
			// full exception is also passed for its stack trace.
			logManager.error("Error: RemoteException in modifyDST method of DgsBD. ERROR: " + re.getMessage() + "DEBUG: "
							+ re.toString(),
					re);
			throw new VermilionFatalException("RemoteException in modifyDST method of DgsBD. ERROR: " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.modifyDST()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.modifyDST()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Same shape as modifyDST but calls DST.modifyDSTPreviewId, which works on the same definition
	 * list type.
	 */
	public static DSTDefnListData modifyDSTPreviewId(int tid, DSTDefnListData dstDefnLD) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			logManager.info("EJB created successfully");
			DSTDefnListData DSTLD = remote.modifyDSTPreviewId(tid, dstDefnLD);
			return DSTLD;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in modifyDSTPreviewId method of DgsBD. ERROR: " + re.getMessage() + "DEBUG: "
							+ re.toString(),
					re);
			throw new VermilionFatalException("RemoteException in modifyDSTPreviewId method of DgsBD. ERROR: " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.modifyDSTPreviewId()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.modifyDSTPreviewId()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}	

	/**
	 * Returns the full DST definition for dstId from DST.viewDSTDetails. Compare basicDstDetails,
	 * which calls a separate bean method for the basic view.
	 */
	public static DSTDefnListData dstDetails(int tid, int dstId) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			logManager.info("EJB created successfully");
			DSTDefnListData DSTLD = remote.viewDSTDetails(tid, dstId);
			return DSTLD;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in dstDetails method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in dstDetails method of DgsBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.dstDetails()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.dstDetails()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}
	
	/**
	 * Looks up a DST by its code string through DST.getDSTIDForCode and returns the ViewDSTData
	 * the bean produces. A null or unknown code is handled in the bean.
	 */
	public static ViewDSTData getDSTIDForCode(int tid, String dstCode) throws VermilionNonFatalException,
	VermilionFatalException {
		try {
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			logManager.info("EJB created successfully");
			return remote.getDSTIDForCode(tid, dstCode);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getDSTIDForCode() method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getDSTIDForCode() method of DgsBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.getDSTIDForCode()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.getDSTIDForCode()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}	
	
	/**
	 * Calls DST.viewBasicDSTDetails for dstID. Unlike its neighbours, it writes no success message
	 * after the lookup, so a successful call leaves no info log.
	 */
	public static DSTDefnListData basicDstDetails(int tid, int dstID) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			DSTDefnListData DSTLD = remote.viewBasicDSTDetails(tid, dstID);
			return DSTLD;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in dstDetails method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in basicDstDetails method of DgsBD "
					+ re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.dstDetails()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.dstDetails()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Sends a new RST definition to RST.createRST and returns the definition list the bean hands
	 * back. This is the first of the methods here that use the RST bean.
	 */
	public static RSTDefnListData createRST(int tid, RSTDefnListData rstDefnLD) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			RST remote = (RST) VRSBD.getRemote("RST", RSTHome.class);
			logManager.info("EJB created successfully");
			RSTDefnListData RSTLD = remote.createRST(tid, rstDefnLD);
			return RSTLD;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in createRST method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in createRST method of DgsBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.createRST()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.createRST()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Sends a changed RST definition to RST.modifyRST and returns the bean's result unchanged.
	 */
	public static RSTDefnListData modifyRST(int tid, RSTDefnListData rstDefnLD) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			RST remote = (RST) VRSBD.getRemote("RST", RSTHome.class);
			logManager.info("EJB created successfully");
			RSTDefnListData RSTLD = remote.modifyRST(tid, rstDefnLD);
			return RSTLD;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in modifyRST method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in modifyRST method of DgsBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.modifyRST()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.modifyRST()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Forwards the chosen RST entries to RST.delRSTList and returns the list the bean gives back
	 * after the deletion.
	 */
	public static ViewCompListData delRST(int tid, ViewCompListData viewCompListData) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			RST remote = (RST) VRSBD.getRemote("RST", RSTHome.class);
			logManager.info("EJB created successfully");
			ViewCompListData viewCompLD = remote.delRSTList(tid, viewCompListData);
			return viewCompLD;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in delRST method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in delRST method of DgsBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.delRST()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.delRST()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Returns the RST list from RST.viewRSTList for tid and userID, the RST counterpart of
	 * viewDST.
	 */
	public static ViewCompListData viewRST(int tid, String userID) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			RST remote = (RST) VRSBD.getRemote("RST", RSTHome.class);
			logManager.info("EJB created successfully");
			return remote.viewRSTList(tid, userID);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in viewRST method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in viewRST method of DgsBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				// The non-fatal case is logged without the exception object, so no stack trace is
				// written for it.
				logManager.info("DgsBD.viewRST()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.viewRST()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * The ViewCompData parameter named userID is forwarded to RST.getAllEntityDetails, and the
	 * entity field values come back as an EntityFieldsRSTListData.
	 */
	public static EntityFieldsRSTListData viewEntityValues(int tid, ViewCompData userID) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			RST remote = (RST) VRSBD.getRemote("RST", RSTHome.class);
			logManager.info("EJB created successfully");
			EntityFieldsRSTListData viewEntityLD = remote.getAllEntityDetails(tid, userID);
			return viewEntityLD;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in viewEntity method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in viewEntity method of DgsBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.viewEntity()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.viewEntity()" + e.getMessage(), e);

				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Passes connector view data to RST.getConnectorDetails and returns the connector details as
	 * an ConnectorRSTListData. Connector.getConnectorDetails is reached separately through
	 * getConnectorDetails.
	 */
	public static ConnectorRSTListData viewConnectors(int tid, ViewCompData connData) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			RST remote = (RST) VRSBD.getRemote("RST", RSTHome.class);
			logManager.info("EJB created successfully");
			ConnectorRSTListData connectorLD = remote.getConnectorDetails(tid, connData);
			return connectorLD;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in viewConnectors method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in viewConnectors method of DgsBD "
					+ re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.viewConnectors()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.viewConnectors()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Looks up one RST definition by its key data through RST.getRSTDetails and returns it with
	 * the usual fatal and non-fatal translation.
	 */
	public static RSTDefnListData getRSTDetails(int tid, RSTKeyInfoData rstID) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			RST remote = (RST) VRSBD.getRemote("RST", RSTHome.class);
			logManager.info("EJB created successfully");
			RSTDefnListData rstLD = remote.getRSTDetails(tid, rstID);
			return rstLD;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in viewConnectors method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in viewConnectors method of DgsBD "
					+ re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.viewConnectors()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.viewConnectors()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Hands an RST definition to RST.populateByExample and returns the field definitions the bean
	 * derives from it.
	 */
	public static DefineFieldsRSTListData populateByExample(int tid, RSTDefnListData rstLD) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			RST remote = (RST) VRSBD.getRemote("RST", RSTHome.class);
			logManager.info("EJB created successfully");
			return remote.populateByExample(tid, rstLD);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in populateByExample method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in populateByExample method of DgsBD "
					+ re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.populateByExample()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.populateByExample()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Returns the parameter count that RST.getCustomParserParamaterCount reports for the named
	 * parser class. Only RemoteException is caught, so any other exception, including
	 * VermilionNonFatalException, reaches the caller without being logged here.
	 */
	public static int getCustomParserParamaterCount(int tid, ConnectorKeyInfoData conData, String customParserClassName)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			RST remote = (RST) VRSBD.getRemote("RST", RSTHome.class);
			logManager.info("EJB created successfully");
			return remote.getCustomParserParamaterCount(tid, conData, customParserClassName);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getCustomParserParamaterCount method of DgsBD " + re.getMessage(),
					re);
			throw new VermilionFatalException(
					"Error: RemoteException in getCustomParserParamaterCount method of DgsBD " + re.getMessage(),
					8001);
		}
	}

	/**
	 * Calls ViewData.getViewDataInfo for the given DST. In this group, failures other than
	 * non-fatal ones are wrapped in a new exception rather than cast.
	 */
	public static ViewDataListData getViewDataInfo(int tid, ViewDSTData dstData) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			ViewData remote = (ViewData) VRSBD.getRemote("ViewData", ViewDataHome.class);
			logManager.info("EJB created successfully");
			return remote.getViewDataInfo(tid, dstData);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getViewDataInfo method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getViewDataInfo method of DgsBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.getViewDataInfo()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.getViewDataInfo()" + e.getMessage(), e);
				// Wrapping with code 10 and the original exception as cause sets these ViewData
				// and InternalData methods apart from the DST ones, which rethrow a fatal exception
				// as the same object.
				throw new VermilionFatalException("Exception: " + e.getMessage(),
						10, e);
			}
		}
	}

	/**
	 * Returns the status list for the instance identified by the string id, through
	 * ViewData.getStatusList. The id is not parsed or checked here.
	 */
	public static DSStatusListData getStatusList(int tid, String strDSInstanceId) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			ViewData remote = (ViewData) VRSBD.getRemote("ViewData", ViewDataHome.class);
			logManager.info("EJB created successfully");
			return remote.getStatusList(tid, strDSInstanceId);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getStatusList method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getStatusList method of DgsBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.getStatusList()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.getStatusList()" + e.getMessage(), e);
				throw new VermilionFatalException("Exception: " + e.getMessage(),
						10, e);
			}
		}
	}

	/**
	 * Forwards the instance data to ViewData.refreshSnapshot and returns the updated instance
	 * list. Any other failure is wrapped with code 10.
	 */
	public static DSInstanceListData refreshSnapshot(int tid, DSInstanceListData instanceInfo) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			ViewData remote = (ViewData) VRSBD.getRemote("ViewData", ViewDataHome.class);
			logManager.info("EJB created successfully");
			return remote.refreshSnapshot(tid, instanceInfo);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in refreshSnapshot() method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in refreshSnapshot() method of DgsBD "
					+ re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.refreshSnapshot()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.refreshSnapshot()" + e.getMessage(), e);
				throw new VermilionFatalException("Exception: " + e.getMessage(),
						10, e);
			}
		}
	}

	/**
	 * Sends one status record to ViewData.createStatus and returns the resulting status list.
	 * Callers get the whole list back, not just the new entry.
	 */
	public static DSStatusListData createStatus(int tid, DSStatusData statusInfo) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			ViewData remote = (ViewData) VRSBD.getRemote("ViewData", ViewDataHome.class);
			logManager.info("EJB created successfully");
			return remote.createStatus(tid, statusInfo);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getStatusList method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getStatusList method of DgsBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.getStatusList()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.getStatusList()" + e.getMessage(), e);
				throw new VermilionFatalException("Exception: " + e.getMessage(),
						10, e);
			}
		}
	}

	/**
	 * Forwards the instance data to ViewData.removeSnapshot and returns the instance list the bean
	 * gives back.
	 */
	public static DSInstanceListData removeSnapshot(int tid, DSInstanceListData instanceInfo) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			ViewData remote = (ViewData) VRSBD.getRemote("ViewData", ViewDataHome.class);
			logManager.info("EJB created successfully");
			return remote.removeSnapshot(tid, instanceInfo);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in removeSnapshot() method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in removeSnapshot() method of DgsBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.removeSnapshot()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.removeSnapshot()" + e.getMessage(), e);
				throw new VermilionFatalException("Exception: " + e.getMessage(),
						10, e);
			}
		}
	}

	/**
	 * There is no separate RemoteException clause here, so a remote failure falls into the general
	 * branch. It is then logged at error and wrapped with code 10, not 8001. No lookup success
	 * message is written.
	 */
	public static DSInstanceListData getOutputDS(int tid, ViewDataInputListData viewDataIPLD) throws VermilionNonFatalException,
			VermilionFatalException {

		try {
			ViewData remote = (ViewData) VRSBD.getRemote("ViewData", ViewDataHome.class);
			return remote.getOutputDS(tid, viewDataIPLD);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("VermilionNonException. " + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("VermilionFatalException: " + e.getMessage(), e);
				throw new VermilionFatalException("Exception in DgsBD.getOutputDS. " + e.getMessage(),
						10, e);
			}
		}
	}

	/**
	 * Same handling as getOutputDS but calls ViewData.getUnfilteredDS. Here the non-fatal case is
	 * logged together with its exception object.
	 */
	public static DSInstanceListData getUnfilteredDS(int tid, ViewDataInputListData viewDataIPLD)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			ViewData remote = (ViewData) VRSBD.getRemote("ViewData", ViewDataHome.class);
			return remote.getUnfilteredDS(tid, viewDataIPLD);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("VermilionNonException. " + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("VermilionFatalException: " + e.getMessage(), e);
				throw new VermilionFatalException("Exception in DgsBD.getUnfilteredDS. " + e.getMessage(),
						10, e);
			}
		}
	}

	/**
	 * Returns the connector list for tid and userId from Connector.viewConnectorList. Other
	 * failures are wrapped with code 10 rather than cast.
	 */
	public static ViewCompListData viewConnectorList(int tid, String userId) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Connector remote = (Connector) VRSBD.getRemote("Connector", ConnectorHome.class);
			logManager.info("EJB created successfully");
			return remote.viewConnectorList(tid, userId);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in viewConnectorList() method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in viewConnectorList() method of DgsBD "
					+ re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.createConnector()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.viewConnectorList()" + e.getMessage(), e);
				throw new VermilionFatalException("Exception: " + e.getMessage(),
						10, e);
			}
		}
	}
	
	/**
	 * Takes no tid and forwards only the export options to Connector.getTaggedConnectors,
	 * returning the wrapped list of ConnectorObject items for export.
	 */
	public static VRSObjectListWrapper<ConnectorObject> getTaggedConnectors(ExportOptions exportOptions) throws VermilionNonFatalException, VermilionFatalException {
		try {
			Connector remote = (Connector) VRSBD.getRemote("Connector", ConnectorHome.class);
			return remote.getTaggedConnectors(exportOptions);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in DgsBD.getTaggedConnectors() " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in DgsBD.getTaggedConnectors() " + re.getMessage(), 8001);
		} catch (Exception e) {
			// printStackTrace writes the trace to standard error before the type check, so every
			// failure here is reported twice, once there and once in the log.
			e.printStackTrace();
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.getTaggedConnectors() " + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.getTaggedConnectors() " + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}
	
	/**
	 * The RST counterpart of getTaggedConnectors: it returns RecordSetObject items from
	 * RST.getTaggedRecordSets for the same export options.
	 */
	public static VRSObjectListWrapper<RecordSetObject> getTaggedRecordSets(ExportOptions exportOptions) throws VermilionNonFatalException, VermilionFatalException {
		try {
			RST remote = (RST) VRSBD.getRemote("RST", RSTHome.class);
			return remote.getTaggedRecordSets(exportOptions);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in DgsBD.getTaggedRecordSets() " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in DgsBD.getTaggedRecordSets() " + re.getMessage(), 8001);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.getTaggedRecordSets() " + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.getTaggedRecordSets() " + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}
	
	/**
	 * The DST counterpart: it returns DataSourceObject items from DST.getTaggedDataSources, and
	 * failures are printed to standard error before being logged.
	 */
	public static VRSObjectListWrapper<DataSourceObject> getTaggedDataSources(ExportOptions exportOptions) throws VermilionNonFatalException, VermilionFatalException {
		try {
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			return remote.getTaggedDataSources(exportOptions);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in DgsBD.getTaggedDataSources() " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in DgsBD.getTaggedDataSources() " + re.getMessage(), 8001);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.getTaggedDataSources() " + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.getTaggedDataSources() " + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}	

	/**
	 * Sends a new connector definition to Connector.createConnector and returns the definition
	 * list the bean gives back. No success message is logged.
	 */
	public static ViewConnectorListData createConnector(int tid, ViewConnectorListData connectorLD) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Connector remote = (Connector) VRSBD.getRemote("Connector", ConnectorHome.class);
			return remote.createConnector(tid, connectorLD);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in DgsBD.createConnector() " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in DgsBD.createConnector() " + re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.createConnector()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.createConnector()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Forwards the selected connectors to Connector.delSelectedConnectors and returns the
	 * resulting list unchanged.
	 */
	public static ViewCompListData delSelectedConnectors(int tid, ViewCompListData viewCompLD) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Connector remote = (Connector) VRSBD.getRemote("Connector", ConnectorHome.class);
			return remote.delSelectedConnectors(tid, viewCompLD);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in DgsBD.delSelectedConnectors() " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in DgsBD.delSelectedConnectors() " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.delSelectedConnectors()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.delSelectedConnectors()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Sends the edited connector definition to Connector.modifyConnector and returns the bean's
	 * result.
	 */
	public static ViewConnectorListData modifyConnector(int tid, ViewConnectorListData ConnectorLD)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			Connector remote = (Connector) VRSBD.getRemote("Connector", ConnectorHome.class);
			return remote.modifyConnector(tid, ConnectorLD);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in DgsBD.modifyConnector() " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in DgsBD.modifyConnector() " + re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.modifyConnector()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.modifyConnector()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Looks up one connector by its string id through Connector.getConnectorDetails. The id is not
	 * parsed or checked here.
	 */
	public static ViewConnectorListData getConnectorDetails(int tid, String strConnectorId) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Connector remote = (Connector) VRSBD.getRemote("Connector", ConnectorHome.class);
			return remote.getConnectorDetails(tid, strConnectorId);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in DgsBD.getConnectorDetails() " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in DgsBD.getConnectorDetails() " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.getConnectorDetails()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.getConnectorDetails()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}

		}
	}

	/**
	 * Returns the string result of Connector.testConnection for the given connector key data. How
	 * that string reports success or failure is decided by the bean, and this method does not read
	 * it.
	 */
	public static String testConnection(int tid, ConnectorKeyInfoData conData) throws VermilionNonFatalException, VermilionFatalException {
		try {
			Connector remote = (Connector) VRSBD.getRemote("Connector", ConnectorHome.class);
			return remote.testConnection(tid, conData);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in DgsBD.testConnection()" + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in DgsBD.testConnection()" + re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.testConnection()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.testConnection()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Returns the DST list for strUserId from InternalData.viewInternalDSTList. Other failures are
	 * wrapped with code 10 and the original cause.
	 */
	public static ViewDSTListData viewInternalDSTList(int tid, String strUserId) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			InternalData remote = (InternalData) VRSBD.getRemote("InternalData", InternalDataHome.class);
			logManager.info("EJB created successfully");
			return remote.viewInternalDSTList(tid, strUserId);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in viewInternalDSTList method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in viewInternalDSTList method of DgsBD "
					+ re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.viewInternalDSTList()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.viewInternalDSTList()" + e.getMessage(), e);
				throw new VermilionFatalException("Exception: " + e.getMessage(),
						10, e);
			}
		}
	}

	/**
	 * Saves the instance data through InternalData.saveInstance and returns the instance list the
	 * bean produces.
	 */
	public static DSInstanceListData saveInstance(int tid, DSInstanceListData instanceInfo) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			InternalData remote = (InternalData) VRSBD.getRemote("InternalData", InternalDataHome.class);
			logManager.info("EJB created successfully");
			return remote.saveInstance(tid, instanceInfo);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in saveInstance() method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in saveInstance() method of DgsBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.saveInstance()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.viewInternalDSTList()" + e.getMessage(), e);
				throw new VermilionFatalException("Exception: " + e.getMessage(),
						10, e);
			}
		}
	}

	/**
	 * Updates an existing instance through InternalData.updateInstance and returns the resulting
	 * list.
	 */
	public static DSInstanceListData updateInstance(int tid, DSInstanceListData instanceInfo) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			InternalData remote = (InternalData) VRSBD.getRemote("InternalData", InternalDataHome.class);
			logManager.info("EJB created successfully");
			return remote.updateInstance(tid, instanceInfo);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in updateInstance() method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in updateInstance() method of DgsBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.updateInstance()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.updateInstance()" + e.getMessage(), e);
				throw new VermilionFatalException("Exception: " + e.getMessage(),
						10, e);
			}
		}
	}

	/**
	 * Fetches extra entity values for one entity from InternalData.getAdditionalEntityValues.
	 * Fatal failures are rethrown as the same object, unlike the rest of the InternalData methods.
	 */
	public static EntityDataListData getAdditionalEntityValues(int tid, ViewCompData entity) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			logManager.info("start of getAdditionalEntityValues method in DgsBD");
			InternalData remote = (InternalData) VRSBD.getRemote("InternalData", InternalDataHome.class);
			// The closing log line is written before the remote call runs, so it appears even when
			// getAdditionalEntityValues fails afterwards.
			logManager.info("end of getAdditionalEntityValues method in DgsBD");
			return remote.getAdditionalEntityValues(tid, entity);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in DgsBD.getAdditionalEntityValues() " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in DgsBD.getAdditionalEntityValues() "
					+ re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.getAdditionalEntityValues()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.getAdditionalEntityValues()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Passes the default-instance data to InternalData.getDefaultInstance and returns the
	 * filled-in result the bean sends back.
	 */
	public static DSDefaultInstanceData getDefaultInstance(int tid, DSDefaultInstanceData defaultInstanceData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			InternalData remote = (InternalData) VRSBD.getRemote("InternalData", InternalDataHome.class);
			logManager.info("EJB created successfully");
			return remote.getDefaultInstance(tid, defaultInstanceData);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getDefaultInstance() method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getDefaultInstance() method of DgsBD "
					+ re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.getDefaultInstance()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.viewInternalDSTList()" + e.getMessage(), e);
				throw new VermilionFatalException("Exception: " + e.getMessage(),
						10, e);
			}
		}
	}

	/**
	 * Stores a default instance through InternalData.saveDefaultInstance and returns the resulting
	 * instance list.
	 */
	public static DSInstanceListData saveDefaultInstance(int tid, DSInstanceListData instanceInfo)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			InternalData remote = (InternalData) VRSBD.getRemote("InternalData", InternalDataHome.class);
			logManager.info("EJB created successfully");
			return remote.saveDefaultInstance(tid, instanceInfo);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in saveDefaultInstance() method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in saveDefaultInstance() method of DgsBD "
					+ re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.saveDefaultInstance()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.viewInternalDSTList()" + e.getMessage(), e);
				throw new VermilionFatalException("Exception: " + e.getMessage(),
						10, e);
			}
		}
	}

	/**
	 * Removes a default instance through InternalData.deleteDefaultInstance and returns the list
	 * the bean hands back.
	 */
	public static DSInstanceListData deleteDefaultInstance(int tid, DSInstanceListData instanceInfo)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			InternalData remote = (InternalData) VRSBD.getRemote("InternalData", InternalDataHome.class);
			logManager.info("EJB created successfully");
			return remote.deleteDefaultInstance(tid, instanceInfo);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in deleteDefaultInstance() method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in deleteDefaultInstance() method of DgsBD "
					+ re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.deleteDefaultInstance()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.viewInternalDSTList()" + e.getMessage(), e);
				throw new VermilionFatalException("Exception: " + e.getMessage(),
						10, e);
			}
		}
	}
	
	/**
	 * Returns the reference entities that DST.getReferenceEntities finds for the given component
	 * list.
	 */
	public static ReferenceEntityListData getReferenceEntities(int tid, ViewCompListData viewCompLD) throws VermilionNonFatalException,
	VermilionFatalException {
		try {
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			logManager.info("EJB created successfully");
			return remote.getReferenceEntities(tid, viewCompLD);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getReferenceEntities method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getReferenceEntities method of DgsBD " 
					+ re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.getReferenceEntities()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.getReferenceEntities()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}	

	/**
	 * Returns the validation criteria stored for dstId, as given by DST.getDstValidationCriteria.
	 */
	public static DSTValidationCriteriaListData getDstValidationCriteria(int tid, int dstId) throws VermilionNonFatalException,
	VermilionFatalException {
		try {
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			logManager.info("EJB created successfully");
			return remote.getDstValidationCriteria(tid, dstId);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getDstValidationCriteria method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getDstValidationCriteria method of DgsBD " 
					+ re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.getDstValidationCriteria()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.getDstValidationCriteria()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}	
	
	/**
	 * Returns the flag from DST.isDstReferenced for dstID. A failed remote call throws rather than
	 * returning false, so false always comes from the bean itself.
	 */
	public static boolean isDstReferenced(int tid, int dstID) throws VermilionNonFatalException, VermilionFatalException {
		try {
			DST remote = (DST) VRSBD.getRemote("DST", DSTHome.class);
			logManager.info("EJB created successfully");
			return remote.isDstReferenced(tid, dstID);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in isDstReferenced method of DgsBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in isDstReferenced " + re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.isDstReferenced()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.isDstReferenced()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}	

	/**
	 * Asks ViewData.getFileDateInCache about the cached file described by ecData and returns the
	 * ExcelCacheData the bean fills in.
	 */
	public static ExcelCacheData getFileDateInCache(int tid, ExcelCacheData ecData) throws VermilionNonFatalException,
	VermilionFatalException {
		try {
			ViewData remote = (ViewData) VRSBD.getRemote("ViewData", ViewDataHome.class);
			return remote.getFileDateInCache(tid, ecData);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in DgsBD.getFileInCache() " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in DgsBD.getFileInCache() " + re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.getFileInCache()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.getFileInCache()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}	
	
	/**
	 * Fetches the cached file described by ecData through ViewData.getFileInCache and returns the
	 * bean's result.
	 */
	public static ExcelCacheData getFileInCache(int tid, ExcelCacheData ecData) throws VermilionNonFatalException,
	VermilionFatalException {
		try {
			ViewData remote = (ViewData) VRSBD.getRemote("ViewData", ViewDataHome.class);
			return remote.getFileInCache(tid, ecData);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in DgsBD.getConnectorDetails() " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in DgsBD.queryFileInCache() " + re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.queryFileInCache()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.queryFileInCache()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}	
	
	/**
	 * Removes the file at filePath from the cache through ViewData.deleteFileFromCache. There is
	 * no result, so success is shown only by the absence of an exception.
	 */
	public static void deleteFileFromCache(int tid, String filePath) throws VermilionNonFatalException,
	VermilionFatalException {
		try {
			ViewData remote = (ViewData) VRSBD.getRemote("ViewData", ViewDataHome.class);
			remote.deleteFileFromCache(tid, filePath);
			return;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in DgsBD.deleteFileFromCache() " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in DgsBD.deleteFileFromCache() " + re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.deleteFileFromCache()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.deleteFileFromCache()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}
	
	/**
	 * Puts the file described by ecData into the cache through ViewData.storeFileInCache,
	 * returning nothing on success.
	 */
	public static void storeFileInCache(int tid, ExcelCacheData ecData) throws VermilionNonFatalException,
	VermilionFatalException {
		try {
			ViewData remote = (ViewData) VRSBD.getRemote("ViewData", ViewDataHome.class);
			remote.storeFileInCache(tid, ecData);
			return;
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in DgsBD.storeFileInCache() " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in DgsBD.storeFileInCache() " + re.getMessage(), 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.storeFileInCache()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.storeFileInCache()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}
	
	/**
	 * Returns the history list for the given instance data from ViewData.getHistoryList.
	 */
	public static ViewCompListData getHistoryList(int tid, DSInstanceListData instanceInfo) throws VermilionNonFatalException,
	VermilionFatalException {
		try {
			ViewData remote = (ViewData) VRSBD.getRemote("ViewData", ViewDataHome.class);
			return remote.getHistoryList(tid, instanceInfo);
		} catch (RemoteException re) {
			// The message is built once and used for both the log entry and the new exception, so
			// the two always carry the same text.
			String msg = "Error: RemoteException in " + DgsBD.class.getSimpleName() + ".getHistoryList(). " + re.getMessage();
			logManager.error(msg, re);
			throw new VermilionFatalException(msg, 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.getHistoryList()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.getHistoryList()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}	
	
	/**
	 * Returns the instance rows for dstId from InternalData.getDSTInstanceDataForRTExport.
	 * decompressBlob is passed straight through and is not read here.
	 */
	public static List<DSTInstanceExportData> getDSTInstanceDataForRTExport(int tid, int dstId, boolean decompressBlob) throws VermilionFatalException, VermilionNonFatalException {
		try {
			InternalData remote = (InternalData) VRSBD.getRemote("InternalData", InternalDataHome.class);
			return remote.getDSTInstanceDataForRTExport(tid, dstId, decompressBlob);
		} catch (RemoteException re) {
			String msg = "Error: RemoteException in " + DgsBD.class.getSimpleName() + ".getDSTInstanceDataForRTExport(). " + re.getMessage();
			logManager.error(msg, re);
			throw new VermilionFatalException(msg, 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.getDSTInstanceDataForRTExport()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.getDSTInstanceDataForRTExport()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}

	}

	/**
	 * Returns the nested string lists from InternalData.getInstanceList for dstId. Each inner
	 * list's layout is set by the bean.
	 */
	public static ArrayList<ArrayList<String>> getInstanceList(int tid, int dstId) throws VermilionNonFatalException, VermilionFatalException {
		try {
			InternalData remote = (InternalData) VRSBD.getRemote("InternalData", InternalDataHome.class);
			return remote.getInstanceList(tid,dstId);
		} catch (RemoteException re) {
			String msg = "Error: RemoteException in " + DgsBD.class.getSimpleName() + ".getInstanceList() " + re.getMessage();
			logManager.error(msg, re);
			throw new VermilionFatalException(msg, 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("DgsBD.getInstanceList() " + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.getInstanceList() " + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}

	/**
	 * Returns the cached data wrapper from ViewData.getCachedDataWrapper for the given input list.
	 */
	public static DSInstanceListData getCachedDataWrapper(int tid, ViewDataInputListData dgsDataInput)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			ViewData remote = (ViewData) VRSBD.getRemote("ViewData", ViewDataHome.class);
			return remote.getCachedDataWrapper(tid, dgsDataInput);
		} catch (RemoteException re) {
			String msg = "Error: RemoteException in " + DgsBD.class.getSimpleName() + ".getCachedDataWrapper(). " + re.getMessage();
			logManager.error(msg, re);
			throw new VermilionFatalException(msg, 8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				// The non-fatal case is rethrown without any log entry here, unlike every other
				// method in this class.
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("DgsBD.getCachedDataWrapper()" + e.getMessage(), e);
				throw e instanceof VermilionFatalException ? (VermilionFatalException) e
						: new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
			}
		}
	}	
	
}
