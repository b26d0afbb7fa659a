/*
 * Gives callers static methods that reach the Audit, Entity, FileManager, Role and User remote
 * beans without doing the lookup or handling remote failures themselves. Each method asks
 * VRSBD.getRemote for the bean by its name and home interface class, forwards its arguments and
 * returns what the bean returns; getEntityDefn and viewEntities reach Entity.getEntityDetails and
 * Entity.viewEntityList. A RemoteException becomes a new VermilionFatalException with code 8001;
 * a VermilionNonFatalException is logged at info and rethrown as is; a VermilionFatalException is
 * logged at error and rethrown, and any other exception is logged at error and wrapped with
 * code 10.
 */
package com.tordanor.vrs.core.biz.bd;

import com.tordanor.vrs.common.biz.bd.VRSBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.EntityDataListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.data.EntityFieldQueryData;
import com.tordanor.vrs.core.biz.data.EntityKeyInfoData;
import com.tordanor.vrs.core.biz.data.EntityListData;
import com.tordanor.vrs.core.biz.data.EntityRowKeyDescList;
import com.tordanor.vrs.core.biz.data.FileManagerData;
import com.tordanor.vrs.core.biz.data.PasswordData;
import com.tordanor.vrs.core.biz.data.RoleData;
import com.tordanor.vrs.core.biz.data.UserInfoListData;
import com.tordanor.vrs.core.biz.ejb.Audit;
import com.tordanor.vrs.core.biz.ejb.AuditHome;
import com.tordanor.vrs.core.biz.ejb.Entity;
import com.tordanor.vrs.core.biz.ejb.EntityHome;
import com.tordanor.vrs.core.biz.ejb.FileManager;
import com.tordanor.vrs.core.biz.ejb.FileManagerHome;
import com.tordanor.vrs.core.biz.ejb.Role;
import com.tordanor.vrs.core.biz.ejb.RoleHome;
import com.tordanor.vrs.core.biz.ejb.User;
import com.tordanor.vrs.core.biz.ejb.UserHome;
import com.tordanor.vrs.core.util.AuditTrailEntry;
import com.tordanor.vrs.core.util.EntitySelectionHelper;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.releasetag.util.EntityObject;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.MessageList;
import com.tordanor.vrs.releasetag.util.RoleObject;
import com.tordanor.vrs.releasetag.util.UserObject;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;
import com.tordanor.vrsgwt.shared.core.EntitySelection;
import com.tordanor.vrsgwt.shared.core.EntitySelectionValueData;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every member is static, and each method calls VRSBD.getRemote again instead of keeping a remote
 * reference in a field.
 */
public class CoreBD extends VRSBD {
	/**
	 * One log shared by every method of the class. The info message, the error messages and the
	 * rethrow messages all go here under the CoreBD category. A log line tells which method it
	 * came from only through the method name written into its text.
	 */
	private static Log logManager = LogFactory
			.getLog(com.tordanor.vrs.core.biz.bd.CoreBD.class);

	/**
	 * Private and empty, so no CoreBD object can be created from other classes, and no class
	 * outside this one can extend it. Callers reach every operation through the class name.
	 */
	private CoreBD() {
	}

	/**
	 * The audit entries of one record for the given audit types.
	 */
	public static ArrayList<AuditTrailEntry> getAuditDetailList(int tid, int entityId, int entityRowId, int auditSequenceId, String[] auditTypes, boolean rolesAuditDetail) throws VermilionNonFatalException,
			VermilionFatalException {
		// The try covers both the lookup and the bean call, so a failure in either goes through
		// the same catch clauses. If getRemote hands back an object that is not an Audit, the cast
		// throws a ClassCastException, which lands in the general catch and becomes code 10.
		try {
			Audit remote = (Audit) VRSBD.getRemote("Audit", AuditHome.class);
			// Written after the lookup and cast have succeeded but before the bean method runs.
			// This line in the log therefore does not mean the call itself worked.
			logManager.info("EJB created successfully");
			// All six arguments go to the bean unchanged, including the auditTypes array and both
			// ids. The bean's list comes back as it is, whether null or empty; nothing here reads
			// or filters it.
			return remote.getAuditDetailList(tid, entityId, entityRowId, auditSequenceId, auditTypes, rolesAuditDetail);
		} catch (RemoteException re) {
			// This clause must come before catch (Exception). RemoteException is a subclass of
			// Exception, and Java rejects a later catch that an earlier one already covers.
			logManager.error("Error: RemoteException in getAuditDetailList method of CoreBD " + re.getMessage(), re);
			// The new exception carries only the message text and code 8001. The RemoteException
			// itself goes to the log on the line above, so its stack trace is found only there.
			// Because this exception is thrown from inside a catch clause, the catch (Exception)
			// that follows does not catch it again.
			throw new VermilionFatalException("Error: RemoteException in getAuditDetailList method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			// One catch handles every other exception, sorted by instanceof. The non-fatal test
			// comes first, so those exceptions are logged at info and reach the caller with their
			// own type and code, never wrapped.
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getAuditDetailList()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				// Everything past the non-fatal test is logged at error with its stack trace,
				// including a VermilionFatalException that is about to be rethrown unchanged. The
				// log text has no space after the parentheses but the thrown text has one. A
				// message of x gives CoreBD.getAuditDetailList()x here and
				// CoreBD.getAuditDetailList() x below.
				logManager.error("CoreBD.getAuditDetailList()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				// Reached for any exception that is neither Vermilion type, checked or runtime,
				// such as a NullPointerException. It becomes fatal with code 10, and only the
				// message text survives. A null message is joined as the word null, giving
				// CoreBD.getAuditDetailList() null.
				throw new VermilionFatalException("CoreBD.getAuditDetailList() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The entities a user may see; the bean reads the user from the id or login it is given.
	 */
	public static ViewCompListData viewEntities(int tid, String userId) throws VermilionNonFatalException,
			VermilionFatalException {
		// Follows the same lookup-then-call shape as getAuditDetailList. The name string Entity
		// and the class EntityHome are the only inputs that pick the remote object, so changing
		// either changes which bean this method reaches.
		try {
			Entity remote = (Entity) VRSBD.getRemote("Entity", EntityHome.class);
			logManager.info("EJB created successfully");
			// userId is a String here, unlike the int user ids taken by later methods. It is
			// forwarded unchanged, and this method does not check it for null or blank text.
			return remote.viewEntityList(tid, userId);
		} catch (RemoteException re) {
			// An Error such as OutOfMemoryError is not an Exception. Neither clause matches it, so
			// it leaves the method without being logged here.
			logManager.error("Error: RemoteException in viewEntities method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in viewEntities method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.viewEntities()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.viewEntities()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				// An unexpected exception from viewEntityList, for example an
				// IllegalArgumentException, ends here as fatal with code 10. Callers can tell a
				// RemoteException (8001) from any other unexpected failure (10) only by this code.
				throw new VermilionFatalException("CoreBD.viewEntities() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The definition of an entity with its fields (Entity.getEntityDetails).
	 */
	public static EntityListData getEntityDefn(int tid, ViewCompData entityData) throws VermilionNonFatalException,
			VermilionFatalException {
		// Every log and exception text of this method uses the name getEntityDefn, while the bean
		// method called is getEntityDetails. Search the logs for getEntityDefn.
		try {
			Entity remote = (Entity) VRSBD.getRemote("Entity", EntityHome.class);
			logManager.info("EJB created successfully");
			// The ViewCompData argument goes to the bean as given. Nothing inside it is read or
			// checked here.
			return remote.getEntityDetails(tid, entityData);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getEntityDefn method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getEntityDefn method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getEntityDefn()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getEntityDefn()" + e.getMessage(), e);
				// A VermilionFatalException thrown by the bean is logged and then rethrown as the
				// same object. Its own code is kept and not replaced by 10.
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.getEntityDefn() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Synchronises an entity from its source.
	 */
	public static String synchEntity(int tid, ViewCompData syncData) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Entity remote = (Entity) VRSBD.getRemote("Entity", EntityHome.class);
			logManager.info("EJB created successfully");
			// The String result is returned exactly as the bean gives it. This method neither
			// reads nor checks it, so a null or empty string passes straight back to the caller.
			return remote.synchEntity(tid, syncData);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in synchEntity method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in synchEntity method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			// Only the message text is passed to the log for a non-fatal exception, so no stack
			// trace is written. The error branches pass the exception object as well.
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.synchEntity()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.synchEntity()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.synchEntity() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Every entity with its fields, as far as the user may see them.
	 */
	public static List<EntityListData> getAllEntityFieldsByUser(int tid, ViewCompData userData) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Entity remote = (Entity) VRSBD.getRemote("Entity", EntityHome.class);
			logManager.info("EJB created successfully");
			// The List comes straight from the bean. This method adds no filtering of its own for
			// the user described in userData.
			return remote.getAllEntityFieldsByUser(tid, userData);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getAllEntityFieldsByUser method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getAllEntityFieldsByUser method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getAllEntityFieldsByUser()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getAllEntityFieldsByUser()" + e.getMessage(), e);
				// Because a fatal exception is rethrown unchanged here, its code is the bean's and
				// not 10. A caller that switches on the code must expect codes from both sources.
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.getAllEntityFieldsByUser() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The field values the query selects.
	 */
	public static EntityDataListData getFieldValues(int tid, EntityFieldQueryData entityQuery) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Entity remote = (Entity) VRSBD.getRemote("Entity", EntityHome.class);
			logManager.info("EJB created successfully");
			// entityQuery is the only input besides tid. It is neither checked nor altered before
			// the call, and the bean's EntityDataListData is returned unread.
			return remote.getFieldValues(tid, entityQuery);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getFieldValues method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getFieldValues method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getFieldValues()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getFieldValues()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				// Example: a ClassCastException with message m ends as a fatal exception with text
				// CoreBD.getFieldValues() m and code 10.
				throw new VermilionFatalException("CoreBD.getFieldValues() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The values of one entity field.
	 */
	public static ArrayList<EntityFieldData> getFieldValuesByFieldId(int tid, EntityFieldData entityField) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Entity remote = (Entity) VRSBD.getRemote("Entity", EntityHome.class);
			logManager.info("EJB created successfully");
			// This method takes the same argument types and returns the same type as
			// getEntityFieldValues below, but it calls a different bean method. From this class
			// the two cannot be told apart by signature, only by name.
			return remote.getFieldValuesByFieldId(tid, entityField);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getFieldValuesByFieldId method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getFieldValuesByFieldId method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getFieldValuesByFieldId()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getFieldValuesByFieldId()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				// Any exception other than the two Vermilion types and RemoteException is reduced
				// to its message here. The cause object is logged one line above and not attached
				// to the new exception.
				throw new VermilionFatalException("CoreBD.getFieldValuesByFieldId() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Saves entity field values.
	 */
	public static EntityDataListData saveFieldValues(int tid, EntityDataListData entityData, boolean checkConcurrency, boolean checkPasswordEncrypted) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Entity remote = (Entity) VRSBD.getRemote("Entity", EntityHome.class);
			logManager.info("EJB created successfully");
			// checkConcurrency and checkPasswordEncrypted go to the bean unchanged and are not
			// read here. The method returns the EntityDataListData the bean sends back, not the
			// entityData argument.
			return remote.saveFieldValues(tid, entityData, checkConcurrency, checkPasswordEncrypted);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in saveFieldValues method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in saveFieldValues method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			// This method makes no changes of its own, so on any exception there is nothing here
			// to undo. The state after a failed save is whatever the bean left.
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.saveFieldValues()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.saveFieldValues()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.saveFieldValues() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The system language (2) or date (3) entity.
	 */
	public static EntityKeyInfoData getSystemLangDateEntity(int tid, int langId) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Entity remote = (Entity) VRSBD.getRemote("Entity", EntityHome.class);
			logManager.info("EJB created successfully");
			// langId is forwarded as an int with no range check here. Which values are accepted is
			// decided by the bean.
			return remote.getSystemLangDateEntity(tid, langId);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getSystemLangDateEntity method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getSystemLangDateEntity method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getSystemLangDateEntity()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getSystemLangDateEntity()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				// Example: if the bean throws an IllegalStateException with message bad id, this
				// line throws a fatal exception with text CoreBD.getSystemLangDateEntity() bad id
				// and code 10.
				throw new VermilionFatalException("CoreBD.getSystemLangDateEntity() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The values of the entities referenced by the given entities.
	 */
	public static HashMap<String, HashMap<String, ViewDataEntityInfo>> getReferencedEntityValues(int tid, HashMap<String, ViewDataEntityInfo> entityList) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Entity remote = (Entity) VRSBD.getRemote("Entity", EntityHome.class);
			logManager.info("EJB created successfully");
			// A map of ViewDataEntityInfo keyed by String goes in, and a map of such maps comes
			// back. This method reads neither map, so a null or empty map is handled, or rejected,
			// by the bean.
			return remote.getReferencedEntityValues(tid, entityList);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getReferencedEntityValues method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getReferencedEntityValues method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getReferencedEntityValues()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getReferencedEntityValues()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.getReferencedEntityValues() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The values of an entity field.
	 */
	public static ArrayList<EntityFieldData> getEntityFieldValues(int tid, EntityFieldData entityField) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Entity remote = (Entity) VRSBD.getRemote("Entity", EntityHome.class);
			logManager.info("EJB created successfully");
			// The companion of getFieldValuesByFieldId above. It has the same signature, but the
			// bean method is getEntityFieldValues, so each keeps its own log and exception texts.
			return remote.getEntityFieldValues(tid, entityField);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getEntityFieldValues method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getEntityFieldValues method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getEntityFieldValues()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getEntityFieldValues()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.getEntityFieldValues() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The entity with the given code.
	 */
	public static ViewCompData getEntityByCode(int tid, String entityCode) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Entity remote = (Entity) VRSBD.getRemote("Entity", EntityHome.class);
			logManager.info("EJB created successfully");
			// entityCode is forwarded exactly as given, without trimming or case change, so the
			// bean sees the caller's string.
			return remote.getEntityByCode(tid, entityCode);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getEntityByCode method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getEntityByCode method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getEntityByCode()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getEntityByCode()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.getEntityByCode() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The entity row of a key value.
	 */
	public static ViewCompData getEntityRowForKey(int tid, ViewCompData entityInfo) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Entity remote = (Entity) VRSBD.getRemote("Entity", EntityHome.class);
			logManager.info("EJB created successfully");
			// Returns what the bean returns, not the entityInfo argument. Callers should use the
			// returned object.
			return remote.getEntityRowForKey(tid, entityInfo);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getEntityRowForKey method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getEntityRowForKey method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getEntityRowForKey()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getEntityRowForKey()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.getEntityRowForKey() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The row id of an entity key.
	 */
	public static int getEntityRowIdForEntityKey(int tid, int entityId, String entityKeyCode) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Entity remote = (Entity) VRSBD.getRemote("Entity", EntityHome.class);
			logManager.info("EJB created successfully");
			// The int comes back as the bean gives it. This method gives zero and negative values
			// no special meaning, so any not-found convention belongs to the bean.
			return remote.getEntityRowIdForEntityKey(tid, entityId, entityKeyCode);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getEntityRowIdForEntityKey method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getEntityRowIdForEntityKey method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getEntityRowIdForEntityKey()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getEntityRowIdForEntityKey()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.getEntityRowIdForEntityKey() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The selection value data of an entity row for a user.
	 */
	public static EntitySelectionValueData getEntitySelectionValueData(int tid, int userId, int entityId, int rowId) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Entity remote = (Entity) VRSBD.getRemote("Entity", EntityHome.class);
			logManager.info("EJB created successfully");
			// Four ints are forwarded in the order tid, userId, entityId, rowId. Because all share
			// one type, swapping two of them at a call site compiles and is not detected here.
			return remote.getEntitySelectionValueData(tid, userId, entityId, rowId);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getEntitySelectionValueData method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getEntitySelectionValueData method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getEntitySelectionValueData()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getEntitySelectionValueData()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.getEntitySelectionValueData() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Saves a typed-in entity value and returns its row id.
	 */
	public static int saveTypeInEntityValue(int tid, int userId, EntitySelectionValueData entityValue) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Entity remote = (Entity) VRSBD.getRemote("Entity", EntityHome.class);
			logManager.info("EJB created successfully");
			// The row id from the bean is passed back as a plain int. The EntitySelectionValueData
			// argument is not returned, so the id is the caller's only result from the save.
			return remote.saveTypeInEntityValue(tid, userId, entityValue);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in saveTypeInEntityValue method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in saveTypeInEntityValue method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.saveTypeInEntityValue()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.saveTypeInEntityValue()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.saveTypeInEntityValue() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The rows referenced by a multi-reference field value.
	 */
	public static EntityRowKeyDescList getMultiRefEntityList(int tid, int entityId, int rowId, int fieldId) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Entity remote = (Entity) VRSBD.getRemote("Entity", EntityHome.class);
			logManager.info("EJB created successfully");
			// tid, entityId, rowId and fieldId are all ints and are forwarded in this order. A
			// mix-up between rowId and fieldId at a call site still compiles and reaches the bean
			// unchanged.
			return remote.getMultiRefEntityList(tid, entityId, rowId, fieldId);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getMultiRefEntityList method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getMultiRefEntityList method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getMultiRefEntityList()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getMultiRefEntityList()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.getMultiRefEntityList() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The tagged entities for an export.
	 */
	public static VRSObjectListWrapper<EntityObject> getTaggedEntities(ExportOptions options) throws VermilionNonFatalException,
			VermilionFatalException {
		// Unlike most methods here, this one takes no tid. The ExportOptions object is the only
		// input, so any scoping the bean applies must come from it.
		try {
			Entity remote = (Entity) VRSBD.getRemote("Entity", EntityHome.class);
			logManager.info("EJB created successfully");
			return remote.getTaggedEntities(options);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getTaggedEntities method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getTaggedEntities method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getTaggedEntities()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getTaggedEntities()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				// The export list is never partly returned. Any exception in the bean call means
				// the caller gets an exception and no VRSObjectListWrapper at all.
				throw new VermilionFatalException("CoreBD.getTaggedEntities() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Initialises an entity selection with its default values.
	 */
	public static EntitySelection initialiseEntitySelection(int tid, int userId, EntitySelection value, EntitySelectionHelper.EntitySelectionType selectionType, int overrideOperatorId, boolean allowMultipleRows, String overrideOperator) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Entity remote = (Entity) VRSBD.getRemote("Entity", EntityHome.class);
			logManager.info("EJB created successfully");
			// All seven arguments are forwarded in declaration order. Both overrideOperatorId and
			// overrideOperator are passed, and this method does not check which one, if either, is
			// set. The returned EntitySelection is the bean's result, not the value argument.
			return remote.initialiseEntitySelection(tid, userId, value, selectionType, overrideOperatorId, allowMultipleRows, overrideOperator);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in initialiseEntitySelection method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in initialiseEntitySelection method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.initialiseEntitySelection()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.initialiseEntitySelection()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.initialiseEntitySelection() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Whether a managed file exists and can be read.
	 */
	public static FileManagerData checkFile(int tid, String folder, String fileName) throws VermilionNonFatalException,
			VermilionFatalException {
		// The FileManager bean is looked up by its own name and home class. Only the bean differs
		// from the Entity methods above; the exception handling is the same.
		try {
			FileManager remote = (FileManager) VRSBD.getRemote("FileManager", FileManagerHome.class);
			logManager.info("EJB created successfully");
			// folder and fileName are forwarded as given. No path is built or checked here, so any
			// rules on allowed paths are applied by the bean.
			return remote.checkFile(tid, folder, fileName);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in checkFile method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in checkFile method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.checkFile()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.checkFile()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.checkFile() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * A managed file with its contents.
	 */
	public static FileManagerData getFile(int tid, String rootFolder, String fileName) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			FileManager remote = (FileManager) VRSBD.getRemote("FileManager", FileManagerHome.class);
			logManager.info("EJB created successfully");
			// This is the three-argument getFile. Its log and exception texts name only getFile,
			// the same as the five-argument overload below, so a log line alone does not tell the
			// two apart.
			return remote.getFile(tid, rootFolder, fileName);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getFile method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getFile method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getFile()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getFile()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.getFile() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * A version of a managed file with its contents.
	 */
	public static FileManagerData getFile(int tid, String rootFolder, String fileName, String versionLabel, Date version) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			FileManager remote = (FileManager) VRSBD.getRemote("FileManager", FileManagerHome.class);
			logManager.info("EJB created successfully");
			// versionLabel and version are both forwarded, and either may be null. This method
			// does not choose between them or check that they agree.
			return remote.getFile(tid, rootFolder, fileName, versionLabel, version);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getFile method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getFile method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getFile()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getFile()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.getFile() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The text of a file.
	 */
	public static String loadTextFile(int tid, String fileName) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			FileManager remote = (FileManager) VRSBD.getRemote("FileManager", FileManagerHome.class);
			logManager.info("EJB created successfully");
			// Only tid and fileName go to the bean, with no folder argument unlike checkFile and
			// getFile. The text comes back unread.
			return remote.loadTextFile(tid, fileName);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in loadTextFile method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in loadTextFile method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.loadTextFile()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.loadTextFile()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.loadTextFile() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Unzips a folder export into the managed files.
	 */
	public static void importZippedFolder(int tid, byte[] data, boolean deleteProg) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			FileManager remote = (FileManager) VRSBD.getRemote("FileManager", FileManagerHome.class);
			logManager.info("EJB created successfully");
			// The method returns void, so success is signalled only by returning without an
			// exception. The byte array is not checked for null or length here, and the deleteProg
			// flag is not read.
			remote.importZippedFolder(tid, data, deleteProg);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in importZippedFolder method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in importZippedFolder method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.importZippedFolder()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.importZippedFolder()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				// If the bean fails partway through an import, the caller sees only this exception
				// or one of the two above. No count of files already written is reported.
				throw new VermilionFatalException("CoreBD.importZippedFolder() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The WRS macro file.
	 */
	public static byte[] getWRSMacro(int tid) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			FileManager remote = (FileManager) VRSBD.getRemote("FileManager", FileManagerHome.class);
			logManager.info("EJB created successfully");
			// The bytes come back as the bean returns them. A null or empty array is not turned
			// into an exception here.
			return remote.getWRSMacro(tid);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getWRSMacro method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getWRSMacro method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getWRSMacro()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getWRSMacro()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.getWRSMacro() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * A managed folder as a zip archive.
	 */
	public static byte[] getZippedFolder(int tid, String rootFolder) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			FileManager remote = (FileManager) VRSBD.getRemote("FileManager", FileManagerHome.class);
			logManager.info("EJB created successfully");
			// rootFolder is forwarded as given. The whole archive is returned as one byte array.
			return remote.getZippedFolder(tid, rootFolder);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getZippedFolder method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getZippedFolder method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getZippedFolder()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getZippedFolder()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.getZippedFolder() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Stores the WRS macro file.
	 */
	public static MessageList putWRSMacro(int tid, byte[] data) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			FileManager remote = (FileManager) VRSBD.getRemote("FileManager", FileManagerHome.class);
			logManager.info("EJB created successfully");
			// The MessageList from the bean is returned unread. Messages inside it are neither
			// inspected nor logged here; only exceptions go to the log.
			return remote.putWRSMacro(tid, data);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in putWRSMacro method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in putWRSMacro method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.putWRSMacro()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.putWRSMacro()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.putWRSMacro() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The roles of the tenancy.
	 */
	public static ViewCompListData viewRoleList(int tid) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Role remote = (Role) VRSBD.getRemote("Role", RoleHome.class);
			logManager.info("EJB created successfully");
			// The Role bean is looked up under the name Role with RoleHome. Only tid is forwarded,
			// and the list is returned without filtering.
			return remote.viewRoleList(tid);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in viewRoleList method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in viewRoleList method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.viewRoleList()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.viewRoleList()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.viewRoleList() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The details of a role.
	 */
	public static RoleData getRoleDetails(int tid, String roleId) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Role remote = (Role) VRSBD.getRemote("Role", RoleHome.class);
			logManager.info("EJB created successfully");
			// roleId is a String here, while getUsersAssignedToRole takes an int roleId. Each is
			// forwarded in its own type with no conversion between them.
			return remote.getRoleDetails(tid, roleId);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getRoleDetails method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getRoleDetails method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getRoleDetails()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getRoleDetails()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.getRoleDetails() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The functions of a role with their permissions.
	 */
	public static ViewCompListData getFunctions(int tid, String roleId) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Role remote = (Role) VRSBD.getRemote("Role", RoleHome.class);
			logManager.info("EJB created successfully");
			// The ViewCompListData comes back as the bean sends it. This method adds no permission
			// values of its own.
			return remote.getFunctions(tid, roleId);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getFunctions method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getFunctions method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getFunctions()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getFunctions()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.getFunctions() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Saves function permissions.
	 */
	public static String saveFunctionPermissions(int tid, ViewCompListData functionPermissions) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Role remote = (Role) VRSBD.getRemote("Role", RoleHome.class);
			logManager.info("EJB created successfully");
			// The whole ViewCompListData is forwarded. The String result is not examined here, so
			// whatever the bean reports in it reaches the caller unchanged.
			return remote.saveFunctionPermissions(tid, functionPermissions);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in saveFunctionPermissions method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in saveFunctionPermissions method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.saveFunctionPermissions()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.saveFunctionPermissions()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.saveFunctionPermissions() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Creates a role.
	 */
	public static RoleData createRole(int tid, RoleData roleData) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Role remote = (Role) VRSBD.getRemote("Role", RoleHome.class);
			logManager.info("EJB created successfully");
			// Returns the bean's RoleData, not the roleData argument.
			return remote.createRole(tid, roleData);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in createRole method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in createRole method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.createRole()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.createRole()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.createRole() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The tagged roles for an export.
	 */
	public static VRSObjectListWrapper<RoleObject> getTaggedRoles(ExportOptions options) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Role remote = (Role) VRSBD.getRemote("Role", RoleHome.class);
			logManager.info("EJB created successfully");
			// Like getTaggedEntities, this method takes no tid. The ExportOptions object is the
			// only input.
			return remote.getTaggedRoles(options);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getTaggedRoles method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getTaggedRoles method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getTaggedRoles()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getTaggedRoles()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.getTaggedRoles() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The users assigned to a role.
	 */
	public static ArrayList<UserObject> getUsersAssignedToRole(ExportOptions options, int roleId, boolean countOnly) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			Role remote = (Role) VRSBD.getRemote("Role", RoleHome.class);
			logManager.info("EJB created successfully");
			// countOnly is forwarded unread. The bean's ArrayList is returned whatever the flag's
			// value, so what the list holds when the flag is true is up to the bean.
			return remote.getUsersAssignedToRole(options, roleId, countOnly);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getUsersAssignedToRole method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getUsersAssignedToRole method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getUsersAssignedToRole()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getUsersAssignedToRole()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.getUsersAssignedToRole() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The details of a user.
	 */
	public static UserInfoListData getUserDetails(int tid, int userId) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			User remote = (User) VRSBD.getRemote("User", UserHome.class);
			logManager.info("EJB created successfully");
			// userId is an int here, unlike the String userId taken by viewEntities.
			return remote.getUserDetails(tid, userId);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getUserDetails method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getUserDetails method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getUserDetails()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getUserDetails()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.getUserDetails() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Creates a user of the given type.
	 */
	public static UserInfoListData createUser(int tid, UserInfoListData userInfo, UserConstants userType) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			User remote = (User) VRSBD.getRemote("User", UserHome.class);
			logManager.info("EJB created successfully");
			// The UserConstants value is forwarded unread. getUserIdByUserType below takes the
			// same type.
			return remote.createUser(tid, userInfo, userType);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in createUser method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in createUser method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.createUser()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.createUser()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.createUser() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The roles a user may be given.
	 */
	public static ViewCompListData getRoles(int tid, boolean includeAdminRole) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			User remote = (User) VRSBD.getRemote("User", UserHome.class);
			logManager.info("EJB created successfully");
			// Reached through the User bean, not the Role bean, even though it returns roles.
			// includeAdminRole is forwarded unread.
			return remote.getRoles(tid, includeAdminRole);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getRoles method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getRoles method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getRoles()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getRoles()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.getRoles() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Checks a new password against the password history.
	 */
	public static PasswordData checkPasswordHistory(int tid, PasswordData passwordData) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			User remote = (User) VRSBD.getRemote("User", UserHome.class);
			logManager.info("EJB created successfully");
			// A PasswordData goes in and a PasswordData comes back. This method reads neither the
			// argument nor the result.
			return remote.checkPasswordHistory(tid, passwordData);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in checkPasswordHistory method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in checkPasswordHistory method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.checkPasswordHistory()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.checkPasswordHistory()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.checkPasswordHistory() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Records the failed password-set attempts of a user.
	 */
	public static void updatePasswordSetFailCount(int tid, int userId, int failCount, int maxAttempts) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			User remote = (User) VRSBD.getRemote("User", UserHome.class);
			logManager.info("EJB created successfully");
			// Returns void. failCount and maxAttempts are forwarded as given with no comparison
			// here, so the effect of a count at or above maxAttempts is decided by the bean.
			remote.updatePasswordSetFailCount(tid, userId, failCount, maxAttempts);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in updatePasswordSetFailCount method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in updatePasswordSetFailCount method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.updatePasswordSetFailCount()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.updatePasswordSetFailCount()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.updatePasswordSetFailCount() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The tenancies of a user.
	 */
	public static ViewCompListData getUserTidList(int tid, int userId) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			User remote = (User) VRSBD.getRemote("User", UserHome.class);
			logManager.info("EJB created successfully");
			// tid is forwarded along with userId like any other argument. This method does not use
			// it to pick or filter anything.
			return remote.getUserTidList(tid, userId);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getUserTidList method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getUserTidList method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getUserTidList()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getUserTidList()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.getUserTidList() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The id of the user of the given type (admin, WF engine).
	 */
	public static int getUserIdByUserType(int tid, UserConstants userType) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			User remote = (User) VRSBD.getRemote("User", UserHome.class);
			logManager.info("EJB created successfully");
			// The int id is returned as the bean gives it, with no check for zero or negative
			// values.
			return remote.getUserIdByUserType(tid, userType);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getUserIdByUserType method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getUserIdByUserType method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getUserIdByUserType()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getUserIdByUserType()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.getUserIdByUserType() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The id of the user with the given login.
	 */
	public static int getUserIdForLoginId(int tid, String loginId) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			User remote = (User) VRSBD.getRemote("User", UserHome.class);
			logManager.info("EJB created successfully");
			// loginId is forwarded exactly as given, with no trimming or case change.
			return remote.getUserIdForLoginId(tid, loginId);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in getUserIdForLoginId method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in getUserIdForLoginId method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.getUserIdForLoginId()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.getUserIdForLoginId()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				// Example: a NullPointerException with a null message becomes a fatal exception
				// with text CoreBD.getUserIdForLoginId() null and code 10.
				throw new VermilionFatalException("CoreBD.getUserIdForLoginId() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * The list-column layout of a user.
	 */
	public static String findListColumnLayout(int tid, int layoutOwnerId) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			User remote = (User) VRSBD.getRemote("User", UserHome.class);
			logManager.info("EJB created successfully");
			// The layout String, possibly null, is passed back unread. storeListColumnLayout below
			// sends such a String the other way for the same layoutOwnerId.
			return remote.findListColumnLayout(tid, layoutOwnerId);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in findListColumnLayout method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in findListColumnLayout method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.findListColumnLayout()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.findListColumnLayout()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				throw new VermilionFatalException("CoreBD.findListColumnLayout() " + e.getMessage(), 10);
			}
		}
	}

	/**
	 * Stores the list-column layout of a user.
	 */
	public static void storeListColumnLayout(int tid, int layoutOwnerId, String layoutXml) throws VermilionNonFatalException,
			VermilionFatalException {
		try {
			User remote = (User) VRSBD.getRemote("User", UserHome.class);
			logManager.info("EJB created successfully");
			// Returns void. layoutXml is forwarded as given and is neither parsed nor checked
			// here.
			remote.storeListColumnLayout(tid, layoutOwnerId, layoutXml);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in storeListColumnLayout method of CoreBD " + re.getMessage(), re);
			throw new VermilionFatalException("Error: RemoteException in storeListColumnLayout method of CoreBD " + re.getMessage(),
					8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info("CoreBD.storeListColumnLayout()" + e.getMessage());
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error("CoreBD.storeListColumnLayout()" + e.getMessage(), e);
				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				// As in every method above, the caller sees only the two Vermilion exception
				// types. RemoteException becomes code 8001, any other unexpected exception becomes
				// code 10, and a Vermilion exception from the bean keeps its own code.
				throw new VermilionFatalException("CoreBD.storeListColumnLayout() " + e.getMessage(), 10);
			}
		}
	}

}
