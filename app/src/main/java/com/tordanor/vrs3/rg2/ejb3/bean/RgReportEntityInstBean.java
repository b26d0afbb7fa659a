/*
 * Reads and writes the links between a report instance and its entities, using the entityManager
 * inherited from VRSBean. Reads go through RgReportEntityInstQuery and come back in one of two
 * shapes: a flat list of entity, field and value DTOs, or a map of link DTOs keyed by entity id.
 * Writes go the other way: each DTO is converted to an RgReportEntityInst, given update details
 * and persisted. The bean keeps no state between calls except the injected entity manager and the
 * logger.
 */
package com.tordanor.vrs3.rg2.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.core.ejb3.entity.Entity;
import com.tordanor.vrs3.core.ejb3.entity.EntityField;
import com.tordanor.vrs3.core.ejb3.entity.EntityFieldValue;
import com.tordanor.vrs3.rg2.ejb3.db.RgReportEntityInstQuery;
import com.tordanor.vrs3.rg2.ejb3.dto.EntityValueCompositeDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportEntityInstDTO;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportEntityInst;
import com.tordanor.vrs3.rg2.ejb3.service.RgReportEntityInstService;
import com.tordanor.vrs3.rg2.ejb3.utility.RgReportEntityInstDTOHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
public class RgReportEntityInstBean extends VRSBean implements RgReportEntityInstService.ILocal, RgReportEntityInstService.IRemote {

	//get logger instance for this class
	private Log	log	= LogFactory.getLog(RgReportEntityInstBean.class);

	/**
	 * Runs two queries for the same report instance and appends the rows of the second (referenced
	 * entities only) to the list returned by the first. The second query's rows therefore come
	 * after the first query's rows, and a row returned by both queries yields two DTOs. Each row
	 * is an Object[] in a fixed order of link, entity, field and field value, and each row becomes
	 * one DTO.
	 */
	@Override
	public List<EntityValueCompositeDTO> getRgReportEntityInstAndEntityValueDTO(int tid, Long reportInstanceId) {
		List<EntityValueCompositeDTO> resultList = new ArrayList<EntityValueCompositeDTO>();
		List<Object> queryResult;
		List<Object> queryResult2;
		RgReportEntityInstQuery rgReportEntityInstQuery = new RgReportEntityInstQuery(tid, entityManager);
		queryResult = rgReportEntityInstQuery.findAllByReportInstance(tid, reportInstanceId);
		queryResult2 = rgReportEntityInstQuery.findAllByReportInstanceIncludeOnlyReferencedEntities(tid, reportInstanceId);
		if (queryResult2 != null && queryResult2.size() > 0) {
			queryResult.addAll(queryResult2);
		}
		int columnNo = 0;
		for (Object objRow : queryResult) {
			EntityValueCompositeDTO dto = new EntityValueCompositeDTO();
			Object[] row = (Object[]) objRow;
			// columnNo is reset for every row so that the four casts always read positions 0 to 3;
			// changing the query's select order breaks these casts.
			columnNo = 0;
			RgReportEntityInst rgReportEntityInst = (RgReportEntityInst) row[columnNo++];
			Entity entity = (Entity) row[columnNo++];
			EntityField entityField = (EntityField) row[columnNo++];
			EntityFieldValue entityFieldValue = (EntityFieldValue) row[columnNo++];

			dto.setEntityId(entity.getId().getEntityId());
			dto.setEntityCodeCd(entity.getEntityCodeCd());
			dto.setEntityName(entity.getEntityNm());
			dto.setPrimaryEntityFlag(entity.getPrimaryEntityFg());
			// The row id comes from the field value's key and the key-entity flag comes from the
			// link, so a DTO mixes data from all four joined objects.
			dto.setEntityRowId(entityFieldValue.getId().getEntityRowId());
			dto.setKeyEntityFlag(rgReportEntityInst.getKeyEntityFg());
			dto.setDisplayFormatNm(entityField.getDisplayFormatName());
			dto.setDataTypeCD(entityField.getDataTypeCd());
			dto.setValueUn(entityFieldValue.getValueUn());
			dto.setTid(tid);
			resultList.add(dto);
		}
		return resultList;
	}

	/**
	 * Each link is keyed by its entity id. If two links share an entity id, the later one replaces
	 * the earlier one in the map, and an empty query result gives an empty map.
	 */
	@Override
	public Map<Long, RgReportEntityInstDTO> getRgReportEntityInstDTO(int tid, Long reportInstanceId) {
		Map<Long, RgReportEntityInstDTO> resultMap = new HashMap<Long, RgReportEntityInstDTO>();
		RgReportEntityInstQuery rgReportEntityInstQuery = new RgReportEntityInstQuery(tid, entityManager);
		List<RgReportEntityInst> queryResult = rgReportEntityInstQuery.findAllReportInstanceEntitiesByReportInstanceId(tid, reportInstanceId);
		for (RgReportEntityInst rgReportEntityInst : queryResult) {
			resultMap.put(rgReportEntityInst.getId().getEntityId(), RgReportEntityInstDTOHelper.getRgReportEntityInstDTO(rgReportEntityInst));
		}
		return resultMap;
	}

	@Override
	public void create(List<RgReportEntityInstDTO> rgReportEntityInstDTOList) throws VermilionFatalException {
		// A null list is ignored and null elements are skipped. Each remaining DTO is persisted on
		// its own, so a failure on one element is logged with code 10 together with its report
		// instance, entity and row ids.
		if (rgReportEntityInstDTOList != null) {
			for (RgReportEntityInstDTO rgReportEntityInstDTO : rgReportEntityInstDTOList) {
				if (rgReportEntityInstDTO != null) {
					RgReportEntityInst rgReportEntityInst = RgReportEntityInstDTOHelper.getRgReportEntityInst(rgReportEntityInstDTO);
					// Update details are copied onto the entity before persist so that the stored
					// row carries them.
					setUpdateDetails( rgReportEntityInstDTO, rgReportEntityInst);
                    try {
                        entityManager.persist(rgReportEntityInst);
                    } catch (Exception re) {
                    	int tid = rgReportEntityInstDTO.getTid();
                    	final long reportInstanceId = rgReportEntityInstDTO.getReportInstanceId();
                    	final long entityId = rgReportEntityInstDTO.getEntityId();
                    	final long entityRowId = rgReportEntityInstDTO.getEntityRowId();
                        LoggingHelper.logErrorThrowFatal(log, tid, "Error creating Rg Report Entity Inst. Report Instance Id = " + reportInstanceId +
                        		" EntityId = " + entityId + " EntityRowId = " + entityRowId + ".", re, 10);
                    }
				}
			}
		}
	}

}
