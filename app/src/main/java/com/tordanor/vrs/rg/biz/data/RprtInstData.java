/*
 * Holds a report instance's version number, report status, sign-off status and start timestamp as
 * plain fields on top of SuperData. Each getter returns one field and each setter replaces one; no
 * value is derived or checked.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.sql.Timestamp;

/*
 *         Purpose: This class holds a report instances signoff status
 *         information.
 */

public class RprtInstData extends SuperData {

	private int			         iVrsnNb;
	private String		         strRprtStat;
	private int			         iSignoffStat;
	/**
	 * The Timestamp is kept by reference and is mutable, so changing it after setStrtDt or
	 * getStrtDt changes the value held here; null is accepted.
	 */
	private Timestamp   mStrtDt;
	
	/**
	*
	* @return iSignoffStat, the sign off status
	*
	*/

	public int getSignoffStat() {
		return this.iSignoffStat;
	}
	
	/**
	 *Sets the iSignoffStat
	 */
	public void setSignoffStat(int iInputSignoffStat) {
		this.iSignoffStat = iInputSignoffStat;
	}

	/**
	*
	* @return iVrsnNb an int, report instance version number
	*
	*/

	public int getVrsnNb() {
		return this.iVrsnNb;
	}
	
	/**
	 *Sets the iVrsnNb
	 */
	public void setVrsnNb(int iInputVrsnNb) {
		this.iVrsnNb = iInputVrsnNb;
	}
	
	/**
	*
	* @return Timestamp mStrtDt, start date
	*
	*/

	public Timestamp getStrtDt() {
		return this.mStrtDt;
	}
			 
	/**
	 *Sets the StrtDt
	 */
	public void setStrtDt(Timestamp mInputStrtDt) {
		this.mStrtDt = mInputStrtDt;
	}
	
	/**
	*
	* @return String strRprtStat, report status
	*
	*/

	public String getRprtStat() {
		return this.strRprtStat;
	}
	
	/**
	 *Sets the RprtStat
	 */
	public void setRprtStat(String strInputRprtStat) {
		this.strRprtStat = strInputRprtStat;
	}
}
