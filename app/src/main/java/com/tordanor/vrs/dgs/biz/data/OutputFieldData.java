/*
 * Holds one output field of a view component whose value may carry an encoded list of additional
 * entities, which three methods decode into different shapes. The value splits on '~' into
 * alternating entity id and entity segments. Each entity segment splits on '^' into rows, and each
 * row splits on '|' into a row token followed by a row identifier. getAddEntities flattens the
 * identifiers into strings, getAddEntitiesMap groups them as integers by entity id, and
 * getAdditionalEntityInfo builds EntityDSTData objects stamped with the inherited user id. All
 * three read strValue, so setValue must be called before them.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The OutputFieldData class is used as an output field for view xml.
 */
public class OutputFieldData extends ViewCompData {

  private int iType;
  private String strDataType;
  /**
   * Raw field value; for additional-entity fields it holds the '~', '^' and '|' encoding parsed by
   * the methods below.
   */
  private String strValue;
  private int iSequenceNo;

  /**
   * Gets field type value.
   * @return : field type value
   */
  public int getType()
  {
    return this.iType;
  }

  /**
   * Sets field type value
   * @param _type :  field type value
   */
  public void setType(int _type)
  {
    this.iType = _type;
  }

  /**
   * Gets field value
   * @return field value
   */
  public String getValue()
  {
    return this.strValue;
  }

  /**
   * Sets field value
   * @param _value :  field value
   */
  public void setValue(String _value)
  {
    this.strValue = _value;
  }

  /**
   * Method to return ArrayList of addition entities
   * @return ArrayList of addition entities
   */
  public ArrayList getAddEntities()
  {
    ArrayList alAddEntities = new ArrayList();
    String strToken = null;

    // Decoding runs only when a '~' appears after the first character; a plain value without one
    // yields an empty list.
    if (this.strValue.lastIndexOf('~') > 0) {
      StringTokenizer strTokAddnEntity = new StringTokenizer(this.strValue, "~");
      StringTokenizer strTokEntityVal = null;
      StringTokenizer strTokEntityRow = null;
      while (strTokAddnEntity.hasMoreTokens()) {
        // The entity id is read only to step past it, so the result keeps row identifiers without
        // their entity; "12~a|5^b|7" gives ["5", "7"].
        strToken = strTokAddnEntity.nextToken(); //entityID
        strTokEntityVal = new StringTokenizer(strTokAddnEntity.nextToken(), "^");
        while (strTokEntityVal.hasMoreTokens()) {
          strTokEntityRow = new StringTokenizer(strTokEntityVal.nextToken(), "|");
          while (strTokEntityRow.hasMoreTokens()) {
            strToken = strTokEntityRow.nextToken(); //entityRow
            strToken = strTokEntityRow.nextToken(); //row identifier
            alAddEntities.add(strToken);
          }
        }
      }
    }
    return alAddEntities;
  }

  /**
   * Groups row identifiers by entity id, without the '~' position check the other methods use.
   * Tracing "12~a|5^b|7~30~c|9": "12" opens a list, "a|5^b|7" adds 5 and 7, "30" opens a second
   * list and "c|9" adds 9, giving {12=[5,7], 30=[9]}. A repeated entity id appends to its existing
   * list, and an id with no usable rows still maps to an empty list.
   */
  public Map<Integer, List<Integer>> getAddEntitiesMap() {
    Map<Integer, List<Integer>> addEntityValueMap = new HashMap();
    StringTokenizer value = null;
    StringTokenizer entity = null;
    StringTokenizer row = null;
    String token = null;
    int eid = 0;
    int rid = 0;
    List<Integer> vals = null;

    value = new StringTokenizer(this.strValue, "~");

    while (value.hasMoreTokens()) {
      token = value.nextToken();
      eid = VRMUtility.convertToInt(token, 0);
      // A token converting to zero or less opens no list and consumes no segment, so the next '~'
      // token is tried as an entity id.
      if(eid > 0) {
        vals = (List)addEntityValueMap.get(eid);
        if(vals == null) {
          vals = new ArrayList();
          addEntityValueMap.put(eid, vals);
        }

        if(value.hasMoreTokens()) {
          entity = new StringTokenizer(value.nextToken(), "^");
          while (entity.hasMoreTokens()) {
            row = new StringTokenizer(entity.nextToken(), "|");
            while (row.hasMoreTokens()) {
              row.nextToken(); //entityRow

              if(row.hasMoreTokens()) {
                rid = VRMUtility.convertToInt(row.nextToken(), 0); //row identifier
                // Row identifiers converting to zero or less are dropped.
                if(rid > 0) {
                  vals.add(rid);
                }
              }
            }
          }
        }
      }
    }

    return addEntityValueMap;
  }

  /**
   * Method to return ArrayList of EntityDSTData objects having AdditionalEntity Info
   * @return ArrayList of EntityDSTData objects
   */
  public ArrayList getAdditionalEntityInfo()
  {
    ArrayList alAddEntities = new ArrayList();
    String strToken = null;
    int iEntityID   = this.getCompId(); // mainEntityID
    int iUserID     = this.getUserId();

    if (this.strValue.lastIndexOf('~') > 0) {
      StringTokenizer strTokAddnEntity = new StringTokenizer(this.strValue, "~");
      StringTokenizer strTokEntityVal = null;
      StringTokenizer strTokEntityRow = null;

      while (strTokAddnEntity.hasMoreTokens()) {
        // Integer.parseInt throws NumberFormatException on a non-numeric entity id, so unlike
        // getAddEntitiesMap this method does not skip bad ids.
        iEntityID = Integer.parseInt(strTokAddnEntity.nextToken()); //addition entityID
        strTokEntityVal = new StringTokenizer(strTokAddnEntity.nextToken(), "^");
        while (strTokEntityVal.hasMoreTokens()) {
          // One EntityDSTData is built per '^' row, carrying the user id and the current entity
          // id; "12~a|5^b|7" yields two objects with row ids 5 and 7.
          EntityDSTData addEntityData = new EntityDSTData();
          addEntityData.setUserId(iUserID);
          addEntityData.setEntityId(iEntityID);

          strTokEntityRow = new StringTokenizer(strTokEntityVal.nextToken(), "|");
          while (strTokEntityRow.hasMoreTokens()) {
            strToken = strTokEntityRow.nextToken(); //entityRow
            strToken = strTokEntityRow.nextToken(); //row identifier

            addEntityData.setEntityRowID(Integer.parseInt(strToken));
            alAddEntities.add(addEntityData);
            addEntityData = null;
          }
        }
      }
    }
    return alAddEntities;
  }

  /**
   * @return Returns the strDataType.
   */
  public String getStrDataType() {
    return strDataType;
  }
  /**
   * @param _strDataType The strDataType to set.
   */
  public void setStrDataType(String _strDataType) {
    this.strDataType = _strDataType;
  }

  /**
   * @return Returns the iSequenceNo.
   */
  public int getSequenceNo() {
    return iSequenceNo;
  }
  /**
   * @param sequenceNo The iSequenceNo to set.
   */
  public void setSequenceNo(int sequenceNo) {
    this.iSequenceNo = sequenceNo;
  }
}
