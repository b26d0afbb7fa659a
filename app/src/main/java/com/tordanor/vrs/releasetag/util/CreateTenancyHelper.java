/*
 * Sets up a new tenancy in a target system for a batch run. setOptions stores the run options in a
 * static field, and createAuditRecord and createNewTenancy read that field, so setOptions must be
 * called first or those calls fail with a NullPointerException. createAuditRecord records the
 * start event. createNewTenancy then builds the tenancy and its starting contents step by step,
 * and each step runs only while the error count is still zero. Non-fatal failures from the
 * business delegates are caught, written to both the log and the console, and counted instead of
 * thrown, so callers must check the returned count.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.AssignFunctionData;
import com.tordanor.vrs.core.biz.data.RoleData;
import com.tordanor.vrs.core.biz.data.UserInfoListData;
import com.tordanor.vrs.core.biz.data.UserKeyInfoData;
import com.tordanor.vrs.core.util.AuditTrail;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;

public class CreateTenancyHelper extends ExportImportHelper {
  /**
   * Shared by every static method and every caller in the same JVM, so a later setOptions call
   * replaces it for all later calls.
   */
  private static CreateTenancyOptions createTenancyOptions = null;

  public static void setOptions(CreateTenancyOptions ctOptions)
      throws VermilionFatalException {
    createTenancyOptions = ctOptions;
  }

  /**
   * Host name and IP default to empty strings, so the audit event is still written when the local
   * host lookup fails. A failure to write the event is only logged and printed; it is never
   * propagated to the caller.
   */
  public static void createAuditRecord() throws VermilionFatalException {
    int tid = createTenancyOptions.getTid();
    int userId = createTenancyOptions.getAdminId();
    String eventDesc = "New Tenancy code : " +
        createTenancyOptions.getNewTenancyCode()
        + " new tenancy name : " +
        createTenancyOptions.getNewTenancyName();

    // For example, batch id B1 gives the target text "Batch Id : B1".
    String targetName = "Batch Id : " + createTenancyOptions.getBatchId();
    String[] client = getClientHostAndAddress(log);
    try {
      AuditTrail.createTenancyStartEvent(tid, userId,
          client[0], client[1], eventDesc, targetName);
    } catch (Exception ex) {
      String msg = "Error: Creating export start audit record. Message: " +
          ex.getMessage();
      log.error(msg);
      LoggingHelper.outputConsoleMessage(msg);
    }
  }

  /**
   * Returns the number of failed steps, or 0 when every step succeeds. Each later step is guarded
   * by errors == 0, so the first failure skips everything after it and the result is at most 1.
   * Steps that already succeeded are not undone.
   */
  public static int createNewTenancy() throws VermilionFatalException {
    int newTid = 0;
    int errors = 0;
    try {
      LoggingHelper.outputConsoleMessage("Creating new tenancy " +
          createTenancyOptions.getNewTenancyCode() +
          " in target system");
      newTid = CommonBD.createNewTenancy(
          createTenancyOptions.getNewTenancyCode(),
          createTenancyOptions.getNewTenancyName());
    } catch (VermilionNonFatalException vnfe) {
      String msg = "Error: Creating tenancy. Tenancy code or name already exists";
      log.error(msg);
      LoggingHelper.outputConsoleMessage(msg);
      errors++;
    }

    // newTid stays 0 when creation throws. A non-positive id returned without an exception also
    // skips every later step, yet the method still returns 0.
    if (errors == 0 && newTid > 0) {
      LoggingHelper.outputConsoleMessage("Creating admin role");
      RoleData roleData = new RoleData();
      roleData.setCompName("Admin");
      roleData.setRoleCode("ADMIN");
      roleData.setUserId(createTenancyOptions.getAdminId());

      try {
        // The returned role replaces the request object so that its assigned comp id can be used
        // for the permissions and user role links below.
        roleData = CoreBD.createRole(newTid, roleData);
      } catch (VermilionNonFatalException vnfe) {
        String msg = "Error: Creating role. Role already exists";
        log.error(msg);
        LoggingHelper.outputConsoleMessage(msg);
        errors++;
      }

      if (errors == 0) {
        // Grants update permission on function ids 1, 2, 3 and 9 to the new admin role; all four
        // entries are saved in one call.
        ViewCompListData funcPerms = new ViewCompListData();
        AssignFunctionData assignFnData = new AssignFunctionData();
        assignFnData.setCompId(Integer.parseInt("1"));
        assignFnData.setPermission(CommonConstants.UPDATE_PERMISSION);
        assignFnData.setRoleId(roleData.getCompId());
        assignFnData.setUserId(createTenancyOptions.getAdminId());
        funcPerms.add(assignFnData);

        assignFnData = new AssignFunctionData();
        assignFnData.setCompId(Integer.parseInt("2"));
        assignFnData.setPermission(CommonConstants.UPDATE_PERMISSION);
        assignFnData.setRoleId(roleData.getCompId());
        assignFnData.setUserId(createTenancyOptions.getAdminId());
        funcPerms.add(assignFnData);

        assignFnData = new AssignFunctionData();
        assignFnData.setCompId(Integer.parseInt("3"));
        assignFnData.setPermission(CommonConstants.UPDATE_PERMISSION);
        assignFnData.setRoleId(roleData.getCompId());
        assignFnData.setUserId(createTenancyOptions.getAdminId());
        funcPerms.add(assignFnData);

        assignFnData = new AssignFunctionData();
        assignFnData.setCompId(Integer.parseInt("9"));
        assignFnData.setPermission(CommonConstants.UPDATE_PERMISSION);
        assignFnData.setRoleId(roleData.getCompId());
        assignFnData.setUserId(createTenancyOptions.getAdminId());
        funcPerms.add(assignFnData);

        try {
          CoreBD.saveFunctionPermissions(newTid, funcPerms);
        } catch (VermilionNonFatalException vnfe) {
          String msg = "Error: Saving admin role function permissions: " +
              vnfe.getMessage();
          log.error(msg);
          LoggingHelper.outputConsoleMessage(msg);
          errors++;
        }
      }

      if (errors == 0) {
        // The login and the name are built from the new tenancy id, so tid 42 gives Admin42, which
        // keeps them distinct across tenancies.
        String adminUserName = "Admin" + newTid;
        LoggingHelper.outputConsoleMessage("Creating admin user: "
            + adminUserName);
        UserKeyInfoData userData = new UserKeyInfoData();
        userData.setName(adminUserName);
        userData.setPassword("<default-password>");
        userData.setLoginID(adminUserName);
        userData.setAuthenticatedId("");
        userData.setEmailID("");
        userData.setStatus("Current");
        userData.setTeleNum("");
        userData.setLocation("");
        userData.setTimezoneID("Etc/Greenwich"); // default to GMT
        userData.setUserId(createTenancyOptions.getAdminId());
        // Links the user to the new tenancy only.
        userData.addUserTid(newTid);

        ViewCompListData userRoles = new ViewCompListData();
        // Gives the user the admin role created above.
        ViewCompData userRoleData = new ViewCompData();
        userRoleData.setCompId(roleData.getCompId());
        userRoles.add(userRoleData);
        UserInfoListData userInfo = new UserInfoListData();
        userInfo.setRoleListData(userRoles);
        userInfo.setUserKeyInfoData(userData);
        try {
          // Created with the admin user type. The workflow user below is built the same way and
          // differs only in its name and user type.
          userInfo = CoreBD.createUser(newTid, userInfo,
              UserConstants.USER_TYPE_ADMIN);
        } catch (VermilionNonFatalException vnfe) {
          String msg = "Error: Saving admin user: " + vnfe.getMessage();
          log.error(msg);
          LoggingHelper.outputConsoleMessage(msg);
          errors++;
        }
      }

      if (errors == 0) {
        // For example, tid 42 gives WFEngine42.
        String wfUserName = "WFEngine" + newTid;
        LoggingHelper.outputConsoleMessage("Creating WF user: " + wfUserName);
        UserKeyInfoData userData = new UserKeyInfoData();
        userData.setName(wfUserName);
        userData.setPassword("<default-password>");
        userData.setLoginID(wfUserName);
        userData.setAuthenticatedId("");
        userData.setEmailID("");
        userData.setStatus("Current");
        userData.setTeleNum("");
        userData.setLocation("");
        userData.setTimezoneID("Etc/Greenwich"); // default to GMT
        userData.setUserId(createTenancyOptions.getAdminId());
        userData.addUserTid(newTid);

        ViewCompListData userRoles = new ViewCompListData();
        ViewCompData userRoleData = new ViewCompData();
        userRoleData.setCompId(roleData.getCompId());
        userRoles.add(userRoleData);
        UserInfoListData userInfo = new UserInfoListData();
        userInfo.setRoleListData(userRoles);
        userInfo.setUserKeyInfoData(userData);
        try {
          userInfo = CoreBD.createUser(newTid, userInfo,
              UserConstants.USER_TYPE_WFENGINE);
        } catch (VermilionNonFatalException vnfe) {
          String msg = "Error: Saving workflow user: " + vnfe.getMessage();
          log.error(msg);
          LoggingHelper.outputConsoleMessage(msg);
          errors++;
        }
      }
      if (errors == 0) {
        try {
          LoggingHelper.outputConsoleMessage("Creating base widgets");
          // The catch takes any Exception, not only the non-fatal kind, so a widget failure is
          // counted rather than propagated.
          CommonBD.createBaseWidgets(newTid);
        } catch (Exception e) {
          String msg = "Error: Creating base widgets: " +
              e.getMessage();
          log.error(msg);
          LoggingHelper.outputConsoleMessage(msg);
          errors++;
        }
      }
    }
    return errors;
  }

  /**
   * Does not depend on createNewTenancy or on the stored options. Returns 1 when the delegate
   * raises a non-fatal error, otherwise 0; fatal errors propagate to the caller.
   */
  public static int createEntityRolePermissionsInStagingArea(String batchId,
      int tid) throws VermilionFatalException {
    int errors = 0;
    try {
      CommonBD.createEntityRolePermissionsInStagingArea(batchId,
          tid);
    } catch (VermilionNonFatalException vnfe) {
      String msg = "Error: Creating tenancy. Tenancy code or name already exists";
      log.error(msg);
      LoggingHelper.outputConsoleMessage(msg);
      errors++;
    }
    return errors;

  }

}
