/*
 * Carries the definition-level attributes of one entity: its ID and name, primary-entity and
 * row-level security flags, selection method, type-in flag, edit screen type, notes, release tag,
 * code and type, the IDs and codes of its synchronization and filtering destinations, the last
 * sync message, date and status, and audit details. It is a plain holder: every accessor only
 * reads or writes its own field, with no validation or derived values. EntityFieldValueListData
 * and EntityListData each keep one of these as their entity information.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class EntityKeyInfoData extends SuperData {
	private int    iEntityID;
	private int	  iSysEntity;
	private String strEntityName;
	private boolean bPrimaryEntity;
	private boolean bRowLevelSecurity;
	private String strSelMethod;
	private boolean bTypeInValue;
	private String strEditScreenType;
	private String strNotes;
	private String strReleaseTag;
	private String strEntityCode;
	private String strEntityType;
        private int iEntitySynchDstID;
        private String strEntitySyncDstCode;
        private int iEntityFilteringDstID;
        private String strEntityFilteringDstCode;
        /**
         * These three start as empty strings, so their getters return a non-null value until a
         * caller sets null; the other reference fields start as null.
         */
        private String syncMessage = "";
        private String syncDate = "";
        private String syncStatus = "";

	private boolean bAuditDetails;
	private String strAuditComments;

	/**
	 * Leaves every field at its default: zero, false, null, or the empty strings above.
	 */
	public EntityKeyInfoData()  {
	}
	/**
	 * Sets only the eleven given fields; system entity, entity code and type, the sync and
	 * filtering destination codes, the sync message, date and status, and the audit fields keep
	 * their defaults and need their own setters.
	 */
	public EntityKeyInfoData(
			int iEntityID,
			String strEntityName,
			boolean bPrimaryEntity,
			boolean bRowLevelSecurity,
			String strSelMethod,
			boolean bTypeInValue,
			String strEditScreenType,
			String strNotes,
			int iEntitySynchDstID,
			int iEntityFilteringDstID,
			String strReleaseTag)  {
		this.iEntityID = iEntityID;
		this.strEntityName = strEntityName;
		this.bPrimaryEntity = bPrimaryEntity;
		this.bRowLevelSecurity = bRowLevelSecurity;
		this.strSelMethod = strSelMethod;
		this.bTypeInValue = bTypeInValue;
		this.strEditScreenType = strEditScreenType;
		this.strNotes = strNotes;
		this.iEntitySynchDstID = iEntitySynchDstID;
		this.iEntityFilteringDstID = iEntityFilteringDstID;
		this.strReleaseTag = strReleaseTag;
	}

	/**
	 * Accessors from here through the filtering destination ID are final, so subclasses cannot
	 * override them; the sync, entity type and destination code accessors further down are not
	 * final.
	 */
	public final int getEntityID(){
		return iEntityID;
	}
	public final void setEntityID(int iEntityID){
		this.iEntityID = iEntityID;
	}

	public final int getSystemEntity(){
		return iSysEntity;
	}
	public final void setSystemEntity(int iSysEntity){
		this.iSysEntity = iSysEntity;
	}

	public final boolean getPrimaryEntity(){
		return bPrimaryEntity;
	}
	public final void setPrimaryEntity(boolean bPrimaryEntity){
		this.bPrimaryEntity = bPrimaryEntity;
	}
	public final boolean getRowLevelSecurity(){
		return bRowLevelSecurity;
	}
	public final void setRowLevelSecurity(boolean bRowLevelSecurity){
		this.bRowLevelSecurity = bRowLevelSecurity;
	}
	public final boolean getTypeInValue(){
		return bTypeInValue;
	}
	public final void setTypeInValue(boolean bTypeInValue){
		this.bTypeInValue = bTypeInValue;
	}
	public final String getEntityName(){
		return strEntityName;
	}
	public final void setEntityName(String strEntityName){
		this.strEntityName = strEntityName;
	}
	public final String getEntityCode(){
		return strEntityCode;
	}
	public final void setEntityCode(String strEntityCode){
		this.strEntityCode = strEntityCode;
	}
	public final String getSelMethod(){
		return strSelMethod;
	}
	public final void setSelMethod(String strSelMethod){
		this.strSelMethod = strSelMethod;
	}
	public final String getEditScreenType(){
		return strEditScreenType;
	}
	public final void setEditScreenType(String strEditScreenType){
		this.strEditScreenType = strEditScreenType;
	}
	public final String getNotes(){
		return strNotes;
	}
	public final void setNotes(String strNotes){
		this.strNotes = strNotes;
	}

	public final String getAuditComments(){
		return strAuditComments;
	}
	public final void setAuditComments(String strAuditComments){
		this.strAuditComments = strAuditComments;
	}
	public final boolean getAuditDetails(){
		return bAuditDetails;
	}
	public final void setAuditDetails(boolean bAuditDetails){
		this.bAuditDetails = bAuditDetails;
	}

	public final String getReleaseTag(){
		return strReleaseTag;
	}
	public final void setReleaseTag(String strInputReleaseTag){
		strReleaseTag = strInputReleaseTag;
	}

	public final int getEntitySynchDstID(){
		return iEntitySynchDstID;
	}
	public final void setEntitySynchDstID(int iEntitySynchDstID){
		this.iEntitySynchDstID = iEntitySynchDstID;
	}

	public final int getEntityFilteringDstID(){
		return iEntityFilteringDstID;
	}
	public final void setEntityFilteringDstID(int iEntityFilteringDstID){
		this.iEntityFilteringDstID = iEntityFilteringDstID;
	}
        public void setSyncMessage(String message) {
            syncMessage = message;
        }
        public String getSyncMessage() {
            return syncMessage;
        }
        public void setSyncStatus(String status) {
            syncStatus = status;
        }
        public String getSyncStatus() {
            return syncStatus;
        }
        public void setSyncDate(String date) {
            syncDate = date;
        }
        public String getSyncDate() {
            return syncDate;
        }

        public void setEntityType(String entType) {
            strEntityType=entType;
        }

        public String getEntityType() {
            return strEntityType;
        }
        public void setEntitySyncDstCode(String entitySyncDstCode) {
            strEntitySyncDstCode=entitySyncDstCode;
        }

        public String getEntitySyncDstCode() {
            return strEntitySyncDstCode;
        }
        public void setEntityFilteringDstCode(String entityFilteringDstCode) {
            strEntityFilteringDstCode=entityFilteringDstCode;
        }

        public String getEntityFilteringDstCode() {
            return strEntityFilteringDstCode;
        }
}
