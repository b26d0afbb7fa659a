/*
 * Collects the filter settings for a process-control query as a mutable bean: schedule, obligation
 * and entity selections, task inclusion and urgency settings, a task date range, several
 * true-or-false narrowing switches, a profile and the column names to show. Selections that may
 * hold several values are kept as single strings, and this class never parses or checks them.
 * Every field starts as null or false, so an untouched instance carries no filters.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

import java.util.Date;

public class ProcessControlQueryData extends ViewCompData
{
    /**
     * This and the other List fields hold each selection as one string; any splitting or format is
     * up to the code that reads them.
     */
    private String                    scheduleStatusList;
    private String                    scheduleIdList;
    private String                    obligationIdList;
    private String                    reportObligationStatus;
    private String                    tasksIncluded;
    private String                    tasksIncludedDetail;
    private String                    tasksUrgency;
    /**
     * The two dates are stored by reference, not copied, so changing a Date after passing it in
     * also changes the query.
     */
    private Date                      taskDateFrom;
    private Date                      taskDateTo;
    private String                    reportDefnId;
    /**
     * Booleans default to false, so each of these switches stays off until it is set.
     */
    private boolean                   immediateTasksOnly;
    private boolean                   manualTasksOnly;
    private boolean                   exceptionsOnly;
    private boolean                   hideTaskGroupDuplicates;
    private String                    entityKey;
    /**
     * Exposed as getEntityIdList and setEntityIdList, not by the field's own name.
     */
    private String                    entityRowIdList;
    private String                    entityId;
    private String                    profile;
    private String                    columnNames;

    public ProcessControlQueryData ()
    {
    }

    //
    // Accessors
    //
    public String getEntityIdList ()
    {
        return entityRowIdList;
    }

    public void setEntityIdList (String idList)
    {
        entityRowIdList = idList;
    }

    public String getEntityId ()
    {
        return entityId;
    }

    public void setEntityId (String entId)
    {
        entityId = entId;
    }

    public String getEntityKey ()
    {
        return entityKey;
    }

    public void setEntityKey (String entity)
    {
        entityKey = entity;
    }

    public String getReportDefnId ()
    {
        return reportDefnId;
    }

    public void setReportDefnId (String defnId)
    {
        reportDefnId = defnId;
    }

    public String getScheduleStatusList ()
    {
        return scheduleStatusList;
    }

    public void setScheduleStatusList (String list)
    {
        scheduleStatusList = list;
    }

    public String getScheduleIdList ()
    {
        return scheduleIdList;
    }

    public void setScheduleIdList (String list)
    {
        scheduleIdList = list;
    }

    public String getReportObligationStatus ()
    {
        return reportObligationStatus;
    }

    public void setReportObligationStatus (String status)
    {
        reportObligationStatus = status;
    }

    public String getTasksIncluded ()
    {
        return tasksIncluded;
    }

    public void setTasksIncluded (String tasksInc)
    {
        tasksIncluded = tasksInc;
    }

    public String getTasksIncludedDetail ()
    {
        return tasksIncludedDetail;
    }

    public void setTasksIncludedDetail (String tasksIncDetail)
    {
        tasksIncludedDetail = tasksIncDetail;
    }

    public String getTasksUrgency ()
    {
        return tasksUrgency;
    }

    public void setTasksUrgency (String urgency)
    {
        tasksUrgency = urgency;
    }

    public Date getTaskDateFrom ()
    {
        return taskDateFrom;
    }

    public void setTaskDateFrom (Date taskDateFrom)
    {
        this.taskDateFrom = taskDateFrom;
    }

    public Date getTaskDateTo ()
    {
        return taskDateTo;
    }

    public void setTaskDateTo (Date taskDateTo)
    {
        this.taskDateTo = taskDateTo;
    }

    public String getProfile ()
    {
        return profile;
    }

    public void setProfile (String profile)
    {
        this.profile = profile;
    }

    /**
     * Boolean accessors use the get prefix rather than is, so bean tools that look only for
     * is-named getters will not pick these up.
     */
    public boolean getExceptionsOnly ()
    {
        return exceptionsOnly;
    }

    public void setExceptionsOnly (boolean exceptionsOnly)
    {
        this.exceptionsOnly = exceptionsOnly;
    }

    public boolean getImmediateTasksOnly ()
    {
        return immediateTasksOnly;
    }

    public void setImmediateTasksOnly (boolean immediateTasksOnly)
    {
        this.immediateTasksOnly = immediateTasksOnly;
    }

    public boolean getManualTasksOnly ()
    {
        return manualTasksOnly;
    }

    public void setManualTasksOnly (boolean manualTasksOnly)
    {
        this.manualTasksOnly = manualTasksOnly;
    }

    public String getObligationIdList ()
    {
        return obligationIdList;
    }

    public void setObligationIdList (String obligationIdList)
    {
        this.obligationIdList = obligationIdList;
    }

    public boolean getHideTaskGroupDuplicates ()
    {
        return hideTaskGroupDuplicates;
    }

    public void setHideTaskGroupDuplicates (boolean hideTaskGroupDuplicates)
    {
        this.hideTaskGroupDuplicates = hideTaskGroupDuplicates;
    }

    public String getColumnNames ()
    {
        return columnNames;
    }

    public void setColumnNames (String columnNames)
    {
        this.columnNames = columnNames;
    }
}
