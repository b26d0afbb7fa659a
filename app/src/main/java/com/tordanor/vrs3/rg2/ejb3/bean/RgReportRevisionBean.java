/*
 * Stateless session bean that reads and changes report revision rows for a tid, moving them
 * through status updates, checkout and check-in. Each method builds a composite RgReportRevisionId
 * from tid, revision and instance ids. It then works on the row through the container's
 * entityManager, either directly or through an RgReportRevisionQuery built for the call. Checkout
 * and check-in also open a JDBC connection from the data source for an AuditTrail, flush the JPA
 * changes, write the audit events and close the connection in finally. Failures go to
 * LoggingHelper with code 10.
 */
package com.tordanor.vrs3.rg2.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.PerformanceLogger;
import com.tordanor.vrs.core.util.AuditTrail;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.ejb3.db.ReportDefinitionQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportDefinitionDTO;
import com.tordanor.vrs3.rg2.ejb3.db.RgReportFileRevisionQuery;
import com.tordanor.vrs3.rg2.ejb3.db.RgReportRevisionQuery;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportErrorLogDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportFileRevisionDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportRevisionDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportRevisionStatusDTO;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportErrorLog;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportRevision;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportRevisionId;
import com.tordanor.vrs3.rg2.ejb3.service.RgReportRevisionService;
import com.tordanor.vrs3.rg2.ejb3.utility.RgReportErrorLogDTOHelper;
import com.tordanor.vrs3.rg2.ejb3.utility.RgReportFileRevisionDTOHelper;
import com.tordanor.vrs3.rg2.ejb3.utility.RgReportRevisionDTOHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

import javax.annotation.Resource;
import javax.ejb.Stateless;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents the Report Revision Session Bean
 * It performs operations on Report Revision, File Revision, Error Log and Sign Off
 * 
 * It also performs checkin and checkout of the report process
 */
@Stateless
public class RgReportRevisionBean extends VRSBean implements RgReportRevisionService.ILocal,
		RgReportRevisionService.IRemote {
	
	/**
	 *  A data source pulled from the VRS app container by JNDI.
	 */
	@Resource(mappedName = "java:vrsdb")
	private DataSource datasource;

	private Log log = LogFactory.getLog(RgReportRevisionBean.class);

	@Override
	public RgReportRevisionDTO getDetails(int tid, Long reportInstanceId, Long reportRevisionId) 
			throws VermilionFatalException {

		// The constructor takes tid, then the revision id, then the instance id, which is the
		// reverse of this method's parameter order.
		RgReportRevisionId rgReportRevisionId = new RgReportRevisionId(tid, reportRevisionId, reportInstanceId);
		RgReportRevision rgReportRevision = entityManager.find(RgReportRevision.class, rgReportRevisionId);
		
		// A missing row is handed to logErrorThrowFatal with the composite id in the message, not
		// returned as null.
		if (rgReportRevision == null) {
			LoggingHelper.logErrorThrowFatal(
					log, 
					tid, 
					"Report revision not found. Revision Id = " + rgReportRevisionId + ".", 10);
		}
		return RgReportRevisionDTOHelper.getRgReportRevisionDTO(rgReportRevision);
	}
	
	/**
	 * Maps the DTO to an entity, stamps update details through the inherited setUpdateDetails and
	 * persists it; the value returned is the report instance id, not a revision id.
	 */
	@Override
	public Long create(RgReportRevisionDTO rgReportRevisionDTO) 
			throws VermilionFatalException {

		int tid = rgReportRevisionDTO.getTid();
		long reportInstanceId = rgReportRevisionDTO.getReportInstanceId();
		long revisionNb = rgReportRevisionDTO.getRevisionNb();
		
		RgReportRevision rgReportRevision = RgReportRevisionDTOHelper.getRgReportRevision(rgReportRevisionDTO);
		setUpdateDetails(rgReportRevisionDTO ,rgReportRevision);
		
		// Any exception from persist, not only persistence ones, is reported as fatal with the
		// instance id and revision number.
		try {
			entityManager.persist(rgReportRevision);
			
		} catch (Exception re) {
			LoggingHelper.logErrorThrowFatal(log, tid, 
					"Error creating Rg Report Revision. Report Instance Id = " + reportInstanceId + " Revision = " + revisionNb + ".",
					re, 10);
		}
		return reportInstanceId;
	}

	/**
	 * Behaves like the three-argument form with no error log entry.
	 */
	public void updateReportRevisionStatus(
			RgReportRevisionStatusDTO rgReportRevisionStatusDTO, 
			boolean withPerformanceLogging)
			throws VermilionFatalException, VermilionNonFatalException{

		updateReportRevisionStatus(rgReportRevisionStatusDTO, null, withPerformanceLogging);

	}
	
	/**
	 * Updates the report status and, if given, stores an error log entry.
	 * A report that is deleted keeps its status.
	 */
	public void updateReportRevisionStatus(
			RgReportRevisionStatusDTO rgReportRevisionStatusDTO, 
			RgReportErrorLogDTO errorLogDTO, 
			boolean withPerformanceLogging)
			throws VermilionFatalException, VermilionNonFatalException {

		RgReportRevisionId rgReportRevisionId 
				= RgReportRevisionDTOHelper.getRgReportRevisionId(rgReportRevisionStatusDTO.getIdDTO());
		int tid = rgReportRevisionId.getTid();
		
		RgReportRevisionQuery rgReportRevisionQuery = new RgReportRevisionQuery(tid, entityManager);
		// The current status is read first so that a deleted report is never overwritten.
		String reportStatus = rgReportRevisionQuery.getReportStatus(rgReportRevisionId);		
		
		// When no status comes back, nothing is updated and any error log entry is dropped, with
		// no exception raised here.
		if (reportStatus != null) {
			// status "7" means the report is deleted
			if ("7".equalsIgnoreCase(reportStatus)) {
				// For a deleted report the status and error log are left alone and the non-fatal
				// warning path is taken.
				LoggingHelper.logWarningThrowNonFatal(log, tid, 
					"Error Report status is Deleted. " + rgReportRevisionId, 10);
			} else {
				
				// Only the id and new status are set on a fresh entity, which goes to the query's
				// updateReportStatus rather than a loaded row.
				RgReportRevision rgReportRevision = new RgReportRevision(rgReportRevisionId);
				rgReportRevision.setReportStatus(rgReportRevisionStatusDTO.getReportStatus());
				rgReportRevisionQuery.updateReportStatus(rgReportRevision);
	
				// Performance lines are written only when the caller asks, the global
				// PerformanceLogger switch is on and the DTO has a message; the message "Started
				// RG Processing" first opens a new request keyed by the instance id as an int.
				if (withPerformanceLogging && PerformanceLogger.isPerformanceLogging()
					&& rgReportRevisionStatusDTO.getMessage() != null){
					if (rgReportRevisionStatusDTO.getMessage().equals("Started RG Processing")){
						PerformanceLogger.initRequest(rgReportRevisionId.getReportInstanceId().intValue(), new Date(),"","","");
					}
	
					PerformanceLogger.info(rgReportRevisionId.getReportInstanceId().intValue(),rgReportRevisionStatusDTO.getMessage(),1);
				}
				// The error log is stored only after a status update, so never for deleted reports
				// or ones without a status; flushing here makes insert failures land in this
				// catch.
				if (errorLogDTO != null) {
					try{
						RgReportErrorLog errorLog = RgReportErrorLogDTOHelper.getRgReportErrorLog(errorLogDTO);
						entityManager.persist(errorLog);
						entityManager.flush();
					}catch(Exception e){
						// The error message uses tid and instance id from the error log DTO, not
						// from the status DTO.
						LoggingHelper.logErrorThrowFatal(log, errorLogDTO.getTid().intValue(), 
								"Error inserting RG log message. Report Instance Id = " 
								+ errorLogDTO.getReportInstanceId() + "." , e, 10);
		
					}
				}
				
			}
		}
	}

	/**
	 * Writes only the checkin conversion status through the query, with no status read or deleted
	 * check, unlike updateReportRevisionStatus.
	 */
	public void updateCheckinConversionStatus(
			RgReportRevisionDTO rgReportRevisionDTO) 
				throws VermilionFatalException, VermilionNonFatalException {

		RgReportRevisionId rgReportRevisionId = RgReportRevisionDTOHelper.getRgReportRevisionId(rgReportRevisionDTO); 
		int tid = rgReportRevisionId.getTid();
		RgReportRevisionQuery rgReportRevisionQuery = new RgReportRevisionQuery(tid, entityManager);

		RgReportRevision rgReportRevision = new RgReportRevision(rgReportRevisionId);
		rgReportRevision.setCheckinConversionStatus(rgReportRevisionDTO.getCheckinConversionStatus());
		rgReportRevisionQuery.updateCheckinConversionStatus(rgReportRevision);
	}
	
	public String getCheckinConversionStatus(
			RgReportRevisionDTO rgReportRevisionDTO) 
				throws VermilionFatalException, VermilionNonFatalException {

		RgReportRevisionId rgReportRevisionId = RgReportRevisionDTOHelper.getRgReportRevisionId(rgReportRevisionDTO); 
		int tid = rgReportRevisionId.getTid();
		RgReportRevisionQuery rgReportRevisionQuery = new RgReportRevisionQuery(tid, entityManager);
		
		// Reads the value back by the same composite id that updateCheckinConversionStatus writes
		// under.
		return rgReportRevisionQuery.getCheckinConversionStatus(rgReportRevisionId);
	}
	
	/**
	 * Checks out a report revision, or releases the checkout when isRelease is set,
	 * and returns the resulting report status.
	 */
	public String checkoutReportRevision(
			RgReportRevisionDTO rgReportRevisionDTO, boolean isRelease) 
				throws VermilionFatalException, VermilionNonFatalException {
		
		// The DTO is mapped to an entity only to get the id and tid; the row itself is then
		// reloaded by getReference.
		RgReportRevision rgReportRevision = 
				RgReportRevisionDTOHelper.getRgReportRevision(rgReportRevisionDTO); 
		int tid = rgReportRevision.getId().getTid();
		RgReportRevisionQuery rgReportRevisionQuery = new RgReportRevisionQuery(tid, entityManager);

		rgReportRevision =rgReportRevisionQuery.getReference(rgReportRevision.getId());

		// This connection has auto-commit off, is shared with AuditTrail and is closed in the
		// finally block.
		Connection connection = getConnection();
		// An empty string is returned when no revision row is found.
		String reportStatus = "";
		try{
			AuditTrail audit =new AuditTrail(tid, connection);
		
			if(rgReportRevision!=null){
				// The report definition supplies the id, code and name for the audit event in both
				// branches.
				ReportDefinitionDTO reportDefinitionDTO = 
						(new ReportDefinitionQuery(tid, entityManager))
						.getReference(tid,rgReportRevision.getReportInstance().getReportDefinitionId());
				reportStatus=rgReportRevision.getReportStatus();
				String reportUnmodifiedStatus=rgReportRevision.getReportUnmodifiedStatus();
				// Release example: a row at "6.1" with unmodified status "5" goes back to "5" and
				// clears the unmodified status, checkout date and user. It then logs a checkout
				// event with file revision 0 and true. If the unmodified status is null, null is
				// stored and returned.
				if(isRelease){
					reportStatus=reportUnmodifiedStatus;
					rgReportRevision.setReportStatus(reportStatus);
					rgReportRevision.setReportUnmodifiedStatus(null);
					rgReportRevision.setCheckoutDate(null);
					rgReportRevision.setCheckoutUserId(null);
					audit.createReportCheckoutEvent(rgReportRevisionDTO.getModifiedById().intValue(),
							rgReportRevisionDTO.getClientHost(), rgReportRevisionDTO.getClientIPAddress(), 
							reportDefinitionDTO.getReportDefinitionId().intValue(), 
							reportDefinitionDTO.getReportDefinitionCode(), 
							reportDefinitionDTO.getReportName(), 0, true);
					
				}else{
					//Set latest max number if we change report status to under revision
					//we downloaded a latest report file
					RgReportFileRevisionQuery reportFileRevisionQuery = 
							new RgReportFileRevisionQuery(tid, entityManager);
					// The highest file revision for this instance goes into the audit event; an
					// instance with no file revision yet gives 0.
					Integer maximumFileRevision = reportFileRevisionQuery
							.getMaximumFileRevision((tid),rgReportRevisionDTO.getReportInstanceId());
					if(maximumFileRevision==null) {
						maximumFileRevision=0;
					}
					// Checkout example: status "5" becomes "6.1" with "5" saved as the unmodified
					// status. Any other prior status, "6.1" included, leaves the saved unmodified
					// status as it was.
					rgReportRevision.setReportStatus("6.1"); 
					// keep the status to return to when the checkout is released
					if(reportStatus.equals("5")||reportStatus.equals("5.1")
							||reportStatus.equals("6")){
						rgReportRevision.setReportUnmodifiedStatus(reportStatus); 
					}
					rgReportRevision.setCheckoutDate(rgReportRevisionDTO.getCheckoutDate()); 
					rgReportRevision.setCheckoutUserId(rgReportRevisionDTO.getCheckoutUserId()); 
					reportStatus="6.1";

					audit.createReportCheckoutEvent(rgReportRevisionDTO.getModifiedById().intValue(),
							rgReportRevisionDTO.getClientHost(), rgReportRevisionDTO.getClientIPAddress(), 
							reportDefinitionDTO.getReportDefinitionId().intValue(), 
							reportDefinitionDTO.getReportDefinitionCode(), 
							reportDefinitionDTO.getReportName(), 
							maximumFileRevision.intValue(), false);

				}
				// Both branches record the DTO's checkout user id as modifier; a null id fails
				// here and is reported by the catch.
				rgReportRevision.setModifiedById(rgReportRevisionDTO.getCheckoutUserId().longValue());
				entityManager.persist(rgReportRevision);
				// Flushing sends the JPA changes to the database before the audit events are
				// written on the JDBC connection.
				entityManager.flush();
				audit.writeEventsFromEJB3();
			}
			}catch(Exception e){

				// Any failure, the audit calls included, goes through logErrorThrowFatal with the
				// instance id.
				LoggingHelper.logErrorThrowFatal(log, tid, 
						"Error while changing the status for checkout. Report Instance Id = " 
								+ rgReportRevision.getId().getReportInstanceId() + ".", e, 10);
			}finally{
				try {
					if(connection!=null && !connection.isClosed()){
						connection.close();
					}
				} catch (Exception e){
					LoggingHelper.logWarning(log, tid, "Error while closing the connection"+10);
				}
			}
		return reportStatus;
	}


	/**
	 * Checks in a report revision, stores the file revision and writes the
	 * check-in or reinstate audit event.
	 */
	public void checkinReportRevision(
			RgReportRevisionDTO rgReportRevisionDTO,
			RgReportFileRevisionDTO rgReportFileRevisionDTO,
			String fileNameWithExtension, 
			String checkInComments, 
			boolean isReinstated, 
			boolean isOriginalRevision) 
				throws VermilionFatalException, VermilionNonFatalException {
		
		int tid = rgReportRevisionDTO.getTid();
		Connection connection = null;
		
		try {
			connection = getConnection();
			AuditTrail audit =new AuditTrail(tid,connection);
			// The revision row is looked up with revision id 1 and the instance id from the file
			// revision DTO, not from rgReportRevisionDTO.
			RgReportRevision reportRevision =new RgReportRevisionQuery(tid, entityManager)
				.getReference(new RgReportRevisionId(tid,new Long(1l),rgReportFileRevisionDTO.getReportInstanceId()));
			// The file revision takes the revision's previous check-in date, user and comments. It
			// falls back to the start date, the DTO's own user and a single space. This must run
			// before the setters below overwrite those fields with the new check-in.
			rgReportFileRevisionDTO.setCheckinDate(reportRevision.getCheckInDate()==null?reportRevision.getStartDate():reportRevision.getCheckInDate());
			rgReportFileRevisionDTO.setCheckinUserId(reportRevision.getCheckInUserId()==null?rgReportFileRevisionDTO.getCheckinUserId():reportRevision.getCheckInUserId());
			rgReportFileRevisionDTO.setCheckInComments(reportRevision.getCheckInComments()==null?" ":reportRevision.getCheckInComments());
			
			// The new check-in values, status and sign-off fields all come from
			// rgReportRevisionDTO.
			reportRevision.setMaximumFileRevision(rgReportRevisionDTO.getMaximumFileRevision());
			reportRevision.setCheckInUserId(rgReportRevisionDTO.getCheckInUserId());
			reportRevision.setCheckInComments(rgReportRevisionDTO.getCheckInComments());
			reportRevision.setCheckInDate(rgReportRevisionDTO.getCheckInDate());
			reportRevision.setModifiedById(rgReportRevisionDTO.getModifiedById().longValue());
			reportRevision.setReportStatus(rgReportRevisionDTO.getReportStatus());
			reportRevision.setSignOffStatusFg(rgReportRevisionDTO.getSignOffStatusFg());
			reportRevision.setSignOffNotes(rgReportRevisionDTO.getSignOffNotes());

			// The revision is updated through the query before the file revision row is persisted.
			new RgReportRevisionQuery(tid, entityManager).updateReportRevision(reportRevision);
			entityManager.persist(RgReportFileRevisionDTOHelper.getRgReportFileRevision(rgReportFileRevisionDTO));
			// Reloads the revision to reach its report instance and, through it, the report
			// definition used in the audit event.
			reportRevision = new RgReportRevisionQuery(tid, entityManager).getReference(reportRevision.getId());
			ReportDefinitionDTO reportDefinition = 
					(new ReportDefinitionQuery(tid, entityManager))
						.getReference((tid),reportRevision.getReportInstance().getReportDefinitionId());
			
			// A reinstated revision logs a reinstate event with the DTO's reinstate number and
			// isOriginalRevision. Otherwise a check-in event records the file name and the
			// checkInComments parameter, not the DTO's comments.
			if(isReinstated){
				audit.reinstateOldRevisionEvent(rgReportRevisionDTO.getModifiedById().intValue(),
						rgReportRevisionDTO.getClientHost(), rgReportRevisionDTO.getClientIPAddress(), 
						reportDefinition.getReportDefinitionId().intValue(), 
						reportDefinition.getReportDefinitionCode(), 
						reportDefinition.getReportName(), 
						rgReportRevisionDTO.getReinstateNumber(), 
						isOriginalRevision);
			}else{
				audit.createReportCheckinEvent(rgReportRevisionDTO.getModifiedById().intValue(),rgReportRevisionDTO.getClientHost()
						,rgReportRevisionDTO.getClientIPAddress(),reportDefinition.getReportDefinitionId().intValue(),reportDefinition.getReportDefinitionCode(),reportDefinition.getReportName(),fileNameWithExtension,checkInComments);
			}
			
			// As in checkout, JPA errors surface here and fall into the catch before any audit
			// event is written.
			entityManager.flush(); 
			audit.writeEventsFromEJB3();

		} catch (Exception e) {
			
			LoggingHelper.logErrorThrowFatal(log, tid, 
					"Error while checking in the report revision. Report Instance Id = " 
							+ rgReportRevisionDTO.getReportInstanceId() + ".", e, 10);
			
		} finally{
			try {
				if(connection!=null && !connection.isClosed()){
					connection.close();
				}
			} catch (Exception e){
				LoggingHelper.logWarning(log, tid, 
						"Error while closing the connection"+10);
			}
		}
	}
	
	/**
	 * Method to return a connection from the data source, with auto-commit turned off.
	 * 
	 * @return the database connection
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	private Connection getConnection()
			throws VermilionNonFatalException, VermilionFatalException {
		// Auto-commit is switched off only when it is on. An SQLException becomes a
		// VermilionFatalException with code 310 carrying the message, SQL state and vendor code.
		Connection dbConnection = null;
		try {
			dbConnection = datasource.getConnection();
			if (dbConnection.getAutoCommit()) {
				dbConnection.setAutoCommit(false);
			}
			return dbConnection;
		} catch (SQLException e) {
			throw new VermilionFatalException("SQL connection error. Message:"+ e.getMessage() 
					+ "; STATE :[" + e.getSQLState() + "]; CODE: [" + e.getErrorCode() + "]", 310);
		}
	}
}
