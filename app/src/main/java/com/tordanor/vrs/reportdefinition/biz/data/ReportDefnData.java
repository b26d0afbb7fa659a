/*
 * Carries one report definition's settings as plain fields with a getter and setter each, plus its
 * rendering alerts kept as an XML string. setRenderingAlerts(RenderingAlerts) stores that object's
 * toXML output, and getRenderingAlerts parses a fresh RenderingAlerts from the stored string on
 * every call. The string is therefore the only copy of the alert settings held here. No setter
 * validates, trims or converts its argument; nulls are stored as given.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class ReportDefnData extends SuperData
{
  /**
   * Identifiers and most flags are held as strings. Only iModifdByID, iLockedCount,
   * iUseSlideMaster, includeHeaders, includeFooters and the two csvInclude fields are ints, and
   * these read as 0 until set.
   */
  private String strReportDefnID;
  private String strReportDefnName;
  private String strReportDefnCode;
  private String strDefltOutputType;
  private String strDefltOutputLang;
  private String strDefltProdOwnRoleCode;
  private String strDefltProdOwnRoleName;
  private String strDeliveryMethod;
  private String strDelAfterMonths;
  private String strCropMarksReqd;
  private String strAutoLockLstRev;
  private String strTemplateBased;
  private String strSignOffRoleID;
  private String strSignOffReqd;
  private String strReleaseTag;
    
  private String esProcessingClass;   

  private int iModifdByID;  
  private int iLockedCount;
  private String strSignOffRoleName;
  private String strSignOffRoleCode;
  private String strDefltProdOwnerID;
  private String strIsNameChanged;
  private String strTemplateOwnerID;
  private String strTemplateOwnerName;
  private String strTemplateOwnerLoginId;
  private String strSlideMasterTemplate;
  private int iUseSlideMaster;
  /**
   * renderingAlertsXML and the CSV fields below have no private modifier, so other classes in this
   * package can read and write them directly, bypassing the accessors.
   */
  String         renderingAlertsXML;
  /**
   * fileNameMethod and customFileName start as empty strings, unlike the other string fields,
   * which start null.
   */
  String         fileNameMethod="";
  String         customFileName="";
  private String htmlContent;
  private int    includeHeaders;
  private int    includeFooters;
  /**
   * The CSV accessors use different names from these fields. getCsvDataDelimeter and
   * setCsvDataDelimeter read and write strDataDelimeter, and the FieldDelimeter and RowTerminator
   * accessors work the same way on strFieldDelimeter and strRowTerminator.
   */
  String         strDataDelimeter;         // For CSV.
  String         strFieldDelimeter; 
  String         strRowTerminator;
  int            csvIncludeRowHeaders;
  int            csvIncludeFieldHeaders;
  private String autoTranslation;
  private String autoLocalisation;

    
  public String getStrReportDefnID()
  {
    return strReportDefnID;
  }

  
  public void setStrReportDefnID(String newStrReportDefnID)
  {
    strReportDefnID = newStrReportDefnID;
  }

  
  public String getStrReportDefnName()
  {
    return strReportDefnName;
  }

  
  public void setStrReportDefnName(String newStrReportDefnName)
  {
    strReportDefnName = newStrReportDefnName;
  }

  
  public String getStrReportDefnCode()
  {
    return strReportDefnCode;
  }

  
  public void setStrReportDefnCode(String newStrReportDefnCode)
  {
    strReportDefnCode = newStrReportDefnCode;
  }

  
  public String getStrDefltOutputType()
  {
    return strDefltOutputType;
  }   

  
  public String getStrDefltOutputLang()
  {
    return strDefltOutputLang;
  }
  
  public void setStrSignOffRoleID(String newStrSignOffRoleID)
  {
    strSignOffRoleID = newStrSignOffRoleID;
  }

  
  public String getStrDefltProdOwnRoleName()
  {
    return strDefltProdOwnRoleName;
  }

  
  public void setStrDefltProdOwnRoleName(String newStrDefltProdOwnRoleName)
  {
    strDefltProdOwnRoleName = newStrDefltProdOwnRoleName;
  }

  
  public String getStrDeliveryMethod()
  {
    return strDeliveryMethod;
  }

  
  public void setStrDeliveryMethod(String newStrDeliveryMethod)
  {
    strDeliveryMethod = newStrDeliveryMethod;
  }

  
  public String getStrDelAfterMonths()
  {
    return strDelAfterMonths;
  }

  
  public void setStrDelAfterMonths(String newStrDelAfterMonths)
  {
    strDelAfterMonths = newStrDelAfterMonths;
  }

  
  public String getStrCropMarksReqd()
  {
    return strCropMarksReqd;
  }

  
  public void setStrCropMarksReqd(String newStrCropMarksReqd)
  {
    strCropMarksReqd = newStrCropMarksReqd;
  }

  
  public String getStrAutoLockLstRev()
  {
    return strAutoLockLstRev;
  }

  
  public void setStrAutoLockLstRev(String newStrAutoLockLstRev)
  {
    strAutoLockLstRev = newStrAutoLockLstRev;
  }

  
  public String getStrTemplateBased()
  {
    return strTemplateBased;
  }

  
  public void setStrTemplateBased(String newStrTemplateBased)
  {
    strTemplateBased = newStrTemplateBased;
  }

  
  public String getStrSignOffRoleID()
  {
    return strSignOffRoleID;
  }
  
  public void setStrDefltOutputType(String newStrDefltOutputType)
  {
    strDefltOutputType = newStrDefltOutputType;
  }
  
  public void setStrDefltOutputLang(String newStrDefltOutputLang)
  {
    strDefltOutputLang = newStrDefltOutputLang;
  }

  
  public String getStrSignOffReqd()
  {
    return strSignOffReqd;
  }

  
  public void setStrSignOffReqd(String newStrSignOffReqd)
  {
    strSignOffReqd = newStrSignOffReqd;
  }

  
  public String getStrReleaseTag()
  {
    return strReleaseTag;
  }

  
  public void setStrReleaseTag(String newStrReleaseTag)
  {
    strReleaseTag = newStrReleaseTag;
  }
/**
 * @return Returns the esProcessingClass.
 */
public String getESProcessingClass() {
	return esProcessingClass;
}
/**
 * The accessor names use the ESProcessingClass capitalisation while the field is
 * esProcessingClass, so a search by one spelling will not find the other.
 */
public void setESProcessingClass(String esProcessingClass) {
	this.esProcessingClass = esProcessingClass;
}  
  
  
  public int getIModifdByID()
  {
    return iModifdByID;
  }

  
  public void setIModifdByID(int newIModifdByID)
  {
    iModifdByID = newIModifdByID;
  }

    
  public int getILockedCount()
  {
    return iLockedCount;
  }

  
  public void setILockedCount(int newILockedCount)
  {
    iLockedCount = newILockedCount;
  }

  
  public String getStrSignOffRoleName()
  {
    return strSignOffRoleName;
  }

  
  public void setStrSignOffRoleName(String newStrSignOffRoleName)
  {
    strSignOffRoleName = newStrSignOffRoleName;
  }

  
  public String getStrDefltProdOwnerID()
  {
    return strDefltProdOwnerID;
  }

  
  public void setStrDefltProdOwnerID(String newStrDefltProdOwnerID)
  {
    strDefltProdOwnerID = newStrDefltProdOwnerID;
  }
  
  
  public String getStrIsNameChanged()
  {
    return strIsNameChanged;
  }

  public void setStrIsNameChanged(String newStrIsNameChanged)
  {
    strIsNameChanged = newStrIsNameChanged;
  }  

  /**
   * These accessors drop the Str prefix: getTemplateOwnerID and setTemplateOwnerID work on
   * strTemplateOwnerID, and the TemplateOwnerName and TemplateOwnerLoginId pairs follow the same
   * pattern.
   */
  public String getTemplateOwnerID()
  {
    return strTemplateOwnerID;
  }

  
  public void setTemplateOwnerID(String _templateOwnerId)
  {
    strTemplateOwnerID = _templateOwnerId;
  }


  public String getTemplateOwnerName()
  {
    return strTemplateOwnerName;
  }

  
  public void setTemplateOwnerName(String _templateOwnerName)
  {
    strTemplateOwnerName = _templateOwnerName;
  }

  
  /**
   * iUseSlideMaster is an int, not a boolean, so whatever number is set comes back unchanged with
   * no mapping to true or false.
   */
  public int getUseSlideMaster()
  {
    return iUseSlideMaster;
  }
  
  public void setUseSlideMaster(int useSlideMaster)
  {
    this.iUseSlideMaster = useSlideMaster;
  }

  
  public String getSlideMasterTemplate()
  {
    return strSlideMasterTemplate;
  }
  
  public void setSlideMasterTemplate(String strSlideMasterTemplate)
  {
    this.strSlideMasterTemplate = strSlideMasterTemplate;
  }

  /**
   * @param strTemplateOwnerLoginId The strTemplateOwnerLoginId to set.
   */
  public void setTemplateOwnerLoginId(String strTemplateOwnerLoginId) {
    this.strTemplateOwnerLoginId = strTemplateOwnerLoginId;
  }
  
  /**
   * @return Returns the strTemplateOwnerLoginId.
   */
  public String getTemplateOwnerLoginId() {
    return strTemplateOwnerLoginId;
  }
  
  public void setStrDefltProdOwnRoleCode(String strDefltProdOwnRoleCode)
  {
    this.strDefltProdOwnRoleCode = strDefltProdOwnRoleCode;
  }


  public String getStrDefltProdOwnRoleCode()
  {
    return strDefltProdOwnRoleCode;
  }  


  /**
   * Named without the Str prefix, unlike setStrSignOffRoleName and setStrSignOffRoleID, although
   * it stores strSignOffRoleCode.
   */
  public void setSignOffRoleCode(String strSignOffRoleCode)
  {
    this.strSignOffRoleCode = strSignOffRoleCode;
  }


  public String getSignOffRoleCode()
  {
    return strSignOffRoleCode;
  }


  
  public String getFileNameMethod()
  {
    return fileNameMethod;
  }
  
  public void setFileNameMethod(String fileNameMethod)
  {
    this.fileNameMethod=fileNameMethod;
  }
  
  public String getCustomFileName()
  {
    return customFileName;
  }
  
  public void setCustomFileName(String customFileName)
  {
    this.customFileName=customFileName;
  }
  
  public void setHtmlContent(String content)
  {
    this.htmlContent=content;
  }

  public String getHtmlContent()
  {
    return this.htmlContent;
  }  
  
  public void setIncludeHeaders(int headers)
  {
    this.includeHeaders=headers;
  }

  public int getIncludeHeaders()
  {
    return this.includeHeaders;
  }
  
  public void setIncludeFooters(int footers)
  {
    this.includeFooters=footers;
  }

  public int getIncludeFooters()
  {
    return this.includeFooters;
  }
  
  
  /**
   * Stores the string without parsing it. Malformed XML is only noticed later, when
   * getRenderingAlerts parses it; RenderingAlerts then prints the parse error and returns its
   * defaults.
   */
  public void setRenderingAlertsXML(String renderingAlerts)
  {
    this.renderingAlertsXML = renderingAlerts;
  }


  public String getRenderingAlertsXML()
  {
    return renderingAlertsXML;
  }


  /**
   * Serialises at once, so later changes to the passed object are not seen here. A null argument
   * throws NullPointerException from the toXML call. toXML also sets a null or empty behaviour on
   * the passed object to NONE.
   */
  public void setRenderingAlerts(RenderingAlerts renderingAlerts)
  {
    this.renderingAlertsXML = renderingAlerts.toXML();
  }


  /**
   * Returns a new object on every call, so edits to it are kept only if it is passed back to
   * setRenderingAlerts. With no XML stored yet, the result holds NONE with all flags false, and
   * RenderingAlerts logs that the XML is blank.
   */
  public RenderingAlerts getRenderingAlerts()
  {
    return new RenderingAlerts(renderingAlertsXML);
  }


  public String getAutoTranslation()
  {
    return autoTranslation;
  }


  public void setAutoTranslation(String autoTranslation)
  {
    this.autoTranslation = autoTranslation;
  }


  public String getAutoLocalisation()
  {
    return autoLocalisation;
  }


  public void setAutoLocalisation(String autoLocalisation)
  {
    this.autoLocalisation = autoLocalisation;
  }


  public String getCsvDataDelimeter()
  {
    return strDataDelimeter;
  }


  public void setCsvDataDelimeter(String csvDataDelimeter)
  {
    this.strDataDelimeter = csvDataDelimeter;
  }


  public String getCsvFieldDelimeter()
  {
    return strFieldDelimeter;
  }


  public void setCsvFieldDelimeter(String csvFieldDelimeter)
  {
    this.strFieldDelimeter = csvFieldDelimeter;
  }


  public String getCsvRowTerminator()
  {
    return strRowTerminator;
  }


  public void setCsvRowTerminator(String csvRowTerminator)
  {
    this.strRowTerminator = csvRowTerminator;
  }


  public int getCsvIncludeRowHeaders()
  {
    return csvIncludeRowHeaders;
  }


  public void setCsvIncludeRowHeaders(int csvIncludeRowHeaders)
  {
    this.csvIncludeRowHeaders = csvIncludeRowHeaders;
  }


  public int getCsvIncludeFieldHeaders()
  {
    return csvIncludeFieldHeaders;
  }


  public void setCsvIncludeFieldHeaders(int csvIncludeFieldHeaders)
  {
    this.csvIncludeFieldHeaders = csvIncludeFieldHeaders;
  }

}
