/*
 * Runs one obligation rule synchronisation: process loads the rule and its candidate entity rows,
 * reads rows from the rule's synchronising data source through the DGS, builds an obligation for
 * each row from rule defaults plus per-row overrides, validates it and hands it to the helper
 * service to create or revise. Per-run state lives in instance fields that process fills before
 * any private helper runs, so the helpers rely on the tenant id, rule, counter, validator, parser
 * and matching values already being set. Rows that fail matching, overriding or validation are
 * counted as rejected and logged, never thrown. Status, summaries and messages all go through the
 * injected log service, and pre and post processing remove older obligations according to the
 * rule's update and schedule flags.
 */
package com.tordanor.vrs3.wf.ejb3.bean;

import com.tordanor.vrs.common.biz.data.PropertyData;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSRowProperty;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTData;
import com.tordanor.vrs.dgs.biz.data.OutputFieldData;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.wf.util.CustomDeliveryOptions;
import com.tordanor.vrs.wf.util.EmailDeliveryOptions;
import com.tordanor.vrs.wf.util.PostDeliveryOptions;
import com.tordanor.vrs.wf.util.tasks.CopyFileDeliveryOptions;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;
import com.tordanor.vrs3.common.ejb3.service.KeyGeneratorService;
import com.tordanor.vrs3.common.ejb3.utility.EntityUtil;
import com.tordanor.vrs3.core.ejb3.entity.Entity;
import com.tordanor.vrs3.core.ejb3.entity.EntityField;
import com.tordanor.vrs3.core.ejb3.entity.EntityFieldValue;
import com.tordanor.vrs3.core.ejb3.entity.EntityKeyValue;
import com.tordanor.vrs3.core.ejb3.entity.Role;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportContentFilter;
import com.tordanor.vrs3.rg2.util.MultilingualDateDecimalFormat;
import com.tordanor.vrs3.wf.ejb3.entity.Obligation;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationOutput;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRule;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleDefaultEntityValue;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleOutput;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleOverrides;
import com.tordanor.vrs3.wf.ejb3.service.ObligationSyncHelperService;
import com.tordanor.vrs3.wf.ejb3.service.ObligationSyncLogService;
import com.tordanor.vrs3.wf.ejb3.service.ObligationSyncService;
import com.tordanor.vrs3.wf.obligationsync.EntityKeyAndMatchingFieldValues;
import com.tordanor.vrs3.wf.obligationsync.LogFileHelper;
import com.tordanor.vrs3.wf.obligationsync.ObligationProperties;
import com.tordanor.vrs3.wf.obligationsync.ObligationSyncCounter;
import com.tordanor.vrs3.wf.obligationsync.ObligationSyncHelper;
import com.tordanor.vrs3.wf.obligationsync.OverridePropsValidator;
import com.tordanor.vrs3.wf.obligationsync.ValidateDSTResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

/**
 * This class implements 'Obligation Rule Synchronisation' process
 */
@SuppressWarnings("unchecked")
@Stateless
@TransactionAttribute ( TransactionAttributeType.NEVER ) 
public class ObligationSyncBean extends VRSBean implements ObligationSyncService.ILocal,ObligationSyncService.IRemote { 

	// Tenant id of the current run; process sets it first and every helper, DGS and log call
	// receives it.
	private int tid;
	private ObligationRule obligationRule;
	// Candidate entity rows for matching, filled by loadEntityKeyAndMatchingFieldValues;
	// findMatchingEntityKeyValue scans this list for every data source row.
	private List<EntityKeyAndMatchingFieldValues> entityMatchingValues;		
	// Name of the field used for matching instead of the key value; null means rows are matched on
	// key value text.
	private String alternativeMatchingField = null;
	private List<ObligationRuleOverrides> oblRulesOverridesList;
	private List<ObligationRuleDefaultEntityValue> oblRuleDefaultEntityValuesList;
	// Built once per run from the rule; every override check and validation goes through it,
	// including the property descriptions used in rejection messages.
	private OverridePropsValidator opValidator;
	// Holds the request id, row numbers, rejected count, batch state and obligation ids gathered
	// in pre processing; it is passed to nearly every log and helper call so they all report
	// against the same run.
	private ObligationSyncCounter obligationSyncCounter;
	
	// Only created when logging is enabled; otherwise it stays null and null is passed on to the
	// log and helper calls.
	private LogFileHelper logFileHelper;	
	private int userId;
	// Created once per run by initCachedParser and handed to every delivery options constructor,
	// so it must exist before any row is processed.
	private SAXParser cachedParser;
	
	// Set from the data source validation result; true means data is fetched once per key value of
	// the single DST entity instead of once in total.
	private boolean batchMode;
	private Entity singleDstEntity;
	private String entityName;
	private String reportDefName;
	private Long obligationRuleId;
	// Audit details (client host, address and modifying user) passed to every helper call that
	// changes obligations.
	private VRSUpdateDTO vrsUpdateAuditInfoDTO;
	
	@EJB
	private ObligationSyncLogService.ILocal log;
	@EJB
	private KeyGeneratorService.ILocal keyGenerator; 
	@EJB
	private ObligationSyncHelperService.ILocal syncHelperBean;
	
	private Log logManager = LogFactory.getLog(ObligationSyncBean.class);	

	// Runs the whole synchronisation for one rule. A missing rule throws before anything is
	// persisted; after that, every exception inside the try is caught, logged with its message and
	// turns the sync status to failed, so callers never see it. Early returns leave the status as
	// set by the step that returned, and the finally block closes the log file helper on every
	// path.
	public void process(int tid, Long obligationRuleId, ViewCompData data) throws VermilionFatalException{
		
		this.tid = tid;
		// 0) load obligation rule
		obligationRule = syncHelperBean.getObligationRule(tid,obligationRuleId);
		if (obligationRule == null){
			throw new VermilionFatalException("Obligation rule not found", 10);
		}
		this.obligationRuleId = obligationRuleId;
		
		try{
			// 1) initialise obligation sync counter
			obligationSyncCounter = new ObligationSyncCounter();
			
			// 2) If sync request id is 0 (zero) then generate it
			if (data.getHashValue() == 0){
				data.setHashValue(createRequestId(tid));
			}
			obligationSyncCounter.setSyncRequestId(data.getHashValue());
			
			//3) update obligation rule 'in progress' flag and sync request id, log request id message
			log.persistRequestIdAndSetStatusStarted(tid,obligationRuleId,data.getHashValue(),obligationSyncCounter);
			
			//4) initialise logging enabled flag from general flag
			obligationSyncCounter.setLoggingEnabled(data.getGeneralFlag());

			//5) get user id
	        if (data.getUserId() > 0){
	        	userId = data.getUserId();
	        } else {
	        	userId = CoreBD.getUserIdByUserType(tid,UserConstants.USER_TYPE_ADMIN);
			} 
			
			//5.1) initialise audit trail DTO
			vrsUpdateAuditInfoDTO = new VRSUpdateDTO(tid);
			vrsUpdateAuditInfoDTO.setAuditTrailRequired(data.isAuditTrailRequired());
	    	vrsUpdateAuditInfoDTO.setClientHost(data.getStrClientHost());
	    	vrsUpdateAuditInfoDTO.setClientIPAddress(data.getStrClientIPAddress());
	    	vrsUpdateAuditInfoDTO.setModifiedById((long)userId);
			
			//6) initialise logging
			if (obligationSyncCounter.isLoggingEnabled()){
				logFileHelper = new LogFileHelper(tid, obligationRule.getObligationRuleCodeCd());
			}
			 
			//7) initialise report & primary entity names
			alternativeMatchingField = null;
			entityName = obligationRule.getEntity().getEntityNm();
			reportDefName = obligationRule.getReportDefinition().getReportName();
			
			//8) log start message
			log.logStartMessage(tid, obligationRuleId, logFileHelper, obligationSyncCounter, syncHelperBean.getUserLoginId(tid,(long)userId), entityName, reportDefName);

			//9) load Entity Key values
			if (!loadEntityKeyAndMatchingFieldValues(data.getCompName())){
				return;
			}
		
			// 9.1) check obligation rule (should not be found but check anyway)
			if (obligationRule == null){
				log.logFailedMessage(tid,obligationRuleId,logFileHelper,obligationSyncCounter, "Obligation rule not found", entityName, reportDefName);
				log.setSyncStatusFailed(tid,obligationRuleId,obligationSyncCounter);
				return; 
			}	
			
			//10) load report definition default entity values, rule overrides, build override properties validator
			oblRuleDefaultEntityValuesList = syncHelperBean.getObligationRuleDefaultEntityValues(tid,obligationRuleId);
			oblRulesOverridesList = syncHelperBean.getObligationRuleOverrides(tid,obligationRuleId);
			opValidator= syncHelperBean.getOverridePropsValidator(tid, obligationRule);
			
			//11) initialise one instance of SAX Parser, reused for all rows
			initCachedParser();

			// Starts the cloned schedule definition id at 0; postProcessing reads it back when the
			// schedule create flag is 4.
			obligationSyncCounter.setClonedScheduleDefId((long)0);
			
			// 12) pre processing:
			// - get all existing obligations if required or remove existing obligations
			preProcessing();
			
			//13) validate the synchronising data source
			ValidateDSTResult result = syncHelperBean.validateDST(tid, obligationRule, entityName,reportDefName, obligationSyncCounter, logFileHelper);
			if (!result.isValid()){
				return;
			} else {
				batchMode = result.isBatchMode();
				singleDstEntity = result.getSingleDstEntity();
			}
			
			// The audit trail start is written only after the data source has passed validation.
			if (data.isAuditTrailRequired()){
				syncHelperBean.auditTrailStartSync(obligationRule, vrsUpdateAuditInfoDTO);
			}
	
			
			//14) get data from DGS
			ViewDataInputListData dgsDataInput = new ViewDataInputListData();
			// The input names the synchronising DST as the component; in batch mode an entity row
			// is added per key value before each fetch.
			dgsDataInput.setSourceType(obligationRule.getSyncDst().getDataSourceTypeCd());
			dgsDataInput.setUserId(userId);
			dgsDataInput.setCompId(EntityUtil.intValueSafe(obligationRule.getSyncDst().getId().getDstId()));
	        
			// Each key value of the DST's single entity becomes one fetch. Example with key values
			// A, B and C: A runs in the current batch, then startNewBatch is called before B and
			// again before C, so per-batch row numbers restart for each. A failed fetch ends the
			// whole run and later key values are not fetched.
			if (batchMode){
				List<EntityKeyValue> dstEntityKeyValues = syncHelperBean.getAllEntityKeyValuesByDstId(tid, obligationRule.getSyncDst().getId().getDstId());
				boolean first = true;
				for (EntityKeyValue entityKeyValue : dstEntityKeyValues){
					if (first){
						first = false;
					} else {
						obligationSyncCounter.startNewBatch();
					}
					// 0) init & run a complete synchronisation cycle for each entity key value
					ArrayList<ViewDataEntityInfo> dgsEntityRows = new ArrayList<ViewDataEntityInfo>();
					ViewDataEntityInfo entityInfo = new ViewDataEntityInfo();
					entityInfo.setCompId(EntityUtil.intValueSafe(entityKeyValue.getId().getEntityId()));
		        	entityInfo.setCompCode(singleDstEntity.getEntityCodeCd());
		        	entityInfo.setCompName(singleDstEntity.getEntityNm());
		        	entityInfo.setRowID(EntityUtil.intValueSafe(entityKeyValue.getEntityRowId()));
		        	entityInfo.setValue(entityKeyValue.getId().getKeyValueText());
		        	dgsEntityRows.add(entityInfo);
		        	// The same input object is reused, so setting a new one-element list replaces
		        	// the previous key value's row.
		        	dgsDataInput.setEntityRows(dgsEntityRows);
					if (!getData(dgsDataInput,singleDstEntity.getEntityNm(),entityKeyValue.getId().getKeyValueText())){
						return; // log message is written in get data method
					}
				}
			} else {
				if (!getData(dgsDataInput)){
					return;// log message is written in get data method, no error recovery required, simply exit
				} 
			}			
			
			//15) post processing:
			// - if previous existing obligations were retrieved then deactivate them
			// - if schedule definition was set then remove obligations from other schedule definitions
			postProcessing();
				
			//16) log finish message
			log.logFinishMessage(tid, obligationRuleId, logFileHelper, obligationSyncCounter,entityName, reportDefName);
			// set status completed, with warnings if any obligation was rejected
			if (obligationSyncCounter.getRejected() > 0){
				log.setSyncStatusCompletedWithWarnings(tid,obligationRuleId,obligationSyncCounter);
			} else {
				log.setSyncStatusCompleted(tid,obligationRuleId,obligationSyncCounter);
			}
		} catch(Exception e){
			logManager.error("Fatal Exception in process() method of ObligationSyncBean class. ERROR: "+e.getMessage(),e);
			log.logFailedMessage(tid, obligationRuleId, logFileHelper, obligationSyncCounter , " detailed message: \n"+e.getMessage(), entityName, reportDefName);
			log.setSyncStatusFailed(tid,obligationRuleId,obligationSyncCounter);
		} finally{
			// logFileHelper is null when logging is disabled or when the failure happened before
			// it was created.
			if (logFileHelper != null){
				logFileHelper.closeResources();
				logFileHelper = null;
			}
		} 
	}
		
	// Fills entityMatchingValues for the rule's primary entity. Returns false only when a
	// non-blank matching field name is given but no entity field of that name exists, after
	// logging and setting the failed status. A null or blank name loads plain key values; for
	// example "  " trims to an empty string and takes that path, leaving alternativeMatchingField
	// null.
	private boolean loadEntityKeyAndMatchingFieldValues(String matchingField) {

		if (matchingField != null){
			matchingField = matchingField.trim();
		}
		if ((matchingField != null)&&(matchingField.length() > 0)){			
			// Set before the lookup, so it stays set even when the lookup then fails and the run
			// stops.
			alternativeMatchingField = matchingField;
			// Each query row is an Object array of entity id followed by entity field; the field
			// column is null when the entity has no field of that name.
			List<Object> qResult = syncHelperBean.getEntityFieldByName(tid, obligationRule.getEntity().getEntityNm(), matchingField);
			boolean found = false;
			EntityField entityField = null;
			for (Object objRow:qResult){
		    	Object row[] = (Object[])objRow;
		    	int columnNo=0;
				@SuppressWarnings("unused")
				Long entityId = (Long)row[columnNo++];
				entityField = (EntityField)row[columnNo++];// entity field will be null if left join condition fails 
				// The loop visits all rows, so entityField ends up holding the last row's field.
				if (entityField != null){
					found = true;
				}				
			}
			if (!found) {
				log.logFailedMessage(tid, obligationRuleId, logFileHelper, obligationSyncCounter, "Alternative matching field ["+matchingField+"] not found ", entityName, reportDefName);
				log.setSyncStatusFailed(tid,obligationRuleId,obligationSyncCounter);
				return false;
			} 
			log.logMessage(tid, obligationRuleId, logFileHelper, obligationSyncCounter, "Using a ["+matchingField+"] matching field value instead of a key value");

			// Loads this field's values for the rows of the primary entity; each becomes a
			// candidate carrying both the row's key value text and the field value to match.
			List<EntityFieldValue> entityFieldValues = syncHelperBean.getEntityFieldValueKeyValue(tid,obligationRule.getEntity().getId().getEntityId(),entityField.getId().getEntityFieldId());
			entityMatchingValues = new ArrayList<EntityKeyAndMatchingFieldValues>();
			for(EntityFieldValue entityValue:entityFieldValues){
				
				EntityKeyAndMatchingFieldValues value = new EntityKeyAndMatchingFieldValues();
				value.setTid(tid);
				value.setEntityId(entityValue.getId().getEntityId());
				value.setEntityRowId(entityValue.getId().getEntityRowId());
				value.setKeyValueText(entityValue.getEntityRow().getEntityKeyValue().getId().getKeyValueText());
				
				// Plain values are used directly. Reference values are resolved through the helper
				// to the referenced entity's value; when that returns null the row is left out and
				// can never be matched.
				if (!ObligationSyncHelper.isEntityFieldValueRef(entityValue)){
					value.setMatchingFieldValueText(entityValue.getValueUn());
					entityMatchingValues.add(value);
				}	
				else{
					EntityFieldValue refEntityFieldValue = syncHelperBean.getEntityKeyValueByEntityIdAndEntityRowIdAndRefEntityId(tid,
							entityValue.getId().getEntityId(),entityValue.getId().getEntityRowId(),entityValue.getRefEntityId());
						
					if (refEntityFieldValue != null){
						value.setMatchingFieldValueText(refEntityFieldValue.getValueUn());
						entityMatchingValues.add(value);
					}	
				}
			}
		} else {
			// Without an alternative field every key value of the rule's entity is a candidate,
			// matching uses its key value text, and matchingFieldValueText is left unset.
			List<EntityKeyValue> entityKeyValues = syncHelperBean.getEntityKeyValuesByEntityId(tid, obligationRule.getEntityId());
			entityMatchingValues = new ArrayList<EntityKeyAndMatchingFieldValues>();
			for (EntityKeyValue keyValue:entityKeyValues){
				EntityKeyAndMatchingFieldValues value = new EntityKeyAndMatchingFieldValues();
				value.setTid(tid);
				value.setEntityId(keyValue.getId().getEntityId());
				value.setEntityRowId(keyValue.getEntityRowId());
				value.setKeyValueText(keyValue.getId().getKeyValueText());
				entityMatchingValues.add(value);
			}
		}
		return true;
	}

	/**
	 * perform get data stage of Obligation rule synchronisation
	 * Using parameter  entityName/keyValue for log message to identify which batch triggered getData call
	 * @param dgsDataInput
	 */
	private boolean getData(ViewDataInputListData dgsDataInput) throws VermilionFatalException, VermilionNonFatalException {
		// Non-batch form; entity name and key value only appear in batch log messages, so null is
		// passed for both.
		return getData(dgsDataInput, null, null);
	}

	// Fetches one data set through the DGS and runs every row through processSyncDataRow. Returns
	// false, after logging and setting the failed status, when the fetch throws or the alternative
	// matching column is missing from the data set; rejected rows never make it return false.
	private boolean getData(ViewDataInputListData dgsDataInput,String entityName,String keyValue) throws VermilionFatalException, VermilionNonFatalException {
		
		// get synchronisation data from data source from the DGS
		DSInstanceListData outputInstanceLD = null;
		try {
			// In batch mode the start message names the entity and key value of this fetch, for
			// example [Region/North].
			if (batchMode){
				String message = "Started processing a batch, parameter "+" ["+entityName+"/"+keyValue+"]";
				log.logMessage(tid,obligationRuleId,logFileHelper,obligationSyncCounter,message);
			}
			String message = "Retrieving data from the obligation rule synchronising data source ["+obligationRule.getSyncDst().getDstName()+"]";
			log.logMessage(tid,obligationRuleId,logFileHelper,obligationSyncCounter,message);
			// Any exception here, including one from the DGS, becomes a failed status; the failure
			// message uses the entityName parameter, which hides the field and is null outside
			// batch mode.
			outputInstanceLD = DgsBD.getCachedDataWrapper(tid, dgsDataInput);
			log.logMessage(tid,obligationRuleId,logFileHelper,obligationSyncCounter,"Synchronisation data received from the DGS successfully");			
  	  	} catch(Exception e){
  	  		log.logFailedMessage(tid,obligationRuleId,logFileHelper,obligationSyncCounter," Get data from the synchronising data source failed, Datasource code ["+obligationRule.getSyncDst().getDstCodeCd()+"]"+e.getMessage(), entityName, reportDefName);
	  		log.setSyncStatusFailed(tid,obligationRuleId,obligationSyncCounter);
	  		return false;
  	  	}

  	  	// keep fields definition metadata into temporary list, will be reused for all rows
  	  	TreeMap<DSRowProperty, ViewCompListData> hmpFieldValues = outputInstanceLD.getOrderedDataRowValues();
  	  	ArrayList<DefineFieldsRSTData> alDefFldsDefnData = outputInstanceLD.getRstFieldsLD().getDefineFields();

  	  	// alternative matching field index
  	  	int matchingFieldIndex = 0;
  	  	
  	  	// Column index of the matching value: 0 when matching on key value, so the first column
  	  	// must hold the key; otherwise the index of the column whose name equals the alternative
  	  	// field, ignoring case. There is no break, so if two columns share that name the later
  	  	// index is kept.
  	  	if (alternativeMatchingField != null){
  	  		int i = 0;
  	  		boolean found = false;
  	  		for(DefineFieldsRSTData rstDef:alDefFldsDefnData){
  	  			if (rstDef.getColumnName().equalsIgnoreCase(alternativeMatchingField)){
  	  				matchingFieldIndex = i;
  	  				found=true;
  	  			}
  	  			i++;
  	  		}
  	  		if (!found){
	  	  		log.logFailedMessage(tid,obligationRuleId,logFileHelper,obligationSyncCounter," Matching field name ["+alternativeMatchingField+"]"+" not found on a datasource", entityName, reportDefName);
		  		log.setSyncStatusFailed(tid,obligationRuleId,obligationSyncCounter);
		  		return false;
  	  		}
  	  	}
  	  	
  	  	// process retrieved rows
  	  	long lastSummaryUpdateTime = 0;
  	  	// Records whether the last row's summary update was skipped by the 500 ms throttle, so the
  	  	// final state is still written after the loop.
  	  	boolean skipped = false;
  	  	for (DSRowProperty rowProp : hmpFieldValues.keySet()) {
			ViewCompListData rowFieldValuesLD = hmpFieldValues.get(rowProp);
			// Null row values are skipped and not counted in the data source row number.
			if (rowFieldValuesLD != null){
				obligationSyncCounter.incrementDataSourceRowNo();
				
				// 4) process individual synchronisation row
				processSyncDataRow(rowFieldValuesLD,alDefFldsDefnData,matchingFieldIndex);
				
				// Throttle example: lastSummaryUpdateTime starts at 0, so the first row always
				// updates; a second row finishing 200 ms later is skipped, and if the loop ends
				// there the call after the loop writes it.
				long now = System.currentTimeMillis();
					
				// update the summary at most every 500 ms
				if (now > (lastSummaryUpdateTime+500)){
					log.updateSummary(tid, obligationRuleId, obligationSyncCounter);
					lastSummaryUpdateTime = now;
					skipped = false;
				} else {
					skipped = true;
				}
			}			
		}
  	  	// Written once more when the last rows fell within 500 ms of the previous update.
  	  	if (skipped){
  	  		log.updateSummary(tid, obligationRuleId, obligationSyncCounter);
  	  	}
  	  	if (batchMode){
  	  		log.logBatchFinishMessage(tid, obligationRuleId, logFileHelper, obligationSyncCounter);
  	  	}
  	  	return true;
	}

	// Builds the single SAX parser reused for every row's delivery properties; configuration
	// errors propagate to process, whose catch turns them into a failed run.
	private void initCachedParser() throws ParserConfigurationException, SAXException{		
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();	
		// do not resolve external entities in delivery properties XML
		parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		cachedParser = parserFactory.newSAXParser();
	}
	
	/**
	 * This method is called from process method for each synchronisation row
	 * @param rowFieldValuesLD
	 * @param alDefFldsDefnData
	 * @param matchingFieldIndex
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	private void processSyncDataRow(ViewCompListData rowFieldValuesLD, 
			ArrayList<DefineFieldsRSTData> alDefFldsDefnData,int matchingFieldIndex) 
		throws VermilionFatalException, VermilionNonFatalException{
		
		// 9) find matching entity key value (matching key value must be found, otherwise reject obligation and log)
		EntityKeyAndMatchingFieldValues matchingKeyValue = findMatchingEntityKeyValue(rowFieldValuesLD,alDefFldsDefnData,matchingFieldIndex);
		// Each stage returns null after it has counted and logged a rejection, so the row simply
		// stops and no exception is raised. A missing match is rejected here, with the message
		// depending on whether matching used the key value or the alternative field.
		if (matchingKeyValue == null)
		{
			if (alternativeMatchingField == null){
				rejectObligation("Obligation rejected, no match to entity key value. Row number ["+obligationSyncCounter.getDataSourceRowNoCurrentBatch()+"]");
			}
			else{
				rejectObligation("Obligation rejected, no match to alternative key value. Row number ["+obligationSyncCounter.getDataSourceRowNoCurrentBatch()+"]");
			}
			return;
		}

		// 10) build  Obligation object from obligation rule defaults
		ObligationProperties obligationProps = buildObligationFromRuleDefaults(matchingKeyValue);
		
		// 11) override properties, reject obligation and generate log message if unsuccessful
		obligationProps = overrideObligationProperties(obligationProps,rowFieldValuesLD,alDefFldsDefnData, matchingKeyValue,matchingFieldIndex);
		// Null means an override value was invalid and rejectObligation has already counted and
		// logged it.
		if (obligationProps == null)
			return;
		
		// 12) perform obligation validation
		obligationProps = validateObligation(obligationProps,matchingKeyValue);
		if (obligationProps == null)
			return;
		
		// 13) create or revise obligation
		syncHelperBean.createOrUpdateObligation(tid, obligationRule, obligationProps, matchingKeyValue,obligationSyncCounter, logFileHelper,userId,vrsUpdateAuditInfoDTO);
	}
	
	/**
	 * Builds the obligation from the rule defaults
	 * OBLIGATION DEFAULTS
	 * Obligation name = Rule obligation name, or system name if blank
	 * Oblig. Inst. = Rule Instructions
	 * Notes = Rule Notes  
	 */
	private ObligationProperties buildObligationFromRuleDefaults(EntityKeyAndMatchingFieldValues matchingKeyValue) throws VermilionFatalException{
		
		// A new, unsaved obligation is built for every row, so overrides from one row never carry
		// over to the next.
		Obligation obligation = new Obligation();
		// The holder is sized by the number of rule outputs, and its delivery options are stored
		// by 1-based delivery number in output order.
		final ObligationProperties obligationProperties = new ObligationProperties (obligation, obligationRule.getObligationRuleOutputs().size());

		obligation.setRequiredbyFormulaNm(obligationRule.getRequiredbyFormulaNm());
		obligation.setSignOffRoleReqdFlg(obligationRule.getSignOffRoleReqdFlg());
		obligation.setSignOffRole(obligationRule.getSignOffRole());
		obligation.setProductionOwnerRole(obligationRule.getProductionOwnerRole());		
		obligation.setReportContentFilter(obligationRule.getReportContentFilter());
				
		// set obligation output records and delivery properties
		// prepare delivery properties for future storing into BLOB part of deliveries
		List<ObligationOutput> obligationOutputList = new ArrayList<ObligationOutput>();
		List<ObligationRuleOutput> obligationRuleOutputList = obligationRule.getObligationRuleOutputs();
		if(obligationRuleOutputList!=null && obligationRuleOutputList.size()>0){
			
			// Counts from 1 in the order of the rule's outputs, so the third rule output gets
			// delivery number 3, the same suffix that override names such as DELEMLSUB3 use.
			int deliveryNo = 1;
			for(ObligationRuleOutput obligationRuleOutput: obligationRuleOutputList){
				
				ObligationOutput obligationOutput = new ObligationOutput();
				obligationOutput.setOutputFormatCD(obligationRuleOutput.getOutputFormatCD());
				obligationOutput.setSignOffTypeCD(obligationRuleOutput.getSignOffTypeCD());
				obligationOutput.setDeliveryMethodCD(obligationRuleOutput.getDeliveryMethodCD());
				// The rule's stored delivery properties are copied as they are; validateObligation
				// later sets delivery properties text built from the parsed options.
				obligationOutput.setDeliveryPropertiesTx(obligationRuleOutput.getDeliveryPropertiesTx());
				
				buildDeliveryPropertiesFromDefaults(obligationProperties, deliveryNo++, obligationRuleOutput.getDeliveryMethodCD(),obligationRuleOutput.getDeliveryPropertiesTx());

				obligationOutputList.add(obligationOutput);
			}
			obligation.setObligationOutputs(obligationOutputList);
		}
		
		// add obligation notes and instructions from rule defaults
		obligation.setNoteTx(obligationRule.getNoteTx());
		obligation.setInstructionsTx(obligationRule.getInstructionsTx());
		
		obligation.setObligationNm(obligationRule.getObligationNm());
		// Blank or whitespace-only rule names fall back to the system name; for example report
		// "Q1" and key value "K7" give "Q1 (K7)".
		if (obligation.getObligationNm() == null || obligation.getObligationNm().trim().length() == 0){
			obligation.setObligationNm(createObligationSystemName(matchingKeyValue));	
		}
		
		// add report definition
		obligation.setReportDefinition(obligationRule.getReportDefinition());

		// set primary entity key and other entity values
		obligation.setEntityRow(syncHelperBean.getEntityRow(tid,obligationRule.getEntityId(),matchingKeyValue.getEntityRowId()));
		obligation.setModifiedById((long)userId);
		// Rule default entity values seed the entity overrides map from entity id to row id;
		// ENTITY_ overrides later write into the same map, and validateObligation checks every
		// entry.
		for (ObligationRuleDefaultEntityValue defValue:oblRuleDefaultEntityValuesList)
		{
			obligationProperties.getEntityOverrrides().put(defValue.getId().getEntityId(), defValue.getId().getEntityRowId());
		}
		
		return obligationProperties;
	}
	/**
	 * Helper method for buildObligationFromRuleDefaults
	 * @param obligationProperties: holder for obligation and delivery properties (transient object which is not stored in database)
	 * @param deliveryNo: delivery number
	 * @param deliveryMethodCD: delivery method code
	 * @param deliveryPropertiesTx: delivery properties as xml or custom processor class name
	 * @throws VermilionFatalException
	 */
	private void buildDeliveryPropertiesFromDefaults(ObligationProperties obligationProperties,int deliveryNo,
		String deliveryMethodCD,String deliveryPropertiesTx) throws VermilionFatalException{

		// Parses one rule output's delivery properties with the cached parser into the options
		// type named by the method code, compared ignoring case. A null or unrecognised method
		// stores no options for that delivery number, so later overrides and validation find none
		// there.
		if (deliveryMethodCD != null){
			if ("Post".equalsIgnoreCase(deliveryMethodCD)){
				PostDeliveryOptions options = new PostDeliveryOptions(deliveryPropertiesTx, cachedParser);
				obligationProperties.setPostDeliveryOptions(deliveryNo, options);
			} else if ("Email".equalsIgnoreCase(deliveryMethodCD)){
				EmailDeliveryOptions options = new EmailDeliveryOptions(deliveryPropertiesTx,cachedParser);
				obligationProperties.setEmailDeliveryOptions(deliveryNo, options);
			} else if ("CopyFile".equalsIgnoreCase(deliveryMethodCD)){
				CopyFileDeliveryOptions options = new CopyFileDeliveryOptions(deliveryPropertiesTx,cachedParser);
				obligationProperties.setCopyFileDeliveryOptions(deliveryNo, options);
			} else if ("Custom".equalsIgnoreCase(deliveryMethodCD)){
				CustomDeliveryOptions options = new CustomDeliveryOptions(deliveryPropertiesTx,cachedParser,"dummy");
				obligationProperties.setCustomDeliveryOptions(deliveryNo, options);
			}
		}
	}
	
	// Applies a data row's column values to the obligation according to the rule overrides.
	// Columns are walked by index; the matching column is skipped, as are definitions with an
	// index past the row's size or no value object. Decimal, Integer and DateTime values are
	// converted to the en-gb format before use, and blank ones stay null. Returns null as soon as
	// one override is rejected, so later columns are not applied and the row is counted once.
	private ObligationProperties overrideObligationProperties(ObligationProperties obligationProps, 
			ViewCompListData rowFieldValuesLD, 
			ArrayList<DefineFieldsRSTData> alDefFldsDefnData,
			EntityKeyAndMatchingFieldValues matchingKeyValue,int matchingFieldIndex) 
		throws VermilionFatalException, VermilionNonFatalException
	{
		// iterate over retrieved fields; the first rejected override rejects the obligation
		int iFldsSize = alDefFldsDefnData.size();
		for (int iFld=0; iFld<iFldsSize; iFld++){
			
			// matching value field shall not be overridden
			if (iFld == matchingFieldIndex){
				continue;
			}
			if (iFld < rowFieldValuesLD.getSize()){
				
				DefineFieldsRSTData fldRSTData = alDefFldsDefnData.get(iFld);
				OutputFieldData fldValueData = (OutputFieldData)rowFieldValuesLD.getComponent(fldRSTData.getRSTFieldID());
				String value = null;
				if (fldValueData != null){
					// 1) check if date or decimal field re-format into to English date/decimal format that is the format we used for a system data source import
					if ( fldRSTData.getFieldDatatype().equalsIgnoreCase("Decimal")||fldRSTData.getFieldDatatype().equalsIgnoreCase("Integer")||
						 fldRSTData.getFieldDatatype().equalsIgnoreCase("DateTime")) {
						if ((fldValueData.getValue() != null)&&(fldValueData.getValue().trim().length()> 0)){
							value = MultilingualDateDecimalFormat.decimalConversion(tid, false, fldValueData.getValue(),"en-gb",fldRSTData.getDisplayFormat());
						}
					} else {
						value = fldValueData.getValue();
					}	
					
					// 2) check if this field overrides an obligation field (only the first matching override applies)
					for (ObligationRuleOverrides oblRuleOverrides:oblRulesOverridesList){
						// Overrides are tied to columns by RST field id; because of the break only
						// the first override with this id applies.
						if (Long.valueOf(fldRSTData.getRSTFieldID()).equals(oblRuleOverrides.getRstFieldId())){
							
							// override obligation property
								
							String propName = oblRuleOverrides.getObligationPropertyNm();
							obligationProps = overrideObligationProperty(propName,value,matchingKeyValue,obligationProps);
							if (obligationProps == null){
								return null;
							}
							break;
						}
					}
				}
			}
		}
		return obligationProps;
	}
	/**
	 * override one obligation generic or output format, delivery or sign off specific property
	 * @param propName: name of obligation property to override
	 * @param value: new value
	 * @param matchingKeyValue
	 * @param obligationProps 
	 * @return resulting obligation
	 * @throws VermilionFatalException
	 */
	private ObligationProperties overrideObligationProperty(String propName, String value, EntityKeyAndMatchingFieldValues matchingKeyValue, ObligationProperties obligationProps) 
	throws VermilionFatalException{
		
		Obligation obligation = obligationProps.getObligation();
		// size is the current number of obligation outputs; a numbered delivery override whose
		// suffix is above it matches no index and changes nothing.
		int size = obligation.getObligationOutputs().size();
		// Exact names are compared ignoring case, but prefix branches use startsWith, which is
		// case-sensitive, so prefixed names are only recognised in upper case. A name matching no
		// branch leaves the obligation unchanged.
		propName = propName.trim();
		
		// A blank name override regenerates the system name instead of clearing the name.
		if ("OBLIGNAME".equalsIgnoreCase(propName)){				
			if(opValidator.isValueBlank(value)){
				// auto abstract obligation name
				obligation.setObligationNm(createObligationSystemName(matchingKeyValue));
			} else {	
				// override obligation name if not blank
				obligation.setObligationNm(value);	// no validation, set without checks	
			}
		} else if ("REQFRMLA".equalsIgnoreCase(propName)) {
			if(opValidator.isValueBlank(value)){
				// set blank value to null
				obligation.setRequiredbyFormulaNm(null);
			} else {
				obligation.setRequiredbyFormulaNm(value);// no validation, set without checks	
			}
		} else if ("SGNOFREQ".equalsIgnoreCase(propName)) {
			// The flag text is checked by the validator before conversion; an invalid value
			// rejects the row with the property description in the message.
			boolean isValid = opValidator.validateSignOffRoleReqdFlg(value);
			if (!isValid) return rejectObligation("SGNOFREQ",value, matchingKeyValue);
			obligation.setSignOffRoleReqdFlg(VRMUtility.convertToBoolean(value));
		} else if ("SGNOFRLE".equalsIgnoreCase(propName)) {
			if(opValidator.isValueBlank(value)){
				// set blank value to null
				obligation.setSignOffRole(null);	
			} else {
				Role role = opValidator.validateRole(value);
				if (role == null) return rejectObligation("SGNOFRLE",value, matchingKeyValue);
				obligation.setSignOffRole(role);
			}	
		} else if ("PRDOWNRRLE".equalsIgnoreCase(propName)){
			if(opValidator.isValueBlank(value)){
				// set blank value to null
				obligation.setProductionOwnerRole(null);	
			} else {
				Role role = opValidator.validateRole(value);
				if (role == null) return rejectObligation("PRDOWNRRLE",value, matchingKeyValue);
				obligation.setProductionOwnerRole(role);
			}
		} else if ("SECTNFLTR".equalsIgnoreCase(propName)){
			if(opValidator.isValueBlank(value)){
				// set blank value to null
				obligation.setReportContentFilter(null);	
			} else {
				
				// The content filter is looked up by the validator using the rule's report
				// definition id; null rejects the row.
				ReportContentFilter repContentFilter = opValidator.validateReportContentFilter(value, obligationRule.getReportDefinition().getId().getReportDefinitionId());
				if (repContentFilter == null) return rejectObligation("SECTNFLTR",value, matchingKeyValue);	
				obligation.setReportContentFilter(repContentFilter);
			}
		} else if ( propName.startsWith("OPFRMT")){

			OverridePropsValidator.OutputFormatValidationResult result = null;  
			// Unlike most properties, a blank output format is not cleared but rejects the row; a
			// valid value is stored as the code returned by the validator.
			if (opValidator.isValueBlank(value)){
				return rejectObligation(propName,value, matchingKeyValue);
			}
			result = opValidator.validateOutputFormatCD(value);
			if (!result.isValid()){
				return rejectObligation(propName,value, matchingKeyValue);
			}
			overridesObligationOutputProperty(obligation, propName, result.getCode());
		} else if (propName.startsWith("SGNOFTYP")){
			if(opValidator.isValueBlank(value)){
				// blank sign off type means no sign off
				value = "NONE";	
			} else {
				String result = opValidator.validateSignOffTypeCD(value);
				if (result == null){
					 return rejectObligation(propName,value, matchingKeyValue);
				}
				value = result;
			}
			// Sign off type codes are stored in upper case; for example a validator result of
			// "semi-auto" is stored as "SEMI-AUTO".
			value = value.trim().toUpperCase();
			overridesObligationOutputProperty(obligation, propName, value);
		} else if (propName.startsWith("DELMTHD")){
			if(opValidator.isValueBlank(value)){
				// set blank value to null 
				value = null;	
			} else {
				String result = opValidator.validateDeliveryMethodCD(value);
				if (result == null){
					 return rejectObligation(propName,value, matchingKeyValue);
				}
				value = result;
			}
			// A null delivery method is kept null, so validateObligation treats that output as
			// having no delivery.
			if (value != null){
				value = value.trim().toUpperCase();
			}
			overridesObligationOutputProperty(obligation, propName, value);
		} else if ("NOTES".equalsIgnoreCase(propName)){
			if(opValidator.isValueBlank(value)){
				// set blank value to null 
				obligation.setNoteTx(null);	
			} else {
				// HTML tags are stripped from notes and instructions before storing.
				value = VRMUtility.removeHTMLTags(value);
				obligation.setNoteTx(value);
			}	
		} else if ("INSTRCTNS".equalsIgnoreCase(propName)){
			if(opValidator.isValueBlank(value)){
				// set blank value to null 
				obligation.setInstructionsTx(null);	
			} else {
				value = VRMUtility.removeHTMLTags(value);
				obligation.setInstructionsTx(value);
			}			
		} else if (propName.startsWith("DELCPYFOLD")){

			// A fresh options object replaces any copy-file options parsed from the rule defaults,
			// keeping only the validated folder.
			CopyFileDeliveryOptions options = new CopyFileDeliveryOptions();
			PropertyData propData = opValidator.validateDeliveryCopyFileFolder(value);
			if (propData != null){
				options.setFolder(propData.getCodeCD());
				// Example: DELCPYFOLD2 with three outputs matches at i = 2 and sets delivery 2's
				// options; DELCPYFOLD4 with three outputs matches nothing and is ignored.
				for (int i=1;i<=size;i++){
					if (propName.equalsIgnoreCase("DELCPYFOLD"+i)){
						obligationProps.setCopyFileDeliveryOptions(i, options);
						break;
					}
				}
			} else {
				return rejectObligation(propName,value, matchingKeyValue);
			}			
		} else if (propName.startsWith("DELCUSTPRSR")){
			// The validator builds the custom options itself; null rejects the row.
			CustomDeliveryOptions options = opValidator.validateCustomProcessor(value);
			if (options != null){
				for (int i=1;i<=size;i++){
					if (propName.equalsIgnoreCase("DELCUSTPRSR"+i)){
						obligationProps.setCustomDeliveryOptions(i, options);
						break;
					}
				}
			} else {
				return rejectObligation(propName,value, matchingKeyValue);
			}			
		} else if (propName.startsWith("DELEMLDEST")){
			// A null list means the destinations were invalid; otherwise the parsed list replaces
			// the emails in the numbered delivery's existing options.
			ArrayList<String> emails = opValidator.validateEmailDeliveryDestinations(value);
			if (emails == null){
				return rejectObligation(propName,value, matchingKeyValue);				
			}
			EmailDeliveryOptions options = null;
			for (int i=1;i<=size;i++){
				if (propName.equalsIgnoreCase("DELEMLDEST"+i)){
					options = obligationProps.getEmailDeliveryOptions(i);
					options.setEmails(emails);
					obligationProps.setEmailDeliveryOptions(i, options);
					break;
				}
			}
		} else if (propName.startsWith("DELEMLSUB")){
			// A missing subject becomes an empty string instead of a rejection; the body branch
			// below does the same.
			if (value == null){
				value = "";
			} 
			EmailDeliveryOptions options = null;
			for (int i=1;i<=size;i++){
				if (propName.equalsIgnoreCase("DELEMLSUB"+i)){
					options = obligationProps.getEmailDeliveryOptions(i);
					options.setSubject(value);
					obligationProps.setEmailDeliveryOptions(i, options);
					break;
				}
			}
		} else if (propName.startsWith("DELEMLTEMP")){
			// The template must pass validation and is trimmed before storing.
			if (!opValidator.validateEmailTemplate(value)){
				return rejectObligation(propName,value, matchingKeyValue);
			}
			value = value.trim();
			EmailDeliveryOptions options = null;
			for (int i=1;i<=size;i++){
				if (propName.equalsIgnoreCase("DELEMLTEMP"+i)){
					options = obligationProps.getEmailDeliveryOptions(i);
					options.setTemplate(value);
					obligationProps.setEmailDeliveryOptions(i, options);
					break;
				}
			}
		} else if (propName.startsWith("DELEMLTXT")){
			if (value == null){
				value = "";
			} 
			value = value.trim();
			EmailDeliveryOptions options = null;
			for (int i=1;i<=size;i++){
				if (propName.equalsIgnoreCase("DELEMLTXT"+i)){
					options = obligationProps.getEmailDeliveryOptions(i);
					options.setBody(VRMUtility.removeHTMLTags(value));//strip html tags
					obligationProps.setEmailDeliveryOptions(i, options);
					break;
				}
			}
		} else if (propName.startsWith("DELEMLWRNG")){
			// The include-warnings text is validated first and then converted to a boolean and
			// stored as the include-log flag.
			if (!opValidator.validateEmailIncludeWarnings(value)){
				 return rejectObligation(propName,value, matchingKeyValue);
			}
			EmailDeliveryOptions options = null;
			for (int i=1;i<=size;i++){
				if (propName.equalsIgnoreCase("DELEMLWRNG"+i)){
					options = obligationProps.getEmailDeliveryOptions(i);
					options.setIncludeLog(VRMUtility.convertToBoolean(value));
					obligationProps.setEmailDeliveryOptions(i, options);
					break;
				}
			}
		} else if (propName.startsWith("DELPOSTACT")){
			if (!opValidator.validateDeliveryPostAction(value)){
				return rejectObligation(propName,value, matchingKeyValue);
			}
			PostDeliveryOptions options = null;
			value = value.trim();
			for (int i=1;i<=size;i++){
				if (propName.equalsIgnoreCase("DELPOSTACT"+i)){
					options = obligationProps.getPostDeliveryOptions(i);
					options.setDeliveryAction(value);
					obligationProps.setPostDeliveryOptions(i, options);
					break;
				}
			}
		} else if (propName.startsWith("DELPOSTINST")){
			// Blank special instructions become an empty string.
			if (opValidator.isValueBlank(value)){
				value = "";
			} 
			PostDeliveryOptions options = null;
			value = value.trim();
			for (int i=1;i<=size;i++){
				if (propName.equalsIgnoreCase("DELPOSTINST"+i)){
					options = obligationProps.getPostDeliveryOptions(i);
					options.setSpecialInstructions(value);
					obligationProps.setPostDeliveryOptions(i, options);
					break;
				}
			}
		} else if (propName.startsWith("DELPOSTNOCOPIES")){
			// The validator returns the number of copies as an Integer, or null when invalid; the
			// parsed number, not the text, is stored.
			Integer noOfCopies = opValidator.validatePostDeliveryNumberOfCopies(value);
			if (noOfCopies == null){
				return rejectObligation(propName,value, matchingKeyValue);
			}
			PostDeliveryOptions options = null;
			value = value.trim();

			for (int i=1;i<=size;i++){
				if (propName.equalsIgnoreCase("DELPOSTNOCOPIES"+i)){
					options = obligationProps.getPostDeliveryOptions(i);
					options.setNoOfCopies(noOfCopies);
					obligationProps.setPostDeliveryOptions(i, options);
					break;
				}
			}
		} else if (propName.startsWith("ENTITY_")){
			
			// Entity override names carry the entity code after the prefix, so ENTITY_REGION gives
			// code REGION; the trimmed value must be an existing key value of that entity.
			if (value == null){
				return rejectObligation("Obligation rejected. Override entity ["+propName+"] has an invalid value [null]. "+
				"Primary entity key value ["+matchingKeyValue.getKeyValueText()+"], row number ["+obligationSyncCounter.getDataSourceRowNoCurrentBatch()+"]");
			}
			value = value.trim();
			// extract code of the entity
			String entityCode = propName.substring("ENTITY_".length(),propName.length());
			ViewCompData entity=null;
			try{
				entity = CoreBD.getEntityByCode(tid,entityCode);
			} catch (VermilionNonFatalException e){
				String message = "Obligation rejected. Override entity code ["+entityCode+"] doesn't exist. "+
				"Primary entity key value ["+matchingKeyValue.getKeyValueText()+"], row number ["+obligationSyncCounter.getDataSourceRowNoCurrentBatch()+"]";
				return rejectObligation(message);
			}
			Long entityId = new Long(entity.getCompId()); 

			EntityKeyValue keyValue = syncHelperBean.getEntityKeyValue(tid,entityId,value);
			if (keyValue == null){
				String message = "Obligation rejected. Override entity ["+propName+"] has an invalid value ["+value+"]. "+
				"Primary entity key value ["+matchingKeyValue.getKeyValueText()+"], row number ["+obligationSyncCounter.getDataSourceRowNoCurrentBatch()+"]";
				return rejectObligation(message);
			}
			
			// Written into the same map that holds the rule default entity values.
			obligationProps.getEntityOverrrides().put(entityId, keyValue.getEntityRowId());
		}			
		return obligationProps;
	}
	/**
	 * This method performs obligation validation apart from INVALID status validation.
	 * This method sets only returning codes and no DB status updates.
	 * 
	 * WARNING: If you add additional validation rule do not forget to check business validation requirement that defines following
	 * relationships between domains:
	 * "Rule Sign-off Role Required" to "Obligation Sign-off Required"
	 * "Rule Sign-off Role" to "Obligation Sign-off Role" to 
	 * "Rule Output Format" to "Obligation Output Format" to "Rule Sign Off Type" to "Obligation Sign Off"
	 * 
	 * @param obligationProperties
	 * @param matchingKeyValue
	 * @return validated obligation properties, or null if the obligation was rejected
	 */
	private ObligationProperties validateObligation(ObligationProperties obligationProperties,EntityKeyAndMatchingFieldValues matchingKeyValue){
		
		// Checks run in a fixed order and the first failure rejects the row, so a row breaking
		// several rules is logged only for the first. Passing the delivery checks also writes each
		// delivery's options as XML into the delivery properties.
		Obligation obligation = obligationProperties.getObligation();
		String errorMessagePrefix = "Obligation rejected, primary entity key value ["+matchingKeyValue.getKeyValueText()+"]. Row number ["+obligationSyncCounter.getDataSourceRowNoCurrentBatch()+"]. ";
		// Example: a required-by formula of 121 characters rejects the row, while exactly 120
		// passes.
		int reqByFormulaMaximumLength = 120;
		// 1) check maximum 120 characters for obligation required by formula
		if (!opValidator.isValueBlank(obligation.getRequiredbyFormulaNm()))
		{
			if (obligation.getRequiredbyFormulaNm().length() > reqByFormulaMaximumLength)
			{
				return rejectObligation(errorMessagePrefix+opValidator.getOverridePropDescription("REQFRMLA")+" can not be greater than "+reqByFormulaMaximumLength+" characters");
			}
		}	
		// 2) if sign off required flag is true, role is mandatory
		if ((obligation.getSignOffRoleReqdFlg() == true) && (obligation.getSignOffRole() == null))
		{
			return rejectObligation(errorMessagePrefix+"If sign off is required sign-off role is mandatory");
		}
		// 3) production owner role is mandatory
		if (obligation.getProductionOwnerRole() == null)
		{
			return rejectObligation(errorMessagePrefix+opValidator.getOverridePropDescription("PRDOWNRRLE")+" is mandatory");
		}
		
		// Output format, Sign Off Type, and Delivery Method 
		if(obligation.getObligationOutputs()==null || obligation.getObligationOutputs().size()==0)
			return rejectObligation(errorMessagePrefix+"Output format 1 is mandatory");
		
		List<String> outputFormats = obligationProperties.getOutputFormats();
		// With a single output its format must be non-blank. With more outputs the loop starts at
		// index 1, so each further output needs a format only when its delivery method is set.
		if(obligation.getObligationOutputs().size()==1&&(outputFormats.get(0)==null||opValidator.isValueBlank(outputFormats.get(0))))
		{
			return rejectObligation(errorMessagePrefix+"Output format 1 is mandatory");
		}
		else {
			// outputs after the first one need an output format when a delivery method is set
			List<String> deliveryMethods = obligationProperties.getDeliveryMethods();
			for (int i=1;i<=outputFormats.size()-1;i++){
				if (deliveryMethods.get(i) != null){
					if (opValidator.isValueBlank(outputFormats.get(i))){
						return rejectObligation(errorMessagePrefix+"Output format "+i+" is mandatory");
					} 
				}	
			}
		}

		// if sign off is required, delivery/generation pending sign off types need a required or semi-automatic sign off type
		if (obligation.getSignOffRoleReqdFlg()==true)
		{
			boolean isDeliveryPendingSignOffExisting = false;
			boolean isGenerationPendingSignOffExisting = false;
			boolean isRequiresSignOffExisting = false;
			for(String signOffType:obligationProperties.getSignOffTypes()){
				if ("REQUIRED".equalsIgnoreCase(signOffType)||
					 "SEMI-AUTO".equalsIgnoreCase(signOffType)){
					isRequiresSignOffExisting = true;
					break;
				}
				if ("DELIVPENDING".equalsIgnoreCase(signOffType)){
					isDeliveryPendingSignOffExisting = true;
					continue;
				}	
				if ("GENPENDING".equalsIgnoreCase(signOffType)){
					isGenerationPendingSignOffExisting = true;
				}	
			}
			if (!isRequiresSignOffExisting && (isDeliveryPendingSignOffExisting || isGenerationPendingSignOffExisting)){
				String signOffRequiresDescription = "Requires sign off or Semi-automatic sign off";
				if  (isDeliveryPendingSignOffExisting){
					return rejectObligation(errorMessagePrefix+signOffRequiresDescription+" if Delivery pending sign off(s) is selected");
				} else if (isGenerationPendingSignOffExisting){
					return rejectObligation(errorMessagePrefix+signOffRequiresDescription+" if Generation pending sign off(s) is selected");
				}
			} 

			
		}		
		// 1) check all existing deliveries, 
		// 2) check for post delivery method is the number of copies is number and greater than zero
		// 3) check email destinations numbers or save delivery properties
		// 4) check copy file folder presence or save delivery properties
		// 5) check custom processor is presence or save delivery properties
		int i = 0;
		// i is the 1-based delivery number, matching the numbers used when options were stored;
		// null methods are skipped but still advance i.
		for(String deliveryMethod:obligationProperties.getDeliveryMethods()){
			i++;
			if(deliveryMethod!=null){
				if ("Post".equalsIgnoreCase(deliveryMethod)){
					PostDeliveryOptions options = obligationProperties.getPostDeliveryOptions(i);
					// The number of copies is re-checked as text through the same validator used
					// for the override, so default values are held to the same rule.
					Integer noOfCopies = opValidator.validatePostDeliveryNumberOfCopies(String.valueOf(options.getNoOfCopies()));
					if(noOfCopies == null){
						return rejectObligation(errorMessagePrefix+"Post delivery: Number of copies must be an integer value greater than 0");
					}
					// Each valid delivery's options are written back as XML text for storing with
					// the output.
					obligationProperties.setDeliveryPropertiesTx(i,options.getXML());
				} else if ("Email".equalsIgnoreCase(deliveryMethod)){
					EmailDeliveryOptions options = obligationProperties.getEmailDeliveryOptions(i);
					if (options.getEmails() == null || (options.getEmails().size()==0)){
						return rejectObligation(errorMessagePrefix+"Email delivery: At least one email address is required");
					} 
					obligationProperties.setDeliveryPropertiesTx(i,options.getXML());
				} else if ("CopyFile".equalsIgnoreCase(deliveryMethod)){
					CopyFileDeliveryOptions options = obligationProperties.getCopyFileDeliveryOptions(i);
					if (opValidator.isValueBlank(options.getFolder())){
						return rejectObligation(errorMessagePrefix+"Copy file delivery: Folder must not be empty");
					}
					obligationProperties.setDeliveryPropertiesTx(i,options.getXML());
				} else if ("Custom".equalsIgnoreCase(deliveryMethod)){
					CustomDeliveryOptions options = obligationProperties.getCustomDeliveryOptions(i);
					if (opValidator.isValueBlank(options.getProcessorClass()) || opValidator.isValueBlank(options.getProcessorName())){
						return rejectObligation(errorMessagePrefix+"Custom delivery: Processor must not be empty");
					}
					obligationProperties.setDeliveryPropertiesTx(i,options.getXML());
				}
			}
		}	

		// 1) check all entity values for non zero values, for global primary entity map override to a global entity value
		HashMap<Integer,Integer> globalEntityValueMap = null;
		// Entries with a null or 0 row id have no value yet. Entities whose primary flag is 4 take
		// their row id from the tenant's global entity values, loaded at most once per obligation;
		// any other such entity rejects the row.
		for (Long entityId:obligationProperties.getEntityOverrrides().keySet()){
			Long rowId = obligationProperties.getEntityOverrrides().get(entityId);
			if (rowId == null || rowId.equals(new Long(0))){
				String entityName = "unknown";
				boolean isGlobal = false;
				try{
					Entity entity = syncHelperBean.getEntity(tid, entityId);
					entityName = entity.getEntityNm();
					if (new Integer(4).equals(entity.getPrimaryEntityFgInt())){
						isGlobal = true;
						if (globalEntityValueMap == null){
							globalEntityValueMap = RgBD.getGlobalEntityValues(tid);
						} 
						// The global map is keyed by Integer, so the Long entity id is narrowed
						// with intValue for the lookup.
						Integer globalEntityRowId = globalEntityValueMap.get(entityId.intValue());
						if (globalEntityRowId == null || globalEntityRowId.intValue() == 0){
							return rejectObligation(errorMessagePrefix+"Global entity ["+entityName+"] doesn't have a value");
						} else {
							obligationProperties.getEntityOverrrides().put(entityId.longValue(),(long)globalEntityRowId.intValue());
						}
					} 
				} catch(Exception e){
					// failures while looking up the entity are logged and reject the obligation with the error message
					logManager.error("Entity check failed in validateObligation() method of ObligationSyncBean class. ERROR: "+e.getMessage(),e);
					return rejectObligation(errorMessagePrefix+"Entity ["+entityName+"] value could not be checked: "+e.getMessage());
				}
				if (!isGlobal){
					return rejectObligation(errorMessagePrefix+"Entity ["+entityName+"] doesn't have a value");
				}
			}
		}	
		
		// all validation is passed
		return obligationProperties;
	}
	
	/**
	 * rejects obligation culling details into general message.
	 * @param property
	 * @param propValue
	 * @param matchingKeyValue
	 * @return null
	 */
	private ObligationProperties rejectObligation(String property, String propValue, EntityKeyAndMatchingFieldValues matchingKeyValue) {
		// The property code is replaced by its description for the message; the call still returns
		// null like the one-argument form.
		String propertyName = opValidator.getOverridePropDescription(property);
		String message = "Obligation rejected. Override property ["+propertyName+"] has an invalid value ["+propValue+"]. "+
		"Primary entity key value ["+matchingKeyValue.getKeyValueText()+"], row number ["+obligationSyncCounter.getDataSourceRowNoCurrentBatch()+"]";
		return rejectObligation(message);
	}
	
	/**
	 * rejects obligation adding one culled message to the log and returns
	 * @param message
	 * @return null
	 */	
	private ObligationProperties rejectObligation(String message){
		// Every rejection path ends here, so the rejected counter equals the number of rejection
		// messages, and process uses it to choose completed with warnings.
		obligationSyncCounter.incrementRejected();
		log.logMessage(tid, obligationRuleId, logFileHelper, obligationSyncCounter,message);
		return null;
	}	
	
	private String createObligationSystemName(EntityKeyAndMatchingFieldValues matchingKeyValue){
		return obligationRule.getReportDefinition().getReportName()+" ("+matchingKeyValue.getKeyValueText()+")";
	}
	
	private EntityKeyAndMatchingFieldValues findMatchingEntityKeyValue(ViewCompListData rowFieldValuesLD, 
		ArrayList<DefineFieldsRSTData> alDefFldsDefnData,int matchingFieldIndex) 
		throws VermilionFatalException, VermilionNonFatalException
	{
		// Returns null when there are no columns, when the matching column's value is missing or
		// blank, or when no candidate matches; processSyncDataRow rejects the row in all three
		// cases.
		int iFldsSize = alDefFldsDefnData.size();
		if (iFldsSize < 1){
			return null;
		}
		
		// 1) Check that key value is not empty and if value is date/decimal then reformat it to english (locale) 
		// as we are writing obligation key values in english format and compare string values
		DefineFieldsRSTData fldRSTData = alDefFldsDefnData.get(matchingFieldIndex);
		// Decimal and DateTime values are reformatted to en-gb before comparing, since key values
		// are held in that format; other types, Integer included, are compared as returned.
		OutputFieldData fldValueData = (OutputFieldData)rowFieldValuesLD.getComponent(fldRSTData.getRSTFieldID());				
		String value = null;
		if ((fldValueData != null) && (fldValueData.getValue() != null) && (fldValueData.getValue().trim().length() > 0))
		{ 
			// 1) check if date or decimal field re-format into to English date/decimal format that is the format we used for a system data source import
			if ( fldRSTData.getFieldDatatype().equalsIgnoreCase("Decimal") ||
				fldRSTData.getFieldDatatype().equalsIgnoreCase("DateTime") ) 
			{
				value = MultilingualDateDecimalFormat.decimalConversion(tid, false, fldValueData.getValue(),"en-gb",fldRSTData.getDisplayFormat());
			}
			else
			{
				value = fldValueData.getValue();				
			}				
		}
		
		// 2) return matching key value
		if (value == null){
			return null;
		}
		
		// Comparison ignores case and the first candidate in list order wins; for example "abc"
		// matches a stored key "ABC", and if two rows share a value only the first is ever used.
		if (alternativeMatchingField == null){
			for (EntityKeyAndMatchingFieldValues matchingValue:entityMatchingValues){
				if (value.equalsIgnoreCase(matchingValue.getKeyValueText())){
					return matchingValue;
				}
			}
		} else {
			for (EntityKeyAndMatchingFieldValues matchingValue:entityMatchingValues){
				if  (value.equalsIgnoreCase(matchingValue.getMatchingFieldValueText())){
					return matchingValue;
				}
			}			
		}

		return null;
	}

	// Public entry that records a fatal failed status for the rule through the log service,
	// without needing any state set by process.
	public void logFatalFailedStatus(int tid,Long obligationRuleId) {

		log.logFatalFailedStatus(tid,obligationRuleId);		
	}	
	
	// Request ids come from a persisted sequence requested with the tenant id; process calls this
	// only when the caller's hash value is 0.
	public Long createRequestId(int tid) throws VermilionFatalException{

		return keyGenerator.getPersistedSequenceId(tid, "obligation_sync_request_id");

	}	
	
	// Applies an OPFRMT, SGNOFTYP or DELMTHD override to output slot 1 to 6 by its numeric suffix.
	// A suffix beyond the current list makes a new output that is appended at the end, not placed
	// at that index: with two outputs, OPFRMT5 adds a third output. Suffixes outside 1 to 6, and
	// an empty or null output list, leave the outputs unchanged.
	private void overridesObligationOutputProperty(Obligation obligation,String propertyName,String propertyValue){
		List<ObligationOutput> obligationOutputs = obligation.getObligationOutputs();
		if(obligationOutputs!=null && obligationOutputs.size()>0){
			int index = -1;
			ObligationOutput obligationOutput = null;

			if(propertyName.equalsIgnoreCase("OPFRMT1")||propertyName.equalsIgnoreCase("SGNOFTYP1")||propertyName.equalsIgnoreCase("DELMTHD1")){
				index = 0;
				if(index<obligationOutputs.size()){
					obligationOutput = obligationOutputs.get(index);
				}				
			}
			else if(propertyName.equalsIgnoreCase("OPFRMT2")||propertyName.equalsIgnoreCase("SGNOFTYP2")||propertyName.equalsIgnoreCase("DELMTHD2")){
				index = 1;
				if(index<obligationOutputs.size()){
					obligationOutput = obligationOutputs.get(index);
				}					
			}
			else if(propertyName.equalsIgnoreCase("OPFRMT3")||propertyName.equalsIgnoreCase("SGNOFTYP3")||propertyName.equalsIgnoreCase("DELMTHD3")){
				index = 2;
				if(index<obligationOutputs.size()){
					obligationOutput = obligationOutputs.get(index);
				}					
			}
			else if(propertyName.equalsIgnoreCase("OPFRMT4")||propertyName.equalsIgnoreCase("SGNOFTYP4")||propertyName.equalsIgnoreCase("DELMTHD4")){
				index = 3;
				if(index<obligationOutputs.size()){
					obligationOutput = obligationOutputs.get(index);
				}					
			}
			else if(propertyName.equalsIgnoreCase("OPFRMT5")||propertyName.equalsIgnoreCase("SGNOFTYP5")||propertyName.equalsIgnoreCase("DELMTHD5")){
				index = 4;
				if(index<obligationOutputs.size()){
					obligationOutput = obligationOutputs.get(index);
				}					
			}
			else if(propertyName.equalsIgnoreCase("OPFRMT6")||propertyName.equalsIgnoreCase("SGNOFTYP6")||propertyName.equalsIgnoreCase("DELMTHD6")){
				index = 5;
				if(index<obligationOutputs.size()){
					obligationOutput = obligationOutputs.get(index);
				}					
			}
			
			if(index>-1){
				if(obligationOutput==null){
					obligationOutput = new ObligationOutput();
				}
				// Only the attribute named by the prefix changes; the other attributes of an
				// existing output keep their values.
				if(propertyName.startsWith("OPFRMT")){
					obligationOutput.setOutputFormatCD(propertyValue);
				}
				else if(propertyName.startsWith("SGNOFTYP")){
					obligationOutput.setSignOffTypeCD(propertyValue);
				}
				else if(propertyName.startsWith("DELMTHD")){
					obligationOutput.setDeliveryMethodCD(propertyValue);
				}
				if(index<obligationOutputs.size()){
					obligationOutputs.set(index, obligationOutput);
				}
				else {
					obligationOutputs.add(obligationOutput);
				}
			}
		}
		obligation.setObligationOutputs(obligationOutputs);
	}
	

	/**
	 * Pre processing:
	 * - update option 5: get all existing obligations for the rule's entity and report definition,
	 *   they are removed in post processing
	 * - schedule create option 5: remove all obligations from the rule's schedule definition
	 */
	private void preProcessing(){		
		
		// Update flag 5 records the ids of all obligations for the rule's entity and report
		// definition before any row is processed, so postProcessing can remove exactly those.
		if(obligationRule.getObligationUpdateFg().intValue()==5)
		{
			// 0) get all existing obligations for this rule
			obligationSyncCounter.setObligationsBeforeSyncStarted(syncHelperBean.getAllObligationByEntityIdAndReportDefinitionId(tid,obligationRule.getEntityId(),obligationRule.getReportDefinitionId()));
		}
		
		
		// Schedule create flag 5 removes obligations from the rule's schedule definition before
		// rows are processed; a null flag skips all schedule handling here and in postProcessing.
		if (obligationRule.getScheduleCreateFg() != null){
			if(obligationRule.getScheduleCreateFg().intValue()==5){
				// 0) attempt to remove (invalidate) all obligations from schedule definition
				syncHelperBean.removeAllObligationsFromScheduleDefinition(tid,obligationRule.getScheduleDefinition(),obligationSyncCounter,logFileHelper,obligationRule, vrsUpdateAuditInfoDTO);
			}
		}
	}
		
	private void postProcessing() throws VermilionFatalException{
		
		// Only reached after every row, or every batch, was fetched, because a getData failure
		// returns from process before this. Each removal is followed by a summary update, so
		// progress shows per obligation.
		if (obligationRule.getObligationUpdateFg().intValue()==5){
			
			// 0) remove each obligation that existed before the synchronisation started
			for (Long obligationId : obligationSyncCounter.getObligationsBeforeSyncStarted()) {		
				syncHelperBean.removeExistingObligation(tid, null, obligationId, obligationSyncCounter, logFileHelper, obligationRule, vrsUpdateAuditInfoDTO);
				log.updateSummary(tid, obligationRuleId, obligationSyncCounter);
			}
		}
				
		if (obligationRule.getScheduleCreateFg() != null){
			
			// Flag 4 keeps the schedule definition id the counter holds after the rows, which
			// process started at 0; flag 6 keeps the rule's own schedule definition. Both ask the
			// helper to remove obligations from schedule definitions other than that id.
			if(obligationRule.getScheduleCreateFg().intValue()==4){

				// 0) remove all existing obligations from other schedule definitions 
				syncHelperBean.removeAllObligationsFromOtherScheduleDefinitions(tid,obligationSyncCounter,logFileHelper,obligationRule, vrsUpdateAuditInfoDTO,obligationSyncCounter.getClonedScheduleDefId());		
			} else if (obligationRule.getScheduleCreateFg().intValue() == 6){
				syncHelperBean.removeAllObligationsFromOtherScheduleDefinitions(tid,obligationSyncCounter,logFileHelper,obligationRule, vrsUpdateAuditInfoDTO,obligationRule.getScheduleDefinition().getId().getScheduleDefinitionId());
			}
		}
	}	

}
