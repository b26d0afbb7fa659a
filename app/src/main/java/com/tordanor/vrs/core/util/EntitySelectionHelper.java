/*
 * Static helpers for entity selection: they gather instant preview entities, resolve references,
 * validate typed-in values and encode selections as text. Lookups and saves are delegated to
 * CoreBD, RgBD and the remote EntityFieldService. Per-session state is one map in the
 * VRMCacheManager under "DefaultEntValSels", keyed by entity ID as a string and holding
 * ViewDataEntityInfo values. setSessionEntityDefaultValues writes that map, while
 * getSessionEntityDefaultValues and getEntitySelectionValueString read it. The encoded string
 * joins entity ID, row ID and value with tildes and separates entities with pipes. Only selections
 * with a positive row ID are stored, so a typed-in value reaches the session only after
 * validateAndSaveTypeInValues has resolved or saved its row.
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrs.common.exception.SecurityViolationException;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.ThreadSafeSimpleDateFormat;
import com.tordanor.vrs.common.util.VRMCacheManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.EntityKeyInfoData;
import com.tordanor.vrs.dgs.biz.data.EntityKeyFldListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.dgs.biz.data.ViewDataListData;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldValueDTO;
import com.tordanor.vrs3.core.ejb3.service.EntityFieldService;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;
import com.tordanor.vrsgwt.shared.core.EntitySelection;
import com.tordanor.vrsgwt.shared.core.EntitySelectionValueData;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class containing utility methods for manipulating and retrieving 
 * entity selection values
 */
public class EntitySelectionHelper {

   /**
    * Used only by getDefaultESProcessorFromConfig, to report a configuration property that could
    * not be read.
    */
   private static Log logManager = LogFactory.getLog(EntitySelectionHelper.class);

   // Static locale used to parse de-localized date-time data
   private static final Locale EN_GB_LOCALE = VRMUtility.getLocaleFromLangCode("EN-GB");

   /**
    * In this pattern the digits are not pattern letters, so input must be a day number, a full
    * month name in the en-GB locale, a four-digit year and then the literal text " 00:00:00".
    */
   private static final ThreadSafeSimpleDateFormat STD_DATE_FORMATTER =
      new ThreadSafeSimpleDateFormat("d MMMMM yyyy 00:00:00", EN_GB_LOCALE); 
      
   public enum EntitySelectionType {
      DEFAULT,
      REPORT,
      COMPONENT,
      DATASOURCE
   }
   
   /**
    * This class represents the current default value for a given entity
    * from the session.
    */
   public static class DefaultEntityValue {

      /**
       * The fields are set only in the constructor and have no setters, so an instance is a fixed
       * snapshot of one session entry.
       */
      private int entityId;
      private int entityRowId;
      private String entityValue;

      /**
       * Construct a new instance of the DefaultEntityValue from the entity ID,
       * entity row ID and entity value
       */
      public DefaultEntityValue(int entityId, int entityRowId, String entityValue) {
         this.entityId = entityId;
         this.entityRowId = entityRowId;
         this.entityValue = entityValue;
      }


      public int getEntityId() {
         return entityId;
      }


      public int getEntityRowId() {
         return entityRowId;
      }


      public String getEntityValue() {
         return entityValue;
      }
   }   // DefaultEntityValue class

   /**
    * Returns a collection of all entities relevant to previewing data in a report,
    * according to the instant preview entities of its components. 
    * @param tid the tenancy ID
    * @param userId the user ID of the user running the request
    * @param componentIds the list of component IDs whose instant preview entities are 
    *    required
    * @return a list of all distinct entityIds used for the instant preview of any of
    *    the listed components. This list may be empty
    */   
   public static ArrayList<Integer> getReportPreviewEntityIds(int tid
    , int userId, ArrayList<Integer> componentIds)
         throws VermilionNonFatalException, VermilionFatalException {

      // Aggregate all the instant preview entities for the components
      HashSet<Integer> reportPreviewEntityIds = new HashSet<Integer>();
      // An empty componentIds list gives an empty result; a null list fails here.
      for (Integer ciid : componentIds) {
         // Unboxing means every element of componentIds must be non-null.
         int componentId = ciid;
         // Collecting into a HashSet drops entity IDs shared by several components, so each
         // appears once.
         reportPreviewEntityIds.addAll(
            getComponentInstantPreviewEntityIds(tid, userId, componentId));         
      }
      
      // The list follows HashSet iteration order, not the order of the components passed in.
      return new ArrayList<Integer>(reportPreviewEntityIds);
   }
   
   
   /**
    * Returns the set of entities that can serve as parameter providers for 
    * instant preview for a component
    * @param tid the tenancy id
    * @param userId the user id
    * @param componentId the ID of the component to retrieve instant preview entity IDs for
    * @return the set of entityIDs that can serve as instant preview parameters
    *    for the component identified by componentId
    */
   public static ArrayList<Integer> getComponentInstantPreviewEntityIds(int tid
      , int userId, int componentId)
         throws VermilionNonFatalException, VermilionFatalException {   
      return RgBD.getComponentInstantPreviewEntityIds(tid, userId, componentId);
   }

   /**
    * Returns the entity selection value data for an entity and entity row
    * @param tid the tenancy id 
    * @param userId the user id
    * @param entityId the ID of the entity for which values are required
    * @param entityRowId the row ID of the entity for which values are required
    * @return the EntitySelectionValueData for the entity and entity row
    */
   public static EntitySelectionValueData getEntitySelectionValueData(int tid, int userId
      , int entityId, int entityRowId)
         throws VermilionFatalException, VermilionNonFatalException {
      return CoreBD.getEntitySelectionValueData(tid, userId, entityId, entityRowId);
   }

   /**
    * Returns a Map of all entity values that have been selected during the current session.
    * This builds a Map of DefaultEntityValue that contains the current default
    * for all entities that have been saved in the current session.

    * @param req the HttpServletRequest associated with the session, used to access the session cache 
    * @return an empty Map if no entities have ever been selected. Otherwise, a Map of the DefaultEntityValue object
    *    corresponding to each unique entityId
    * @throws SecurityViolationException if a cross tenancy access is encountered
    * @throws VermilionNonFatalException for non-fatal error conditions                    
    */
   public static HashMap<Integer, DefaultEntityValue> getSessionEntityDefaultValues(HttpServletRequest req) 
      throws SecurityViolationException, VermilionNonFatalException {

      // This map will be returned from this method
      HashMap<Integer, DefaultEntityValue> defaultEntityValues = new HashMap<Integer, DefaultEntityValue>();

      // Retrieve the set of existing entities from the session
      VRMCacheManager mCache = VRMCacheManager.getInstance(req);
      // The key and the second argument must match those used by setSessionEntityDefaultValues, or
      // this reads a different entry; a missing map yields an empty result.
      HashMap<String, ViewDataEntityInfo> sessionDefaultEntityValueSelectionMap = (HashMap<String, ViewDataEntityInfo>)mCache.getObject("DefaultEntValSels", 14202);
      if (sessionDefaultEntityValueSelectionMap != null) {
         
         // Copy over to the DefaultEntityValue so that only the relevent entity details are returned
         for (String strEntityId : sessionDefaultEntityValueSelectionMap.keySet()) {
            // A key that is not numeric converts to 0 and is skipped by the check below; for
            // example "42" gives 42 and "abc" gives 0.
            int entityId = VRMUtility.convertToInt(strEntityId, 0);
            if (entityId > 0) { 
               ViewDataEntityInfo defaultEntityInfo = sessionDefaultEntityValueSelectionMap.get(strEntityId);
               // The result is a new map, so callers can change it without altering the session
               // map.
               defaultEntityValues.put(entityId, new DefaultEntityValue(entityId, defaultEntityInfo.getRowID(), defaultEntityInfo.getValue()));
            }
         }
      }

      return defaultEntityValues;
   }

   /**
    * Returns the set of entities referenced by a given entity id
    * @param tid the tenancy id
    * @param entityId the ID of the entity for which references are needed
    * @return the associate set of references
    * @throws VermilionNonFatalException for non-fatal error conditions
    * @throws VermilionFatalException if a fatal error occurs
    */
   public static Collection<Integer> getReferencedEntities(int tid, Integer entityId) 
      throws VermilionNonFatalException, VermilionFatalException {

      // A HashSet holds the starting entity so that the reference lookup has a seed to expand
      // from.
      Collection<Integer> resultList = new HashSet<Integer>();

      resultList.add(entityId);
      // The lookup returns a collection, which replaces the local one, so the removal below acts
      // on the expanded set.
      resultList = RgBD.addReferencedEntityIds(tid, resultList, "single");
      // Removing the starting ID leaves only the other entities; for example, if entity 7 yields
      // 7, 9 and 12, the result is 9 and 12, and an entity that yields only itself gives an empty
      // set.
      resultList.remove(entityId);

      return resultList;
   }

   /**
    * Get the entity value for an referenced entity ID
    * @param tid the tenancy ID
    * @param entityId the entity ID
    * @param entityRowId the entity row ID
    * @param refEntityId the referenced entity ID
    * @return the associate EntityFieldValueDTO object
    */
   public static EntityFieldValueDTO getReferencedEntityField(int tid, int entityId, int entityRowId, int refEntityId) {
      // Each call fetches the service from the locator and boxes the int arguments into Long for
      // the remote call; the caller in this class treats a null result as "no referenced value".
      EntityFieldService entityFieldService = RemoteEJB3ServiceLocator.getInstance().getEntityFieldService();
      EntityFieldValueDTO dto = entityFieldService.getEntityFieldValueForReferencedField(tid, new Long(entityId), new Long(entityRowId), new Long(refEntityId));
      return dto;
   }


   /**
    * Stores the selected entity values in the per-session map of default entity values,
    * together with the values of any entities referenced by the selected values
    * @param req the HttpServletRequest associated with the session
    * @param entitySelection the entity selection whose values are to be stored
    * @throws VermilionNonFatalException for non-fatal error conditions
    * @throws SecurityViolationException if a cross tenancy access is encountered
    */
   public static void setSessionEntityDefaultValues(HttpServletRequest req
    , EntitySelection entitySelection)
      throws VermilionNonFatalException, SecurityViolationException {
      
      VRMCacheManager mCache = VRMCacheManager.getInstance(req);
      // The tenancy comes from the session, not from the EntitySelection, and is used for every
      // reference lookup below.
      int tid = mCache.getInt("TENANCY_ID", 14202);

      // Retrieve the set of existing entities from the session
      HashMap<String, ViewDataEntityInfo> sessionDefaultEntityValueSelectionMap =
         (HashMap<String, ViewDataEntityInfo>)mCache.getObject("DefaultEntValSels", 14202);

      // If the map doesn't exist, instantiate one
      if (sessionDefaultEntityValueSelectionMap == null) {
         // A new map is filled here and then stored by the putObject call at the end; without that
         // call it would never reach the session.
         sessionDefaultEntityValueSelectionMap = new HashMap<String, ViewDataEntityInfo>();

      }

      // This map is used to resolve entity references for each default value. It is keyed by
      // the referenced entity ID and stores the list of values found for that entity from
      // the selected entity values
      Map<Integer, List<ViewDataEntityInfo>> referencesToResolveMap = new HashMap<Integer, List<ViewDataEntityInfo>>();


      // Update the entry in the map for each entity value that has a resolved row ID, and
      // collect the values of any entities it references
      for (EntitySelectionValueData selection: entitySelection.getEntityValues()) {
         // A row ID of 0 marks an unresolved value, so such selections leave any earlier session
         // entry for their entity unchanged.
         if (selection.getEntityRowId() > 0) {
            ViewDataEntityInfo vwDataEntInfo = new ViewDataEntityInfo();

            // The component ID is set to the entity ID, matching what is done for referenced
            // values below.
            vwDataEntInfo.setCompId(selection.getEntityId());
            vwDataEntInfo.setEntityId(selection.getEntityId());
            vwDataEntInfo.setEntityType(selection.getEntityTypeAsInt());
            vwDataEntInfo.setEntityName(selection.getEntityName());
            vwDataEntInfo.setValue(selection.getEntityValue());
            vwDataEntInfo.setRowID(selection.getEntityRowId());

            // Replace the existing entry in the map for the entity
            sessionDefaultEntityValueSelectionMap.put(
               Integer.toString(selection.getEntityId()), vwDataEntInfo);
               
            // Now look to see if the selected entity has references to other entities
            if (selection.getEntityRefs() != null && selection.getEntityRefs().size() > 0) {   
               
               // Each reference costs one remote lookup against the selected row.
               for (Integer refId : selection.getEntityRefs()) {
                  EntityFieldValueDTO fieldValue = getReferencedEntityField(tid, selection.getEntityId(), selection.getEntityRowId(), refId);
                  // A missing result, or one with no positive row, adds nothing for that
                  // reference.
                  if (fieldValue != null && fieldValue.getEntityRowId() > 0) {
                        // Referenced values carry ID, name, value and row, but no entity type,
                        // unlike direct selections.
                        ViewDataEntityInfo refField = new ViewDataEntityInfo();
                        int entityId = fieldValue.getEntityId().intValue();
                        refField.setCompId(entityId);
                        refField.setEntityId(entityId);
                        refField.setEntityName(fieldValue.getEntityNm());
                        refField.setValue(fieldValue.getValueUn());
                        refField.setRowID(fieldValue.getEntityRowId().intValue());

                        // Values are grouped by referenced entity ID, because several selected
                        // entities may reference the same entity with different rows.
                        if (!referencesToResolveMap.containsKey(entityId)) {
                           List<ViewDataEntityInfo> refList = new ArrayList<ViewDataEntityInfo>();
                           refList.add(refField);
                           referencesToResolveMap.put(entityId, refList);
                        }
                        else {
                           referencesToResolveMap.get(entityId).add(refField);
                        }                                    
                  }
               }
            }   
         }
      }
      
      // Finally, update the session map of default entity values with values resolved
      // for each entityId from the entity values.
      for (java.util.Map.Entry<Integer, List<ViewDataEntityInfo>> mapEntry : referencesToResolveMap.entrySet()) {
         // These writes run after all direct selections, so a resolved reference overwrites a
         // direct selection of the same entity made in this call: selecting entity 9 at row 5
         // while entity 7 references entity 9 at row 8 leaves row 8 in the session.
         if (mapEntry.getValue().size() == 1) {
            sessionDefaultEntityValueSelectionMap.put(
               Integer.toString(mapEntry.getKey()), mapEntry.getValue().get(0));            
         }
         else if (mapEntry.getValue().size() > 1) {
            // If duplicates exist, the one with the highest row ID becomes the default
            ViewDataEntityInfo highestRow = null;
            List<ViewDataEntityInfo> list = mapEntry.getValue();
            // Only a strictly greater row ID replaces the current choice, so ties keep the first
            // value found; rows 3, 8 and 5 give 8.
            for (ViewDataEntityInfo entityInfo : list) {
               if (highestRow == null) {
                  highestRow = entityInfo;
               }
               else {
                  if (entityInfo.getRowID() > highestRow.getRowID()) {
                     highestRow = entityInfo;
                  }
               }
            }
            
            sessionDefaultEntityValueSelectionMap.put(
               Integer.toString(mapEntry.getKey()), highestRow);            
         }
      }      

      // Writing back stores the map even when it was new, under the same key that
      // getSessionEntityDefaultValues reads.
      mCache.putObject("DefaultEntValSels", sessionDefaultEntityValueSelectionMap, 14202);
   }

   /**
    * Special case for those values that are "typed in" by the user within entity selection.
    * The method handles all validation in one go by populating a return ArrayList of validation messages.
    * @param tid the tenancy id
    * @param entitySelection the EntitySelection object into which values are being compared
    * @return a list of validation error messages. An empty list indicates the values in the
    *    EntitySelection parameter are all good
    * @throws VermilionNonFatalException for non-fatal error conditions
    * @throws VermilionFatalException for fatal error conditions
    */

   public static ArrayList<String> validateAndSaveTypeInValues(final int tid, EntitySelection entitySelection)
      throws VermilionNonFatalException, VermilionFatalException {

      ArrayList<String> errors = new ArrayList<String>();
      String validationError;
      int entityRowId;

      // First pass: validate all passed in values
      for (EntitySelectionValueData selection : entitySelection.getEntityValues()) {
         // Only unresolved, non-empty values are checked; values with a row ID are taken as
         // already valid.
         if (selection.getEntityRowId() == 0 && selection.getEntityValue().length() > 0) {
            // Format checks apply only to values that will be saved, because values that must
            // already exist are checked by the lookup below.
            if (selection.isSaveTypeInValue()) {
               validationError = validateTypeInValue(selection);
               if (validationError != null) {
                  errors.add(validationError);
               }
            }
         
            // Finally, attempt a lookup to determine the entity row ID for the entity value
            // that has been provided by looking for a match in the database. The only time
            // this results in a UI validation error is when the pass-in value is not
            // saved as a type-in value 
            entityRowId = getEntityRowIdForEntityKey(tid, selection.getEntityId(), selection.getEntityValue());                
            if (entityRowId > 0) {
               // Setting the row ID on the caller's selection both reports the resolved row and
               // makes the second pass skip this value.
               selection.setEntityRowId(entityRowId);   
            }
            else if (!selection.isSaveTypeInValue()){
               errors.add("Invalid type in value for " + selection.getEntityName());
            }
         }
      }

      // Second pass: if all values can be validated, save those values that should be
      // persisted against the entities they are selected for
      if (errors.size() == 0) {
         for (EntitySelectionValueData selection : entitySelection.getEntityValues()) {
            if (selection.getEntityRowId() == 0 && selection.getEntityValue().length() > 0) {
               if (selection.isSaveTypeInValue()) {  
                  try {   
                     // The saved row ID is written back to the selection, so a later
                     // setSessionEntityDefaultValues call will store it.
                     selection.setEntityRowId(saveTypeInValue(tid, entitySelection.getUserId(), selection));
                  }
                  catch(Exception e) {
                     errors.add("Error saving type in value for " + selection.getEntityName() + ". Please check log for details");
                  }
               }
            }
         }
      }
         
      return errors;
   }
   
   /**
    * Attempts to resolve an entity row ID from entity value provided
    * @param tid the tenancy ID
    * @param entityId the entity ID on which the search is to be performed
    * @param entityKey the key value to use in the search
    * @return zero if the key value does not resolve to an entity row ID, or the 
    *    resolved entity row ID otherwise
    * @throws VermilionNonFatalException for non-fatal error conditions
    * @throws VermilionFatalException for fatal error conditions
    */   
   private static int getEntityRowIdForEntityKey(int tid, int entityId, String entityKey)
      throws VermilionNonFatalException, VermilionFatalException {
      return CoreBD.getEntityRowIdForEntityKey(tid, entityId, entityKey);
   }
   
   /**
    * Saves the entity selection value represented by selection record passed in to the call
    * @param tid the tenancy id
    * @param userId the user id
    * @return the entity row id for the saved user entity selection
    * @throws VermilionNonFatalException for non-fatal error conditions
    * @throws VermilionFatalException for fatal error conditions
    */
   private static int saveTypeInValue(int tid, int userId, EntitySelectionValueData selection)
      throws VermilionFatalException, VermilionNonFatalException {
      // The user ID comes from the EntitySelection, not from the session.
      return CoreBD.saveTypeInEntityValue(tid, userId, selection);
   }

   /**
    * Validates the value of an entity selection against its KeyFieldDataType.
    * @param selection the EntitySelectionValueData for which the validation is to occur
    * @return a validation error message if the value is not valid, otherwise null
    */
   public static String validateTypeInValue(EntitySelectionValueData selection) {
      // Validates the value already held in the selection; the two-argument form checks a
      // different candidate value against the same data type.
      return validateTypeInValue(selection, selection.getEntityValue());
   }

   /**
    * Validates an entity value against its KeyFieldDataType. If the entity key field value is not of the
    * correct type then an error is returned.
    * @param selection the EntitySelectionValueData containing information about the entity value 
    * @param newValue the value to check
    * @return If the value is not of the correct type then an error is
    *    returned.  No check is done for lookup list.
    */
   public static String validateTypeInValue(EntitySelectionValueData selection, String newValue) {
      String validationError = null;
      // Only DATETIME, DECIMAL and INTEGER get type checks; every other key field type falls
      // through to the text check.
      switch (selection.getKeyFieldDataType()) {
         case DATETIME: {
            validationError = validateDateTimeEntityValue(selection.getEntityName(), newValue);
            break;   
         }
         case DECIMAL: {
            validationError = validateDecimalEntityValue(selection.getEntityName(), newValue);
            break; 
         }
         case INTEGER: {
            validationError = validateIntegerEntityValue(selection.getEntityName(), newValue);
            break;   
         }
         default: {
            validationError = validateTextEntityValue(selection.getEntityName(), newValue);
            break;   
         }
      }
      
      return validationError;
   }

   /**
    * Validates an entity value against the text KeyFieldDataType. If the entity key field value contains any
    * of the following characters |~^ (which are reserved delimeters) it is not valid
    * @param entityName the entity name to use in any error message
    * @param entityValue the value to check
    * @return null if the value is a valid entity type, otherwise a validation error message
    */
   private static String validateTextEntityValue(String entityName, String entityValue) {
      // These characters are the delimiters of the string built by getEntitySelectionValueString;
      // for example "A|B" is rejected.
      if (entityValue.contains("|") || entityValue.contains("~") || entityValue.contains("^")) {
         return entityName + " contains invalid characters";
      }
      
      return null; 
   }

   /**
    * Validates an entity value against the integer KeyFieldDataType. If the entity key field value is not a 
    * valid integer, it is invalid
    * @param entityName the entity name to use in any error message
    * @param entityValue the value to check
    * @return null if the value is a valid entity type, otherwise a validation error message
    */
   private static String validateIntegerEntityValue(String entityName, String entityValue) {
      try {
         // Values outside the int range fail, so "3000000000" is rejected; surrounding spaces and
         // an empty string also fail, while a leading "+" is accepted.
         Integer.parseInt(entityValue);
      } catch (NumberFormatException e) {
         return entityName + " is not a valid integer value";
      }
      return null; 
   }

   /**
    * Validates an entity value against the decimal KeyFieldDataType. If the entity key field value is not a 
    * valid double, it is invalid
    * @param entityName the entity name to use in any error message
    * @param entityValue the value to check
    * @return null if the value is a valid entity type, otherwise a validation error message
    */
   private static String validateDecimalEntityValue(String entityName, String entityValue) {
      try {
         // Double.parseDouble trims surrounding whitespace and accepts forms such as "1e3", "NaN"
         // and "Infinity", so all of these pass.
         Double.parseDouble(entityValue);
      } catch (NumberFormatException e) {
         return entityName + " is not a valid decimal value";
      }
      return null; 
   }

   /**
    * Validates an entity value against the datetime KeyFieldDataType. If the entity key field value is not a 
    * valid date in the standard date format, it is invalid 
    * @param entityName the entity name to use in any error message
    * @param entityValue the value to check
    * @return null if the value is a valid entity type, otherwise a validation error message
    */
   private static String validateDateTimeEntityValue(String entityName, String entityValue) {
      try {
         // The parsed date is discarded; only whether parsing throws matters.
         STD_DATE_FORMATTER.parse(entityValue);
      } catch (ParseException e) {
         return entityName + " is not a valid datetime value";
      }
      return null; 
   }
      

   /**
    * Returns the entity selection string encoding for the entities of the list provided. Unless
    * defaults are ignored, the default (session) entity values are used for the entities
    * @param request the request associated with the call, it is used to retrieve any settings from the
    *    session that contain currently selected values for entities
    * @param viewEntityLD the ViewDataListData from which entities should be read
    * @param ignoreDefaults indicates whether or not the session default values should be ignored
    * @return a delimited string that adheres to the entity selection encoding schema. Missing
    *    values are written as 0 for rows and an empty string for values
    * @throws SecurityViolationException  if a cross tenancy access is encountered
    * @throws VermilionNonFatalException for non-fatal error conditions
    */
   public static String getEntitySelectionValueString(HttpServletRequest request, ViewDataListData viewEntityLD
         , boolean ignoreDefaults)
      throws SecurityViolationException, VermilionNonFatalException {

      StringBuilder entitySelectionValueString = new StringBuilder();      

      // Entities are written in the map's iteration order, so the order of segments is not fixed
      // by this method.
      HashMap<String, EntityKeyFldListData> hmpEntityKeyFldLD = viewEntityLD.getEntities();

      // Retrieve any stored default values for the entities in this list. It is not necessary to
      // check the value returned since	the getSessionEntityDefaultValues method always
      // returns a valid Map object

      HashMap<Integer, DefaultEntityValue> defaultValues = null;
      // When defaults are ignored the map stays null, and every entity is written with row 0 and
      // an empty value.
      if (!ignoreDefaults) {
         defaultValues = EntitySelectionHelper.getSessionEntityDefaultValues(request);
      }
       
      // Outer loop iterates through all entities for the calling component
      for (EntityKeyFldListData entityKeyValue : hmpEntityKeyFldLD.values()) {

         EntityKeyInfoData entityKeyinfoData = entityKeyValue.getEntityInfo();
         int entityId = entityKeyinfoData.getEntityID();
         int entityRowId = 0;
         String entityValue = "";
         
         // The entityId > 0 guard stops non-positive IDs from picking up a session default.
         if (defaultValues != null && entityId > 0) {
            DefaultEntityValue defaultValue = defaultValues.get(entityId);
            if (defaultValue != null) {
               entityRowId = defaultValue.getEntityRowId();
               // A null stored value becomes an empty string, so the word "null" never appears in
               // the output.
               entityValue = defaultValue.getEntityValue() == null ? "" : defaultValue.getEntityValue();
            }
         }

         // A pipe goes before every entity except the first, so there is no leading or trailing
         // separator.
         if (entitySelectionValueString.length() > 0) {
            entitySelectionValueString.append("|");
         }
         
         // Each segment is entityId~rowId~value; entity 7 with default row 12 and value "North",
         // followed by entity 9 with no default, gives "7~12~North|9~0~". Values are appended
         // without escaping.
         entitySelectionValueString.append(entityId);
         entitySelectionValueString.append("~");
         entitySelectionValueString.append(entityRowId);
         entitySelectionValueString.append("~");
         entitySelectionValueString.append(entityValue);
      }

      return entitySelectionValueString.toString();
   }
            
   /**
    * Returns the Default Entity Selection Processor (optionally defined in the
    * /config/VRSLocal.properties file)
    * @return the Default Entity Selection Processor or null if either the property
    *    is not defined or the call fails for any reason - calling methods can
    *    treat return values of null by using a pre-defined default
    */
   public static String getDefaultESProcessorFromConfig(int tid) {
      String defaultESProcessor = null;

      // Any failure, including a missing property, is logged at info level and leaves the result
      // null, so callers fall back to their own default.
      try {
         defaultESProcessor = FilePropertyManager.getProperty(tid,
            CommonConstants.DEFAULT_ENTITY_SELECTOR_PROCESSOR,
            "/config/VRSLocal.properties");
      }
      catch (Exception e) {
         // Non fatal error - report and fall back to the built-in default
         logManager.info("Unable to determine configuration setting for " +
            CommonConstants.DEFAULT_ENTITY_SELECTOR_PROCESSOR + ". Using built-in default.");
      }
         
      return defaultESProcessor;
   }          
   
   public static String getNewESSessionId() {      
      // Math.random is below 1.0, so the prefix ranges from 0 to 999 and is followed by an
      // underscore and the current time in milliseconds; for example, 0.4567 gives a prefix of
      // "456".
      return ((int)(Math.random() * 1000.0) + "_" + System.currentTimeMillis());
   }
}
