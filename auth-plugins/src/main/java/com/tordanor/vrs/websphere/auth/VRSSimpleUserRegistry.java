package com.tordanor.vrs.websphere.auth;

import com.ibm.websphere.security.CertificateMapFailedException;
import com.ibm.websphere.security.CertificateMapNotSupportedException;
import com.ibm.websphere.security.CustomRegistryException;
import com.ibm.websphere.security.EntryNotFoundException;
import com.ibm.websphere.security.NotImplementedException;
import com.ibm.websphere.security.PasswordCheckFailedException;
import com.ibm.websphere.security.Result;
import com.ibm.websphere.security.UserRegistry;
import com.ibm.websphere.security.cred.WSCredential;

import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * UserRegistry that accepts every user and reports a single group
 */
public class VRSSimpleUserRegistry implements UserRegistry { 

	private final static String SECURITY_REALM = "VermilionCustomRealm";						
	private final static String VERMILION_ROLE_GROUP = "VermilionUsers";
	private final static String DEFAULT_USER_ID = "DUMMY";

	/**
	 * Public constructor
	 * @throws RemoteException
	 */
	public VRSSimpleUserRegistry() throws RemoteException {
		
	}
	
	/**
	 * implements initialize method of UserRegistry interface
	 * @param props
	 * @throws CustomRegistryException
	 */
	public void initialize(Properties props) throws CustomRegistryException {
		// Nothing to do
	}
	
	/**
	 * implements the checkPassword method of UserRegistry interface
	 * @param userSecurityName
	 * @param passwd
	 * @return String
	 * @throws PasswordCheckFailedException
	 * @throws CustomRegistryException
	 */
	public String checkPassword(String userSecurityName, String passwd)	throws PasswordCheckFailedException, CustomRegistryException {
		
		// Accept any password
		return userSecurityName;
	}
	
	/**
	 * implements the mapCertificate method of UserRegistry interface
	 * @param cert
	 * @return string
	 * @throws CertificateMapNotSupportedException
	 * @throws CertificateMapFailedException
	 * @throws CustomRegistryException
	 */
	public String mapCertificate(X509Certificate[] cert)
			throws CertificateMapNotSupportedException,
				   CertificateMapFailedException, CustomRegistryException {
		
		// Only the first certificate in the chain is used
		String name = null;		
		X509Certificate firstCert = cert[0];

		try {
			name = firstCert.getSubjectDN().getName();				
		} catch (Exception ex) {
			throw new CertificateMapNotSupportedException( ex.getMessage(), ex );
		}

		// Return the subject name of the certificate
		return name;
	}
	
	/**
	 * implements the getRealm method of UserRegistry interface
	 * @return String
	 * @throws CustomRegistryException
	 */
	public String getRealm() throws CustomRegistryException {

		// Just return the name of the realm
		return SECURITY_REALM;
	}
	
	/**
	 * implements the getUsers method of UserRegistry interface
	 * @param pattern
	 * @param limit
	 * @return Result
	 * @throws CustomRegistryException
	 */
	public Result getUsers(String pattern, int limit) throws CustomRegistryException {
		
		// Build a result with our one user that we support				
		Result result = new Result();
		ArrayList userList = new ArrayList();
		userList.add(DEFAULT_USER_ID);
		result.setList( userList );
		return result;
		
	}
	
	/**
	 * implements the getUserDisplayName method of UserRegistry interface
	 * @param userSecurityName
	 * @return String
	 * @throws CustomRegistryException
	 * @throws EntryNotFoundException
	 */
	public String getUserDisplayName(String userSecurityName)
	throws CustomRegistryException, EntryNotFoundException {		
		
		// Same thing
		return userSecurityName;
		
	}
	
	/**
	 * implements the getUniqueUserId method of UserRegistry interface
	 * @param userSecurityName
	 * @return String
	 * @throws CustomRegistryException
	 * @throws EntryNotFoundException
	 */
	public String getUniqueUserId(String userSecurityName)
	throws CustomRegistryException, EntryNotFoundException {
		// same thing
		return userSecurityName;
	}
	
	/**
	 * implements the getUserSecurityName method of UserRegistry interface
	 * @param uniqueUserId
	 * @return String
	 * @throws CustomRegistryException
	 * @throws EntryNotFoundException
	 */
	public String getUserSecurityName(String uniqueUserId)
	throws CustomRegistryException, EntryNotFoundException {
	
		// same thing
		return uniqueUserId;
	}
	
	/**
	 * implements the isValidUser method of UserRegistry interface
	 * @param userSecurityName
	 * @return boolean
	 * @throws CustomRegistryException
	 */
	public boolean isValidUser(String userSecurityName)
			throws CustomRegistryException {
		
		// This user is always valid
		return true;
	}
	
	/**
	 * implements the getGroups method of UserRegistry interface
	 * @param pattern
	 * @param limit
	 * @return Result
	 * @throws CustomRegistryException
	 */
	public Result getGroups(String pattern, int limit)
	throws CustomRegistryException {

		// Only one group supported
		List allGroups = new ArrayList();
		Result result = new Result();

		// Return our one group
		allGroups.add( VERMILION_ROLE_GROUP );

		// Set the list result
		result.setList( allGroups );
		return result;

	}
	
	/**
	 * implements the getGroupDisplayName method of UserRegistry interface
	 * @param groupSecurityName
	 * @return String
	 * @throws CustomRegistryException
	 * @throws EntryNotFoundException
	 */
	public String getGroupDisplayName(String groupSecurityName)
	throws CustomRegistryException, EntryNotFoundException {
		
		// Display name is the security name
		return groupSecurityName;
	}   
	
	/**
	 * implements the getUniqueGroupId method of UserRegistry interface
	 * @param groupSecurityName
	 * @return String
	 * @throws CustomRegistryException
	 * @throws EntryNotFoundException
	 */
	public String getUniqueGroupId(String groupSecurityName)
	throws CustomRegistryException, EntryNotFoundException {

		// same thing
		return groupSecurityName;
	}
	
	/**
	 * implements the getUniqueGroupIds method of UserRegistry interface
	 * @param uniqueUserId
	 * @return List
	 * @throws CustomRegistryException
	 * @throws EntryNotFoundException
	 */
	public List getUniqueGroupIds(String uniqueUserId)
	throws CustomRegistryException, EntryNotFoundException {
		
		// Only one group supported
		List uniqueGrpIds = new ArrayList();

		// Return our one group
		uniqueGrpIds.add( VERMILION_ROLE_GROUP );

		return uniqueGrpIds;
	}
	
	/**
	 * implements the getGroupSecurityName method of UserRegistry interface
	 * @param uniqueGroupId
	 * @return String
	 * @throws CustomRegistryException
	 * @throws EntryNotFoundException
	 */
	public String getGroupSecurityName(String uniqueGroupId)
	throws CustomRegistryException, EntryNotFoundException {

		// Return the uniqueGroupId as the group name
		return uniqueGroupId;
	}    
	
	/**
	 * implements the isValidGroup method of UserRegistry interface
	 * @param groupSecurityName
	 * @return boolean
	 * @throws CustomRegistryException
	 */
	public boolean isValidGroup(String groupSecurityName)
	throws CustomRegistryException {
		
		// Our one group is valid
		return groupSecurityName.equals( VERMILION_ROLE_GROUP );   
	}   
	
	/**
	 * implements the getGroupsForUser method of UserRegistry interface
	 * @param userName
	 * @return List
	 * @throws CustomRegistryException
	 * @throws EntryNotFoundException
	 */
	public List getGroupsForUser(String userName)
	throws CustomRegistryException, EntryNotFoundException {

		// Always return the one group					
		List grpsForUser = new ArrayList();
		grpsForUser.add( VERMILION_ROLE_GROUP );
		
		return grpsForUser;
	}   
	
	/**
	 * implements the getUsersForGroup method of UserRegistry interface
	 * @param groupSecurityName
	 * @param limit
	 * @return Result
	 * @throws NotImplementedException
	 * @throws EntryNotFoundException
	 * @throws CustomRegistryException
	 */
	public Result getUsersForGroup(String groupSecurityName, int limit) 
			throws NotImplementedException,
				   EntryNotFoundException,
				   CustomRegistryException {
				
		// Empty list right now
		Result result = new Result();
		result.setList( new ArrayList() );

		return result;
	}   
	
	/**
	 * implements the createCredential method of UserRegistry interface
	 * @param userSecurityName
	 * @return WSCredential
	 * @throws CustomRegistryException
	 * @throws NotImplementedException
	 * @throws EntryNotFoundException
	 */
	public WSCredential createCredential(String userSecurityName)
			throws CustomRegistryException, 
				   NotImplementedException,
				   EntryNotFoundException {

		// Not implemented
		return null;
	}   

}
