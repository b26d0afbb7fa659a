/*
 * Describes one sort key: the field to sort on, its sort level, an order value and optional
 * reference-entity details. All are plain fields with getters and setters, with no checks or
 * derived values. Several accessors have names that differ from their fields; those fields are
 * marked below.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class DSTSortInfoData extends SuperData 
{
 
    private static final long serialVersionUID = 1L;
    private int iDstId;
    private int iRstFieldId;
    /**
     * Sort level; DSTSortInfoListData.getSortInfoDataByLevel matches entries on this value.
     */
    private int iSortLevel;
    /**
     * Read and written by getRefEntityId and setRefEntityId.
     */
    private int iEntityId;
    /**
     * Read and written by getRefEntityFieldId and setRefEntityFieldId.
     */
    private int iEntityFieldId;
    private String sRSTCode;
    private String sSystemColumnName;
    private String sFieldName;
    /**
     * Read and written by getOrderInstruction and setOrderInstruction; no particular values are
     * checked here.
     */
    private String sOrderType;
    private String sEntityName;
    private String sEntityFieldName;
    /**
     * Set by setEntityLongFieldName, whose parameter is named _entityFieldName; that setter does
     * not touch sEntityFieldName.
     */
    private String sEntityLongFieldName;
    private String sEntityCode;
  
    public DSTSortInfoData()
    {
    }

    /**
     * @return Returns the fieldName.
     */
    public final String getFieldName() {
        return sFieldName;
    }
    /**
     * @param _fieldName The fieldName to set.
     */
    public final void setFieldName(String _fieldName) {
        this.sFieldName = _fieldName;
    }


    public int getDstId ()
    {
      return this.iDstId;
    }

    public void setDstId (int _dstId)
    {
      this.iDstId = _dstId;
    }

    public int getRstFieldId ()
    {
      return this.iRstFieldId;
    }

    public void setRstFieldId (int _rstFieldId)
    {
      this.iRstFieldId = _rstFieldId;
    }

    public int getRefEntityFieldId ()
    {
      return this.iEntityFieldId;
    }

    public void setRefEntityFieldId (int _entityFieldId)
    {
      this.iEntityFieldId = _entityFieldId;
    }

    public int getRefEntityId ()
    {
      return this.iEntityId;
    }

    public void setRefEntityId (int _entityId)
    {
      this.iEntityId = _entityId;
    }

    public int getSortLevel ()
    {
      return this.iSortLevel;
    }

    public void setSortLevel (int sortLevel)
    {
      this.iSortLevel = sortLevel;
    }

    public String getOrderInstruction ()
    {
      return this.sOrderType;
    }

    public void setOrderInstruction (String orderType)
    {
      this.sOrderType = orderType;
    }

    public String getSystemColumnName ()
    {
      return this.sSystemColumnName;
    }

    public void setSystemColumnName (String _systemColumnName)
    {
      this.sSystemColumnName = _systemColumnName;
    }

    public String getEntityLongFieldName ()
    {
      return this.sEntityLongFieldName;
    }

    public void setEntityLongFieldName (String _entityFieldName)
    {
      this.sEntityLongFieldName = _entityFieldName;
    }

    public String getEntityFieldName ()
    {
      return this.sEntityFieldName;
    }

    public void setEntityFieldName (String _entityFieldName)
    {
      this.sEntityFieldName = _entityFieldName;
    }

    public String getEntityName ()
    {
      return this.sEntityName;
    }

    public void setEntityName (String _entityName)
    {
      this.sEntityName = _entityName;
    }

    public String getEntityCode ()
    {
      return this.sEntityCode;
    }

    public void setEntityCode (String entityCode)
    {
      this.sEntityCode = entityCode;
    }

    public String getRSTCode ()
    {
      return this.sRSTCode;
    }

    public void setRSTCode (String rstCode)
    {
      this.sRSTCode = rstCode;
    }

}
