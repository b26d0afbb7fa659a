/*
 * Represents a user as an export object that carries only identity: an ID, a code and name taken
 * from the login ID, and an optional count. It reports no dependencies of any kind and writes no
 * XML, so it can take part in dependency tracking and visited-set checks without adding output of
 * its own.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.UserInfoListData;
import com.tordanor.vrs.core.biz.data.UserKeyInfoData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserObject extends VRSObject {

	private static final long serialVersionUID = 1L;

	private static Log log = LogFactory.getLog(UserObject.class);

	public static final String USER_NAME = "USER";

	/**
	 * Set only by the lookup constructor; stays null when the object is built from supplied
	 * values.
	 */
	UserKeyInfoData userKeyInfoData = null;
	

	
	/**
	 * Looks the user up through CoreBD with options.getTid() and uses the login ID as both code
	 * and name; count is left at 0.
	 */
	public UserObject(ExportOptions options, int userId) throws VermilionNonFatalException, VermilionFatalException {
		this.options = options;
		this.id = userId;

		UserInfoListData userInfoListData = CoreBD.getUserDetails(options.getTid(), userId);
		userKeyInfoData = userInfoListData.getUserKeyInfoData();
		this.code = userKeyInfoData.getLoginID();
		this.name = userKeyInfoData.getLoginID();
	}

	/**
	 * Takes code, name and count as given, with no lookup; this is the only way to set a non-zero
	 * count.
	 */
	public UserObject(ExportOptions options, int userId, String name, String code, int count) throws VermilionNonFatalException, VermilionFatalException {
		this.options = options;
		this.id = userId;
		this.code = code;
		this.name = name;
		this.count = count;
	}

	/**
	 * Checks the shared visited set under the USER object name, so it only matches codes recorded
	 * for user objects.
	 */
	public static boolean isAlreadyVisited(String userName) {
		return isAlreadyVisited(USER_NAME, userName);
	}
	
	@Override
	public VRSObjectListWrapper<VRSObject> getDependencies(String dependencyPath) {
		VRSObjectListWrapper<VRSObject> dependencies = new VRSObjectListWrapper<VRSObject>();
		return dependencies;
	}

	@Override
	public VRSObjectListWrapper<VRSObject> getUsesDependencies(String dependencyType) throws VermilionFatalException, VermilionNonFatalException{
		VRSObjectListWrapper<VRSObject> usesDependencies = new VRSObjectListWrapper<VRSObject>();
		return usesDependencies;
	}

	@Override
	public VRSObjectListWrapper<VRSObject> getUsedByDependencies(String dependencyType) throws VermilionFatalException, VermilionNonFatalException{
		VRSObjectListWrapper<VRSObject> usedByDependencies = new VRSObjectListWrapper<VRSObject>();
		return usedByDependencies;
	}


	@Override
	public void writeXML(XMLFileWriter xml) throws VermilionNonFatalException, VermilionFatalException{
		return ;
	}

	@Override
	public String getObjectName() {
		return USER_NAME;
	}

	@Override
	public String getSystemId() {
		return USER_PREFIX + getId();
	}

}
