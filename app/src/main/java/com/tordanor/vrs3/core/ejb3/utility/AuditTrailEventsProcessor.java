/*
 * Writes audit trail entries for login, user, role, start/stop and workflow obligation events.
 * Each event is built as a stage DTO or entity and passed to one of three AuditTrailStageService
 * instances, obtained from the local, web client and remote service locators. An instance built
 * from a VRSUpdateDTO keeps one base DTO holding the tenancy, modifying user, client host and
 * release-tag-import flag. Every workflow and obligation method overwrites that DTO's event fields
 * and sends it again, and does nothing when the base DTO is absent. Where client host and IP are
 * both blank, the local machine's details are filled in, and every write failure is logged with
 * the tenancy prefix and rethrown unchanged.
 */
package com.tordanor.vrs3.core.ejb3.utility;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;
import com.tordanor.vrs3.common.ejb3.utility.LocalEJB3ServiceLocator;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.common.ejb3.utility.WebClientEJB3ServiceLocator;
import com.tordanor.vrs3.core.ejb3.dto.AuditTrailDTO;
import com.tordanor.vrs3.core.ejb3.dto.AuditTrailStageDTO;
import com.tordanor.vrs3.core.ejb3.entity.AuditTrailStage;
import com.tordanor.vrs3.core.ejb3.service.AuditTrailStageService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuditTrailEventsProcessor
{
    private static Log log = LogFactory.getLog(AuditTrailEventsProcessor.class);

    /**
     * Set only by the int constructors and stamped into entries built here and into error log
     * prefixes; the VRSUpdateDTO constructor leaves it at 0 and carries the tenancy in the base
     * DTO instead.
     */
    private int tid;  // tenancy ID

    protected static Locale locale = Locale.getDefault();
    /**
     * Loaded once when the class initialises, using the default locale of that moment; getBundle
     * throws MissingResourceException if the bundle cannot be found, which fails class
     * initialisation.
     */
    protected static ResourceBundle messages = ResourceBundle.getBundle("ApplicationResources", locale);

    // Separate audit trail services for local EJB3, web client and remote invocations.
    private AuditTrailStageService auditTrailStageService = LocalEJB3ServiceLocator.getInstance().getAuditTrailStageService();
    /**
     * Field initialisers run before any constructor body, so every instance looks up all three
     * services. The local service writes user, role, workflow and obligation entries. The web
     * client service writes custom and login events, and start/stop events are routed between web
     * client and remote by isWebInvocation.
     */
    private AuditTrailStageService webClientAuditTrailStageService = WebClientEJB3ServiceLocator.getInstance().getAuditTrailStageService();
    private AuditTrailStageService remoteAuditTrailStageService = RemoteEJB3ServiceLocator.getInstance().getAuditTrailStageService();

    /**
     * Only logStartStopEvent reads this flag; the app server start and stop methods force it to
     * true for the rest of this instance's life.
     */
    private boolean isWebInvocation = false;
    private boolean isRemoteInvocation = false;
    /**
     * Non-null only when built from a VRSUpdateDTO; while null, every workflow schedule,
     * obligation and obligation rule method returns without writing anything.
     */
    private AuditTrailStageDTO baseAuditTrailStageDTO = null;  // used with workflow updates


    /**
     * Leaves baseAuditTrailStageDTO null, so the workflow and obligation methods on such an
     * instance write nothing.
     */
    public AuditTrailEventsProcessor(int tid)
    {
        this.tid = tid;
    }


    public AuditTrailEventsProcessor(VRSUpdateDTO vrsUpdateDTO)
    {
        // Event type is left null here because each workflow method sets its own code before
        // writing; getTid().intValue() requires the update's tenancy to be non-null.
        baseAuditTrailStageDTO = new AuditTrailStageDTO(vrsUpdateDTO.getTid().intValue(), null, vrsUpdateDTO.getModifiedById(), vrsUpdateDTO.getClientHost(), vrsUpdateDTO.getClientIPAddress());

        // If client details are not filled, use the local host.
        String clientHost = baseAuditTrailStageDTO.getClientHost();
        String clientIPAddress = baseAuditTrailStageDTO.getClientIPAddress();

        // Local host details are used only when both values are blank; if either one is supplied,
        // both are kept exactly as given.
        if (((clientHost == null) || (clientHost.trim().length() == 0)) &&
            ((clientIPAddress == null) || (clientIPAddress.trim().length() == 0)))
        {
            setLocalClientSettings(baseAuditTrailStageDTO);
        }

        // Copied once at construction; later changes to the VRSUpdateDTO's flag do not reach the
        // event codes chosen here.
        baseAuditTrailStageDTO.setReleaseTagImport(vrsUpdateDTO.isReleaseTagImport());
    }


    /**
     * Same as the int constructor but also records the remote flag; the base DTO stays null.
     */
    public AuditTrailEventsProcessor(int tid, boolean isRemoteInvocation)
    {
        this.tid = tid;
        this.isRemoteInvocation = isRemoteInvocation;
    }


    /**
     * Returns whether this was called via the web client
     * @return boolean true if client webinvocation
     */
    public boolean isWebInvocation()
    {
        return isWebInvocation;
    }


    /**
     * Set whether called via web client
     * @param isWebInvocation boolean true if client webinvocation
     */
    public void setWebInvocation(boolean isWebInvocation)
    {
        // Changes which service later start/stop events go to: true selects the web client
        // service, false the remote one.
        this.isWebInvocation = isWebInvocation;
    }


    /**
     * Returns whether this was called via the remote client
     * @return boolean true if remote invocation
     */
    public boolean isRemoteInvocation()
    {
        return isRemoteInvocation;
    }


    /**
     * Sets whether this was called via the remote client
     * @param isRemoteInvocation boolean true if remote invocation
     */
    public void setRemoteInvocation(boolean isRemoteInvocation)
    {
        this.isRemoteInvocation = isRemoteInvocation;
    }


    /**
     * Log custom event in audit trail
     * @param auditTrailStageDTO AuditTrailStageDTO
     * @exception VermilionFatalException
     */
    public void logCustomEvent(AuditTrailStageDTO auditTrailStageDTO) throws VermilionFatalException
    {
        try
        {
            // If client details are not filled, use the local host.
            String clientHost = auditTrailStageDTO.getClientHost();
            String clientIPAddress = auditTrailStageDTO.getClientIPAddress();

            // Fills in the caller's own DTO, so after this call it holds this machine's host name
            // and IP when both were blank on entry.
            if (((clientHost == null) || (clientHost.trim().length() == 0)) &&
                ((clientIPAddress == null) || (clientIPAddress.trim().length() == 0)))
            {
                setLocalClientSettings(auditTrailStageDTO);
            }

            // Always uses the web client service, whatever the web and remote flags say.
            webClientAuditTrailStageService.createLogEntry(auditTrailStageDTO);
        }
        catch (VermilionFatalException vermFatalException)
        {
            // Logged here and rethrown so the caller still sees the failure; the event type in the
            // message comes from the caller's DTO.
            log.error(VRMUtility.getTenancyPrefix(tid) + "Error writing audit for " + auditTrailStageDTO.getEventTypeCode() + " event: " +
                      vermFatalException.getMessage());
            throw vermFatalException;
        }
    }


    /**
     * Log audit trail login locked event
     * @param loginId String Login ID
     * @param clientHost String name of client
     * @param clientIPAddress String IP address of client
     * @exception VermilionFatalException
     */
    public void loginLockedEvent(String loginId, String clientHost, String clientIPAddress) throws VermilionFatalException
    {
        try
        {
            // No acting user is recorded, and the client details are stored exactly as passed,
            // without the local host fallback.
            AuditTrailStageDTO auditTrailStageDTO = new AuditTrailStageDTO(tid, "LOL", null, clientHost, clientIPAddress);
            // The login ID is quoted inside the description; a null login ID appears as the text
            // null.
            auditTrailStageDTO.setEventDescription("Login user \"" + loginId + "\" locked");

            webClientAuditTrailStageService.createLogEntry(auditTrailStageDTO);
        }
        catch (VermilionFatalException vermFatalException)
        {
            log.error(VRMUtility.getTenancyPrefix(tid) + "Error writing audit for " + "LOL" + " event: " +
                      vermFatalException.getMessage());
            throw vermFatalException;
        }
    }


    /**
     * Log audit trail login failed event
     * @param loginId String Login ID attempted
     * @param clientHost String name of client
     * @param clientIPAddress String IP address of client
     * @exception VermilionFatalException
     */
    public void loginFailEvent(String loginId, String clientHost, String clientIPAddress) throws VermilionFatalException
    {
        try
        {
            AuditTrailStageDTO auditTrailStageDTO = new AuditTrailStageDTO(tid, "LOF", null, clientHost, clientIPAddress);
            auditTrailStageDTO.setEventDescription("Login ID attempted \"" + loginId + "\"");

            webClientAuditTrailStageService.createLogEntry(auditTrailStageDTO);
        }
        catch (VermilionFatalException vermFatalException)
        {
            log.error(VRMUtility.getTenancyPrefix(tid) + "Error writing audit for " + "LOF" + " event: " +
                      vermFatalException.getMessage());
            throw vermFatalException;
        }
    }


    /**
     * Log audit trail start or stop event
     * @param eventTypeCode String code for event type ("VSS", "VST" etc)
     * @param startEventDescription String event details
     * @exception VermilionFatalException
     */
    private void logStartStopEvent(String eventTypeCode, String startEventDescription)
        throws VermilionFatalException
    {
        try
        {
            // Client details start blank and are always replaced with this machine's host name and
            // IP on the next line, because these events come from the server itself.
            AuditTrailStageDTO auditTrailStageDTO = new AuditTrailStageDTO(tid, eventTypeCode, null, "", "");
            setLocalClientSettings(auditTrailStageDTO);

            auditTrailStageDTO.setEventDescription(startEventDescription);

            // Web invocations use the web client service, all others the remote service.
            if (isWebInvocation)
            {
                webClientAuditTrailStageService.createLogEntry(auditTrailStageDTO);
            }
            else
            {
                remoteAuditTrailStageService.createLogEntry(auditTrailStageDTO);
            }
        }
        catch (VermilionFatalException vermFatalException)
        {
            log.error(VRMUtility.getTenancyPrefix(tid) + "Error writing audit for " + eventTypeCode + " event: " +
                      vermFatalException.getMessage());
            throw vermFatalException;
        }
    }


    /**
     * Log audit trail start event
     * @param startEventDescription String event details
     * @exception VermilionFatalException
     */
    private void logStartEvent(String startEventDescription)
        throws VermilionFatalException
    {
        logStartStopEvent("VSS", startEventDescription);
    }


    /**
     * Log audit trail stop event
     * @param stopEventDescription String event details
     * @exception VermilionFatalException
     */
    private void logStopEvent(String stopEventDescription)
        throws VermilionFatalException
    {
        logStartStopEvent("VST", stopEventDescription);
    }


    /**
     * Log audit trail application server start event
     * @param info additional information about the source which initiated the event
     * @exception VermilionFatalException
     */
    public void appServerStartEvent(String info)
        throws VermilionFatalException
    {
        // Set before logging so logStartStopEvent picks the web client service; the flag is not
        // reset afterwards.
        isWebInvocation = true;  // this is web app server start event
        logStartStopEvent("ASS", info);
    }


    /**
     * Log audit trail application server stop event
     * @param info additional information about the source which initiated the event
     * @exception VermilionFatalException
     */
    public void appServerStopEvent(String info)
        throws VermilionFatalException
    {
        isWebInvocation = true;  // this is web app server stop event
        logStartStopEvent("AST", info);
    }


    /**
     * Log audit trail start cleanup service event
     * @exception VermilionFatalException
     */
    public void cleanupStartEvent()
        throws VermilionFatalException
    {
        // The description is fixed and the event is written with the start code through
        // logStartStopEvent.
        logStartEvent("Cleanup service");
    }


    /**
     * Log audit trail stop cleanup service event
     * @exception VermilionFatalException
     */
    public void cleanupStopEvent()
        throws VermilionFatalException
    {
        logStopEvent("Cleanup service");
    }


    /**
     * Log audit trail start event of a named service (entity sync, report generation, workflow
     * engine and the like)
     * @param serviceName String name of the service
     * @exception VermilionFatalException
     */
    public void serviceStartEvent(String serviceName)
        throws VermilionFatalException
    {
        logStartEvent(serviceName);
    }


    /**
     * Log audit trail stop event of a named service
     * @param serviceName String name of the service
     * @exception VermilionFatalException
     */
    public void serviceStopEvent(String serviceName)
        throws VermilionFatalException
    {
        logStopEvent(serviceName);
    }


    /**
     * Log audit trail user created event
     * @param userId Long user ID of user performing the operation
     * @param clientHost String name of client
     * @param clientIPAddress String IP address of client
     * @param newUserId Long user ID of created user
     * @param newLoginId String login ID of created user
     * @param newUserName String full name of created user
     * @param detailedAudit boolean whether to write details
     * @param eventDetails byte[] containing event details
     * @exception VermilionFatalException
     */
    public void createUserEvent(Long userId, String clientHost, String clientIPAddress, Long newUserId,
                                String newLoginId, String newUserName, boolean detailedAudit, byte[] eventDetails)
        throws VermilionFatalException
    {
        // Built as an entity rather than a DTO and sent through the local service by
        // createAuditEntry.
        AuditTrailStage entry = new AuditTrailStage(tid, "USC", userId, clientHost, clientIPAddress);

            entry.setEventTargetId(newUserId);
            entry.setEventTargetCode(newLoginId);
            entry.setEventTargetName(newUserName);

            // When detailedAudit is false, the supplied event details are dropped and the entry
            // carries only the target fields.
            if (detailedAudit)
            {
                entry.setEventDetails(eventDetails);
            }

        createAuditEntry(entry);
    }


    /**
     * Log audit trail user modified event
     * @param userId Long user ID of user performing the operation
     * @param clientHost String name of client
     * @param clientIPAddress String IP address of client
     * @param modUserId Long user ID of modified user
     * @param modLoginId String login ID of modified user
     * @param modUserName String full name of modified user
     * @param detailedAudit boolean whether to write details
     * @param eventDetails byte[] containing event details
     * @exception VermilionFatalException
     */
    public void modifyUserEvent(Long userId, String clientHost, String clientIPAddress, Long modUserId,
                                String modLoginId, String modUserName, boolean detailedAudit, byte[] eventDetails)
        throws VermilionFatalException
    {
        AuditTrailStage entry = new AuditTrailStage(tid, "USU", userId, clientHost, clientIPAddress);

            entry.setEventTargetId(modUserId);
            entry.setEventTargetCode(modLoginId);
            entry.setEventTargetName(modUserName);

            if (detailedAudit)
            {
                entry.setEventDetails(eventDetails);
            }

        createAuditEntry(entry);
    }


    /**
     * Log audit trail user deleted event
     * @param userId Long user ID of user performing the operation
     * @param clientHost String name of client
     * @param clientIPAddress String IP address of client
     * @param delUserId Long user ID of deleted user
     * @param delLoginId String login ID of deleted user
     * @param delUserName String full name of deleted user
     * @exception VermilionFatalException
     */
    public void deleteUserEvent(Long userId, String clientHost, String clientIPAddress, Long delUserId,
                                String delLoginId, String delUserName)
        throws VermilionFatalException
    {
        AuditTrailStage entry = new AuditTrailStage(tid, "USD", userId, clientHost, clientIPAddress);

            entry.setEventTargetId(delUserId);
            entry.setEventTargetCode(delLoginId);
            entry.setEventTargetName(delUserName);

        createAuditEntry(entry);
    }


    /**
     * Log audit trail role created event
     * @param userId Long user ID of user performing the operation
     * @param clientHost String name of client
     * @param clientIPAddress String IP address of client
     * @param newRoleId Long role ID of created role
     * @param newRoleCode String role code of created role
     * @param newRoleName String name of created role
     * @param relTagImport boolean whether is release tag import
     * @exception VermilionFatalException
     */
    public void createRoleEvent(Long userId, String clientHost, String clientIPAddress, Long newRoleId,
                                String newRoleCode, String newRoleName, boolean relTagImport)
        throws VermilionFatalException
    {
        String eventType = (relTagImport ? "ROI" : "ROC");  // role created event is ROI if release tag import else ROC

        // Whichever code was chosen, the target id, code and name below are set the same way.
        AuditTrailStage entry = new AuditTrailStage(tid, eventType, userId, clientHost, clientIPAddress);

            entry.setEventTargetId(newRoleId);
            entry.setEventTargetCode(newRoleCode);
            entry.setEventTargetName(newRoleName);

        createAuditEntry(entry);
    }


    /**
     * Log audit trail role functions assigned event
     * @param userId Long user ID of user performing the operation
     * @param clientHost String name of client
     * @param clientIPAddress String IP address of client
     * @param modRoleId Long role ID of modified role
     * @param modRoleCode String role code of modified role
     * @param modRoleName String name of modified role
     * @param detailedAudit boolean whether to write details
     * @param eventDetails byte[] containing event details
     * @exception VermilionFatalException
     */
    public void assignRoleFunctionsEvent(Long userId, String clientHost, String clientIPAddress, Long modRoleId,
                                  String modRoleCode, String modRoleName, boolean detailedAudit, byte[] eventDetails)
        throws VermilionFatalException
    {
        AuditTrailStage entry = new AuditTrailStage(tid, "ROU", userId, clientHost, clientIPAddress);

            entry.setEventTargetId(modRoleId);
            entry.setEventTargetCode(modRoleCode);
            entry.setEventTargetName(modRoleName);

            // Detailed audits store the details with a description from the message bundle;
            // otherwise a fixed English description is stored and eventDetails is ignored.
            if (detailedAudit)
            {
                entry.setEventDetails(eventDetails);
                entry.setEventDescription(messages.getString("audittrail.view.roleupdated"));
            }
            else
            {
                entry.setEventDescription("Assigned functions changed");
            }

        createAuditEntry(entry);
    }


    /**
     * Log audit trail role updated event
     * @param userId Long user ID of user performing the operation
     * @param clientHost String name of client
     * @param clientIPAddress String IP address of client
     * @param modRoleId Long role ID of modified role
     * @param modRoleCode String role code of modified role
     * @param modRoleName String name of modified role
     * @param relTagImport boolean whether invocation was part of release tag import operation
     * @exception VermilionFatalException
     */
    public void modifyRoleEvent(Long userId, String clientHost, String clientIPAddress, Long modRoleId,
                                String modRoleCode, String modRoleName, boolean relTagImport)
        throws VermilionFatalException
    {
        // Without a release tag import this writes the same code as assignRoleFunctionsEvent, but
        // with no description or details.
        String eventType = (relTagImport ? "ROE" : "ROU");  // role modified event is ROE if release tag import else ROU

        AuditTrailStage entry = new AuditTrailStage(tid, eventType, userId, clientHost, clientIPAddress);

            entry.setEventTargetId(modRoleId);
            entry.setEventTargetCode(modRoleCode);
            entry.setEventTargetName(modRoleName);

        createAuditEntry(entry);
    }


    /**
     * Log audit trail role deleted event
     * @param userId Long user ID of user performing the operation
     * @param clientHost String name of client
     * @param clientIPAddress String IP address of client
     * @param delRoleId Long role ID of deleted role
     * @param delRoleCode String role code of deleted role
     * @param delRoleName String name of deleted role
     * @exception VermilionFatalException
     */
    public void deleteRoleEvent(Long userId, String clientHost, String clientIPAddress, Long delRoleId,
                                String delRoleCode, String delRoleName)
        throws VermilionFatalException
    {
        AuditTrailStage entry = new AuditTrailStage(tid, "ROD", userId, clientHost, clientIPAddress);

            entry.setEventTargetId(delRoleId);
            entry.setEventTargetCode(delRoleCode);
            entry.setEventTargetName(delRoleName);

        createAuditEntry(entry);
    }


    /**
     * Log workflow obligation creation event
     * @param obligationId long
     * @param obligationName String
     * @exception VermilionFatalException
     */
    public void createWFObligationEvent(long obligationId, String obligationName)
        throws VermilionFatalException
    {
        if (baseAuditTrailStageDTO != null)
        {
            // The release-tag-import flag read here was fixed when this instance was constructed.
            String eventType = (baseAuditTrailStageDTO.isReleaseTagImport() ? "WOI" : "WOC");
            logWFObligationEvent(eventType, obligationId, obligationName);
        }
    }


    /**
     * Log workflow obligation modification event
     * @param obligationId long
     * @param obligationName String
     * @exception VermilionFatalException
     */
    public void modifyWFObligationEvent(long obligationId, String obligationName)
        throws VermilionFatalException
    {
        if (baseAuditTrailStageDTO != null)
        {
            // Always the same code, whether or not the update is a release tag import.
            String eventType = "WOU";
            logWFObligationEvent(eventType, obligationId, obligationName);
        }
    }


    /**
     * Log workflow obligation deletion event
     * @param obligationId long
     * @param obligationName String
     * @exception VermilionFatalException
     */
    public void deleteWFObligationEvent(long obligationId, String obligationName) throws VermilionFatalException
    {
        if (baseAuditTrailStageDTO != null)
        {
            // Chooses between two codes on the release-tag-import flag, in the same way as the
            // create method.
            String eventType =  baseAuditTrailStageDTO.isReleaseTagImport()  ? "WOID" : "WOD";
            logWFObligationEvent(eventType, obligationId, obligationName);
        }
    }


    /**
     * Log workflow obligation rule creation event
     * @param entityId long
     * @param entityCode String
     * @param entityName String
     * @param reportDefinitionName String
     * @param dataSourceName String
     * @exception VermilionFatalException
     */
    public void createObligationRuleEvent(long entityId, String entityCode, String entityName, String reportDefinitionName, String dataSourceName)
        throws VermilionFatalException
    {
        if (baseAuditTrailStageDTO != null)
        {
            String eventType = (baseAuditTrailStageDTO.isReleaseTagImport() ? "ORI" : "ORC");
            logObligationRuleEvent(eventType, entityId, entityCode, entityName, reportDefinitionName, dataSourceName);
        }
    }


    /**
     * Log workflow obligation rule modification event
     * @param entityId long
     * @param entityCode String
     * @param entityName String
     * @param reportDefinitionName String
     * @param dataSourceName String
     * @exception VermilionFatalException
     */
    public void modifyObligationRuleEvent(long entityId, String entityCode, String entityName, String reportDefinitionName, String dataSourceName)
        throws VermilionFatalException
    {
        if (baseAuditTrailStageDTO != null)
        {
            String eventType = (baseAuditTrailStageDTO.isReleaseTagImport() ? "ORE" : "ORU");
            logObligationRuleEvent(eventType, entityId, entityCode, entityName, reportDefinitionName, dataSourceName);
        }
    }


    /**
     * Log workflow obligation rule deletion event
     * @param entityId long
     * @param entityCode String
     * @param entityName String
     * @param reportDefinitionName String
     * @param dataSourceName String
     * @exception VermilionFatalException
     */
    public void deleteObligationRuleEvent(long entityId, String entityCode, String entityName, String reportDefinitionName, String dataSourceName)
        throws VermilionFatalException
    {
        // Has no null check of its own; logObligationRuleEvent returns without writing when the
        // base DTO is null, so the effect matches the other obligation rule methods.
        logObligationRuleEvent("ORD", entityId, entityCode, entityName, reportDefinitionName, dataSourceName);
    }


    /**
     * Log synchronise obligation rules event
     * @exception VermilionFatalException
     */
    public void synchroniseObligationsEvent(long entityId, String entityCode, String entityName, String reportDefinitionName, String dataSourceName)
        throws VermilionFatalException
    {
        if (baseAuditTrailStageDTO != null)
        {
            // Always writes the same code, with the same description format as the other rule
            // events.
            logObligationRuleEvent("ORS", entityId, entityCode, entityName, reportDefinitionName, dataSourceName);
        }
    }




    /**
     * Log workflow schedule definition created event
     * @param scheduleDefinitionId int
     * @param scheduleDefinitionCode String
     * @param scheduleDefinitionName String
     * @param isDetailedAudit boolean whether to write XML containing details
     * @param auditXml String
     * @exception VermilionFatalException
     */
    public void createWFScheduleDefinitionEvent(int scheduleDefinitionId, String scheduleDefinitionCode, String scheduleDefinitionName, boolean isDetailedAudit, String auditXml)
        throws VermilionFatalException
    {
        if (baseAuditTrailStageDTO != null)
        {
            String eventType = (baseAuditTrailStageDTO.isReleaseTagImport() ? "WDI" : "WDC");  // schedule definition created event is WDI if release tag import else WDC

            // Writes into the shared base DTO, so these values replace whatever an earlier
            // workflow call on this instance left there.
            baseAuditTrailStageDTO.setEventTypeCode(eventType);
            // The int id is widened to long to match the target id setter.
            baseAuditTrailStageDTO.setEventTargetId((long) scheduleDefinitionId);
            baseAuditTrailStageDTO.setEventTargetCode(scheduleDefinitionCode);
            baseAuditTrailStageDTO.setEventTargetName(scheduleDefinitionName);

            // fill in the XML details
            if (isDetailedAudit && (auditXml != null) && (auditXml.trim().length() > 0))
            {
                baseAuditTrailStageDTO.setEventDescription("Schedule definition created");
                baseAuditTrailStageDTO.setEventDetailsXML(auditXml);
            }
            else
            {
                baseAuditTrailStageDTO.setEventDescription(null);
                baseAuditTrailStageDTO.setEventDetailsXML(null);
            }

            try
            {
                // The local service receives the same DTO object on every call; the fields set
                // above decide what this entry records.
                auditTrailStageService.createLogEntry(baseAuditTrailStageDTO);
            }
            catch (VermilionFatalException vermFatalException)
            {
                log.error(VRMUtility.getTenancyPrefix(tid) + "Error writing audit for " + eventType + " event: " +
                          vermFatalException.getMessage());
                throw vermFatalException;
            }
        }
    }


    /**
     * Log workflow obligation audit event
     * @param eventType String
     * @param obligationId long
     * @param obligationName String
     * @exception VermilionFatalException
     */
    private void logWFObligationEvent(String eventType, long obligationId, String obligationName)
        throws VermilionFatalException
    {
        if (baseAuditTrailStageDTO != null)
        {
            // Overwrites the event fields on the shared base DTO; the description and details are
            // cleared here.
            baseAuditTrailStageDTO.setEventTypeCode(eventType);
            baseAuditTrailStageDTO.setEventTargetId(obligationId);
            baseAuditTrailStageDTO.setEventDescription(null);
            baseAuditTrailStageDTO.setEventDetailsXML(null);
            // The obligation name serves as both the target code and the target name, since no
            // separate code is passed in.
            baseAuditTrailStageDTO.setEventTargetCode(obligationName);
            baseAuditTrailStageDTO.setEventTargetName(obligationName);

            try
            {
                auditTrailStageService.createLogEntry(baseAuditTrailStageDTO);
            }
            catch (VermilionFatalException vermFatalException)
            {
                log.error(VRMUtility.getTenancyPrefix(tid) + "Error writing audit for " + eventType + " event: " +
                          vermFatalException.getMessage());
                throw vermFatalException;
            }
        }
    }


    /**
     * Log workflow obligation rule event
     * @param eventType String
     * @param entityId long
     * @param entityCode String
     * @param entityName String
     * @param reportDefinitionName String
     * @param dataSourceName String
     * @exception VermilionFatalException
     */
    private void logObligationRuleEvent(String eventType, long entityId, String entityCode, String entityName, String reportDefinitionName, String dataSourceName)
        throws VermilionFatalException
    {
        if (baseAuditTrailStageDTO != null)
        {
            baseAuditTrailStageDTO.setEventTypeCode(eventType);
            baseAuditTrailStageDTO.setEventTargetId(entityId);
            baseAuditTrailStageDTO.setEventTargetCode(entityCode);
            baseAuditTrailStageDTO.setEventTargetName(entityName);

            // Builds a description of the form "Report Definition X, Data Source Y", with each
            // name passed through VRMUtility.toProperCase.
            StringBuilder strBuilder = new StringBuilder("");
            strBuilder.append("Report Definition " + VRMUtility.toProperCase(reportDefinitionName));
            strBuilder.append(", Data Source " + VRMUtility.toProperCase(dataSourceName));

            baseAuditTrailStageDTO.setEventDescription(strBuilder.toString());

            try
            {
                // Written through the local service, the same one used for the user, role and
                // schedule definition entries.
                auditTrailStageService.createLogEntry(baseAuditTrailStageDTO);
            }
            catch (VermilionFatalException vermFatalException)
            {
                log.error(VRMUtility.getTenancyPrefix(tid) + "Error writing audit for " + eventType + " event: " +
                          vermFatalException.getMessage());
                throw vermFatalException;
            }
        }
    }


    /**
     * Create audit entry with normalised exception handling
     * @param entry AuditTrailStage
     * @exception VermilionFatalException
     */
    private void createAuditEntry(AuditTrailStage entry)
        throws VermilionFatalException
    {
        try
        {
            // Sends the entity form of the entry through the local service; the user and role
            // methods all end here.
            auditTrailStageService.createLogEntry(entry);
        }
        catch (VermilionFatalException vermFatalException)
        {
            // The event type in the message comes from the entry itself, so one helper serves
            // every user and role event.
            log.error(VRMUtility.getTenancyPrefix(tid) + "Error writing audit for " + entry.getEventTypeCode() + " event: " +
                      vermFatalException.getMessage());
            throw vermFatalException;
        }
    }


    /**
     * Set local host client details on AuditTrailDTO
     * @param auditTrailDTO AuditTrailDTO
     */
    private static void setLocalClientSettings(AuditTrailDTO auditTrailDTO)
    {
        try
        {
            // Resolves this machine's name and address, which are stored in place of client
            // details that were not supplied.
            InetAddress localHost = InetAddress.getLocalHost();
            auditTrailDTO.setClientHost(localHost.getHostName());
            auditTrailDTO.setClientIPAddress(localHost.getHostAddress());
        }
        catch (UnknownHostException e)
        {
            // Marks both fields with the same fixed text so the entry is still written when the
            // local host cannot be resolved.
            auditTrailDTO.setClientHost("*** Unknown ***");
            auditTrailDTO.setClientIPAddress("*** Unknown ***");

            // Reads the tenancy from the DTO rather than the tid field, because this method is
            // static.
            log.error(VRMUtility.getTenancyPrefix(auditTrailDTO.getTid().intValue()) + "Unable to get the client host and IP address" + e.getMessage());
        }
    }
}
