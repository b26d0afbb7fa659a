package com.tordanor.vrs.core.presentation.formbeans;

import com.tordanor.vrs.common.presentation.util.VRMWebUtility;
import com.tordanor.vrs.common.util.VRMCacheManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.data.UserInfoListData;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.validator.ValidatorActionForm;

public class UserCrModForm extends ValidatorActionForm
{

	private static final long serialVersionUID = 7850912466422857399L;


    private static Log logManager = LogFactory.getLog(UserCrModForm.class);

    private String strUserName = null;
    private String strPassword = null;
    private String strPasswordConf = null;
    private String strLoginID = null;
    private String strAuthenticatedId = null;    
    private String strEmailID = null;
    private String strStatus = null;
    private String strTelephoneNo = null;
    private String strLocation = null;
    private String strTimeZone = null;
    private int iChkChangePasswd ;
    private String strSelectedRoles = null;
    private String strSelectedTenancies = null;
    private String hdnTitle =null;
    private ArrayList arrRoleList = null;
    private String hdnLockcount = null;
    private String hdnUserID = null;
    private String hdnOldUserID = null;
    private String strPassExpiry = null;
    private String strLoginUserId = null;
    private ArrayList arrLocations = null;
    
    private String strHdnChkChange = "0";
    private int hdnUserType;
	private String hdnMeasurementUnit;
    
	private String hdnPrimaryEntity;
    private String hdnEmailNotifyFirsTaskAssigned;
    private String hdnEmailNotifyTaskEscalated;
    private String hdnEmailNotifyTaskRejected;

	private String hdnEmailReminders;
    private String hdnMinEmailInterval;
    private String hdnReminderInterval;
    private String hdnEmailStartTime;
    private String hdnEmailEndTime;
    private String hdnEmailOnlyOnBusinessDays;
    private String hdnStartupScreenKey;
    
    private String hdnTenancyLoginPrompt;
    /**
     * Resets the form and makes sure a session exists.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) 
    {
    	super.reset(mapping, request);
    	request.getSession(true);
    }
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
    {
    	// Validate against the tenancy of the edited user, if one is given
    	int tid = VRMWebUtility.getTenancyId(request);
    	int userId = VRMUtility.convertToInt(hdnUserID, 0);

		if (userId > 0)
		{
			try 
			{ 
				UserInfoListData userDetails = com.tordanor.vrs.core.biz.bd.CoreBD.getUserDetails(tid, userId);
				tid = userDetails.getUserKeyInfoData().getTid();
			} 
			catch (Exception ex) { logManager.error(ex.getMessage(), ex); }
		}
		
		boolean loginAlphaReq = false;
		int loginMaxLength = 0;
		int loginMinLength = 0;
		VRMCacheManager mCache = null;
		try
		{
			mCache = VRMCacheManager.getInstance(request);
			loginAlphaReq = VRMUtility.convertToBoolean(mCache.getString(tid, "LOGINID_ALPHANUMERIC"));
			loginMaxLength = mCache.getInt(tid, "LOGINID_MAXLENGTH");
			loginMinLength = mCache.getInt(tid, "LOGINID_MINLENGTH");
			arrLocations = (ArrayList) mCache.getObject("Locations", 14202);
			
			if((strLocation != null && strLocation.length() >= 1) && !arrLocations.contains(strLocation))
			{
				arrLocations.add(strLocation);
				mCache.putObject("Locations", arrLocations, 14202);
			}
		}
		catch (Exception ex) 
		{ 
			ex.printStackTrace();
			ex.fillInStackTrace();
			logManager.error(ex.getMessage(), ex); 
		}

        ActionErrors errors = super.validate(mapping, request);

		boolean clearPasswordFields = false;

		if(((strLoginID == null || strLoginID.length() < 1) || (strLoginID.trim().equals(""))))
		{
			clearPasswordFields();
			errors.add("LoginID", new ActionMessage("error.login.id.required"));
		}

		if (strPassword != null && strPassword.trim().length() > 0 && (strPasswordConf == null || strPasswordConf.trim().length() == 0))
        {
        	clearPasswordFields();
            errors.add("PasswdConf", new ActionMessage("error.confirm.password.required"));
        }

		if(((strUserName == null || strUserName.length() < 1) || (strUserName.trim().equals(""))))
		{
			clearPasswordFields();
			errors.add("Name", new ActionMessage("error.name.required"));
		}

		if (strLoginID != null && !strLoginID.equals(""))
		{
			if (VRMUtility.containsSpecialChars(strLoginID))
			{
				clearPasswordFields();
				errors.add("Spl", new ActionMessage("error.login.id.spl"));
			}
			
			if(fnCheckMinLength(loginMinLength, strLoginID, loginMaxLength))
			{
				clearPasswordFields();
				errors.add("LoginMinValue", new ActionMessage("error.login.min.value",loginMinLength,loginMaxLength));
			}
			
			if (loginAlphaReq)
			{
				if (VRMUtility.checkAlphaNumeric(strLoginID, true) == false)
				{
					clearPasswordFields();
					errors.add("AlphaNumericLogin", new ActionMessage("error.login.alpha.numeric"));
				}
			}
		}
		

		if(((strStatus == null || strStatus.length() < 1) || (strStatus.trim().equals(""))))
		{
			clearPasswordFields();
			errors.add("Status", new ActionMessage("error.status.required"));
		}
		
		if(((strTimeZone == null || strTimeZone.length() < 1) || (strTimeZone.trim().equals(""))))
		{
			clearPasswordFields();
			errors.add("TimeZone", new ActionMessage("error.time.zone.required"));
		}

		if (((strPassword != null && strPassword.trim().length() > 0) && !strPassword.equals(strPasswordConf)) || 
			((strPassword == null || strPassword.trim().length() == 0) && (strPasswordConf != null && strPasswordConf.trim().length() > 0)))
		{
			clearPasswordFields();
            errors.add("Mismatch", new ActionMessage("error.confirm.not.matching"));
		}


		if((strEmailID != null && strEmailID.length() >= 1) && (!strEmailID.trim().equals("")))
		{
			if(!VRMUtility.isValidEmail(strEmailID))
			{
				clearPasswordFields();
				errors.add("Email", new ActionMessage("error.email.format"));
			}
			if(VRMUtility.containsSpecialChars(strEmailID))
			{
				clearPasswordFields();
				errors.add("Spl", new ActionMessage("error.email.id.spl"));
			}
			
			
		}
		else
		{
			clearPasswordFields();
			errors.add("Email Id", new ActionMessage("error.email.id.required"));
		}

		if(hdnTitle.equals("user.createtitle") && hdnOldUserID.trim().length() == 0)
        {
			if(!VRMWebUtility.validatePassword(tid, request, strPassword, errors, userId))
			{
				clearPasswordFields = true;
			}
        }
		else if (hdnTitle.equals("user.modifytitle") || (hdnTitle.equals("user.createtitle") && hdnOldUserID.trim().length() > 0))
		{
			if (strPassword != null && strPassword.trim().length() > 0)
			{
				if(!VRMWebUtility.validatePassword(tid, request, strPassword, errors, userId))
				{
					clearPasswordFields = true;
				}
			}
		}

		if (clearPasswordFields)
		{
			clearPasswordFields();
		}


		if(strUserName != null && !strUserName.equals(""))
		{
			if(VRMUtility.containsSpecialChars(strUserName))
			{
				clearPasswordFields();
				errors.add("Spl", new ActionMessage("error.name.spl"));
			}
		}

		if(!strTelephoneNo.equals(""))
		{
			if(VRMUtility.containsSpecialChars(strTelephoneNo))
			{
				clearPasswordFields();
				errors.add("Spl", new ActionMessage("error.telephone.spl"));
			}
		}

        return errors;
    }
    private void clearPasswordFields()
    {
    	strPassword = "";
		strPasswordConf = "";
    }

    /**
     * To get the strUserName field value from the user jsp
     * @return java.lang.String value
     */

    public String getTxtUserName()
    {
    	return strUserName;
    }


    /**
     * To set the strUserName field value to the form bean
     * @param strTmpUserName
     */

    public void setTxtUserName(String strTmpUserName)
    {
    	if (strTmpUserName != null) {
    		this.strUserName = strTmpUserName.trim();
    	}
    }


    /**
     * To get the strPassword field value from the user jsp
     * @return java.lang.String value
     */

    public String getTxtPassword()
    {
    	return strPassword;
    }


    /**
     * To set the strPassword field value to the form bean
     * @param strTmpPassword
     */

    public void setTxtPassword(String strTmpPassword)
    {
    	if (strTmpPassword != null) {
    		this.strPassword = strTmpPassword.trim();
    	}
    }


    /**
     * To get the strPasswordConf field value from the user jsp
     * @return java.lang.String value
     */

    public String getTxtPasswordConf()
    {
    	return strPasswordConf;
    }


    /**
     * To set the strPasswordConf field value to the form bean
     * @param strTmpPasswordConf
     */

    public void setTxtPasswordConf(String strTmpPasswordConf)
    {
    	if (strTmpPasswordConf != null) {
    		this.strPasswordConf = strTmpPasswordConf.trim();
    	}
    }


    /**
     * To get the strLoginID field value from the user jsp
     * @return java.lang.String value
     */

    public String getTxtLoginID()
    {
    	return strLoginID;
    }


    /**
     * To set the strLoginID field value to the form bean
     * @param strTmpLoginID
     */

    public void setTxtLoginID(String strTmpLoginID)
    {
    	if (strTmpLoginID != null) {
    		this.strLoginID = strTmpLoginID.trim();
    	}
    }


    /**
     * To get the strAuthenticatedId field value from the user jsp
     * @return java.lang.String value
     */

    public String getAuthenticatedId()
    {
    	return strAuthenticatedId;
    }


    /**
     * To set the strAuthenticatedId field value to the form bean
     * @param strAuthenticatedId
     */

    public void setAuthenticatedId(String strAuthenticatedId)
    {
    	if (strAuthenticatedId != null) {
    		this.strAuthenticatedId = strAuthenticatedId.trim();
    	}
    }


    /**
     * To get the strEmailID field value from the user jsp
     * @return java.lang.String value
     */

    public String getTxtEmailID()
    {
    	return strEmailID;
    }


    /**
     * To set the strEmailID field value to the form bean
     * @param strTmpEmailID
     */

    public void setTxtEmailID(String strTmpEmailID)
    {
    	if (strTmpEmailID != null) {
    		this.strEmailID = strTmpEmailID.trim();
    	}
    }


    /**
     * To get the strStatus field value from the user jsp
     * @return java.lang.String value
     */

    public String getLstStatus()
    {
    	return strStatus;
    }


    /**
     * To set the strStatus field value to the form bean
     * @param strTmpStatus
     */

    public void setLstStatus(String strTmpStatus)
    {
    	if (strTmpStatus != null) {
    		this.strStatus = strTmpStatus.trim();
    	}
    }


    /**
     * To get the strTelephoneNo field value from the user jsp
     * @return java.lang.String value
     */

    public String getTxtTelephoneNo()
    {
    	return strTelephoneNo;
    }


    /**
     * To set the strTelephoneNo field value to the form bean
     * @param strTmpTelephoneNo
     */

    public void setTxtTelephoneNo(String strTmpTelephoneNo)
    {
    	if (strTmpTelephoneNo != null) {
    		this.strTelephoneNo = strTmpTelephoneNo.trim();
    	}
    }


    /**
     * To get the strLocation field value from the user jsp
     * @return java.lang.String value
     */

    public String getLstLocation()
    {
    	return strLocation;
    }


    /**
     * To set the strLocation field value to the form bean
     * @param strTmpLocation
     */

    public void setLstLocation(String strTmpLocation)
    {
    	if (strTmpLocation != null) {
    		this.strLocation = strTmpLocation.trim();
    	}
    }


    /**
     * To get the strTimeZone field value from the user jsp
     * @return java.lang.String value
     */

    public String getLstTimeZone()
    {
    	return strTimeZone;
    }


    /**
     * To set the strTimeZone field value to the form bean
     * @param strTmpTimeZone
     */

    public void setLstTimeZone(String strTmpTimeZone)
    {
    	if (strTmpTimeZone != null) {
    		this.strTimeZone = strTmpTimeZone.trim();
    	}
    }


    /**
     * To get the iChkChangePasswd field value from the user jsp
     * @return int value
     */

    public int getChkChangePasswd()
    {
    	return iChkChangePasswd;
    }


    /**
     * To set the iChkChangePasswd field value to the form bean
     * @param iTmpChangePasswd
     */

    public void setChkChangePasswd(int iTmpChangePasswd)
    {
    	this.iChkChangePasswd = iTmpChangePasswd;
    }


    /**
     * To get the strSelectedRoles field value from the user jsp
     * @return java.lang.String value
     */

    public String getHidSelectedRoles()
    {
    	return strSelectedRoles;
    }

    /**
     * To set the strSelectedRoles field value to the form bean
     * @param strHidSelectedRoles
     */

    public void setHidSelectedRoles(String strHidSelectedRoles)
    {
    	if (strHidSelectedRoles != null) {
    		this.strSelectedRoles = strHidSelectedRoles.trim();
    	}
    }


    /**
     * To get the strSelectedTenancies field value from the user jsp
     * @return java.lang.String value
     */

    public String getHidSelectedTenancies()
    {
    	return strSelectedTenancies;
    }

    /**
     * To set the strSelectedTenancies field value to the form bean
     * @param strHidSelectedTenancies
     */

    public void setHidSelectedTenancies(String strHidSelectedTenancies)
    {
    	if (strHidSelectedTenancies != null) {
    		this.strSelectedTenancies = strHidSelectedTenancies.trim();
    	}
    }

    /**
     * To get the hdnTitle field value from the user jsp
     * @return java.lang.String value
     */

    public String getHdnTitle()
    {
    	return hdnTitle;
    }

    /**
     * To set the hdnTitle field value to the form bean
     * @param strHdnTitle
     */

    public void setHdnTitle(String strHdnTitle)
    {
    	if (strHdnTitle != null) {
    		this.hdnTitle = strHdnTitle.trim();
    	}
    }


    /**
     * To set the array of roles to the form bean
     * @param arrTmpRoles
     */
    public void setRoleList(ArrayList arrTmpRoles)
    {
    	this.arrRoleList = arrTmpRoles;
    }


    /**
     * To get the arrRoleList field value from the user jsp
     * @return java.util.ArrayList object
     */
    public ArrayList getRoleList()
    {
    	return arrRoleList;
    }


    /**
     * To get the hdnLockcount field value from the user jsp
     * @return java.lang.String value
     */

    public String getHdnLockcount()
    {
    	return hdnLockcount;
    }

    /**
     * To set the hdnLockcount field value to the form bean
     * @param strHdnLockcount
     */

    public void setHdnLockcount(String strHdnLockcount)
    {
    	if (strHdnLockcount != null) {
    		this.hdnLockcount = strHdnLockcount.trim();
    	}
    }

    /**
     * To get the hdnUserID field value from the user jsp
     * @return java.lang.String value
     */

    public String getHdnUserID()
    {
    	return hdnUserID;
    }

    /**
     * To set the hdnUserID field value to the form bean
     * @param strHdnUserID
     */

    public void setHdnUserID(String strHdnUserID)
    {
    	if (strHdnUserID != null) {
    		this.hdnUserID = strHdnUserID.trim();
    	}
    }

    /**
     * To get the hdnOldUserID field value from the user jsp
     * @return java.lang.String value
     */

    public String getHdnOldUserID()
    {
    	return hdnOldUserID;
    }

    /**
     * To set the hdnOldUserID field value to the form bean
     * @param strHdnOldUserID
     */

    public void setHdnOldUserID(String strHdnOldUserID)
    {
    	if (strHdnOldUserID != null) {
    		this.hdnOldUserID = strHdnOldUserID.trim();
    	}
    }

    /**
     * To get the list of locations
     * @return java.util.ArrayList object
     */

    public ArrayList getLocationList()
    {
    	
    	return arrLocations;
    	
    }

    /**
     * To set the list of locations to the form bean
     * @param arrTmpLocations
     */

    public void setLocationList(ArrayList arrTmpLocations)
    {
        arrLocations = arrTmpLocations;
    	
    }
    /**
     * To get the strPassExpiry field value from the user jsp
     * @return java.lang.String value
     */

    public String getHdnPassExpiry()
    {
    	return strPassExpiry;
    }

    /**
     * To set the strPassExpiry field value to the form bean
     * @param strTmpPassExpiry
     */

    public void setHdnPassExpiry(String strTmpPassExpiry)
    {
    	if (strTmpPassExpiry != null) {
    		this.strPassExpiry = strTmpPassExpiry.trim();
    	}
    }

    /**
     * To get the strLoginUserId field value from the user jsp
     * @return java.lang.String value
     */

    public String getHdnLoginUserId()
    {
    	return strLoginUserId;
    }

    /**
     * To set the strLoginUserId field value to the form bean
     * @param strTmpLoginId
     */

    public void setHdnLoginUserId(String strTmpLoginId)
    {
    	if (strTmpLoginId != null) {
    		this.strLoginUserId = strTmpLoginId.trim();
    	}
    }

    public String getHdnChkChange()
    {
        return strHdnChkChange;
    }

    public void setHdnChkChange(String strTmpHdnChkChange)
    {
        if (strTmpHdnChkChange != null)
            this.strHdnChkChange = strTmpHdnChkChange.trim();
    }

    /**
     * Returns true when the length of strToFind lies outside minLength..maxLength
     */
    public boolean fnCheckMinLength(int minLength, String strToFind, int maxLength)
	 {

		 int strLength = 0;
	     boolean blnFlag = true;
	     strLength = strToFind.length();
	     
	     if(strLength >= minLength && strLength <= maxLength)
	    	 blnFlag = false;

	     return blnFlag;

	 }
	 
    /**
	 * @return the hdnUserType
	 */
	public int getHdnUserType() {
		return hdnUserType;
	}


	/**
	 * @param hdnUserType the hdnUserType to set
	 */
	public void setHdnUserType(int hdnUserType) {
		this.hdnUserType = hdnUserType;
	}

    /**
	 * @return Measurement Unit
	 */
	public String getHdnMeasurementUnit() {
		return hdnMeasurementUnit;
	}


	/**
	 * 
	 * @param hdnMeasurementUnit the measurement unit to set
	 */
	public void setHdnMeasurementUnit(String hdnMeasurementUnit) {
		this.hdnMeasurementUnit = hdnMeasurementUnit;
	}

    /**
	 * @return hdnPrimaryEntity
	 */
	public String getHdnPrimaryEntity() {
		return hdnPrimaryEntity;
	}


	/**
	 * @param hdnPrimaryEntity the hdnPrimaryEntity to set
	 */
	public void setHdnPrimaryEntity(String hdnPrimaryEntity) {
		this.hdnPrimaryEntity = hdnPrimaryEntity;
	}

    /**
	 * @return hdnEmailNotifyFirsTaskAssigned
	 */
	public String getHdnEmailNotifyFirsTaskAssigned() {
		return hdnEmailNotifyFirsTaskAssigned;
	}


	/**
	 * @param hdnEmailNotifyFirsTaskAssigned the hdnEmailNotifyFirsTaskAssigned to set
	 */
	public void setHdnEmailNotifyFirsTaskAssigned(
			String hdnEmailNotifyFirsTaskAssigned) {
		this.hdnEmailNotifyFirsTaskAssigned = hdnEmailNotifyFirsTaskAssigned;
	}

	/**
	 * @return hdnEmailNotifyTaskEscalated
	 */
	public String getHdnEmailNotifyTaskEscalated() {
		return hdnEmailNotifyTaskEscalated;
	}


	/**
	 * @param hdnEmailNotifyTaskEscalated the hdnEmailNotifyTaskEscalated to set
	 */
	public void setHdnEmailNotifyTaskEscalated(
			String hdnEmailNotifyTaskEscalated) {
		this.hdnEmailNotifyTaskEscalated = hdnEmailNotifyTaskEscalated;
	}

	/**
	 * @return hdnEmailReminders
	 */
	public String getHdnEmailReminders() {
		return hdnEmailReminders;
	}

	/**
	 * @param hdnEmailReminders the hdnEmailReminders to set
	 */
	public void setHdnEmailReminders(String hdnEmailReminders) {
		this.hdnEmailReminders = hdnEmailReminders;
	}


	/**
	 * @return hdnMinEmailInterval
	 */
	public String getHdnMinEmailInterval() {
		return hdnMinEmailInterval;
	}

	
	/**
	 * @param hdnMinEmailInterval the hdnMinEmailInterval to set
	 */
	public void setHdnMinEmailInterval(String hdnMinEmailInterval) {
		this.hdnMinEmailInterval = hdnMinEmailInterval;
	}

	
	/**
	 * @return hdnReminderInterval
	 */
	public String getHdnReminderInterval() {
		return hdnReminderInterval;
	}

	
	/**
	 * @param hdnReminderInterval the hdnReminderInterval to set
	 */
	public void setHdnReminderInterval(String hdnReminderInterval) {
		this.hdnReminderInterval = hdnReminderInterval;
	}
	
	/**
	 * @return hdnEmailNotifyTaskRejected
	 */
	public String getHdnEmailNotifyTaskRejected() {
		return hdnEmailNotifyTaskRejected;
	}


	/**
	 * @param hdnEmailNotifyReject
	 *            the hdnEmailNotifyTaskRejected to set
	 */
	public void setHdnEmailNotifyTaskRejected(String hdnEmailNotifyReject) {
		this.hdnEmailNotifyTaskRejected = hdnEmailNotifyReject;
	}

	
	/**
	 * @return hdnEmailStartTime
	 */
	public String getHdnEmailStartTime() {
		return hdnEmailStartTime;
	}


	/**
	 * @param hdnEmailStartTime
	 *            the hdnEmailStartTime to set
	 */
	public void setHdnEmailStartTime(String hdnEmailStartTime) {
		this.hdnEmailStartTime = hdnEmailStartTime;
	}
	
	
	/**
	 * @return hdnEmailEndTime
	 */
	public String getHdnEmailEndTime() {
		return hdnEmailEndTime;
	}


	/**
	 * @param hdnEmailEndTime
	 *            the hdnEmailEndTime to set
	 */
	public void setHdnEmailEndTime(String hdnEmailEndTime) {
		this.hdnEmailEndTime = hdnEmailEndTime;
	}
	/**
	 * @return hdnEmailOnlyOnBusinessDays
	 */
	public String getHdnEmailOnlyOnBusinessDays() {
		return hdnEmailOnlyOnBusinessDays;
	}


	/**
	 * @param hdnEmailOnlyOnBusinessDays
	 *            the hdnEmailOnlyOnBusinessDays to set
	 */
	public void setHdnEmailOnlyOnBusinessDays(String hdnEmailOnlyOnBusinessDays) {
		this.hdnEmailOnlyOnBusinessDays = hdnEmailOnlyOnBusinessDays;
	}
	
	

	/**
	 * @return hdnStartupScreenKey
	 */
	public String getHdnStartupScreenKey() {
		return hdnStartupScreenKey;
	}
	
	
	/**
	 * @param hdnStartupScreenKey
	 *            the hdnStartupScreenKey to set
	 */
	public void setHdnStartupScreenKey(String hdnStartupScreenKey) {
		this.hdnStartupScreenKey = hdnStartupScreenKey;
	}
	public String getHdnTenancyLoginPrompt() {
		return hdnTenancyLoginPrompt;
	}


	/**
	 * @param hdnTenancyLoginPrompt the hdnTenancyLoginPrompt to set
	 */
	public void setHdnTenancyLoginPrompt(String hdnTenancyLoginPrompt) {
		this.hdnTenancyLoginPrompt = hdnTenancyLoginPrompt;
	}
	
}
