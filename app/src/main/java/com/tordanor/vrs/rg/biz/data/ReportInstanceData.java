/*
 * Holds one report instance as a bean: its ids, status, start and finish dates, priority, creator,
 * delete frequency, error and lock flags, sign-off code, description and notes, output format and
 * language, and names. It also holds slide master, header and footer options, check-in and
 * check-out details, raw file bytes, HTML content, and the ComponentListData of its components. It
 * extends ReportTableRSListData, so it also has that class's members. Most fields start at 0, null
 * or false; iRevision starts at 1, and fileNameMethod and customFileName start as empty strings.
 * Dates, the byte array and the component list are stored and returned by reference.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.reportdefinition.biz.data.ReportTableRSListData;

import java.util.Date;

/**
 *<P>Description :ReportInstanceData  This class is used for storing data in bean format in the report instance table.</P>
 *
 */
public class ReportInstanceData extends ReportTableRSListData {
  /**
   * Explicit version id for Java serialization; keeping it unchanged lets objects written earlier
   * be read back after compatible field changes.
   */
  private static final long serialVersionUID = 1L;
  /**iReportInstID- report instance id as per the primary key in RPT_INSTANCE.*/
  private int iReportInstID;
  /**iReportDefnID- report definition id as per the primary key in RPT_DEFINITION.*/
  private int iReportDefnID;
  /**iPreviewNum- if a report is used for preview.*/
  private int iPreviewNum;
  /**strReportStat- status of the report.*/
  private String strReportStat;
  /**dtStrtDate- instance started on.*/
  private Date dtStrtDate;
  /**dtFinishDate- instance finished on.*/
  private Date dtFinishDate;
  /**iPriority- priority number.*/
  private int iPriority;
  /**strCreatedBy- created by username.*/
  private String strCreatedBy;
  /**iCreatedByID- created by userid.*/
  private int iCreatedByID;
  /**iDelFreq- delete frequency.*/
  private int iDelFreq;
  /**iErrFlg- error flag.*/
  private int iErrFlg;
  /**iLockedFlg- if the report is locked by autolocking.*/
  private int iLockedFlg;
  /**strReportRelTag- related to report instance field.*/
  private String strReportRelTag;
  /**iSignOffStat- signoff status code.*/
  private int iSignOffStat;
  /** strSignOffStatDesc- signoff status description.*/
  private String strSignOffStatDesc;
  /**strSignOffNotes- signoff notes.*/
  private String strSignOffNotes;
  /**strReportCode- report code.*/
  private String strReportCode;
  /**strOutFormat- output format.*/
  private String strOutFormat;
  /**strOutLang- output language.*/
  private String strOutLang;
  /**iCropMarkFlg- agreeable mark flag.*/
  private int iCropMarkFlg;
  /**strReportName- report name.*/
  private String strReportName;
  /**iChkReportID- report id.*/
  private int iChkReportID;

  /**
   * Reads 0 until setReportContentFilterId runs.
   */
  private int iReportContentFilterId;
  private int iTemplateOwnerId;
  private String strSlideMasterTemplate;
  private int iUseSlideMaster;
  /**
   * The check-out user name and id are set separately; nothing keeps them pointing at the same
   * user.
   */
  private String checkOutUserName;
  private int checkOutUserId;

  /**iModifdByID- modified by id.*/
  private int iModifdByID;
  /**iLockedCount- Locked count.*/
  private int iLockedCount;
  /** hdnTxtLayout- layout text.*/
  private String hdnTxtLayout;

  /** this property holds the report name to be displayed in the user interface.*/
  private String strDispReportName;
  /** this property holds the result of validation of the report definition.*/
  private boolean isValidReportDefinition;

  /** this property holds the Reason of this Attempt.*/
  private String strReasonCode;
  /**
   * Holds the caller's array itself, so later writes to it change what getContents returns.
   */
  private byte [] contents;

  /**
   * Null until setCheckInDate runs, unlike iRevision, which already starts at 1.
   */
  private Date dtCheckInDate;
  /**
   * A new instance therefore reports revision 1, not 0, before setRevision is called.
   */
  private int iRevision = 1;
  private String strCheckInUserName;
  private String htmlContent;
  /**
   * The header and footer options are ints and are stored as given, not limited to 0 and 1.
   */
  private int includeHeaders;
  private int includeFooters;
  /**
   * Both start as empty strings, so their getters return "" rather than null unless a setter is
   * passed null.
   */
  String fileNameMethod = "";
  String customFileName = "";

  /**
     * compListData- set of components that are part of Report Instance.
     */
  private ComponentListData compListData = null;

  /**
   * Gets iReportInstID.
   * @return iTmpReportInstID of iReportInstID.
   */
  public int getReportInstID() {
    return this.iReportInstID;
  }

  /**
   * Sets iReportInstID.
   * @param iTmpReportInstID is temporary Report Instance ID
   */
  public void setReportInstID(final int iTmpReportInstID) {
    this.iReportInstID = iTmpReportInstID;
  }

  /**
   * Gets iReportDefnID.
   * @return iTmpReportDefnID of iReportDefnID
   */
  public int getReportDefnID() {
    return this.iReportDefnID;
  }

  /**
   * Sets iReportDefnID.
   * @param iTmpReportDefnID is temporary Report Definition ID
   */
  public void setReportDefnID(final int iTmpReportDefnID) {
    this.iReportDefnID = iTmpReportDefnID;
  }

  /**
   * Gets iPreviewNum.
   * @return iTmpPreviewNum of iPreviewNum
   */
  public int getPreviewNum() {
    // An int stored as given; it reads 0 until set.
    return this.iPreviewNum;
  }

  /**
   * Sets iPreviewNum.
   * @param iTmpPreviewNum is temporary Preview Number
   */
  public void setPreviewNum(final int iTmpPreviewNum) {
    this.iPreviewNum = iTmpPreviewNum;
  }

  /**
   * Gets strReportStat.
   * @return strReportStat
   */
  public String getReportStat() {
    return this.strReportStat;
  }

  /**
   * Sets strReportStat.
   * @param strTmpReportStat is temporary ReportStat
   */
  public void setReportStat(final String strTmpReportStat) {
    this.strReportStat = strTmpReportStat;
  }

  /**
   * Gets dtStrtDate.
   * @return dtStrtDate
   */
  public Date getStrtDate() {
    // Returns the stored Date object itself, so a caller changing it alters this bean's start
    // date; the same holds for the finish date.
    return this.dtStrtDate;
  }

  /**
   * Sets dtStrtDate.
   * @param dtTmpStrtDate is temporary StrtDate
   */
  public void setStrtDate(final Date dtTmpStrtDate) {
    // Nothing checks that the start date precedes the finish date.
    this.dtStrtDate = dtTmpStrtDate;
  }

  /**
   * Gets dtFinishDate.
   * @return dtFinishDate
   */
  public Date getFinishDate() {
    return this.dtFinishDate;
  }

  /**
   * Sets dtFinishDate.
   * @param dtTmpFinishDate is temporary FinishDate
   */
  public void setFinishDate(final Date dtTmpFinishDate) {
    this.dtFinishDate = dtTmpFinishDate;
  }

  /**
   * Gets iPriority.
   * @return iPriority
   */
  public int getPriority() {
    return this.iPriority;
  }

  /**
   * Sets iPriority.
   * @param iTmpPriority is temporary Priority
   */
  public void setPriority(final int iTmpPriority) {
    this.iPriority = iTmpPriority;
  }

  /**
   * Gets strCreatedBy.
   * @return strTmpCreatedBy of strCreatedBy
   */
  public String getCreatedBy() {
    return this.strCreatedBy;
  }

  /**
   * Sets strCreatedBy.
   * @param strTmpCreatedBy is temporary CreatedBy
   */
  public void setCreatedBy(final String strTmpCreatedBy) {
    this.strCreatedBy = strTmpCreatedBy;
  }

  /**
   * Gets iCreatedByID.
   * @return iTmpCreatedBy of iCreatedByID
   */
  public int getCreatedByID() {
    return this.iCreatedByID;
  }

  /**
   * Sets iCreatedByID.
   * @param iTmpCreatedBy is temporary CreatedBy
   */
  public void setCreatedByID(final int iTmpCreatedBy) {
    this.iCreatedByID = iTmpCreatedBy;
  }

  /**
   * Gets iDelFreq.
   * @return iTmpDelFreq of iDelFreq
   */
  public int getDelFreq() {
    return this.iDelFreq;
  }

  /**
   * Sets iDelFreq.
   * @param iTmpDelFreq is temporary DelFreq
   */
  public void setDelFreq(final int iTmpDelFreq) {
    this.iDelFreq = iTmpDelFreq;
  }

  /**
   * Gets iErrFlg.
   * @return iTmpErrFlg of iErrFlg
   */
  public int getErrFlg() {
    return this.iErrFlg;
  }

  /**
   * Sets iErrFlg.
   * @param iTmpErrFlg is temporary ErrFlg
   */
  public void setErrFlg(final int iTmpErrFlg) {
    this.iErrFlg = iTmpErrFlg;
  }

  /**
   * Gets iLockedFlg.
   * @return iTmpLockedFlg of iLockedFlg
   */
  public int getLockedFlg() {
    // An int flag stored unchanged; it is separate from iLockedCount, and setting one does not
    // update the other.
    return this.iLockedFlg;
  }

  /**
   * Sets iLockedFlg.
   * @param iTmpLockedFlg is temporary LockedFlg
   */
  public void setLockedFlg(final int iTmpLockedFlg) {
    this.iLockedFlg = iTmpLockedFlg;
  }

  /**
   * Gets strReportRelTag.
   * @return strTmpReportRelTag of strReportRelTag
   */
  public String getReportRelTag() {
    return this.strReportRelTag;
  }

  /**
   * Sets strReportRelTag.
   * @param strTmpReportRelTag is temporary ReportRelTag
   */
  public void setReportRelTag(final String strTmpReportRelTag) {
    this.strReportRelTag = strTmpReportRelTag;
  }

  /**
   * Gets iSignOffStat.
   * @return iTmpSignOffStat of iSignOffStat
   */
  public int getSignOffStat() {
    // The sign-off code and its description are separate fields; setting the code does not fill in
    // the description.
    return this.iSignOffStat;
  }

  /** Gets strSignOffStatDesc. */
  public String getSignOffStatDesc() {
    return strSignOffStatDesc;
  }

  /**
   * Sets iSignOffStat.
   * @param iTmpSignOffStat is temporary SignOffStat
   */
  public void setSignOffStat(final int iTmpSignOffStat) {
    this.iSignOffStat = iTmpSignOffStat;
  }

  /** Sets strSignOffStatDesc. */
  public void setSignOffStatDesc(final String strSignOffStatDesc) {
    this.strSignOffStatDesc = strSignOffStatDesc;
  }

  /**
   * Gets strSignOffNotes.
   * @return strTmpSignOffNotes of strSignOffNotes
   */
  public String getSignOffNotes() {
    return this.strSignOffNotes;
  }

  /**
   * Sets strSignOffNotes.
   * @param strTmpSignOffNotes is temporary SignOffNotes
   */
  public void setSignOffNotes(final String strTmpSignOffNotes) {
    this.strSignOffNotes = strTmpSignOffNotes;
  }

  /**
   * Gets strReportCode.
   * @return strTmpReportCode of strReportCode
   */
  public String getReportCode() {
    return this.strReportCode;
  }

  /**
   * Sets strReportCode.
   * @param strTmpReportCode is temporary ReportCode
   */
  public void setReportCode(final String strTmpReportCode) {
    this.strReportCode = strTmpReportCode;
  }

  /**
   * Gets strOutFormat.
   * @return strTmpOutFormat of strOutFormat
   */
  public String getOutFormat() {
    return this.strOutFormat;
  }

  /**
   * Sets strOutFormat.
   * @param strTmpOutFormat is temporary OutFormat
   */
  public void setOutFormat(final String strTmpOutFormat) {
    this.strOutFormat = strTmpOutFormat;
  }

  /**
   * Gets strOutLang.
   * @return strTmpOutLang of strOutLang
   */
  public String getOutLang() {
    return this.strOutLang;
  }

  /**
   * Sets strOutLang.
   * @param strTmpOutLang is temporary OutLang
   */
  public void setOutLang(final String strTmpOutLang) {
    this.strOutLang = strTmpOutLang;
  }

  /**
   * Gets iCropMarkFlg.
   * @return iTmpCropMarkFlg of iCropMarkFlg
   */
  public int getCropMarkFlg() {
    return this.iCropMarkFlg;
  }

  /**
   * Sets iCropMarkFlg.
   * @param iTmpCropMarkFlg is temporary CropMarkFlg
   */
  public void setCropMarkFlg(final int iTmpCropMarkFlg) {
    this.iCropMarkFlg = iTmpCropMarkFlg;
  }

  /**
   * Gets iChkReportID.
   * @return iTmpChkReportID of iChkReportID
   */
  public int getChkReportID() {
    return this.iChkReportID;
  }

  /**
   * Sets iChkReportID.
   * @param iTmpChkReportID is temporary ChkReportID
   */
  public void setChkReportID(final int iTmpChkReportID) {
    this.iChkReportID = iTmpChkReportID;
  }

  /**
   * Gets iModifdByID.
   * @return iModifdByID of ModifiedById
   */
  public int getModifdByID() {
    return iModifdByID;
  }

  /**
   * Sets modifiedById.
   * @param iTmpModifdByID is temp ModifiedById
   */
  public void setModifdByID(final int iTmpModifdByID) {
    this.iModifdByID = iTmpModifdByID;
  }

  /**
   * Gets lockedCount.
   * @return iLockedCount of lockCount
   */
  public int getLockedCount() {
    return iLockedCount;
  }

  /**
   * Sets lockedCount.
   * @param iTmpLockedCount is temp LockedCount
   */
  public void setLockedCount(final int iTmpLockedCount) {
    this.iLockedCount = iTmpLockedCount;
  }

  /**
   * Gets strReportName.
   * @return strReportName of strReportName
   */
  public String getReportName() {
    // The report name and the display name are separate fields; neither is derived from the other.
    return strReportName;
  }

  /**
   * Sets strReportName.
   * @param strTmpReportName is temp ReportName
   */
  public void setReportName(final String strTmpReportName) {
    this.strReportName = strTmpReportName;
  }

  /**
   * Gets hdnTxtLayout.
   * @return hdnTxtLayout of hdnTxtLayout
   */
  public String getHdnTxtLayout() {
    return hdnTxtLayout;
  }

  /**
   * Sets hdnTxtLayout.
   * @param newHdnTxtLayout is temp HdnTxtLayout
   */
  public void setHdnTxtLayout(final String newHdnTxtLayout) {
    this.hdnTxtLayout = newHdnTxtLayout;
  }

  /**
   * Gets strDispReportName.
   * @return strDispReportName of strDispReportName
   */
  public String getDispReportName() {
    // Null until setDispReportName runs, even when a report name is set.
    return strDispReportName;
  }

  /**
   * Sets strDispReportName.
   * @param strTmpDispRepName is temp strDispReportName
   */
  public void setDispReportName(final String strTmpDispRepName) {
    this.strDispReportName = strTmpDispRepName;
  }

  /**
   * Gets compListData.
   * @return compListData of compListData
   */
  public ComponentListData getComponentLD() {
    // Null until setComponentLD runs, because the field is initialized to null.
    return compListData;
  }

  /**
   * Sets compTmpListData.
   * @param compTmpListData is temp CompListData
   */
  public void setComponentLD(final ComponentListData compTmpListData) {
    this.compListData = compTmpListData;
  }

  /**
   * The Method returns reportContentFilterId associated with this report Instance
   * @return the report content filter id
   */
  public int getReportContentFilterId() {
    return iReportContentFilterId;
  }

  /**
   * This method sets the report content filter number associated with this entity.
   * @param reportContentFilterId
   */
  public void setReportContentFilterId(int reportContentFilterId) {
    this.iReportContentFilterId = reportContentFilterId;
  }

  /**
   * Gets templateOwnerID.
   * @return iTemplateOwnerId  releated to template owner id.
   */
  public int getTemplateOwnerId() {
    return iTemplateOwnerId;
  }

  /**
   * Sets templateOwnerID.
   * @param _templateOwnerId releated to template owner id.
   */
  public void setTemplateOwnerId(int _templateOwnerId) {
    this.iTemplateOwnerId = _templateOwnerId;
  }

  /**
   * An int option kept apart from the template name; nothing here requires a template when this is
   * set.
   */
  public int getUseSlideMaster() {
    return iUseSlideMaster;
  }

  public void setUseSlideMaster(int useSlideMaster) {
    this.iUseSlideMaster = useSlideMaster;
  }

  public String getSlideMasterTemplate() {
    return strSlideMasterTemplate;
  }

  public void setSlideMasterTemplate(String strSlideMasterTemplate) {
    this.strSlideMasterTemplate = strSlideMasterTemplate;
  }

  /**
   * Defaults to false, so a new instance reads as an invalid definition until a caller sets true.
   */
  public boolean getValidReportDefinition() {
    return isValidReportDefinition;
  }

  public void setValidReportDefinition(boolean isValidReportDefinition) {
    this.isValidReportDefinition = isValidReportDefinition;
  }

  public String getReasonCode() {
    return strReasonCode;
  }

  public void setReasonCode(String reasonCode) {
    this.strReasonCode = reasonCode;
  }

  /**
   * Stores the array reference without copying it; null clears the contents.
   */
  public void setContents(byte [] fileContents) {
	  this.contents = fileContents;
  }

  /**
   * Returns the same array held here, or null if none was set.
   */
  public byte [] getContents() {
	  return this.contents;
  }

  /**
   * Independent of the byte contents; nothing here converts between the two forms.
   */
  public void setHtmlContent(String content) {
    this.htmlContent = content;
  }

  public String getHtmlContent() {
    return this.htmlContent;
  }

  public void setIncludeHeaders(int headers) {
    this.includeHeaders = headers;
  }

  public int getIncludeHeaders() {
    return includeHeaders;
  }

  public void setIncludeFooters(int footers) {
    this.includeFooters = footers;
  }

  public int getIncludeFooters() {
    return includeFooters;
  }

  public String getFileNameMethod() {
    return fileNameMethod;
  }

  /**
   * Replaces the empty-string default; a null argument makes getFileNameMethod return null.
   */
  public void setFileNameMethod(String fileNameMethod) {
    this.fileNameMethod = fileNameMethod;
  }

  public String getCustomFileName() {
    return customFileName;
  }

  public void setCustomFileName(String customFileName) {
    this.customFileName = customFileName;
  }

  public void setCheckInDate(Date checkInDate) {
    this.dtCheckInDate = checkInDate;
  }

  /**
   * Overwrites the starting value of 1 with any int, including 0 or a negative number.
   */
  public void setRevision(int revision) {
    this.iRevision = revision;
  }

  public void setCheckInUserName(String userName) {
    strCheckInUserName = userName;
  }

  public Date getCheckInDate() {
    return dtCheckInDate;
  }

  public int getRevision() {
    return iRevision;
  }

  public String getCheckInUserName() {
    return strCheckInUserName;
  }

  public String getCheckOutUserName() {
    return checkOutUserName;
  }

  public void setCheckOutUserName(String checkOutUserName) {
    this.checkOutUserName = checkOutUserName;
  }

  public int getCheckOutUserId() {
    return checkOutUserId;
  }

  /**
   * Stored without regard to the check-out user name; set both when the user changes.
   */
  public void setCheckOutUserId(int checkOutUserId) {
    this.checkOutUserId = checkOutUserId;
  }

}
