/*
 * Resolves the text to substitute for an entity-name/field-name pair within a tenant (tid) and
 * keeps the list of entities a component's widget may substitute from. findByCriteria first learns
 * the field's entity and reference target. It then searches, in a fixed order, for the entity row
 * that supplies the value: component entities, repeater lists, entities referenced from those,
 * then report-instance entities. It reads the value through one of four query shapes. The private
 * lookups cache their results in instance HashMaps, so repeated calls on one instance reuse
 * earlier answers and do not see later database changes. Every SQLException is wrapped in a
 * VermilionFatalException.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.dgs.api.EntityList;
import com.tordanor.vrs.dgs.api.EntityRecord;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs.rg.biz.data.SubstitutionData;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The six maps below are the only instance state besides the connection. They are unsynchronized
 * HashMaps whose keys never include tid, so one instance is meant to serve a single tenant from a
 * single thread.
 */
public class SubstituteEntityDAO extends AbstractRelationalDAO {

	private static Log logManager = LogFactory.getLog(SubstituteEntityDAO.class);
	
	/**
	 * Key is entityName + "~" + fieldName. A miss that finds no database row is cached too, so a
	 * field absent at first lookup stays absent for the life of this instance.
	 */
	private HashMap<String, EntityFieldData> entityFieldDataMap = new HashMap<String, EntityFieldData>();
	/**
	 * Component definition id to the entity ids listed for it in TBL_COMPONENT_ENTITIES. An empty
	 * list is cached when there are none.
	 */
	private HashMap<Integer, List<Integer>> compEntityMap = new HashMap<Integer, List<Integer>>();
	/**
	 * Report instance id to the entity ids recorded for it in TBL_RG_REPORT_ENTITY_INST.
	 */
	private HashMap<Integer, List<Integer>> repEntityMap = new HashMap<Integer, List<Integer>>();
	/**
	 * Entity id to the REF_ENTITY_ID values of its fields. Because of the outer join, a field with
	 * no reference contributes 0.
	 */
	private HashMap<Integer, List<Integer>> refEntityMap = new HashMap<Integer, List<Integer>>();
	/**
	 * Key is compDefnId + "~" + entityId, for example "12~7". The value 0 is cached when no row
	 * exists.
	 */
	private HashMap<String, Integer> compEntityRowMap = new HashMap<String, Integer>();
	/**
	 * Same key shape as compEntityRowMap but built from a report instance id, and filled only by
	 * getReportInstEntityRowId.
	 */
	private HashMap<String, Integer> repEntityRowMap = new HashMap<String, Integer>();
	
	/**
	 * The connection becomes dbCon for every statement in this class. Nothing here commits or
	 * closes it.
	 */
	public SubstituteEntityDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);

	}

	/**
	 * Returns value + "~" + data type, plus "~" + display format when one is set. For example,
	 * value "Acme", type "S" and format "0.00" give "Acme~S~0.00". Returns null when the
	 * entity/field pair is unknown.
	 */
	public String findByCriteria(int tid, SubstitutionData subData) throws VermilionFatalException, VermilionNonFatalException{
		logManager.debug("Entering method findByCriteria().");
		LoggableStatement ps = null;
		ResultSet rs = null;
		String strFieldVal = null;
		int iEntityRowID = 0;
		int iMatchedEntityID = 0;
		// These hold the hops of the two-step reference chain used only by the last value branch.
		int iMulRefEntRowId = 0;
		int iMulRefEntityId = 0;
		int iMulRefEntFldId = 0;
		StringBuilder sbQry = null;
		String strReturnString = null;
		try{
			
			String strEntityName = subData.getEntityName();
			String strFieldName = subData.getFieldName();
			
			// Get entity info for the specified entity name/field combination.
			EntityFieldData fieldData = getEntityFieldData(tid, strEntityName, strFieldName);
			
			// An entity id of 0 means getEntityFieldData found no matching field row, and the
			// method returns null.
			if(fieldData.getEntityID() != 0){
				// Check if the entity is one of the component entities
				boolean bEntityExists = false;
				// Set when the match came from a repeater list. Its row id then comes from that
				// list's column 0 instead of the component tables.
				boolean bIsRptEntity = false;
				int iRptEntRowId = 0;
				EntityList secRptEntList = subData.getRptSectEntityList();
				EntityList comRptEntList = subData.getRptCompEntityList();
				// The first match wins, so the search order matters: component entities, component
				// repeater list, section repeater list, and only then entities reached by
				// reference. alEntity is the cached list itself and must not be modified.
				List<Integer> alEntity = getComponentEntityIds(tid, subData.getCompDefnID());
				for(int compEntityId : alEntity) {
					if(compEntityId == fieldData.getEntityID()) {
						iMatchedEntityID = compEntityId;
						bEntityExists = true;
						break;
					}
				}
				// check entity exists in component repeater list
				if (bEntityExists == false && comRptEntList != null) {
					// The component repeater list is searched before the section list, so an
					// entity present in both takes the component repeater's row id.
					for (int i = 0; i < comRptEntList.getEntityCount(); i++) {
						EntityRecord entityRecord = comRptEntList.getEntityRecord(i);
						int entId = entityRecord.getEntityId();
						if(entId == fieldData.getEntityID()) {
							iMatchedEntityID = entId;
							bEntityExists = true;
							bIsRptEntity = true;
							iRptEntRowId = comRptEntList.getEntityValue(i, 0); // 0 is column index where row id is there.
							break;
						}	
					}
				}
				// check entity exists in section repeater list
				if(bEntityExists == false && secRptEntList != null) {
					for (int i = 0; i < secRptEntList.getEntityCount(); i++) {
						EntityRecord entityRecord = secRptEntList.getEntityRecord(i);
						int entId = entityRecord.getEntityId();
						if(entId == fieldData.getEntityID()) {
							iMatchedEntityID = entId;
							bEntityExists = true;
							bIsRptEntity = true;
							iRptEntRowId = secRptEntList.getEntityValue(i, 0); // 0 is column index where row id is there.
							break;
						}	
					}
				}
				
				// Past this point bEntityExists becomes true only for a direct report-instance
				// match. A false value after this block means the field's entity was reached
				// through a reference, and iMatchedEntityID then names the entity that holds the
				// reference rather than the field's own entity.
				if (bEntityExists == false) {
					// Look for the field's entity among the reference entities of the component entities
					iMatchedEntityID = 0;
					int iSize = 0;
					if(alEntity != null)
						iSize = alEntity.size();
					// The break leaves only the inner loop. The iMatchedEntityID == 0 test in the
					// loop condition is what stops the outer loop after a match.
					for (int i = 0; i < iSize && iMatchedEntityID == 0; i++) {
						for(int refEntityId : getRefEntityIds(tid, alEntity.get(i))) {
							if(refEntityId == fieldData.getEntityID()) {
								iMatchedEntityID = alEntity.get(i);
								break;
							}
						}
					}
					// check reference entity of entity for parent repeater report or component
					if(iMatchedEntityID == 0 && comRptEntList != null) {
						// As above, the outer loop ends through its condition once the inner loop
						// has set iMatchedEntityID.
						for (int i = 0; i < comRptEntList.getEntityCount() && iMatchedEntityID == 0; i++) {
							EntityRecord entityRecord = comRptEntList.getEntityRecord(i);
							for(int refEntityId : getRefEntityIds(tid, entityRecord.getEntityId())) {
								if(fieldData.getEntityID() == refEntityId) {
									iMatchedEntityID = entityRecord.getEntityId();
									bIsRptEntity = true;
									iRptEntRowId = comRptEntList.getEntityValue(i, 0);
									break;
								}
							}
						}
					}
					if(iMatchedEntityID == 0 && secRptEntList != null) {
						for (int i = 0; i < secRptEntList.getEntityCount() && iMatchedEntityID == 0; i++) {
							EntityRecord entityRecord = secRptEntList.getEntityRecord(i);
							for(int refEntityId : getRefEntityIds(tid, entityRecord.getEntityId())) {
								if(fieldData.getEntityID() == refEntityId) {
									iMatchedEntityID = entityRecord.getEntityId();
									bIsRptEntity = true;
									iRptEntRowId = secRptEntList.getEntityValue(i, 0);
									break;
								}
							}
						}
					}
					// Nothing in the component or repeater context matched, so the search falls
					// back to report-instance entities.
					if (iMatchedEntityID == 0) {
						// A fresh list replaces the local reference, so the cached component list
						// is left untouched when ids are added below.
						alEntity = new ArrayList<Integer>();
						// A positive report instance id reads stored instance rows. Otherwise the
						// caller-supplied in-memory rows are used, and getReportInstEntityRows
						// must then be non-null.
						if (subData.getReportInstanceID() > 0) {
							alEntity = getRepInstEntityIds(tid, subData.getReportInstanceID());
							for(int repInstEntityId : alEntity) {
								if (repInstEntityId == fieldData.getEntityID()) {
									iMatchedEntityID = repInstEntityId;
									bEntityExists = true;
									break;
								}
							}
						} else {
							ReportEntityInstanceListData listData = subData.getReportInstEntityRows();
							// Ids are collected only up to the first match. The partial list is
							// never used after a match, because bEntityExists is then true.
							for (int i = 0; i < listData.getSize(); i++) {
								ReportEntityInstanceData entData = listData.getFieldAt(i);
								int entId = entData.getEntityID();
								alEntity.add(entId);
								if (entId == fieldData.getEntityID()) {
									iMatchedEntityID = entId;
									bEntityExists = true;
									break;
								}
							}
						}
						
						// Look for the field's entity among the reference entities of the report instance entities
						if (bEntityExists == false) {
							// Second reference pass, this time over the report-instance entities
							// gathered just above.
							iMatchedEntityID = 0;
							iSize = 0;
							if(alEntity != null)
								iSize = alEntity.size();
							for (int i = 0; i < iSize && iMatchedEntityID == 0; i++) {
								for(int refEntityId : getRefEntityIds(tid, alEntity.get(i))) {
									if(refEntityId == fieldData.getEntityID()) {
										iMatchedEntityID = alEntity.get(i);
										break;
									}
								}
							}
						}
					}
					// Row id precedence: a repeater row first, then the component's row. A
					// report-instance row is used only when the component lookup returns 0.
					if(iMatchedEntityID != 0) {
						if(bIsRptEntity) {
							iEntityRowID = iRptEntRowId;
						} else {
							int counter = 1;
							// The component row lookup runs even when the match came from the
							// report instance. A result of 0 means the component has no row for
							// that entity.
							iEntityRowID = getComponentEntityRowId(tid, subData.getCompDefnID(), iMatchedEntityID);
							if (iEntityRowID == 0) {
								if (subData.getReportInstanceID() > 0) {
									// look for report instance entity rows
									sbQry = new StringBuilder();
									sbQry.append("SELECT ENTITY_ROW_ID ");
									sbQry.append("FROM   TBL_RG_REPORT_ENTITY_INST ");
									sbQry.append("WHERE  TID = ? ");
									sbQry.append("AND    ENTITY_ID = ? ");
									sbQry.append("AND    REPORT_INSTANCE_ID = ? ");
									ps = new LoggableStatement(tid, dbCon, sbQry.toString());
									counter = 1;
									ps.setInt(counter++, tid);
									ps.setInt(counter++, iMatchedEntityID);
									ps.setInt(counter++, subData.getReportInstanceID());
									rs = ps.executeQuery();
									// If several instance rows exist for the entity, the last one
									// read wins.
									while (rs.next()) {
										iEntityRowID = rs.getInt("ENTITY_ROW_ID");
									}
									rs.close();
									rs = null;
									ps.close();
									ps = null;
								} else {
									ReportEntityInstanceListData listData = subData.getReportInstEntityRows();
									// In-memory rows are scanned in order, and the first with the
									// matched entity id supplies the row id.
									for (int i = 0; i < listData.getSize(); i++) {
										ReportEntityInstanceData entData = listData.getFieldAt(i);
										if (entData.getEntityID() == iMatchedEntityID) {
											iEntityRowID = entData.getEntityRowID();
											break;
										}
									}
								}
							}
						}
					}
					
				} 
				else {
					// Direct match: the row id comes from the repeater list or from the component
					// entities table.
					if(bIsRptEntity)
						iEntityRowID = iRptEntRowId;
					else {
						iEntityRowID = getComponentEntityRowId(tid, subData.getCompDefnID(), fieldData.getEntityID());
					}
				}
		
				
				// The four branches below split on two questions: whether the field is itself a
				// reference (ref entity id non-zero), and whether its entity was matched directly.
				// This first branch reads the field's own stored value from the matched row.
				if(fieldData.getReferenceEntityID() == 0  && bEntityExists == true){
					sbQry = new StringBuilder();
					sbQry.append("SELECT VALUE_UN ");
					sbQry.append("FROM   TBL_ENTITY_FIELD_VALUE ");
					sbQry.append("WHERE  TID = ? ");
					sbQry.append("AND    ENTITY_FIELD_ID = ? ");
					sbQry.append("AND    ENTITY_ROW_ID = ? ");
					sbQry.append("AND    ENTITY_ID = ? ");
					
					ps = new LoggableStatement(tid, dbCon, sbQry.toString());
					int counter = 1;
					ps.setInt(counter++, tid);
					ps.setInt(counter++, fieldData.getFieldId());
					ps.setInt(counter++, iEntityRowID);
					ps.setInt(counter++, fieldData.getEntityID());
					rs = ps.executeQuery();
					
					while(rs.next()){
						strFieldVal = VRMUtility.convertClobToString(rs.getClob("VALUE_UN"));
						// A stored empty value becomes a single space. The result is then non-null
						// and still gets its type suffix, whereas a missing row leaves strFieldVal
						// null.
						if(strFieldVal.equals("")) {
							strFieldVal = " ";
						}
					}
					rs.close();
					rs = null;
					ps.close();
					ps = null;
				} 
				else if(fieldData.getReferenceEntityID() != 0 && bEntityExists == true){
					sbQry = new StringBuilder();
					sbQry.append("SELECT REFV.VALUE_UN ");
					sbQry.append("FROM   TBL_ENTITY_FIELD EF, ");
					sbQry.append("       TBL_ENTITY_FIELD_VALUE EFV, ");
					sbQry.append("\t     TBL_ENTITY_FIELD_VALUE REFV ");
					sbQry.append("WHERE  EF.TID = ? ");
					sbQry.append("AND    EFV.TID = ? ");
					sbQry.append("AND    REFV.TID = ? ");
					sbQry.append("AND    EFV.ENTITY_ID = ? ");
					sbQry.append("AND    EFV.ENTITY_ROW_ID = ? ");
					sbQry.append("AND    REFV.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ");
					// Only fields flagged as key qualify. If the referenced entity has several key
					// fields, the last row read wins.
					sbQry.append("AND    EF.IS_KEY_FG <> 0 ");
					sbQry.append("AND    REFV.ENTITY_ID = ? ");
					sbQry.append("AND    REFV.ENTITY_ROW_ID = EFV.REF_ENTITY_ROW_ID ");
					sbQry.append("AND    REFV.ENTITY_ID = EFV.REF_ENTITY_ID ");
					
					ps = new LoggableStatement(tid, dbCon, sbQry.toString());
					int counter = 1;
					ps.setInt(counter++, tid);
					ps.setInt(counter++, tid);
					ps.setInt(counter++, tid);
					ps.setInt(counter++, fieldData.getEntityID());
					ps.setInt(counter++, iEntityRowID);
					ps.setInt(counter++, fieldData.getReferenceEntityID());
					rs = ps.executeQuery();
					
					while(rs.next()){
						strFieldVal = VRMUtility.convertClobToString(rs.getClob("VALUE_UN"));
					}
					if (strFieldVal == null) {
						strFieldVal = "";
					}
					rs.close();
					rs = null;
					ps.close();
					ps = null;
				}
				else if(fieldData.getReferenceEntityID() == 0  && bEntityExists == false){
					sbQry = new StringBuilder();
					sbQry.append("SELECT REFV.VALUE_UN ");
					sbQry.append("FROM   TBL_ENTITY_FIELD EF, ");
					sbQry.append("       TBL_ENTITY_FIELD_VALUE EFV, ");
					sbQry.append("\t     TBL_ENTITY_FIELD_VALUE REFV ");
					sbQry.append("WHERE  EF.TID = ? ");
					sbQry.append("AND    EFV.TID = ? ");
					sbQry.append("AND    REFV.TID = ? ");
					sbQry.append("AND    EFV.ENTITY_ID = ? ");
					sbQry.append("AND    EFV.ENTITY_ROW_ID = ? ");
					sbQry.append("AND    REFV.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ");
					// The field is matched by FIELD_NM rather than by field id. EFV is not limited
					// to one field, so any value in the holding row that references this entity
					// can lead here.
					sbQry.append("AND    EF.FIELD_NM = ? ");
					sbQry.append("AND    REFV.ENTITY_ID = ? ");
					sbQry.append("AND    REFV.ENTITY_ROW_ID = EFV.REF_ENTITY_ROW_ID ");
					sbQry.append("AND    REFV.ENTITY_ID = EFV.REF_ENTITY_ID ");
					
					ps = new LoggableStatement(tid, dbCon, sbQry.toString());
					int counter = 1;
					ps.setInt(counter++, tid);
					ps.setInt(counter++, tid);
					ps.setInt(counter++, tid);
					ps.setInt(counter++, iMatchedEntityID);
					ps.setInt(counter++, iEntityRowID);
					ps.setString(counter++, subData.getFieldName());
					ps.setInt(counter++, fieldData.getEntityID());
					rs = ps.executeQuery();
					
					while(rs.next()){
						strFieldVal = VRMUtility.convertClobToString(rs.getClob("VALUE_UN"));
					}
					if (strFieldVal == null) {
						strFieldVal = "";
					}
					rs.close();
					rs = null;
					ps.close();
					ps = null;
				}
				else if(fieldData.getReferenceEntityID() != 0  && bEntityExists == false){
					sbQry = new StringBuilder();
					sbQry.append("SELECT EFV.REF_ENTITY_ROW_ID ");
					sbQry.append("FROM   TBL_ENTITY_FIELD_VALUE EFV, ");
					sbQry.append("\t     TBL_ENTITY REFENT ");
					sbQry.append("WHERE  EFV.TID = ? ");
					sbQry.append("AND    REFENT.TID = ? ");
					sbQry.append("AND    EFV.ENTITY_ID = ? ");
					sbQry.append("AND    EFV.ENTITY_ROW_ID = ? ");
					sbQry.append("AND    EFV.REF_ENTITY_ID = REFENT.ENTITY_ID ");
					sbQry.append("AND    REFENT.ENTITY_NM = ? ");
					
					ps = new LoggableStatement(tid, dbCon, sbQry.toString());
					int counter = 1;
					ps.setInt(counter++, tid);
					ps.setInt(counter++, tid);
					ps.setInt(counter++, iMatchedEntityID);
					ps.setInt(counter++, iEntityRowID);
					ps.setString(counter++, subData.getEntityName());
					rs = ps.executeQuery();
					
					// With no row, iMulRefEntRowId stays 0 and the next two queries find nothing,
					// so strFieldVal stays null.
					while(rs.next()){
						iMulRefEntRowId = rs.getInt("REF_ENTITY_ROW_ID");
					}
					rs.close();
					rs = null;
					ps.close();
					ps = null;
					
					sbQry = new StringBuilder();
					sbQry.append("SELECT EFV.REF_ENTITY_ID, ");
					sbQry.append("       EFV.REF_ENTITY_FIELD_ID, ");
					sbQry.append("       EFV.REF_ENTITY_ROW_ID ");
					sbQry.append("FROM   TBL_ENTITY_FIELD_VALUE EFV ");
					sbQry.append("WHERE  EFV.TID = ? ");
					sbQry.append("AND    EFV.ENTITY_ROW_ID = ? ");
					sbQry.append("AND    EFV.ENTITY_FIELD_ID = ? ");
					sbQry.append("AND    EFV.ENTITY_ID = ? ");
					
					ps = new LoggableStatement(tid, dbCon, sbQry.toString());
					counter = 1;
					ps.setInt(counter++, tid);
					// iMulRefEntRowId is reused. It is the input row id here and is overwritten by
					// the target row id read from this query.
					ps.setInt(counter++, iMulRefEntRowId);
					ps.setInt(counter++, fieldData.getFieldId());
					ps.setInt(counter++, fieldData.getEntityID());
					rs = ps.executeQuery();
					
					while(rs.next()){
						iMulRefEntityId = rs.getInt("REF_ENTITY_ID");
						iMulRefEntFldId = rs.getInt("REF_ENTITY_FIELD_ID");
						iMulRefEntRowId = rs.getInt("REF_ENTITY_ROW_ID");
					}
					rs.close();
					rs = null;
					ps.close();
					ps = null;
					
					sbQry = new StringBuilder();
					sbQry.append("SELECT EFV.VALUE_UN ");
					sbQry.append("FROM   TBL_ENTITY_FIELD_VALUE EFV ");
					sbQry.append("WHERE  EFV.TID = ? ");
					sbQry.append("AND    EFV.ENTITY_ID = ? ");
					sbQry.append("AND    EFV.ENTITY_FIELD_ID = ? ");
					sbQry.append("AND    EFV.ENTITY_ROW_ID = ? ");
					
					ps = new LoggableStatement(tid, dbCon, sbQry.toString());
					counter = 1;
					ps.setInt(counter++, tid);
					ps.setInt(counter++, iMulRefEntityId);
					ps.setInt(counter++, iMulRefEntFldId);
					ps.setInt(counter++, iMulRefEntRowId);
					rs = ps.executeQuery();
					
					while(rs.next()){
						strFieldVal = VRMUtility.convertClobToString(rs.getClob("VALUE_UN"));
					}
					rs.close();
					rs = null;
					ps.close();
					ps = null;
				} 
				
				// For entities not matched directly, a lookup by entity name among entities whose
				// PRIMARY_ENTITY_FG is 4 runs last. If it finds a row, its value replaces whatever
				// the branches above produced, even when that value is null.
				if (bEntityExists == false) {
					// -1 marks "not read". Only positive ids pass the check before the reference
					// is followed.
					int refEntityId = -1;
					int refEntityFieldId = -1;
					int refEntityRowId = -1;
					boolean isRecordPresent = false;
					
					sbQry = new StringBuilder();
					sbQry.append("SELECT EV.VALUE_UN, EV.REF_ENTITY_ID, EV.REF_ENTITY_FIELD_ID, EV.REF_ENTITY_ROW_ID ");
					sbQry.append("FROM TBL_ENTITY EN, TBL_ENTITY_FIELD EF, TBL_ENTITY_FIELD_VALUE EV ");
					sbQry.append("WHERE EN.TID = ? ");
					sbQry.append("AND EN.ENTITY_NM = ? ");
					sbQry.append("AND EN.PRIMARY_ENTITY_FG = 4 ");
					sbQry.append("AND EF.TID = ? ");
					sbQry.append("AND EF.ENTITY_ID = EN.ENTITY_ID ");
					sbQry.append("AND EF.FIELD_NM = ? ");
					sbQry.append("AND EV.TID = ? ");
					sbQry.append("AND EV.ENTITY_ID = EF.ENTITY_ID ");
					sbQry.append("AND EV.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ");
					
					ps = new LoggableStatement(tid, dbCon, sbQry.toString());
					int counter = 1;
					ps.setInt(counter++, tid);
					ps.setString(counter++, subData.getEntityName());
					ps.setInt(counter++, tid);
					ps.setString(counter++, subData.getFieldName());
					ps.setInt(counter++, tid);
					rs = ps.executeQuery();
					
					// Only the first row is used. The query has no ORDER BY, so which row comes
					// first is up to the database when several match.
					if (rs.next()) {
						strFieldVal = VRMUtility.convertClobToString(rs.getClob("VALUE_UN"));
						refEntityId = rs.getInt("REF_ENTITY_ID");
						refEntityFieldId = rs.getInt("REF_ENTITY_FIELD_ID"); 
						refEntityRowId = rs.getInt("REF_ENTITY_ROW_ID");
						isRecordPresent = true;
					} 
					rs.close();
					ps.close();
					
					// A blank value with a complete reference triple is replaced by the value that
					// triple points to.
					if (isRecordPresent && (strFieldVal == null || strFieldVal.trim().equals(""))) {
						if (refEntityId > 0 && refEntityFieldId > 0 && refEntityRowId > 0) {
							sbQry = new StringBuilder();
							sbQry.append("SELECT EV.VALUE_UN FROM TBL_ENTITY_FIELD_VALUE EV ");
							sbQry.append("WHERE EV.TID = ? ");
							sbQry.append("AND EV.ENTITY_ID = ? ");
							sbQry.append("AND EV.ENTITY_FIELD_ID = ? ");
							sbQry.append("AND EV.ENTITY_ROW_ID = ? ");
							
							ps = new LoggableStatement(tid, dbCon, sbQry.toString());
							counter = 1;
							ps.setInt(counter++, tid);
							ps.setInt(counter++, refEntityId);
							ps.setInt(counter++, refEntityFieldId);
							ps.setInt(counter++, refEntityRowId);
							rs = ps.executeQuery();
							
							if (rs.next()) {
								strFieldVal = VRMUtility.convertClobToString(rs.getClob("VALUE_UN"));
							} 
							rs.close();
							ps.close();
						}
					}
				}
				strReturnString = strFieldVal;
				if(strFieldVal != null){
					strReturnString = strReturnString + "~" + fieldData.getDataType();
				}
				// The literal text "null" counts as no format. A format is appended only when a
				// value was found, so a missing value still returns null.
				if(strFieldVal != null && fieldData.getDisplayFormat() != null && !fieldData.getDisplayFormat().equals("null")){
					strReturnString = strReturnString + "~" + fieldData.getDisplayFormat();
				}
			} else {
				strReturnString = null;
			}
		}catch(SQLException e){
			logManager.error(VRMUtility.getTenancyPrefix(tid) +  "SQLError in SubstituteEntityDAO.findByCriteria()" + e.getMessage(),e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +  "SQL Error in SubsttuteEntityDAO.findByCriteria(). " + "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), 307);
		}catch(IOException e){
			logManager.error(VRMUtility.getTenancyPrefix(tid) +  "IOException in SubstituteEntityDAO.findByCriteria()",e);
			e.fillInStackTrace();
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +  "IOException in SubstituteEntityDAO.findByCriteria()", 10, e);
		}finally {
			// These closes run only for a statement still open when an exception interrupted the
			// method. The normal paths set rs and ps to null right after closing them.
			if (rs != null)  try { rs.close();	} catch (SQLException se) {}
			if (ps != null)  try { ps.close();	} catch (SQLException se) {}
		}
		return strReturnString;
	}
	
	/**
	 * Returns the entity ids registered for the widget of this component's style definition, in
	 * row order. The list is empty when none are registered. The result is read fresh on every
	 * call and is not cached.
	 */
	public List<Integer> getComponentSubstitutionEntities(int tid, int compDefnId) throws VermilionFatalException, VermilionNonFatalException{
		LoggableStatement ps = null;
		ResultSet rs = null;
		ArrayList<Integer> entityIds = new ArrayList<Integer>();
		try {
			
			StringBuilder sbQry = new StringBuilder();
			sbQry.append("SELECT SE.ENTITY_ID ");
			sbQry.append("FROM   TBL_SUBSTITUTION_ENTITIES SE, ");
			sbQry.append("       TBL_STYLE_DEFINITION SD, ");
			sbQry.append("\t     TBL_COMPONENT_DEFINITION CD ");
			sbQry.append("WHERE  SE.TID = ? ");
			sbQry.append("AND    SD.TID = ? ");
			sbQry.append("AND    CD.TID = ? ");
			sbQry.append("AND    CD.COMP_DEFINITION_ID = ? ");
			// The join runs component definition to style definition by style id, then to
			// substitution entities by widget id.
			sbQry.append("AND    SD.STYLE_DEFINITION_ID = CD.STYLE_DEFINITION_ID ");
			sbQry.append("AND    SE.WIDGET_ID = SD.WIDGET_ID");
			
			ps = new LoggableStatement(tid, dbCon, sbQry.toString());
			int counter = 1;
			ps.setInt(counter++, tid);
			ps.setInt(counter++, tid);
			ps.setInt(counter++, tid);
			ps.setInt(counter++, compDefnId);
			rs = ps.executeQuery();
			
			while(rs.next()) {
				entityIds.add(rs.getInt("ENTITY_ID"));
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;
			
		} catch(SQLException e){
			logManager.error(VRMUtility.getTenancyPrefix(tid) +  "SQLError in SubstituteEntityDAO.getComponentSubstitutionEntities()" + e.getMessage(),e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +  "SQL Error in SubsttuteEntityDAO.getComponentSubstitutionEntities(). " + "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), 307);
		} finally {
			if (rs != null)  try { rs.close();	} catch (SQLException se) {}
			if (ps != null)  try { ps.close();	} catch (SQLException se) {}
		}
		return entityIds;
	}

	/**
	 * Cache-first lookup of the field's ids, data type, display format and reference target. When
	 * no row matches, the new object is cached with none of its setters called.
	 */
	private EntityFieldData getEntityFieldData(int tid, String entityName, String entityFieldName) 
			throws SQLException 
	{
		String key = entityName + "~" + entityFieldName;
		EntityFieldData fieldData = entityFieldDataMap.get(key);
		if (fieldData == null) {
			fieldData = new EntityFieldData();
			LoggableStatement ps = null;
			ResultSet rs = null;
			try {
				StringBuilder sbQry = new StringBuilder();
				sbQry.append("SELECT EF.ENTITY_FIELD_ID, ");
				sbQry.append("       EF.ENTITY_ID, ");
				sbQry.append("       EF.DATA_TYPE_CD, ");
				sbQry.append("       EF.DISPLAY_FORMAT_NM, ");
				sbQry.append("       RE.REF_ENTITY_ID ");
				sbQry.append("FROM   TBL_ENTITY E, ");
				sbQry.append("       TBL_ENTITY_FIELD EF ");
				// The outer join keeps fields that reference nothing. REF_ENTITY_ID is then NULL,
				// and getInt turns it into 0, which findByCriteria treats as "not a reference
				// field".
				sbQry.append("\t         LEFT OUTER JOIN TBL_ENTITY_FLD_REF_ENTITY RE ");
				sbQry.append("               ON  RE.TID = ? ");
				sbQry.append("               AND RE.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ");
				sbQry.append("WHERE  E.TID = ? ");
				sbQry.append("AND    EF.TID = ? ");
				sbQry.append("AND    E.ENTITY_NM = ? ");
				sbQry.append("AND    EF.ENTITY_ID = E.ENTITY_ID ");
				sbQry.append("AND    EF.FIELD_NM = ? ");
				
				ps = new LoggableStatement(tid, dbCon, sbQry.toString());
				int counter = 1;
				ps.setInt(counter++, tid);
				ps.setInt(counter++, tid);
				ps.setInt(counter++, tid);
				ps.setString(counter++, entityName);
				ps.setString(counter++, entityFieldName);
				// Only the first row is read. A field with several reference rows keeps just the
				// first one returned.
				ps.setFetchSize(1);
				rs = ps.executeQuery();
				if(rs.next()){
					fieldData.setEntityID(rs.getInt("ENTITY_ID"));				
					fieldData.setFieldId(rs.getInt("ENTITY_FIELD_ID"));
					fieldData.setDataType(emptyStringToNull(rs.getString("DATA_TYPE_CD")));
					fieldData.setDisplayFormat(emptyStringToNull(rs.getString("DISPLAY_FORMAT_NM")));
					fieldData.setReferenceEntityID(rs.getInt("REF_ENTITY_ID"));
				}		
			} finally {
				if (rs != null)  try { rs.close();	} catch (SQLException se) {}
				if (ps != null)  try { ps.close();	} catch (SQLException se) {}
			}
			
			// The entry is stored even when no row was found, so later calls skip the query.
			entityFieldDataMap.put(key, fieldData);
			logManager.debug("Looking up entity field data");
		} else {
			logManager.debug("Using cached entity field data");
		}
		return fieldData;
	}
	
	/**
	 * Returns the cached list itself, built on first request for each compDefnId. Callers must not
	 * modify it.
	 */
	private List<Integer> getComponentEntityIds(int tid, int compDefnId) 
			throws SQLException 
	{
		List<Integer> entityIds = compEntityMap.get(compDefnId);
		if (entityIds == null) {
			entityIds = new ArrayList<Integer>();
			LoggableStatement ps = null;
			ResultSet rs = null;
			try {
				StringBuilder sbQry = new StringBuilder();
				sbQry.append("SELECT ENTITY_ID ");
				sbQry.append("FROM   TBL_COMPONENT_ENTITIES ");
				sbQry.append("WHERE  TID = ? ");
				sbQry.append("AND    COMP_DEFINITION_ID = ? ");
				ps = new LoggableStatement(tid, dbCon, sbQry.toString());
				int counter = 1;
				ps.setInt(counter++, tid);
				ps.setInt(counter++, compDefnId);
				
				rs = ps.executeQuery();
				while(rs.next()){
					int entId = rs.getInt("ENTITY_ID");
					entityIds.add(entId);
				}
			} finally {
				if (rs != null)  try { rs.close();	} catch (SQLException se) {}
				if (ps != null)  try { ps.close();	} catch (SQLException se) {}
			}
			
			compEntityMap.put(compDefnId, entityIds);
			logManager.debug("Looking up component entity");
		} else {
			logManager.debug("Using cached component entity");
		}
		
		return entityIds;
	}
	
	/**
	 * Same caching pattern as getComponentEntityIds, keyed by report instance id. The returned
	 * list is shared with the cache.
	 */
	private List<Integer> getRepInstEntityIds(int tid, int repInstId) 
			throws SQLException 
	{
		List<Integer> entityIds = repEntityMap.get(repInstId);
		if (entityIds == null) {
			entityIds = new ArrayList<Integer>();
			LoggableStatement ps = null;
			ResultSet rs = null;
			try {
				StringBuilder sbQry = new StringBuilder();
				sbQry.append("SELECT ENTITY_ID ");
				sbQry.append("FROM   TBL_RG_REPORT_ENTITY_INST ");
				sbQry.append("WHERE  TID = ? ");
				sbQry.append("AND    REPORT_INSTANCE_ID = ? ");
				ps = new LoggableStatement(tid, dbCon, sbQry.toString());
				int counter = 1;
				ps.setInt(counter++, tid);
				ps.setInt(counter++, repInstId);
				
				rs = ps.executeQuery();
				while(rs.next()){
					int entId = rs.getInt("ENTITY_ID");
					entityIds.add(entId);
				}
			} finally {
				if (rs != null)  try { rs.close();	} catch (SQLException se) {}
				if (ps != null)  try { ps.close();	} catch (SQLException se) {}
			}
			
			repEntityMap.put(repInstId, entityIds);
			logManager.debug("Looking up report instance entity");
		} else {
			logManager.debug("Using cached report instance entity");
		}
		
		return entityIds;
	}
	
	/**
	 * DISTINCT over (REF_ENTITY_ID, ENTITY_ID) with ENTITY_ID fixed yields each referenced id
	 * once. It includes 0 when any field has no reference, which never matches because
	 * findByCriteria searches only for non-zero entity ids.
	 */
	public List<Integer> getRefEntityIds(int tid, int entityId) 
			throws SQLException 
	{
		List<Integer> refEntityIds = refEntityMap.get(entityId);
		if (refEntityIds == null) {
			refEntityIds = new ArrayList<Integer>();
			LoggableStatement ps = null;
			ResultSet rs = null;
			try {
				StringBuilder sbQry = new StringBuilder();
				sbQry.append("SELECT DISTINCT RE.REF_ENTITY_ID, ");
				sbQry.append("       EF.ENTITY_ID ");
				sbQry.append("FROM   TBL_ENTITY_FIELD EF  ");
				sbQry.append("           LEFT OUTER JOIN TBL_ENTITY_FLD_REF_ENTITY RE ");
				sbQry.append("               ON  RE.TID = ? ");
				sbQry.append("               AND RE.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ");
				sbQry.append("WHERE  EF.TID = ? ");
				sbQry.append("AND    EF.ENTITY_ID = ?");
				
				ps = new LoggableStatement(tid, dbCon, sbQry.toString());
				int counter = 1;
				ps.setInt(counter++, tid);
				ps.setInt(counter++, tid);
				ps.setInt(counter++, entityId);
				
				rs = ps.executeQuery();
				while(rs.next()){
					int entId = rs.getInt("REF_ENTITY_ID");
					refEntityIds.add(entId);
				}
			} finally {
				if (rs != null)  try { rs.close();	} catch (SQLException se) {}
				if (ps != null)  try { ps.close();	} catch (SQLException se) {}
			}
			
			refEntityMap.put(entityId, refEntityIds);
			logManager.debug("Looking up ref entity");
		} else {
			logManager.debug("Using cached ref entity");
		}
		return refEntityIds;
	}
	
	/**
	 * Cached row id of an entity in a component. The first row wins, and 0 is returned and cached
	 * when there is none.
	 */
	private int getComponentEntityRowId(int tid, int compDefnId, int entityId) 
			throws SQLException 
	{
		String key = compDefnId + "~" + entityId;
		int entityRowId = 0;
		Integer entityRowIdObj = compEntityRowMap.get(key);
		if (entityRowIdObj == null) {
			LoggableStatement ps = null;
			ResultSet rs = null;
			try {
				StringBuilder sbQry = new StringBuilder();
				sbQry.append("SELECT ENTITY_ROW_ID ");
				sbQry.append("FROM   TBL_COMPONENT_ENTITIES ");
				sbQry.append("WHERE  TID = ? ");
				sbQry.append("AND    COMP_DEFINITION_ID = ? ");
				sbQry.append("AND    ENTITY_ID = ? ");
				ps = new LoggableStatement(tid, dbCon, sbQry.toString());
				int counter = 1;
				ps.setInt(counter++, tid);
				ps.setInt(counter++, compDefnId);
				ps.setInt(counter++, entityId);
				ps.setFetchSize(1);
				rs = ps.executeQuery();
				if(rs.next()){
					entityRowId = rs.getInt("ENTITY_ROW_ID");
				}
			} finally {
				if (rs != null)  try { rs.close();	} catch (SQLException se) {}
				if (ps != null)  try { ps.close();	} catch (SQLException se) {}
			}
			compEntityRowMap.put(key, entityRowId);
			logManager.debug("Looking up component entity row");
		} else {
			logManager.debug("Using cached component entity row");
			entityRowId = entityRowIdObj;
		}
		return entityRowId;
	}
	
	/**
	 * Cached row id of an entity in a stored report instance. The first row wins, and 0 is cached
	 * when there is none.
	 */
	private int getReportInstEntityRowId(int tid, int repInstnId, int entityId) 
			throws SQLException 
	{
		String key = repInstnId + "~" + entityId;
		int entityRowId = 0;
		Integer entityRowIdObj = repEntityRowMap.get(key);
		if (entityRowIdObj == null) {
			LoggableStatement ps = null;
			ResultSet rs = null;
			
			try {
				StringBuilder sbQry = new StringBuilder();
				sbQry.append("SELECT ENTITY_ROW_ID ");
				sbQry.append("FROM   TBL_RG_REPORT_ENTITY_INST ");
				sbQry.append("WHERE  TID = ? ");
				sbQry.append("AND    REPORT_INSTANCE_ID = ? ");
				sbQry.append("AND    ENTITY_ID = ? ");
				ps = new LoggableStatement(tid, dbCon, sbQry.toString());
				int counter = 1;
				ps.setInt(counter++, tid);
				ps.setInt(counter++, repInstnId);
				ps.setInt(counter++, entityId);
				ps.setFetchSize(1);
				rs = ps.executeQuery();
				if(rs.next()){
					entityRowId = rs.getInt("ENTITY_ROW_ID");
				}
			} finally {
				if (rs != null)  try { rs.close();	} catch (SQLException se) {}
				if (ps != null)  try { ps.close();	} catch (SQLException se) {}
			}
			
			repEntityRowMap.put(key, entityRowId);
			logManager.debug("Looking up report entity row");
		} else {
			logManager.debug("Using cached report entity row");
			entityRowId = entityRowIdObj;
		}
		
		return entityRowId;
	}
	
	/**
	 * Replaces the widget's substitution entities with exactly entityIds. It finds the widget
	 * through the component's style, deletes the old rows, then inserts one row per id. An empty
	 * list leaves the widget with none, and no commit is issued here.
	 */
	public void createSubstitutionEntities(int tid, int compDefnId, List<Integer> entityIds) 
			throws VermilionNonFatalException, VermilionFatalException{
		LoggableStatement ps = null;
		ResultSet rs = null;
		int widgetId = 0;
		try {
			StringBuilder sbQry = new StringBuilder();
			sbQry.append("SELECT SD.WIDGET_ID ");
			sbQry.append("FROM   TBL_STYLE_DEFINITION SD, ");
			sbQry.append("       TBL_COMPONENT_DEFINITION CD ");
			sbQry.append("WHERE  SD.TID = ? ");
			sbQry.append("AND    CD.TID = ? ");
			sbQry.append("AND    SD.STYLE_DEFINITION_ID = CD.STYLE_DEFINITION_ID ");
			sbQry.append("AND    CD.COMP_DEFINITION_ID = ?");
			
			ps = new LoggableStatement(tid, dbCon, sbQry.toString());
			int counter = 1;
			ps.setInt(counter++, tid);
			ps.setInt(counter++, tid);
			ps.setInt(counter++, compDefnId);
			ps.setFetchSize(1);
			
			rs = ps.executeQuery();
			
			// If the component has no style row, widgetId stays 0, and the delete and inserts
			// below run against widget 0.
			if(rs.next()){
				widgetId = rs.getInt("WIDGET_ID");
			}
			
			rs.close();
			rs = null;
			ps.close();
			ps = null;
			
			sbQry = new StringBuilder();
			sbQry.append("DELETE FROM TBL_SUBSTITUTION_ENTITIES ");
			sbQry.append("WHERE  TID = ? ");
			sbQry.append("AND    WIDGET_ID = ?");
			
			ps = new LoggableStatement(tid, dbCon, sbQry.toString());
			counter = 1;
			ps.setInt(counter++, tid);
			ps.setInt(counter++, widgetId);
			
			// The delete must come before the inserts so the stored set ends up equal to entityIds
			// rather than a union with the old rows.
			ps.executeUpdate();
			
			ps.close();
			ps = null;
			
			sbQry = new StringBuilder();
			sbQry.append("INSERT INTO TBL_SUBSTITUTION_ENTITIES (");
			sbQry.append("    TID, ");
			sbQry.append("    WIDGET_ID, ");
			sbQry.append("    ENTITY_ID) ");
			sbQry.append("VALUES (?,?,?)");
			
			ps = new LoggableStatement(tid, dbCon, sbQry.toString());
			
			// One prepared statement is reused, with all parameters reset for each id. Duplicate
			// ids in the list are each inserted.
			for (int entityId : entityIds) {
				counter = 1;
				ps.setInt(counter++, tid);
				ps.setInt(counter++, widgetId);
				ps.setInt(counter++, entityId);
				ps.executeUpdate();
			}
			ps.close();
			ps = null;
			
		}catch(java.sql.SQLException e){
			logManager.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: createByCriteria() method of SubstituteEntityDAO. ERROR: " + e.getMessage() + "SQL STATE: " + e.getSQLState() + " CODE: [" + e.getErrorCode() + "]");
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +  "SQLException in: createByCriteria() method of SubstituteEntityDAO. ERROR: " + e.getMessage() + "SQL STATE: " + e.getSQLState() + " CODE: [" + e.getErrorCode() + "]", 307);
		}finally {
			if (rs != null)  try { rs.close();	} catch (SQLException se) {}
			if (ps != null)  try { ps.close();	} catch (SQLException se) {}
		}
	}
	
	/**
	 * Returns the entity id owning the named field, or 0 when none matches. It queries every time
	 * and does not touch entityFieldDataMap.
	 */
	public int getEntityId(int tid, String entityName, String entityFieldName) throws VermilionFatalException, VermilionNonFatalException{
		LoggableStatement ps = null;
		ResultSet rs = null;
		int entityId = 0;
		try {
			
			StringBuilder sbQry = new StringBuilder();
			sbQry.append("SELECT E.ENTITY_ID ");
			sbQry.append("FROM   TBL_ENTITY E, ");
			sbQry.append("       TBL_ENTITY_FIELD EF ");
			sbQry.append("WHERE  E.TID = ? ");
			sbQry.append("AND    EF.TID = ? ");
			sbQry.append("AND    E.ENTITY_NM = ? ");
			sbQry.append("AND    EF.ENTITY_ID = E.ENTITY_ID ");
			sbQry.append("AND    EF.FIELD_NM = ? ");
			
			ps = new LoggableStatement(tid, dbCon, sbQry.toString());
			int counter = 1;
			ps.setInt(counter++, tid);
			ps.setInt(counter++, tid);
			ps.setString(counter++, entityName);
			ps.setString(counter++, entityFieldName);
			ps.setFetchSize(1);
			
			rs = ps.executeQuery();
			
			if(rs.next()){
				entityId = rs.getInt("ENTITY_ID");
			}
			
			rs.close();
			rs = null;
			ps.close();
			ps = null;
		}catch(SQLException e){
			logManager.error(VRMUtility.getTenancyPrefix(tid) +  "SQLError in SubstituteEntityDAO.getEntityId()" + e.getMessage(),e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +  "SQL Error in SubsttuteEntityDAO.getEntityId(). " + "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), 307);
		} finally {
			if (rs != null)  try { rs.close();	} catch (SQLException se) {}
			if (ps != null)  try { ps.close();	} catch (SQLException se) {}
		}
		return entityId;
	}
	
	/**
	 * Maps each entity whose PRIMARY_ENTITY_FG is 4 to one of its row ids. When an entity has
	 * several rows, put keeps the last one read.
	 */
	public HashMap<Integer, Integer> getGlobalEntityRowIds(int tid) throws VermilionFatalException, VermilionNonFatalException{
		LoggableStatement ps = null;
		ResultSet rs = null;
		HashMap<Integer, Integer> globalEntValMap = new HashMap<Integer, Integer>();
		try {
			
			StringBuilder sbQry = new StringBuilder();
			sbQry.append("SELECT G.ENTITY_ID, GR.ENTITY_ROW_ID ");
			sbQry.append("FROM   TBL_ENTITY G, TBL_ENTITY_ROW GR ");
			sbQry.append("WHERE  G.TID = ? ");
			sbQry.append("AND    GR.TID = ? ");
			sbQry.append("AND    G.PRIMARY_ENTITY_FG = 4 ");
			sbQry.append("AND    GR.ENTITY_ID = G.ENTITY_ID ");
			
			ps = new LoggableStatement(tid, dbCon, sbQry.toString());
			int counter = 1;
			ps.setInt(counter++, tid);
			ps.setInt(counter++, tid);
			
			rs = ps.executeQuery();
			
			while(rs.next()){
				int entityId = rs.getInt("ENTITY_ID");
				int entityRowId = rs.getInt("ENTITY_ROW_ID");
				// Non-positive ids are skipped, so the map never holds 0 for an entity or a row.
				if (entityId > 0 && entityRowId > 0) {
					globalEntValMap.put(entityId, entityRowId);
				}
			}
			
			rs.close();
			rs = null;
			ps.close();
			ps = null;
		}catch(SQLException e){
			logManager.error(VRMUtility.getTenancyPrefix(tid) +  "SQLError in SubstituteEntityDAO.getEntityId()" + e.getMessage(),e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +  "SQL Error in SubsttuteEntityDAO.getEntityId(). " + "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), 307);
		} finally {
			if (rs != null)  try { rs.close();	} catch (SQLException se) {}
			if (ps != null)  try { ps.close();	} catch (SQLException se) {}
		}
		return globalEntValMap;
	}

}
