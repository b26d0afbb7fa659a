/*
 * Looks up report file revisions by their composite key, finds the highest file revision of a
 * report instance, and hands out JDBC connections from the data source with auto-commit switched
 * off. The lookups use the inherited entityManager, while getConnection bypasses it and uses the
 * injected DataSource directly.
 */
package com.tordanor.vrs3.rg2.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.rg2.ejb3.db.RgReportFileRevisionQuery;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportFileRevisionDTO;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportFileRevision;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportFileRevisionId;
import com.tordanor.vrs3.rg2.ejb3.service.RgReportFileRevisionService;
import com.tordanor.vrs3.rg2.ejb3.utility.RgReportFileRevisionDTOHelper;

import java.sql.Connection;
import java.sql.SQLException;

import javax.annotation.Resource;
import javax.ejb.Stateless;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
public class RgReportFileRevisionBean extends VRSBean implements RgReportFileRevisionService.ILocal, RgReportFileRevisionService.IRemote {

	/**
	 * The container injects this data source by its mapped name; only getConnection uses it.
	 */
	@Resource(mappedName = "java:vrsdb")
	private DataSource	datasource;

	//get logger instance for this class
	private Log	log	= LogFactory.getLog(RgReportFileRevisionBean.class);

	public Long create(RgReportFileRevisionDTO rgReporFileRevisionDTO) throws VermilionFatalException {
		return null;
	}

	public RgReportFileRevisionDTO getDetails(RgReportFileRevisionDTO rgReportFileRevisionDTO) throws VermilionFatalException {
		try {
			int tid = rgReportFileRevisionDTO.getTid();
			// The key is built from tenant, revision number, report instance id and file revision
			// name in that order. find returns null when no row matches, so a missing revision
			// gives null rather than an error.
			RgReportFileRevision rgReportFileRevision = entityManager.find(RgReportFileRevision.class, new RgReportFileRevisionId(tid,
					rgReportFileRevisionDTO.getRevisionNb(), rgReportFileRevisionDTO.getReportInstanceId(), rgReportFileRevisionDTO.getFileRevisonNm()));

			if (rgReportFileRevision == null) {
				return null;
			} else {
				return RgReportFileRevisionDTOHelper.getRgReportFileRevisionDTO(rgReportFileRevision);
			}
		} catch (Exception e) {
			LoggingHelper.logErrorThrowFatal(log, rgReportFileRevisionDTO.getTid(), "Error while changing the status for checkout. Report Instance Id = "
					+ rgReportFileRevisionDTO.getReportInstanceId() + ".", e, 10);
		}
		return null;
	}

	/**
	 * Delegates the lookup to RgReportFileRevisionQuery; any failure is logged as fatal with code
	 * 10.
	 */
	public Integer getMaximumFileRevision(int tid, Long reportInstanceId) throws VermilionFatalException {
		try {
			RgReportFileRevisionQuery rgReportFileRevisionQuery = new RgReportFileRevisionQuery(tid, entityManager);
			Integer maximumFileRevision = rgReportFileRevisionQuery.getMaximumFileRevision(tid, reportInstanceId);
			return maximumFileRevision;
		} catch (Exception e) {
			LoggingHelper.logErrorThrowFatal(log, tid, "Error while getting maximum file revision status for a report revision. Report Instance Id = "
					+ reportInstanceId + ".", e, 10);
		}
		// This return is reached only when the logging call in the catch block returns normally.
		return 0;
	}

	public Connection getConnection() throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = datasource.getConnection();
			// Auto-commit is changed only when it is on, so the caller receives a connection on
			// which it must commit or roll back and which it must close itself.
			if (dbConnection.getAutoCommit() == true) {
				dbConnection.setAutoCommit(false);
			}
			return dbConnection;
		} catch (SQLException e) {
			// The SQLException is wrapped with its message, SQL state and vendor code under code
			// 310.
			throw new VermilionFatalException("SQL connection error. Message:" + e.getMessage() + "; STATE :[" + e.getSQLState() + "]; CODE: [" + e.getErrorCode()
					+ "]", 310);
		}
	}

}
