/*
 * Turns a schedule's obligations and datasource instances into a buffered graph of workflow tasks,
 * then saves it. createTasksForSchedule runs three passes in a fixed order: package tasks, then
 * report generation, sign off and distribution tasks per obligation output, then datasource data,
 * preview, wait-for-resource and sign off tasks. Each pass takes new ids from getNextTaskId, hands
 * tasks to bufferTask and records parent-to-child links through bufferTaskDependency. Inherited
 * maps such as hmpPackageAndTaskIds, and id fields written onto output entries and datasource
 * instances, carry ids from one pass to the next. Buffered MIS events, tasks and packaged
 * documents are written only after all three passes finish.
 */
package com.tordanor.vrs.wf.util.gentask;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.CustomClassHelper;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.VRMBusinessCalendar;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.dgs.api.ConnectorInfo;
import com.tordanor.vrs.dgs.api.CustomParser;
import com.tordanor.vrs.dgs.api.ParameterList;
import com.tordanor.vrs.dgs.api.ParameterRecord;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.ConnectorKeyInfoData;
import com.tordanor.vrs.dgs.biz.data.ViewConnectorListData;
import com.tordanor.vrs.reportdefinition.util.ComponentUtility;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.util.CustomDeliveryOptions;
import com.tordanor.vrs.wf.util.EmailDeliveryOptions;
import com.tordanor.vrs.wf.util.PostDeliveryOptions;
import com.tordanor.vrs.wf.util.WFMISHelper;
import com.tordanor.vrs.wf.util.WaitForResourceHelper;
import com.tordanor.vrs.wf.util.tasks.CopyFileDeliveryOptions;
import com.tordanor.vrs3.core.ejb3.dto.MISEventActivityDTO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates package, report generation and data tasks for a schedule.
 */
public class VRSStandardTaskGenerator extends AbstractTaskGenerator {

    /**
     * Shared logger for every instance. Most tracing here is at debug level; warn and error are
     * used when a notes property or a datasource setting cannot be resolved.
     */
    private static Log logManager = LogFactory.getLog(VRSStandardTaskGenerator.class);
    /**
     * Resource bundle loaded once per class with the JVM default locale. createPackageTasks reads
     * its package description text, whose {0} placeholder receives the package name.
     */
    private static ResourceBundle messages = ResourceBundle.getBundle("ApplicationResources", Locale.getDefault());

    //---------------------------------------------------------------------------
    /**
     * Creates the package, report generation and data tasks for a schedule and then
     * saves the buffered MIS data, tasks and packaged documents.
     *
     * @param asAtDate
     * <code>Date</code> to generate tasks for
     * @param hmpScheduleEntityValues
     * <code>HashMap</code> of <code>Integer</code> entity ids to <code>TaskGenEntityRowDetails</code>.
     * @param hmpObligations
     * <code>HashMap</code> of <code>Integer</code> obligation id to <code>TaskGenObligation</code>.
     * @param hmpUniqueDSTs
     * <code>HashMap</code> of unique dst ids to <code>ArrayList</code> of <code>TaskGenDSTDetails</code>.
     * @param scheduleData
     * <code>ViewCompData</code>
     * @param escalationRules
     * <code>long</code> escalation rules
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    @Override
    protected void createTasksForSchedule(Date asAtDate, HashMap<Integer, TaskGenEntityRowDetails> hmpScheduleEntityValues,
                                          HashMap<Integer, TaskGenObligation> hmpObligations,
                                          HashMap<String, ArrayList<TaskGenDSTDetails>> hmpUniqueDSTs,
                                          ViewCompData scheduleData, long escalationRules) throws VermilionNonFatalException,
            VermilionFatalException
    {
        // The schedule id and its business calendar name are read once and passed to every pass,
        // so all formula dates in one run are computed against the same calendar.
        int iScheduleId = scheduleData.getCompId();
        String strBusinessCalendar = getScheduleBusinessCalendar(iScheduleId);
        logManager.debug("************ STARTING VRSStandardTaskGenerator");

        try {
            // Package tasks come first because the Package delivery branch of
            // createReportGenTasksByObligation looks up hmpPackageAndTaskIds, filled here, to
            // attach outputs to an existing package task. The data pass comes last because its
            // second step links datasource tasks to each obligation's generation task ids, which
            // exist only after createReportGenTasks has set gen_task_id on every output entry.
            createPackageTasks(iScheduleId, hmpObligations, asAtDate, scheduleData.getUserId(), scheduleData.getUserName(), scheduleData.getStrClientHost(), scheduleData.getStrClientIPAddress(), strBusinessCalendar, escalationRules);
            // Create report generation tasks
            createReportGenTasks(iScheduleId, hmpObligations, asAtDate, scheduleData.getUserId(),  scheduleData.getUserName(), scheduleData.getStrClientHost(), scheduleData.getStrClientIPAddress(), strBusinessCalendar, escalationRules);

            // Create the data generation tasks
            createReportDataTasks(iScheduleId, hmpUniqueDSTs, hmpObligations, asAtDate, scheduleData.getUserId(), scheduleData.getStrClientHost(), scheduleData.getStrClientIPAddress(), strBusinessCalendar, escalationRules);

            // Call the insert function to save MIS data (as buffered) for the current
            //  schedule instantiation.
            if (isMISEnabled) {
                saveBufferedMIS();
            }
            // Call the insert function to save task data (as buffered) for the current
            //  schedule instantiation.
            saveBufferedTasks(true);
            
            // Create records for the packaged documents
            savePackagedDocuments();
        } catch (VermilionNonFatalException nonFatal) {
            // Any failure from the passes or the saves is printed to standard error and
            // rethrown to the caller. The steps after the failing one are skipped.
            nonFatal.printStackTrace();
            throw nonFatal;
        } catch (VermilionFatalException fatal) {
            // Fatal errors end the run here in the same way, including the waitForType and
            // waitForInterval settings that createReportDataTasks rejects.
            fatal.printStackTrace();
            throw fatal;
        } catch (SQLException e) {
            // SQL failures can only come from the package and report generation passes, since
            // createReportDataTasks and savePackagedDocuments do not declare this exception.
            e.printStackTrace();
            throw new VermilionFatalException(e.getMessage(), 0);
        }
    }

    //---------------------------------------------------------------------------
    /**
     * Creates a task for each report package definition
     * @param scheduleId
     * <code>int</code> schedule id
     * @param hmpObligations
     * <code>HashMap</code> of <code>Integer</code> obligation id to <code>TaskGenObligation</code>
     * @param asAtDate
     * <code>Date</code> to generate tasks for
     * @param userId
     * <code>int</code> context user id to create the tasks with
     * @param userName
     * <code>String</code> context user name to create the tasks with
     * @param clientHost
     * <code>String</code> context client host to create the tasks with
     * @param clientIPAddr
     * <code>String</code> context client ip address to create the tasks with
     * @param strBusinessCalendar
     * <code>String</code> default business calendar for this schedule
     * @param escalationRules
     * <code>long</code> default escalation rules for this schedule
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    protected void createPackageTasks(final int scheduleId, final HashMap<Integer, TaskGenObligation> hmpObligations, final Date asAtDate, final int userId, final String userName, final String clientHost, final String clientIPAddr, final String strBusinessCalendar, long escalationRules)
        throws VermilionNonFatalException, VermilionFatalException, SQLException
    {
        // One TaskData object is built here and reused for every package definition. The shared
        // fields set before the loop stay fixed, while the id, description, dates and role are set
        // again on each pass of the loop before the object is handed to bufferTask.
        final TaskData task = new TaskData();

        task.setScheduleId(scheduleId);
        // The type value 15 is also what the Package delivery branch of
        // createReportGenTasksByObligation uses when it has to build a package task itself.
        task.setTaskType( 15);
        task.setTaskStatus(1);
        task.setTaskEntityList(null);   // packages have no entities
        task.setNotes( "");
        task.setAction( "");
        task.setUserId( userId);
        task.setUserName( userName);
        task.setStrClientHost( clientHost);
        task.setStrClientIPAddress( clientIPAddr);
        task.setEscalationRules( escalationRules);

        // Lists every package definition and, for each obligation id, the set of package ids it
        // belongs to. The text is only logged at debug level and has no effect on the tasks.
        StringBuilder msg = new StringBuilder("\n$$ Package Definitions $$\n");
        for (TaskGenPackageDefinition packageDefinition : hmpPackageDefinitions.values()) {
            msg.append(packageDefinition + "\n");
        }

        msg.append("\n$$ Obligations $$\n");        
        for (Integer obId : hmpPackageDefinitionsByObligation.keySet()) {
        	msg.append("     ObligationId: [" + obId + "] --> ");
        	Set<Integer> packageIds = hmpPackageDefinitionsByObligation.get(obId);
        	msg.append("PackageIds: " + packageIds + "\n");	
        }

        logManager.debug(msg);

        // create tasks for package
        for (TaskGenPackageDefinition packageDefinition : hmpPackageDefinitions.values()) {

            // Each package definition gets a fresh task id, which is recorded against the
            // definition id in hmpPackageAndTaskIds further down.
            int taskId = getNextTaskId();
            
            // Only the id changes per definition at this point; everything set before the loop is
            // shared by all package tasks.
            task.setCompId(taskId);

            // The {0} placeholder in the bundle text is replaced with the package name. The braces
            // are escaped because replaceAll treats its first argument as a regular expression.
            // For a text such as Package {0} and a name of Monthly Pack, the result is Package
            // Monthly Pack.
            String description = messages.getString("WfSchInst.package.description");
            description = description.replaceAll("\\{0\\}", Matcher.quoteReplacement(packageDefinition.getPackage_name_nm()));
            task.setTaskDescription(description);

            // parse targetdate formula for package (if present)
            java.util.Date requiredBydate = null;

            // The required-by formula is optional. Null, empty or whitespace-only text leaves the
            // date null, and so does a formula rejected by isValidFormula, with nothing logged.
            String requiredByFormula = packageDefinition.getRequired_by_formula_nm();
            if ( requiredByFormula != null && !requiredByFormula.trim().equals("") )
            {
                if (VRMBusinessCalendar.isValidFormula(tid, requiredByFormula, true) == true)
                {
                    // A valid formula is applied to asAtDate in the schedule's business calendar.
                    // The result becomes both the expected start and the expected end date of the
                    // package task.
                    requiredBydate = VRMBusinessCalendar.getNewDate(tid, strBusinessCalendar, asAtDate, requiredByFormula);
                }
            }

            task.setExpectedStartDate(requiredBydate);
            task.setExpectedEndDate(requiredBydate);

            // This map lets each output entry with Package delivery find this task id later and
            // reuse the buffered task, rather than create a second package task.
            hmpPackageAndTaskIds.put(packageDefinition.getPackage_definition_id(), taskId);

            // get the role for the primary obligation production owner
            task.setCurrentUserId(0);

            // The role is the production owner role of the definition's primary obligation. When
            // there is no primary obligation, the role is reset to 0 in this iteration.
            if (packageDefinition.getPrimaryObligation() != null) {
                int role = packageDefinition.getPrimaryObligation().production_owner_role_id;
                task.setCurrentRoleId(role);
            } else {
                task.setCurrentRoleId(0);
            }

            // The obligation ids are copied into a new set so bufferTask receives every obligation
            // the package spans. Any duplicates in getObligationIdList collapse here.
            HashSet<Integer> obligSet = new HashSet<Integer>(packageDefinition.getObligationIdList());
            // buffer task
            bufferTask(task, obligSet);

        }

    }

    //---------------------------------------------------------------------------
    /**
     * Iterates all the schedule obligations to generate report generation tasks
     * @param scheduleId
     * <code>int</code> schedule id
     * @param hmpObligations
     * <code>HashMap</code> of <code>Integer</code> obligation id to <code>TaskGenObligation</code>
     * @param asAtDate
     * <code>Date</code> to generate tasks for
     * @param userId
     * <code>int</code> context user id to create the tasks with
     * @param userName
     * <code>String</code> context user name to create the tasks with
     * @param clientHost
     * <code>String</code> context client host to create the tasks with
     * @param clientIPAddr
     * <code>String</code> context client ip address to create the tasks with
     * @param strBusinessCalendar
     * <code>String</code> default business calendar for this schedule
     * @param escalationRules
     * <code>long</code> default escalation rules for this schedule
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    protected void createReportGenTasks(int scheduleId,
                                       HashMap<Integer,TaskGenObligation> hmpObligations, Date asAtDate,
                                       int userId, String userName, String clientHost, String clientIPAddr, String strBusinessCalendar, long escalationRules)
                                       throws VermilionNonFatalException,
                                       VermilionFatalException, SQLException
    {
        // Tail obligations are set aside on the first pass and built on the second, so their
        // generation tasks can wait for every task that finishes a non-tail obligation. endTaskSet
        // gathers those finishing ids without duplicates.
        ArrayList<TaskGenObligation> tailObligations = new ArrayList<TaskGenObligation>();
        HashSet<Integer> endTaskSet = new HashSet<Integer>();

        //%%%%%%%%%%%%%
        // First, generate all the non-tail obligations
        //%%%%%%%%%%%%%

        Iterator<Integer> it = hmpObligations.keySet().iterator();
        // HashMap key order is unspecified, so the order in which non-tail obligations receive
        // their task ids is not fixed.
        while (it.hasNext()) {
            List<Integer> endTasks;
            Integer iObId = it.next();

            TaskGenObligation o = hmpObligations.get(iObId);

            // An obligation is a tail obligation when its substituted scheduleTail notes property
            // equals Y in any case. Anything else, including a missing value, puts it in the first
            // pass, where it gets null for dependencyTasks and so no links to other obligations.
            if("Y".equalsIgnoreCase(getSubstitutedObligationNotesProperty(o, "scheduleTail", scheduleId))){
                tailObligations.add(o);
            } else {
                endTasks = createReportGenTasksByObligation(scheduleId, o, asAtDate, userId, userName, clientHost, clientIPAddr, null, strBusinessCalendar, escalationRules);

                // Each obligation's end tasks are merged into the set. An id returned more than
                // once, as happens with package tasks shared by several outputs, is kept once.
                Iterator<Integer> endTaskIt = endTasks.iterator();
                while(endTaskIt.hasNext()){
                    Integer endTaskId = endTaskIt.next();
                    endTaskSet.add(endTaskId);
                }
            }
        }

        //%%%%%%%%%%%%%
        // Now, generate the tail obligations with the predecessors of tasks being those
        //   from the non-tail obligations.
        //%%%%%%%%%%%%%

        Iterator<TaskGenObligation> tailIt = tailObligations.iterator();

        // The set is turned into a list once, so every tail obligation receives the same
        // predecessors. For example, if non-tail obligations end in tasks 101, 102 and 205, each
        // generation task of every tail obligation depends on all three. Tail obligations are
        // never linked to one another.
        ArrayList<Integer> endTasksList = new ArrayList<Integer>(Arrays.asList(endTaskSet.toArray(new Integer[endTaskSet.size()])));

        while(tailIt.hasNext()){
            TaskGenObligation o = tailIt.next();
            logManager.debug("(2) Seen date:["+ asAtDate + "] notes ["+ o.note_tx + "] instructions ["+ o.instructions_tx + "]");

            // The returned end tasks are ignored here, so within this method nothing is made to
            // wait on a tail obligation.
            createReportGenTasksByObligation(scheduleId, o, asAtDate, userId, userName, clientHost, clientIPAddr, endTasksList, strBusinessCalendar, escalationRules);
        }
    }

    //---------------------------------------------------------------------------
    /**
     * Builds the report generation, sign off and distribution tasks for a single obligation
     *
     * @param scheduleId
     * <code>int</code> schedule id
     * @param o
     * <code>TaskGenObligation</code> the obligation to create the tasks for
     * @param asAtDate
     * <code>Date</code> to generate tasks for
     * @param userId
     * <code>int</code> context user id to create the tasks with
     * @param userName
     * <code>String</code> context user name to create the tasks with
     * @param clientHost
     * <code>String</code> context client host to create the tasks with
     * @param clientIPAddr
     * <code>String</code> context client ip address to create the tasks with
     * @param dependencyTasks
     * <code>List</code> of tasks that the generation tasks depend on (may be null)
     * @param strBusinessCalendar
     * <code>String</code> default business calendar for this schedule
     * @param escalationRules
     * <code>long</code> default escalation rules for this schedule
     * @return the ids of the last tasks per output entry
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    protected List<Integer> createReportGenTasksByObligation(int scheduleId, TaskGenObligation o, Date asAtDate,
                                                     int userId, String userName, String clientHost, String clientIPAddr, List<Integer> dependencyTasks, String strBusinessCalendar, long escalationRules)throws VermilionNonFatalException,
            VermilionFatalException, SQLException
    {
        //return the list of task IDs that are the last task per output entry
        List<Integer> endTasks = new ArrayList<Integer>();
        // List of the last sign off task ids found in the obligation output entries.
        List<Integer> pendingSignOffTasks = new ArrayList<Integer>();
        // Indicates whether tasks of this obligation reference the MIS event activity,
        // which then has to be buffered for saving.
        boolean hasMISEventActivity = false;
        // Each output entry yields a chain: a generation task, then zero or more tiers of sign off
        // tasks, then the distribution tasks of its delivery method. endTasks collects the last
        // task of each chain for the caller. The tenant workflow user id is fetched once and
        // passed to every getEnityTaskListAsDTOs call below.
        int wfUserId = getTenantWorkflowUser(tid);

        // Flow for generating report consists of:
        //  - Gen
        //  - sign off - do either by role or by user and add dependencies between taskids
        //  - delivery
        setOutputFormatIndices(o.outputEntries);

        // Create schedule MIS event activity
        String itemEntities = getEntitiesDescriptionForMIS(o.reportEntityValues);
        // One MIS event activity, with one id, is prepared per obligation and shared by every task
        // of it that carries MIS data. The DTO is buffered only at the end, and only if some task
        // set hasMISEventActivity. With MIS disabled, the id stays 0 and the DTO stays null.
        int misEventActivityId = 0;
        MISEventActivityDTO misEventActivityDTO = null;
        if(isMISEnabled) {
            misEventActivityId = getNextMISId();
            misEventActivityDTO = WFMISHelper.getDefaultMISEventActivityDTO(tid,
                                            misEventActivityId,
                                            getWorkFlowScheduleName(scheduleId),
                                            asAtDate,
                                            o.obligation_name,
                                            itemEntities,
                                            true);
        }

        // A new TaskData is made per output entry and then reused for that entry's sign off and
        // distribution tasks. Each of those sets its own id, type, description, dates and
        // assignee; every field not set again keeps the value from the task built before it on
        // this object.
        for (TaskObligationOutputEntry outputEntry:o.outputEntries) {
            TaskData task = new TaskData();

            // allocate new task_id for task
            outputEntry.gen_task_id = getNextTaskId();

            // The generation task id is stored on the output entry itself, because the sign off,
            // distribution and pending-link code below reads it from there.
            task.setCompId(outputEntry.gen_task_id);

            task.setScheduleId(scheduleId);
            // Descriptions are built from the obligation, its entity values, the report definition
            // name, a task type and the output's format index. The sign off and distribution tasks
            // call the same helper with their own type values.
            task.setTaskDescription(getTaskDescription(o, o.reportEntityValues, getRepDefName(o.report_definition_id), 4, outputEntry.output_format_index));
            task.setTaskType(4);

            // get the role for the production owner
            task.setCurrentUserId( 0 );
            // The production owner role is the default assignee. A generateRoleGroup notes
            // property, after substitution, replaces it only when getRoleId returns a positive id.
            task.setCurrentRoleId( o.production_owner_role_id );
            // get the role group, if specified then it overrides the role
            String wfRoleGroup = o.getNotesPropertyValue("generateRoleGroup");
            int groleId = 0;
            if((wfRoleGroup != null) && (wfRoleGroup.trim().length() > 0)) {
                wfRoleGroup = getSubstitutedValue(o, wfRoleGroup, "whilst collecting generateRoleGroup information (createReportDataTasks)...");
                groleId = getRoleId(wfRoleGroup.trim());
                if(groleId > 0)
                    task.setCurrentRoleId(groleId);
                else {
                    // An unknown group name is recorded against the schedule through errorLog and
                    // also logged as a warning. The production owner role stays and generation
                    // carries on.
                    errorLog( "Did not recognise the obligation generateRoleGroup=" +wfRoleGroup , scheduleId);
                    logManager.warn("Did not recognise the obligation generateRoleGroup=" +wfRoleGroup);
                }
            }

            // apply any role override instruction specified at the obligation level
            setObligationOverrideRoleAndUser(scheduleId, o, task);

            // Every new task starts with status 1. The generation window runs from the entry's
            // gen1_dt to gen2_dt.
            task.setTaskStatus(1);

            task.setExpectedStartDate( outputEntry.gen1_dt );
            task.setExpectedEndDate( outputEntry.gen2_dt );

            task.setNotes( "");
            // The action, entity list and output format code belong to this generation task. Sign
            // off tasks keep the format code. Each of the email, FTP, post, custom and copy-file
            // branches sets it again, and a package task clears it to null.
            task.setAction( getRepTaskAction(o, outputEntry));
            task.setTaskEntityList(getEnityTaskListAsDTOs(tid, task.getCompId(), wfUserId, o.reportEntityValues));
            task.setOutputFormatCode(outputEntry.output_format_cd);

            // The context user, host, address and escalation rules are set once here and carried
            // unchanged to every later task built on this object.
            task.setUserId( userId);
            task.setUserName( userName);
            task.setStrClientHost( clientHost);
            task.setStrClientIPAddress( clientIPAddr);
            task.setEscalationRules( escalationRules);
            // Overdue notification for the generation task follows isNotifyOverdueGenerate for the
            // obligation. The sign off tasks below switch it off.
            task.setAutoNotification( isNotifyOverdueGenerate(o) );

            // the generation task carries the MIS event only when there is no delivery and no sign off
            if ( isMISEnabled && (outputEntry.delivery_method_cd == null || outputEntry.delivery_method_cd.equals("")) && (outputEntry.sign_off_type_cd == null || outputEntry.sign_off_type_cd.equals("") || outputEntry.sign_off_type_cd.equals("NONE")) )
            {
                // Runs only with MIS enabled, no delivery code (null or empty) and no sign off
                // (null, empty or NONE). Entries with delivery or sign off leave MIS data to the
                // later tasks that set it. For example, an entry with delivery Email and sign off
                // NONE leaves the generation task without MIS data.
                task.setMISEventActivity(true);
                task.setMISEventId( misEventActivityId );
                hasMISEventActivity = true;
            }

            // buffer task and its dependencies
            bufferTask(task, o.obligation_id, outputEntry.output_id);
            // Add links from previous obligations

            if(dependencyTasks!=null && dependencyTasks.size()>0){
                // createReportGenTasks passes this list only for tail obligations. Each listed end
                // task of a non-tail obligation becomes a parent of this generation task, while a
                // null or empty list adds no links.
                Iterator<Integer> depIt = dependencyTasks.iterator();
                while(depIt.hasNext()){
                    bufferTaskDependency(depIt.next(), outputEntry.gen_task_id);
                }
            }

            //Second, add report sign offs if required
            if("REQUIRED".equals(outputEntry.sign_off_type_cd) || "SEMI-AUTO".equals(outputEntry.sign_off_type_cd))
            {
                // Sign off tiers are processed in vector order. Tasks of the first tier depend on
                // the generation task, and tasks of tier i depend on every task of tier i-1. Each
                // TaskGenSignOffData gets its new task id written back, so later tiers, the
                // distribution branches and the pending links can find it.
                Vector<HashMap<String, TaskGenSignOffData>> signOffList = outputEntry.so_task_ids;
                // the result is not used; sign off dates start from so1_dt
                VRMBusinessCalendar.isBusinessDateFormula(o.requiredby_formula_nm);

                // soStartDate is the start of the current tier. nextSoStartDate tracks the latest
                // end date seen in that tier and becomes the start of the next tier once the tier
                // is done.
                Date soStartDate = outputEntry.so1_dt;
                Date nextSoStartDate = soStartDate;

                // An empty tier vector creates no sign off tasks. The branches below check the
                // vector's size before picking its last tier, so such an entry is then treated as
                // having no sign off.
                for(int i=0; i < signOffList.size(); i++){
                    HashMap<String, TaskGenSignOffData> soRoleMap = signOffList.get(i);
                    Iterator<TaskGenSignOffData> roleIt = soRoleMap.values().iterator();

                    while(roleIt.hasNext()){

                        // A tier map's values are visited in the map's own order. Every value gets
                        // a task, so a tier with several values produces several parallel sign off
                        // tasks.
                        TaskGenSignOffData signOff = roleIt.next(); // should be only one per tier
                        //*************************
                        // allocate new task_id for task
                        //*************************
                        int so_task_id = getNextTaskId();
                        // From here the same object becomes a sign off task, with its own id,
                        // entity list, description, type and assignee.
                        task.setCompId(so_task_id);
                        signOff.setTaskId( so_task_id);

                        task.setTaskEntityList(getEnityTaskListAsDTOs(tid, task.getCompId(), wfUserId, o.reportEntityValues));

                        // Type 5 is given to every report sign off task.
                        task.setTaskDescription(getTaskDescription(o, o.reportEntityValues, getRepDefName(o.report_definition_id), 5, outputEntry.output_format_index));
                        task.setTaskType( 5);

                        // get the role/user for the sign off
                        task.setCurrentUserId(signOff.getUserId());
                        // A sign off is assigned to the user and role held in its
                        // TaskGenSignOffData. This replaces the production owner role and any
                        // override applied to the generation task.
                        task.setCurrentRoleId(signOff.getRoleId());

                        // set the required dates
                        task.setExpectedStartDate(soStartDate);
                        task.setAutoNotification( false );

                        // A tier's end date is its start plus the sign off's production interval
                        // in the business calendar, capped at so2_dt. For example, with so1_dt on
                        // day 1, a first tier of two units ends on day 3 and the next tier starts
                        // on day 3. If so2_dt is day 4, a second tier of three units is capped at
                        // day 4.
                        Date soEndDate = VRMBusinessCalendar.addTimeInterval( tid, strBusinessCalendar, soStartDate, signOff.getProductionInterval(), signOff.getProductionIntervalUnit());
                        if(soEndDate.after(outputEntry.so2_dt))
                            soEndDate = outputEntry.so2_dt;

                        task.setExpectedEndDate(soEndDate);

                        // This ensure that multiple review cycles do not overlap
                        if(soEndDate.after(nextSoStartDate))
                            nextSoStartDate = soEndDate;

                        // With MIS enabled, every report sign off task carries the obligation's
                        // MIS event id.
                        if(isMISEnabled) {
                            task.setMISEventActivity( true );
                            task.setMISEventId(misEventActivityId);
                            hasMISEventActivity = true;
                        }

                        // buffer task and its dependencies
                        bufferTask( task, o.obligation_id, outputEntry.output_id );

                        // Previous task id per signoff requirement
                        if(i == 0){
                            // first one, so depend the gen task
                            bufferTaskDependency(outputEntry.gen_task_id, so_task_id);
                        } else {
                            // Every task of the previous tier is a parent. If a tier map held
                            // several values, each task of the next tier would wait for all of
                            // them.
                            HashMap<String, TaskGenSignOffData> prevSoRoleMap = signOffList.get(i-1);
                            Iterator<TaskGenSignOffData> prevRoleIt = prevSoRoleMap.values().iterator();
                            while(prevRoleIt.hasNext()){
                                TaskGenSignOffData prevSignOff = prevRoleIt.next(); // should be only one per tier
                                bufferTaskDependency(prevSignOff.getTaskId(), so_task_id);
                            }
                        }
                        
                        // Only tasks of the last tier go into pendingSignOffTasks. This list spans
                        // all output entries of the obligation and is used after the loop for
                        // GENPENDING and DELIVPENDING entries.
                        if(i==signOffList.size()-1) {
                        	pendingSignOffTasks.add(so_task_id);
                        }
                    }
                    soStartDate = nextSoStartDate;
                }
            }

            //Finally, add distribution tasks if required
            if(outputEntry.delivery_method_cd != null) {

                // Delivery codes are matched ignoring case, so Email, email and EMAIL all take
                // this branch.
                if(outputEntry.delivery_method_cd.equalsIgnoreCase("Email")) {

                    // Type 6 is used for every email task, one per address.
                    final int taskType = 6;

                    boolean bCreateTask = false;
                    String sMailServer = null;
                    String sMailReportsAs = null;
                    try {
                        // The local MAIL_REPORTS_AS setting is read first. Any exception while
                        // reading it is treated as no setting, which does not by itself block
                        // email tasks.
                        sMailReportsAs = FilePropertyManager.getProperty(tid, "MAIL_REPORTS_AS", "/config/VRSLocal.properties");
                    } catch(Exception vue) {
                        sMailReportsAs = null;
                    }

                    EmailDeliveryOptions emailOptions = new EmailDeliveryOptions(outputEntry.deliveryOptionsXML);

                    // Email tasks are created only when MAIL_SERVER_PATH is non-empty,
                    // MAIL_REPORTS_AS is not NONE in any case, and the parsed options list at
                    // least one address. An exception while reading the server setting leaves
                    // bCreateTask false, so no email tasks are made.
                    try {
                        // distribution can be switched off at a tenant level
                        sMailServer = FilePropertyManager.getProperty(tid,"MAIL_SERVER_PATH","VRSGlobal.properties");
                        if((sMailServer == null || sMailServer.length() == 0)
                           || ("NONE".equalsIgnoreCase(sMailReportsAs))
                           || (emailOptions.getEmails().size() <= 0))
                            bCreateTask = false;
                        else
                            bCreateTask = true;
                    } catch (Exception vue) {
                        sMailServer = null;
                    }

                    if(bCreateTask) {

                        // a separate email task is generated for each email address within the delivery options
                        Iterator<String> emailsIt = emailOptions.getEmails().iterator();
                        // Each address gets its own distribution task. The options are narrowed to
                        // that single address before getEmailTaskAction builds the action, and the
                        // address is appended to the description after a colon and a space.
                        while(emailsIt.hasNext()) {
                            String email = emailsIt.next();
                            // reduce the email options to the single email address of this task
                            emailOptions.resetEmails();
                            emailOptions.addEmail(email);
                            // Create the new distribution task
                            int distTaskId = getNextTaskId();
                            // The new id goes into dist_task_ids, so the DELIVPENDING links at the
                            // end of this method reach every email task of the entry.
                            outputEntry.dist_task_ids.add(distTaskId);

                            // The id is placed on the shared object; the description, type and
                            // action are then rebuilt for this address.
                            task.setCompId(distTaskId);

                            String taskDescription = getTaskDescription(o, o.reportEntityValues, getRepDefName(o.report_definition_id), taskType, outputEntry.output_format_index) + ": " + email;

                            task.setTaskDescription(taskDescription);

                            task.setTaskType(taskType);
                            task.setAction(getEmailTaskAction(o, emailOptions, outputEntry));

                            task.setTaskEntityList(getEnityTaskListAsDTOs(tid, task.getCompId(), wfUserId, o.reportEntityValues));
                            // set its format here in case it is assigned from this task
                            task.setOutputFormatCode(outputEntry.output_format_cd);

                            // get the role for the production owner
                            task.setCurrentUserId( 0 );
                            // The production owner role is reset here because the object may still
                            // hold a sign off assignee from the tiers above. The obligation-level
                            // override below can then replace it.
                            task.setCurrentRoleId( o.production_owner_role_id );

                            if(isMISEnabled) {
                                task.setMISEventActivity( true );
                                task.setMISEventId(misEventActivityId);
                                hasMISEventActivity = true;
                            }

                            // apply any role override instruction specified at the obligation level
                            setObligationOverrideRoleAndUser(scheduleId, o, task);

                            // Distribution tasks use the entry's dist1_dt to dist2_dt window, and
                            // email tasks follow isNotifyOverdueDelivery for overdue notification.
                            task.setExpectedStartDate( outputEntry.dist1_dt );
                            task.setExpectedEndDate( outputEntry.dist2_dt );
                            task.setAutoNotification( isNotifyOverdueDelivery(o) );

                            // buffer task and its dependencies
                            bufferTask(task, o.obligation_id, outputEntry.output_id);

                            // attach this task to the gen OR final sign off task
                            if(("REQUIRED".equals(outputEntry.sign_off_type_cd)|| "SEMI-AUTO".equals(outputEntry.sign_off_type_cd)) && outputEntry.so_task_ids.size() > 0) {
                                // When sign off is REQUIRED or SEMI-AUTO and at least one tier
                                // exists, the distribution task waits for every task in the last
                                // tier. Otherwise it waits directly for the generation task. The
                                // same rule is repeated in each delivery branch below.
                                HashMap<String, TaskGenSignOffData> endSignOffMap = outputEntry.so_task_ids.get(outputEntry.so_task_ids.size()-1);
                                Iterator<TaskGenSignOffData> endSignOffIt = endSignOffMap.values().iterator();
                                while(endSignOffIt.hasNext()) {
                                    TaskGenSignOffData endSignOff = endSignOffIt.next();
                                    bufferTaskDependency(endSignOff.getTaskId(), distTaskId);
                                }
                            } else {
                                bufferTaskDependency(outputEntry.gen_task_id, distTaskId);
                            }
                            // Set the report distribution dependency tasks - for use by later tasks that require a complete report
                            endTasks.add(distTaskId);
                        }

                    } else {
                        // Set the report distribution dependency tasks - for use by later tasks that require a complete report
                        if(("REQUIRED".equals(outputEntry.sign_off_type_cd)|| "SEMI-AUTO".equals(outputEntry.sign_off_type_cd)) && outputEntry.so_task_ids.size() > 0) {
                            // With no email task created, the entry's chain ends at its last sign
                            // off tier if it has one, otherwise at the generation task. Those ids
                            // become this entry's end tasks.
                            HashMap<String, TaskGenSignOffData> endSignOffMap = outputEntry.so_task_ids.get(outputEntry.so_task_ids.size()-1);
                            Iterator<TaskGenSignOffData> endSignOffIt = endSignOffMap.values().iterator();
                            while(endSignOffIt.hasNext()) {
                                TaskGenSignOffData endSignOff = endSignOffIt.next();
                                endTasks.add(endSignOff.getTaskId());
                            }
                        } else {
                            endTasks.add(outputEntry.gen_task_id);
                        }
                    }

                } else if(outputEntry.delivery_method_cd.equalsIgnoreCase("FTP")) {

                    // FTP delivery makes exactly one distribution task, with type 7 and no check
                    // of any server setting.
                    final int taskType = 7;
                    int distTaskId = getNextTaskId();
                    // The FTP task id is recorded in dist_task_ids and later added to endTasks, as
                    // in the other single-task delivery methods.
                    outputEntry.dist_task_ids.add(distTaskId);
                    task.setCompId(distTaskId);

                    String sTaskDesc = getTaskDescription(o, o.reportEntityValues, getRepDefName(o.report_definition_id), taskType, outputEntry.output_format_index);
                    task.setTaskDescription(sTaskDesc);

                    // The action left on the object is the one set for the generation task, since
                    // the sign off tasks never change it.
                    task.setTaskType(taskType);
                    // re-use the report task action
                    task.setAction(task.getAction());

                    task.setTaskEntityList(getEnityTaskListAsDTOs(tid, task.getCompId(), wfUserId, o.reportEntityValues));
                    // set its format here in case it is assigned from this task
                    task.setOutputFormatCode(outputEntry.output_format_cd);

                    // get the role for the production owner
                    task.setCurrentUserId( 0 );
                    // As in the email branch, the role is reset to the production owner to drop
                    // any sign off assignee before the obligation-level override is applied.
                    task.setCurrentRoleId( o.production_owner_role_id );

                    if(isMISEnabled) {
                        task.setMISEventActivity( true );
                        task.setMISEventId(misEventActivityId);
                        hasMISEventActivity = true;
                    }

                    // apply any role override instruction specified at the obligation level
                    setObligationOverrideRoleAndUser(scheduleId, o, task);

                    task.setExpectedStartDate( outputEntry.dist1_dt );
                    task.setExpectedEndDate( outputEntry.dist2_dt );

                    // buffer task and its dependencies
                    bufferTask(task, o.obligation_id, outputEntry.output_id);

                    // attach this task to the gen OR final sign off task
                    if(("REQUIRED".equals(outputEntry.sign_off_type_cd)|| "SEMI-AUTO".equals(outputEntry.sign_off_type_cd)) && outputEntry.so_task_ids.size() > 0) {
                        // Parents follow the same rule as the email branch: every last-tier sign
                        // off task, or else the generation task when there is no sign off.
                        HashMap<String, TaskGenSignOffData> endSignOffMap = outputEntry.so_task_ids.get(outputEntry.so_task_ids.size()-1);
                        Iterator<TaskGenSignOffData> endSignOffIt = endSignOffMap.values().iterator();
                        while(endSignOffIt.hasNext()) {
                            TaskGenSignOffData endSignOff = endSignOffIt.next();
                            bufferTaskDependency(endSignOff.getTaskId(), distTaskId);
                        }
                    } else {
                        bufferTaskDependency(outputEntry.gen_task_id, distTaskId);
                    }

                    // Set the report distribution dependency tasks - for use by later tasks that require a complete report
                    endTasks.add(distTaskId);

                } else if (outputEntry.delivery_method_cd.equalsIgnoreCase("Package")) {
                    final int taskType = 15;
                    // Package delivery attaches the output to each package definition linked to
                    // its output id. A null set from hmpPackageDefinitionsByObligationOutput makes
                    // no task and adds nothing to endTasks.
                    Set<Integer> packageDefinitionIdList = hmpPackageDefinitionsByObligationOutput.get(outputEntry.output_id);
                    if(packageDefinitionIdList != null) {
                        // When several definition ids are linked, the same output goes into
                        // several packages, each with its own dependency and packaged document
                        // record.
                        for (int packageDefinitionId : packageDefinitionIdList) {
                            final TaskGenPackageDefinition packageDefinition = hmpPackageDefinitions.get(packageDefinitionId);

                            // A package task is reused when its id is in hmpPackageAndTaskIds and
                            // that id is still in hmpTaskBuffer. If either lookup misses, a new
                            // package task is built on the entry's own object. For example, when
                            // createPackageTasks made task 40 for definition 7, an output packaged
                            // into definition 7 links to task 40.
                            Integer retrievedTaskIdInteger = hmpPackageAndTaskIds.get(packageDefinitionId);
                            boolean createNewPackageTask = false;
                            if (retrievedTaskIdInteger == null){
                            	createNewPackageTask = true;
                            } else {
                            	int taskId = retrievedTaskIdInteger.intValue();
                                TaskData retrievedTask = hmpTaskBuffer.get(taskId);                            
                                if (retrievedTask == null) {      	
                                	createNewPackageTask = true;
                                } else {
                                    // From here the local variable points at the task found in
                                    // hmpTaskBuffer. The action, format code, dates and role set
                                    // below are applied to that object, and it is not passed to
                                    // bufferTask again.
                                    task = retrievedTask;
                                }
                            }
                            
                            if (createNewPackageTask) {
	                            // The new package task gets the type value 15 and the same fixed
	                            // fields that createPackageTasks sets, on the entry's object with
	                            // a fresh id.
	                            int taskId = getNextTaskId();                           
	                            task.setCompId(taskId);
	                            task.setScheduleId(scheduleId);
	                            task.setTaskType( 15);
	                            task.setTaskStatus(1);
	                            task.setNotes( "");
	                            task.setAction( "");
	                            task.setTaskEntityList(null);   // packages have no entities
	                            task.setUserId( userId);
	                            task.setUserName( userName);
	                            task.setStrClientHost( clientHost);
	                            task.setStrClientIPAddress( clientIPAddr);
	
	                            // This task gets the fixed description Package Reports instead of
	                            // the bundle text used by createPackageTasks. Its dates come only
	                            // from the widening step below, and its role from the primary
	                            // obligation's production owner when there is one.
	                            task.setTaskDescription("Package Reports");
	
	                            task.setCurrentUserId( 0 );
	                            if (packageDefinition.getPrimaryObligation() != null) {
	                                int role = packageDefinition.getPrimaryObligation().production_owner_role_id;
	                                task.setCurrentRoleId(role);
	                            }
                            }
                            
                            // Whether new or reused, the package task is recorded as this entry's
                            // distribution task, so the DELIVPENDING links and endTasks include
                            // it.
                            int distTaskId = task.getCompId();
                            // add distribution task = current package task
                            outputEntry.dist_task_ids.add(distTaskId);
                            // The action is rebuilt from the package definition id on each visit.
                            // The format code is cleared because the task spans outputs of
                            // different formats.
                            task.setAction(getPackageTaskAction(packageDefinitionId));
                            task.setOutputFormatCode(null);			// package task is not an output format task

                            // reset start and end dates
                            boolean packageHasValidFormula = packageDefinition != null && packageDefinition.hasNonEmptyValidFormula();
                            if ( (!packageHasValidFormula || task.getExpectedStartDate() == null ) &&
                                 (task.getExpectedStartDate() == null || task.getExpectedStartDate().before(outputEntry.dist1_dt)) )
                            {
                            	task.setExpectedStartDate(outputEntry.dist1_dt);
                            }
                            if ( (!packageHasValidFormula || task.getExpectedEndDate() == null ) &&
                                 (task.getExpectedEndDate() == null || task.getExpectedEndDate().before(outputEntry.dist2_dt)) )
                            {
                               	task.setExpectedEndDate(outputEntry.dist2_dt);
                            }

                            // apply any role override instruction specified at the package level
                            setPackageOverrideRoleAndUser(scheduleId, packageDefinition, task);

                            // buffer task and its dependencies
                            if (createNewPackageTask) {
                            	// Only a newly created package task is buffered, since a reused
                            	// one was found in the buffer.
                            	bufferTask( task, o.obligation_id, outputEntry.output_id );
                            }

                            // attach this task to the gen OR final sign off task
                            if(("REQUIRED".equals(outputEntry.sign_off_type_cd)|| "SEMI-AUTO".equals(outputEntry.sign_off_type_cd)) && outputEntry.so_task_ids.size() > 0) {
                                // Each output's generation or final sign off tasks become parents
                                // of the shared package task, so the package waits for every
                                // report packaged into it.
                                HashMap<String, TaskGenSignOffData> endSignOffMap = outputEntry.so_task_ids.get(outputEntry.so_task_ids.size()-1);
                                Iterator<TaskGenSignOffData> endSignOffIt = endSignOffMap.values().iterator();
                                while(endSignOffIt.hasNext()) {
                                    TaskGenSignOffData endSignOff = endSignOffIt.next();
                                    bufferTaskDependency(endSignOff.getTaskId(), distTaskId);
                                }
                            } else {
                                bufferTaskDependency(outputEntry.gen_task_id, distTaskId);
                            }

                            // Set the packaged document
                            TaskGenPackagedDocument pd = new TaskGenPackagedDocument(packageDefinitionId, o.obligation_id, outputEntry.output_id, scheduleId, outputEntry.gen_task_id, "", 1,0,userId);
                            // Each packaged document record ties the package definition to this
                            // obligation output and its generation task id. savePackagedDocuments
                            // writes these records after the tasks are saved. The addAll below
                            // adds the entry's whole dist_task_ids list each time, and the
                            // repeated ids are merged by the set in createReportGenTasks.
                            lstPackagedDocuments.add(pd);

                            // Set the report distribution dependency tasks - for use by later tasks that require a complete report
                            endTasks.addAll(outputEntry.dist_task_ids);
                        }
                    }

                } else if (outputEntry.delivery_method_cd.equalsIgnoreCase("Post")) {
                    final int taskType = 14;

                    // Post delivery makes one task of type 14, whose action is built from the post
                    // delivery options parsed out of the entry's XML.
                    int distTaskId = getNextTaskId();
                    outputEntry.dist_task_ids.add(distTaskId);
                    task.setCompId(distTaskId);

                    task.setTaskDescription(getTaskDescription(o, o.reportEntityValues, getRepDefName(o.report_definition_id), taskType, outputEntry.output_format_index));
                    task.setTaskType(taskType);

                    PostDeliveryOptions postOptions = new PostDeliveryOptions(outputEntry.deliveryOptionsXML);
                    task.setAction(getPostTaskAction(o, postOptions, outputEntry));

                    task.setTaskEntityList(getEnityTaskListAsDTOs(tid, task.getCompId(), wfUserId, o.reportEntityValues));

                    // set its format here in case it is assigned from this task
                    task.setOutputFormatCode(outputEntry.output_format_cd);

                    // get the role for the production owner
                    task.setCurrentUserId( 0 );
                    task.setCurrentRoleId( o.production_owner_role_id );

                    // get the role group, if specified then it overrides the role
                    wfRoleGroup = o.getNotesPropertyValue("postRoleGroup");
                    // A postRoleGroup notes property replaces the production owner role only when
                    // it resolves to a positive role id. An unknown name is logged, the default
                    // role stays, and the obligation-level override is applied afterwards.
                    int roleId = 0;
                    if((wfRoleGroup != null) && (wfRoleGroup.trim().length() > 0)) {
                        wfRoleGroup = getSubstitutedValue(o, wfRoleGroup, "whilst collecting postRoleGroup information (createReportDataTasks)...");
                        roleId = getRoleId(wfRoleGroup.trim());
                        if(roleId > 0) {
                            task.setCurrentRoleId(roleId);
                        } else {
                            errorLog( "Did not recognise the obligation postRoleGroup=" +wfRoleGroup , scheduleId);
                            logManager.warn("Did not recognise the obligation postRoleGroup=" +wfRoleGroup);
                        }
                    }

                    // apply any role override instruction specified at the obligation level
                    setObligationOverrideRoleAndUser(scheduleId, o, task);

                    task.setExpectedStartDate( outputEntry.dist1_dt );
                    task.setExpectedEndDate( outputEntry.dist2_dt );

                    if(isMISEnabled) {
                        task.setMISEventActivity(true);
                        task.setMISEventId(misEventActivityId);
                        hasMISEventActivity = true;
                    }

                    // buffer task and its dependencies
                    bufferTask(task, o.obligation_id, outputEntry.output_id);

                    // attach this task to the gen OR final sign off task
                    if(("REQUIRED".equals(outputEntry.sign_off_type_cd)|| "SEMI-AUTO".equals(outputEntry.sign_off_type_cd)) && outputEntry.so_task_ids.size() > 0) {
                        HashMap<String, TaskGenSignOffData> endSignOffMap = outputEntry.so_task_ids.get(outputEntry.so_task_ids.size()-1);
                        Iterator<TaskGenSignOffData> endSignOffIt = endSignOffMap.values().iterator();
                        while(endSignOffIt.hasNext()) {
                            TaskGenSignOffData endSignOff = endSignOffIt.next();
                            bufferTaskDependency(endSignOff.getTaskId(), distTaskId);
                        }
                    } else {
                        bufferTaskDependency(outputEntry.gen_task_id, distTaskId);
                    }

                    // Set the report distribution dependency tasks - for use by later tasks that require a complete report
                    endTasks.add(distTaskId);

                } else if (outputEntry.delivery_method_cd.equalsIgnoreCase("Custom")) {
                    final int taskType = 11;
                    // Custom delivery makes one task of type 11. Its action combines the processor
                    // name and class from the delivery options with the report task action of the
                    // output.
                    int distTaskId = getNextTaskId();
                    outputEntry.dist_task_ids.add(distTaskId);
                    task.setCompId(distTaskId);
                    task.setTaskDescription(getTaskDescription(o, o.reportEntityValues, getRepDefName(o.report_definition_id), taskType, outputEntry.output_format_index));
                    task.setTaskType(taskType);

                    String sTaskAction;
                    CustomDeliveryOptions customOptions = new CustomDeliveryOptions(outputEntry.deliveryOptionsXML);
                    sTaskAction =  getCustomDeliveryTaskAction(customOptions.getProcessorName(), customOptions.getProcessorClass(), getRepTaskAction(o, outputEntry), o, outputEntry);
                    task.setAction(sTaskAction);
                    task.setTaskEntityList(getEnityTaskListAsDTOs(tid, task.getCompId(), wfUserId, o.reportEntityValues));

                    // set its format here in case it is assigned from this task
                    task.setOutputFormatCode(outputEntry.output_format_cd);

                    // get the role for the production owner
                    task.setCurrentUserId( 0 );
                    task.setCurrentRoleId( o.production_owner_role_id );

                    // apply any role override instruction specified at the obligation level
                    setObligationOverrideRoleAndUser(scheduleId, o, task);

                    task.setExpectedStartDate( outputEntry.dist1_dt );
                    task.setExpectedEndDate( outputEntry.dist2_dt );
                    // Overdue notification for custom delivery follows the obligation's delivery
                    // setting, as for email.
                    task.setAutoNotification( isNotifyOverdueDelivery(o) );

                    if(isMISEnabled) {
                        task.setMISEventActivity( true );
                        task.setMISEventId(misEventActivityId);
                        hasMISEventActivity = true;
                    }

                    // buffer task and its dependencies
                    bufferTask(task, o.obligation_id, outputEntry.output_id);

                    // attach this task to the gen OR final sign off task
                    if(("REQUIRED".equals(outputEntry.sign_off_type_cd)|| "SEMI-AUTO".equals(outputEntry.sign_off_type_cd)) && outputEntry.so_task_ids.size() > 0) {
                        HashMap<String, TaskGenSignOffData> endSignOffMap = outputEntry.so_task_ids.get(outputEntry.so_task_ids.size()-1);
                        Iterator<TaskGenSignOffData> endSignOffIt = endSignOffMap.values().iterator();
                        while(endSignOffIt.hasNext()) {
                            TaskGenSignOffData endSignOff = endSignOffIt.next();
                            bufferTaskDependency(endSignOff.getTaskId(), distTaskId);
                        }
                    } else {
                        bufferTaskDependency(outputEntry.gen_task_id, distTaskId);
                    }

                    // Set the report distribution dependency tasks - for use by later tasks that require a complete report
                    endTasks.add(distTaskId);

                } else if (outputEntry.delivery_method_cd.equalsIgnoreCase("CopyFile")) {

                    final int taskType = 17;

                    // CopyFile delivery makes one task of type 17, with an action built from the
                    // parsed copy-file options and the output entry.
                    int distTaskId = getNextTaskId();
                    outputEntry.dist_task_ids.add(distTaskId);
                    task.setCompId(distTaskId);
                    task.setTaskDescription(getTaskDescription(o, o.reportEntityValues, getRepDefName(o.report_definition_id), taskType, outputEntry.output_format_index));

                    task.setTaskType(taskType);

                    String sTaskAction;
                    CopyFileDeliveryOptions copyFileOptions = new CopyFileDeliveryOptions(outputEntry.deliveryOptionsXML);
                    sTaskAction =  getCopyFileDeliveryTaskAction(o, copyFileOptions, outputEntry);
                    task.setAction(sTaskAction);
                    task.setTaskEntityList(getEnityTaskListAsDTOs(tid, task.getCompId(), wfUserId, o.reportEntityValues));

                    // set its format here in case it is assigned from this task
                    task.setOutputFormatCode(outputEntry.output_format_cd);

                    // get the role for the production owner
                    task.setCurrentUserId( 0 );
                    task.setCurrentRoleId( o.production_owner_role_id );

                    // apply any role override instruction specified at the obligation level
                    setObligationOverrideRoleAndUser(scheduleId, o, task);

                    task.setExpectedStartDate( outputEntry.dist1_dt );
                    task.setExpectedEndDate( outputEntry.dist2_dt );
                    task.setAutoNotification( isNotifyOverdueDelivery(o) );

                    if(isMISEnabled) {
                        task.setMISEventActivity( true );
                        task.setMISEventId(misEventActivityId);
                        hasMISEventActivity = true;
                    }

                    // buffer task and its dependencies
                    bufferTask(task, o.obligation_id, outputEntry.output_id);

                    // attach this task to the gen OR final sign off task
                    if(("REQUIRED".equals(outputEntry.sign_off_type_cd)|| "SEMI-AUTO".equals(outputEntry.sign_off_type_cd)) && outputEntry.so_task_ids.size() > 0) {
                        HashMap<String, TaskGenSignOffData> endSignOffMap = outputEntry.so_task_ids.get(outputEntry.so_task_ids.size()-1);
                        Iterator<TaskGenSignOffData> endSignOffIt = endSignOffMap.values().iterator();
                        while(endSignOffIt.hasNext()) {
                            TaskGenSignOffData endSignOff = endSignOffIt.next();
                            bufferTaskDependency(endSignOff.getTaskId(), distTaskId);
                        }
                    } else {
                        bufferTaskDependency(outputEntry.gen_task_id, distTaskId);
                    }

                    // Set the report distribution dependency tasks - for use by later tasks that require a complete report
                    endTasks.add(distTaskId);
                }
            } else {
                //If no delivery is required, then the last task is either the final sign off OR the generate task
                if(("REQUIRED".equals(outputEntry.sign_off_type_cd)|| "SEMI-AUTO".equals(outputEntry.sign_off_type_cd)) && outputEntry.so_task_ids.size() > 0) {
                    // With no delivery code, the chain ends at the last sign off tier when sign
                    // off applies and tiers exist, otherwise at the generation task. For example,
                    // an entry with sign off REQUIRED and two tiers contributes the second-tier
                    // task ids.
                    HashMap<String, TaskGenSignOffData> endSignOffMap = outputEntry.so_task_ids.get(outputEntry.so_task_ids.size()-1);
                    Iterator<TaskGenSignOffData> endSignOffIt = endSignOffMap.values().iterator();
                    while(endSignOffIt.hasNext()) {
                        TaskGenSignOffData endSignOff = endSignOffIt.next();
                        endTasks.add(endSignOff.getTaskId());
                    }
                } else {
                    endTasks.add(outputEntry.gen_task_id);
                }
            }
        }

        // buffer the MIS event activity when tasks reference it
        if ( isMISEnabled && hasMISEventActivity ) {
            // The obligation's MIS event is buffered once, after all its tasks, and only if at
            // least one task was given its id.
            bufferMISEventActivity(misEventActivityDTO);
        }

        // This second loop runs after every entry has its generation and distribution ids and
        // pendingSignOffTasks is complete. For a GENPENDING entry, its generation task waits for
        // every last-tier sign off task of the obligation; for DELIVPENDING, each of its
        // distribution tasks waits instead. For example, with entry A (REQUIRED, last tier task
        // 12) and entry B (GENPENDING, generation task 15), task 15 gains parent 12.
        for (TaskObligationOutputEntry outputEntry:o.outputEntries) {
        	if("GENPENDING".equals(outputEntry.sign_off_type_cd)) {
        		// Add link from pending signoff task to gen task after current obligation output task
        		for(Integer trailingSOTaskId:pendingSignOffTasks ){
        			bufferTaskDependency(trailingSOTaskId, outputEntry.gen_task_id);
        		}
        	} else if("DELIVPENDING".equals(outputEntry.sign_off_type_cd)) {
        		// Add link from pending signoff task to distribution task after current obligation output task
        		for(Integer trailingSOTaskId:pendingSignOffTasks ){
        			// Every distribution id of the DELIVPENDING entry, including a shared package
        			// task, waits for every pending sign off task.
        			for(Integer distTaskId:outputEntry.dist_task_ids){
        				bufferTaskDependency(trailingSOTaskId, distTaskId);
        			}
        		}
        	}
        }
        // Returns the last task of every output entry, possibly with repeats from package tasks.
        // An obligation with no output entries returns an empty list.
        return endTasks;
    }

    /**
     * Save the packaged document associated information for this schedule.
     *
     * @throws VermilionFatalException
     */
    protected void savePackagedDocuments() throws VermilionFatalException {
        // Records are inserted in the order they were collected, with one insertPackagedDocument
        // call each, and an empty list inserts nothing. createTasksForSchedule calls this after
        // saveBufferedTasks.
        for (TaskGenPackagedDocument packagedDocument : lstPackagedDocuments) {
            insertPackagedDocument(packagedDocument.getPackageDefinitionId(),
                    packagedDocument.getObligationId(),
                    packagedDocument.getObligationOutputId(),
                    packagedDocument.getScheduleId(),
                    packagedDocument.getTaskId(),
                    packagedDocument.getPackageDocStatusCd(),
                    packagedDocument.getDeliveryCount(),
                    packagedDocument.getModifiedbyId());
        }
    }

    //---------------------------------------------------------------------------
    /**
     * Builds the datasource tasks (data, preview, wait for resource and sign off)
     * and their dependencies for the schedule
     *
     * @param scheduleId
     * <code>int</code> schedule id
     * @param hmpUniqueDSTs
     * <code>HashMap</code> of unique dst ids to <code>ArrayList</code> of <code>TaskGenDSTDetails</code>
     * @param hmpObligations
     * <code>HashMap</code> of <code>Integer</code> obligation id to <code>TaskGenObligation</code>
     * @param asAtDate
     * <code>Date</code> to generate tasks for
     * @param userId
     * <code>int</code> context user id to create the tasks with
     * @param clientHost
     * <code>String</code> context client host to create the tasks with
     * @param clientIPAddr
     * <code>String</code> context client ip address to create the tasks with
     * @param strBusinessCalendar
     * <code>String</code> default business calendar for this schedule
     * @param escalationRules
     * <code>long</code> default escalation rules for this schedule
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    protected void createReportDataTasks(int scheduleId, HashMap<String,ArrayList<TaskGenDSTDetails>> hmpUniqueDSTs, HashMap<Integer, TaskGenObligation> hmpObligations, Date asAtDate,
                                                    int userId, String clientHost, String clientIPAddr, String strBusinessCalendar, long escalationRules)
                                                  throws VermilionNonFatalException, VermilionFatalException
    {

     // The workflow polling interval is read once. Later, a waitForInterval shorter than it is
     // reset to zero seconds.
     int wfPollingIntervalSecs = WaitForResourceHelper.getWfPollingInterval(tid);
    
    // set a user_id for the automated data functionality - this is needed at several points below
     int wfUserId = getTenantWorkflowUser(tid);

     // The schedule owner's role is the fallback assignee whenever a datasource has no role of its
     // own or a role group cannot be resolved.
     int schedOwnerRoleId = getScheduleOwner(scheduleId);

     // Dependencies are collected as parent,child keys in a set, so the same link found through
     // several obligations or rules is buffered only once, at the end of this method.
     HashSet<String> hstTaskDeps = new HashSet<String>();

        // *****************************************************************
        // 1) Allocate task ids for the unique datasource tasks
        // 2) Set the dependencies to the report generation tasks
        // 3) Create and buffer the tasks and their dependencies to prior tasks
        // *****************************************************************

        int misEventActivityId = 0;
        // The MIS id, its DTO and hasMISEventActivity are shared by all datasources in step 3 and
        // refilled for each one that needs an MIS event.
        MISEventActivityDTO misEventActivityDTO = null;
        boolean hasMISEventActivity = false;

        TaskData task = null;

        //%%%%%%%%%%%
        // STEP 1 Ids & reusable tasks
        //%%%%%%%%%%%

        logManager.debug("[createReportDataTasks] STEP 1: scheduleID = " + scheduleId);
        // Each unique datasource key maps to a list holding one instance per obligation that uses
        // it. All generating instances in a list end up sharing one set of task ids.
        Iterator<String> dstKeyIt = hmpUniqueDSTs.keySet().iterator();
        while(dstKeyIt.hasNext()){
            String iDSInstId = dstKeyIt.next();
            ArrayList<TaskGenDSTDetails> alDSTInst = hmpUniqueDSTs.get(iDSInstId);
            logManager.debug("[createReportDataTasks] STEP 2: iDSInstId = " + iDSInstId);
            Iterator<TaskGenDSTDetails> instIt = alDSTInst.iterator();
            TaskGenDSTDetails dstFirst = null;
            while(instIt.hasNext()){
                TaskGenDSTDetails dstInst = instIt.next();
                TaskGenObligation oTmp = hmpObligations.get(Integer.valueOf(""+dstInst.obligation_id));
                // An instance is switched off when isExcludedDS says so, or when its obligation's
                // skipQuarterEndDates property is Y and asAtDate is a quarter end. Switched-off
                // instances get task_id -1 and no sign off ids.
                if(isExcludedDS(oTmp, dstInst)){
                    dstInst.generate_task_fg = 0;
                }
                if( "Y".equalsIgnoreCase(getSubstitutedObligationNotesProperty(oTmp, "skipQuarterEndDates", scheduleId))) {
                    if(isQuarterEnd(asAtDate))
                        dstInst.generate_task_fg = 0;
                }
                if(dstInst.generate_task_fg == 1){
                    // The first generating instance allocates the ids. A data task is always
                    // allocated. With the preview flag set, a post-data preview is allocated when
                    // sign off is also required, and a pre-entry preview for data source types 3
                    // and 4 when preEntryPreviewRequired is Y.
                    if(dstFirst == null){
                        // First instance; subsequent data instances (for
                        //   different obligations) share its tasks
                        dstFirst = dstInst;
                        dstInst.task_id = getNextTaskId();
                        if ( dstInst.generate_preview_fg == 1 ) {
                        // Preview task needed after the data task but before sign off
                            if ( dstInst.sign_off_required_fg == 1 ) {
                                dstInst.gp_task_id = getNextTaskId();
                            }
                            //if manual & preview, then a preview task is also created before data entry
                            if((dstInst.data_source_type_cd == 3 || dstInst.data_source_type_cd == 4) && "Y".equalsIgnoreCase(getSubstitutedDatasourceNotesProperty(dstInst, "preEntryPreviewRequired", scheduleId))){    
                                dstInst.pre_entry_gp_task_id = getNextTaskId();
                            }
                        }
                        // Every sign off in every tier gets its task id now, before step 3 builds
                        // the tasks, so links between tiers can be recorded here. The link from
                        // the data or preview task to the first tier is added in step 3.
                        if(dstInst.sign_off_required_fg == 1){
                                // There will be a task for each sign off here
                                List<HashMap<String, TaskGenSignOffData>> soRoleMaps = dstInst.so_task_ids;
                                for(int i = 0; i < soRoleMaps.size();i++){
                                    HashMap<String, TaskGenSignOffData> soRoleMap = soRoleMaps.get(i);
                                    Iterator<TaskGenSignOffData> roleIt = soRoleMap.values().iterator();
                                    while(roleIt.hasNext()){
                                        TaskGenSignOffData signOff = roleIt.next();
                                        // Get a task id for the sign off task
                                        signOff.setTaskId(getNextTaskId());
                                        if(i > 0){
                                            // Now add dependencies to the previous tier sign off tasks
                                            HashMap<String, TaskGenSignOffData> prevSoRoleMap = soRoleMaps.get(i-1);
                                            Iterator<TaskGenSignOffData> prevRoleIt = prevSoRoleMap.values().iterator();
                                            while(prevRoleIt.hasNext()){
                                                TaskGenSignOffData prevSignOff = prevRoleIt.next(); // should be only one per tier
                                                hstTaskDeps.add(getTaskDepKey(prevSignOff.getTaskId(), signOff.getTaskId()));
                                            }
                                        }
                                    }
                                }
                        }
                    } else {
                        // set the first instance data task_id
                        dstInst.task_id = dstFirst.task_id; 
                        // Later instances share the first instance's data task id and the same
                        // sign off list object, so ids written into that list are visible through
                        // every instance.
                        dstInst.so_task_ids = dstFirst.so_task_ids;
                    }
                } else {
                    // -1 and null mark an instance that produces no tasks.
                    dstInst.task_id = -1;
                    dstInst.so_task_ids = null;
                }
            }
        }

        //%%%%%%%%%%%
        // STEP 2: Set Dependencies - note that later steps will update taskData objects with ids from here.
        //%%%%%%%%%%%

        // The report generation of each obligation depends on all its datasource tasks
        Iterator<Integer> obligationIt = hmpObligations.keySet().iterator();
        // Step 2 makes each obligation's report generation tasks wait for the last task of each of
        // its report datasources, then passes a child id on to the datasources those depend on.
        while(obligationIt.hasNext()){
            Integer iObId = obligationIt.next();
            TaskGenObligation o = hmpObligations.get(iObId);

            Iterator<Integer> reportDstIt = o.reportDSTInstances.keySet().iterator();
            while(reportDstIt.hasNext()){
                Integer iCompId = reportDstIt.next();
                TaskGenReportDSTDetails rdd = o.reportDSTInstances.get(iCompId);
                // The instance examined is the one keyed by initial_dst_id in the report
                // datasource's instance map.
                TaskGenDSTDetails dd = rdd.DSInstances.get(new Integer(rdd.initial_dst_id));

                // default to the obligation's generation tasks
                Integer [] dependentTaskIds = o.getGenTaskIds();
                // Exclusion is checked again for this obligation's instance; an excluded instance
                // adds no links of its own.
                if(isExcludedDS(o, dd)){
                    dd.generate_task_fg = 0;
                }

                if(dd.generate_task_fg == 1){
                    //%%%%%%%%%
                    // set the primary dependency
                    //%%%%%%%%%
                    if( dd.so_task_ids != null && !dd.so_task_ids.isEmpty()){
                        // The datasource's last task is chosen in this order: every task of the
                        // last sign off tier, else the post-data preview, else the data task. Each
                        // one becomes a parent of every generation task id the obligation reports.
                        // For example, with generation tasks 50 and 51 and a data task 30 with no
                        // preview or sign off, the keys for 30 to 50 and 30 to 51 are added.
                        int iSOTasks = dd.so_task_ids.size();
                        HashMap<String, TaskGenSignOffData> soDeps = dd.so_task_ids.get(iSOTasks-1);
                        for(TaskGenSignOffData signOffData:soDeps.values()) {
                            for(int dependentTaskId:dependentTaskIds){
                                hstTaskDeps.add(getTaskDepKey(signOffData.getTaskId(), dependentTaskId));
                            }
                        }
                    }else if(dd.generate_preview_fg == 1 && dd.gp_task_id > 0 ){
                        for(int dependentTaskId:dependentTaskIds){
                            hstTaskDeps.add(getTaskDepKey(dd.gp_task_id, dependentTaskId));
                        }
                    } else {
                        for(int dependentTaskId:dependentTaskIds){
                            hstTaskDeps.add(getTaskDepKey(dd.task_id, dependentTaskId));
                        }
                    }

                    //%%%%%%%%%
                    // Datasources this one depends on are made dependencies of its first task
                    //%%%%%%%%%
                    if(dd.generate_preview_fg == 1 && dd.pre_entry_gp_task_id > 0){
                        // After linking, the datasource's first task becomes the child for the
                        // datasources this one depends on: the pre-entry preview if there is one,
                        // else the data task. When this instance generates no task,
                        // getDSDependencies receives the generation task ids unchanged.
                        dependentTaskIds = new Integer [] {dd.pre_entry_gp_task_id};
                    }else {
                        dependentTaskIds = new Integer [] {dd.task_id};
                    }
                }
                //%%%%%%
                // go through any/all dependent data instances...
                //%%%%%% 
                getDSDependencies(dd, hstTaskDeps, rdd.DSInstances, dependentTaskIds);
            }
        }

        //%%%%%%%%%%%%%%%%
        // STEP 3
        // Now create the data tasks
        //%%%%%%%%%%%%%%%%

        String sDstName;
        // Step 3 builds the tasks of each unique datasource from the first instance in its list,
        // using the ids allocated in step 1, on one TaskData that is reused for every task of that
        // datasource.
        dstKeyIt = hmpUniqueDSTs.keySet().iterator();
        while(dstKeyIt.hasNext()){
            String iDSInstId = dstKeyIt.next();
            ArrayList<TaskGenDSTDetails> alDSTInst = hmpUniqueDSTs.get(iDSInstId);
            // An empty instance list is skipped entirely.
            if(!alDSTInst.isEmpty()){

                // Only the first instance's generate_task_fg decides whether tasks are built; the
                // other instances contribute only their obligation ids.
                TaskGenDSTDetails dstInst  = alDSTInst.get(0);
                TaskGenObligation oTmp = hmpObligations.get(Integer.valueOf(""+dstInst.obligation_id));

                // flag set in STEP 1
                if(dstInst.generate_task_fg == 1){
                    // A fresh object per datasource. The user, host, address and escalation rules
                    // set here carry through every task built from it, including the wait, preview
                    // and sign off tasks.
                    task = new TaskData();

                    task.setScheduleId(scheduleId);
                    task.setUserId( userId);
                    task.setStrClientHost( clientHost);
                    task.setStrClientIPAddress( clientIPAddr);
                    task.setEscalationRules(escalationRules);

                    // add access lists for all obligation instances
                    HashSet<Integer> hstObs = new HashSet<Integer>();
                    // Every obligation that uses this datasource is collected, and each task of
                    // the datasource is buffered with that set.
                    Iterator<TaskGenDSTDetails> dstInstIt  = alDSTInst.iterator();
                    while(dstInstIt.hasNext()){
                        TaskGenDSTDetails dstTemp = dstInstIt.next();
                        hstObs.add(new Integer(dstTemp.obligation_id));
                    }

                    // The pre-entry preview is built first, as type 13, with data1_dt as both
                    // start and end. It is made a parent of the data task, so the preview comes
                    // before data capture.
                    if(  dstInst.generate_preview_fg == 1 && dstInst.pre_entry_gp_task_id > 0 ){
                        task.setCompId(dstInst.pre_entry_gp_task_id);
                        task.setTaskStatus(1);
                        // The suffix - Before Data Entry separates its description from that of
                        // the post-data preview, which has the same type 13.
                        task.setTaskDescription(getTaskDescription(oTmp, dstInst.dstEntityValues, getDSTName(dstInst.dst_id), 13) + " - Before Data Entry");
                        task.setTaskType(13);
                        task.setAutoNotification( false );
                        task.setCurrentUserId(0);
                        // Its role is the datasource role, or the schedule owner when getDSTRole
                        // returns -1. A previewRoleGroup property that resolves to a positive id
                        // overrides that, and the datasource-level override is applied last.
                        int roleId = getDSTRole(dstInst.dst_id);
                        if(roleId == -1) {
                            task.setCurrentRoleId( schedOwnerRoleId );
                        }else {
                            task.setCurrentRoleId( roleId );
                        }

                        String wfRoleGroup = dstInst.getNotesPropertyValue("previewRoleGroup");
                        roleId = 0;
                        if((wfRoleGroup != null) && (wfRoleGroup.trim().length() > 0)) {
                            wfRoleGroup = getSubstitutedValue(oTmp, dstInst, wfRoleGroup, "whilst collecting previewRoleGroup information (createReportDataTasks)...");
                            roleId = getRoleId(wfRoleGroup.trim());
                            if(roleId > 0) {
                                task.setCurrentRoleId(roleId);
                            } else {
                                errorLog( "Did not recognise the obligation previewRoleGroup=" +wfRoleGroup , scheduleId);
                                logManager.warn("Did not recognise previewRoleGroup=" +wfRoleGroup );
                            }
                        }

                        setDatasourceOverrideRoleAndUser(scheduleId, oTmp, dstInst, task);
                        // The action comes from genPreviewTaskAction with the flags false and
                        // true; the post-data preview and the sign off tasks call it with other
                        // flag pairs.
                        task.setAction( genPreviewTaskAction(dstInst, false, true));
                        task.setTaskEntityList(getEnityTaskListAsDTOs(tid, task.getCompId(), wfUserId, dstInst.dstEntityValues));
                        task.setExpectedStartDate(dstInst.data1_dt);
                        task.setExpectedEndDate(dstInst.data1_dt);
                        task.setNotes("");

                        // Now buffer the task and its dependencies
                        bufferTask(task, hstObs);
                        bufferTaskDependency(dstInst.pre_entry_gp_task_id, dstInst.task_id);
                    }

                    int taskType = 0;

                    // Now set the task id
                    task.setCompId(dstInst.task_id);

                    //now just create the one task
                    sDstName = getDSTName(dstInst.dst_id);
                    // The data task type follows the data source type code: 2 gives task type 3, 3
                    // gives 1, 4 gives 8, and any other code leaves type 0. For example, a
                    // datasource with code 3 produces a task of type 1, which may take the
                    // datasource role below.
                    switch(dstInst.data_source_type_cd){
                                case 2: taskType = 3; break;
                                case 3: taskType = 1; break;
                                case 4: taskType = 8; break;
                                default: break;
                    }

                    task.setTaskDescription(getTaskDescription(oTmp, dstInst.dstEntityValues, sDstName, taskType));
                    task.setTaskType( taskType);

                    task.setAutoNotification( false );

                    task.setCurrentUserId(0);
                    //Filter related tasks do not use the dst role but default to the schedule owner instead
                    // unless overridden using workflowRoleGroup
                    String wfRoleGroup = dstInst.getNotesPropertyValue("workflowRoleGroup");
                    // The substituted workflowRoleGroup is resolved first; an unknown name is
                    // logged and then treated as absent.
                    int roleId = 0;
                    if((wfRoleGroup != null) && (wfRoleGroup.trim().length() > 0)) {
                        wfRoleGroup = getSubstitutedValue(oTmp, dstInst, wfRoleGroup, "getting workflowRoleGroup for datasource " + dstInst.dst_nm);
                        roleId = getRoleId(wfRoleGroup.trim());
                        if(roleId <= 0){
                            errorLog( "Did not recognise the obligation workflowRoleGroup=" +wfRoleGroup , scheduleId);
                            logManager.warn("Did not recognise workflowRoleGroup=" +wfRoleGroup);
                        }
                    }
                    // For task types 8 and 1 the order is role group, then datasource role, then
                    // schedule owner. For other types it is role group, then schedule owner, and
                    // the datasource role is not used. setDatasourceOverrideRoleAndUser can still
                    // replace the result.
                    if(taskType ==  8 || taskType == 1){
                        if(roleId <= 0){
                            roleId = getDSTRole(dstInst.dst_id);
                            if(roleId <= 0) {
                                task.setCurrentRoleId( schedOwnerRoleId );
                            } else {
                                task.setCurrentRoleId( roleId );
                            }
                        } else {
                            task.setCurrentRoleId(roleId);
                        }
                    } else {
                        // If overridden
                        if(roleId <= 0) {
                            task.setCurrentRoleId( schedOwnerRoleId );
                        } else {
                            task.setCurrentRoleId(roleId);
                        }
                    }
                    setDatasourceOverrideRoleAndUser(scheduleId, oTmp, dstInst, task);

                    task.setTaskStatus(1);
                    
                    // The data window runs from data1_dt to data2_dt, and the action comes from
                    // getDataTaskAction for the instance.
                    task.setExpectedStartDate(dstInst.data1_dt);
                    task.setExpectedEndDate(dstInst.data2_dt);
                    task.setNotes( "");
                    task.setAction(getDataTaskAction(dstInst));
                    // Entity lists are built with the task's current id, which is why each task
                    // variant below rebuilds the list after changing the id.
                    task.setTaskEntityList(getEnityTaskListAsDTOs(tid, task.getCompId(), wfUserId, dstInst.dstEntityValues));

                    // Create the MIS event activity for data tasks without sign off
                    if (isMISEnabled && (taskType == 1 || taskType == 8 || taskType == 3) && dstInst.sign_off_required_fg != 1) {
                        // A data task without sign off carries its own MIS event, created with a
                        // new id and buffered at once. With sign off, the event is created later
                        // and carried by the sign off tasks.
                        String itemEntites = getEntitiesDescriptionForMIS(dstInst.dstEntityValues);
                        misEventActivityId = getNextMISId();
                        misEventActivityDTO = WFMISHelper.getDefaultMISEventActivityDTO(tid,
                                                        misEventActivityId,
                                                        getWorkFlowScheduleName(scheduleId),
                                                        asAtDate,
                                                        dstInst.dst_nm,
                                                        itemEntites,
                                                        false);
                        // pass MIS event activity to bufferer
                        bufferMISEventActivity(misEventActivityDTO);
                        task.setMISEventActivity( true );
                        task.setMISEventId(misEventActivityId);
                    }

                    // now buffer this task
                    bufferTask(task, hstObs);

                    //----------
                    // "WAIT FOR RESOURCE" task
                    //----------
                    String sWaitFor = getSubstitutedDatasourceNotesProperty(dstInst, "waitForResource", scheduleId);
                    // A missing waitForResource property counts as N. A wait task is then
                    // requested only by a datasource name ending in (WAITFOR) in any case, or by a
                    // Y property.
                    if (sWaitFor == null)
                           sWaitFor = "N";

                    logManager.debug("Task Generator task id = " + dstInst.task_id + " sDstName = " + sDstName + " sWaitFor = " + sWaitFor);

                    // if the name ends with (WAITFOR), then wait for resource is always required
                    if(sDstName.toUpperCase().endsWith("(WAITFOR)") || sWaitFor.equalsIgnoreCase("Y")){

                        // Wait tasks are made only for data task types 3, 8 and 1, so a type 0
                        // data task skips the block even when waiting is requested. The object
                        // becomes a type 16 task owned by the schedule owner, subject to the
                        // datasource override.
                        boolean createManualData = (taskType==8 || taskType == 1);

                        if((taskType==3 || createManualData) ) {
                            task.setTaskStatus(1);
                            task.setTaskDescription( getTaskDescription(oTmp, dstInst.dstEntityValues, getDSTName(dstInst.dst_id), 16) );
                            task.setTaskType( 16);
                            task.setCurrentUserId(0);
                            task.setCurrentRoleId( schedOwnerRoleId );
                            setDatasourceOverrideRoleAndUser(scheduleId, oTmp, dstInst, task);

                                // waitForType is substituted first. A missing value means DATA,
                                // and DATA, NO_WARNINGS and USER_ACTION need no further settings.
                                String waitForType = getSubstitutedValueForProperty(
                                		oTmp,
                                		dstInst,
                                		dstInst.getNotesPropertyValue("waitForType"),
                                		"getting waitForType property", 
                                		scheduleId, 
                                		false);
                                
                                String resourceFile = null;
                                String moveFolderPath = null;
                                Date waitForDate = null;
                                if(waitForType == null) {
                                    // Event based trigger, nothing to specify
                                    waitForType = "DATA";
                                } else if (waitForType.equals("DATA") || waitForType.equals("NO_WARNINGS") || waitForType.equals("USER_ACTION")) {
                                    // Event based trigger, nothing to specify

                                } else if (waitForType.equals("DATA_FILE") && taskType == 1) {
                                    // File based trigger to check
                                    String connectorType = dstInst.input_rst_connector_type;
                                    // DATA_FILE is accepted for task type 1 only when the output
                                    // record set equals the input, the input is a record set, and
                                    // that record set has a connector. Each failed check throws a
                                    // fatal exception, which stops the whole data pass.
                                    String connectorParser = dstInst.input_rst_connector_parser;
                                    resourceFile = dstInst.input_rst_connector_file;
                                    logManager.debug("resourceFile=" + resourceFile);
                                    
                                    if( dstInst.input_equals_output_fg != 1 ) {
                                        String msg = "Output=Input record set must be checked for dst [" + sDstName + "] with waitfortype [DATA_FILE]." ;
                                        logManager.error(msg);
                                        errorLog( msg ,scheduleId);
                                        throw new VermilionFatalException( msg, 17010);
                                    } else if(dstInst.input_rst_id == 0) {
                                        String msg = "Input must be a record set for dst [" + sDstName + "] with waitfortype [DATA_FILE]."  ;
                                        logManager.error(msg);
                                        errorLog( msg ,scheduleId);
                                        throw new VermilionFatalException(msg, 17010);
                                    }else if(dstInst.input_rst_connector_id == 0) {
                                        String msg = "Record set must have a connector for dst [" + sDstName + "] with waitfortype [DATA_FILE]."  ;
                                        logManager.error(msg);
                                        errorLog( msg ,scheduleId);
                                        throw new VermilionFatalException(msg, 17010);
                                    }else{

                                        // Check the file type is a VALID specifier
                                        if(connectorType == null || !(connectorType.equals("excel") ||connectorType.equals("csv") || connectorType.equals("xml") || connectorType.equals("custom"))) {
                                            // The connector type must be excel, csv, xml or
                                            // custom, matched with exact case; any other value, or
                                            // none, is fatal.
                                            String msg = "Invalid connector type ["+ connectorType +"] specified for dst [" + sDstName + "] with waitfortype [DATA_FILE].";
                                            logManager.error(msg);
                                            errorLog( msg ,scheduleId);
                                            throw new VermilionFatalException(msg, 17010);
                                        } else if( connectorType.equals("custom")) {
                                            // the custom parser may supply a variable file path
                                            try {
                                                // A custom connector's parser class is loaded
                                                // through the tenant's custom class helper. If the
                                                // parser reports a variable path, the file path is
                                                // taken from it, given the connector details and one
                                                // parameter record per datasource entity.
                                                Class customFileParser = null;
                                                logManager.debug("Loading custom parser "+ connectorParser + " using custom class loader.");
                                                CustomClassHelper classHelper = CustomClassHelper.getInstance(tid);
                                                customFileParser = classHelper.loadCustomParserClass(connectorParser);
                                                // The parser is created with its no-argument
                                                // constructor through reflection. Any failure in
                                                // loading, creating or asking it becomes a fatal
                                                // exception naming the parser.
                                                CustomParser genericFileParser = (CustomParser)customFileParser.newInstance();
                                                if(genericFileParser.hasVariablePath()) {
                                                    ConnectorKeyInfoData conData = null;
                                                    String connectorId = Integer.toString(dstInst.input_rst_connector_id);
                                                    try {
                                                        ViewConnectorListData conInfo = DgsBD.getConnectorDetails(tid, connectorId);
                                                        conData = conInfo.getConnectorKeyInfoData();
                                                    } catch (Exception ex) {
                                                        // A failure reading the connector details is thrown
                                                        // as fatal here, then caught by the outer catch and
                                                        // reported again as a parser failure.
                                                        String msg = "Exception retrieving connector info for connector id [" + connectorId + "]. Exception msg = " + ex.getMessage();
                                                        logManager.error(msg);
                                                        errorLog( msg ,scheduleId);
                                                        throw new VermilionFatalException(msg, 17010);
                                                    }
                                                    ConnectorInfo connectionInfo = new ConnectorInfo(tid, conData);

                                                    // pass the datasource entity values as parameters
                                                    Integer userID = CoreBD.getUserIdByUserType(tid, UserConstants.USER_TYPE_WFENGINE);
                                                    // The parameter list is created for the user of the
                                                    // workflow engine user type, not for the context
                                                    // user.
                                                    ParameterList parameterList = new ParameterList(tid, userID.intValue());
                                                    Iterator<Integer> iter = dstInst.dstEntityValues.keySet().iterator();
                                                    while(iter.hasNext()){
                                                        int entityId = iter.next().intValue();
                                                        // Each datasource entity id and its row id become
                                                        // one parameter record.
                                                        int entityRowId = dstInst.dstEntityValues.get(new Integer(entityId)).intValue();
                                                        ParameterRecord parameterRecord = new ParameterRecord(tid, entityId, entityRowId);
                                                        parameterList.addParameterRecord(parameterRecord);
                                                    }

                                                    resourceFile = genericFileParser.getFilePath(connectionInfo, parameterList);
                                                }
                                            } catch (Exception ex) {
                                                String msg = "Exception creating custom parser for [" + connectorParser + "]. Exception msg = " + ex.getMessage();
                                                logManager.error(msg);
                                                errorLog( msg ,scheduleId);
                                                throw new VermilionFatalException(msg, 17010);
                                            }
                                        }
                                        // The resulting path, either the static connector file or
                                        // the parser's path, is substituted with obligation and
                                        // datasource values and then parsed in the obligation's
                                        // report output language.
                                        resourceFile = ComponentUtility.parseText(tid, getSubstitutedValueForProperty
                                                (oTmp, dstInst, resourceFile,
                                                        "getting DATA_FILE waitForType property", scheduleId, false),
                                                oTmp.report_output_lang);

                                    }
                                } else if(waitForType.equals("DATA_FILE") && taskType != 1) {
                                    // DATA_FILE on any task type other than 1 is rejected as
                                    // fatal.
                                    String msg = "The waitfortype [DATA_FILE] is invalid on manual/filter dst ["+ sDstName + "]";
                                    logManager.error(msg);
                                    errorLog( msg ,scheduleId);
                                    throw new VermilionFatalException(msg, 17010);
                                } else if(waitForType.startsWith("MANAGED_FILE_MOVE")) {
                                    // File based trigger to check; format MANAGED_FILE_MOVE:file:moveFolder

                                    int seperatorIndex = waitForType.indexOf(":");
                                    int lastSeperatorIndex = waitForType.lastIndexOf(":");
                                    if(seperatorIndex == -1 || seperatorIndex == waitForType.length() - 1) {
                                        String msg = "File & folder to move is not specified for MANAGED_FILE_MOVE waitForType property of dst ["+ sDstName + "]. ";
                                        logManager.error(msg);
                                        errorLog( msg ,scheduleId);
                                        throw new VermilionFatalException(msg, 17010);
                                    }
                                    if(lastSeperatorIndex == -1 || seperatorIndex == lastSeperatorIndex) {
                                        String msg = "Folder to move is not specified for MANAGED_FILE_MOVE waitForType property of dst ["+ sDstName + "]. ";
                                        logManager.error(msg);
                                        errorLog( msg ,scheduleId);
                                        throw new VermilionFatalException(msg, 17010);
                                    }
                                    resourceFile = waitForType.substring(seperatorIndex + 1, lastSeperatorIndex);
                                    moveFolderPath = waitForType.substring(lastSeperatorIndex + 1);
                                    logManager.debug("Managed file = " + resourceFile);
                                    logManager.debug("Managed file move folder = " + moveFolderPath);
                                    // Both parts are parsed in the obligation's report output
                                    // language, and each must resolve to a full path through
                                    // WaitForResourceHelper or the run fails. The resolved paths
                                    // serve only as this check; the action receives the parsed
                                    // values.
                                    resourceFile = ComponentUtility.parseText(tid, resourceFile, oTmp.report_output_lang);
                                    moveFolderPath = ComponentUtility.parseText(tid, moveFolderPath, oTmp.report_output_lang);
                                    logManager.debug("Managed file after sub = " + resourceFile);
                                    logManager.debug("Managed file after sub = " + moveFolderPath);
                                    // The code is reduced to the bare type name before it is
                                    // stored on the task and passed to the action builder.
                                    waitForType = "MANAGED_FILE_MOVE";
                                    String fullPath =  WaitForResourceHelper.getFullPathForManagedFile(tid, resourceFile, sDstName);
                                    if(fullPath == null) {
                                        String msg = "Invalid managed file folder specified for MANAGED_FILE_MOVE waitForType property of dst ["+ sDstName + "]. ";
                                        logManager.error(msg);
                                        errorLog( msg ,scheduleId);
                                        throw new VermilionFatalException(msg, 17010);
                                    }
                                    String moveFolderFullPath =  WaitForResourceHelper.getFullPathForManagedFileMove(tid, moveFolderPath, 0, sDstName);
                                    if(moveFolderFullPath == null) {
                                         String msg = "Invalid managed file move folder specified for MANAGED_FILE_MOVE waitForType property of dst ["+ sDstName + "]. ";
                                         logManager.error(msg);
                                         errorLog( msg ,scheduleId);
                                         throw new VermilionFatalException(msg, 17010);
                                     }

                                } else if(waitForType.startsWith("MANAGED_FILE")) {
                                    // File based trigger to check; format MANAGED_FILE:file

                                    int seperatorIndex = waitForType.indexOf(":");
                                    if(seperatorIndex == -1 || seperatorIndex == waitForType.length() - 1) {
                                        String msg = "File not specified for MANAGED_FILE waitForType property of dst ["+ sDstName + "]. ";
                                        logManager.error(msg);
                                        errorLog( msg ,scheduleId);
                                        throw new VermilionFatalException(msg, 17010);
                                    }
                                    resourceFile = waitForType.substring(seperatorIndex + 1);
                                    logManager.debug("Managed file = " + resourceFile);
                                    resourceFile = ComponentUtility.parseText(tid, resourceFile, oTmp.report_output_lang);
                                    logManager.debug("Managed file after sub = " + resourceFile);
                                    waitForType = "MANAGED_FILE";
                                    String fullPath =  WaitForResourceHelper.getFullPathForManagedFile(tid, resourceFile, sDstName);
                                    if(fullPath == null) {
                                         String msg = "Invalid managed file folder specified for MANAGED_FILE waitForType property of dst ["+ sDstName + "]. ";
                                         logManager.error(msg);
                                         errorLog( msg ,scheduleId);
                                         throw new VermilionFatalException(msg, 17010);
                                     }
                                } else if(waitForType.startsWith("DATE")) {
                                    // Date based trigger; format DATE:formula

                                    int seperatorIndex = waitForType.indexOf(":");
                                    if(seperatorIndex == -1 || seperatorIndex == waitForType.length()) {
                                        String msg = "Date formula not specified for [" + waitForType + "] waitForType property of dst ["+ sDstName + "]";
                                        logManager.error(msg);
                                        errorLog( msg ,scheduleId);
                                        throw new VermilionFatalException(msg, 17010);
                                    }
                                     String waitForDateFormula = waitForType.substring(seperatorIndex + 1);
                                     if(!VRMBusinessCalendar.isValidFormula(tid, waitForDateFormula, true)) {
                                         String msg = "Invalid date formula [" + waitForDateFormula + "] specified for [" + waitForType + "] waitForType property of dst ["+ sDstName + "]";
                                         logManager.error(msg);
                                         errorLog( msg ,scheduleId);
                                         throw new VermilionFatalException(msg, 17010);
                                     }
                                     waitForType = "DATE";
                                     waitForDate = VRMBusinessCalendar.getNewDate(tid, strBusinessCalendar, asAtDate, waitForDateFormula);
                                     logManager.debug("wait for date = " + waitForDate + " asAtDate = " + asAtDate + " waitForDateFormula = " + waitForDateFormula);
                                } else {
                                    // invalid value specified for property
                                    String msg = "Invalid value for property waitForType specified.";
                                    logManager.error(msg);
                                    errorLog( msg ,scheduleId);
                                    throw new VermilionFatalException(msg, 0);
                                }

                                // waitForInterval is read in seconds. A missing value means 0, a
                                // value below the polling interval is set to 0, and a value that
                                // is not a whole number is fatal. For example, with a 60 second
                                // polling interval, 30 becomes 0 and 120 stays 120.
                                int waitForIntSecs = 0;
                                try {
                                    String waitForIntervalSecs = getSubstitutedDatasourceNotesProperty(dstInst, "waitForInterval", scheduleId );

                                    if(waitForIntervalSecs != null) {
                                            waitForIntSecs = Integer.parseInt(waitForIntervalSecs);
                                    }
                                    // If the interval is less than the polling interval then set the interval to zero.
                                    if( waitForIntSecs < wfPollingIntervalSecs ) {
                                        waitForIntSecs = 0;
                                    }
                                } catch( Exception e) {
                                    String msg = "Invalid value for property waitForInterval specified for dst [" + sDstName + "].";
                                    logManager.error(msg);
                                    errorLog( msg ,scheduleId);
                                    throw new VermilionFatalException(msg, 0);
                                }
        logManager.debug("VRSStandardTaskGen=" + waitForIntSecs);
                                // The action packs the wait type, interval, file, move folder and
                                // date, and the type code is also stored on the task. USER_ACTION
                                // waits never send overdue notifications, while the others follow
                                // isNotifyOverdueWait.
                                task.setAction(getWaitForResourceAction(dstInst, waitForType, waitForIntSecs, resourceFile, moveFolderPath, waitForDate));
                                task.setWaitForTypeCd( waitForType);
                                if( waitForType.equals("USER_ACTION")) {
                                    task.setAutoNotification( false );
                                } else {
                                    task.setAutoNotification( isNotifyOverdueWait(dstInst) );
                                }

                            // For type 3 the wait task gets a new id, uses data1_dt as both start
                            // and end, and becomes a parent of the data task.
                            if(taskType == 3) {
                                logManager.debug("Start Create wait for data task for automatic dst :" + sDstName);
                                    int parentTaskId =  getNextTaskId();
                                    int childTaskId =  dstInst.task_id;
                                logManager.debug("VRSStandardTaskGen waitForType=" + task.getWaitForTypeCd());

                                    task.setCompId(parentTaskId);

                                    task.setTaskEntityList(getEnityTaskListAsDTOs(tid, task.getCompId(), wfUserId, dstInst.dstEntityValues));
                                    task.setExpectedStartDate(dstInst.data1_dt);
                                    task.setExpectedEndDate(dstInst.data1_dt);
                                    // The id is stored on the instance, so the datasource
                                    // dependency rules below attach incoming links to the wait
                                    // task rather than to the data task.
                                    dstInst.waitForResource_task_id = parentTaskId;
                                    // now buffer this task
                                    bufferTask(task, hstObs);
                                    bufferTaskDependency( parentTaskId, childTaskId);
                                logManager.debug("End Create wait for data task. parentTaskId="+ parentTaskId + " childTaskId=" + childTaskId);
                            } else {
                                logManager.debug("Start Create wait for data task for pre entry manual/filter dst :" + sDstName);
                                    // For types 8 and 1, the wait task precedes the pre-entry
                                    // preview when there is one, using gp1_dt as its dates.
                                    // Otherwise it precedes the data task, using data1_dt.
                                    int parentTaskId =  getNextTaskId();
                                    int childTaskId =  0;

                                    if(dstInst.pre_entry_gp_task_id > 0) {
                                        childTaskId =  dstInst.pre_entry_gp_task_id;
                                        task.setExpectedStartDate(dstInst.gp1_dt);
                                        task.setExpectedEndDate(dstInst.gp1_dt);
                                    } else {
                                        childTaskId =  dstInst.task_id;
                                        task.setExpectedStartDate(dstInst.data1_dt);
                                        task.setExpectedEndDate(dstInst.data1_dt);
                                    }
                                logManager.debug("VRSStandardTaskGen waitForType=" + task.getWaitForTypeCd());

                                    task.setCompId(parentTaskId);
                                    task.setTaskEntityList(getEnityTaskListAsDTOs(tid, task.getCompId(), wfUserId, dstInst.dstEntityValues));
                                    dstInst.waitForResource_task_id = parentTaskId;
                                    // now buffer this task
                                    bufferTask(task, hstObs);
                                    bufferTaskDependency( parentTaskId, childTaskId);
                                logManager.debug("End Create wait for data task. parentTaskId="+ parentTaskId + " childTaskId=" + childTaskId);

                            }

                            // reset the wait for type code as the task object is reused below
                            task.setWaitForTypeCd(null);
                        }
                    }

                            //----------
                            // GENERATE PREVIEW task & dependency
                            //----------
                            if(dstInst.generate_preview_fg == 1 && dstInst.gp_task_id > 0)
                            {
                                // The post-data preview, type 13, runs in the gp1_dt to gp2_dt
                                // window and is a child of the data task. It exists only when step
                                // 1 gave it an id, which needs both the preview and sign off
                                // flags.
                                task.setCompId(dstInst.gp_task_id);
                                task.setTaskEntityList(getEnityTaskListAsDTOs(tid, task.getCompId(), wfUserId, dstInst.dstEntityValues));
                                task.setTaskStatus(1);
                                task.setTaskDescription(getTaskDescription(oTmp, dstInst.dstEntityValues, getDSTName(dstInst.dst_id), 13));
                                task.setTaskType(13);
                                task.setAutoNotification( false );
                                task.setCurrentUserId( 0);

                                // Its default role follows the data task rule for types 8 and 1:
                                // the datasource role, or the schedule owner when getDSTRole
                                // returns -1. For other types it is the schedule owner.
                                // previewRoleGroup and the datasource override can replace it.
                                if (taskType == 8 || taskType == 1) {
                                    roleId = getDSTRole(dstInst.dst_id);
                                    if(roleId == -1) {
                                        task.setCurrentRoleId( schedOwnerRoleId);
                                    }else {
                                        task.setCurrentRoleId( roleId );
                                    }
                                } else {
                                    task.setCurrentRoleId( schedOwnerRoleId);
                                }

                                // get the role group, if specified then it overrides the role
                                wfRoleGroup = dstInst.getNotesPropertyValue("previewRoleGroup");
                                roleId = 0;
                                if((wfRoleGroup != null) && (wfRoleGroup.trim().length() > 0)) {
                                    wfRoleGroup = getSubstitutedValue(oTmp, dstInst, wfRoleGroup, 
                                    		"whilst collecting previewRoleGroup information " +
                                    		"(createReportDataTasks)...");
                                    roleId = getRoleId(wfRoleGroup.trim());
                                    if(roleId > 0) {
                                        task.setCurrentRoleId(roleId);
                                    } else {
                                        errorLog("Did not recognise the obligation previewRoleGroup=" + wfRoleGroup, scheduleId);
                                        logManager.warn("Did not recognise previewRoleGroup=" + wfRoleGroup);
                                    }
                                }

                                setDatasourceOverrideRoleAndUser(scheduleId, oTmp, dstInst, task);
                                task.setAction( genPreviewTaskAction(dstInst, true, false));
                                task.setTaskEntityList(getEnityTaskListAsDTOs(tid, task.getCompId(), wfUserId, dstInst.dstEntityValues));
                                task.setExpectedStartDate(dstInst.gp1_dt);
                                task.setExpectedEndDate(dstInst.gp2_dt);
                                // Now buffer the task and its dependencies
                                bufferTask(task, hstObs);
                                bufferTaskDependency(dstInst.task_id, dstInst.gp_task_id);
                            }

                            // Sign off tasks, type 2, are built tier by tier from the list filled
                            // in step 1, whose ids already exist and whose tier-to-tier links were
                            // added there. Only the first tier's link to the preview or data task
                            // is added here.
                            if(dstInst.sign_off_required_fg == 1){
                                Date soStartDate = dstInst.so1_dt;
                                Date nextSoStartDate = soStartDate;
                                // Each sign off tier is a separate map
                                Iterator<HashMap<String, TaskGenSignOffData>> soMapIt =  dstInst.so_task_ids.iterator();

                                // the result is not used; sign off dates start from so1_dt
                                VRMBusinessCalendar.isBusinessDateFormula(oTmp.requiredby_formula_nm);

                                // One action from genPreviewTaskAction, with both flags false, is
                                // shared by every sign off task of the datasource.
                                task.setAction( genPreviewTaskAction(dstInst, false, false));
                                boolean firstTier = true;

                                String itemEntities = null;
                                // With MIS enabled, a single event per datasource is prepared here
                                // and shared by all its sign off tasks; it is buffered after the
                                // last tier.
                                if (isMISEnabled) {
                                      itemEntities = getEntitiesDescriptionForMIS(dstInst.dstEntityValues);
                                      misEventActivityId = getNextMISId();
                                      misEventActivityDTO = WFMISHelper.getDefaultMISEventActivityDTO(tid,
                                                                         misEventActivityId,
                                                                         getWorkFlowScheduleName(scheduleId),
                                                                         asAtDate,
                                                                         dstInst.dst_nm,
                                                                         itemEntities,
                                                                         false);
                                }
                                // Tiers are visited in list order, and the first tier starts at
                                // so1_dt.
                                while(soMapIt.hasNext()){

                                    HashMap<String, TaskGenSignOffData> soMap = soMapIt.next();
                                    Iterator<TaskGenSignOffData> soRoleIt = soMap.values().iterator();
                                    while(soRoleIt.hasNext()){

                                        TaskGenSignOffData signOff = soRoleIt.next();

                                        // Each sign off task reuses the id allocated in step 1, so
                                        // the tier links already in hstTaskDeps point at it.
                                        task.setCompId(signOff.getTaskId());
                                        task.setTaskEntityList(getEnityTaskListAsDTOs(tid, task.getCompId(), wfUserId, dstInst.dstEntityValues));

                                        task.setTaskStatus(1);

                                        task.setTaskDescription(getTaskDescription(oTmp, dstInst.dstEntityValues, sDstName, 2));
                                        task.setTaskType( 2);
                                        task.setAutoNotification( false );

                                        // The assignee comes from the sign off data, replacing
                                        // whatever role the preview or wait task left on the
                                        // object.
                                        task.setCurrentRoleId( signOff.getRoleId() );
                                        task.setCurrentUserId( signOff.getUserId() );

                                        task.setExpectedStartDate( soStartDate );

                                        // End dates follow the same capped rule as report sign
                                        // offs: start plus the production interval in the business
                                        // calendar, no later than so2_dt. The next tier starts at
                                        // the latest end of the current one.
                                        Date soEndDate = VRMBusinessCalendar.addTimeInterval(tid, strBusinessCalendar,  soStartDate, signOff.getProductionInterval(), signOff.getProductionIntervalUnit());
                                        if(soEndDate.after(dstInst.so2_dt))
                                            soEndDate = dstInst.so2_dt;
                                        task.setExpectedEndDate( soEndDate );

                                        // This ensure that multiple review cycles do not overlap
                                        if(soEndDate.after(nextSoStartDate))
                                            nextSoStartDate = soEndDate;

                                        if (isMISEnabled) {
                                            hasMISEventActivity = true;
                                            task.setMISEventActivity( true );
                                            task.setMISEventId(misEventActivityId);
                                        }
                                        // now buffer this task
                                        bufferTask(task, hstObs);

                                        // Only the first tier gets a parent here: the post-data
                                        // preview if it exists, otherwise the data task.
                                        if(firstTier){
                                            // only for the first tier. For subsequent tiers, the depends are on the prior task
                                            // set the dependency on the preview or the data task
                                            if(dstInst.generate_preview_fg == 1 && dstInst.gp_task_id > 0){
                                                hstTaskDeps.add(getTaskDepKey(dstInst.gp_task_id, signOff.getTaskId()));
                                            } else {
                                                hstTaskDeps.add(getTaskDepKey(dstInst.task_id, signOff.getTaskId()));
                                            }
                                        }
                                    }
                                    soStartDate = nextSoStartDate;
                                    firstTier = false;
                                } // End of sign off tier
                                // The flag is cleared after buffering, so each datasource's sign
                                // off event is buffered at most once here.
                                if (isMISEnabled && hasMISEventActivity) {
                                    bufferMISEventActivity(misEventActivityDTO);
                                    hasMISEventActivity = false;
                                }
                            }
                            
                        // waitFor dependencies on other datasources
                        List<String> dependsOnDSTIds = getDSTDependency(dstInst);

                        // Each waitFor dependency string holds a datasource id and code separated
                        // by a comma. A match must have that id, matching entities, a generating
                        // first instance, and at least one obligation in common with this
                        // datasource. When nothing matches, the miss is written to the schedule
                        // error log.
                        Iterator<String> dependsOnDSTIdsIT = dependsOnDSTIds.iterator();
                        while(dependsOnDSTIdsIT.hasNext()) {
                            boolean foundDSTDependency = false;
                            String[] dependsOnDSTDetails = dependsOnDSTIdsIT.next().split(","); //[0] => datasource_id
                                                                                                //[1] => datasource_code
                            String dependsOnDSTId = dependsOnDSTDetails[0];
                            String dependsOnDSTCode = dependsOnDSTDetails[1];

                            // Only the first instance of each unique datasource is compared, since
                            // the generating instances share its task ids.
                            Iterator<ArrayList<TaskGenDSTDetails>> dstIt = hmpUniqueDSTs.values().iterator();
                            while(dstIt.hasNext()) {
                                    ArrayList<TaskGenDSTDetails> alDSTs = dstIt.next();
                                    if (alDSTs != null && alDSTs.size() > 0) {
                                            // Find dependant datasource
                                            TaskGenDSTDetails dstDependsOnInst  = alDSTs.get(0);
                                            if (dstDependsOnInst.dst_id == Integer.parseInt(dependsOnDSTId)) {
                                                // Check entity matching
                                                if (dstDependsOnEntityMatch(dstInst, dstDependsOnInst)) {

                                                    // Check at least one common obligation and that the dependant ds will generate a task
                                                    if (dstDependsOnInst.generate_task_fg == 1) {
                                                        // The common obligation test compares every
                                                        // obligation id of this datasource's instances with
                                                        // every one of the other's, and stops at the first
                                                        // match.
                                                        boolean commonObligationFound = false;
                                                        for (int i = 0; ((!commonObligationFound) && (i < alDSTInst.size())); i++) {
                                                                for (int j = 0; ((!commonObligationFound) && (j < alDSTs.size())); j++) {
                                                                        if (alDSTInst.get(i).obligation_id == alDSTs.get(j).obligation_id)
                                                                                commonObligationFound = true;
                                                                }
                                                        }
                                                        if (commonObligationFound) {
                                                            // The parent is the other datasource's last task:
                                                            // every last-tier sign off task, else its post-data
                                                            // preview, else its data task. The child is this
                                                            // datasource's first task: the wait task, else the
                                                            // pre-entry preview, else the data task. For
                                                            // example, if B waits on A, A's sign off ends in
                                                            // task 72, and B has wait task 80, the key for 72 to
                                                            // 80 is added.
                                                            foundDSTDependency = true;
                                                            // Make dependent on last signoff....
                                                            if(dstDependsOnInst.sign_off_required_fg == 1 && dstDependsOnInst.so_task_ids.size() > 0){
                                                                HashMap<String, TaskGenSignOffData> endSignOffMap = dstDependsOnInst.so_task_ids.get(dstDependsOnInst.so_task_ids.size()-1);
                                                                Iterator<TaskGenSignOffData> endSignOffIt = endSignOffMap.values().iterator();
                                                                while(endSignOffIt.hasNext()){
                                                                    TaskGenSignOffData endSignOff = endSignOffIt.next();
                                                                    if(dstInst.waitForResource_task_id > 0){
                                                                        // Dependent on the wait for resource task if exists
                                                                        hstTaskDeps.add(getTaskDepKey(endSignOff.getTaskId(), dstInst.waitForResource_task_id));
                                                                    }else if(dstInst.pre_entry_gp_task_id > 0){
                                                                        // Dependent on the preview task before data capture
                                                                        hstTaskDeps.add(getTaskDepKey(endSignOff.getTaskId(), dstInst.pre_entry_gp_task_id));
                                                                    } else {
                                                                        // Dependent on the data capture task
                                                                        hstTaskDeps.add(getTaskDepKey(endSignOff.getTaskId(), dstInst.task_id));
                                                                    }
                                                                }
                                                            } else {
                                                                // Dependent on gen preview or gen task
                                                                if(dstDependsOnInst.generate_preview_fg == 1 && dstDependsOnInst.gp_task_id > 0){
                                                                    if(dstInst.waitForResource_task_id > 0){
                                                                        // Dependent on the wait for resource task if exists
                                                                        hstTaskDeps.add(getTaskDepKey(dstDependsOnInst.gp_task_id, dstInst.waitForResource_task_id));
                                                                    }else if(dstInst.pre_entry_gp_task_id > 0){
                                                                        // Dependent on the preview task before data capture
                                                                        hstTaskDeps.add(getTaskDepKey(dstDependsOnInst.gp_task_id, dstInst.pre_entry_gp_task_id));
                                                                    } else {
                                                                        // Dependent on the data capture task
                                                                        hstTaskDeps.add(getTaskDepKey(dstDependsOnInst.gp_task_id, dstInst.task_id));
                                                                    }
                                                                } else {
                                                                    if(dstInst.waitForResource_task_id > 0){
                                                                        // Dependent on the wait for resource task if exists
                                                                        hstTaskDeps.add(getTaskDepKey(dstDependsOnInst.task_id, dstInst.waitForResource_task_id));
                                                                    }else if(dstInst.pre_entry_gp_task_id > 0){
                                                                        // Dependent on the preview task before data capture
                                                                        hstTaskDeps.add(getTaskDepKey(dstDependsOnInst.task_id, dstInst.pre_entry_gp_task_id));
                                                                    } else {
                                                                        // Dependent on the data capture task
                                                                        hstTaskDeps.add(getTaskDepKey(dstDependsOnInst.task_id, dstInst.task_id));
                                                                    }
                                                                }
                                                            }
                                                        } // if common obligation id
                                                    }
                                                }
                                            }
                                    }
                            }
                            if( !foundDSTDependency ) {
                                errorLog("Task " + dstInst.task_id + ": No waitFor match found for datasource " + dstInst.dst_nm + " on " + dependsOnDSTCode, scheduleId);
                            }
                        }

                        // Fetch datasource dependencies on other datasources and, for each of them,
                        //   compare the dependency entity instance with the datasource entity instance
                        List<TaskGenDSTDetails> dstDependencies = getDSTDependenciesWithOverrides(oTmp, dstInst);
                        
                        // Dependencies from getDSTDependenciesWithOverrides follow the same parent
                        // and child rules. Entities are matched against the dependency's own
                        // entity values, and a shared obligation is required only when its
                        // commonObligationRequired property converts to true.
                        for (TaskGenDSTDetails dstDependency : dstDependencies) {
                                boolean foundDSTDependency = false;
                                    Iterator<ArrayList<TaskGenDSTDetails>> dstIt = hmpUniqueDSTs.values().iterator();
                                    while( dstIt.hasNext()) {
                                        ArrayList<TaskGenDSTDetails> alDSTs = dstIt.next();
                                                if (alDSTs != null && alDSTs.size() > 0) {
                                                        // Find dependant datasource
                                                        TaskGenDSTDetails tmpDstInst  = alDSTs.get(0);
                                                        if (tmpDstInst.dst_id == dstDependency.dst_id) {
                                                            // Check entity matching
                                                            if (dstDependsOnEntityMatch(dstInst, dstDependency.dstEntityValues, tmpDstInst) && tmpDstInst.generate_task_fg == 1) {
                                                                // Step 1. A common obligation is only needed when commonObligationRequired is set
                                                                boolean validDependency = ! VRMUtility.convertToBoolean(getSubstitutedDatasourceNotesProperty(dstDependency, "commonObligationRequired", scheduleId));

                                                                // Step 2. Check at least one common obligation in the depended upon DST and the task
                                                                    if(!validDependency) {
                                                                        // The nested loops stop as soon as any obligation id
                                                                        // appears in both lists.
                                                                        for (int i = 0; ((!validDependency) && (i < alDSTInst.size())); i++) {
                                                                                for (int j = 0; ((!validDependency) && (j < alDSTs.size())); j++) {
                                                                                        if (alDSTInst.get(i).obligation_id == alDSTs.get(j).obligation_id)
                                                                                                validDependency = true;
                                                                                }
                                                                        }
                                                                    }
                                                                    if (validDependency) {
                                                                        foundDSTDependency = true;
            // Each match is also written to the schedule error log, which keeps a record of the
            // links made.
            errorLog("Datasource dstDependency match found: " + dstInst.instanceId() + " and " + tmpDstInst.instanceId(), scheduleId);
                                                                        // Make dependent on last signoff....
                                                                        if(tmpDstInst.sign_off_required_fg == 1 && tmpDstInst.so_task_ids.size() > 0){
                                                                            HashMap<String, TaskGenSignOffData> endSignOffMap = tmpDstInst.so_task_ids.get(tmpDstInst.so_task_ids.size()-1);
                                                                            Iterator<TaskGenSignOffData> endSignOffIt = endSignOffMap.values().iterator();
                                                                            while(endSignOffIt.hasNext()){
                                                                                TaskGenSignOffData endSignOff = endSignOffIt.next();
                                                                                if(dstInst.waitForResource_task_id > 0){
                                                                                    // Dependent on the wait for resource task if exists
                                                                                    hstTaskDeps.add(getTaskDepKey(endSignOff.getTaskId(), dstInst.waitForResource_task_id));
                                                                                }else if(dstInst.pre_entry_gp_task_id > 0){
                                                                                    // Dependent on the preview task before data capture
                                                                                    hstTaskDeps.add(getTaskDepKey(endSignOff.getTaskId(), dstInst.pre_entry_gp_task_id));
                                                                                } else {
                                                                                    // Dependent on the data capture task
                                                                                    hstTaskDeps.add(getTaskDepKey(endSignOff.getTaskId(), dstInst.task_id));
                                                                                }
                                                                            }
                                                                        } else {
                                                                            // Dependent on gen preview or gen task
                                                                            if(tmpDstInst.generate_preview_fg == 1 && tmpDstInst.gp_task_id > 0){
                                                                                if(dstInst.waitForResource_task_id > 0){
                                                                                    // Dependent on the wait for resource task if exists
                                                                                    hstTaskDeps.add(getTaskDepKey(tmpDstInst.gp_task_id, dstInst.waitForResource_task_id));
                                                                                }else if(dstInst.pre_entry_gp_task_id > 0){
                                                                                    // Dependent on the preview task before data capture
                                                                                    hstTaskDeps.add(getTaskDepKey(tmpDstInst.gp_task_id, dstInst.pre_entry_gp_task_id));
                                                                                } else {
                                                                                    // Dependent on the data capture task
                                                                                    hstTaskDeps.add(getTaskDepKey(tmpDstInst.gp_task_id, dstInst.task_id));
                                                                                }
                                                                            } else {
                                                                                if(dstInst.waitForResource_task_id > 0){
                                                                                    // Dependent on the wait for resource task if exists
                                                                                    hstTaskDeps.add(getTaskDepKey(tmpDstInst.task_id, dstInst.waitForResource_task_id));
                                                                                }else if(dstInst.pre_entry_gp_task_id > 0){
                                                                                    // Dependent on the preview task before data capture
                                                                                    hstTaskDeps.add(getTaskDepKey(tmpDstInst.task_id, dstInst.pre_entry_gp_task_id));
                                                                                } else {
                                                                                    // Dependent on the data capture task
                                                                                    hstTaskDeps.add(getTaskDepKey(tmpDstInst.task_id, dstInst.task_id));
                                                                                }
                                                                            }
                                                                        }
                                                                    } // if common obligation id
                                                            }
                                                        }
                                                }
                                    }

                            // A dependency with no match is logged with its datasource code, and
                            // this datasource gets no parent from it.
                            if( !foundDSTDependency ) {
                                errorLog("Task " + dstInst.task_id + ": No dstDependency match found for datasource " + dstInst.dst_nm + " on "
                                       + dstDependency.dst_code, scheduleId);
                            }
                        }
                        
                        //***************
                        // Force dependencies due to Hierarchy entities (if notes property waitForHierarchyEntity exists)
                         HashMap<Integer, HashSet<Integer>> hmpDSHierarchy = getDSTHierarchyDependency(dstInst, userId);
                        // Hierarchy links apply only when getDSTHierarchyDependency returns a
                        // non-empty map. The entity named by waitForHierarchyEntity is passed to
                        // the match test together with that map.
                        if(hmpDSHierarchy != null && hmpDSHierarchy.size() > 0){
                            
                            int hierarchyEntityId = getEntityId(getSubstitutedDatasourceNotesProperty(dstInst, "waitForHierarchyEntity", scheduleId));
                            
                            Iterator<ArrayList<TaskGenDSTDetails>> dstIt = hmpUniqueDSTs.values().iterator();
                            while(dstIt.hasNext()) {
                                    ArrayList<TaskGenDSTDetails> alDSTs = dstIt.next();
                                    if (alDSTs != null && alDSTs.size() > 0) {
                                            // Find dependant datasource
                                            TaskGenDSTDetails dstDependsOnInst  = alDSTs.get(0);
                                            // Unlike the rules above, the candidates are instances
                                            // of the same datasource id. The child is always the
                                            // data task itself, not the wait task or the pre-entry
                                            // preview.
                                            if (dstDependsOnInst.dst_id == dstInst.dst_id) {
                                                // Check hierarchy entity matching
                                                if (dstDependsOnHierarchyEntityMatch(dstInst, dstDependsOnInst, hierarchyEntityId, hmpDSHierarchy)) {
                                                    // A shared obligation is required here too, using
                                                    // the same nested comparison.
                                                    boolean commonObligationFound = false;
                                                    for (int i = 0; ((!commonObligationFound) && (i < alDSTInst.size())); i++) {
                                                            for (int j = 0; ((!commonObligationFound) && (j < alDSTs.size())); j++) {
                                                                    if (alDSTInst.get(i).obligation_id == alDSTs.get(j).obligation_id)
                                                                            commonObligationFound = true;
                                                            }
                                                    }
                                                    if (commonObligationFound) {
    // Matches are also written to the schedule error log.
    errorLog("Datasource waitForHierarchy match found", scheduleId);
                                                        // Make dependent on last signoff....
                                                        if(dstDependsOnInst.sign_off_required_fg == 1 && dstDependsOnInst.so_task_ids.size() > 0){
                                                            HashMap<String, TaskGenSignOffData> endSignOffMap = dstDependsOnInst.so_task_ids.get(dstDependsOnInst.so_task_ids.size()-1);
                                                            Iterator<TaskGenSignOffData> endSignOffIt = endSignOffMap.values().iterator();
                                                            while(endSignOffIt.hasNext()){
                                                                TaskGenSignOffData endSignOff = endSignOffIt.next();
                                                                hstTaskDeps.add(getTaskDepKey(endSignOff.getTaskId(), dstInst.task_id));
                                                            }
                                                        } else {
                                                            // Dependent on gen preview or gen task
                                                            if(dstDependsOnInst.generate_preview_fg == 1 && dstDependsOnInst.gp_task_id > 0){
                                                                hstTaskDeps.add(getTaskDepKey(dstDependsOnInst.gp_task_id, dstInst.task_id));
                                                            } else {
                                                                hstTaskDeps.add(getTaskDepKey(dstDependsOnInst.task_id, dstInst.task_id));
                                                            }
                                                        }
                                                    } // if common obligation id
                                                }
                                            }
                                    }
                            }
                        }
                }
            }
        }

        // Buffer the collected task dependencies ("parentId,childId")
        Iterator<String> taskDepIt = hstTaskDeps.iterator();
        // Each collected key is split on its comma into parent and child ids and then buffered. A
        // key that does not split into exactly two parts is logged as a warning and skipped.
        while( taskDepIt.hasNext()) {
            String taskDep = taskDepIt.next();
            String[] ids = taskDep.split(","); // [0] is the parent id
            int parentId = -1;
            int childId = -1;

            if (ids.length != 2){
                logManager.warn("Could not parse Task Dependency String " + taskDep);
                continue;

            } else {
                parentId = Integer.valueOf(ids[0]);
                childId = Integer.valueOf(ids[1]);
                bufferTaskDependency(parentId, childId);
            }
        }
    }

    @Override
    public String getName() {
        // Fixed display name of this generator.
        return "Standard VRS Task Processor";
    }
	
}
