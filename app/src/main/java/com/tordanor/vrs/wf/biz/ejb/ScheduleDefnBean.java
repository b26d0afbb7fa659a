/*
 * The schedule definition session bean behind ScheduleDefn: the list of definitions, their
 * creation, view, edit and delete with their entities, role permissions, obligations and packaging
 * definitions (a package's destination is kept as PackagingDefinitionHelper XML), the schedule
 * groups, the default primary entity for a new definition, and the tagged definitions for a
 * release-tag export. Every method takes a connection from ConnectionManager, commits or rolls
 * back, and closes it.
 */
package com.tordanor.vrs.wf.biz.ejb;

import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.ScheduleDefinitionObject;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;
import com.tordanor.vrs.wf.biz.data.PackageDefinition;
import com.tordanor.vrs.wf.biz.data.PackagingDefinitions;
import com.tordanor.vrs.wf.biz.data.SchDefnKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ScheduleDefnData;
import com.tordanor.vrs.wf.biz.db.SchDefnGetDateDAO;
import com.tordanor.vrs.wf.biz.db.ScheduleDefnTableDAO;
import com.tordanor.vrs.wf.biz.db.ScheduleGroupDAO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ScheduleDefnBean extends WfSessionBean {

	private static final long serialVersionUID = 1L;

	// -------------------------------------------------------------------------------------
	// Lists and views
	// -------------------------------------------------------------------------------------

	/**
	 * The schedule definitions of the tenancy by name; limited to one schedule group when data
	 * names one.
	 */
	public ViewCompListData viewScheduleDefnList(int tid, ScheduleDefnData data) throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			return new ScheduleDefnTableDAO(con).findByCriteria(tid, data == null ? null : data.getScheduleGroup());
		} finally {
			closeConnection(con);
		}
	}

	/**
	 * The definition whose id is in data's ScheduleDefnData, with its entities, permissions,
	 * obligations and the running and active schedule flags; packagesIncluded also tells whether
	 * it has packaging definitions.
	 */
	public SchDefnKeyInfoData viewModifySchDefn(int tid, SchDefnKeyInfoData data, boolean packagesIncluded)
			throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			return new ScheduleDefnTableDAO(con).findByPrimaryKey(tid, data.getSchDefnData().getScheduleDefnID(), packagesIncluded);
		} finally {
			closeConnection(con);
		}
	}

	public ViewCompData viewCreateSchDefDate(int tid) throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			return new SchDefnGetDateDAO(con).findByCriteria(tid);
		} finally {
			closeConnection(con);
		}
	}

	public ViewCompListData getSchGroupList(int tid, Object keyObject) throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			return new ScheduleGroupDAO(con).findByCriteria(tid, keyObject);
		} finally {
			closeConnection(con);
		}
	}

	public Set<Integer> getSchedDefnObligIdList(int tid, int schedDefnId) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new ScheduleDefnTableDAO(con).getObligationIds(tid, schedDefnId);
		} finally {
			closeConnection(con);
		}
	}

	// -------------------------------------------------------------------------------------
	// Create, modify, delete
	// -------------------------------------------------------------------------------------

	/**
	 * Creates the definition with its entities, permissions, obligations and packaging
	 * definitions and returns it as stored.
	 */
	public SchDefnKeyInfoData createSchDefn(int tid, SchDefnKeyInfoData keyInfoData, PackagingDefinitions packagingDefinitions)
			throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			ScheduleDefnTableDAO dao = new ScheduleDefnTableDAO(con);
			int defnId = new VRSDBKeyGeneratorTableDAO(con).findByPrimaryKey("TBL_WF_SCHEDULE_DEFINITION").intValue();
			dao.create(tid, defnId, keyInfoData, packagingDefinitions);
			keyInfoData.getSchDefnData().setScheduleDefnID(defnId);
			SchDefnKeyInfoData stored = dao.findByPrimaryKey(tid, defnId, true);
			ok = true;
			return stored;
		} finally {
			endConnection(con, ok);
		}
	}

	/** Stores the edited definition (optimistic lock count) and returns it as stored. */
	public SchDefnKeyInfoData modifySchDefn(int tid, SchDefnKeyInfoData schDefn, PackagingDefinitions packagingDefinitions)
			throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			ScheduleDefnTableDAO dao = new ScheduleDefnTableDAO(con);
			int defnId = schDefn.getSchDefnData().getScheduleDefnID();
			if (dao.getLockCount(tid, defnId) != schDefn.getLockCount()) {
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Record Already Modified", 9);
			}
			dao.store(tid, defnId, schDefn, packagingDefinitions, schDefn.getLockCount() + 1);
			SchDefnKeyInfoData stored = dao.findByPrimaryKey(tid, defnId, true);
			ok = true;
			return stored;
		} finally {
			endConnection(con, ok);
		}
	}

	/** Deletes the selected definitions of the list with their entities, permissions, obligations and packages. */
	public void delSchDefnList(int tid, ViewCompListData delSDList) throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			ScheduleDefnTableDAO dao = new ScheduleDefnTableDAO(con);
			for (ViewCompData d : delSDList.getComponents()) {
				if (d.getSelect()) {
					dao.remove(tid, d.getCompId());
				}
			}
			ok = true;
		} finally {
			endConnection(con, ok);
		}
	}

	// -------------------------------------------------------------------------------------
	// Packaging
	// -------------------------------------------------------------------------------------

	public PackagingDefinitions getSchedDefnPackagingDefinitions(int tid, int schedDefnId) throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			return new ScheduleDefnTableDAO(con).findPackagingDefinitions(tid, schedDefnId, 0);
		} finally {
			closeConnection(con);
		}
	}

	public PackageDefinition getPackageDefinition(int tid, int schedDefnId, int pkgId) throws VermilionFatalException, VermilionNonFatalException {
		return getSchedDefnPackagingDefinitions(tid, schedDefnId).getPackageDefinition(pkgId);
	}

	public PackageDefinition getPackageDefinitionById(int tid, int packageId) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			List<PackageDefinition> found = new ScheduleDefnTableDAO(con).findPackagingDefinitions(tid, 0, packageId).getPackageDefinitions();
			return found.isEmpty() ? null : found.get(0);
		} finally {
			closeConnection(con);
		}
	}

	/**
	 * The definition's packaging definitions with the package packageId (a new one when the
	 * definition has none of that id) defaulted to every obligation output of the definition that
	 * is delivered by package, ordered by sortingField ("name" for the obligation name, else the
	 * output format) in sortingDirection.
	 */
	public PackagingDefinitions defaultSchedDefnPackagingDefinitions(int tid, int schedDefnId, int packageId, String sortingField,
			String sortingDirection) throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			ScheduleDefnTableDAO dao = new ScheduleDefnTableDAO(con);
			PackagingDefinitions packaging = dao.findPackagingDefinitions(tid, schedDefnId, 0);
			PackageDefinition p = packaging.getPackageDefinition(packageId);
			if (p == null) {
				p = new PackageDefinition();
				p.setPackageDefinitionId(packageId);
				p.setScheduleDefinitionId(schedDefnId);
				packaging.addPackageDefinition(p);
			}
			p.setObligationOutputIds(dao.getPackageOutputIds(tid, schedDefnId, sortingField, sortingDirection));
			return packaging;
		} finally {
			closeConnection(con);
		}
	}

	// -------------------------------------------------------------------------------------
	// Release tag export
	// -------------------------------------------------------------------------------------

	/**
	 * The definitions of the export's tenancy whose release tag is among the export's tags (all
	 * definitions when the export does not go by tags), each as a ScheduleDefinitionObject.
	 */
	public VRSObjectListWrapper<ScheduleDefinitionObject> getTaggedScheduleDefinitions(ExportOptions exportOptions)
			throws VermilionNonFatalException, VermilionFatalException {
		int tid = exportOptions.getTid();
		List<SchDefnKeyInfoData> keys = new ArrayList<SchDefnKeyInfoData>();
		Connection con = getConnection();
		try {
			ScheduleDefnTableDAO dao = new ScheduleDefnTableDAO(con);
			for (Integer id : dao.getTaggedIds(tid, exportOptions.isExportUsingTags(), exportOptions.getTags())) {
				keys.add(dao.findByPrimaryKey(tid, id.intValue(), true));
			}
		} finally {
			closeConnection(con);
		}
		VRSObjectListWrapper<ScheduleDefinitionObject> result = new VRSObjectListWrapper<ScheduleDefinitionObject>();
		for (SchDefnKeyInfoData key : keys) {
			result.add(new ScheduleDefinitionObject(exportOptions, key));
		}
		return result;
	}
}
