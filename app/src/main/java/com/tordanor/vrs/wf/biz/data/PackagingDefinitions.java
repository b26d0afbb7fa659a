/*
 * Holds all package definitions for one schedule definition in an ordered list and offers lookup,
 * removal, filtering by change status, and comma-separated id strings. Lookups and removal scan
 * the list linearly and compare by package definition id. The filtered methods build a new list
 * but return the same PackageDefinition objects, so edits to them affect this collection. The
 * scheduleDefinitionId here is not checked against each package's own scheduleDefinitionId.
 */
package com.tordanor.vrs.wf.biz.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PackagingDefinitions implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int scheduleDefinitionId;
    /**
     * Starts empty; addPackageDefinition appends without checking for a repeated id.
     */
    private ArrayList<PackageDefinition> packageDefinitions = new ArrayList<>();

    public PackagingDefinitions(int scheduleDefinitionId)
    {
        this.scheduleDefinitionId = scheduleDefinitionId;
    }

    public int getScheduleDefinitionId ()
    {
        return scheduleDefinitionId;
    }

    public void setScheduleDefinitionId (int scheduleDefinitionId)
    {
        this.scheduleDefinitionId = scheduleDefinitionId;
    }

    public ArrayList<PackageDefinition> getPackageDefinitions ()
    {
        return packageDefinitions;
    }

    public void setPackageDefinitions (ArrayList<PackageDefinition> packageDefinitions)
    {
        this.packageDefinitions = packageDefinitions;
    }

    public void addPackageDefinition(PackageDefinition packageDefinition)
    {
        this.packageDefinitions.add(packageDefinition);
    }

    /**
     * Returns the first package whose id matches, or null when none does; with duplicate ids the
     * later ones are never found here.
     */
    public PackageDefinition getPackageDefinition(int packagingDefinitionId)
    {
        PackageDefinition retVal = null;
        for (PackageDefinition d : this.packageDefinitions)
        {
            if (d.getPackageDefinitionId() == packagingDefinitionId)
            {
                retVal = d;
                break;
            }
        }
        return retVal;
    }

    /**
     * Builds a new list of the packages whose change status equals the argument, in original
     * order; an unmatched status yields an empty list, not null.
     */
    public ArrayList<PackageDefinition> getPackageDefinitions (int changeStatus)
    {
        ArrayList<PackageDefinition> packageDefinitions = new ArrayList<>();

        for (PackageDefinition p : this.packageDefinitions)
        {
            if (p.getChangeStatus() == changeStatus)
            {
                packageDefinitions.add(p);
            }
        }
        return packageDefinitions;
    }

    public String getPackageDefinitionIds()
    {
        return getPackageDefnIdString(this.packageDefinitions);
    }

    public String getPackageDefinitionIds(int changeStatus)
    {
        return getPackageDefnIdString(getPackageDefinitions(changeStatus));
    }

    /**
     * Joins ids in list order, for example packages with ids 3 and 8 give "3,8"; an empty list
     * gives "".
     */
    private String getPackageDefnIdString(ArrayList<PackageDefinition> packageDefinitions)
    {
        StringBuilder packageDefnIdBuf = new StringBuilder();
        for (PackageDefinition p : packageDefinitions)
        {
            if (packageDefnIdBuf.length() > 0)
            {
                packageDefnIdBuf.append(",");
            }
            packageDefnIdBuf.append(p.getPackageDefinitionId());
        }
        return packageDefnIdBuf.toString();
    }

    /**
     * Finds the package by id first and removes that object, so only the first match goes and an
     * unknown id does nothing.
     */
    public void removePackageDefinition(int packagingDefinitionId)
    {
        PackageDefinition p = getPackageDefinition(packagingDefinitionId);
        if (p != null)
        {
            // Uses List.remove(Object), which compares with equals; because PackageDefinition does
            // not override equals, this removes the exact instance that getPackageDefinition
            // found.
            this.packageDefinitions.remove(p);
        }
    }
}
