/*
 * Holds the old, new and confirm password fields of the change-password screen and validates them
 * before the action runs. validate loads the user id and failed password-set count through the
 * session cache and CoreBD. It then adds required-field, sameness and mismatch errors, plus the
 * VRMWebUtility password rules when new and confirm agree. Any error raises and stores the failure
 * count. When the count reaches PASSWORD_SET_MAX_ATTEMPTS, the form sets maxFailureReached and
 * clears the errors so ChangePasswordAction.execute receives the flag and runs its lock path.
 */
package com.tordanor.vrs.core.presentation.formbeans;

import com.tordanor.vrs.common.presentation.util.VRMWebUtility;
import com.tordanor.vrs.common.util.VRMCacheManager;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.UserInfoListData;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.validator.ValidatorActionForm;

/**
 * This class is form bean class which is form when there is input request from the
 * change password jsp.
 * The validate method of this class validates the form data and giving the error message
 * if there is any wrong input values.
 */

public class ChangePasswordForm extends ValidatorActionForm
{
  private static Log logManager = LogFactory.getLog(ChangePasswordForm.class);
  /**
   * Member variable for holds the input New Password
   */
  String txtNewPwd;
  /**
   * Member variable for holds the input Confirm New Password
   */
  String txtConfNewPwd;
  /**
   * Member variable for holds the input Old Password
   */
  String txtOldPwd;
  /**
   * Member variable for holds the boolean value of maximum failures reached
   */
  boolean maxFailureReached;

/**
 * Resets the form by delegating to the superclass.
 */
   public void reset(ActionMapping mapping, HttpServletRequest request) {
     // Only the superclass reset runs, so the password fields and maxFailureReached are not
     // cleared here.
     super.reset(mapping, request);
   }
 /**
  * This method is used to validate the user entered values in Change Password jsp,
  * if there are any validation failures error message using ActionErrors object and returns that
  * ActionErrors object.
  * Calls the VRMWebUtility function to check password rules before attempting to update password.
  * On validation errors this method increments the password set fail count for the user and,
  * once the maximum number of attempts is reached, flags the form and clears the errors.
  */
   public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {

  // Retrieve the user's password set fail count and the maximum number of attempts
  //  for use in checking whether the user has exceeded the max nbr of attempts to change password.
  int userId = 0 ;
  // Both stay 0 if their lookups fail; a maximum of 0, or a count that was not loaded, disables
  // the failure counting below.
  int passwordSetMaxAttempts = 0 ;
  int passwordSetFailCount = 0;
  boolean failCountLoaded = false;

  int tid = VRMWebUtility.getTenancyId(request);

  VRMCacheManager mCache = null;

  try{
      mCache =VRMCacheManager.getInstance(request);
      // A user id of 0 or less skips the user details lookup and, later, the failure counting.
      userId =  Integer.parseInt(mCache.getString("VERMILION_USER_ID", 14202));
      if(userId > 0){
          try {
              UserInfoListData userDetails = CoreBD.getUserDetails(tid, userId);
            // The tenancy id is replaced by the one on the user's key info, so the
            // maximum-attempts setting, the password rules and the count update all use the user's
            // tenancy.
            tid = userDetails.getUserKeyInfoData().getTid();
            passwordSetFailCount = userDetails.getUserKeyInfoData().getPasswordSetFailCount();
            failCountLoaded = true;
          }
          catch(Exception e) {
              logManager.warn("Unable to load user details for password set fail count.", e);
          }
      }
    // This is read even when the user lookup was skipped; if it or any earlier step in this try
    // throws, the maximum stays 0 and the warning reports 0.
    passwordSetMaxAttempts = mCache.getInt(tid,"PASSWORD_SET_MAX_ATTEMPTS");
   } catch (Exception e) {
       logManager.warn(
               "Invalid value for  PASSWORD_SET_MAX_ATTEMPTS defaulting to " +
               passwordSetMaxAttempts + ".");
   }

      // Struts Validator rules configured for this form run first, and the checks below add to the
      // same ActionErrors.
      ActionErrors errors = super.validate(mapping, request);

     boolean bFlagErr = false;
     if(txtOldPwd ==null || txtOldPwd.length()<1){
             errors.add("oldPwd",new ActionMessage("error.oldpwd.required"));
     }
     if(txtNewPwd ==null || txtNewPwd.length()<1){
           errors.add("newPwd",new ActionMessage("error.newpwd.required"));
     }
         if(txtConfNewPwd ==null || txtConfNewPwd.length()<1){
            errors.add("confNewPwd",new ActionMessage("error.confnewpwd.required"));
         }
        // A null old password with a non-null new one never counts as the same, since equals on
        // null returns false.
        if (txtNewPwd != null && txtNewPwd.equals(txtOldPwd )){
         errors.add("oldNewPwdSame", new ActionMessage("error.oldnewpassword.same"));
        }
         // bFlagErr is set only by the new/confirm mismatch, so the rule check below is skipped
         // when those differ but still runs after required or sameness errors.
         if (txtNewPwd != null && !txtNewPwd.equals(txtConfNewPwd)){
        errors.add("pwdDontMatch", new ActionMessage("error.pwddontmatch.required"));
        bFlagErr = true;
        }
        if (!bFlagErr && txtNewPwd != null){
      VRMWebUtility.validatePassword(tid,request, txtNewPwd, errors, userId);
    }
    // Example: with a maximum of 3 and a stored count of 2, any error makes the count 3 and saves
    // it through CoreBD, and since 3 >= 3 the flag is set and the errors cleared. With a stored
    // count of 0, only 1 is saved and the errors are returned.
    if (userId > 0 && failCountLoaded && errors.size() > 0 && passwordSetMaxAttempts > 0 )  {
          try {
             passwordSetFailCount++;
             CoreBD.updatePasswordSetFailCount(tid,userId, passwordSetFailCount,passwordSetMaxAttempts)  ;
             if(passwordSetFailCount >= passwordSetMaxAttempts) {
                 setMaxFailureReached(true) ;
                 // Clearing the errors lets the request pass validation, so the action sees the
                 // flag and takes its lock path instead of the form being redisplayed.
                 errors.clear();
             }
          } catch ( Exception e) {
             // If the update throws, the flag is not set and the collected errors are still
             // returned.
             e.printStackTrace();
             logManager.error(e.getMessage(), e);
          }
    }
        return errors;
   }

     /*
     * Returns the NewPassword
     */

     public String getTxtNewPwd(){
           return txtNewPwd;
     }
     /*
      * Set the NewPassword
      */

     public void setTxtNewPwd(String newTxtNewPwd){
     txtNewPwd = newTxtNewPwd;
   }
     /*
      * Returns the Confirm New Password
      */

     public String getTxtConfNewPwd(){
           return txtConfNewPwd;
     }

     /*
      * Set the Confirm New Password
      */

   public void setTxtConfNewPwd(String newTxtConfNewPwd){
     txtConfNewPwd = newTxtConfNewPwd;
   }

     /*
      * Returns the Old Password
      */

     public String getTxtOldPwd(){
           return txtOldPwd;
     }

     /*
      * Set the Old Password
      */

     public void setTxtOldPwd(String newTxtOldPwd){
     txtOldPwd = newTxtOldPwd;
     }

     public void setMaxFailureReached(boolean newMaxFailureReached) {
          maxFailureReached = newMaxFailureReached;
     }

     public boolean getMaxFailureReached() {
           return maxFailureReached;
     }

      /*
       * This is simple checking of length; returns true if the length is outside the range
       */

    public boolean fnCheckMinLength(int iMinLength, String strToFind,int iMaxLength)
    {
    int iStrLength=0;

    iStrLength = strToFind.length();

    // The range is inclusive: with min 8 and max 20, a length of 8 or 20 gives false and 7 or 21
    // gives true; a null string throws NullPointerException at the length call.
    if((iStrLength >= iMinLength) && (iStrLength <= iMaxLength))
    {
       return false;
    }
      return true;

    }
}
