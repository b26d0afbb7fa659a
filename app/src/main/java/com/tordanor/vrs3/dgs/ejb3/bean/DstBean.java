/*
 * Serves, as a stateless bean with local and remote views, lookups of the entities tied to DSTs as
 * EntityDTO objects. Each method builds a DstEntityQuery on the bean's entity manager, runs one
 * finder, converts each Entity with EntityDTOHelper, and then either groups the DTOs by DST id or
 * returns them as a list.
 */
package com.tordanor.vrs3.dgs.ejb3.bean;

import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.core.ejb3.dto.EntityDTO;
import com.tordanor.vrs3.core.ejb3.entity.Entity;
import com.tordanor.vrs3.core.ejb3.utility.EntityDTOHelper;
import com.tordanor.vrs3.dgs.ejb3.db.DstEntityQuery;
import com.tordanor.vrs3.dgs.ejb3.service.DstService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Bean implementation class for Enterprise Bean: DST
 */
@Stateless
public class DstBean extends VRSBean implements DstService.ILocal, DstService.IRemote
{
	private Log log = LogFactory.getLog(DstBean.class);

	/**
	 * --- Method to get DstId and associated DstEntityDTOList
	 * --- from ReportDefinitionId
	 * @param tid
	 * @param reportDefinitionId
	 * @return Map<Long, List<EntityDTO>>
	 */
	public Map<Long, List<EntityDTO>> getDstIdAndEntitiesbyReportDefinitionId(int tid, Long reportDefinitionId) {
		// A new query object is built on each call, so nothing carries over from one call to the
		// next.
		DstEntityQuery dstEntityQuery = new DstEntityQuery(tid, this.entityManager);
		List<Object> queryResult1 = dstEntityQuery.findDstIdAndEntitiesbyReportDefinitionId(tid, reportDefinitionId);
		Map<Long, List<EntityDTO>> resultMap = new HashMap<Long, List<EntityDTO>>();
		int columnNo = 0;
		for (Object objRow : queryResult1) {
			// Each row is an Object[] with the DST id in column 0 and the Entity in column 1;
			// resetting columnNo for every row makes the two post-increments read exactly those
			// columns.
			Object[] row = (Object[]) objRow;
			columnNo = 0;
			Long dstId = (Long) row[columnNo++];
			Entity entity = (Entity) row[columnNo++];
			EntityDTO entityDTO = EntityDTOHelper.getEntityDTO(entity);
			// Rows are grouped by DST id: the first row for an id creates its list, and a DTO
			// already in that list by equals is skipped, so rows (5,A),(5,B),(7,A),(5,A) give
			// {5:[A,B], 7:[A]}; key order is not defined, and no rows give an empty map.
			List<EntityDTO> entityList = resultMap.get(dstId);
			if (entityList == null) {
				entityList = new ArrayList<EntityDTO>();
				resultMap.put(dstId, entityList);
			}
			if (!entityList.contains(entityDTO))
				entityList.add(entityDTO);
		}
		return resultMap;
	}
	
	/**
	 * --- Method to get DstId and associated DstEntityDTOList
	 * --- from list of DstIds
	 * @param tid
	 * @param dstIdList
	 * @return Map<Long, List<EntityDTO>>
	 */
	public Map<Long, List<EntityDTO>> getDstIdAndEntitiesByDstIds(int tid, List<Long> dstIdList) {
		DstEntityQuery dstEntityQuery = new DstEntityQuery(tid, this.entityManager);
		List<Object> queryResult1 = dstEntityQuery.findDstIdAndEntitiesByDstIds(tid, dstIdList);
		Map<Long, List<EntityDTO>> resultMap = new HashMap<Long, List<EntityDTO>>();
		int columnNo = 0;
		for (Object objRow : queryResult1) {
			// Rows are grouped as in the report-definition lookup; the finder has already dropped
			// duplicate ids, and a null dstIdList yields an empty map.
			Object[] row = (Object[]) objRow;
			columnNo = 0;
			Long dstId = (Long) row[columnNo++];
			Entity entity = (Entity) row[columnNo++];
			EntityDTO entityDTO = EntityDTOHelper.getEntityDTO(entity);
			List<EntityDTO> entityList = resultMap.get(dstId);
			if (entityList == null) {
				entityList = new ArrayList<EntityDTO>();
				resultMap.put(dstId, entityList);
			}
			if (!entityList.contains(entityDTO)) {
				entityList.add(entityDTO);
			}
		}
		return resultMap;
	}
	
	/**
	 * --- Method to get all dstEntities from dstID
	 * @param tid
	 * @param dstId
	 * @return List<EntityDTO>
	 */
	public List<EntityDTO> getEntities(int tid, Long dstId) {
		DstEntityQuery dstEntityQuery = new DstEntityQuery(tid, this.entityManager);
		List<Entity> queryResult = dstEntityQuery.findDstEntitiesByDSTId(tid, dstId);
		// The list follows the order of the query result, and unlike the grouped lookups it keeps
		// duplicates.
		List<EntityDTO> entityDTOList = new ArrayList<EntityDTO>(queryResult.size());
		for (Entity entity : queryResult) {
			entityDTOList.add(EntityDTOHelper.getEntityDTO(entity));
		}
		return entityDTOList;
	}
}
