/*
 * Carries the values one password change or check needs: the user key, the new and old passwords,
 * reuse settings, a flag, a sequence number and an expiry period. Every setter stores its argument
 * unchanged, so any range or format rule must be applied by the caller. Because the accessors are
 * final, subclasses cannot alter them.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class PasswordData extends SuperData{
	private int iPKUserID;
	/**
	 * strPwdReuseOn is text rather than a boolean, so whatever values mark reuse as on or off come
	 * from the caller.
	 */
	private String strNewPassword, strOldPassword, strPwdReuseOn;
	/**
	 * These int fields default to 0 until set, so an unset count, flag, sequence or period cannot
	 * be told apart from a real zero.
	 */
	private int iReuseCount,iPasswordFlag, iSequenceNo, iPwdExpiryPeriod;
	
	// GET/SET methods for User ID.
	public final int getPKUserID() {
		return iPKUserID;
	}
	public final void setPKUserID(int iPKUserID) {
		this.iPKUserID = iPKUserID;
	}
	
	// GET/SET methods for Password.
	public final  String getPassword() {
		return strNewPassword;
	}
	public final void setPassword(String strNewPassword) {
		this.strNewPassword = strNewPassword;
	}	
	
	// GET/SET methods for Old Password.
	public final  String getOldPassword() {
		return strOldPassword;
	}
	public final void setOldPassword(String strOldPassword) {
		this.strOldPassword = strOldPassword;
	}
	
	// GET/SET methods for Reuse Count.
	public final  int getReUseCount() {
		return iReuseCount;
	}
	public final void setReUseCount(int iReuseCount) {
		this.iReuseCount = iReuseCount;
	}
	
	// GET/SET methods for PasswordFlag.
	public final  int getPasswordFlag() {
		return iPasswordFlag;
	}
	public final void setPasswordFlag(int iPasswordFlag) {
		this.iPasswordFlag = iPasswordFlag;
	}
	
	// GET/SET methods for isPasswordReuseOn.
	public final  String getPasswordReuseOn() {
		return strPwdReuseOn;
	}
	public final void setPasswordReuseOn(String strPwdReuseOn) {
		this.strPwdReuseOn = strPwdReuseOn;
	}
	
	// GET/SET methods for Sequence No.
	public final  int getSequenceNo() {
		return iSequenceNo;
	}
	public final void setSequenceNo(int iSequenceNo) {
		this.iSequenceNo = iSequenceNo;
	}
	
	// GET/SET methods for Pwd Expiry Period.
	public final  int getPwdExpiryPeriod() {
		return iPwdExpiryPeriod;
	}
	public final void setPwdExpiryPeriod(int iPwdExpiryPeriod) {
		this.iPwdExpiryPeriod = iPwdExpiryPeriod;
	}
}
