package com.tordanor.vrs3.core.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMEncoderDecoder;
import com.tordanor.vrs.common.util.VRMResourceManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.core.ejb3.db.PasswordHistoryQuery;
import com.tordanor.vrs3.core.ejb3.db.TenantQuery;
import com.tordanor.vrs3.core.ejb3.db.UserQuery;
import com.tordanor.vrs3.core.ejb3.dto.TenantDTO;
import com.tordanor.vrs3.core.ejb3.dto.UserDTO;
import com.tordanor.vrs3.core.ejb3.dto.UserListDTO;
import com.tordanor.vrs3.core.ejb3.entity.Function;
import com.tordanor.vrs3.core.ejb3.entity.PasswordHistory;
import com.tordanor.vrs3.core.ejb3.entity.PasswordHistoryId;
import com.tordanor.vrs3.core.ejb3.entity.Role;
import com.tordanor.vrs3.core.ejb3.entity.RoleId;
import com.tordanor.vrs3.core.ejb3.entity.User;
import com.tordanor.vrs3.core.ejb3.entity.UserTenant;
import com.tordanor.vrs3.core.ejb3.service.UserService;
import com.tordanor.vrs3.core.ejb3.utility.AuditTrailEventsProcessor;
import com.tordanor.vrs3.core.ejb3.utility.TenantDTOHelper;
import com.tordanor.vrs3.core.ejb3.utility.UserDTOHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The UserBean implements the UserService. It provides create, 
 * read, modify and delete methods for managing the user. Each
 * method represents an interaction with the EntityManager to 
 * create, remove, modify and search for User instances.
 * 
 * The UserBean extends the VRSBean class. The VRSBean provides data
 * common to all beans.
 * 
 * This is an EJB 3.0 stateless session bean. It implements two
 * interfaces - remote and local.
 */

@Stateless
public class UserBean extends VRSBean 
implements UserService.ILocal, UserService.IRemote {

    //
    // Attributes
    //

    //
    // Used for logging
    //
    private Log log = LogFactory.getLog(UserBean.class);

    //
    // Methods
    //

    /**
     *  This method is used to retrieve the details of the user with
     *  a specific id.
     * 
     * @param userID The id of the user to retrieve the details of.
     */
    public UserDTO getDetails(int tid, Long userID) 
        throws VermilionFatalException {
        //
        // Declare the query object and then declare the User object to
        // return.
        //
        UserQuery userQuery = new UserQuery(entityManager);
        User user = userQuery.getReference(tid, userID);
        //
        // Convert the User object to a UserDTO object and return the result. 
        //
        return UserDTOHelper.getUserDTO(user);
    }
    

    /**
     *  This method is used to retrieve the details of the user with
     *  a specific userType.
     * 
     * @param userType The type of the user to retrieve the details of.
     */
    public UserDTO getDetailsByUserType(int tid, int userType)
    	throws VermilionFatalException {
        //
        // Declare the query object and then declare the User object to
        // return.
        //
        UserQuery userQuery = new UserQuery(entityManager);
        User user = userQuery.getUserByUserType(tid, userType);
        //
        // Convert the User object to a UserDTO object and return the result. 
        //
        return UserDTOHelper.getUserDTO(user);
    }
    

    /**
     * This method is used to create a new instance of a user.
     * 
     * @param userDTO The details of the user.
     * @return The id of the new user.
     */
    public Long create(int tid, UserDTO userDTO) 
        throws VermilionFatalException {
        
        Long userId = (long) VRSUtility.getNextID(tid, User.getTable());
        userDTO.setUserId(userId);
        
      User user = new User();
      user.setPasswdFailCount(1);
    	user = UserDTOHelper.getUser(entityManager, user, userDTO, false);
      setUpdateDetails(userDTO, user);
                
        //
        // Now persist the user to the database.
        //
        entityManager.persist(user);
        
        /* Create a new audit trail record to indicate the creation of the new user's details.
         * The details themselves are not dumped in the audit. Only the user's id is provided
         * in a flex field in order to enable other processes to know what happened.
         */
        AuditTrailEventsProcessor auditTrailEventsProcessor = new AuditTrailEventsProcessor(tid);
        auditTrailEventsProcessor.createUserEvent(userDTO.getModifiedById(), userDTO.getClientHost(), 
        										  userDTO.getClientIPAddress(),
        										  userId, user.getLoginId(), user.getUserNm(), 
        										  false, null);
        System.out.println("created new user, user id = " + userId);
        return userId;
    }

    /**
     * This method is used to modify an existing user.
     * 
     * @param userDTO The details of the user.
     */
    public void modify(int tid, UserDTO userDTO)
    throws VermilionFatalException {
    	Long userId = userDTO.getUserId();
    	User user = new User();
    	user = UserDTOHelper.getUser(entityManager, user, userDTO, true);
    	setUpdateDetails(userDTO, user);
    	try{
        	//
        	// now merge the user details back into the database.
        	//
        	entityManager.merge(user);
        	
        	AuditTrailEventsProcessor auditTrailEventsProcessor = new AuditTrailEventsProcessor(tid);
            auditTrailEventsProcessor.modifyUserEvent(userDTO.getModifiedById(), userDTO.getClientHost(),
            		  								  userDTO.getClientIPAddress(), 
            		  								  userId, user.getLoginId(), user.getUserNm(), 
            		  								  false, null);
    	}catch(Exception e){
    		LoggingHelper.logErrorThrowFatal(log, tid, "Error updating user. User Id = " + 
    				userId + ".", e, 10);
    	}
        
        System.out.println("updated user, userId = " + userId);
    }

    /**
     * This method is used to remove an instance of a user.
     * 
     * @param userId The id of the user to remove.
     */
    public void remove(Long userId, VRSUpdateDTO vrsUpdateDTO)
    throws VermilionFatalException {
    	int tid = vrsUpdateDTO.getTid();
    	try{
        	//
        	// now find the user entity in the database to delete it.
        	//
    		User user = nonPersistentService.getUser(tid, userId);
    		user.setStatusCd("Deleted");
    		//
    		// TODO Check if there is a more appropriate way to set the lock count.
    		//
    		user.setLockCount(vrsUpdateDTO.getLockCount());
    		setUpdateDetails(vrsUpdateDTO, user);
        	entityManager.merge(user);

        	AuditTrailEventsProcessor auditTrailEventsProcessor = new AuditTrailEventsProcessor(tid);
            auditTrailEventsProcessor.deleteUserEvent(vrsUpdateDTO.getModifiedById(), vrsUpdateDTO.getClientHost(),
            									      vrsUpdateDTO.getClientIPAddress(), userId, 
            									      user.getLoginId(), user.getUserNm());
    	}catch(Exception e){
    		LoggingHelper.logErrorThrowFatal(log, tid, "Error deleting user. User Id = " + 
    				userId + ".", e, 10);
    	}
    }
    
    /**
     * This method is used to remove multiple instances of User.
     * 
     * @param userIds The ids of the users to remove.
     */
    public void remove(List<Long> userIds, VRSUpdateDTO vrsUpdateDTO)
    throws VermilionFatalException {
    	for(Long id : userIds){
    		remove(id, vrsUpdateDTO);
    	}
        
    }
    

    /**
     *  This method returns the list of users.
     * 
     */
    public List<UserListDTO> getUserList(int tid, boolean includeDeleted) {
    	UserQuery userQuery = new UserQuery(entityManager);
        List<User> userList = userQuery.findAll(tid, includeDeleted);
        
        List<UserListDTO> userDTOList = new ArrayList<UserListDTO>(userList.size());
        
        for (User user : userList) {
        	userDTOList.add(UserDTOHelper.getUserListDTO(user));
        }
        
        return userDTOList;
    }
    
    /**
     *  This method retrieves the tenancy list for a specific user
     *  with specific id.
     * 
     * @param userID The id of the user to retrieve the tenancy list of.
     */
    public List<TenantDTO> getUserTenancyList(int tid, Long userID) 
        throws VermilionFatalException {
    	
        //
        // Declare the query object and then declare the User object to
        // return.
        //
        UserQuery userQuery = new UserQuery(entityManager);
        TenantQuery tenantQuery = new TenantQuery(entityManager);
        User user = userQuery.getReference(tid, userID);
        Set<UserTenant> userTenants = user.getUserTenants();
        List<TenantDTO> tenancyList = new ArrayList<TenantDTO>(userTenants.size());
        
        //
        // Convert each tenant of the user to a TenantDTO object.
        //
        for (UserTenant usertenant : userTenants) {
        	tenancyList.add(TenantDTOHelper.getTenantDTO(tenantQuery.getReference(usertenant.getId().getTid())));
        }
        
        return tenancyList;
    }
    
    /**
     * The changePassword method changes the user's current password
     * @param userId The id of the user whose password is changed.
     * @param oldPassword The user's old password before any change is made
     * @param newPassword The user's new password after the change is made.
     * @return None
     */
    public void changePassword(VRSUpdateDTO vrsUpdateDTO, Long userId, String oldPassword, String newPassword) 
    throws VermilionFatalException, VermilionNonFatalException {
    	
        int tid = vrsUpdateDTO.getTid();
        //
        // Retrieve the User entity using the user id
        //
        
        UserQuery userQuery = new UserQuery(entityManager);
        User user = userQuery.getReference(tid, userId);
        setUpdateDetails(vrsUpdateDTO, user);
        
        //
        // The password reuse count determines the number of previously used
        // passwords that cannot be reused. This is specified in the properties
        // file and is read from there.
        //
        int reuseCount =  VRMUtility.convertToInt(FilePropertyManager.getProperty(tid,"PASSWORD_REUSE_COUNT", "/config/VRSLocal.properties"));

        //
        // The password reuse check specifies whether the password can be reused
        // or not
        //
        boolean reuseOn = VRMUtility.convertToBoolean(FilePropertyManager.getProperty(tid,"PASSWORD_REUSE_ON", "/config/VRSLocal.properties"));

        //
        // The password expiry period determines the period after which the password
        // expires.
        //
        int pwdExpiryPeriod = VRMUtility.convertToInt(FilePropertyManager.getProperty(tid,"PASSWORD_EXPIRY_PERIOD", "/config/VRSLocal.properties"));
        
        //
        // If the oldPassword is null, throw an exception
        //
        if (oldPassword == null) {
            LoggingHelper.logWarningThrowNonFatal(log,
            		tid, "Error changing password, old password is null. User Id = " + 
                              userId + ".", 10);
        }
        //
        // If the new password is null, throw an exception
        //
        if (newPassword == null) {
            LoggingHelper.logWarningThrowNonFatal(log, tid,
                              "Error changing password,new password is null. User Id = " + 
                              userId + ".", 10);
        }  
        //
        // If the newPassword is the same as old password, it is an invalid change so 
        // throw an exception.
        //
        if(newPassword.equals(oldPassword)) {
            LoggingHelper.logWarningThrowNonFatal(log, tid,
            		"Error changing password, new password is the same as old password. User Id = " + 
                    userId + ".", 10);
        }
        //
        // The stored password is encrypted. So the oldPassword and the new password must be encrypted
        // in order to allow the two passwords to be compared.
        //
        String encryptedNewPassword = encryptPassword(tid, newPassword);
        String encryptedOldPassword = encryptPassword(tid, oldPassword);      
        
        //
        // If the stored password is not the same as the oldPassword, an exception must be thrown.
        //
        if(!user.getPassword().equals(encryptedOldPassword)) {
	        LoggingHelper.logWarningThrowNonFatal(log, tid,
        		"Error changing password, old password is not valid. User Id = " + 
                userId + ".", 10);            
        }

        Set<PasswordHistory> pHistories = user.getPasswordHistories();
            
        //
        // If the password reuse check is on, the check must be executed
        //
        if(reuseOn) {
            
	        PasswordHistoryQuery pHistoryQuery = new PasswordHistoryQuery(entityManager);
            PasswordHistory oldPasswordHistory = pHistoryQuery.findPasswordHistoryByUserIdAndPassword(tid, userId, encryptedOldPassword);
            if (oldPasswordHistory == null) {
            	addPasswordHistory(vrsUpdateDTO, tid, user, encryptedOldPassword);
            }
            
            //
            // The loop below checks if the new password is already in use.
            //
             
            Iterator<PasswordHistory> iter = pHistories.iterator();
            while (iter.hasNext()) {
            	
            	PasswordHistory pHistory = iter.next();
                if (encryptedNewPassword.equals(pHistory.getPassword())) {
                    //
                    // If the password has already been used, an exception is thrown.
                    //
                    LoggingHelper.logWarningThrowNonFatal(log, tid,
                            "Error changing password, password has already been used. User Id = " + 
                            userId + ".", 10);
                    
                }
            }    
            //
            // Otherwise, update the user password in the Users table and then
            // add a new password history record
            //
            setUserPassword(user, encryptedNewPassword, pwdExpiryPeriod);
            addPasswordHistory(vrsUpdateDTO, tid, user, encryptedNewPassword);    
            // Delete old password history records
            //
            deleteOldPasswordHistory(tid, user, reuseCount);
            
            
        } 
        //
        // Otherwise, just update the user password
        //
        else {
            setUserPassword(user, encryptedNewPassword, pwdExpiryPeriod);
            addPasswordHistory(vrsUpdateDTO, tid, user, encryptedNewPassword);
        }
        entityManager.persist(user);

    }
    
    /**
     * The setUserPassword method sets the new encrypted password in the User entity. A new expiry date
     * is calculated and changePwdAtLogin is set to false.
     * @param user The User entity being modified.
     * @param encryptedNewPassword The new encrypted password
     * @param pwdExpiryPeriod The password expiry period (from the properties file)
     * @return None
     */
    private void setUserPassword(User user, String encryptedNewPassword, int pwdExpiryPeriod) {
    	
        //Date to get the current date
        Date sysDate = new Date();

        // Update the pwd expiry date of the user entity and 
        //the expiry date of the New password

        //This is needed in order to add a fixed number of  days (pwdExpiryPeriod) to the date
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(sysDate);
        calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
        calendar.set(GregorianCalendar.MINUTE, 0);
        calendar.set(GregorianCalendar.SECOND, 0);
        calendar.set(GregorianCalendar.MILLISECOND, 0);
        calendar.add(GregorianCalendar.DATE, pwdExpiryPeriod);
        sysDate = calendar.getTime();
        
        user.setPassword(encryptedNewPassword);
        user.setPwdExpiryDt(sysDate);
        user.setChangePwdAtLoginFg(false);
        entityManager.persist(user);
    }
    
    /**
     * The addPasswordHistory method adds a new password to the list of Passwords. Each User has a list 
     * (Set) of passwords (in the form PasswordHistory entities). This is so that it can be established
     * whether or not a new password being used has been used BEFORE or not.
     * 
     * @param user The User entity being modified.
     * @param encryptedPassword The encrypted new password
     * @param vrsUpdateDTO Audit details 
     * @return None
     */   
    private void addPasswordHistory(VRSUpdateDTO vrsUpdateDTO, int tid, User user, String encryptedPassword) 
    throws VermilionFatalException{
        PasswordHistoryId passwordHistoryId = new PasswordHistoryId();
        passwordHistoryId.setTid(tid);
        passwordHistoryId.setUserId(user.getUserId());
        passwordHistoryId.setSeqNb((long)VRSUtility.getNextID(tid, PasswordHistory.getTable()));
        PasswordHistory passwordHistory = new PasswordHistory(passwordHistoryId);
        setUpdateDetails(vrsUpdateDTO, passwordHistory);
        passwordHistory.setPassword(encryptedPassword);
        passwordHistory.setUser(user);
        user.getPasswordHistories().add(passwordHistory);
        entityManager.persist(passwordHistory);
        entityManager.persist(user);
    }
    
    
    /** 
     * The deleteOldPasswordHistory method deletes old PasswordHistory records, i.e. any records older 
     * than those determined by the reuse count.
     * @param user The User entity being modified.
     * @param reuseCount The maximum number of passwords allowed to be reused.
     */  
    private void deleteOldPasswordHistory(int tid, User user, int reuseCount) {
        int i = 0;
        PasswordHistoryQuery passwordHistoryQuery = new PasswordHistoryQuery(entityManager);
        List<PasswordHistory> lPasswordHistories = passwordHistoryQuery.findPasswordHistoryByUserIdDescBySeqNo(tid, user.getUserId());
        Iterator<PasswordHistory> iter = lPasswordHistories.iterator();
        for (i = 0; i< reuseCount; i++) {
            if (iter.hasNext()) {
                iter.next();
            }
        }
        while (iter.hasNext()) {
            PasswordHistory pHistory = iter.next();
            user.getPasswordHistories().remove(pHistory);
            entityManager.remove(pHistory);
        } 
        entityManager.persist(user);
    }
	
	/**
	 * This method encrypts the new password before it is saved to the 
	 * database.
	 * 
	 * @param strPassword the plain text password
     * @return The encrypted password
	 */
	private String encryptPassword(int tid, String strPassword) 
    throws VermilionFatalException, VermilionNonFatalException {
		//
		// Read in the public key used for encryption of passwords. The
		// value for this key is in the properties file.
		//
		int iPublicKey = getPublicKey(tid);
		return VRMEncoderDecoder.getInstance().encode(strPassword, iPublicKey, 5);
	}
	
	/**
	 * This method reads in the value of the public key to be used in the
	 * encryption of the password. The public key itself is also used in
	 * the decryption.
	 * 
     * @return The public key value from the properties file
	 */
	private int getPublicKey(int tid) 
    throws VermilionFatalException, VermilionNonFatalException {
		//
		// read in the key from the properties file and return as an int.
		//
		int iPublicKey = VRMUtility.convertToInt(VRMResourceManager.getInstance().
				  getConfigProperty(tid, "ENC_PUBLIC_KEY", "VRSGlobal.properties"));
		return iPublicKey;	
	}
    
    public Long printUserID(String userName) {
        System.out.println("Entering printUserID");
        
        UserQuery userQ = new UserQuery(entityManager); 
        User user1 = userQ.findUserByName(userName);
        Long id = user1.getUserId();
        System.out.println("user id:" + id);
        
        System.out.println("tenant name:" + user1.getTenant().getTenantCode());
        return id;
    }

    public String printUserName(Long id) {
        System.out.println("Entering printUserName");

        UserQuery userQ = new UserQuery(entityManager); 
        String userNm = userQ.findUserNmByUserId(id); 
        System.out.println("user name:" +userNm);
        return userNm;
    }

    public void printUserPhoneNumber(Long id) {
        System.out.println("Entering printUserPhoneNumber");

        UserQuery userQ = new UserQuery(entityManager); 
        String phone = userQ.findPhoneNumberByUserId(id);
        System.out.println("user phone:" + phone);
        
    }
    
    public void updateUserPhoneNumber(Long id,String phoneNumber) {
        try{
            System.out.println("Entering  updateUserPhoneNumber");

            User user = entityManager.find(User.class, id);
            if (user != null) {
                user.setPhoneNumber(phoneNumber);
                entityManager.persist(user);
                System.out.println("Updated phone number");
            }else
                System.out.println("Couldn't find user, id:" + id);
        }catch(Exception e) {
            System.out.println("Couldn't update user, id:" + id + ", " + e.getMessage());
            throw new EJBException("Couldn't update user, id:" + id, e);
        }
    }
    
    public void printUserRoleCount(int tid, Long userId) {
        System.out.println("Entering printUserRoleCount");

        UserQuery userQ = new UserQuery(entityManager); 
        Long userRoleSize =  userQ.findUserRoleCount(tid, userId);
        System.out.println("User role size:" + userRoleSize); 
    }
    
    public void printRoleAndFunctions() {
        System.out.println("Entering printRoleAndFunctions");
        Role role = entityManager.find(Role.class, new RoleId(Integer.valueOf(1), 158L));  
        System.out.println("got role");
        Set<Function> functions = role.getFunctions();
        System.out.println("got functions:" + functions.size());
        Function function = entityManager.find(Function.class, 22L);
        System.out.println("got function");
        User user = function.getModifiedByUser();
        System.out.println("got user , user name:" + user.getUserNm()	);
    }
    
    public void testVermilionException(Long userId) 
    throws VermilionFatalException{
        updateUserPhoneNumber(userId, "0205550100");
        throw new VermilionFatalException("VermilionFatalException message", 1);
    }

}
