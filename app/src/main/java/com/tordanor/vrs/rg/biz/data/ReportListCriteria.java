/*
 * Gathers the criteria for a report list into one SuperData bean: report identity and names,
 * status, sign-off, lock and component state, obligation and schedule links, template owner,
 * content filter and entity selections. Each getter returns its field and each setter overwrites
 * it. There is no validation and no rule across fields, so which fields matter is decided entirely
 * by the code that reads the bean. Unset strings and arrays stay null and unset ints stay 0, so an
 * ID of 0 cannot be told apart from one never set.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

/*
 * Purpose: This is a bean class for Report List business criteria
 */

public class ReportListCriteria extends SuperData
{
	
 	private int iReportInstID;
	//Variable for report name
	private String strReportName;
	
	/**
	 * strReportCode, strReportName and strDispReportName are independent; setting one never fills
	 * in the others.
	 */
	private String strReportCode;
	//Variable for disply report name
	private String strDispReportName;
	
	//Variable for report status
	private String strReportStat;
	
	//variable for created by
	private String strCreatedBy;
	
	//variable for locked or not
	private int iLockedFlg;
	
	//Variable for signofstatus
	private int iSignOffStat;
	
	//variable for signoffnotes
	private String strSignOffNotes;
	
	//variable for output format
	private String strOutFormat;
	      
	/**
	 * The date is kept as a String, so no format is checked or parsed here.
	 */
	private String strDate;
	private int iModifdByID;
	private int iLockedCount;
	private String strComponentStatus;
	/**
	 * strEntities holds entities as a single String, while entityCodes and entityKeys hold arrays;
	 * nothing here keeps the three consistent with each other.
	 */
	private String strEntities;
	private int iObligationId;
	private int iScheduleId;
	private String strRequiredBy;
	private String obligationName;
	/**
	 * Both arrays are stored and returned by reference, so changing an element after
	 * setEntityCodes or setEntityKeys, or in an array returned by the getters, changes what this
	 * bean holds.
	 */
	private String[] entityCodes;
	private String[] entityKeys;
	
	/**
	 * taskProgress is a free-form String with no range or format enforced.
	 */
	private String taskProgress;
	
	//variable for template owner Id
	private int    iTemplateOwnerId;
	
	//Variable for Template owner name
	private String strTemplateOwnerName;
	
	/**
	 * The content filter has both an int ID and a String form, each with its own setter; setting
	 * one leaves the other as it was.
	 */
	private int    iReportContentFilterId;
		
	private String strReportContentFilter;
	
	public int getReportInstID(){
		return this.iReportInstID;
	}
	
	public void setReportInstID(int iTmpReportInstID){
		this.iReportInstID = iTmpReportInstID;
	}
	/**
	 *
	 * @return report name
	 * 
	 */
	public String getReportName(){
		return this.strReportName;
	}
	
	public void setReportName(String strTmpReportName){
		this.strReportName =strTmpReportName;
	}
	
	/**
	#	*
	#	* @return report code
	# 	*
	# 	*/
	public String getReportCode(){
		return this.strReportCode;
	}
	
	public void setReportCode(String strTmpReportCode){
		this.strReportCode =strTmpReportCode;
	}

	/**
	#	*
	#	* @return Display Report name
	# 	*
	# 	*/
	public String getDispReportName(){
		return this.strDispReportName;
	}
	
	public void setDispReportName(String strTmpDispRepName){
		this.strDispReportName =strTmpDispRepName;
	}
	
	/**
	#	*
	#	* @return Report status
	# 	*
	# 	*/
	public String getReportStat(){
		return this.strReportStat;
	}
	
	public void setReportStat(String strTmpReportStat){
		this.strReportStat =strTmpReportStat;
	}
	
	
	/**
	#	*
	#	* @return Created by
	# 	*
	# 	*/
	public  String getCreatedBy(){
		return this.strCreatedBy;
	}
	
	public void setCreatedBy(String strTmpCreatedBy){
		this.strCreatedBy =strTmpCreatedBy;
	}
	
	/**
	#	*
	#	* @return locked flag
	# 	*
	# 	*/
	public int getLockedFlg(){
		return this.iLockedFlg;
	}
	
	public void setLockedFlg(int iTmpLockedFlg){
		this.iLockedFlg= iTmpLockedFlg;
	}
	
	/**
	#	*
	#	* @return sign off status
	# 	*
	# 	*/
	public int getSignOffStat(){
		return this.iSignOffStat;
	}

	public void setSignOffStat(int iTmpSignOffStat){
		this.iSignOffStat = iTmpSignOffStat;
	}
	
	/**
	#	*
	#	* @return sign off notes
	# 	*
	# 	*/
	public String getSignOffNotes(){
		return this.strSignOffNotes;
	}
	
	public void setSignOffNotes(String strTmpSignOffNotes){
		this.strSignOffNotes = strTmpSignOffNotes;
	}
	
	/**
	#	*
	#	* @return output format
	# 	*
	# 	*/
	public String getOutFormat(){
		return this.strOutFormat;
	}
	
	public void setOutFormat(String strTmpOutFormat){
		this.strOutFormat = strTmpOutFormat;
	}
	/**
	*
	* @return date
	*
	*/
	public String getDate(){
		return this.strDate;
	}
	
	public void setDate(String strTmpDate){
		this.strDate =strTmpDate;
	}
	
	/**
	 *
	 * @return modified by id
	 *
	 */
	public int getModifdByID(){
		return this.iModifdByID;
	}
	
	public void setModifdByID (int iTmpModifdByID){
		this.iModifdByID = iTmpModifdByID;
	}
	
	/**
	 *
	 * @return locked count
	 *
	 */
	public int getLockedCount(){
		return this.iLockedCount;
	}

	public void setLockedCount(int iTmpLockedCount){
		this.iLockedCount = iTmpLockedCount;
	}
	
	/**
	#	*
	#	* @return Component Status
	# 	*
	# 	*/
	public String getComponentStatus(){
		return this.strComponentStatus;
	}
	
	
	public void setComponentStatus(String strComponentStatus){
		this.strComponentStatus =strComponentStatus;
	}
	
	/**
	 * 
	 * @return report content filter id
	 */
	public int getReportContentFilterId() {
		return iReportContentFilterId;
	}

	public void setReportContentFilterId(int iTmpReportContentFilterId) {
		this.iReportContentFilterId = iTmpReportContentFilterId;
	}
	
	public void setEntities(String strEntities){
		this.strEntities =strEntities;
	}
	
	public String getEntities(){
		return this.strEntities;
	}
	
	public int getObligationId(){
		return this.iObligationId;
	}
	
	public void setObligationId(int id){
		this.iObligationId = id;
	}
	
	public int getScheduleId(){
		return this.iScheduleId;
	}
	
	public void setScheduleId(int id){
		this.iScheduleId = id;
	}
	
	/**
	 * 
	 * @return Template Owner id
	 */
	public int getTemplateOwnerId() {
		return this.iTemplateOwnerId;
	}
	
	
	/**
	 * The owner ID and owner name are set separately, and nothing checks that they refer to the
	 * same owner.
	 */
	public void setTemplateOwnerId(int _templateOwnerId) {
		this.iTemplateOwnerId = _templateOwnerId;
	}
	
	/**
	 * 
	 * @return Template Owner Name
	 */
	public String getTemplateOwnerName() {
		return this.strTemplateOwnerName;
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
	
	public void setTaskProgress(String progress) {
		this.taskProgress = progress;
	}
	
	public String getTaskProgress() {
		return this.taskProgress;
	}

	public String getObligationName() {
		return obligationName;
	}

	public void setObligationName(String obligationName) {
		this.obligationName = obligationName;
	}

	public String[] getEntityCodes() {
		return entityCodes;
	}

	public void setEntityCodes(String[] entityCodes) {
		this.entityCodes = entityCodes;
	}

	public String[] getEntityKeys() {
		return entityKeys;
	}

	public void setEntityKeys(String[] entityKeys) {
		this.entityKeys = entityKeys;
	}
	
	public String getReportContentFilter(){
		return this.strReportContentFilter;
	}
	public void setReportContentFilter(String strReportContentFilter){
		this.strReportContentFilter = strReportContentFilter;
	}
}
