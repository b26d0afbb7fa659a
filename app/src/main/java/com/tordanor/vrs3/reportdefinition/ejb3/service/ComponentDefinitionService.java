package com.tordanor.vrs3.reportdefinition.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnInfoListData;
import com.tordanor.vrs.rg.util.ThumbnailCacheStatus;
import com.tordanor.vrs3.reportdefinition.biz.data.CompImpactDiffData;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentEntitiesDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.TreeComponentDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.TreeParameterDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.EntityValueCompositeDTO;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ejb.Local;
import javax.ejb.Remote;

/**
 * Only getThumbnailCacheStatus declares VermilionNonFatalException, and several methods, including
 * all the map-returning ones, declare no checked exception at all, so any failure there can reach
 * callers only as an unchecked exception.
 */
public interface ComponentDefinitionService {
    
    /**
     * Takes a primitive long id, unlike the boxed Long ids used by the map queries, so a null id
     * cannot reach this lookup.
     */
    public ComponentDefinitionDTO findById (int clientId, long id) throws VermilionFatalException;
    
    /**
     * The includeDisconnected flag decides whether disconnected components are taken into account;
     * getAllDefaultComponents is the only other method here with such a flag.
     */
    public Date getLastComponentUpdate(int clientId, long reportDefinitionId, boolean includeDisconnected)throws VermilionFatalException;
    
    /**
    * Modifies the component instance thumbnail instance id.
    * @param componentDefinitionId the component instance identifier.
    * @param thumbnailInstanceId the new thumbnail instance id.
    * @throws VermilionFatalException
    */
    public void modifyThumnailInstanceId (int clientId, long componentDefinitionId, long thumbnailInstanceId) 
    throws VermilionFatalException;
    
    /**
     * Get map of component Ids related Entity Values for a reportDefinitionId
     * map<1, list<EntityDTO>>
     * where 1 is a component Id
     */
    public Map<Long, List<EntityValueCompositeDTO>> getComponentIdsAndEntityValuesbyReportDefinitionId(int clientId, Long DefinitionId);
    
    /**
	 * Gets the override RST values of all components of the report definition id.
	 */
    public Map<Long, String> getAllComponentsOverrideRSTValuesbyReportDefinition(int clientId, Long reportDefinitionId);
    
    /**
     * Variant of getAllComponentsOverrideRSTValuesbyReportDefinition that takes explicit component
     * definition ids in nested lists instead of a report id; both return a map from Long ids to
     * String values.
     */
    public Map<Long, String> getComponentsOverrideRSTValuesByComponentDefinitionIds(int clientId, List<List<Long>> componentDefinitionIds);

    /**
     * Gets the entity and Sort order ids for each ComponentDefinition in a report definition
     * Map<ComponentDefnIdal, Map<EntityId,ComponentEntitiesDTO>>
     * If no sort is present for a Component, then SortId == -1.
     */
    public Map<Long, Map<Long, ComponentEntitiesDTO>> getComponentIdsAndComponentEntitiesByReportDefinitionId(int clientId, Long reportDefinitionId);
    
    
    /**
     * Gets the entity and Sort order ids for the given ComponentDefinitions
     * Map<ComponentDefnIdal, Map<EntityId,ComponentEntitiesDTO>>
     * If no sort is present for a Component, then SortId == -1.
     */
    public Map<Long, Map<Long, ComponentEntitiesDTO>> getComponentIdsAndComponentEntitiesByComponentDefinitionIds(int clientId, List<List<Long>> componentDefinitionIds);

    /**
     * Get map of component Ids related Entity Values
     * map<1, list<EntityDTO>>
     * where 1 is a component Id
     */
	public Map<Long, List<EntityValueCompositeDTO>> getComponentIdsAndEntityValuesByByComponentDefinitionIds(int clientId, List<List<Long>> componentDefinitionIds);
	
    /**
     * Returns a Map containing the ComponentEntitiesDTO objects linked to the
     * specified ReportDefinition object
     */
    public Map<Long, ComponentEntitiesDTO> getComponentEntitiesMap(int clientId, Long rdId); 
    
    /**
    * duplicates a component instance thumbnail instance id.
    * @param componentDefinitionId the component instance identifier.
    * @param thumbnailInstanceId the new thumbnail instance id.
    * @throws VermilionFatalException
    */
    public void duplicateThumbnailInstanceId (int clientId, long componentDefinitionId, long thumbnailInstanceId) 
    throws VermilionFatalException;
    
    /**
     * Receives no separate client id, so any client scope must travel inside the TreeParameterDTO;
     * the tree comes back as a flat list of strings.
     */
    public List<String> getComponentDefinitionTree(TreeParameterDTO compParams);
    
    /**
     * Takes the same input as getComponentDefinitionTree but returns TreeComponentDTO entries, and
     * unlike that method it declares VermilionFatalException.
     */
    public List<TreeComponentDTO> getComponentDefinitionTreeComponentInfo(TreeParameterDTO compParams) throws VermilionFatalException;
    
    /**
     * Returns a TreeParameterDTO, the same type the two tree methods above accept, so its result
     * can be passed straight to them.
     */
    public TreeParameterDTO getComponentDefinitionTreeComponentUpdateDetails(int clientId, long reportDefinitionId);
    
    /**
     * Returns a list of all component defnitions owned by the 
     * default client
     */
    public List<ComponentDefinitionDTO> getAllDefaultComponents(int clientId, boolean includeDisconnected) 
    throws VermilionFatalException;
    
    /**
     * Finds and returns the number of user component updates
     */
    public long findUpdatedComponentsCountByUserId(int clientId, long reportDefinitionId);
        
    /**
     * Generates a default thumbnail image for the specified component
     */
    public void generateDefaultThumbnail(int clientId, long componentDefinitionId);    
    
    /**
     * Changes disconnect state based on a style definition record and takes no target value;
     * updateComponentDisconnectState below receives the target state explicitly as a boolean.
     */
    public void updateComponentDisconnectStateUsingStyle(int clientId, StyleDefnInfoListData styleDef);
	
	
    /**
     * Sets the disconnected state of the component described by compDef to the given boolean
     * value.
     */
    public void updateComponentDisconnectState(int clientId, CompDefnInfoListData compDef, boolean disconnected);
    
    /**
     * Returns a list of component impact differences
     */
    public List<CompImpactDiffData> getComponentDifferences (int clientId, String shrinkReportXML, long instanceId, int type);    
    
    /**
     * This method returns a ThumbnailCacheStatus object containing information about
     * the number of "Not cached" and the number of "Cached" items.
     * @return ThumnailCacheStatus 
     * 		   the object to be returned. 
     * @throws VermilionFatalException
     * 			an unexpected exception has occurred. 
     */
    public ThumbnailCacheStatus getThumbnailCacheStatus(int clientId) 
    throws VermilionFatalException, VermilionNonFatalException;

    
    
    /**
     * EJB local view of this contract; it adds no methods.
     */
    @Local
    public static interface ILocal extends ComponentDefinitionService {}    
    
    /**
     * EJB remote view of this contract; it adds no methods.
     */
    @Remote
    public static interface IRemote extends ComponentDefinitionService {}    	
}
