/*
 * Describes one link from an entity to a related entity: the entity id, the entity field id
 * involved, the referenced entity id and a flag for multiple references. ReferenceEntityListData
 * compares links on entity id and reference entity id only.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

/**
 *  RefrenceEntityData is used for holds the refrence enetity
 *
 */
public class RefrenceEntityData extends SuperData {
/** Implemented by iEntityID to hold ID of a entity, This entity has relation with the
   * another entity
   */
	private int iEntityID;
  /** Implemented by iEntityFieldID to hold the EntityFieldID
   */
	private int iEntityFieldID;
/** Implemented by iReferenceEntityID to hold ID of a related entity
   */
	private int iReferenceEntityID;
	/**
	 * Defaults to false and is read through getMultiRef; unlike the id accessors, its getter and
	 * setter are not final.
	 */
	private boolean multipleRef;


	/**
	 * Method returns EntityFieldID
	 * @return : Value of EntityFieldID
	 */
	public final int getEntityFieldID() {
		return iEntityFieldID;
	}
	/**
	 * This method returns EntityId
	 * @return : Value of EntityId
	 */
	public final int getEntityID() {
		return iEntityID;
	}
	/**
	 * This method returns ReferenceEntityId
	 * @return : Value of ReferenceEntityId
	 */
	public final int getReferenceEntityID() {
		return iReferenceEntityID;
	}

	/**
	 * setEntityFieldID Method used for Entity FieldID
	 *@param iEntityFieldID   : entity FieldID to set
	 */
		public final void setEntityFieldID(int iEntityFieldID) {
		this.iEntityFieldID = iEntityFieldID;
	}
	/**
	 * setEntityID Method used for Entity ID
	 *@param iEntityID   : entity ID to set
	 */
	public final void setEntityID(int iEntityID) {
		this.iEntityID = iEntityID;
	}
	/**
	 * setReferenceEntityID Method used for reference Entity ID
	 *@param iReferenceEntityID  :entity reference Id to set
	 */
	public final void setReferenceEntityID(int iReferenceEntityID) {
		this.iReferenceEntityID = iReferenceEntityID;
	}
  public boolean getMultiRef()
  {
    return multipleRef;
  }
  public void setMultiRef(boolean multipleRef)
  {
    this.multipleRef = multipleRef;
  }
}
