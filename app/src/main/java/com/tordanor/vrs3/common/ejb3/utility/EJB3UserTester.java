/*
 * Runs a manual round trip against the remote user service. main first stores the service from the
 * remote locator in the static userService field, which all three helpers share, so it must be set
 * before any helper runs. createUser copies an existing record under a time-based name,
 * retrieveUser reads a record back and prints it, and updateUser stamps a new phone number and
 * saves it. Create and retrieve log their failures and print a message chosen by ExceptionHelper's
 * numeric code, while update passes its exception to the caller.
 */
package com.tordanor.vrs3.common.ejb3.utility;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.core.ejb3.dto.UserDTO;
import com.tordanor.vrs3.core.ejb3.dto.UserRoleDTO;
import com.tordanor.vrs3.core.ejb3.service.UserService;

import java.util.Date;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EJB3UserTester
{
    private static Log log = LogFactory.getLog(EJB3UserTester.class);

    private static UserService userService = null;

    static int TID = 1;
    /**
     * TID and USER_ID choose the tenant and the existing user that createUser copies as its
     * template.
     */
    static long USER_ID = 10;

    public static void main(String[] args) throws Exception
    {
        userService = RemoteEJB3ServiceLocator.getInstance().getUserService();
        Long userId = createUser();
        // The second update works on a freshly retrieved record, so it carries what the service
        // stored rather than the object changed in the first update.
        updateUser(retrieveUser(userId));
        UserDTO userDTO = retrieveUser(userId);
        Set<UserRoleDTO> userRoles = userDTO.getUserRoles();
        System.out.println("Role count=" + userRoles.size());
        updateUser(userDTO);
        userDTO = retrieveUser(userId);
        // The last update reuses the record read just before this block, and any exception it
        // throws is caught and reported as the expected outcome.
        try {
           userDTO.setLockCount(0l);
           updateUser(userDTO);
        } catch (Exception ex) { System.out.println("Exception thrown as excepted"); }
    }

    public static Long createUser()
    {
        System.out.println("Create new user");
        Long newUserId = null;
        UserDTO userDTO = null;
        try
        {
            userDTO = userService.getDetails(TID, USER_ID);
            // The current epoch milliseconds go into both the user name and the login ID, so
            // repeated runs do not reuse a name.
            String userName = "User" + (new Date()).getTime();
            userDTO.setTid(1);
            userDTO.setUserId(10L);
            userDTO.setUserNm(userName);
            userDTO.setLoginId(userName);
            userDTO.setLockCount(0L);
            newUserId = userService.create(userDTO.getTid(), userDTO);
        } 
        catch (Exception e)
        {
            LoggingHelper.logError(log, TID, "", e);
            // Codes not listed here add nothing beyond the log entry, and the method then returns
            // null as the new id.
            switch (ExceptionHelper.getErrorCode(e)) 
            {
                case 4: 
                    System.out.println("Index violation");
                    break;
                case 9:
                    System.out.println("No record updated");
                    break;
                case 8504:
                    System.out.println("No records found");
                    break;
                case 8506:
                    System.out.println("Record does not exist");
                    break;
           }    
        }
        System.out.println("Created user id " + newUserId);
        return newUserId;
    }

    public static UserDTO retrieveUser(Long userId)
    {
        System.out.println("Retrieve user " + userId);
        UserDTO userDTO = null;
        try
        { 
            userDTO = userService.getDetails(TID, userId);
        } 
        catch (Exception e)
        {
            LoggingHelper.logError(log, TID, "", e);
            switch (ExceptionHelper.getErrorCode(e)) 
            {
                case 10: 
                    System.out.println("Error " + e.getMessage()); 
                    break;
                case 8504:
                    System.out.println("No records found");
                    break;
                case 8506:
                    System.out.println("Record does not exist");
                    break;
           }
        }
        if (userDTO != null)
        {
            System.out.println("User : " + userId + " Phone No : " + userDTO.getPhoneNumber()
               + " Lock count : " + userDTO.getLockCount());
        }
        return userDTO;
    }
         
    public static void updateUser(UserDTO userDTO) throws VermilionFatalException
    {
        System.out.println("Update user " + userDTO.getUserId());
        // The phone number is rebuilt from the current time on every call, so each update changes
        // at least this field.
        userDTO.setPhoneNumber("0" + (new Date()).getTime());
        userService.modify(userDTO.getTid(), userDTO); 
    }
}
