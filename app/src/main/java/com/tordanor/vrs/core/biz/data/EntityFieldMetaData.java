/*
 * Describes one field definition of an entity: its name, type, display format, flags,
 * reference-entity settings, tab, help text and the permissions that apply to it. Flags are ints
 * where zero means off. The hide and mandatory getters combine the flags, so key and description
 * fields always report mandatory and never hidden. Permissions live in a ViewCompListData that can
 * be turned into a pipe-and-tilde string and back, or reduced to a set for comparing two fields.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This class will store the Fields for an entity and it's reference entity
 */

public class EntityFieldMetaData extends SuperData
{

  private static final long serialVersionUID = 1L;

  private int iFieldID;
  private int iOrderNum;
  /**
   * Zero means not a key field; any other value counts as key in getMandatoryFlag and getHideFlag.
   */
  private int iIsKeyField;
  private int iIsDescField;
  private int iIsSecondaryField;
  private int iRefEntityID;
  private int iIsChanged;
  private int iIsMultipleRef;
  private int iFieldSecurityFlag;

  private String entityName;
  private String strRefEntityName;
  private String strFieldName;
  private String strDataType;
  private String strDisplayFormat;
  private String strRefEntSelectMethod;
  private String strRefEntDataType;
  private String strRefEntDisplayFormat;
  private String strRefEntCode;
  private String strTabName;

  /**
   * Stored value; getHideFlag reports it only for fields that are not key, not description and not
   * mandatory.
   */
  private int iHideFlag;
  private int iMandatoryFlag;
  /**
   * Starts as an empty list, so the permission methods work before any setter runs; each entry
   * holds a component id, a permission and a name.
   */
  private ViewCompListData entityFieldPerm = new ViewCompListData();
  private String strHelpText;

  /* These are not part of the attribute */
  private boolean bSelected;
  private boolean bFieldValFound;

  public final String getEntityName()
  {
    return this.entityName;
  }

  public final void setEntityName(final String name)
  {
    this.entityName = name;
  }

  public final int getFieldID()
  {
    return this.iFieldID;
  }

  public final void setFieldID(final int iInputFieldName)
  {
    this.iFieldID = iInputFieldName;
  }

  public final int getOrderNum()
  {
    return this.iOrderNum;
  }

  public final void setOrderNum(final int iInputOrderNum)
  {
    this.iOrderNum = iInputOrderNum;
  }

  public final int getIsKeyField()
  {
    return this.iIsKeyField;
  }

  public final void setIsKeyField(final int iIsKeyField)
  {
    this.iIsKeyField = iIsKeyField;
  }

  public final int getIsDescField()
  {
    return this.iIsDescField;
  }

  public final void setIsDescField(final int iIsDescField)
  {
    this.iIsDescField = iIsDescField;
  }

  public int getiIsSecondaryField()
  {
    return this.iIsSecondaryField;
  }

  public void setiIsSecondaryField(final int iIsSecondaryField)
  {
    this.iIsSecondaryField = iIsSecondaryField;
  }

  public final boolean getSelected()
  {
    return this.bSelected;
  }

  public final void setSelected(final boolean bInputSelected)
  {
    this.bSelected = bInputSelected;
  }

  public final String getFieldName()
  {
    return this.strFieldName;
  }

  public final void setFieldName(final String strInputFieldName)
  {
    this.strFieldName = strInputFieldName;
  }

  public final String getDataType()
  {
    return this.strDataType;
  }

  public final void setDataType(final String strInputDataType)
  {
    this.strDataType = strInputDataType;
  }

  public final String getDisplayFormat()
  {
    return this.strDisplayFormat;
  }

  public final void setDisplayFormat(final String strInputDisplayFormat)
  {
    this.strDisplayFormat = strInputDisplayFormat;
  }

  public final int getRefEntityID()
  {
    return this.iRefEntityID;
  }

  public final void setRefEntityID(final int iInputRefEntityID)
  {
    this.iRefEntityID = iInputRefEntityID;
  }

  public int getIsChanged()
  {
    return iIsChanged;
  }

  public void setIsChanged(final int iState)
  {
    this.iIsChanged = iState;
  }

  public String getRefEntityName()
  {
    return strRefEntityName;
  }

  public void setRefEntityName(final String strRefEntityName)
  {
    this.strRefEntityName = strRefEntityName;
  }

  public final boolean getFieldValFound()
  {
    return this.bFieldValFound;
  }

  public final void setFieldValFound(final boolean bFldValFound)
  {
    this.bFieldValFound = bFldValFound;
  }

  /**
   * Example: a key field stored with hide flag 1 reports 0, because getMandatoryFlag returns 1 for
   * it. An optional ordinary field reports its stored value.
   */
  public int getHideFlag()
  {
    return (this.getIsKeyField() == 0 && this.getIsDescField() == 0 && this
        .getMandatoryFlag() == 0) ? iHideFlag : 0;
  }

  public void setHideFlag(int hideFlag)
  {
    this.iHideFlag = hideFlag;
  }

  public int getMandatoryFlag()
  {
    // Key and description fields report 1 whatever was stored; for all others the stored value is
    // returned.
    return this.getIsKeyField() == 0 && this.getIsDescField() == 0 ? iMandatoryFlag
        : 1;
  }

  public void setMandatoryFlag(int mandatoryFlag)
  {
    this.iMandatoryFlag = mandatoryFlag;
  }

  public String getHelpText()
  {
    // Null or whitespace-only text is reported as an empty string, so this never returns null.
    return (strHelpText == null || strHelpText.trim().length() == 0) ? ""
        : strHelpText;
  }

  public void setHelpText(String strHelpText)
  {
    this.strHelpText = strHelpText;
  }

  public String getTabName()
  {
    // Fields with no tab name, or only whitespace, are placed under General.
    return (strTabName == null || strTabName.trim().length() == 0) ? "General"
        : strTabName;
  }

  public void setTabName(String strTabName)
  {
    this.strTabName = strTabName;
  }

  public int getIsMultipleRef()
  {
    return iIsMultipleRef;
  }

  public void setIsMultipleRef(int isMultipleRef)
  {
    this.iIsMultipleRef = isMultipleRef;
  }

  public int getFieldSecurityFlag()
  {
    return iFieldSecurityFlag;
  }

  public void setFieldSecurityFlag(int iFieldSecurityFlag)
  {
    this.iFieldSecurityFlag = iFieldSecurityFlag;
  }

  /**
   * @return the strRefEntDataType
   */
  public String getRefEntDataType()
  {
    return strRefEntDataType;
  }

  /**
   * @param strRefEntDataType
   *          the strRefEntDataType to set
   */
  public void setRefEntDataType(String strRefEntDataType)
  {
    this.strRefEntDataType = strRefEntDataType;
  }

  /**
   * @return the strRefEntDisplayFormat
   */
  public String getRefEntDisplayFormat()
  {
    return strRefEntDisplayFormat;
  }

  /**
   * @param strRefEntDisplayFormat
   *          the strRefEntDisplayFormat to set
   */
  public void setRefEntDisplayFormat(String strRefEntDisplayFormat)
  {
    this.strRefEntDisplayFormat = strRefEntDisplayFormat;
  }

  /**
   * @return the strRefEntSelectMethod
   */
  public String getRefEntSelectMethod()
  {
    return strRefEntSelectMethod;
  }

  /**
   * @param strRefEntSelectMethod
   *          the strRefEntSelectMethod to set
   */
  public void setRefEntSelectMethod(String strRefEntSelectMethod)
  {
    this.strRefEntSelectMethod = strRefEntSelectMethod;
  }

  /**
   * @return the strRefEntCode
   */
  public String getRefEntCode()
  {
    return strRefEntCode;
  }

  /**
   * @param refEntCode
   *          the strRefEntCode to set
   */
  public void setRefEntCode(String refEntCode)
  {
    this.strRefEntCode = refEntCode;
  }

  public ViewCompListData getEntityFieldPerm()
  {
    // Returns the live list, so changes made through it change this field's permissions.
    return entityFieldPerm;
  }

  public String getEntityFieldPermAsString()
  {
    // Each entry becomes id~permission~name followed by |. Entries (7,2,A) and (9,1,B) give
    // 7~2~A|9~1~B|, with a trailing separator.
    StringBuilder sbPerm = new StringBuilder();
    for (int i = 0; i < entityFieldPerm.getSize(); i++)
    {
      // Data ---- UId~Permission~UName
      sbPerm.append(entityFieldPerm.getCompAt(i).getCompId() + "~");
      sbPerm.append(entityFieldPerm.getCompAt(i).getPermission() + "~");
      sbPerm.append(entityFieldPerm.getCompAt(i).getCompName() + "|");
    }

    return sbPerm.toString();
  }

  public void setEntityFieldPerm(ViewCompListData entityFieldPerm)
  {
    this.entityFieldPerm = entityFieldPerm;
  }

  /**
   * Return the permissions for this field
   *
   */
  public Set<String> getFieldPermissionsForComparison()
  {
    // Keys are id~permission with names left out. A set ignores duplicates and order, so two
    // fields compare equal when they grant the same permissions to the same ids.
    Set<String> perms = new HashSet<String>();

    for (ViewCompData perm : entityFieldPerm.getComponents())
    {
      perms.add(perm.getCompId() + "~" + perm.getPermission());
    }

    return perms;
  }

  /**
   * Rebuilds the list from the string that getEntityFieldPermAsString produces. The name part is
   * never read, so names are lost on a round trip. For 7~2~A|9~1~B| it adds the entries (7,2) and
   * (9,1).
   */
  public void setEntityFieldPerm(final String strEntityFieldPerm)
  {
    // The old list is replaced, not cleared, so a list obtained earlier from getEntityFieldPerm no
    // longer reflects this field.
    entityFieldPerm = new ViewCompListData();
    // Data ---- UId~Permission~UName
    StringTokenizer strTokDataPerm = new StringTokenizer(strEntityFieldPerm,
        "|");
    if (strTokDataPerm != null)
    {
      // StringTokenizer skips empty segments, so a doubled or trailing | adds no entry.
      while (strTokDataPerm.hasMoreTokens())
      {
        ViewCompData entityPermData = new ViewCompData();
        String strData = strTokDataPerm.nextToken();
        StringTokenizer strTokData = new StringTokenizer(strData, "~");
        if (strTokData.hasMoreTokens())
        {
          // Each segment needs numeric id and permission parts. A missing permission throws
          // NoSuchElementException and non-numeric text throws NumberFormatException, leaving the
          // list partly built.
          entityPermData.setCompId(Integer.parseInt(strTokData.nextToken()));
          entityPermData.setPermission(Integer.parseInt(strTokData
              .nextToken()));
          entityFieldPerm.add(entityPermData);
        }
      }
    }
  }

}
