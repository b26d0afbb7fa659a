/*
 * Forwards create, modify and update requests for roles, entities, substitution entities, styles,
 * component and report definitions, connectors, record sets and data sources to remote beans,
 * which it looks up through the inherited getRemote helper. Every method follows the same path: it
 * logs the action at info level, fetches the remote by bean name and home class, makes exactly one
 * remote call with the tid and data object, and returns the bean's result. Failures are translated
 * on the way out. A RemoteException becomes a VermilionFatalException with code 8001, and a
 * VermilionNonFatalException is logged at info level and rethrown as the same object. The only
 * shared state is the static logger, so the methods need no particular call order among
 * themselves.
 */
package com.tordanor.vrs.releasetag.biz.bd;

import com.tordanor.vrs.common.biz.bd.VRSBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.core.biz.data.EntityListData;
import com.tordanor.vrs.core.biz.data.RoleData;
import com.tordanor.vrs.core.biz.ejb.Entity;
import com.tordanor.vrs.core.biz.ejb.EntityHome;
import com.tordanor.vrs.core.biz.ejb.Role;
import com.tordanor.vrs.core.biz.ejb.RoleHome;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.RSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.ViewConnectorListData;
import com.tordanor.vrs.dgs.biz.ejb.Connector;
import com.tordanor.vrs.dgs.biz.ejb.ConnectorHome;
import com.tordanor.vrs.dgs.biz.ejb.DST;
import com.tordanor.vrs.dgs.biz.ejb.DSTHome;
import com.tordanor.vrs.dgs.biz.ejb.RST;
import com.tordanor.vrs.dgs.biz.ejb.RSTHome;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.ejb.ComponentDefinition;
import com.tordanor.vrs.reportdefinition.biz.ejb.ComponentDefinitionHome;
import com.tordanor.vrs.reportdefinition.biz.ejb.ReportDefinition;
import com.tordanor.vrs.reportdefinition.biz.ejb.ReportDefinitionHome;
import com.tordanor.vrs.reportdefinition.biz.ejb.StyleDefinition;
import com.tordanor.vrs.reportdefinition.biz.ejb.StyleDefinitionHome;

import java.rmi.RemoteException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds only static methods with no per-call state, so the same method can be called from several
 * threads without coordination inside this class.
 */
public class ExpImpBD extends VRSBD  {

	/**
	 * One logger shared by every method: info level records progress and non-fatal failures, and
	 * error level records remote and other failures with their stack traces.
	 */
	private static Log	logManager	= LogFactory.getLog(ExpImpBD.class);

	/**
	 * Private so the class cannot be instantiated; callers use the static methods directly.
	 */
	private ExpImpBD() {
	}

	/**
	 * Returns e itself when it is already a VermilionFatalException, otherwise wraps its message
	 * with code 10.
	 */
	private static VermilionFatalException asFatal(Exception e) {
		if (e instanceof VermilionFatalException) {
			return (VermilionFatalException) e;
		}
		return new VermilionFatalException("Unhandled Exception: " + e.getMessage(), 10);
	}

	/**
	 * Hands roleData and tid to the Role bean and returns the RoleData the bean sends back, so
	 * callers should read results from the returned object.
	 */
	public static RoleData createRole( int tid, RoleData roleData)
		throws VermilionNonFatalException, VermilionFatalException {
		try {
			logManager.info("Create Role");
			// The bean is looked up again on every call and never kept in a field, so no method
			// depends on an earlier call having run.
			Role remote = (Role) getRemote("Role", RoleHome.class);
			return remote.createRole(tid, roleData);
		} catch (RemoteException re) {
			// This clause must stay ahead of the general Exception clause because RemoteException
			// is a subclass of Exception, and the compiler rejects a catch that can never be
			// reached. The exception is logged with its stack trace before it is replaced.
			logManager
				.error(
					"Error: RemoteException in ExpImpBD.createRole() "
						+ re.getMessage(),
					re);
			// Only the message text is passed on, not the RemoteException itself, so the original
			// stack trace survives only in the log entry above. Code 8001 marks remote-call
			// failures throughout this class.
			throw new VermilionFatalException(
				"Error: RemoteException in ExpImpBD.createRole() "
					+ re.getMessage(),
				8001);
		} catch (Exception e) {
			// Non-fatal exceptions raised by the bean are logged at info rather than error level
			// and rethrown unchanged, so the caller keeps their type and message.
			if (e instanceof VermilionNonFatalException) {
				logManager.info(
					"ExpImpBD.createRole()" + e.getMessage(),
					e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager
					.error("ExpImpBD.createRole()" + e.getMessage(), e);
				throw asFatal(e);
			}
		}
	}

	/**
	 * Same lookup and error handling as createRole, but calls modifyRole on the bean, and the
	 * returned RoleData is whatever the bean reports after the change.
	 */
	public static RoleData modifyRole( int tid, RoleData roleData)
		throws VermilionNonFatalException, VermilionFatalException {
		try {
			logManager.info("Modify Role");
			Role remote = (Role) getRemote("Role", RoleHome.class);
			return remote.modifyRole(tid, roleData);
		} catch (RemoteException re) {
			logManager
				.error(
					"Error: RemoteException in ExpImpBD.modifyRole() "
						+ re.getMessage(),
					re);
			throw new VermilionFatalException(
				"Error: RemoteException in ExpImpBD.modifyRole() "
					+ re.getMessage(),
				8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info(
					"ExpImpBD.modifyRole()" + e.getMessage(),
					e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager
					.error("ExpImpBD.modifyRole()" + e.getMessage(), e);
				throw asFatal(e);
			}
		}
	}

	/**
	 * Takes and returns a whole EntityListData, so one remote call covers every entity in the list
	 * rather than one call per entity.
	 */
	public static EntityListData createEntity( int tid, EntityListData entityData)
		throws VermilionNonFatalException, VermilionFatalException {
		try {
			logManager.info("Create Entity");
			Entity remote = (Entity) getRemote("Entity", EntityHome.class);
			return remote.createEntity(tid, entityData);
		} catch (RemoteException re) {
			logManager
				.error(
					"Error: RemoteException in ExpImpBD.createEntity() "
						+ re.getMessage(),
					re);
			throw new VermilionFatalException(
				"Error: RemoteException in ExpImpBD.createEntity() "
					+ re.getMessage(),
				8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info(
					"ExpImpBD.createEntity()" + e.getMessage(),
					e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager
					.error("ExpImpBD.createEntity()" + e.getMessage(), e);
				throw asFatal(e);
			}
		}
	}

	/**
	 * Mirrors createEntity but calls modifyEntity, with the same 8001 translation for remote
	 * failures.
	 */
	public static EntityListData modifyEntity( int tid, EntityListData entityData)
		throws VermilionNonFatalException, VermilionFatalException {
		try {
			logManager.info("Modify Entity");
			Entity remote = (Entity) getRemote("Entity", EntityHome.class);
			return remote.modifyEntity(tid, entityData);
		} catch (RemoteException re) {
			logManager
				.error(
					"Error: RemoteException in ExpImpBD.modifyEntity() "
						+ re.getMessage(),
					re);
			throw new VermilionFatalException(
				"Error: RemoteException in ExpImpBD.modifyEntity() "
					+ re.getMessage(),
				8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info(
					"ExpImpBD.modifyEntity()" + e.getMessage(),
					e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager
					.error("ExpImpBD.modifyEntity()" + e.getMessage(), e);
				throw asFatal(e);
			}
		}
	}

	/**
	 * Returns nothing, so the only sign of success is that no exception is thrown. The entityIds
	 * list is sent as given for the single component definition compDefnId.
	 */
	public static void createSubstEntities( int tid, int compDefnId, List<Integer> entityIds)
		throws VermilionNonFatalException, VermilionFatalException {
		try {
			logManager.info("Create Substitution Entities");
			ComponentDefinition remote =
				(ComponentDefinition) getRemote(
					"ComponentDefinition",
					ComponentDefinitionHome.class);
			// The bean's own method name is createSubstitutionEntities, which differs from this
			// wrapper's name; search for both when tracing the call.
			remote.createSubstitutionEntities( tid, compDefnId, entityIds);
		} catch (RemoteException re) {
			logManager
				.error(
					"Error: RemoteException in ExpImpBD.createSubstEntities() "
						+ re.getMessage(),
					re);
			throw new VermilionFatalException(
				"Error: RemoteException in ExpImpBD.createSubstEntities() "
					+ re.getMessage(),
				8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info(
					"ExpImpBD.createSubstEntities()" + e.getMessage(),
					e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error(
					"ExpImpBD.createSubstEntities()" + e.getMessage(),
					e);
				throw asFatal(e);
			}
		}
	}

	/**
	 * Sends the style list to the StyleDefinition bean and returns the bean's list. Its error
	 * handling is the same as the role and entity methods.
	 */
	public static StyleDefnInfoListData createStyleDetails( int tid,
		StyleDefnInfoListData styleData)
		throws VermilionNonFatalException, VermilionFatalException {
		try {
			logManager.info("Create Style Details");
			StyleDefinition remote =
				(StyleDefinition) getRemote(
					"StyleDefinition",
					StyleDefinitionHome.class);
			return remote.createStyleDetails(tid,styleData);
		} catch (RemoteException re) {
			logManager
				.error(
					"Error: RemoteException in ExpImpBD.createStyleDetails() "
						+ re.getMessage(),
					re);
			throw new VermilionFatalException(
				"Error: RemoteException in ExpImpBD.createStyleDetails() "
					+ re.getMessage(),
				8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info(
					"ExpImpBD.createStyleDetails()" + e.getMessage(),
					e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error(
					"ExpImpBD.createStyleDetails()" + e.getMessage(),
					e);
				throw asFatal(e);
			}
		}
	}

	/**
	 * Same as createStyleDetails but routed to updateStyleDetails on the bean. The log messages
	 * here use a colon after the method name, which matters when grepping logs.
	 */
	public static StyleDefnInfoListData updateStyleDetails( int tid,
		StyleDefnInfoListData styleData)
		throws VermilionNonFatalException, VermilionFatalException {
		try {
			logManager.info("Update Style Details");
			StyleDefinition remote =
				(StyleDefinition) getRemote(
					"StyleDefinition",
					StyleDefinitionHome.class);
			return remote.updateStyleDetails( tid, styleData);
		} catch (RemoteException re) {
			logManager.error(
				"Error: RemoteException in ExpImpBD.updateStyleDetails(): "
					+ re.getMessage(),
				re);
			throw new VermilionFatalException(
				"Error: RemoteException in ExpImpBD.updateStyleDetails() "
					+ re.getMessage(),
				8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info(
					"ExpImpBD.updateStyleDetails(): " + e.getMessage(),
					e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error(
					"ExpImpBD.updateStyleDetails(): " + e.getMessage(),
					e);
				throw asFatal(e);
			}
		}
	}

	/**
	 * Creates component definitions through the ComponentDefinition bean, the same bean that
	 * createSubstEntities uses.
	 */
	public static CompDefnInfoListData createCompDefnDetails( int tid,
		CompDefnInfoListData compData)
		throws VermilionNonFatalException, VermilionFatalException {
		try {
			logManager.info("Create Component Details");
			ComponentDefinition remote =
				(ComponentDefinition) getRemote(
					"ComponentDefinition",
					ComponentDefinitionHome.class);
			// The third argument is always false here, so callers of this wrapper cannot choose
			// that flag; code that needs the other setting must call the bean another way.
			return remote.createCompDefnDetails( tid, compData,false);
		} catch (RemoteException re) {
			logManager.error(
				"Error: RemoteException in ExpImpBD.createCompDefnDetails() "
					+ re.getMessage(),
				re);
			throw new VermilionFatalException(
				"Error: RemoteException in ExpImpBD.createCompDefnDetails() "
					+ re.getMessage(),
				8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info(
					"ExpImpBD.createCompDefnDetails()" + e.getMessage(),
					e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error(
					"ExpImpBD.createCompDefnDetails()" + e.getMessage(),
					e);
				throw asFatal(e);
			}
		}
	}

	/**
	 * Update counterpart of createCompDefnDetails, which likewise fixes the bean's third argument
	 * to false.
	 */
	public static CompDefnInfoListData updateCompDefnDetails( int tid,
		CompDefnInfoListData compData)
		throws VermilionNonFatalException, VermilionFatalException {
		try {
			logManager.info("Update Component Details");
			ComponentDefinition remote =
				(ComponentDefinition) getRemote(
					"ComponentDefinition",
					ComponentDefinitionHome.class);
			// As in createCompDefnDetails, false is passed on every call.
			return remote.updateCompDefnDetails(tid, compData,false);
		} catch (RemoteException re) {
			logManager.error(
				"Error: RemoteException in ExpImpBD.updateCompDefnDetails(): "
					+ re.getMessage(),
				re);
			throw new VermilionFatalException(
				"Error: RemoteException in ExpImpBD.updateCompDefnDetails() "
					+ re.getMessage(),
				8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info(
					"ExpImpBD.updateCompDefnDetails(): " + e.getMessage(),
					e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error(
					"ExpImpBD.updateCompDefnDetails(): " + e.getMessage(),
					e);
				throw asFatal(e);
			}
		}
	}

	/**
	 * Unlike most methods here, any exception that is neither remote nor non-fatal, even a
	 * VermilionFatalException, is wrapped in a new VermilionFatalException with code 10.
	 */
	public static ReportDefnInfoListData createReportDefnDetails( int tid,
		ReportDefnInfoListData mInputReportDefnData)
		throws VermilionNonFatalException, VermilionFatalException {
		try {
			logManager.info("Create Report Details");
			ReportDefinition remote =
				(ReportDefinition) getRemote(
					"ReportDefinition",
					ReportDefinitionHome.class);
			return remote.createReportDefnDetails( tid, mInputReportDefnData);
		} catch (RemoteException re) {
			// Whatever text this log entry carries, the failure comes from the
			// createReportDefnDetails call on the ReportDefinition bean.
			logManager.error(
				"RemoteException in ExpImpBD.createCompDefnDetails() "
					+ re.getMessage(),
				re);
			throw new VermilionFatalException(
				"Error: RemoteException in ReportDefinitionBD.createCompDefnDetails() "
					+ re.getMessage(),
				8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info(
					"ExpImpBD.createCompDefnDetails()" + e.getMessage(),
					e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error(
					"ReportDefinition.createReportDefnDetails()"
						+ e.getMessage(),
					e);
				// The fixed message "Unhandled Exception" drops the original text, so the cause
				// can be found only in the error log entry just above.
				throw new VermilionFatalException(
					"Unhandled Exception",
					10);

			}
		}
	}

	/**
	 * Update counterpart of createReportDefnDetails; exceptions that are neither remote nor
	 * non-fatal are wrapped with code 10 here as well.
	 */
	public static ReportDefnInfoListData updateReportDefnDetails( 
int tid,
		ReportDefnInfoListData mInputReportDefnData)
		throws VermilionNonFatalException, VermilionFatalException {
		try {
			logManager.info("Update Report Details");
			ReportDefinition remote =
				(ReportDefinition) getRemote(
					"ReportDefinition",
					ReportDefinitionHome.class);
			return remote.updateReportDefnDetails( tid, mInputReportDefnData);
		} catch (RemoteException re) {
			logManager.error(
				"RemoteException in ExpImpBD.updateReportDefnDetails(): "
					+ re.getMessage(),
				re);
			throw new VermilionFatalException(
				"RemoteException in ExpImpBD.updateReportDefnDetails(): "
					+ re.getMessage(),
				8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info(
					"ExpImpBD.updateReportDefnDetails(): " + e.getMessage(),
					e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error(
					"ExpImpBD.updateReportDefnDetails(): " + e.getMessage(),
					e);
				// Unlike the create variant, this keeps the original message. For example, a
				// failure with message "bad id" becomes "Unhandled Exception: bad id" with code
				// 10.
				throw new VermilionFatalException(
					"Unhandled Exception: " + e.getMessage(),
					10);
			}
		}
	}

	/**
	 * Create Connector.
	 */
	public static ViewConnectorListData createConnector( int tid, ViewConnectorListData connectorLD)
		throws VermilionNonFatalException, VermilionFatalException {
		// Sends the connector list to the Connector bean and returns the bean's list, with the
		// standard 8001 translation for remote failures.
		try {
			logManager.info("Create Connector");
			Connector remote =
				(Connector) getRemote("Connector", ConnectorHome.class);
			return remote.createConnector(tid, connectorLD);
		} catch (RemoteException re) {
			logManager.error(
				"Error: RemoteException in ExpImpBD.createConnector() "
					+ re.getMessage(),
				re);
			throw new VermilionFatalException(
				"Error: RemoteException in ExpImpBD.createConnector() "
					+ re.getMessage(),
				8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager
					.info("ExpImpBD.createConnector()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager
					.error("ExpImpBD.createConnector()" + e.getMessage(), e);
				throw asFatal(e);
			}
		}
	}

	/**
	 * Modifies connectors through the Connector bean; apart from the extra console output, its
	 * flow matches createConnector.
	 */
	public static ViewConnectorListData modifyConnector( int tid, ViewConnectorListData conLd)
		throws VermilionNonFatalException, VermilionFatalException {
		try {
			logManager.info("Modify Connector");
			Connector remote =
				(Connector) getRemote("Connector", ConnectorHome.class);
			if (remote == null) {
				System.out.println(
					"DEBUG: Connector bean lookup failure...");
			}
			return remote.modifyConnector(tid, conLd);
		} catch (RemoteException re) {
			logManager.error(
				"Error: RemoteException in ExpImpBD.modifyConnector() "
					+ re.getMessage(),
				re);
			throw new VermilionFatalException(
				"Error: RemoteException in ExpImpBD.modifyConnector() "
					+ re.getMessage(),
				8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager
					.info("ExpImpBD.modifyConnector()" + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager
					.error("ExpImpBD.modifyConnector()" + e.getMessage(), e);
				throw asFatal(e);
			}
		}
	}

	/**
	 * Creates record-set definitions through the RST bean and returns the bean's list.
	 */
	public static RSTDefnListData createRST( int tid, RSTDefnListData rstDefnLD)
		throws VermilionNonFatalException, VermilionFatalException {
		try {
			logManager.info("Create Record Set");

			RST remote = (RST) getRemote("RST", RSTHome.class);
			return remote.createRST( tid, rstDefnLD);
		} catch (RemoteException re) {
			logManager.error(
				"Error: RemoteException in ExpImpBD.createRST() "
					+ re.getMessage(),
				re);
			throw new VermilionFatalException(
				"Error: RemoteException in ExpImpBD.createRST() "
					+ re.getMessage(),
				8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info(
					"ExpImpBD.createRST()" + e.getMessage(),
					e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error(
					"ExpImpBD.createRST()" + e.getMessage(),
					e);
				throw asFatal(e);
			}
		}
	}

	/**
	 * This is the only method that handles IllegalArgumentException separately, and it catches it
	 * before RemoteException and Exception so that the general clause never sees it.
	 */
	public static RSTDefnListData modifyRST( int tid, RSTDefnListData rstDefnLD)
		throws VermilionNonFatalException, VermilionFatalException {
		try {
			logManager.info("Modify Record Set");
			RST remote = (RST) getRemote("RST", RSTHome.class);
			return remote.modifyRST( tid, rstDefnLD);
		} catch (IllegalArgumentException iae) {
			// This path writes nothing to the log. String.valueOf makes a missing cause print as
			// "null": a message "bad column" with no cause yields "...modifyRST()\n\t bad
			// column\n\tCAUSE: null".
			throw new VermilionFatalException(
				"IllegalArgumentException in ExpImpBD.modifyRST()\n\t "
					+ iae.getMessage()
					+ "\n\tCAUSE: "
					+ String.valueOf(iae.getCause()),
				8001);
		} catch (RemoteException re) {
			// Both the log entry and the thrown message include the RemoteException's cause, which
			// often holds the server-side exception.
			logManager.error(
				"Error: RemoteException in ExpImpBD.modifyRST()\n\t "
					+ re.getMessage()
					+ "\n\tCAUSE: "
					+ String.valueOf(re.getCause()),
				re);
			// The cause is followed directly by the message with no separator. For example, cause
			// null and message "timeout" produce "REASON: nulltimeout".
			throw new VermilionFatalException(
				"Error: RemoteException in ExpImpBD.modifyRST()\n\t "
					+ "\n\tREASON: "
					+ String.valueOf(re.getCause())
					+ re.getMessage(),
				8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info(
					"ExpImpBD.modifyRST()" + e.getMessage(),
					e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error(
					"ExpImpBD.modifyRST()" + e.getMessage(),
					e);
				throw asFatal(e);
			}
		}
	}

	/**
	 * Creates data-source definitions through the DST bean and returns the bean's list, with the
	 * standard error translation.
	 */
	public static DSTDefnListData createDST( int tid, DSTDefnListData dstDefnLD)
		throws VermilionNonFatalException, VermilionFatalException {
		try {
			logManager.info("Create Data Source");
			DST remote = (DST) getRemote("DST", DSTHome.class);
			return remote.createDST( tid, dstDefnLD);
		} catch (RemoteException re) {
			logManager.error(
				"Error: RemoteException in ExpImpBD.createDST() "
					+ re.getMessage(),
				re);
			throw new VermilionFatalException(
				"Error: RemoteException in ExpImpBD.createDST() "
					+ re.getMessage(),
				8001);
		} catch (Exception e) {
			if (e instanceof VermilionNonFatalException) {
				logManager.info(
					"ExpImpBD.createDST()" + e.getMessage(),
					e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error(
					"ExpImpBD.createDST()" + e.getMessage(),
					e);
				throw asFatal(e);
			}
		}
	}

	public static DSTDefnListData modifyDST( int tid, DSTDefnListData dstDefnLD)
		throws VermilionNonFatalException, VermilionFatalException {
		try {
			logManager.info("Modify Data Source");
			DST remote = (DST) getRemote("DST", DSTHome.class);
			// This is logged only after the lookup returns. A log that shows "Modify Data Source"
			// without this line places the failure in getRemote rather than in the modify call.
			logManager.info("EJB created successfully");
			DSTDefnListData dstLD = remote.modifyDST( tid, dstDefnLD);
			return dstLD;
		} catch (RemoteException re) {
			logManager.error(
				"Error: RemoteException in ExpImpBD.modifyDST()\n\t "
					+ re.getMessage()
					+ "\n\tCAUSE: "
					+ String.valueOf(re.getCause()),
				re);
			// The thrown message labels both parts. For example, cause null and message "timeout"
			// become "REASON: null; MESSAGE: timeout" with code 8001.
			throw new VermilionFatalException(
				"RemoteException in ExpImpBD.modifyDST(). \n\tREASON: "
					+ String.valueOf(re.getCause())
					+ "; MESSAGE: "
					+ re.getMessage(),
				8001);
		} catch (Exception e) {
			// Non-fatal exceptions are logged at info level and rethrown as the same object, as in
			// every other method here.
			if (e instanceof VermilionNonFatalException) {
				logManager.info(
					"ExpImpBD.modifyDST()" + e.getMessage(),
					e);
				throw (VermilionNonFatalException) e;
			} else {
				logManager.error(
					"ExpImpBD.modifyDST()" + e.getMessage(),
					e);
				throw asFatal(e);
			}
		}
	}

}
