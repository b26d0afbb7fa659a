/*
 * Holds the values for one queued report generation message: the report instance ID, priority,
 * repeat and thread counts, a thread name, format, start time, input and output language codes, a
 * log flag, a thread cap and an RGInputDTO reference. It carries no logic; each setter stores its
 * argument and the matching getter returns it unchanged.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;

import java.util.Date;

/**
 * <p>
 * <b> JMSQueueData is the Data Object which stores the </b>
 * <b> incoming message and content from the Queue. </b>
 * </p>
 *  
 */
public class JMSQueueData extends SuperData {
	private int iReportInstanceID;
	private int iPriority;
	private int iRepeatCount;
	private int iThreadCount;
	/**
	 * An int, not a long, so whatever the caller passes must already fit in 32 bits.
	 */
	private int iTimeStamp;
	private String strThreadName;
	private String strFormatType;
	/**
	 * A mutable Date kept by reference, so changes the caller makes to it after setStartTime also
	 * show up through getStartTime.
	 */
	private Date dtStartTime;
	private int iPrevRprtNb;
	private String strInputLangCd;
	private String strOutputLangCd;
	/**
	 * Logging is on by default and turns off only when setLogFlag(false) is called.
	 */
	private boolean bLogFlag = true;
	/**
	 * Despite its constant-style name this is an ordinary per-instance field, 0 until
	 * setMax_dgs_threads runs, so each message carries its own cap.
	 */
	private int MAX_DGS_THREADS;
	private boolean isInstantPreview;
	/**
	 * Kept by reference and null until set.
	 */
	private RGInputDTO rgInputDTO;
	
	public JMSQueueData(){
	}
	
	public final int getPrevRprtNb() {
		return iPrevRprtNb;
	}

	public final void setPrevRprtNb(int newTempPrevRprtNb) {
		iPrevRprtNb = newTempPrevRprtNb;
	}

	public final int getReportInstanceID() {
		return iReportInstanceID;
	}

	public final void setReportInstanceID(int iReportInstanceID) {
		this.iReportInstanceID = iReportInstanceID;
	}

	public final int getPriority() {
		return iPriority;
	}

	public final void setPriority(int iPriority) {
		this.iPriority = iPriority;
	}

	public final int getRepeatCount() {
		return iRepeatCount;
	}

	public final void setRepeatCount(int iRepeatCount) {
		this.iRepeatCount = iRepeatCount;
	}

	public final int getThreadCount() {
		return iThreadCount;
	}

	public final void setThreadCount(int iThreadCount) {
		this.iThreadCount = iThreadCount;
	}

	public final int getTimeStamp() {
		return iTimeStamp;
	}

	public final void setTimeStamp(int iTimeStamp) {
		this.iTimeStamp = iTimeStamp;
	}

	public final String getThreadName() {
		return strThreadName;
	}

	public final void setThreadName(String strThreadName) {
		this.strThreadName = strThreadName;
	}

	public final String getFormatType() {
		return strFormatType;
	}

	public final void setFormatType(String strFormatType) {
		this.strFormatType = strFormatType;
	}

	/**
	 * Unlike most accessors here, the start-time pair is not final, so a subclass may override it.
	 */
	public Date getStartTime() {
		return dtStartTime;
	}

	public void setStartTime(Date dtStartTime) {
		this.dtStartTime = dtStartTime;
	}

	public final String getInputLangCd() {
		return strInputLangCd;
	}

	public final void setInputLangCd(String strTempInputLangCd) {
		strInputLangCd = strTempInputLangCd;
	}

	public final String getOutputLangCd() {
		return strOutputLangCd;
	}

	public final void setOutputLangCd(String strTempOutputLangCd) {
		strOutputLangCd = strTempOutputLangCd;
	}

	/**
	 * @return the logFlag
	 */
	public boolean isLogFlag() {
		return bLogFlag;
	}

	/**
	 * @param newLogFlag the logFlag to set
	 */
	public void setLogFlag(boolean newLogFlag) {
		bLogFlag = newLogFlag;
	}

	public int getMax_dgs_threads() {
		return MAX_DGS_THREADS;
	}

	public void setMax_dgs_threads(int newMax_dgs_threads) {
		MAX_DGS_THREADS = newMax_dgs_threads;
	}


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


	/**
	 * @return the rgInputDTO
	 */
	public RGInputDTO getRgInputDTO() {
		return rgInputDTO;
	}


	/**
	 * @param rgInputDTO the rgInputDTO to set
	 */
	public void setRgInputDTO(RGInputDTO rgInputDTO) {
		this.rgInputDTO = rgInputDTO;
	}
}
