/*
 * Describes one report instance for list views: identity and naming, status and sign-off values,
 * lock information, output format, dates kept as strings, obligation, schedule, template owner and
 * content filter, entity text, a progress value, and check-in revision details. Every member is a
 * plain field with a getter and setter. No method reads another field, checks a value or converts
 * between types, so relations between fields are kept only by whoever fills the object. Fields
 * that are never set keep Java defaults, except the two revision counters.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

/**
 * Data transfer object used to contain report detail records.
 */
public class ViewReportListData extends SuperData 
{
	/**
	 * Int fields default to 0 and String fields to null, so a reader cannot tell an unset ID or
	 * flag from one set to 0.
	 */
	private int		iReportInstID;
	private String 	strReportName;
	private String 	strReportCode;
	private String 	strDispReportName;
	private String	strReportStat;
	private String  strReportRevisionStat;
	private String 	strCreatedBy;
	/**
	 * Lock state is an int flag, not a boolean; the values it takes are chosen by callers, and
	 * this class accepts any int.
	 */
	private int 	iLockedFlg;
	/**
	 * Sign-off status is also a raw int accepted without range checks, while its notes are a
	 * separate free-text String.
	 */
	private int 	iSignOffStat;
	private String 	strSignOffNotes;
	private String	strNotes;
	private String 	strOutFormat;
	private String 	strOutFormatDesc;
	/**
	 * The created date is held as text; no parsing or format check happens here, so the string is
	 * returned exactly as set.
	 */
	private String 	strDate;
	private int 	iModifdByID;
	private int 	iLockedCount;
    /**
     * Component status, entities and secondary entities are free strings; this class neither
     * splits nor joins them.
     */
    private String strComponentStatus; 
    private String	strEntities; 
    private String	strSecondaryEntities;    
    /**
     * Obligation and schedule IDs are independent ints; setting one does not change the other or
     * obligationName.
     */
    private int iObligationId;
    private int iScheduleId; 
    private String	strRequiredBy; 
    private String obligationName;
    /**
     * Owner ID and owner name are set separately, so a caller changing the ID must also update the
     * name to keep them matching.
     */
    private int iTemplateOwnerId;
    private String strTemplateOwnerName;
    /**
     * The content filter likewise has an int ID and a String held apart; neither setter touches
     * the other field.
     */
    private int iReportContentFilterId;
    private String strReportContentFilter;
    
    /* bean for progress bar */
    private String taskProgress;
    
    /**
     * Report date and check-in date are further strings stored verbatim, separate from strDate.
     */
    private String strReportDate;
    private String strCheckInDate;
    /**
     * Starts at 1 rather than 0, so a report read before setRevision is called reports revision 1.
     */
    private int iRevision = 1;
    private String strCheckInUserName;
    private String strCheckInComments;
    /**
     * Also starts at 1; setMaxRevision accepts any int and does not compare it with iRevision.
     */
    private int iMaxRevision = 1;
    
	
	/**
	 * Get the report ID.
	 * 
	 * @return
	 * 		The report ID
	 */
	public int getReportInstID()
	{
		return iReportInstID;
	}
	/** 
	 * Set the report ID.
	 * 
	 * @param iTmpReportInstID 
	 * 		The report ID
	 */
	public void setReportInstID(int iTmpReportInstID)
	{
		// Only the int is stored; the report name, code and display name are not looked up from
		// it.
		iReportInstID =  iTmpReportInstID;
	}
	/**
	 * Get the report name.
	 * 
	 * @return 
	 * 		The report name
	 */
	public String getReportName()
	{
		return strReportName;
	}
	/**
	 * Set the report name.
	 * 
	 * @param strTmpReportName
	 *     	The report name
	 */
	public void setReportName(String strTmpReportName)
	{
		
		strReportName = strTmpReportName;
	}
	/** 
	 * Get the report code.
	 * 
	 * @return 
	 * 		The report code
	 */
	public String getReportCode()
	{
		return strReportCode;
	}
	/** 
	 * Set the report code.
	 *  
	 * @param strTmpReportCode 
	 * 		The report code
	 */
	public void setReportCode(String strTmpReportCode)
	{
		strReportCode = strTmpReportCode;
	}
	/**
	 * Get the display name of the report.
	 * 
	 * @return 
	 * 		The report name (display version)
	 */
	public String getDispReportName()
	{
		return strDispReportName;
	}
	/**
	 * Set the display name of the report.
	 * 
	 * @param strTmpDispRepName 
	 * 		The report name (display version)
	 */
	public void setDispReportName(String strTmpDispRepName)
	{
		// The display name is held apart from strReportName; neither setter derives one from the
		// other.
		strDispReportName = strTmpDispRepName;
	}
	/**
	 * Get the report status.
	 * 
	 * @return 
	 * 		The report status
	 */
	public String getReportStat()
	{
		return strReportStat;
	}
	/**
	 * Set the report status.
	 * 
	 * @param strTmpReportStat 
	 * 		The report status
	 */
	public void setReportStat(String strTmpReportStat)
	{
		strReportStat = strTmpReportStat;
	}	
	
	public String getReportRevisionStat() {
		return strReportRevisionStat;
	}
	
	public void setReportRevisionStat(String strTmpReportRevisionStat) {
		
		// Revision status is stored apart from strReportStat; setting one leaves the other as it
		// was.
		this.strReportRevisionStat = strTmpReportRevisionStat;
	}
	
	/**
	 * Get the name of the person that created the report.
	 * 
	 * @return 
	 * 		The creator name
	 */
	public String getCreatedBy()
	{
		return strCreatedBy;
	}
	/**
	 * Set the name of the person that created the report.
	 * 
	 * @param strTmpCreatedBy 
	 * 		The creator name
	 */
	public void setCreatedBy(String strTmpCreatedBy)
	{
		strCreatedBy = strTmpCreatedBy;
	}
	/**
	 * Get the lock status of the report.
	 * 
	 * @return 
	 * 		The lock status
	 */
	public int getLockedFlg()
	{
		return iLockedFlg;
	}
	/**
	 * Set the lock status of the report.
	 * 
	 * @param iTmpLockedFlg 
	 * 		The lock status.
	 */
	public void setLockedFlg(int iTmpLockedFlg)
	{
		iLockedFlg = iTmpLockedFlg;
	}
	/** 
	 * Get the report sign off status.
	 * 
	 * @return 
	 * 		The sign off status.
	 */
	public int  getSignOffStat()
	{
		return iSignOffStat;
	}
	/**
	 * Set the report sign off status.
	 * 
	 * @param iTmpSignOffStat 
	 * 		The sign off status.
	 */
	public void setSignOffStat(int iTmpSignOffStat)
	{
		iSignOffStat = iTmpSignOffStat;
	}
	/**
	 * Get the sign off notes for the report.
	 * 
	 * @return 
	 * 		The sign off notes.
	 */
	public String getSignOffNotes()
	{
		return strSignOffNotes;
	}
	/**Set the sign off notes for the report.
	 * 
	 * @param strTmpSignOffNotes 
	 * 		The sign off notes.
	 */
	public void setSignOffNotes(String strTmpSignOffNotes)
	{
		strSignOffNotes = strTmpSignOffNotes;
	}
	/**
	 * Get the report notes.
	 * 
	 * @return 
	 * 		The report notes
	 */
	public String getNotes()
	{
		return strNotes;
	}
	/**
	 * Set the report notes.
	 * 
	 * @param strTmpNotes 
	 * 		The report notes
	 */
	public void setNotes(String strTmpNotes)
	{
		strNotes = strTmpNotes;
	}
	/** 
	 * Get the report output format.
	 * 
	 * @return 
	 * 		The report output format
	 */
	public String getOutFormat()
	{
		return strOutFormat;
	}	
	/** 
	 * Set the report output format.
	 * 
	 * @param strTmpOutFormat 
	 * 		The report output format
	 */
	public void setOutFormat(String strTmpOutFormat)
	{
		strOutFormat = strTmpOutFormat;
	}
	public void setOutFormatDesc(String outFormatDesc){
		// The format description is a separate field; setOutFormat does not fill it, so both must
		// be set to keep them in step.
		this.strOutFormatDesc = outFormatDesc;
	}
	public String getOutFormatDesc()
	{
		return this.strOutFormatDesc;
	}
	/**
	 * Get the date the report was created.
	 * 
	 * @return 
	 * 		The date the report was created
	 */
	public String getDate()
	{
		return strDate;
	}
	/** 
	 * Set the date the report was created.
	 * 
	 * @param strTmpDate 
	 * 		The date the report was created
	 */
	public void setDate(String strTmpDate)
	{
		strDate = strTmpDate;
	}
	/**
	 * Get the report modified by id.
	 * 
	 * @return 
	 * 		The report modified by id
	 */
	public int getModifdByID()
	{
		return iModifdByID;
	}
	/**
	 * Set the report modified by id.
	 * 
	 * @param iTmpModifdByID 
	 * 		The report modified by id
	 */
	public void setModifdByID(int iTmpModifdByID)
	{
		iModifdByID = iTmpModifdByID;
	}
	/** 
	 * Get the report locked count.
	 * 
	 * @return 
	 * 		The report locked count
	 */
	public int getLockedCount()
	{
		return iLockedCount;
	}
	/**
	 * Set the report locked count.
	 * 
	 * @param iTmpLockedCount 
	 * 		The report locked count
	 */
	public void setLockedCount(int iTmpLockedCount)
	{
		// The locked count is separate from iLockedFlg; changing one never updates the other.
		iLockedCount = iTmpLockedCount;
	} 	
    public String getComponentStatus() 
    {
    	return strComponentStatus;
	}
	public void setComponentStatus(String strComponentStatus) 
	{
		this.strComponentStatus = strComponentStatus;
	}
	public int getReportContentFilterId() {
		return iReportContentFilterId;
	}
	public void setReportContentFilterId(int reportContentFilterId) {
		this.iReportContentFilterId = reportContentFilterId;
	}
	public String getEntities() {
		return strEntities;
	}
	public void setEntities(String entities) {
		this.strEntities = entities;
	}
	public int getObligationId() {
		return iObligationId;
	}
	public void setObligationId(int id) {
		this.iObligationId = id;
	}
	public int getScheduleId() {
		return iScheduleId;
	}
	public void setScheduleId(int id) {
		this.iScheduleId = id;
	}
	public int getTemplateOwnerId() {
		return iTemplateOwnerId;
	}
	public void setTemplateOwnerId(int _templateOwnerId) {
		this.iTemplateOwnerId = _templateOwnerId;
	}
	public String getTemplateOwnerName() {
		return strTemplateOwnerName;
	}
	public void setTemplateOwnerName(String _templateOwnerName) {
		this.strTemplateOwnerName = _templateOwnerName;
	}
	public String getRequiredBy() {
		return strRequiredBy;
	}
	public void setRequiredBy(String strRequiredBy) {
		this.strRequiredBy = strRequiredBy;
	}
	/**
	 * @return the taskProgress
	 */
	public String getTaskProgress() {
		// Progress is kept as a String, so any numeric progress must be formatted by the caller
		// and parsed by the reader.
		return taskProgress;
	}
	/**
	 * @param taskProgress the taskProgress to set
	 */
	public void setTaskProgress(String taskProgress) {
		this.taskProgress = taskProgress;
	}
	public String getObligationName() {
		return obligationName;
	}
	public void setObligationName(String obligationName) {
		this.obligationName = obligationName;
	}
	public String getReportContentFilter() {
		return strReportContentFilter;
	}
	public void setReportContentFilter(String reportContentFlter) {
		this.strReportContentFilter = reportContentFlter;
	}

	public void setCheckInDate(String checkInDate) {
		strCheckInDate = checkInDate;
	}
	public void setReportDate(String reportDate) {
		strReportDate = reportDate;
	}
	public void setRevision(int revision) {
		// Any int is accepted, including 0 or a value above iMaxRevision, and it replaces the
		// default of 1.
		iRevision = revision;
	}
	public void setCheckInUserName(String userName) {
		strCheckInUserName = userName;
	}
	public void setCheckInComments(String comment) {
		strCheckInComments = comment;
	}
	public void setMaxRevision(int maxRevision) {
		// Replaces the default of 1 with any given int.
		iMaxRevision = maxRevision;
	}
	public String getCheckInDate() {
		return strCheckInDate;
	}
	public String getReportDate() {
		return strReportDate;
	}
	public int getRevision() {
		return iRevision;
	}
	public String getCheckInUserName() {
		return strCheckInUserName;
	}
	public String getCheckInComments() {
		return strCheckInComments;
	}
	public int getMaxRevision() {
		return iMaxRevision;
	}
	/**
	 * @param strSecondaryEntities the strSecondaryEntities to set
	 */
	public void setSecondaryEntities(String strSecondaryEntities) {
		// Stored independently of strEntities; updating the primary entities leaves this value
		// unchanged.
		this.strSecondaryEntities = strSecondaryEntities;
	}
	/**
	 * @return the strSecondaryEntities
	 */
	public String getSecondaryEntities() {
		return strSecondaryEntities;
	}
}
