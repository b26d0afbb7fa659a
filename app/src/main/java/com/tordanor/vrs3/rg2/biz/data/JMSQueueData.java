/*
 * Carries the settings for one queued report job. These are a report instance number, priority,
 * repeat and thread counts, thread name, format, start time, input and output language codes and a
 * logging switch. It also holds a thread limit, an instant-preview flag and the full RGInputDTO
 * for the run. The accessors only store and return values, so whoever builds the object must set
 * every field a consumer will read. The int and boolean fields start at 0 or false, except
 * bLogFlag, and the object references start as null.
 */
package com.tordanor.vrs3.rg2.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;

import java.util.Date;

public class JMSQueueData extends SuperData {

    private static final long serialVersionUID = 3332195467910267816L;
    private int iReportInstanceID;
	private int iPriority;
	private int iRepeatCount;
	private int iThreadCount;
	/**
	 * Kept as an int, not a Date, unlike dtStartTime. A consumer that needs a real time must
	 * convert it.
	 */
	private int iTimeStamp;
	private String strThreadName;
	private String strFormatType;
    /**
     * The setter stores the caller's Date reference as given. Changing that Date later also
     * changes what getStartTime returns.
     */
    private Date dtStartTime;
	private int iPrevRprtNb;
	private String strInputLangCd;
	private String strOutputLangCd;
/**
 * This is the only field with a non-default start value. A new instance reports true for logging
 * until setLogFlag(false) is called.
 */
private boolean bLogFlag = true;

	/**
	 * @return the PrevRprtNb
	 */
	public final int getPrevRprtNb() {
		return iPrevRprtNb;
	}
	/**
	 * @param newTempPrevRprtNb the PrevRprtNb to set
	 */
	public final void setPrevRprtNb(int newTempPrevRprtNb) {
		iPrevRprtNb = newTempPrevRprtNb;
	}
	/**
	 * @return the ReportInstanceID
	 */
	public final int getReportInstanceID() {
		return iReportInstanceID;
	}
	/**
	 * @param intReportInstanceID the ReportInstanceID to set
	 */
	public final void setReportInstanceID(int intReportInstanceID) {
		iReportInstanceID = intReportInstanceID;
	}
	/**
	 * @return the Priority
	 */
	public final int getPriority() {
		return iPriority;
	}
	/**
	 * @param intPriority the Priority to set
	 */
	public final void setPriority(int intPriority) {
		iPriority = intPriority;
	}
	/**
	 * @return the RepeatCount
	 */
	public final int getRepeatCount() {
		return iRepeatCount;
	}
	/**
	 * @param intRepeatCount the RepeatCount to set
	 */
	public final void setRepeatCount(int intRepeatCount) {
		this.iRepeatCount = intRepeatCount;
	}
	/**
	 * @return the iThreadCount
	 */
	public final int getThreadCount() {
		return iThreadCount;
	}
	/**
	 * @param intThreadCount the iThreadCount to set
	 */
	public final void setThreadCount(int intThreadCount) {
		this.iThreadCount = intThreadCount;
	}
	/**
	 * @return the iTimeStamp
	 */
	public final int getTimeStamp() {
		return iTimeStamp;
	}
	/**
	 * @param intTimeStamp the iTimeStamp to set
	 */
	public final void setTimeStamp(int intTimeStamp) {
		this.iTimeStamp = intTimeStamp;
	}
	/**
	 * @return the ThreadName
	 */
	public final String getThreadName() {
		return strThreadName;
	}
	/**
	 * @param strThreadName the ThreadName to set
	 */
	public final void setThreadName(String strThreadName) {
		this.strThreadName = strThreadName;
	}
	/**
	 * @return the FormatType
	 */
	public final String getFormatType() {
		return strFormatType;
	}
	/**
	 * @param strFormatType the FormatType to set
	 */
	public final void setFormatType(String strFormatType) {
		this.strFormatType = strFormatType;
	}
	public Date getStartTime() {
		return dtStartTime;
	}
	public void setStartTime(Date dtStartTime) {
	    this.dtStartTime = dtStartTime;
	}
    /**
     * @return the inputLangCd
     */
    public final String getInputLangCd() {
        return strInputLangCd;
    }
    /**
     * @param strTempInputLangCd the inputLangCd to set
     */
    public final void setInputLangCd(String strTempInputLangCd) {
        this.strInputLangCd = strTempInputLangCd;
    }
    /**
     * @return the outputLangCd
     */
    public final String getOutputLangCd() {
        return strOutputLangCd;
    }
    /**
     * @param strTempOutputLangCd the outputLangCd to set
     */
    public final void setOutputLangCd(String strTempOutputLangCd) {
        this.strOutputLangCd = strTempOutputLangCd;
    }
    public boolean isLogFlag() {
        return bLogFlag;
    }
    public void setLogFlag(boolean newLogFlag) {
        this.bLogFlag = newLogFlag;
    }

    /**
     * This is an ordinary instance field despite its constant-style name. Each object carries its
     * own value, which is 0 until setMax_dgs_threads is called.
     */
    private int MAX_DGS_THREADS;
    /**
     * @return the MAX_DGS_THREADS
     */
    public int getMax_dgs_threads() {
        return MAX_DGS_THREADS;
    }
    /**
     * @param max_dgs_threads the MAX_DGS_THREADS to set
     */
    public void setMax_dgs_threads(int max_dgs_threads) {
        MAX_DGS_THREADS = max_dgs_threads;
    }
    
    /**
     * Starts as false, so a job counts as a normal run unless setInstantPreview(true) is called.
     */
    private boolean isInstantPreview;


	/**
	 * @return the isInstantPreview
	 */
	public boolean isInstantPreview() {
		return isInstantPreview;
	}
	/**
	 * @param isInstantPreview the isInstantPreview to set
	 */
	public void setInstantPreview(boolean isInstantPreview) {
		this.isInstantPreview = isInstantPreview;
	}
	
	// Attribute for RG2
	private RGInputDTO rgInputDTO;

	/**
	 * Returns null until setRgInputDTO is called. Callers that read the report input from here
	 * must check for that or make sure the setter ran first.
	 */
	public RGInputDTO getRgInputDTO() {
		return rgInputDTO;
	}
	public void setRgInputDTO(RGInputDTO rgInputDTO) {
		this.rgInputDTO = rgInputDTO;
	}
}
