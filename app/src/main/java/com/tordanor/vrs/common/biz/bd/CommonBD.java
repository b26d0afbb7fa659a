/*
 * Gives callers static methods that reach the CommonEJB remote bean (tenancies, configuration
 * codes, log-in, key generator, property files of a remote WAR deployment, custom processors,
 * WRS hosts, release-tag staging and tenancy creation) without doing the lookup or handling
 * remote failures themselves. Each method asks VRSBD.getRemote for the bean by its name and home
 * interface class, forwards its arguments and returns what the bean returns. A RemoteException
 * becomes a new VermilionFatalException with code 8001; a VermilionNonFatalException is logged at
 * info and rethrown as is; a VermilionFatalException is logged at error and rethrown, and any
 * other exception is logged at error and wrapped with code 10.
 */
package com.tordanor.vrs.common.biz.bd;

import com.tordanor.vrs.common.biz.data.LoginData;
import com.tordanor.vrs.common.biz.data.PropertyListData;
import com.tordanor.vrs.common.biz.ejb.CommonEJB;
import com.tordanor.vrs.common.biz.ejb.CommonEJBHome;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.releasetag.util.ColumnNameValue;
import com.tordanor.vrs.releasetag.util.CommonCodesObject;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.ImportOptions;
import com.tordanor.vrs.releasetag.util.MessageList;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every member is static, and each method calls VRSBD.getRemote again instead of keeping a remote
 * reference in a field.
 */
public class CommonBD extends VRSBD {
	/**
	 * Shared by every method for the "EJB created successfully" info line and for the failure
	 * logs. LogFactory.getLog(Class) names the logger after this class, so all of its output can
	 * be filtered under one logger name.
	 */
	private static Log logManager = LogFactory
			.getLog(com.tordanor.vrs.common.biz.bd.CommonBD.class);

	/**
	 * A private constructor, with no other constructor declared, keeps callers from creating
	 * instances and keeps other classes from extending this one. The class is meant to be used
	 * only through its static methods.
	 */
	private CommonBD() {
	}

	/**
	 * The server's HTTP address, as the CommonEJB bean reports it.
	 */
	public static String getServerHttpAddress() throws VermilionNonFatalException,
			VermilionFatalException {
		// The try covers the lookup, the log line and the bean call together. A failure in any of
		// the three goes through the same catches.
		try {
			// The bean is looked up again on every call. Anything getRemote throws is sorted like
			// a failure of the bean call itself: a RemoteException gives code 8001, a Vermilion
			// exception is passed on, and anything else gives code 10. That includes a
			// ClassCastException if the returned object is not a CommonEJB.
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			// This is logged after the lookup and the cast succeed, but before the bean runs. If a
			// failure entry follows this line in the log, the failure came from the bean call, not
			// from the lookup.
			logManager.info("EJB created successfully");
			// On the server this reads SERVER_HTTP_ADDRESS and turns a VermilionFatalException
			// into a RemoteException. So a missing or unreadable setting reaches the caller as
			// code 8001, not as the original fatal exception with its own code.
			return remote.getServerHttpAddress();
		} catch (RemoteException re) {
			// This catch comes before the general one, so transport failures are reported with
			// code 8001. So are unchecked exceptions raised inside the bean, which remote EJB 2.x
			// clients receive as RemoteException. The new exception is built only from the message
			// and the code, so the stack trace survives only in this log entry.
			logManager.error("Error: RemoteException in getServerHttpAddress method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getServerHttpAddress method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			// This is tested before anything is logged at error. Expected refusals, such as a
			// failed sign-in or an unknown tenancy code, therefore stay at info level and reach
			// the caller as the same object, with their own code and message.
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CommonBD.getServerHttpAddress()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				// Every failure that is not non-fatal is logged here at error with its stack
				// trace, whether it is then rethrown or wrapped. A fatal exception from the bean
				// is therefore logged both on the server (where the bean logs it) and here.
				logManager.error("CommonBD.getServerHttpAddress()" + e.getMessage(), e);
				// A VermilionFatalException from the bean or the lookup keeps its own code. Only
				// exceptions of other types reach the wrap below.
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				// Example: if getRemote returns null, the cast still succeeds, the info line is
				// logged, and the call throws a NullPointerException with a null message. That
				// becomes a VermilionFatalException with the message
				// "CommonBD.getServerHttpAddress() null" and code 10.
				throw new VermilionFatalException("CommonBD.getServerHttpAddress() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The tenancy's common codes followed by its output formats.
	 */
	public static PropertyListData getConfigData(int tid) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			logManager.info("EJB created successfully");
			// The bean reads every code of tid in its own server transaction and commits before
			// returning. The caller gets a complete list or an exception, never a partly read
			// list.
			return remote.getConfigData(tid);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getConfigData method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getConfigData method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CommonBD.getConfigData()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CommonBD.getConfigData()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					// A fatal database failure inside the bean reaches this point as the bean's
					// own VermilionFatalException and keeps its code. It is not replaced by 8001
					// or 10.
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CommonBD.getConfigData() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Checks a login against the user table; the bean counts failures and locks the account.
	 */
	public static LoginData authenticateUser(int tid, LoginData loginData) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			logManager.info("EJB created successfully");
			// Under remote-call rules the argument is sent to the server as a copy. Read the
			// outcome from the returned LoginData, not from the loginData passed in.
			return remote.authenticateUser(tid, loginData);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in authenticateUser method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in authenticateUser method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				// A refused sign-in arrives as the bean's VermilionNonFatalException. It is logged
				// here at info with only the method name and passed on unchanged, so the caller
				// can show the bean's message and act on its code.
				logManager.info("CommonBD.authenticateUser()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CommonBD.authenticateUser()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CommonBD.authenticateUser() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The next key of a key-generator table.
	 */
	public static int getKeyGenNextId(int tid, String entityKeyName) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			logManager.info("EJB created successfully");
			// On the server, tid is not passed to the key-generator DAO, so the key depends on
			// entityKeyName alone. If the DAO yields no value, the bean's intValue() call throws
			// and this call fails; it never returns a default of 0.
			return remote.getKeyGenNextId(tid, entityKeyName);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getKeyGenNextId method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getKeyGenNextId method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CommonBD.getKeyGenNextId()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CommonBD.getKeyGenNextId()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CommonBD.getKeyGenNextId() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The properties of a file as the server reads them from its own (local) copy; this is what a
	 * remote WAR deployment asks for, so alwaysUseLocal is always met by the server's read.
	 */
	public static HashMap<String, String> getResourcePropertyMap(int tid, String resourceType, boolean alwaysUseLocal) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			logManager.info("EJB created successfully");
			// The bean receives only tid and resourceType, and returns a new HashMap copied from
			// FilePropertyManager.getResource. Changing the returned map never changes the
			// properties held on the server.
			return remote.getResourcePropertyMap(tid, resourceType);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getResourcePropertyMap method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getResourcePropertyMap method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CommonBD.getResourcePropertyMap()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CommonBD.getResourcePropertyMap()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CommonBD.getResourcePropertyMap() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The delivery-task custom processor classes by name.
	 */
	public static Hashtable<String, String> getDeliveryTaskCustomProcessor(int tid) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			logManager.info("EJB created successfully");
			// The bean returns the table held by the tenancy's CustomClassProcessor instance,
			// without opening a database connection. Of the bean's processor-table getters, only
			// this one is exposed through this class.
			return remote.getDeliveryTaskCustomProcessor(tid);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getDeliveryTaskCustomProcessor method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getDeliveryTaskCustomProcessor method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CommonBD.getDeliveryTaskCustomProcessor()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CommonBD.getDeliveryTaskCustomProcessor()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CommonBD.getDeliveryTaskCustomProcessor() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Whether the host name is one of the tenancy's WRS hosts.
	 */
	public static boolean isHostnameInWRSList(int tid, String hostname) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			logManager.info("EJB created successfully");
			return remote.isHostnameInWRSList(tid, hostname);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in isHostnameInWRSList method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in isHostnameInWRSList method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CommonBD.isHostnameInWRSList()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CommonBD.isHostnameInWRSList()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CommonBD.isHostnameInWRSList() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Every tenancy, the master first.
	 */
	public static ViewCompListData getVRSTenants(int tid) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			logManager.info("EJB created successfully");
			// The bean reads this list through ConfigDAO in its own transaction. The server-side
			// tenancy lookups behind getTenancyId, getTenancyCode and getTenancyName each read the
			// same list again. A caller needing several tenancy values can take them all from one
			// list returned here.
			return remote.getVRSTenants(tid);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getVRSTenants method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getVRSTenants method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CommonBD.getVRSTenants()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CommonBD.getVRSTenants()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CommonBD.getVRSTenants() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Every tenancy, the master first. The bean always returns the full list, which is what
	 * fullList asks for.
	 */
	public static ViewCompListData getVRSTenants(int tid, boolean fullList) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			logManager.info("EJB created successfully");
			// Only tid is sent, so both getVRSTenants overloads make the identical remote call.
			// Their log and exception messages use the same method name, so the log cannot show
			// which overload failed.
			return remote.getVRSTenants(tid);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getVRSTenants method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getVRSTenants method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CommonBD.getVRSTenants()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CommonBD.getVRSTenants()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CommonBD.getVRSTenants() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The tenancy id of a tenancy code.
	 */
	public static int getTenancyId(String tenancyCode) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			logManager.info("EJB created successfully");
			// The bean compares tenancyCode with each tenancy's code, ignoring case, and returns
			// the id of the first match. For example, "emea" finds a tenancy coded "EMEA".
			return remote.getTenancyId(tenancyCode);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getTenancyId method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getTenancyId method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				// An unknown tenancy code arrives here as a VermilionNonFatalException with code
				// 8504. It is not wrapped, so callers can test for that code directly.
				logManager.info("CommonBD.getTenancyId()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CommonBD.getTenancyId()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CommonBD.getTenancyId() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The code of a tenancy.
	 */
	public static String getTenancyCode(int tid) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			logManager.info("EJB created successfully");
			// A tid that matches no tenancy comes back from the bean as a
			// VermilionNonFatalException with code 8504. Its message starts with the tenancy
			// prefix for that tid.
			return remote.getTenancyCode(tid);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getTenancyCode method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getTenancyCode method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CommonBD.getTenancyCode()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CommonBD.getTenancyCode()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CommonBD.getTenancyCode() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The name of a tenancy.
	 */
	public static String getTenancyName(int tid) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			logManager.info("EJB created successfully");
			// The server reads the whole tenancy list and picks the entry for tid, the same way as
			// getTenancyCode. An unknown tid therefore fails with the same code, 8504.
			return remote.getTenancyName(tid);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getTenancyName method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getTenancyName method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CommonBD.getTenancyName()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CommonBD.getTenancyName()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CommonBD.getTenancyName() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Loads the staging tables of a release-tag import.
	 */
	public static void releaseTagsImport(ImportOptions importOptions, Map<String, List<List<ColumnNameValue>>> allStagingData) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			logManager.info("EJB created successfully");
			// The bean writes allStagingData through one staging DAO on a new connection. It
			// commits only if the DAO call returns; a failure rolls that transaction back.
			remote.releaseTagsImport(importOptions, allStagingData);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in releaseTagsImport method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in releaseTagsImport method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CommonBD.releaseTagsImport()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CommonBD.releaseTagsImport()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CommonBD.releaseTagsImport() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Empties the staging area of a release-tag import.
	 */
	public static void releaseTagsCleanStagingArea(ImportOptions importOptions) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			logManager.info("EJB created successfully");
			// Each staging call made through this class takes its own connection on the server and
			// ends with its own commit or rollback. Cleaning, importing, validating and processing
			// are therefore separate transactions, not one atomic unit.
			remote.releaseTagsCleanStagingArea(importOptions);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in releaseTagsCleanStagingArea method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in releaseTagsCleanStagingArea method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CommonBD.releaseTagsCleanStagingArea()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CommonBD.releaseTagsCleanStagingArea()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CommonBD.releaseTagsCleanStagingArea() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Validates the staged release-tag data.
	 */
	public static MessageList releaseTagsValidation(ImportOptions importOptions) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			logManager.info("EJB created successfully");
			// This returns whatever MessageList the staging DAO produced. The bean commits after
			// the DAO returns, so anything the validation wrote to the staging area stays.
			return remote.releaseTagsValidation(importOptions);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in releaseTagsValidation method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in releaseTagsValidation method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CommonBD.releaseTagsValidation()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CommonBD.releaseTagsValidation()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CommonBD.releaseTagsValidation() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Processes one stage of the staged release-tag data.
	 */
	public static MessageList processStagingData(ImportOptions importOptions, int importIndex) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			logManager.info("EJB created successfully");
			// importIndex is passed to the staging DAO unchanged. Each call commits separately, so
			// a caller stepping through several indexes keeps the effects of earlier steps if a
			// later one fails.
			return remote.processStagingData(importOptions, importIndex);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in processStagingData method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in processStagingData method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CommonBD.processStagingData()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CommonBD.processStagingData()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CommonBD.processStagingData() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The tagged common codes for an export.
	 */
	public static VRSObjectListWrapper<CommonCodesObject> getTaggedCommonCodes(ExportOptions options) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			logManager.info("EJB created successfully");
			// The bean reads codes only for options.getTid(), so options must carry the source
			// tenancy id. No other field of options decides which codes are read.
			return remote.getTaggedCommonCodes(options);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getTaggedCommonCodes method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getTaggedCommonCodes method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CommonBD.getTaggedCommonCodes()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CommonBD.getTaggedCommonCodes()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CommonBD.getTaggedCommonCodes() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The release-tag codes of a tenancy.
	 */
	public static Set<String> getReleaseTagCodes(int sourceTenant) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			logManager.info("EJB created successfully");
			// The bean collects the code values into a TreeSet. The returned set is sorted, and
			// each code appears once even if the DAO listed it more than once.
			return remote.getReleaseTagCodes(sourceTenant);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getReleaseTagCodes method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getReleaseTagCodes method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CommonBD.getReleaseTagCodes()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CommonBD.getReleaseTagCodes()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CommonBD.getReleaseTagCodes() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Creates a tenancy and returns its id.
	 */
	public static int createNewTenancy(String newTenancyCode, String newTenancyName) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			logManager.info("EJB created successfully");
			// This returns the id assigned by the bean's ConfigDAO; the bean logs the code and id
			// at info. This call does not create the tenancy's base widgets: createBaseWidgets is
			// a separate remote call with its own failure handling.
			return remote.createNewTenancy(newTenancyCode, newTenancyName);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in createNewTenancy method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in createNewTenancy method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CommonBD.createNewTenancy()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CommonBD.createNewTenancy()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CommonBD.createNewTenancy() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Stages the entity role permissions of an import.
	 */
	public static void createEntityRolePermissionsInStagingArea(String batchId, int tid) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			logManager.info("EJB created successfully");
			// batchId comes before tid here, unlike most methods in this class, which take the
			// tenancy id first.
			remote.createEntityRolePermissionsInStagingArea(batchId, tid);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in createEntityRolePermissionsInStagingArea method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in createEntityRolePermissionsInStagingArea method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CommonBD.createEntityRolePermissionsInStagingArea()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CommonBD.createEntityRolePermissionsInStagingArea()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CommonBD.createEntityRolePermissionsInStagingArea() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The permission a user has on an object.
	 */
	public static int getObjectPermission(int tid, String objectType, int userId, int... objectId) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			logManager.info("EJB created successfully");
			// objectId is a varargs parameter sent as one int[]. Calling with no ids sends an
			// empty array, not null. The result is the DAO's permission value, returned unchanged.
			return remote.getObjectPermission(tid, objectType, userId, objectId);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getObjectPermission method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getObjectPermission method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CommonBD.getObjectPermission()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CommonBD.getObjectPermission()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CommonBD.getObjectPermission() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Creates the base widgets of a new tenancy.
	 */
	public static void createBaseWidgets(int tid) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			CommonEJB remote = (CommonEJB) VRSBD.getRemote("CommonEJB", CommonEJBHome.class);
			logManager.info("EJB created successfully");
			// On the server, any exception other than the two Vermilion types becomes a
			// VermilionNonFatalException with code 10. Widget failures therefore arrive here as
			// non-fatal and are passed on at info level, not wrapped as fatal.
			remote.createBaseWidgets(tid);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in createBaseWidgets method of CommonBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in createBaseWidgets method of CommonBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CommonBD.createBaseWidgets()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CommonBD.createBaseWidgets()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CommonBD.createBaseWidgets() " + e.getMessage(), 10);
			}
		}
	}

}
