/*
 * Holds a login request's id, password and two flags, SSO login and lock reset, on a SuperData
 * bean. Fields start null or false, and the setters store values unchecked.
 */
package com.tordanor.vrs.common.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class LoginData extends SuperData {

	private String strLoginId = null;
	private String strPassword = null;
	/**
	 * False by default, so a caller that never calls setSSOLogin is treated as a non-SSO login.
	 */
	private boolean ssoLogin = false;
	private boolean lockReset = false;
	
	public String getLoginId() {
		return strLoginId;
	}
	public String getPassword() {
		return strPassword;
	}
	public void setLoginId(String id) {
		this.strLoginId = id;
	}
	public void setPassword(String pwd) {
		this.strPassword = pwd;
	}
	public boolean isSSOLogin(){
		return ssoLogin;
	}
	public void setSSOLogin(boolean ssoLogin){
		this.ssoLogin=ssoLogin;
	}
	public void setLockReset(boolean lockReset){
		this.lockReset=lockReset;
	}
	public boolean isLockReset(){
		return lockReset;
	}
	
}
