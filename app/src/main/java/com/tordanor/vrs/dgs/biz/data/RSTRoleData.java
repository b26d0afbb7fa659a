/*
 * Records one role's access to one RST: the role id, the RST id, a permission value and a lock
 * count. All accessors are final and plain, and this class gives no meaning to particular
 * permission or lock count values.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

/**
 *  RSTRoleData is used for to carry the data of RST Role
 *
 */
public class RSTRoleData extends SuperData {
	 private int iRoleId;
	 private int iRSTId;
	 private int iRSTPermission;
	 /**
	  * Stored as given; nothing here bounds it, so even a negative count is kept unchanged.
	  */
	 private int iLockCount;
	/**
	 * This method returns the RoleId
	 * @return : Role Id
	 */
	public final int getRoleId() {
		return iRoleId;
	}
	/**
	 * Sets RoleId
	 * @param iRoleId : RoleId to set
	 */
	public final void setRoleId(int iRoleId) {
		this.iRoleId = iRoleId;
	}
	/**
	 * This method returns the RST Id
	 * @return : RST Id
	 */
	public final int getRSTId() {
		return iRSTId;
	}
	/**
	 * Sets RST Id
	 * @param iRSTId : RSTId to set
	 */
	public final void setRSTId(int iRSTId) {
		this.iRSTId = iRSTId;
	}
	/**
	 * This method returns the Permission of RST
	 * @return : Permission of RST
	 */
	public final int getPermission() {
		return iRSTPermission;
	}
	/**
	 * Sets RST Permission
	 * @param iRSTPermission : RST Permission to set
	 */
	public final void setPermission(int iRSTPermission) {
		this.iRSTPermission = iRSTPermission;
	}
	/**
     * This method returns the lock count
     * @return : int lockcount
     */
    public final int getLockCount() {
        return iLockCount;
    }
    /**
     * Sets LockCount
     * @param iLockCount : LockCount
     */
    public final void setLockCount(int iLockCount) {
        this.iLockCount = iLockCount;
    }

}
