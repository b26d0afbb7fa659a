/*
 * Session bean behind Role: role lists and details, creating, modifying and deleting roles, their
 * function permissions, tagged roles for export, the users of a role and temporary roles. Each
 * method takes a connection from ConnectionManager, runs the DAOs on it, commits on success, rolls
 * back on failure and closes it.
 */
package com.tordanor.vrs.core.biz.ejb;

import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.TransactionHelper;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.AssignFunctionData;
import com.tordanor.vrs.core.biz.data.RoleData;
import com.tordanor.vrs.core.biz.db.AssignFunctionsDAO;
import com.tordanor.vrs.core.biz.db.RoleDAO;
import com.tordanor.vrs.core.biz.db.RoleTableDAO;
import com.tordanor.vrs.core.biz.db.UserRoleDAO;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.RoleObject;
import com.tordanor.vrs.releasetag.util.UserObject;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serves each Role call with a fresh connection from ConnectionManager, wrapped in the DAO that
 * owns the query, and hands that DAO to TransactionHelper.end in a finally block together with an
 * ok flag. The flag turns true only after every DAO call has returned, so an exception from any
 * DAO reaches end with ok still false. Where one call needs several DAOs, as createRole and
 * getOrCreateTemporaryUserRole do with the key generator, they are built on the same Connection,
 * so the key draw and the insert end together. Apart from the session context, no instance field
 * holds data.
 */
public class RoleBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private static Log logManager = LogFactory.getLog(RoleBean.class);

	/**
	 * Set by the container through setSessionContext; no method shown here reads it.
	 */
	private SessionContext sessionContext;

	public void ejbCreate() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext ctx) {
		this.sessionContext = ctx;
	}

	/**
	 * The tenancy's system roles (temporary roles are not administered).
	 */
	public ViewCompListData viewRoleList(int p_tenantId) throws VermilionNonFatalException, VermilionFatalException {
		// The connection is taken and the DAO built before the try, so a failure here throws
		// before ok or TransactionHelper.end are reached.
		RoleDAO dao = new RoleDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			// UserBean.getRoles makes the same call with the same flag, so both role lists come
			// from one query.
			ViewCompListData result = dao.findByCriteria(p_tenantId, true);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public RoleData getRoleDetails(int p_tenantId, String p_roleId) throws VermilionNonFatalException, VermilionFatalException {
		RoleTableDAO dao = new RoleTableDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			RoleData result = dao.findByPrimaryKey(p_tenantId, p_roleId);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public RoleData modifyRole(int p_tenantId, RoleData vo) throws VermilionNonFatalException, VermilionFatalException {
		RoleTableDAO dao = new RoleTableDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			dao.store(p_tenantId, vo);
			ok = true;
			return vo;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public ViewCompListData deleteRoles(int p_tenantId, ViewCompListData vo) throws VermilionNonFatalException, VermilionFatalException {
		RoleDAO dao = new RoleDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			// Roles are removed one by one on the same connection; an exception part way through
			// leaves ok false for the whole batch, and an empty list makes no DAO call.
			for (ViewCompData role : vo.getComponents()) {
				dao.removeByCriteria(p_tenantId, role);
			}
			ok = true;
			return vo;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * All functions with the permissions of the role p_roleId.
	 */
	public ViewCompListData getFunctions(int p_tenantId, String p_roleId) throws VermilionNonFatalException, VermilionFatalException {
		AssignFunctionsDAO dao = new AssignFunctionsDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			// The role id arrives as a String and is converted before the query, while
			// getUsersAssignedToRole takes an int from the start.
			ViewCompListData result = dao.findByCriteria(p_tenantId, VRMUtility.convertToInt(p_roleId));
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * Replaces the function permissions of each role named in the list (AssignFunctionData items)
	 * by the ones listed; returns how many were stored.
	 */
	public String saveFunctionPermissions(int p_tenantId, ViewCompListData vo) throws VermilionNonFatalException, VermilionFatalException {
		AssignFunctionsDAO dao = new AssignFunctionsDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			// Holds the role ids already cleared in this call, so a role's old permissions are
			// removed only before its first item. Example: items for roles 5, 5, 7 run remove 5,
			// create, create, remove 7, create, and the second item of role 5 is added to the
			// first rather than wiping it.
			Set<Integer> cleared = new HashSet<Integer>();
			for (ViewCompData item : vo.getComponents()) {
				// Every component must be an AssignFunctionData; any other type throws
				// ClassCastException and the batch ends with ok false.
				AssignFunctionData permission = (AssignFunctionData) item;
				if (cleared.add(permission.getRoleId())) {
					dao.removeByCriteria(p_tenantId, permission);
				}
				dao.createByCriteria(p_tenantId, permission);
			}
			ok = true;
			// The count is the size of the whole input list across all roles, returned as a
			// String; an empty list removes nothing and returns "0".
			return String.valueOf(vo.getSize());
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * Gives the role the next TBL_ROLE key and stores it.
	 */
	public RoleData createRole(int p_tenantId, RoleData vo) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		RoleTableDAO dao = new RoleTableDAO(conn);
		boolean ok = false;
		try {
			// The id comes from the TBL_ROLE key generator on the same connection before create,
			// so vo already carries it when stored and when returned to the caller.
			vo.setCompId(new VRSDBKeyGeneratorTableDAO(conn).findByPrimaryKey("TBL_ROLE").intValue());
			dao.create(p_tenantId, vo);
			ok = true;
			// Logged only after create has returned, so a failed insert leaves no log line.
			logManager.info(VRMUtility.getTenancyPrefix(p_tenantId) + "Role [" + vo.getRoleCode() + "] created with id [" + vo.getCompId() + "]");
			return vo;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public VRSObjectListWrapper<RoleObject> getTaggedRoles(ExportOptions options) throws VermilionNonFatalException, VermilionFatalException {
		RoleDAO dao = new RoleDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			VRSObjectListWrapper<RoleObject> result = new VRSObjectListWrapper<RoleObject>();
			// The tenancy is read from options.getTid(), and options also goes to the DAO; its
			// results are copied into a new wrapper.
			result.addAll(dao.getTaggedRoles(options.getTid(), options));
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public ArrayList<UserObject> getUsersAssignedToRole(ExportOptions options, int roleId, boolean countOnly) throws VermilionNonFatalException, VermilionFatalException {
		UserRoleDAO dao = new UserRoleDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			// countOnly is passed through unchanged to the DAO.
			ArrayList<UserObject> result = dao.getUsersAssignedToRole(options.getTid(), roleId, countOnly);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * The temporary role whose users are exactly the given ids; a new temporary role linked to them
	 * when there is none.
	 */
	public int getOrCreateTemporaryUserRole(int p_tenantId, int callerId, ArrayList<Integer> functionIds) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		RoleTableDAO dao = new RoleTableDAO(conn);
		boolean ok = false;
		try {
			// A result of 0 is taken as no match; any other id is returned as it is and nothing is
			// created.
			int roleId = dao.getMatchingTemporaryRole(p_tenantId, functionIds, 0);
			if (roleId == 0) {
				RoleData role = new RoleData();
				// A new role draws the next TBL_ROLE key; its code and name are both "TEMP"
				// followed by that key, so key 412 gives TEMP412.
				role.setCompId(new VRSDBKeyGeneratorTableDAO(conn).findByPrimaryKey("TBL_ROLE").intValue());
				role.setRoleType(CommonConstants.ROLE_TYPE_TEMPORARY);
				role.setRoleCode("TEMP" + role.getCompId());
				role.setCompName("TEMP" + role.getCompId());
				role.setUserId(callerId);
				dao.create(p_tenantId, role);
				roleId = role.getCompId();
				// The links are written only after the role row exists, using the id just
				// generated.
				dao.createTemporaryRoleUsers(p_tenantId, callerId, roleId, functionIds);
			}
			ok = true;
			return roleId;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}
}
