/*
 * Groups a schedule's key information: notes, a role list, the ScheduleData of the schedule
 * itself, an owner role id and name, a sequence number and a ViewDataListData of entity field
 * values. roleLD and scheduleData start as new objects, so their getters return non-null values
 * unless a setter is passed null, and callers can fill them in place. The other fields start as
 * null or 0. Setters store the references they are given, so this bean and its caller share the
 * same objects.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataListData;

import java.io.Serializable;

//=========================================================
// Class Name   : ScheduleKeyInfoData 
// Description  : Schedule key information data
//=========================================================
public class ScheduleKeyInfoData extends SuperData implements
		Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The explicit null matches the Java default; getNotes returns null until setNotes is called.
	 */
	private String strNotes = null;
	private ViewCompListData roleLD = new ViewCompListData();
	/**
	 * Created eagerly so that getScheduleData never returns null on a new instance, and callers
	 * can set fields on it directly.
	 */
	private ScheduleData scheduleData = new ScheduleData();
	private int iOwnerRoleID;
	private String strOwnerRoleName;
	/**
	 * Stored as given; nothing here checks that sequence numbers are unique or ordered across
	 * instances.
	 */
	private int iSeq;
	/**
	 * Package-private and null until setViewDataListData is called. The accessor names differ from
	 * the field name, and code in the same package can also read or assign the field directly.
	 */
	ViewDataListData entityFldValLD;
	//=========================================================
	// Function 		getNotes
	// Input Param      Nothing
	// Output Param     String- Notes
	//=========================================================
	public String getNotes() {
		return strNotes;
	}

	//=========================================================
	// Function 		setNotes
	// Input Param      String- Notes
	// Output Param     Nothing
	//=========================================================
	public void setNotes(String strNotes) {
		this.strNotes = strNotes;
	}

	//=========================================================
	// Function 		getRoleLD
	// Input Param      Nothing
	// Output Param     ViewCompListData - Role LD
	//=========================================================
	public ViewCompListData getRoleLD() {

		// Returns the held list object, so changes made through it show up in this bean.
		return roleLD;
	}

	//=========================================================
	// Function 		setRoleLD
	// Input Param      ViewCompListData
	// Output Param     Nothing
	//=========================================================
	public void setRoleLD(ViewCompListData roleLD) {
		this.roleLD = roleLD;

	}

	//=========================================================
	// Function 		getScheduleData
	// Input Param      Nothing
	// Output Param     ScheduleData - Schedule Data
	//=========================================================
	public ScheduleData getScheduleData() {
		// Returns the live ScheduleData, so setting fields on the result changes this bean's
		// contents.
		return scheduleData;
	}

	//=========================================================
	// Function 		setScheduleData
	// Input Param      ScheduleData
	// Output Param     Nothing
	//=========================================================
	public void setScheduleData(ScheduleData scheduleData) {
		this.scheduleData = scheduleData;

	}




	//=========================================================
	// Function 		getOwnerRoleID
	// Input Param      Nothing
	// Output Param     Integer, owner role ID
	//=========================================================
	public int getOwnerRoleID() {
		return iOwnerRoleID;
	}

	//=========================================================
	// Function 		setOwnerRoleID
	// Input Param      Integer, owner role ID
	// Output Param     Nothing
	//=========================================================
	public void setOwnerRoleID(int inputOwnerRoleID) {
		this.iOwnerRoleID = inputOwnerRoleID;

	}


	//=========================================================
	// Function 		getOwnerRoleName
	// Input Param      Nothing
	// Output Param     String, owner role name
	//=========================================================
	public String getOwnerRoleName() {
		return strOwnerRoleName;
	}

	//=========================================================
	// Function 		setOwnerRoleName
	// Input Param      String, owner role name
	// Output Param     Nothing
	//=========================================================
	public void setOwnerRoleName(String inputOwnerRoleName) {
		this.strOwnerRoleName = inputOwnerRoleName;

	}


	//=========================================================
	// Function 		getSeq
	// Input Param      Nothing
	// Output Param     int - seq
	//=========================================================
	public int getSeq() {
		return iSeq;
	}


	//=========================================================
	// Function 		setSeq
	// Input Param      iSeq
	// Output Param     void
	//=========================================================
	public void setSeq(int iSeq) {
		this.iSeq = iSeq;

	}
	
	public ViewDataListData getViewDataListData(){
		return this.entityFldValLD;
	}
	

	public void setViewDataListData(ViewDataListData inputLD){
		// Stores the reference as given; passing null makes getViewDataListData return null again.
		this.entityFldValLD = inputLD;
	}

}
