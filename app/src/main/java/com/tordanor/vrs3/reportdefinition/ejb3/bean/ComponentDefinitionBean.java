/*
 * Stateless EJB that reads component definitions and their entity values, override result-set
 * strings and tree data through per-call query helpers built on the inherited entityManager. It
 * turns query rows into DTOs or maps keyed by component id. Several methods read untyped Object[]
 * rows by column position, so they rely on each query's column order. It also maintains derived
 * component state: the thumbnail instance id, default thumbnail generation, and the disconnected
 * state of a component against the style or base component it links to. For that state, batches of
 * up to 50 rows are updated in-process and larger ones are handed to ReportDefinitionBD. No state
 * is kept between calls apart from the logger.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnInfoListData;
import com.tordanor.vrs.rg.util.ThumbnailCacheManager;
import com.tordanor.vrs.rg.util.ThumbnailCacheStatus;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.core.ejb3.entity.Entity;
import com.tordanor.vrs3.core.ejb3.entity.EntityField;
import com.tordanor.vrs3.core.ejb3.entity.EntityFieldValue;
import com.tordanor.vrs3.core.ejb3.utility.ComponentEntitiesDTOHelper;
import com.tordanor.vrs3.reportdefinition.biz.data.CompImpactDiffData;
import com.tordanor.vrs3.reportdefinition.ejb3.db.ComponentDefinitionOverrideRSTValuesQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.db.ComponentDefinitionQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.db.ComponentDefinitionTreeQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.db.ComponentEntitiesQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.db.ReportComponentQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentEntitiesDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.TreeComponentDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.TreeParameterDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ComponentDefinition;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ComponentEntities;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.StyleDefinition;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.Widget;
import com.tordanor.vrs3.reportdefinition.ejb3.service.ComponentDefinitionService;
import com.tordanor.vrs3.reportdefinition.ejb3.utility.ComponentDefinitionDTOHelper;
import com.tordanor.vrs3.reportdefinition.ejb3.utility.UpdateComponentImpactHelper;
import com.tordanor.vrs3.rg2.ejb3.dto.EntityValueCompositeDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The <code>ComponentDefinitionBean</code> is the stateless bean that
 * implements the {@link ComponentDefinitionService.ILocal} and
 * {@link ComponentDefinitionService.IRemote} interface.  It extends the
 * <code>VRSBean</code> class.
 */

@Stateless
public class ComponentDefinitionBean extends VRSBean implements ComponentDefinitionService.ILocal, ComponentDefinitionService.IRemote {

	/**
	 * The only field declared here; every method builds its own query objects, so nothing else
	 * carries over between calls.
	 */
	private Log log = LogFactory.getLog(ComponentDefinitionBean.class);
	
	/**
	 * Looks the definition up by tenant id and component id through
	 * ComponentDefinitionQuery.getReference and converts the entity with
	 * ComponentDefinitionDTOHelper.
	 */
	@Override
	public ComponentDefinitionDTO findById(int tid, long componentDefinitionId) throws VermilionFatalException {
		
		ComponentDefinitionQuery componentDefinitionQuery = new ComponentDefinitionQuery(entityManager);
		
		return ComponentDefinitionDTOHelper.getComponentDefinitionDTO(componentDefinitionQuery.getReference(tid, componentDefinitionId));
	}
	
	/**
	 * Returns the latest of the component's own update date and, when includeUnderlyingStyles is
	 * true, the dates of what it links to. If the referenced style is a default style, its date is
	 * compared. Otherwise the component owning that style is compared, and then that component's
	 * referenced style if it is a default style. Example: component updated on day 3 and linked to
	 * a non-default style whose owning component changed on day 5, with that owner's default style
	 * changed on day 7; the result is day 7. A date replaces the current value only when strictly
	 * after it.
	 */
	@Override
	public Date getLastComponentUpdate(int tid, long componentDefinitionId, boolean includeUnderlyingStyles) throws VermilionFatalException {
		
		ComponentDefinitionQuery componentDefinitionQuery = new ComponentDefinitionQuery(entityManager);
		ComponentDefinition component = componentDefinitionQuery.getReference(tid, componentDefinitionId);
		
		Date lastUpdate = component.getUpdatedDate();
		
		// With the flag off, only the component's own date counts and no style is loaded.
		if (!includeUnderlyingStyles) {
			return lastUpdate;
		}
		
		StyleDefinition style = component.getStyleDefinition();
		StyleDefinition refStyle = style.getRefStyleDefinition();
		
		// A style with no referenced style has nothing beneath it, so the component's own date is
		// the answer.
		if (refStyle == null) {
			return lastUpdate;
		}
		
		// A default referenced style is compared directly and nothing below it is followed.
		if (refStyle.getDefaultFlag()) {
			
			if (refStyle.getUpdatedDate().after(lastUpdate)) {
				lastUpdate = refStyle.getUpdatedDate();
			}
			
		}
		else {
			
			// Get the underlying component
			ComponentDefinition ulComponent = componentDefinitionQuery.getComponentFromStyleId(tid, refStyle.getId().getStyleDefinitionId());
			
			// When no component owns the referenced style, the component's own date stands.
			if (ulComponent != null) {
				
				if (ulComponent.getUpdatedDate().after(lastUpdate)) {
					lastUpdate = ulComponent.getUpdatedDate();
				}
				
				// See if the underlying component has a linked style
				StyleDefinition ulStyle = ulComponent.getStyleDefinition();
				StyleDefinition ulRefStyle = ulStyle.getRefStyleDefinition();
				// Only one level below the underlying component is followed: its referenced style
				// counts only when it is a default style, and a non-default one is not traced
				// further.
				if (ulRefStyle != null && ulRefStyle.getDefaultFlag()) {
					
					// See if the linked style is more recent
					if (ulRefStyle.getUpdatedDate().after(lastUpdate)) {
						lastUpdate = ulRefStyle.getUpdatedDate();
					}
					
				}
				
			}
			
		}
		
		return lastUpdate;
		
	}
	
	/**
	 * Writes reportInstanceId as the thumbnail instance id of one component, using the named
	 * update "Component.updateThumbnailInstanceId" bound to the tenant and component id. Exactly
	 * one changed row is expected. Any other count, including 0 when the id matches nothing, is
	 * only logged as a warning and the method returns normally. Any exception from building or
	 * running the update goes to LoggingHelper.logErrorThrowFatal together with both ids.
	 */
	@Override
	public void modifyThumnailInstanceId(int tid, long componentDefinitionId, long reportInstanceId) throws VermilionFatalException {
		
		
		try {
			Query updateQuery =  entityManager.createNamedQuery("Component.updateThumbnailInstanceId");
			updateQuery.setParameter("thumbnailInstanceId", reportInstanceId);
			updateQuery.setParameter("tid", tid);
			updateQuery.setParameter("componentDefinitionId", componentDefinitionId);
			// executeUpdate returns the number of rows the update changed, which the check below
			// compares against 1.
			int rows = updateQuery.executeUpdate();
			if (rows != 1) {
				LoggingHelper.logWarning(log, tid, "Warning updating component thumbnail instance id for component id " + componentDefinitionId + " Rows updated is " + rows + " expected 1.");
			}
		}
		catch (Exception e) {
			LoggingHelper.logErrorThrowFatal(log, tid, "Error updating component thumbnail instance id. Component Id = " + componentDefinitionId + ", thumbnail instance id = " + reportInstanceId + ".", e, 10);
		}
		System.out.println("updated component thumbnail instance id. Component Id = " + componentDefinitionId + ", thumbnail instance id = " + reportInstanceId);
		
	}

	/**
	 * Copies the thumbnail instance id of one component onto another. The old component is loaded
	 * with findById, and its id is written only when it is set and greater than zero. A null, 0 or
	 * negative id leaves the new component unchanged. Example: old id 42 leads to
	 * modifyThumnailInstanceId(tid, newComponentId, 42).
	 */
	public void duplicateThumbnailInstanceId(int tid, long oldComponentId, long newComponentId) throws VermilionFatalException {
		
		ComponentDefinitionDTO oldComp = this.findById(tid, oldComponentId);
		
		if (oldComp.getThumbnailInstanceId() != null) {
			
			// Unboxing happens only after the null check above; unboxing a null Long would throw.
			long thumbnailInstanceId = oldComp.getThumbnailInstanceId();
			if (thumbnailInstanceId > 0) {
				modifyThumnailInstanceId(tid, newComponentId, thumbnailInstanceId);
			}
			
		}
		
	}

	/**
	 * Runs two key-value queries for the report definition and appends the second result to the
	 * first. It then groups the rows into one list per component id. Each row is read as
	 * [componentDefinitionId, Entity, EntityField, EntityFieldValue], so reordering a query's
	 * columns breaks the casts. Within a component's list, rows keep query order, and the second
	 * query's rows come after the first query's rows. Identical rows returned by both queries are
	 * not merged.
	 */
	@Override
	public Map<Long, List<EntityValueCompositeDTO>> getComponentIdsAndEntityValuesbyReportDefinitionId(int tid, Long reportDefinitionId) {

		ComponentEntitiesQuery componentEntitiesQuery = new ComponentEntitiesQuery(tid, entityManager);
		List<Object> queryResult1 = componentEntitiesQuery.findAllComponentEnityKeyValuesByReportDefinition(tid, reportDefinitionId);
		List<Object> queryResult2 = componentEntitiesQuery.findAllComponentEntityKeyValuesByReportDefinitionIncludeOnlyReferencedEntities(tid, reportDefinitionId);
		// The second result is added in place into the list returned by the first query, which is
		// the list iterated below.
		if (queryResult2!=null && queryResult2.size()>0) {
			queryResult1.addAll(queryResult2);
		}
		
		Map<Long, List<EntityValueCompositeDTO>> resultMap = new HashMap<Long, List<EntityValueCompositeDTO>>();
		
		EntityValueCompositeDTO entityValueCompositeDTO = null;
		int columnNo = 0;
		Long componentDefinitionId = null;
		List<EntityValueCompositeDTO> entityList = null;
		Entity entity = null;
		EntityField entityField = null;
		EntityFieldValue entityFieldValue = null;
		 
		// Each row gets a new DTO. The variables declared above only hold per-row values and are
		// overwritten on every pass.
		for (Object objRow : queryResult1) {
			
			entityValueCompositeDTO = new EntityValueCompositeDTO();
			Object[] row = (Object[]) objRow;
			
			columnNo = 0;
			componentDefinitionId = (Long) row[columnNo++];
			
			// The first row for a component id creates its list and stores it in the map before
			// filling it, so later rows with the same id append to that list.
			entityList = resultMap.get(componentDefinitionId);
			
			if (entityList == null) {
				
				entityList = new ArrayList<EntityValueCompositeDTO>();
				resultMap.put(componentDefinitionId, entityList);
				
			}
			
			entity = (Entity) row[columnNo++];
			entityField = (EntityField) row[columnNo++];
			entityFieldValue = (EntityFieldValue) row[columnNo++];
			
			entityValueCompositeDTO.setEntityId(entity.getId().getEntityId());
			entityValueCompositeDTO.setEntityCodeCd(entity.getEntityCodeCd());
			entityValueCompositeDTO.setEntityName(entity.getEntityNm());
			entityValueCompositeDTO.setPrimaryEntityFlag(entity.getPrimaryEntityFg());
			entityValueCompositeDTO.setEntityRowId(entityFieldValue.getId().getEntityRowId());
			entityValueCompositeDTO.setDisplayFormatNm(entityField.getDisplayFormatName());

			entityValueCompositeDTO.setDataTypeCD(entityField.getDataTypeCd());
			entityValueCompositeDTO.setValueUn(entityFieldValue.getValueUn());

			// The tenant id is stamped on every DTO, since the rows themselves do not carry it
			// here.
			entityValueCompositeDTO.setTid(tid);
			
			entityList.add(entityValueCompositeDTO);
			
		}
		
		return resultMap;
		
	}
	
	/**
	 * Maps each component id in the report definition to its override result-set string, read from
	 * rows shaped [componentDefinitionId, String]. If the query returns the same component id
	 * twice, the later row's string replaces the earlier one. An empty query result gives an empty
	 * map.
	 */
	@Override
	public Map<Long, String> getAllComponentsOverrideRSTValuesbyReportDefinition(int tid, Long reportDefinitionId) {
		ComponentDefinitionOverrideRSTValuesQuery query = new ComponentDefinitionOverrideRSTValuesQuery(tid, entityManager);

		List<Object> queryResult1 = query.findAllComponentsOverrideRSTValuesbyReportDefinition(tid, reportDefinitionId);

		Map<Long, String> resultMap = new HashMap<Long, String>();

		int columnNo = 0;
		Long componentDefinitionId = null;
		String resultSetValues = null;

		for (Object objRow : queryResult1) {

			Object[] row = (Object[]) objRow;

			columnNo = 0;
			componentDefinitionId = (Long) row[columnNo++];
			resultSetValues = (String) row[columnNo++];
			resultMap.put(componentDefinitionId, resultSetValues);
		}

		return resultMap;
	}
	
	/**
	 * Same row shape and last-row-wins rule as the report-definition variant. The component ids
	 * arrive as a list of id lists and are passed to the query unchanged.
	 */
	@Override
	public Map<Long, String> getComponentsOverrideRSTValuesByComponentDefinitionIds(int tid, List<List<Long>> componentDefinitionIdLists) {
		ComponentDefinitionOverrideRSTValuesQuery query = new ComponentDefinitionOverrideRSTValuesQuery(tid, entityManager);

		List<Object> queryResult1 = query.findComponentsOverrideRSTValuesByComponentDefinitionIds(tid, componentDefinitionIdLists);

		Map<Long, String> resultMap = new HashMap<Long, String>();

		int columnNo = 0;
		Long componentDefinitionId = null;
		String resultSetValues = null;

		for (Object objRow : queryResult1) {

			Object[] row = (Object[]) objRow;

			columnNo = 0;
			componentDefinitionId = (Long) row[columnNo++];
			resultSetValues = (String) row[columnNo++];
			resultMap.put(componentDefinitionId, resultSetValues);
		}

		return resultMap;
	}

	
	/**
	 * Builds a two-level map from component id to (entity id to ComponentEntitiesDTO). Each
	 * ComponentEntities row is converted by ComponentEntitiesDTOHelper with null as the second
	 * argument. A later row for the same component and entity overwrites the earlier one.
	 * Components with no rows are absent from the outer map rather than mapped to an empty inner
	 * map.
	 */
	@Override
	public Map<Long, Map<Long, ComponentEntitiesDTO>> getComponentIdsAndComponentEntitiesByReportDefinitionId(int tid,
			Long reportDefinitionId) {
		ComponentEntitiesQuery componentEntitiesQuery = new ComponentEntitiesQuery(tid, entityManager);
		List<ComponentEntities> queryResult1 = componentEntitiesQuery.findAllComponentEntitiesByReportDefinitionId(tid, reportDefinitionId);
		
		Map<Long, Map<Long, ComponentEntitiesDTO>> resultMap = new HashMap<Long,Map<Long, ComponentEntitiesDTO>>();
		for (ComponentEntities componentEntities : queryResult1) {
			ComponentEntitiesDTO componentEntitiesDTO = ComponentEntitiesDTOHelper.getComponentEntitiesDTO(componentEntities, null);
			Map<Long, ComponentEntitiesDTO> map = resultMap.get(componentEntitiesDTO.getComponentDefinitionId());
			if (map ==  null) {
				map = new HashMap<Long, ComponentEntitiesDTO>();
				resultMap.put(componentEntitiesDTO.getComponentDefinitionId(), map);
			}
			map.put(componentEntitiesDTO.getEntityId(), componentEntitiesDTO);
		}
		
		return resultMap;
		
	}

	/**
	 * Same conversion and two-level grouping as
	 * getComponentIdsAndComponentEntitiesByReportDefinitionId, but the rows are selected by the
	 * given lists of component ids.
	 */
	@Override
	public Map<Long, Map<Long, ComponentEntitiesDTO>> getComponentIdsAndComponentEntitiesByComponentDefinitionIds(int tid,
			List<List<Long>> componentDefinitionIdLists) {
		ComponentEntitiesQuery componentEntitiesQuery = new ComponentEntitiesQuery(tid, entityManager);
		List<ComponentEntities> queryResult1 = componentEntitiesQuery.findAllComponentEntitiesByComponentDefinitionIds(tid, componentDefinitionIdLists);
						
		Map<Long, Map<Long, ComponentEntitiesDTO>> resultMap = new HashMap<Long,Map<Long, ComponentEntitiesDTO>>();
		for (ComponentEntities componentEntities : queryResult1) {
			ComponentEntitiesDTO componentEntitiesDTO = ComponentEntitiesDTOHelper.getComponentEntitiesDTO(componentEntities, null);
			Map<Long, ComponentEntitiesDTO> map = resultMap.get(componentEntitiesDTO.getComponentDefinitionId());
			if (map ==  null) {
				map = new HashMap<Long, ComponentEntitiesDTO>();
				resultMap.put(componentEntitiesDTO.getComponentDefinitionId(), map);
			}
			map.put(componentEntitiesDTO.getEntityId(), componentEntitiesDTO);
		}

		return resultMap;
		
	}


	/**
	 * Same row decoding and grouping as getComponentIdsAndEntityValuesbyReportDefinitionId, but
	 * both queries are scoped by the lists of component ids instead of a report definition. The
	 * second query's rows are appended in place to the first query's list, so they follow the
	 * first query's rows in each component's list.
	 */
	@Override
	public Map<Long, List<EntityValueCompositeDTO>> getComponentIdsAndEntityValuesByByComponentDefinitionIds(int tid, List<List<Long>> componentDefinitionIdLists) {
		
		ComponentEntitiesQuery componentEntitiesQuery = new ComponentEntitiesQuery(tid, entityManager);
		List<Object> qrForDimensionEntities = componentEntitiesQuery.findAllComponentEnityKeyValues(tid, componentDefinitionIdLists);
		List<Object> qrForNonDimensionEntities = componentEntitiesQuery.findAllComponentEntityKeyValuesIncludeOnlyReferencedEntities(tid, componentDefinitionIdLists);
		if (qrForNonDimensionEntities!=null && qrForNonDimensionEntities.size()>0) {
			qrForDimensionEntities.addAll(qrForNonDimensionEntities);
		}
		Map<Long, List<EntityValueCompositeDTO>> resultMap = new HashMap<Long, List<EntityValueCompositeDTO>>();
		
		EntityValueCompositeDTO entityValueCompositeDTO = null;
		int columnNo = 0;
		Long resultComponentDefinitionId = null;
		List<EntityValueCompositeDTO> entityList = null;
		Entity entity = null;
		EntityField entityField = null;
		EntityFieldValue entityFieldValue = null;
		 
		for (Object objRow : qrForDimensionEntities) {
			
			entityValueCompositeDTO = new EntityValueCompositeDTO();
			Object[] row = (Object[]) objRow;
			columnNo = 0;
			resultComponentDefinitionId = (Long) row[columnNo++];
			
			entityList = resultMap.get(resultComponentDefinitionId);
			
			if (entityList == null) {
				
				entityList = new ArrayList<EntityValueCompositeDTO>();
				resultMap.put(resultComponentDefinitionId, entityList);
				
			}
			
			entity = (Entity) row[columnNo++];
			entityField = (EntityField) row[columnNo++];
			entityFieldValue = (EntityFieldValue) row[columnNo++];
			entityValueCompositeDTO.setEntityId(entity.getId().getEntityId());
			entityValueCompositeDTO.setEntityCodeCd(entity.getEntityCodeCd());
			entityValueCompositeDTO.setEntityName(entity.getEntityNm());
			entityValueCompositeDTO.setPrimaryEntityFlag(entity.getPrimaryEntityFg());
			entityValueCompositeDTO.setEntityRowId(entityFieldValue.getId().getEntityRowId());
			entityValueCompositeDTO.setDisplayFormatNm(entityField.getDisplayFormatName());
			entityValueCompositeDTO.setDataTypeCD(entityField.getDataTypeCd());
			entityValueCompositeDTO.setValueUn(entityFieldValue.getValueUn());

			entityValueCompositeDTO.setTid(tid);
			
			entityList.add(entityValueCompositeDTO);
		}
		
		return resultMap;
		
	}
	

	/**
	 * Single-component form of the entity map: entity id to DTO for one component. It returns an
	 * empty map, not null, when the query finds nothing, and a repeated entity id keeps the last
	 * row.
	 */
	public Map<Long, ComponentEntitiesDTO> getComponentEntitiesMap(int tid, Long componentDefinitionId) {
		ComponentEntitiesDTO componentEntitiesDTO = null;
		Map<Long, ComponentEntitiesDTO> componentEntitiesDTOMap = new HashMap<Long, ComponentEntitiesDTO>(0);
		ComponentEntitiesQuery componentEntitiesQuery = new ComponentEntitiesQuery(tid, entityManager);
		List<ComponentEntities> queryResult1 = componentEntitiesQuery.findAllComponentEntities(tid, componentDefinitionId);
		for (ComponentEntities componentEntities : queryResult1) {
			componentEntitiesDTO = ComponentEntitiesDTOHelper.getComponentEntitiesDTO(componentEntities, null);
			componentEntitiesDTOMap.put(componentEntitiesDTO.getEntityId(), componentEntitiesDTO);
		}
		return componentEntitiesDTOMap;
	}
	
	/**
	 * Returns the names for one tree level, chosen by the group name compared ignoring case.
	 * "StyleGroup" gives the style group names, and "WidgetType" gives the widget names inside
	 * treeParameterDTO.getStyleGroup(). In both cases modifiedById is used as the user id. A null
	 * or any other group name returns null rather than an empty list.
	 */
	public List<String> getComponentDefinitionTree(TreeParameterDTO treeParameterDTO) {
		log.info("..Entering getComponentDefinitionTree method...");
		List<String> nameList = null ;
		int tid=treeParameterDTO.getTid();
		long userId=treeParameterDTO.getModifiedById();
		String groupName=treeParameterDTO.getGroupName();
		
		if(groupName != null)
		{
		ComponentDefinitionTreeQuery componentDefinitionTreeQuery = new ComponentDefinitionTreeQuery (tid, entityManager);
				if(groupName.equalsIgnoreCase("StyleGroup"))
				{
				nameList = componentDefinitionTreeQuery.findAllDefaultComponentsStyleGroupNameListByUserId(tid,userId);
				}
				else if(groupName.equalsIgnoreCase("WidgetType")){
					nameList = componentDefinitionTreeQuery.findAllDefaultComponentsWidgetNamesByUserIdAndStyleGroupName(tid,userId,treeParameterDTO.getStyleGroup());
				}
	
		}
		log.info("..Exiting getComponentDefinitionTree method...");
		return nameList;
	}
	 
	 /**
	  * For the group name "Component" (ignoring case), lists the components under a style group
	  * and widget type for the user, using modifiedById as the user id. Any other group name
	  * returns null, and a null query result returns an empty list. Rows are read as [componentId
	  * Long, name String, lockCount Long, permission Integer].
	  */
	 public List<TreeComponentDTO> getComponentDefinitionTreeComponentInfo(TreeParameterDTO treeParameterDTO) throws VermilionFatalException {
		 	log.info("..Entering getComponentDefinitionTreeComponentInfo method...");
			List<TreeComponentDTO> treeComponentDTOList = null;
			List<Object> descendingOrderSortedResultList = null;
			int columnNo = 0;
			int tid = treeParameterDTO.getTid();
			long userId = treeParameterDTO.getModifiedById();
			String groupName = treeParameterDTO.getGroupName();
			String styleGroupName = treeParameterDTO.getStyleGroup();
			String widgetName = treeParameterDTO.getWidgetType();
			long componentId = 0;
			TreeComponentDTO treeComponentDTO= null;
			if(groupName != null && groupName.equalsIgnoreCase("Component")) 
			{
				ComponentDefinitionTreeQuery componentDefinitionTreeQuery = new ComponentDefinitionTreeQuery(tid, entityManager);
				treeComponentDTOList = new ArrayList<TreeComponentDTO>(0);
				descendingOrderSortedResultList = componentDefinitionTreeQuery.findComponentTreeComponentsInfoByStyleGroupNameWidgetNameAndUserId(tid, styleGroupName, widgetName, userId);
				if (descendingOrderSortedResultList != null) {
					Set<Long> componentIdSet = new HashSet<Long>(0);
					// componentIdSet keeps only the first row seen for each component id, so which
					// row wins among duplicates depends on the order the query returns them in.
					for (Object rowObject : descendingOrderSortedResultList) {
						Object[] rowColumns = (Object[]) rowObject;
						columnNo = 0;
						componentId = (Long) rowColumns[columnNo++];
						if (!componentIdSet.contains(componentId)) {
							componentIdSet.add(componentId);
							treeComponentDTO = new TreeComponentDTO(tid);
							// The long id is narrowed to int for the DTO; an id above 2147483647
							// would wrap to a different value.
							treeComponentDTO.setId((int)componentId);
							treeComponentDTO.setName((String)rowColumns[columnNo++]);
							treeComponentDTO.setLockCount((Long)rowColumns[columnNo++]);
							treeComponentDTO.setPermission((Integer)rowColumns[columnNo++]);
							treeComponentDTOList.add(treeComponentDTO);
						}
					}
				}
			
			}
			log.info("..Exiting getComponentDefinitionTreeComponentInfo method...");
			return treeComponentDTOList;
		}
	 
	 
	 /**
	  * Reads a single row shaped [styleGroup String, widgetType String, lockCount Long] for the
	  * component into a new TreeParameterDTO. When the query returns null, the method returns
	  * null.
	  */
	 public TreeParameterDTO getComponentDefinitionTreeComponentUpdateDetails(int tid, long componentDefinitionId) {
		TreeParameterDTO treeParameterDTO = null;
		int columnNo = 0;
		Object[] resultRowObject = null;
		ComponentDefinitionTreeQuery componentDefinitionTreeQuery = new ComponentDefinitionTreeQuery(tid, entityManager);
		resultRowObject = componentDefinitionTreeQuery.getComponentStyleGroupNameWidgetNameAndLockcountByComponentId(tid, componentDefinitionId);
		if (resultRowObject != null) {
			columnNo = 0;
			treeParameterDTO = new TreeParameterDTO(tid);
			treeParameterDTO.setStyleGroup((String)resultRowObject[columnNo++]);
			treeParameterDTO.setWidgetType((String)resultRowObject[columnNo++]);
			treeParameterDTO.setLockCount((Long)resultRowObject[columnNo++]);
		}
		return treeParameterDTO;
	}

	/**
	 * Converts the default components to DTOs and, when includeReportComponents is true, appends
	 * the report components after them from a second query. The order is all default components
	 * first, each block in its query's order.
	 */
	public List<ComponentDefinitionDTO> getAllDefaultComponents(int tid, boolean includeReportComponents) throws VermilionFatalException {
		List<ComponentDefinitionDTO> components = new ArrayList<ComponentDefinitionDTO>();
		List<ComponentDefinition> queryResult = new ComponentDefinitionQuery(tid, entityManager).getDefaultComponents(tid);
		for (ComponentDefinition component : queryResult) {
			components.add(ComponentDefinitionDTOHelper.getComponentDefinitionDTO(component));
		}
		if (includeReportComponents) {
			queryResult = new ComponentDefinitionQuery(tid, entityManager).getReportComponents(tid);
			for (ComponentDefinition component : queryResult) {
				components.add(ComponentDefinitionDTOHelper.getComponentDefinitionDTO(component));
			}
		}
		return components;
	}
	
	/**
	 * Passes the tenant and user straight to ComponentDefinitionTreeQuery and returns its count
	 * unchanged.
	 */
	public long findUpdatedComponentsCountByUserId(int tid, long userId) {
		ComponentDefinitionTreeQuery componentDefinitionTreeQuery = new ComponentDefinitionTreeQuery(tid, entityManager);
		long userUpdatedComponentsCount = componentDefinitionTreeQuery.findUpdatedComponentsCountByUserId(tid, userId);
		return userUpdatedComponentsCount;
	}

	/**
	 * REQUIRES_NEW runs the call in its own container transaction, suspending any caller
	 * transaction, when invoked through the bean's business interface. Components whose style
	 * widget is named "TemplateData" (ignoring case) are skipped with an info log. All others are
	 * passed to ThumbnailCacheManager.generateDefaultThumbnail.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void generateDefaultThumbnail(int tid, long componentDefinitionId) {
		try {
			ComponentDefinitionQuery componentDefinitionQuery = new ComponentDefinitionQuery(entityManager);
			ComponentDefinition componentDefinition = componentDefinitionQuery.getReference(tid, componentDefinitionId);
			if (!(componentDefinition.getStyleDefinition().getWidget().getWidgetName().equalsIgnoreCase("TemplateData"))){
				ThumbnailCacheManager.generateDefaultThumbnail(tid, componentDefinitionId);
			}else{
				log.info(VRMUtility.getTenancyPrefix(tid)+ "Thumbnail generation requested for Template Data component id " + componentDefinitionId + ". Ignoring.");
			}
		}
		catch (Exception e) {
			// Every exception, including a failed component lookup, ends here as a warning, so the
			// caller never sees a failure from this method.
			log.warn("Error kicking off default component thumbnail generation");
		}
		
	}
	
	/*
	 *  This method gets all components based on the given style and updates the disconnected state
	 *  for all of them. The disconnected state is determined based on the component and its style definition
	 *  in the database.
	 */
	public void updateComponentDisconnectStateUsingStyle(int tid, StyleDefnInfoListData mStyleInfoLD) {
		log.debug("Entered updateComponentDisconnectStateUsingStyle");
		// The style id is parsed before the try block. A non-numeric id therefore throws
		// NumberFormatException straight to the caller instead of being logged below.
		long styleId = Long.parseLong(mStyleInfoLD.getMStyleData().getStrStyleDefnID());
		
		// Lets get all the component definitions that use this style
		try {
			ReportComponentQuery reportComponentQuery = new ReportComponentQuery(tid, entityManager);
			List<Object> queryResult1 = reportComponentQuery.findComponentsUsingStyle(tid, styleId);
			log.debug("Get components using style " + styleId +" rows=" + queryResult1.size());
			// Only the size of this first result picks the path. Up to 50 rows are updated one by
			// one here. Larger sets go to
			// ReportDefinitionBD.updateComponentDisconnectStateForStyleId with the
			// property-changed and structure-changed flags, and the second query is then not run.
			if (queryResult1!=null && queryResult1.size()<=50) {							
				//For each component using the style update the disconnected state
				ComponentDefinition component;
				Widget compWidget, styleWidget;
				for (Object objRow : queryResult1) {					
					Object[] row = (Object[]) objRow;
					// Rows are positional: column 0 is the component, and columns 2 and 3 are
					// passed as the component's widget and the style's widget. Column 1 is not
					// read.
					component = (ComponentDefinition) row[0];
					long componentId = component.getId().getComponentDefinitionId();
					log.debug("CompId = " + componentId + " " + " Name = " + component.getComponentName());
					compWidget = (Widget) row[2];
					styleWidget = (Widget) row[3];
					UpdateComponentImpactHelper.updateDisconnectStateForComponent(tid, component, entityManager, compWidget, styleWidget);
				}

				// Also get the report components that use the style directly
				List<Object> queryResult2 = reportComponentQuery.findReportComponentsUsingStyle(tid, styleId);
				log.debug("Get report components directly using style " + styleId +" rows=" + queryResult2.size());
				//For each component using the style update the disconnected state
				for (Object objRow : queryResult2) {
					
					Object[] row = (Object[]) objRow;
					// The second query runs whenever the first result was within the limit, and
					// its own row count is not limited.
					component = (ComponentDefinition) row[0];
					long componentId = component.getId().getComponentDefinitionId();
					log.debug("CompId = " + componentId + " " + " Name = " + component.getComponentName());
					compWidget = (Widget) row[2];
					// In these rows the style widget is in column 4, not 3. The helper's long form
					// is used with no base component, true for a report component and false for
					// not linked to a component.
					styleWidget = (Widget) row[4];
					UpdateComponentImpactHelper.updateDisconnectStateForComponent(tid, component, null, true, false, entityManager, compWidget, null, styleWidget);
				}
			}
			else {
				ReportDefinitionBD.updateComponentDisconnectStateForStyleId(tid, styleId, mStyleInfoLD.isPropertyChanged(), mStyleInfoLD.isStructureChanged());
			}
		}
		catch (Exception ex) {
			// Every failure is printed and logged as a warning, then swallowed. Components updated
			// before the failure are not distinguished from those that were not reached.
			ex.printStackTrace();
			log.warn("Error updating disconnect state for components using style id " + styleId + " Error Message : " + ex.getMessage());
		} 
		log.debug("Exit updateComponentDisconnectStateUsingStyle");
	}
	
	/*
	 * Single component update. The component may be a report component or normal component. If it is
	 * a normal component and updateAssociatedComponents is set, the report components that use it
	 * are updated as well.
	 */
	public void updateComponentDisconnectState(int tid, CompDefnInfoListData mCompInfoLD, boolean updateAssociatedComponents) {
		// Parsed before the try block, so a non-numeric id throws NumberFormatException to the
		// caller.
		long componentDefinitionId = Long.parseLong(mCompInfoLD.getMCompDefnData().getStrCompDefnID());
		log.debug("Entered updateComponentDisconnectState " + componentDefinitionId);
		try {
			ComponentDefinitionQuery componentDefinitionQuery = new ComponentDefinitionQuery(entityManager);
			ComponentDefinition componentDefinition = componentDefinitionQuery.getReference(tid, componentDefinitionId);
			StyleDefinition styleDefinition = componentDefinition.getStyleDefinition();
			StyleDefinition refStyleDefinition = styleDefinition.getRefStyleDefinition();
			Widget compWidget = styleDefinition.getWidget();
			Widget baseStyleWidget = refStyleDefinition != null ? refStyleDefinition.getWidget() : null;
			// A default flag of true marks a normal component and false a report component. A
			// referenced style whose default flag is false belongs to another component, so the
			// component counts as linked to that component. Example: a report component whose
			// referenced style has default flag false takes the first branch below.
			boolean isComponentDefinition = componentDefinition.getDefaultFlag();
			boolean isReportComponent = !isComponentDefinition;   // i.e. component associated with report
			boolean linkedToComponent = refStyleDefinition != null && !refStyleDefinition.getDefaultFlag();
			log.debug("compDefaultFlag=" + isComponentDefinition);
			log.debug("refStyleDefinition.getDefaultFlag=" + (refStyleDefinition != null ? refStyleDefinition.getDefaultFlag() : null));
			
			ComponentDefinition baseComponentDefinition = null;
			if(isReportComponent && linkedToComponent) {  // If report component linked to component then update disconnected state
				Widget reportComponentWidget = compWidget;
				log.debug("Get the base component. refStyleDefinition.getId().getStyleDefinitionId()=" + refStyleDefinition.getId().getStyleDefinitionId());
				try {
					// A NoResultException from the lookup is caught here, so a missing base
					// component is only logged and no update is made for this component.
					baseComponentDefinition = componentDefinitionQuery.getComponentFromStyleId(tid, refStyleDefinition.getId().getStyleDefinitionId());
				}
				catch (NoResultException ex) {
					log.warn("No base component definiton found for " + componentDefinition.getId().getComponentDefinitionId());
				}
				if (baseComponentDefinition != null) {
					baseComponentDefinition.getStyleDefinition().getWidget();
					log.debug("Base component name=" + baseComponentDefinition.getComponentName() + " Language code=" + baseComponentDefinition.getLanguageCode() + " Component Id=" +  baseComponentDefinition.getId().getComponentDefinitionId() + " " + baseComponentDefinition.getDefaultFlag());
					// From here the widgets describe the base component: compWidget becomes its
					// widget and baseStyleWidget its referenced style's widget.
					// reportComponentWidget keeps the report component's own widget.
					compWidget = baseComponentDefinition.getStyleDefinition().getWidget();
					styleDefinition = baseComponentDefinition.getStyleDefinition();
					refStyleDefinition = styleDefinition.getRefStyleDefinition();
					baseStyleWidget = refStyleDefinition.getWidget();
					// Across the three branches, the positions after entityManager are filled with
					// the report component's widget, the component widget and the base style
					// widget; a branch passes null where a slot does not apply.
					UpdateComponentImpactHelper.updateDisconnectStateForComponent(tid, componentDefinition, baseComponentDefinition, isReportComponent, linkedToComponent, entityManager, reportComponentWidget, compWidget, baseStyleWidget);
				}
			}
			else if(isReportComponent) { // If report component linked to style then update disconnected state
				log.debug("Report component linked to style");
				UpdateComponentImpactHelper.updateDisconnectStateForComponent(tid, componentDefinition, null, isReportComponent, linkedToComponent, entityManager, compWidget, null, baseStyleWidget);						
			}
			else {  // Normal component
				log.debug("Normal component");
				// In this branch compWidget and baseStyleWidget are never reassigned. The
				// associated-component pass below therefore receives this component's own widget
				// and its referenced style's widget.
				UpdateComponentImpactHelper.updateDisconnectStateForComponent(tid, componentDefinition, null, isReportComponent, linkedToComponent, entityManager,null, compWidget, baseStyleWidget);						
			}
		
			// Now if the component is a normal component update all report components associated with it
			if(isComponentDefinition && updateAssociatedComponents) {
				// Same 50-row limit as the style-based update. Up to 50 report components using
				// this component are updated here, each with this component as its base. Larger
				// sets go to ReportDefinitionBD with the whole mCompInfoLD, whose change flags are
				// logged first.
				ReportComponentQuery reportComponentQuery = new ReportComponentQuery(tid, entityManager);
				List<Object> queryResult1 = reportComponentQuery.findReportComponentsUsingComponent(tid, componentDefinitionId);
				log.debug("Get report components using component. rows=" + queryResult1.size());
				
				if (queryResult1!=null && queryResult1.size()<=50) {		
					//For each report component using the component update the disconnected state
					ComponentDefinition reportComponent=null;
					Widget reportCompWidget;
					for (Object objRow : queryResult1) {					
						Object[] row = (Object[]) objRow;
						reportComponent = (ComponentDefinition) row[0];
						long componentId = reportComponent.getId().getComponentDefinitionId();
						log.debug("Report Component CompId = " + componentId + " " + " Name = " + reportComponent.getComponentName());
						// Column 2 holds the report component's widget; columns 1 and higher are
						// not read.
						reportCompWidget = (Widget) row[2];
						UpdateComponentImpactHelper.updateDisconnectStateForComponent(tid, reportComponent, componentDefinition, true, true, entityManager, reportCompWidget, compWidget, baseStyleWidget);
					}
				}
				else {
					log.debug("updateReportComponentDisconnectStateForComponentId");
					log.debug("propertyChange=" + mCompInfoLD.isPropertyChanged());
					log.debug("structureChange=" + mCompInfoLD.isStructureChanged());
					log.debug("containerChange=" + mCompInfoLD.isContainerChanged());
					log.debug("dataSettingsChange=" + mCompInfoLD.isDataSettingsChanged());
					ReportDefinitionBD.updateReportComponentDisconnectStateForComponentId(tid, mCompInfoLD);
				}
				
			}
	
		}
		catch (Exception ex) {
			// Failures, including those in the associated-component pass, are printed and logged
			// as warnings without reaching the caller.
			ex.printStackTrace();
			log.warn("Error updating disconnect state for component id " + componentDefinitionId + " Error Message : " + ex.getMessage());
		} 
		log.debug("Exit updateComponentDisconnectState");
		
	}

	/**
	 * Returns the difference records for one component. The list is empty when nothing applies and
	 * when any exception is caught, because it starts empty. A report component linked to another
	 * component is compared with that base component for any difference type that passes the Grid
	 * check. Otherwise only types 1, 5 and 2 produce results: a report component is compared with
	 * its referenced style, and a normal component with its own style. Example: a normal component
	 * with type 3 returns an empty list.
	 */
	public List<CompImpactDiffData> getComponentDifferences(int tid, String userUnit, long componentDefinitionId, int differenceType) {
		log.debug("Entered getComponentStyleDifferences " + componentDefinitionId);
		List<CompImpactDiffData> differences = new ArrayList<CompImpactDiffData>();
		try {
			ComponentDefinitionQuery componentDefinitionQuery = new ComponentDefinitionQuery(entityManager);
			ComponentDefinition componentDefinition = componentDefinitionQuery.getReference(tid, componentDefinitionId);
			StyleDefinition styleDefinition = componentDefinition.getStyleDefinition();
			StyleDefinition refStyleDefinition = styleDefinition.getRefStyleDefinition();
			Widget compWidget = styleDefinition.getWidget();
			Widget baseStyleWidget = refStyleDefinition.getWidget();
			String widgetType = compWidget.getWidgetName();
			
			// If the differenceType is 2 and the widget is not a grid widget then return blank list.
			if (differenceType==2 && !"Grid".equals(widgetType)) {
				return differences;
			}
			
			// Same flag derivation as in updateComponentDisconnectState: a default flag of false
			// marks a report component, and a non-default referenced style means it is linked to a
			// component.
			boolean isComponentDefinition = componentDefinition.getDefaultFlag();
			boolean isReportComponent = !isComponentDefinition;   // i.e. component associated with report
			boolean linkedToComponent = !refStyleDefinition.getDefaultFlag();
			log.debug("compDefaultFlag=" + isComponentDefinition);
			log.debug("refStyleDefinition.getDefaultFlag=" + refStyleDefinition.getDefaultFlag());
			
			ComponentDefinition baseComponentDefinition = null;
			if (isReportComponent && linkedToComponent) {  // If report component linked to component then get differences against it
				Widget reportComponentWidget = compWidget;
				// Get the underlying component
				log.debug("Get the base component. refStyleDefinition.getId().getStyleDefinitionId()=" + refStyleDefinition.getId().getStyleDefinitionId());
				// Unlike updateComponentDisconnectState, this lookup has no NoResultException
				// catch of its own. Anything it throws reaches the outer catch, and the empty list
				// is returned.
				baseComponentDefinition = componentDefinitionQuery.getComponentFromStyleId(tid, refStyleDefinition.getId().getStyleDefinitionId());
				if (baseComponentDefinition != null) {
					baseComponentDefinition.getStyleDefinition().getWidget();
					log.debug("Base component name=" + baseComponentDefinition.getComponentName() + " Language code=" + baseComponentDefinition.getLanguageCode() + " Component Id=" +  baseComponentDefinition.getId().getComponentDefinitionId() + " " + baseComponentDefinition.getDefaultFlag());
				}
				else {
					log.warn("No base component definiton found for " + componentDefinition.getId().getComponentDefinitionId());
				}
				
				// As in the disconnect update, the widgets are switched to the base component's
				// widget and its referenced style's widget. The report component keeps its own
				// widget in reportComponentWidget.
				compWidget = baseComponentDefinition.getStyleDefinition().getWidget();
				styleDefinition = baseComponentDefinition.getStyleDefinition();
				refStyleDefinition = styleDefinition.getRefStyleDefinition();
				baseStyleWidget = refStyleDefinition.getWidget();
				differences = UpdateComponentImpactHelper.getDifferences(tid, userUnit, componentDefinition, baseComponentDefinition, isReportComponent, linkedToComponent, entityManager, reportComponentWidget, compWidget, baseStyleWidget, differenceType);
			}
			else if (differenceType==1 || 
					differenceType==5 ||
					differenceType==2) {
				
				if (isReportComponent){ // If report component linked to style then get differences against the style
					log.debug("Report component linked to style");
					differences = UpdateComponentImpactHelper.getDifferences(tid, userUnit, componentDefinition, baseComponentDefinition, isReportComponent, linkedToComponent, entityManager, compWidget, null, baseStyleWidget, differenceType);						
				}
				else {  // Normal component
					log.debug("Normal component");
					differences = UpdateComponentImpactHelper.getDifferences(tid, userUnit, componentDefinition, baseComponentDefinition, isReportComponent, linkedToComponent, entityManager, null, compWidget, baseStyleWidget, differenceType);						
				}
			}
	
		}
		catch (Exception ex) {
			ex.printStackTrace();
			log.warn("Error get style differences for component id " + componentDefinitionId + " Error Message : " + ex.getMessage());
		} 
		log.debug("Exit getComponentStyleDifferences");
		return differences;
	}
	
	/**
	 * Delegates to ThumbnailCacheManager for the tenant and returns its status object unchanged.
	 */
	public ThumbnailCacheStatus getThumbnailCacheStatus(int tid) throws VermilionFatalException, VermilionNonFatalException {
		return ThumbnailCacheManager.getThumbnailCacheStatus(tid);
	}
	
}
