/*
 * Defines one delivery package within a schedule definition: its identity and name, a required-by
 * formula, notes, instructions, the obligation output ids it bundles, a change status and an
 * optional destination. The ids are kept in a list that can be grown one at a time and rendered as
 * a comma-separated string. PackagingDefinitions groups these objects and filters them by their
 * change status.
 */
package com.tordanor.vrs.wf.biz.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PackageDefinition implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int packageDefinitionId;
    private int scheduleDefinitionId;
    private String packageDefinitionName;
    private String requiredByFormula;
    private String deliveryNotes;
    private String instructions;
    /**
     * Starts empty rather than null, so adding ids and building the id string both work on a fresh
     * object.
     */
    private ArrayList<Integer> obligationOutputIds = new ArrayList<>();
    /**
     * Starts at 10; PackagingDefinitions.getPackageDefinitions(int) and
     * getPackageDefinitionIds(int) match this value exactly.
     */
    private int changeStatus = 10;
    /**
     * Left null until set; getPackageDestination returns null for a package that has no
     * destination.
     */
    private PackageDestination packageDestination;

    public int getPackageDefinitionId ()
    {
        return packageDefinitionId;
    }

    public void setPackageDefinitionId (int packageDefinitionId)
    {
        this.packageDefinitionId = packageDefinitionId;
    }

    public int getScheduleDefinitionId ()
    {
        return scheduleDefinitionId;
    }

    public void setScheduleDefinitionId (int scheduleDefinitionId)
    {
        this.scheduleDefinitionId = scheduleDefinitionId;
    }

    public String getPackageDefinitionName ()
    {
        return packageDefinitionName;
    }

    public void setPackageDefinitionName (String packageDefinitionName)
    {
        this.packageDefinitionName = packageDefinitionName;
    }

    public String getRequiredByFormula ()
    {
        return requiredByFormula;
    }

    public void setRequiredByFormula (String requiredByFormula)
    {
        this.requiredByFormula = requiredByFormula;
    }

    public String getDeliveryNotes ()
    {
        return deliveryNotes;
    }

    public void setDeliveryNotes (String deliveryNotes)
    {
        this.deliveryNotes = deliveryNotes;
    }

    public String getInstructions ()
    {
        return instructions;
    }

    public void setInstructions (String instructions)
    {
        this.instructions = instructions;
    }

    public ArrayList<Integer> getObligationOutputIds ()
    {
        return obligationOutputIds;
    }

    /**
     * Replaces the list reference, and the caller's list becomes the live one, so its later edits
     * show through here. It must not be null if addObligationOutputId or
     * getObligationOutputIdsString will be called.
     */
    public void setObligationOutputIds (ArrayList<Integer> obligationOutputIds)
    {
        this.obligationOutputIds = obligationOutputIds;
    }

    /**
     * The int is autoboxed and appended; duplicates are kept and order is insertion order.
     */
    public void addObligationOutputId(int obligationOutputId)
    {
        this.obligationOutputIds.add(obligationOutputId);
    }

    /**
     * Joins the ids in list order, for example [4, 7, 9] gives "4,7,9", a single id 12 gives "12",
     * and an empty list gives "".
     */
    public String getObligationOutputIdsString()
    {
        StringBuilder obligationOutputIdBuf = new StringBuilder();
        for (Integer o : obligationOutputIds)
        {
            // A comma is written only once the buffer already holds text, so the result never
            // starts or ends with a comma.
            if (obligationOutputIdBuf.length() > 0)
            {
                obligationOutputIdBuf.append(",");
            }
            obligationOutputIdBuf.append(o);
        }
        return obligationOutputIdBuf.toString();
    }

    public int getChangeStatus ()
    {
        return changeStatus;
    }

    public void setChangeStatus (int changeStatus)
    {
        this.changeStatus = changeStatus;
    }

    public PackageDestination getPackageDestination ()
    {
        return packageDestination;
    }

    public void setPackageDestination (PackageDestination packageDestination)
    {
        this.packageDestination = packageDestination;
    }

}
