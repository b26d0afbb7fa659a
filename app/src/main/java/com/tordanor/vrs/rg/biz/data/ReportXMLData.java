/*
 * Carries the stored strings for one report instance: properties and data, each with a Tran
 * counterpart, plus the modifier ID and a locked count. All accessors assign or return a single
 * field without parsing or checking the strings, so their content is whatever the caller put in.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class ReportXMLData extends SuperData {

	/**
	 * Declared explicitly so Java serialization uses this fixed value instead of one computed from
	 * the class shape; changing it makes objects serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	private int    rprtInstID;

	/**
	 * strRprtProp and strRprtPropTran are independent, and so are strRprtData and strRprtDataTran;
	 * setting one never updates its partner.
	 */
	private String strRprtProp;

	private String strRprtData;

	private String strRprtPropTran;

	private String strRprtDataTran;

	private int    iModifdByID;
	/**
	 * Starts at 0 and changes only through setLockedCount.
	 */
	private int    iLockedCount;
	
	/**
	 * @return the rprtInstID
	 */
	public int getRprtInstID() {
		return this.rprtInstID;
	}

	/**
	 * @param newTempRprtInstID
	 *            the rprtInstID to set
	 */
	public void setRprtInstID(int newTempRprtInstID) {
		this.rprtInstID = newTempRprtInstID;
	}

	/**
	 * @return the rprtProp
	 */
	public String getRprtProp() {
		return this.strRprtProp;
	}

	/**
	 * @param newTempRprtProp
	 *            the rprtProp to set
	 */
	public void setRprtProp(String newTempRprtProp) {
		this.strRprtProp = newTempRprtProp;
	}

	/**
	 * @return the rprtData
	 */
	public String getRprtData() {
		return this.strRprtData;
	}

	/**
	 * @param newTempRprtData
	 *            the rprtData to set
	 */
	public void setRprtData(String newTempRprtData) {
		this.strRprtData = newTempRprtData;
	}

	/**
	 * @return the rprtPropTran
	 */
	public String getRprtPropTran() {
		return this.strRprtPropTran;
	}

	/**
	 * @param strTmpRprtPropTran
	 *            the rprtPropTran to set
	 */
	public void setRprtPropTran(String strTmpRprtPropTran) {
		this.strRprtPropTran = strTmpRprtPropTran;
	}

	/**
	 * @return the rprtDataTran
	 */
	public String getRprtDataTran() {
		return this.strRprtDataTran;
	}

	/**
	 * @param strTmpRprtDataTran
	 *            the rprtDataTran to set
	 */
	public void setRprtDataTran(String strTmpRprtDataTran) {
		this.strRprtDataTran = strTmpRprtDataTran;
	}

	/**
	 * @return the modifdByID
	 */
	public int getModifdByID() {
		return this.iModifdByID;
	}

	/**
	 * @param iTmpModifdByID
	 *            the modifdByID to set
	 */
	public void setModifdByID(int iTmpModifdByID) {
		this.iModifdByID = iTmpModifdByID;
	}

	/**
	 * @return the lockedCount
	 */
	public int getLockedCount() {
		return this.iLockedCount;
	}

	/**
	 * @param iTmpLockedCount
	 *            the lockedCount to set
	 */
	public void setLockedCount(int iTmpLockedCount) {
		this.iLockedCount = iTmpLockedCount;
	}

}
