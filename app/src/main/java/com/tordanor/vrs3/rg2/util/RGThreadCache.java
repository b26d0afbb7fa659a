/*
 * Memoizes lookups for one worker identified by tid: entity field values keyed entity, then field,
 * then row; field DTOs keyed entity name, then field name; referenced-entity ID lists per master
 * entity; global values keyed entity, then field; key-field DTOs per entity; and one reusable SAX
 * parser. Each add/get pair shares one map. Adds create missing inner maps on demand and overwrite
 * an existing entry. Gets return null when any level is absent. Nothing is ever evicted, and the
 * maps are plain HashMaps with no locking, so the cache grows for the life of the instance and has
 * no guard against concurrent use.
 */
package com.tordanor.vrs3.rg2.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldValueDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Caches values on first use that will be recalled frequently by the same thread.
 */
public class RGThreadCache  {
	
    //This is the threadId that was created with
    private int tid;
                                                  
    private static Log log = LogFactory.getLog(RGThreadCache.class);
    
    /**
     * Three levels, entityId to entityFieldId to entityRowId to value; e.g. addEntityValue(5L, 7L,
     * 42L, v) ends as entityValueMap.get(5L).get(7L).get(42L) == v.
     */
    private Map<Long, Map<Long, Map<Long,EntityFieldValueDTO>>> entityValueMap = new HashMap<Long, Map<Long, Map<Long,EntityFieldValueDTO>>>();
    
    /**
     * Keyed by entity name first, then by field name within that entity.
     */
    private Map<String, Map<String, EntityFieldDTO>> entityFieldMap = new HashMap<String, Map<String, EntityFieldDTO>>();
    
    /**
     * Lists are stored as the caller passed them, not copied, so later changes the caller makes to
     * a list show through the cache.
     */
    private Map<Long, List<Long>> refEntitiesMap = new HashMap<Long, List<Long>>();
    
    private Map<Long, Map<Long,EntityFieldValueDTO>> globalEntityValues = new HashMap<Long, Map<Long,EntityFieldValueDTO>>();
    
    /**
     * One key field per entity, filled by addEntityKeyField from the DTO's own entity ID.
     */
    private Map<Long, EntityFieldDTO> entityKeyFieldMap = new HashMap<Long, EntityFieldDTO>();

    
    /**
     * Created lazily by getSaxParser and kept until setSaxParserToNull; null means the next
     * getSaxParser call builds a new one.
     */
    private SAXParser parser;
    
    /**
     * Constructor.
     */
    public RGThreadCache(int tid) {
        // tid is passed to the logging helper when parser creation fails.
        this.tid = tid;
        
    }
    private RGThreadCache() {}

   /**
    * Add the entity information to the thread cache
    * 
    * @param entityId
    * @param entityFieldId
    * @param entityRowId
    * @param entityValue
    */
    public  void addEntityValue(Long entityId,Long entityFieldId,Long entityRowId,EntityFieldValueDTO entityValue){

        Map<Long, Map<Long,EntityFieldValueDTO>> entityFieldMap = entityValueMap.get(entityId);
       
        // First value for this entity: create and register its field map before descending to the
        // row level.
        if(entityFieldMap == null){
        	entityFieldMap = new HashMap<Long, Map<Long,EntityFieldValueDTO>>();
            entityValueMap.put(entityId, entityFieldMap);
        }
         
        Map<Long,EntityFieldValueDTO> entityRowMap = entityFieldMap.get(entityFieldId);

        if (entityRowMap == null) {
        	entityRowMap = new HashMap<Long,EntityFieldValueDTO>();
            entityFieldMap.put(entityFieldId, entityRowMap);
        }
        // Overwrites any value already cached for the same three keys.
        entityRowMap.put(entityRowId, entityValue);
        return;
    }
   
    /**
     * Get the entity information from the thread cache
     * @param entityId 
     * @param entityFieldId
     * @param entityRowId
     * @return the entity value
     */
    public EntityFieldValueDTO getEntityValue(Long entityId,Long entityFieldId,Long entityRowId) {

        if (entityValueMap == null ){
            return null;
        }
        
        Map<Long, Map<Long,EntityFieldValueDTO>> entityFieldMap = entityValueMap.get(entityId);
        if(entityFieldMap == null){
        	return null;
        }
        
        Map<Long,EntityFieldValueDTO> entityRowMap = entityFieldMap.get(entityFieldId);
        
        if(entityRowMap == null) return null;
        
        // A null return means either nothing was cached or a null value was stored; callers cannot
        // tell these apart.
        return entityRowMap.get(entityRowId);
    }

    /**
     * Get the entity field DTO from the thread cache
     * @param entityFieldName
     * @param entityName
     * @return the entity field DTO
     */
    public EntityFieldDTO getEntityFieldDTO(String entityFieldName, String entityName) {
        // The parameters arrive as (field name, entity name), the reverse of addEntityFieldDTO,
        // but the entity name is still the outer key.
        Map<String, EntityFieldDTO> map =  entityFieldMap.get(entityName);
        if(map == null){
            return null;
        }
        return map.get(entityFieldName);
    }

   /**
    * Add the entity field DTO to the thread cache
    * @param entityName
    * @param entityFieldName
    * @param entityFieldDTO
    */
   public void addEntityFieldDTO(String entityName, String entityFieldName, EntityFieldDTO entityFieldDTO) {
       Map<String, EntityFieldDTO> map =  entityFieldMap.get(entityName);
       if(map == null){
           map = new HashMap<String, EntityFieldDTO>();
           entityFieldMap.put(entityName, map);
       }
       map.put(entityFieldName, entityFieldDTO);
   }
   
   /**
    * Get the referenced entities list for a master entity ID from the cache
    * @param masterEntityId the master entity ID
    * @return the list of referenced entity IDs or null if they were not put into the cache
    */
   public List<Long> getRefEntityIds(Long masterEntityId)
   {
       // A null master ID is never stored, because setRefEntityIds drops it, so it short-circuits
       // to null.
       if (masterEntityId == null) return null;
       return refEntitiesMap.get(masterEntityId);
   }
   
   /**
    * Map the referenced entity IDs to a master entity Id
    * @param masterEntityId the master entity Id
    * @param refEntityIds the list of referenced entity Ids
    */
   public void setRefEntityIds(Long masterEntityId, List<Long> refEntityIds)
   {
       // A null master ID is silently dropped rather than stored under a null key.
       if (masterEntityId != null)
           refEntitiesMap.put(masterEntityId, refEntityIds);
   }

   /**
    * Get a global entity value from the cache
    * @param entityId the ID of the global entity
    * @param entityFieldId the ID of the entity field which has the global value
    * @return the entity value
    */
   public EntityFieldValueDTO getGlobalEntityValue(Long entityId, Long entityFieldId)
   {
       Map<Long, EntityFieldValueDTO> valuesMap = globalEntityValues.get(entityId);
       if (valuesMap == null) {
           return null;
       } else {
           return valuesMap.get(entityFieldId);
       }
   }
   
   /**
    * Add a global entity value into the cache
    * @param entityId the ID of the global entity
    * @param entityFieldId the ID of the entity field of the value
    * @param value the entity field value to be added
    */
   public void addGlobalEntityValue(Long entityId, Long entityFieldId, EntityFieldValueDTO value)
   {
       // Same lazy inner-map creation as addEntityValue, one level shallower.
       Map<Long, EntityFieldValueDTO> valuesMap = globalEntityValues.get(entityId);
       if (valuesMap == null) {
           valuesMap = new HashMap<Long, EntityFieldValueDTO>();
           globalEntityValues.put(entityId, valuesMap);
       }
       valuesMap.put(entityFieldId, value);
   }

   /**
    * Get the key entity field for a particular entity
    * @param entityId The ID of the entity to retrieve
    * @return The entity's key field DTO
    */
   public EntityFieldDTO getEntityKeyField(Long entityId)
   {
      return entityKeyFieldMap.get(entityId);
   }
   
   /**
    * Add the key entity field to the cache
    * @param entityKeyField the key field DTO
    */
   public void addEntityKeyField(EntityFieldDTO entityKeyField)
   {
      // Keyed by the DTO's getEntityId(), replacing any earlier key field for that entity; a null
      // DTO throws NullPointerException here.
      entityKeyFieldMap.put(entityKeyField.getEntityId(), entityKeyField);
   }
   
   /**
    * Get a SAX parser either retrieving from cache or if first time creating.
    */
   public SAXParser getSaxParser() throws VermilionFatalException {
       // The parser is built only on first use or after setSaxParserToNull; otherwise the cached
       // one is returned as is.
       if (parser == null) {
           try {
               SAXParserFactory parserFactory = SAXParserFactory.newInstance();
               // Do not resolve external entities
               parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
               // Both general and parameter external entities are switched off; if the factory
               // does not support either feature, setFeature throws and control goes to the catch.
               parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
               parser = parserFactory.newSAXParser();
           } catch (Exception e) {
               // On failure parser stays null, so the next call tries creation again.
               LoggingHelper.logErrorThrowFatal(log, tid, "Couldn't create a new SAX parser", e, 10);
           }
       }
       return parser;
   }

   /**
    * We are always reusing a parser, but in some cases we may have to reset
    * something in it and hence it is best to not have one in cache and create
    * a new one for next use.
    */
   public void setSaxParserToNull() {
       // Drops the cached parser; the next getSaxParser builds a fresh one with the same features.
       parser = null;
   }
}
