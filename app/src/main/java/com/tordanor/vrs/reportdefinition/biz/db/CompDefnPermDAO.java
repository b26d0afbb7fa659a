/*
 * Deletes the rows of TBL_COMPONENT_PERMISSIONS, the role permissions of component definitions,
 * for one tenant id at a time over the connection held by the superclass.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractPerformanceDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.sql.Connection;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CompDefnPermDAO extends AbstractPerformanceDAO {

	private static Log log = LogFactory.getLog(CompDefnPermDAO.class);

	/**
	 * Constructor
	 *
	 * @param dbCon - (database connection instance)
	 * @throws VermilionFatalException
	 */
	public CompDefnPermDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * Deletes the permission rows of the given component definitions.
	 *
	 * @param tid
	 * @param componentIDs
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void removeCollectionByCriteria(int tid, LinkedList<Integer> componentIDs) throws VermilionNonFatalException,
			VermilionFatalException {
		final String methodName = "removeCollectionByCriteria()";
		log.debug("Entering method " + methodName + ".");

		String inPlaceholder = "(0)";
		String componentDefinitionId = "COMP_DEFINITION_ID";
		String strDeleteSQL = "DELETE FROM TBL_COMPONENT_PERMISSIONS WHERE TID = ? AND " + inPlaceholder;

		super.removeCollectionByCriteria(tid, componentIDs, strDeleteSQL, componentDefinitionId, 1);

		log.debug("Exiting method " + methodName + ".");
	}
}
