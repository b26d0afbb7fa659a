/*
 * Carries a report definition id plus two section-id tables used during content filtering: pairs
 * that map an old section id to a new one, and a flat list of deleted section ids. Both arrays
 * stay null until their setters run, so setMappingSequence and setDeletedSequence must be called
 * before the size, index, lookup or dump methods. The arrays are stored exactly as passed in, so
 * later changes by the caller show through here.
 */
package com.tordanor.vrs.rg.biz.data;

import java.io.Serializable;

/**
 * This class is used to store the data for a Mapping Section object. We store the the source report def
 * id and the mapped sequence that it maps to.
 * 
 *  
 */
public class ContentFilterMappingData implements Serializable {

private static final long serialVersionUID = 1L;
  
private int iReportDefinitionId;
/**
 * Each row is an old-to-new pair, with element 0 as the old section id and element 1 as the new
 * one; the index getters read only these two positions.
 */
private int[][] mappedSectionIds;
private int[] deletedSectionIds;

  /**
   * @return the source report definition id
   */
  public int getIReportDefinitionId() {
     return iReportDefinitionId;
  }

  /**
   * @param newReportDefnId set the report def id
   */
  public void setIReportDefinitionId(int newReportDefnId) {
	  iReportDefinitionId = newReportDefnId;
  }
  
  /**
   * Get how long the mapped section ids sequence is
   * @return int size
   */
  public int getMappingSequenceSize() {
	  return mappedSectionIds.length;
  }
  
  /**
   * Gets the mapped old section id from the matching type index
   * @param index loop counter
   * @return old section id
   */
  public int getOldSectionIdAt(int index) {
	  return mappedSectionIds[index][0];
  }
  
	/**
	 * Gets the mapped new section id from the matching type index
	 * @param index loop counter
	 * @return new section id
	 */
  public int getNewSectionIdAt(int index) {
	  return mappedSectionIds[index][1];
  }
  
  /**
   * Sets the matching mapped sections sequence array
   * @param mappingData array list of integers showing old to new mapping
   */
  public void setMappingSequence(int[][] mappingData) {
	  mappedSectionIds = mappingData;
  }
  
  /**
   * Get how long the deleted sections sequence is
   * @return int size
   */
  public int getDeletedSequenceSize() {
	  return deletedSectionIds.length;
  }
  
  /**
   * Gets a deleted section id from the matching type index
   * @param index loop counter
   * @return deleted section id
   */
  public int getDeletedSectionIdAt(int index) {
	  return deletedSectionIds[index];
  }
  
  /**
   * Sets the deleted section ids sequence array
   * @param deletedSectionsData array of deleted section ids
   */
  public void setDeletedSequence(int[] deletedSectionsData) {
	  deletedSectionIds = deletedSectionsData;
  }


  /**
 * Gets the old section id that corresponds to a new section id
 * @param newSectionId the new section id
 * @return the old section id, or -1 if there is no mapping
 */
public int getOldSectionIdForNewSectionId(int newSectionId) {
	
	int oldSectionId = -1;
	
	// Scans the pairs in order and stops at the first match, so if two pairs share a new id, the
	// earlier one wins. With {{10,20},{11,21}}, asking for 21 returns 11, and asking for 30
	// returns -1.
	for(int i = 0; i < mappedSectionIds.length; i++) {
		if(mappedSectionIds[i][1] == newSectionId) {
			oldSectionId = mappedSectionIds[i][0];
			break; // found a match so exit the loop
		}
	}
	
	return oldSectionId;
}


/**
   * Renders the contents of this mapping object
   */
  public String dumpToString() {
	  
    StringBuilder sb = new StringBuilder();
    sb.append("\n----ContentFilterMappingData---------------------\n");
    sb.append("Report Definition Id:  " + this.iReportDefinitionId + "\n");
        
    sb.append("Mapped Section Ids:   length=" + this.mappedSectionIds.length + "\n");
    sb.append("[");
    // Prints every element of each pair, so a row longer than two ids is shown in full, even
    // though the getters read only its first two.
    for (int[] oldNewPair : this.mappedSectionIds)
    {
    	sb.append("  Pair: ");
	    for (int id : oldNewPair)
	    {
	    	sb.append(" " + id + " ");
	    }
	    sb.append("\n");
    }    

    sb.append("]\n");    

    sb.append("Deleted Section Ids:  length=" + this.deletedSectionIds.length + "\n");
    sb.append("[");
    for (int id : this.deletedSectionIds)
    {
      sb.append(" " + id + " ");
    }
    sb.append("]\n");    

    sb.append("-------------------------------------------------\n");
    return(sb.toString());
  } 
}
