/*
 * Holds one obligation row for a row-level report. It carries the obligation, schedule, schedule
 * definition and report instance ids, the sign-off and lock state, a required-by date or formula,
 * and a list of output entries. The entry list starts empty and grows through
 * addObligationOutputEntryData. isMultipleOutput, getOutputFormats and getDeliveryMethods all read
 * that list each time they are called, so they reflect only the entries added or set so far. The
 * class is Serializable, so every field, including the entry list, travels with a serialized copy.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.wf.biz.data.ObligationOutputEntryData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data Class representing row level obligation information.
 *
 * 
 */
public class EntityRowReportData implements Serializable {

	/**
	 * Fixed stream id for Java serialization; it stays 1 whatever fields are added or removed, so
	 * older serialized copies are still matched to this class by default rules.
	 */
	private static final long serialVersionUID = 1L;

	private int obligationId;
	private int scheduleId;
	private int schedDefnId;
	private int repInstId;
	private String repFileName;
	private int signOffStatusFlag;
	private int lockedFlag;
	private int lockCount;
	private String repDefnName;
	private int obligStatusCode;
	private String requiredByFormula;
	private Date requiredByDate;
	private String schedType;
	private String schedRepeatFreq;
	/**
	 * Starts as an empty list so that add and the derived getters work without any setter call.
	 * The setter below can replace it with null, after which those methods throw
	 * NullPointerException.
	 */
	private List<ObligationOutputEntryData> obligationOutputEntryDataList = new ArrayList<ObligationOutputEntryData>();
	private String notes;
	private String schedDefnName;
	private String obligationName;

	public int getLockCount() {
		return lockCount;
	}

	/**
	 * Sets the count specifying how many times the entity is locked for row
	 * level reports. This value can be zero meaning the entity row is unlocked.
	 * 
	 * @param lockCount
	 *            the count specifying how many times the entity is locked
	 */
	public void setLockCount(int lockCount) {
		this.lockCount = lockCount;
	}

	public int getLockedFlag() {
        return lockedFlag;
    }

    public void setLockedFlag(int lockedFlag) {
        this.lockedFlag = lockedFlag;
    }

    public String getNotes()
	{
		return this.notes;
	}
	public void setNotes(String notes)
	{
		this.notes = notes;
	}
	public int getObligationId()
	{
		return this.obligationId;
	}
	public void setObligationId(int obligationId)
	{
		this.obligationId = obligationId;
	}
	public int getObligStatusCode()
	{
		return this.obligStatusCode;
	}
	public void setObligStatusCode(int obligStatusCode)
	{
		this.obligStatusCode = obligStatusCode;
	}
	public String getRepDefnName()
	{
		return this.repDefnName;
	}
	public void setRepDefnName(String repDefnName)
	{
		this.repDefnName = repDefnName;
	}
	public String getRepFileName()
	{
		return this.repFileName;
	}
	public void setRepFileName(String repFileName)
	{
		this.repFileName = repFileName;
	}
	public int getRepInstId()
	{
		return this.repInstId;
	}
	public void setRepInstId(int repInstId)
	{
		this.repInstId = repInstId;
	}
	public String getRequiredByFormula()
	{
		return this.requiredByFormula;
	}
	public void setRequiredByFormula(String requiredByFormula)
	{
		this.requiredByFormula = requiredByFormula;
	}
	public Date getRequiredByDate()
	{
		return this.requiredByDate;
	}
	public void setRequiredByDate(Date requiredByDate)
	{
		this.requiredByDate = requiredByDate;
	}
	public int getSchedDefnId()
	{
		return this.schedDefnId;
	}
	public void setSchedDefnId(int schedDefnId)
	{
		this.schedDefnId = schedDefnId;
	}
	public String getSchedDefnName()
	{
		return this.schedDefnName;
	}
	public void setSchedDefnName(String schedDefnName)
	{
		this.schedDefnName = schedDefnName;
	}
	public String getSchedRepeatFreq()
	{
		return this.schedRepeatFreq;
	}
	public void setSchedRepeatFreq(String schedRepeatFreq)
	{
		this.schedRepeatFreq = schedRepeatFreq;
	}
	public String getSchedType()
	{
		return this.schedType;
	}
	public void setSchedType(String schedType)
	{
		this.schedType = schedType;
	}
	public int getScheduleId()
	{
		return this.scheduleId;
	}
	public void setScheduleId(int scheduleId)
	{
		this.scheduleId = scheduleId;
	}
	
	public int getSignOffStatusFlag() {
		return signOffStatusFlag;
	}
	
	public void setSignOffStatusFlag(int signOffStatusFlag) {
		this.signOffStatusFlag = signOffStatusFlag;
	}

	public String getObligationName() {
        return this.obligationName;
    }

    public void setObligationName(String obligationName) {
        this.obligationName = obligationName;
    }

    /**
     * Returns the list itself, not a copy, so callers that change it also change what the derived
     * getters report.
     */
    public List<ObligationOutputEntryData> getObligationOutputEntryDataList() {
        return obligationOutputEntryDataList;
    }

    /**
     * Stores the given reference as is; passing null breaks addObligationOutputEntryData,
     * isMultipleOutput and the two array getters.
     */
    public void setObligationOutputEntryDataList(List<ObligationOutputEntryData> obligationOutputEntryDataList) {
        this.obligationOutputEntryDataList = obligationOutputEntryDataList;
    }
    
    public void addObligationOutputEntryData(ObligationOutputEntryData obligationOutputEntryData) {
        obligationOutputEntryDataList.add(obligationOutputEntryData);
        
    }

    /**
     * True for every size other than exactly one, so an empty list also counts as multiple: 0
     * entries gives true, 1 gives false, 3 gives true.
     */
    public boolean isMultipleOutput() {
        return (obligationOutputEntryDataList.size() != 1);
    }
    
    /**
     * Collects each distinct non-null output format once, in first-seen order. For entries with
     * formats PDF, null, XLS, PDF the result is [PDF, XLS]. An empty list gives an empty array,
     * never null.
     */
    public String[] getOutputFormats() {
        List<String> outputFormats = new ArrayList<String>();
        for (ObligationOutputEntryData obligationOutputEntryData : obligationOutputEntryDataList) {
            if (obligationOutputEntryData.getOutputFormat()!= null && !outputFormats.contains(obligationOutputEntryData.getOutputFormat())) {
                outputFormats.add(obligationOutputEntryData.getOutputFormat());
            }
        }
        return outputFormats.toArray(new String[outputFormats.size()]);
    }

    /**
     * Same pattern as getOutputFormats, applied to delivery methods: nulls are skipped and
     * duplicates are kept only at their first position.
     */
    public String[] getDeliveryMethods() {
        List<String> deliveryMethods = new ArrayList<String>();
        for (ObligationOutputEntryData obligationOutputEntryData : obligationOutputEntryDataList) {
            if (obligationOutputEntryData.getDeliveryMethod() != null && !deliveryMethods.contains(obligationOutputEntryData.getDeliveryMethod())) {
                deliveryMethods.add(obligationOutputEntryData.getDeliveryMethod());
            }
        }
        return deliveryMethods.toArray(new String[deliveryMethods.size()]);
    }
}
// end EntityRowReportData.java
