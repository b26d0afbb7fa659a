/*
 * Handles the Struts submission of the change-password screen for the user held in the session
 * cache. The form's validate step runs first and may set the max-failure flag, and execute reads
 * that flag. If the flag is set, it audits the account as locked, invalidates the session and
 * forwards to PasswordChangeError. Otherwise it checks the old password through CommonBD, then
 * hands the new password and the tenancy's reuse and expiry settings to
 * CoreBD.checkPasswordHistory. Non-fatal failures from those calls become global error messages on
 * the changePassword forward or, for code 16503, the same lock-and-logout path; fatal ones are
 * rethrown.
 */
package com.tordanor.vrs.core.presentation.actions;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.biz.data.LoginData;
import com.tordanor.vrs.common.exception.SecurityViolationException;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.presentation.actions.VRSAction;
import com.tordanor.vrs.common.util.VRMCacheManager;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.PasswordData;
import com.tordanor.vrs.core.presentation.formbeans.ChangePasswordForm;
import com.tordanor.vrs.core.util.AuditTrail;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * This Action class is invoked whenever the user attempts to change his/her password
 * and it calls the bussiness delegate for checking the password history before letting
 * the user change the password
 *
 * @see ChangePasswordForm
 */
public class ChangePasswordAction extends VRSAction
{
    private static Log logManager = LogFactory.getLog(ChangePasswordAction.class);

   /**
    * This method checks whether the maximum number of failed password changes is reached. If so then this method
    * locks the user and ends the session.
    * Otherwise it verifies the old password, stores the new password using PasswordData
    * and checks it against the password history for the user
    * @param ActionMapping
    * @param ActionForm
    * @param HttpServletRequest
    * @param HttpServletResponse
    * @exception  IOException
    * @exception  ServletException
    * @exception  VermilionFatalException
    * @exception  SecurityViolationException
    */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
      throws IOException, ServletException, VermilionFatalException, SecurityViolationException
    {
        // The tenancy id is read first because every cached password setting and both business
        // delegate calls below are scoped by it.
        int tid = getTenancyId(request);
        // Without a request session there is no logged-in user to act on, so the whole body is
        // skipped and the user goes to SessionExpiryError at the end.
        if(request != null && request.getSession() != null) {

        ChangePasswordForm changePassword = (ChangePasswordForm) form;
        String strOldPassword = changePassword.getTxtOldPwd();
        String strNewPassword = changePassword.getTxtNewPwd();
        // Set by ChangePasswordForm.validate once the user's failed password-set count reaches the
        // configured maximum; that method also clears its errors so the request reaches this
        // action.
        boolean maxFailureReached = changePassword.getMaxFailureReached();
        // Defaults to detailed wording (1) and stays 1 if the cache lookup below throws; only the
        // value 0 selects the basic wording when code 14081 is handled.
        int passwordMessageVerbosity = 1;

         // get password mesage settings: 0 for basic; 1 for detail
        VRMCacheManager cache  = VRMCacheManager.getInstance(request);
        try {
         passwordMessageVerbosity = cache.getInt(tid,"PASSWORD_MESSAGE_DETAIL");
        } catch (Exception ex) {
           log.warn("Invalid value for PASSWORD_MESSAGE_DETAIL defaulting to 1");
        }
        // These are declared outside the try so the exception handlers can still use the login id,
        // host and address for auditing and the reuse count as a message argument. The reuse count
        // is still 0 if the failure happens before it is read.
        String strloginId=null;
        String clientHost = request.getRemoteHost();
        String clientIPAddress = request.getRemoteAddr();
        int iReuseCount =0 ;
        try {

          strloginId =cache.getString("VERMILION_USER_LOGINID", 14202);
          // This branch makes no password call at all: it writes a status-change audit from
          // Current to Locked and a login-locked audit, then drops the session so the user must
          // log in again.
          if (maxFailureReached) {
             // logout the invalid user, display account locked message
            //audit the lock of the user account
            AuditTrail.modifyUserStatusEvent(
                   1,
                   0,
                   clientHost,
                   clientIPAddress,
                   0,
                   strloginId,strloginId,"Current","Locked");

                AuditTrail.loginLockedEvent(
                   1,
                   strloginId,
                   clientHost,
                   clientIPAddress);

              // Invalidate and destroy Session
              request.getSession().invalidate();
              // Returning here skips the success message and the changePassword forward.
              return mapping.findForward("PasswordChangeError");

          } else {

            // The reuse count, reuse flag and expiry period are parsed from the tenancy's cached
            // settings and passed unchanged into PasswordData for the history check.
            int iUserID = Integer.parseInt(cache.getString("VERMILION_USER_ID", 14202));
            iReuseCount = Integer.parseInt(cache.getString(tid,"PASSWORD_REUSE_COUNT"));
            String strReuseOn =  cache.getString(tid,"PASSWORD_REUSE_ON");
            int iPwdExpiryPeriod = Integer.parseInt(cache.getString(tid,"PASSWORD_EXPIRY_PERIOD"));

            //check old password supplied matches the current password.
            LoginData loginData = new LoginData();
            loginData.setLoginId(strloginId);
            loginData.setPassword(strOldPassword);
            // The old password is checked against the login id first; if this call throws, control
            // jumps to the handlers below and checkPasswordHistory never runs.
            loginData = CommonBD.authenticateUser(tid, loginData);

            //supply data to method that will update password history
                PasswordData passwordData = new PasswordData();
                passwordData.setPKUserID(iUserID);
                passwordData.setPassword(strNewPassword);
                passwordData.setReUseCount(iReuseCount);
                passwordData.setPasswordFlag(0);
                passwordData.setPasswordReuseOn(strReuseOn);
                passwordData.setPwdExpiryPeriod(iPwdExpiryPeriod);
                passwordData.setOldPassword(strOldPassword);
                // Audit fields from the request are attached before the delegate call so they
                // travel with the password data.
                setAuditTrailFieldsOnData(request,passwordData);
                passwordData = CoreBD.checkPasswordHistory(tid,passwordData);

            // Report successful password change
                ActionMessages messages = new ActionMessages();
                // Success is saved as a global message rather than an error, and the method then
                // falls through to the changePassword forward, the same page used for failures.
                ActionMessage message = new ActionMessage("changepasswordsuccess.message");
                messages.add(ActionMessages.GLOBAL_MESSAGE, message);
                saveMessages(request, messages);
        }
    }
    catch(VermilionNonFatalException vnfExcep) {
         logManager.warn(vnfExcep.getMessage());

         // display password history error message if exists in data base
         ActionMessages errors = new ActionMessages();
     ActionMessage error = null;

         // Code 14081 is reported with the reuse count as the message argument, in detailed or
         // basic wording per passwordMessageVerbosity; with any other verbosity value it falls
         // through to the incorrect-old-password message.
         if (vnfExcep.getErrorCode() == 14081 && passwordMessageVerbosity == 1) {
            error = new ActionMessage("error.passwordHistory.exists",
                         new Integer(iReuseCount));
         } else if (vnfExcep.getErrorCode() == 14081 && passwordMessageVerbosity == 0) {
            error = new ActionMessage("error.password.change.basic",
                new Integer(iReuseCount));
     } else if (vnfExcep.getErrorCode() == 16503 ) { // locked user
         // display account locked message after entering incorrect current password on Change Password form

         //audit the lock of the user account
         AuditTrail.modifyUserStatusEvent(
                    1,
                    0,
                    clientHost,
                    clientIPAddress,
                    0,
                    strloginId,
                    strloginId,"Current","Locked");

             // Code 16503 gets the same audit pair and session invalidation as the max-failure
             // branch, so both lock paths end at PasswordChangeError.
             AuditTrail.loginLockedEvent(
                    1,
                    strloginId,
                    clientHost,
                    clientIPAddress);

          // Invalidate and destroy Session
          request.getSession().invalidate();
          return mapping.findForward("PasswordChangeError");

     } else {
           // Any other non-fatal code is shown as an incorrect old password.
           error = new ActionMessage("error.oldpassword.incorrect");
        }
         errors.add(ActionMessages.GLOBAL_MESSAGE, error);
         saveErrors(request, errors);
         return mapping.findForward("changePassword");

    } catch (VermilionFatalException vFE) {
         // Fatal errors are logged with their stack trace and rethrown to the caller.
         logManager.error(vFE.getMessage(), vFE);
         throw vFE;

    } catch(SecurityViolationException svExcep) {
        logManager.error(svExcep.getMessage(), svExcep);
    // Security violations are logged and rethrown, so this method produces neither a message nor a
    // forward for them.
    throw svExcep;
    }
    // Report a successful password change
    return mapping.findForward("changePassword");
     }

       // Reached only when the request or its session is null.
       return mapping.findForward("SessionExpiryError");
    }
}
