/*
 * Builds a filter data-set instance from a master instance. getProcessedData picks one of two
 * paths. Without a processing class, it fetches the master through getMasterInstance and marks
 * rows by additional-entity values in filterData. With one, it resolves every input in
 * processInputs, runs callProcessor, and then uses the include flags already on the rows in
 * processFilterCustomClassData. Both paths tag each master row with include type 1 (kept) or 2
 * (filtered out); when a stored filter instance exists, they merge master rows into the instance
 * parsed from the stored filter XML and drop rows the master no longer has.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSRowProperty;
import com.tordanor.vrs.dgs.biz.data.InputInstancesListData;
import com.tordanor.vrs.dgs.biz.data.InputRSTData;
import com.tordanor.vrs.dgs.biz.data.InputRSTListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.dgs.biz.db.MasterAddEntValueDAO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FilterDSTProcessor extends DSTProcessor{
	
	private Log LOG = LogFactory.getLog(ExternalDSTProcessor.class);

	public FilterDSTProcessor(int tid, Connection conn,
			ViewDataInputListData dstInput) throws VermilionNonFatalException, VermilionFatalException {
			super(tid, conn, dstInput);
	}
	
	/**
	 * The returned instance may be the master object itself, a newly parsed instance or the
	 * processor's result, so the underlying ids are read into ulDSIInstIds before filtering and
	 * set back on whatever comes out.
	 */
	public DSInstanceListData getProcessedData(DSInstanceListData filterInstanceLD, ViewDataInputListData dstInputLD) throws VermilionNonFatalException, VermilionFatalException{
		String strProcessingClass = this.getDSTDefnListData().getJavaProcessingClass();
		DSInstanceListData masterInstLD = null;
		ArrayList<Integer> ulDSIInstIds;
		if(strProcessingClass == null){
			InputRSTData masterDSTData = this.getDSTDefnListData().getInputRSTLD().getMasterDSData();
			masterInstLD = this.getMasterInstance(masterDSTData,dstInputLD);
			// The master's own id is recorded first, followed by the ids the master was itself
			// built from, so the filter instance lists the whole chain.
			filterInstanceLD.addUnderlyingDSInstanceId(new Integer(masterInstLD.getDSInstanceID()));
			filterInstanceLD.addUnderlyingDSInstanceIds(masterInstLD.getUnderlyingDSInstanceIds());
			ulDSIInstIds = filterInstanceLD.getUnderlyingDSInstanceIds() ;
			dstInputLD.setAddnEntities(masterInstLD.getAddnlEntities());
			// A master without XML counts as missing: the request fails with non-fatal code 17004
			// instead of filtering an empty instance.
			if(masterInstLD.getXML() == null){
				LOG.warn("MasterInstance does not exist.");
				throw new VermilionNonFatalException("Warning: Master instance does not exist.", 17004);
			} else{
				masterInstLD = this.filterData(masterInstLD, filterInstanceLD,dstInputLD);		
				masterInstLD.setUnderlyingDSInstanceIds(ulDSIInstIds);
			}
		}else {
			// Raw entity field values are used unless the instructions set useRawEntityFieldValues
			// to a value starting with f or F, such as false; if reading the property throws, the
			// default of true stands.
			boolean useRawEntityFieldValues = true;
			try{
				String value = VRMUtility.getPropertyFromStringIgnoreCase(this.getDSTDefnListData().getInstructions(), "useRawEntityFieldValues");
				if( (value != null) && (value.toLowerCase().startsWith("f")) ) {
					useRawEntityFieldValues = false;
				}
			} catch(Exception ex) {
			}
			
			InputInstancesListData inputInstancesLD = this.processInputs(this.getDSTDefnListData().getInputRSTLD(),dstInputLD.getUseDGSCache(), useRawEntityFieldValues); 
			filterInstanceLD.addUnderlyingDSInstanceIds(inputInstancesLD.getInputDSTInstanceIds());	
			ulDSIInstIds = filterInstanceLD.getUnderlyingDSInstanceIds() ;
			masterInstLD = this.callProcessor(inputInstancesLD, dstInputLD);
			// This step does not filter rows itself; it reads each row's isInclude flag exactly as
			// the callProcessor result holds it.
			masterInstLD = this.processFilterCustomClassData(masterInstLD, filterInstanceLD, dstInputLD);
			masterInstLD.setUnderlyingDSInstanceIds(ulDSIInstIds);
		}
		return masterInstLD;
	}
	
	/**
	 * Unlike filterData, it derives include types from the isInclude flag already on each master
	 * row rather than from additional-entity values; the merge that follows is the same.
	 */
	public DSInstanceListData processFilterCustomClassData(DSInstanceListData masterInstanceLD, DSInstanceListData filterInstanceLD, ViewDataInputListData dstInputLD) throws VermilionNonFatalException, VermilionFatalException{
		boolean isDebugEnabled = LOG.isDebugEnabled();
		DataSourceParser parseFilterXML ;
		DSInstanceListData newInstanceLD = null;
		try{	
			if(filterInstanceLD.getXML() != null ){
			/* 
			 * The filter instance exists: merge the master XML with the stored filter XML.
			 */
				if(isDebugEnabled){
					LOG.debug("DB XML: " +filterInstanceLD.getXML() );
				}
				parseFilterXML = new DataSourceParser();
				// parseFilterDS builds a separate instance from both XML strings, which is what
				// makes newInstanceLD differ from masterInstanceLD further down.
				newInstanceLD = parseFilterXML.parseFilterDS(masterInstanceLD.getXML(),filterInstanceLD.getXML());
				if(isDebugEnabled){
					LOG.debug("Existing XML: " +newInstanceLD.getXML() );
				}

			} else {
			/* 
			 * The filter instance does not exist: build it from the master instance.
			 */
				newInstanceLD = masterInstanceLD;
				// With no stored filter, the master object itself becomes the result, flagged as a
				// first refresh and with its master instance id pointing at its own id.
				newInstanceLD.setFirstRefresh(true);
				newInstanceLD.setMasterInstanceID(masterInstanceLD.getDSInstanceID());
			}
			// Rows are tagged in place on the master's keys, so in the no-filter case the returned
			// instance carries these tags directly.
			HashMap<DSRowProperty,ViewCompListData> hmpDSRows = masterInstanceLD.getDataRowValues();
			Iterator<DSRowProperty> itrDSRows = hmpDSRows.keySet().iterator();
			DSRowProperty masterRowData = null;
			/*
			 * Deciding whether row was included by filter or not.
			 */
			while (itrDSRows.hasNext()){
				masterRowData = itrDSRows.next();
				if(masterRowData.isInclude()){
					masterRowData.setIncludeType(1);
				}else{
					masterRowData.setIncludeType(2);
				}
				masterRowData.setMasterRow(true);
			}
			/*
			 * If newInstanceLD is different from masterInstanceLD, that means the filter instance existed before.
			 */
			if(masterInstanceLD !=newInstanceLD) {
				HashMap<String,DSRowProperty> hmpFilMasterRows= newInstanceLD.getMasterRowMap();
				// Stale rows are pruned before the merge, so the instance keeps no rows the master
				// dropped and the lookups below only see rows still present.
				this.removeDeletedMasterRows(hmpDSRows,hmpFilMasterRows,newInstanceLD);
				Iterator<Map.Entry<DSRowProperty,ViewCompListData>> itrDSRowEntries = hmpDSRows.entrySet().iterator();
				while (itrDSRowEntries.hasNext()){ 
					/*
					 * A row known to the filter instance keeps the filter's values when its include type is
					 * neither 1 nor 2 or its sequence number was overridden; otherwise the master row is used.
					 * Rows unknown to the filter instance are taken from the master.
					 */
					ViewCompListData newFilValuesLD = null;
					Map.Entry<DSRowProperty, ViewCompListData> meMaster = itrDSRowEntries.next();
					masterRowData = meMaster.getKey();
					// Filter rows are keyed by the row's component id as a string, so the master
					// id is converted the same way to match.
					String strRowID = String.valueOf(masterRowData.getCompId());
					if(hmpFilMasterRows.containsKey(strRowID)){
						int iIncludeType = hmpFilMasterRows.get(strRowID).getIncludeType();
						int iOverridden= hmpFilMasterRows.get(strRowID).getOverridenSeqNum();
						if( ( (iIncludeType == 2 || iIncludeType ==1) && ( iOverridden == 0) ) ){
							newFilValuesLD= meMaster.getValue();
							// The stored row for this id is removed before its replacement is
							// added, keeping one entry per id even though the property object
							// changes.
							newInstanceLD.removeMasterRow(Integer.parseInt(strRowID));
							newInstanceLD.setFieldValuesOf(masterRowData, newFilValuesLD);
						} else{
							newFilValuesLD= newInstanceLD.getFieldValuesOf(hmpFilMasterRows.get(strRowID));
							newInstanceLD.removeMasterRow(Integer.parseInt(strRowID));
							DSRowProperty newMasterProperty = hmpFilMasterRows.get(strRowID);
							// The kept filter row takes the master's current sequence number; for
							// example, a row moved from position 3 to 5 in the master shows at 5
							// but keeps its filter values.
							newMasterProperty.setSeqNum(masterRowData.getSeqNum());
							newInstanceLD.setFieldValuesOf(newMasterProperty, newFilValuesLD);
						}
					} else {
						newFilValuesLD= meMaster.getValue();
						newInstanceLD.setFieldValuesOf(masterRowData, newFilValuesLD);
					}
				}	
				// The master XML and field definitions are copied onto the merged instance; in the
				// no-filter case they are already its own.
				newInstanceLD.setMasterXML(masterInstanceLD.getXML());
				newInstanceLD.setRstFieldsLD(masterInstanceLD.getRstFieldsLD());
			}
		} catch(Exception e){
			// Non-fatal errors pass through unchanged; any other exception, including a
			// VermilionFatalException from a callee, is wrapped in a new fatal exception with code
			// 10.
			if(e instanceof VermilionNonFatalException){
				LOG.warn("VermilionNonFatalException. " +e.getMessage(),e);
				throw (VermilionNonFatalException)e; 
			} else{
				LOG.error("VermilionFatalException. "+ e.getMessage(),e);
				throw new VermilionFatalException("Error: FilterDSTProcessor.filterDataFromCustomClass(). ",10, e);
			}
		}
		return newInstanceLD;
	}
	
	/**
	 * Follows the same flow as processFilterCustomClassData, except that it decides each row's
	 * inclusion itself from additional-entity values and overwrites any include flag the row
	 * already had.
	 */
	public DSInstanceListData filterData(DSInstanceListData masterInstanceLD, DSInstanceListData filterInstanceLD, ViewDataInputListData dstInputLD) throws VermilionNonFatalException, VermilionFatalException{
		boolean isDebugEnabled = LOG.isDebugEnabled();
		DataSourceParser parseFilterXML ;
		DSInstanceListData newInstanceLD = null;
		try{	
			if(filterInstanceLD.getXML() != null ){
			/* 
			 * The filter instance exists: merge the master XML with the stored filter XML.
			 */
				if(isDebugEnabled){
					LOG.debug("DB XML: " +filterInstanceLD.getXML() );
				}
				parseFilterXML = new DataSourceParser();
				newInstanceLD = parseFilterXML.parseFilterDS(masterInstanceLD.getXML(),filterInstanceLD.getXML());
				if(isDebugEnabled){
					LOG.debug("Existing XML: " +newInstanceLD.getXML() );
				}

			} else {
			/* 
			 * The filter instance does not exist: build it from the master instance.
			 */
				newInstanceLD = masterInstanceLD;
				newInstanceLD.setFirstRefresh(true);
				newInstanceLD.setMasterInstanceID(masterInstanceLD.getDSInstanceID());
			}
			MasterAddEntValueDAO addEntValueDAO = new MasterAddEntValueDAO(conn);
			// Per entity, row ids selected in the request take precedence over the stored ones
			// that findByCriteria returns for this tid and input; see
			// filterRowByAdditionalEntities.
			Map<Integer, List<Integer>> hmpFilterEntVals =dstInputLD.getEntityRowIds();
			Map<Integer, List<Integer>> hmpFiltEntRefValues = addEntValueDAO.findByCriteria(tid, dstInputLD);
			HashMap<DSRowProperty,ViewCompListData> hmpDSRows = masterInstanceLD.getDataRowValues();
			Iterator<DSRowProperty> itrDSRows = hmpDSRows.keySet().iterator();
			DSRowProperty masterRowData = null;
			while (itrDSRows.hasNext()){
				masterRowData = itrDSRows.next();
				Map<Integer, List<Integer>> hmpRowAddEntVals = masterInstanceLD.getAddEntityValuesOf(masterRowData);
				// A true result excludes the row (include false, type 2); otherwise the row is
				// included with type 1.
				if(this.filterRowByAdditionalEntities(hmpRowAddEntVals, hmpFilterEntVals, hmpFiltEntRefValues)){
					masterRowData.setInclude(false);
					masterRowData.setIncludeType(2);
				} else{
					masterRowData.setInclude(true);
					masterRowData.setIncludeType(1);
				}
				masterRowData.setMasterRow(true);
				masterRowData= null;
			}
			/*
			 * If newInstanceLD is different from masterInstanceLD, that means the filter instance existed before.
			 */
			if(masterInstanceLD !=newInstanceLD) {
				HashMap<String,DSRowProperty> hmpFilMasterRows= newInstanceLD.getMasterRowMap();
				this.removeDeletedMasterRows(hmpDSRows,hmpFilMasterRows,newInstanceLD);
				Iterator<Map.Entry<DSRowProperty,ViewCompListData>> itrDSRowEntry = hmpDSRows.entrySet().iterator();
				while (itrDSRowEntry.hasNext()){
					/*
					 * A row known to the filter instance keeps the filter's values when its include type is
					 * neither 1 nor 2 or its sequence number was overridden; otherwise the master row is used.
					 * Rows unknown to the filter instance are taken from the master.
					 */
					ViewCompListData newFilValuesLD = null;
					Map.Entry<DSRowProperty, ViewCompListData> meMaster = itrDSRowEntry.next();
					masterRowData = meMaster.getKey();
					String strRowID = String.valueOf(masterRowData.getCompId());
					if(hmpFilMasterRows.containsKey(strRowID)){
						int iIncludeType = hmpFilMasterRows.get(strRowID).getIncludeType();
						int iOverridden= hmpFilMasterRows.get(strRowID).getOverridenSeqNum();
						if( ( (iIncludeType == 2 || iIncludeType ==1) && ( iOverridden == 0) ) ){
							newFilValuesLD= meMaster.getValue();
							newInstanceLD.removeMasterRow(Integer.parseInt(strRowID));
							newInstanceLD.setFieldValuesOf(masterRowData, newFilValuesLD);
							newFilValuesLD = null;
						} else{
							newFilValuesLD= newInstanceLD.getFieldValuesOf(hmpFilMasterRows.get(strRowID));	
							newInstanceLD.removeMasterRow(Integer.parseInt(strRowID));
							DSRowProperty newMasterProperty = hmpFilMasterRows.get(strRowID);
							newMasterProperty.setSeqNum(masterRowData.getSeqNum());
							newInstanceLD.setFieldValuesOf(newMasterProperty, newFilValuesLD);
							newMasterProperty = null;
							newFilValuesLD = null;
						}
					} else {
						newFilValuesLD= meMaster.getValue();
						newInstanceLD.setFieldValuesOf(masterRowData, newFilValuesLD);
						newFilValuesLD = null;
					}
				}	
				newInstanceLD.setMasterXML(masterInstanceLD.getXML());
				newInstanceLD.setRstFieldsLD(masterInstanceLD.getRstFieldsLD());
			}
		}catch (Exception e) {
			if(e instanceof VermilionNonFatalException){
				LOG.info("VermilionNonFatalException. " +e.getMessage(),e);
				throw (VermilionNonFatalException)e; 
			} else{
				LOG.error("VermilionFatalException. "+ e.getMessage(),e);
				throw new VermilionFatalException("Error: FilterDSTProcessor.filterData(). ",10, e);
			}
		}
		return newInstanceLD;	
	}
	
	/**
	 * Returns true, meaning drop the row, as soon as one of the row's additional entities has a
	 * filter list that contains none of the row's values for that entity. The list comes from
	 * hmpFilterEntVals, or from hmpFiltEntRefValues when the first has no entry; entities with
	 * neither are ignored. Example: row values {5=[10,11]} against filter {5=[12]} give true,
	 * against {5=[11]} give false. If any map is null, the row is kept.
	 */
	private boolean filterRowByAdditionalEntities(Map<Integer,List<Integer>> hmpRowAddEntVals, Map<Integer,List<Integer>> hmpFilterEntVals, Map<Integer,List<Integer>> hmpFiltEntRefValues){
		boolean filterRow = false;
		if(hmpRowAddEntVals != null && hmpFilterEntVals != null && hmpFiltEntRefValues != null){
			for(int addEntityId : hmpRowAddEntVals.keySet()){
				 List<Integer> filterRowIds = hmpFilterEntVals.get(addEntityId);
				if(filterRowIds == null){
					filterRowIds = hmpFiltEntRefValues.get(addEntityId);
				}
				// filterRow is set true first and reset only by a match, so an empty value list on
				// the row also excludes it.
				if( filterRowIds != null){
					filterRow = true;
					for(int addEntityRowId : hmpRowAddEntVals.get(addEntityId)){
						if(filterRowIds.contains(addEntityRowId)){
							filterRow = false;
							break;
						}
					}
					if(filterRow){
						return filterRow;
					}
				}
			}
		}		
		return filterRow;
	}
	
	/**
	 * Builds a fresh input that carries only the request's selected entities and user id, so no
	 * other request settings reach the master lookup, and resolves the master definition through a
	 * plain DSTProcessor.
	 */
	public DSInstanceListData getMasterInstance(InputRSTData masterDSTData, ViewDataInputListData dstInputLD) throws VermilionNonFatalException, VermilionFatalException{
		
		ViewDataInputListData masterInputLD = null;
		DSTProcessor masterDSTProcessor = null;
		try{
			masterInputLD = new ViewDataInputListData();
			masterInputLD.setSelEntities(dstInputLD.getSelEntities());
			masterInputLD.setUserId(dstInputLD.getUserId());
			masterDSTProcessor = new DSTProcessor(this.tid,this.conn, masterInputLD);
			masterInputLD = masterDSTProcessor.getDataForInputDST(masterDSTData);
			masterDSTProcessor = null;

		}catch (Exception e) {
			if(e instanceof VermilionNonFatalException){
				LOG.info("VermilionNonFatalException. " +e.getMessage(),e);
				throw (VermilionNonFatalException)e; 
			} else{
				LOG.error("VermilionFatalException. "+ e.getMessage(),e);
				throw new VermilionFatalException("Error: FilterDSTProcessor.getMasterInstance(). ",10, e);
			}
		}
		// The cache and raw-value flags are set on the object getDataForInputDST returned, because
		// that object, not the one built above, is what reaches the cache.
		masterInputLD.setUseDGSCache(dstInputLD.getUseDGSCache());
		masterInputLD.setUseRawEntityFieldValues(dstInputLD.getUseRawEntityFieldValues());
		// This call sits outside the try, so its failures propagate without being logged or
		// wrapped here.
		return DGSCacheManager.getCachedData(this.tid, this.conn, masterInputLD);
	}
	
	/**
	 * Defaults useRawEntityFieldValues to false, whereas getProcessedData starts from true.
	 */
	public InputInstancesListData processInputs(InputRSTListData inputRSTLD, boolean useDGSCache) throws VermilionNonFatalException, VermilionFatalException {
		return this.processInputs(inputRSTLD, useDGSCache, false);
	}

	/**
	 * Resolves each input in index order by its source type: type 1 is computed through an
	 * RSTProcessor, types 2 to 4 are read through DGSCacheManager, and any other type is skipped
	 * without a result.
	 */
	public InputInstancesListData processInputs(InputRSTListData inputRSTLD, boolean useDGSCache, boolean useRawEntityFieldValues) throws VermilionNonFatalException, VermilionFatalException {
		InputInstancesListData inputInstancesLD = new InputInstancesListData();
		RSTProcessor inputRSTProcessor = null;
		int iInputCount = inputRSTLD.getSize();
		InputRSTData inputRS = null;
		DSInstanceListData dsOutputLD = null;
		this.setDSTDefn();

		for ( int i = 0; i < iInputCount; i++){
			inputRS = inputRSTLD.getInputRSTAt(i);
			int iRSType = inputRS.getInputSourceType();
			if (iRSType == 1){
				inputRSTProcessor = new RSTProcessor();
				dsOutputLD = inputRSTProcessor.configureRSTProcessor(tid, conn, inputRS.getInoutSourceID(), this.getDataForInputDST(inputRS), this.getInputListData());
				dsOutputLD.setDSTType(iRSType);
				XMLStringGenerator rstXmlGen = new XMLStringGenerator();
				rstXmlGen.generator(dsOutputLD);
				inputInstancesLD.addInstance(inputRS, dsOutputLD);
			} else if ((iRSType == 2) || (iRSType == 3 ) || (iRSType == 4)){
					try{
						ViewDataInputListData inputLD = this.getDataForInputDST(inputRS);
						inputLD.setUseDGSCache(useDGSCache);
						inputLD.setUseRawEntityFieldValues(useRawEntityFieldValues);
						dsOutputLD = DGSCacheManager.getCachedData(this.tid, this.conn, inputLD);
						// Only type 3 inputs must already have an instance; a missing XML there
						// stops processing with non-fatal code 8504, while types 2 and 4 are added
						// even without XML.
						if(inputRS.getInputSourceType() == 3 && dsOutputLD.getXML() == null){
							LOG.error("Error: Input Instance data does not exist for " + inputRS.getDSTName());
							throw new VermilionNonFatalException("Error in ExternalDSTProcessor.processInputs(). Input instance does not exist for "+inputRS.getDSTName(),8504);
						}
						inputInstancesLD.addInstance(inputRS, dsOutputLD);
						dsOutputLD = null;
					} catch(Exception e){
						if(e instanceof VermilionNonFatalException){
							LOG.info("VermilionNonFatalException. " +e.getMessage(),e);
							throw (VermilionNonFatalException)e; 
						} else {
							LOG.error("VermilionFatalException. "+ e.getMessage(),e);
							throw new VermilionFatalException("Error: ExternalDSTProcessor.processInputs(). ",10, e);
						} 
					}
			}	
		}
		return inputInstancesLD;
	}
	
	/**
	 * Collects the ids first and removes them afterwards, because removing from hmpFilMasterRows
	 * while iterating its key set would throw ConcurrentModificationException. Each stale id
	 * leaves both the instance and the map, keeping the two in step for the merge that follows.
	 */
	private void removeDeletedMasterRows(HashMap<DSRowProperty, ViewCompListData> hmpMasterRows, HashMap<String, DSRowProperty> hmpFilMasterRows, DSInstanceListData filterInstanceLD){
	/**
	 * If the row has been removed at the source and exist in the previous filter LD then remove the row.
	 */
		ArrayList<String> alRemoveRows = new ArrayList<String>();
		Iterator<String> itrFilMaster = hmpFilMasterRows.keySet().iterator();
		String strRemoveRow = null;
		while(itrFilMaster.hasNext()){
			strRemoveRow = itrFilMaster.next();
			if(!this.hasRow(hmpMasterRows, strRemoveRow)){
				alRemoveRows.add(strRemoveRow);
			}
		}
		int iRemove = alRemoveRows.size();
		for(int i = 0; i< iRemove; i++){
			filterInstanceLD.removeMasterRow(Integer.parseInt(alRemoveRows.get(i)));
			hmpFilMasterRows.remove(alRemoveRows.get(i));
		}
	}
	
	/**
	 * A linear scan comparing component ids, so pruning costs the product of the two row counts; a
	 * key that is not a numeric string throws NumberFormatException from Integer.parseInt.
	 */
	private boolean hasRow(HashMap<DSRowProperty, ViewCompListData> hmpDSValues, String strRowID){
		Iterator<DSRowProperty> itrDSRows = hmpDSValues.keySet().iterator();
		DSRowProperty rowProperty = null;
		while(itrDSRows.hasNext()){
			rowProperty = itrDSRows.next();
			if(rowProperty.getCompId() == Integer.parseInt(strRowID)){
				return true;
			}
		}
		return false;
	}
}
