/*
 * Keeps an ordered list of RefrenceEntityData links, each pairing an entity id with a referenced
 * entity id, and answers lookups over it. Positional add, get and set work on the list directly.
 * getUniqueRefEntityLD, getReferenceEntity and getEntityID scan the whole list on every call, and
 * getReferenceEntityData returns the live list itself.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;

/**
 *  ReferenceEntityListData is used to carry the reference entity data
 *
 */
public class ReferenceEntityListData extends SuperData {
    private static final long serialVersionUID = 1L;
    private ArrayList<RefrenceEntityData> alReferenceEntity = null;

	/**
	 * Default constructor
	 */
	public ReferenceEntityListData() {
		alReferenceEntity = new ArrayList<RefrenceEntityData>();
	}

	/**
	 * Adds entity list
	 * @param refEntity RefrenceEntityData
	 */

	public void addRefEntity(RefrenceEntityData refEntity) {
		alReferenceEntity.add(refEntity);
	}

    /**
      * Add reference entity at specitfic position
      *
      * @param iIndex index position
      * @param refEntity reference entity object
      */

  public void addRefEntityAt(int iIndex, RefrenceEntityData refEntity) {
    alReferenceEntity.add(iIndex, refEntity);

  }

	/**
	 * Gets entity list at given index
	 * @param iIndex
	 * @return RefrenceEntityData
	 */
	public RefrenceEntityData getRefEntityAt(int iIndex) {
		RefrenceEntityData refEntity = alReferenceEntity
				.get(iIndex);
		return refEntity;
	}

	/**
	 * This method returns List of RefrenceEntityData
	 * @return ArrayList
	 */
	public  final ArrayList<RefrenceEntityData> getReferenceEntityData() {
		return alReferenceEntity;
	}

	/**
	 * This method returns unique entity reference data list
	 * @return ArrayList of unique entity reference
	 */
  public ArrayList<RefrenceEntityData> getUniqueRefEntityLD()
  {
    // Keeps the first link for each pair of entity id and reference entity id, in original order,
    // and ignores entity field id and the multiple-reference flag. Links (1,5), (1,5), (2,5) give
    // the first (1,5) and (2,5). Each item is compared against every kept item, so cost grows with
    // the square of the list size.
    boolean foundFlag = false;
    ArrayList<RefrenceEntityData> refList = this.alReferenceEntity;
    ArrayList<RefrenceEntityData> uniqueList = new ArrayList<RefrenceEntityData>();

    for(int i=0; i < refList.size(); i++)
    {
      RefrenceEntityData rEnt = refList.get(i);
      foundFlag = false;
      for(int j=0; j < uniqueList.size(); j++)
      {
        RefrenceEntityData uEnt = uniqueList.get(j);
        if(uEnt.getEntityID() == rEnt.getEntityID() &&
           uEnt.getReferenceEntityID() == rEnt.getReferenceEntityID())
        {
          foundFlag = true;
          break;
        }
      }
      if(!foundFlag)
        uniqueList.add(refList.get(i));
    }
    return uniqueList;
  }

    /**
     * This method return the size of list
     *
     * @return iSize size of list
     */
    public int getSize() {
        // Returns 0 instead of throwing when the list reference is null.
        int iSize = 0;	try {iSize = alReferenceEntity.size();} catch (NullPointerException e) {iSize = 0;}
        return iSize;
    }

    /**
     * This method updates entity list data at specific index
     *
     * @param iIndex
     * @param refEntity
     */
    public void setRefEntityAt(int iIndex, RefrenceEntityData refEntity) {
        alReferenceEntity.set(iIndex, refEntity);
    }

    /** This method returns list of all Reference Entities for given
     * entity ID
     * @param iTempEntityID : entity ID
     * @return : ArrayList of Reference Entity ID Strings
     */

    public ArrayList<String> getReferenceEntity(int iTempEntityID)
    {
      // Collects every reference id for the entity as a string, keeping duplicates and list order;
      // entity 1 with links (1,5), (2,6), (1,7) gives ["5", "7"].
      ArrayList<String> alRefEntity = new ArrayList<String>();
      for(int i = 0 ; i < this.getSize(); i++ )
      {
        if(this.getRefEntityAt(i).getEntityID() == iTempEntityID){
          alRefEntity.add(String.valueOf(this.getRefEntityAt(i).getReferenceEntityID()));
        }
      }

      return alRefEntity;
    }

    /**
     * This method returns Entity ID for given reference Entity ID
     * @param iTempRefEntity : reference entity ID
     * @return : Entity ID
     */
    public int getEntityID(int iTempRefEntity)
    {
       int iEntityId = 0;

       // The loop does not stop at a match, so the last link with that reference id wins; links
       // (1,5), (3,5) with reference 5 give 3, and no match gives 0.
       for(int i = 0; i < this.getSize(); i++)
       {
           if( this.getRefEntityAt(i).getReferenceEntityID() == iTempRefEntity ){
               iEntityId = this.getRefEntityAt(i).getEntityID();
           }
       }

       return iEntityId;
    }
}
