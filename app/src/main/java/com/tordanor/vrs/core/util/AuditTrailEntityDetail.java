/*
 * Records one entity row change as a set of per-field before/after values and turns that record
 * into audit XML or rebuilds it from such XML. The first constructor works from live entity data.
 * It resolves the key before and after the change. It collects one EntityFieldValue per field,
 * replacing reference field values with the keys of the rows they point at. The second constructor
 * runs a SAX parse whose handler fills the same fields through the public setters. getXML writes
 * the structure that the parser reads back, so the tag constants tie the writer and the reader
 * together.
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.data.DefineFieldsListData;
import com.tordanor.vrs.core.biz.data.EntityDataListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.data.EntityFieldListData;
import com.tordanor.vrs.core.biz.data.EntityFieldMetaData;
import com.tordanor.vrs.core.biz.data.EntityFieldValueListData;
import com.tordanor.vrs.core.biz.data.EntityRowData;
import com.tordanor.vrs.core.biz.db.EntityFieldValueDAO;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds and parses the audit trail details XML of an entity row change.
 */
public class AuditTrailEntityDetail {

	
	
	/**
	 * Receives an error when data cannot be found or a referenced key lookup fails, and a debug
	 * trace of every recorded field change.
	 */
	private static Log log = LogFactory.getLog(AuditTrailEntityDetail.class);
	
	
    private static final String AUDIT_DETAIL_TAG = "audit";
    /**
     * The writer and the SAX handler both use these names, so changing one changes both sides at
     * once; the reader compares tag names ignoring case.
     */
    public static final String ROW_TAG = "entity_row";
    private static final String ID_ATTR = "id";
    private static final String ACTION_ATTR = "action";
    private static final String KEY_BEFORE_TAG = "key_before";
    private static final String KEY_AFTER_TAG = "key_after";
    private static final String FIELDS_TAG = "fields";
    private static final String FIELD_TAG = "field";
    private static final String FIELD_NAME_TAG = "field_name";
    private static final String BEFORE_TAG = "before";
    private static final String AFTER_TAG = "after";

    private int rowId;
    private String action;
    private String keyBefore;
    private String keyAfter;
    /**
     * Entries are kept in the order they were added, and getXML writes them in that order.
     */
    private ArrayList<EntityFieldValue> fieldValues = new ArrayList<EntityFieldValue>();

    /**
     * Each code carries its surrounding single quotes inside the string itself.
     */
    public static String[] AUDIT_TYPES = { "'IVC'", "'EVC'", "'IVU'",
                                            "'EVU'", "'IVD'", "'EVD'"};

    /**
     * A non-static inner class, so every instance belongs to an enclosing AuditTrailEntityDetail;
     * id holds the field's component id when built from entity data, and the id attribute when
     * parsed.
     */
    public class EntityFieldValue {
        // aux properties
        private int id;

        // fields
        private String fieldName;
        private String before;
        private String after;


        public EntityFieldValue(int id) {
            this.id = id;
        }

        public void setFieldName(String fieldName)  { this.fieldName = fieldName; }
        public void setBefore(String before)        { this.before = before; }
        public void setAfter(String after)          { this.after = after; }

        public int getId()                          { return id; }
        public String getFieldName()                { return fieldName; }
        public String getBefore()                   { return before; }
        public String getAfter()                    { return after; }
    }

    /**
     * action must be non-null, because it is compared with equals before anything else runs; with
     * "D" no field values are collected, so getXML later returns an empty string.
     */
    public AuditTrailEntityDetail(int tid, int entityRowId, String action, String keyAfter,
    		EntityDataListData entityDataListData, 
    		EntityFieldValueListData beforeFieldValueData,
    		EntityFieldValueDAO entityFieldValueDAO)
    	    throws VermilionNonFatalException, VermilionFatalException {
        this.rowId = entityRowId;
        this.action = action;
        
        DefineFieldsListData fieldMetaData = entityDataListData.getFieldMetaData();
        
        // the key-before value only applies to modifications and deletions
        String keyBefore = keyAfter; // default to same key
        if (action.equals("M") || action.equals("D")) {
            EntityRowData entityRowData = beforeFieldValueData.getEntityRow(entityRowId);
            // If the before data has no row for this id, the error is only logged and keyBefore
            // stays equal to keyAfter.
            if (entityRowData != null)
                keyBefore = entityRowData.getKeyFieldData().getValue();
            else
                log.error("Entity details not found for entity row id " + entityRowId);
        }
        this.keyBefore = keyBefore;

        this.keyAfter = keyAfter;
        

        
        // field values are only recorded for additions and modifications
        if (action.equals("C") ||
                action.equals("M")) {
        	EntityFieldValueListData entityFieldValuesListData = entityDataListData.getFieldValues();
    		// Field data and field metadata are paired by position, so both lists must hold at
    		// least totalFields entries in the same order.
    		EntityFieldListData fieldLD = entityFieldValuesListData.getFieldValuesOf(entityRowId);
    		int totalFields = entityDataListData.getTotalFields();
    		// For "C" this stays null, so the old value of every field stays "".
    		EntityFieldListData beforeEntityFieldListData = null; 
    		
    		// the previous values only apply to modifications
    		if (action.equals("M"))
    		{	
    			beforeEntityFieldListData = beforeFieldValueData.getFieldValuesOf(entityRowId);
    		}

    		for (int fieldIndex= 0; fieldIndex < totalFields; fieldIndex++) 
    		{
    			EntityFieldData fieldData = fieldLD.getFieldDataAt(fieldIndex);
    			EntityFieldMetaData entityFieldMetaData = fieldMetaData.getFieldAt(fieldIndex);
    			String fieldName = entityFieldMetaData.getFieldName();
    			int fieldId = fieldData.getCompId();
    			String fieldValue = fieldData.getValue();
    			
    			String oldFieldValue = "";
    			int referenceEntityId = fieldData.getReferenceEntityID();
    			
    			boolean isMultipleRef = fieldData.isMultipleRef();
    			
    			// if this is a referenced entity field then the key is stored not the row id
    			if (referenceEntityId > 0)
        		{
        			if (isMultipleRef)
        			{
        				log.debug("Multiple Reference entity before ["+fieldValue+"]");
        				// A multiple reference value is converted as a whole string by
        				// EntityHelper rather than looked up row by row.
        				fieldValue = EntityHelper.getKeysForMultipleReferencedEntities(fieldValue);
        				log.debug("Multiple Reference entity after ["+fieldValue+"]");
        				
        			}
        			else
        			{
        				int referenceEntityRowId = fieldData.getRefEntitytRowID();
        				
        				if (referenceEntityRowId > 0)
        				{
        					try {
        						String refEntitykey = entityFieldValueDAO.getKeyForEntityRow(tid, referenceEntityRowId);
        						fieldValue = refEntitykey;
        					} catch (Exception e) {
        						// On a lookup failure fieldValue keeps the raw value from
        						// getValue, and the change is still recorded.
        						log.error("Error occurred retrieving retrieving key for referenced entity row id "+referenceEntityRowId, e);
        					}
        				}
        				else
        				{
        					fieldValue = "";
        				}
        			}
        		}	
    			if (action.equals("M") && beforeEntityFieldListData != null)
    			{
    				// The old value is matched by component id, not by position, so the before
    				// data may list its fields in a different order.
    				EntityFieldData entityFieldData = beforeEntityFieldListData.getFieldDataOf(fieldId);
    				if (entityFieldData != null)
    				{
    					oldFieldValue = entityFieldData.getValue();
    					int oldRefEntityId =  entityFieldData.getReferenceEntityID();
    					if (oldRefEntityId > 0)
    					{
                			// The old value is treated as a multiple reference according to the
                			// new field data's flag, not the old one's.
                			if (isMultipleRef)
                			{
                				log.debug("Old Multiple Reference entity before ["+oldFieldValue+"]");
                				oldFieldValue = EntityHelper.getKeysForMultipleReferencedEntities(oldFieldValue);
                				log.debug("Old Multiple Reference entity after ["+oldFieldValue+"]");
                			}
                			else
                			{
                				int oldRefEntityRowId = entityFieldData.getRefEntitytRowID();
                				try {
                					String oldRefEntitykey = entityFieldValueDAO.getKeyForEntityRow(tid, oldRefEntityRowId);
                					oldFieldValue = oldRefEntitykey;
                				} catch (Exception e) {
                					log.error("Error occurred retrieving retrieving key for old referenced entity row id " + oldRefEntityRowId, e);
                				}
                			}
    					}
    				}
    			}
    			// The name, the old value and the new value are replaced with "" when null
    			// before they are compared and stored.
    			fieldName = fieldName == null ? "" : fieldName;
    			oldFieldValue = oldFieldValue == null ? "" : oldFieldValue;
    			fieldValue = fieldValue == null ? "" : fieldValue;
 
    	        // for modifications, only add the field if the value has changed
    	        if (action.equals("M")) {
    	            // The comparison uses the resolved values, so a reference counts as changed
    	            // only if its key differs. For example, old "10" and new "10" is skipped,
    	            // while old "" and new "abc" records before "" and after "abc".
    	            if (!fieldValue.equals(oldFieldValue)) {
    	                EntityFieldValue value = new EntityFieldValue(fieldId);
    	                value.setFieldName(fieldName);
    	                log.debug("Field " + fieldName + " has changed from [" +
    	                        oldFieldValue + "] to [" + fieldValue + "]");
    	                value.setBefore(oldFieldValue);
    	                value.setAfter(fieldValue);
    	                addFieldValue(value); 
    	            }
    	        } else {
    	            // For "C" every field is recorded, and before is left null, so getXML writes
    	            // no before element for these entries.
    	            EntityFieldValue value = new EntityFieldValue(fieldId);
    	            value.setFieldName(fieldName);
    	            log.debug("Field " + fieldName + " has changed from [" +
                        oldFieldValue + "] to [" + fieldValue + "]");
    	            value.setAfter(fieldValue);
    	            addFieldValue(value); 
    	        }
 
    		}
        }


    }

    /**
     * A null detailXML leaves rowId 0, null action and keys, and no field values. Parser set-up,
     * SAX and I/O errors are all rethrown as VermilionFatalException with code 10.
     */
    public AuditTrailEntityDetail(int tid, String detailXML) throws VermilionFatalException {
        try {
            if (detailXML != null)
            {
                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                SAXParser parser = parserFactory.newSAXParser();
                XMLReader xr = parser.getXMLReader();
                // Namespace processing is turned on so that localName is filled in, because the
                // handler matches on localName and not on qName.
                xr.setFeature("http://xml.org/sax/features/namespaces", true);
                // external entities are never resolved
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                // the following anonymous class is the handler for a "push" style of
                // xml parsing, i.e. SAX
                xr.setContentHandler(new DefaultHandler() {
                    // Shared by all callbacks. It is reset at every start tag, so at an end tag it
                    // holds only the text read since the most recent start tag.
                    private CharArrayWriter contents = new CharArrayWriter();
                    private EntityFieldValue currValue = null;

                    public void startElement(String namespaceURI, String localName,
                                             String qName, Attributes attr) throws SAXException {
                        contents.reset();
                        // The row element supplies rowId and action, and each field element starts
                        // a new value whose name, before and after are filled in by later end
                        // tags.
                        if (localName.equalsIgnoreCase(ROW_TAG)) {
                            setRowId(VRMUtility.convertToInt(attr.getValue(ID_ATTR), 0));
                            setAction(attr.getValue(ACTION_ATTR));

                        } else if (localName.equalsIgnoreCase(FIELD_TAG)) {
                            currValue = new EntityFieldValue(VRMUtility.convertToInt(attr.getValue(ID_ATTR), 0));
                        }
                    }

                    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
                        String strContents = contents.toString();
                        if (localName.equalsIgnoreCase(KEY_BEFORE_TAG)) {
                            setKeyBefore(strContents);
                        } else if (localName.equalsIgnoreCase(KEY_AFTER_TAG)) {
                            setKeyAfter(strContents);
                        } else if (localName.equalsIgnoreCase(FIELD_NAME_TAG)) {
                            if (currValue != null)
                                currValue.setFieldName(strContents);
                        } else if (localName.equalsIgnoreCase(BEFORE_TAG)) {
                            if (currValue != null) {
                                // If one field holds more than one before element, only the first
                                // one is kept; the after branch below does the same.
                                if (currValue.getBefore() == null)  // if it's the first value, save it
                                    currValue.setBefore(strContents);
                            }
                        } else if (localName.equalsIgnoreCase(AFTER_TAG)) {
                            if (currValue != null) {
                                if (currValue.getAfter() == null)   // if it's the first value, save it
                                    currValue.setAfter(strContents);
                            }
                        } else if (localName.equalsIgnoreCase(FIELD_TAG)) {
                            // The value is added to fieldValues only when its field element
                            // closes.
                            if (currValue != null)
                                addFieldValue(currValue);
                        }
                    }

                    public void characters(char[] ch, int start, int length) throws SAXException {
                        // SAX may deliver one text node in several chunks, so the chunks are
                        // appended rather than assigned.
                        contents.write(ch, start, length);
                    }
                });

                // The parse runs synchronously, and the handler writes straight into this object
                // through its setters.
                xr.parse(new InputSource(new StringReader(detailXML)));



            }
        } catch (ParserConfigurationException pce) {
            throw new VermilionFatalException("Error parsing entity audit details XML", 10, pce);
        } catch (SAXException se) {
            throw new VermilionFatalException("Error parsing entity audit details XML", 10, se);
        } catch (IOException ioe) {
            throw new VermilionFatalException("Error parsing entity audit details XML", 10, ioe);
        }

    }

    /**
     * Returns "" when no field values were collected, for example for "D" or for "M" with no
     * changed field. Otherwise the audit element wraps the row element, which holds the optional
     * keys and a fields list of field elements.
     */
    public String getXML() {
        StringBuilder sbuf = new StringBuilder();

        if (getFieldValues().size() > 0) {
            ComponentXMLUtility.openElement(sbuf, AUDIT_DETAIL_TAG);

            ComponentXMLUtility.beginTag(sbuf, ROW_TAG);
            ComponentXMLUtility.addAttribute(sbuf, ID_ATTR, Integer.toString(getRowId()));
            ComponentXMLUtility.addAttribute(sbuf, ACTION_ATTR, getAction());
            ComponentXMLUtility.endTag(sbuf, true);

            // Each key element is omitted when its key is null, and the parser then leaves that
            // key null.
            if (getKeyBefore() != null)
                ComponentXMLUtility.appendCdataElement(sbuf, KEY_BEFORE_TAG, getKeyBefore());

            if (getKeyAfter() != null)
                ComponentXMLUtility.appendCdataElement(sbuf, KEY_AFTER_TAG, getKeyAfter());

            ComponentXMLUtility.openElement(sbuf, FIELDS_TAG);

            Iterator i = getFieldValues().iterator();
            while (i.hasNext()) {
                EntityFieldValue value = (EntityFieldValue)i.next();

                ComponentXMLUtility.beginTag(sbuf, FIELD_TAG);
                ComponentXMLUtility.addAttribute(sbuf, ID_ATTR, Integer.toString(value.getId()));
                ComponentXMLUtility.endTag(sbuf, true);

                ComponentXMLUtility.appendCdataElement(sbuf, FIELD_NAME_TAG, value.getFieldName());
                // before is written only when it is set, so values recorded for "C" read back with
                // a null before.
                if (value.getBefore() != null)
                    ComponentXMLUtility.appendCdataElement(sbuf, BEFORE_TAG, value.getBefore());
                ComponentXMLUtility.appendCdataElement(sbuf, AFTER_TAG, value.getAfter());

                ComponentXMLUtility.closeElement(sbuf, FIELD_TAG);
            }

            ComponentXMLUtility.closeElement(sbuf, FIELDS_TAG);
            // The row element is closed only after the fields list, so the keys and fields are
            // nested inside it.
            ComponentXMLUtility.closeElement(sbuf, ROW_TAG);
            ComponentXMLUtility.closeElement(sbuf, AUDIT_DETAIL_TAG);
        }

        return sbuf.toString();
    }

    public void setRowId(int rowId)       { this.rowId = rowId; }
    public void setAction(String action)  { this.action = action; }
    public void setKeyBefore(String keyBefore)  { this.keyBefore = keyBefore; }
    public void setKeyAfter(String keyAfter)    { this.keyAfter = keyAfter; }

    public void addFieldValue(EntityFieldValue fieldValue)  { fieldValues.add(fieldValue); }

    public int getRowId()                   { return rowId; }
    public String getAction()               { return action; }
    public String getKeyBefore()            { return keyBefore; }
    public String getKeyAfter()             { return keyAfter; }
    /**
     * Returns the live list, not a copy, so callers that add entries change what getXML writes.
     */
    public ArrayList<EntityFieldValue> getFieldValues()  { return fieldValues; }
    
    
    /**
     * Returns the before or after value of the first entry whose name equals fieldName. The result
     * is null when fieldName is null or no entry matches; for an entry recorded with "C", asking
     * for the before value also gives null.
     */
    public String getFieldValue(String fieldName, boolean afterChange)  { 
    	Iterator <EntityFieldValue> iterator = fieldValues.iterator();
 
    	while (iterator.hasNext())
    	{
    		EntityFieldValue entityFieldValue = iterator.next();
    		String fieldValueName = entityFieldValue.fieldName;
 
    		if (fieldName != null && fieldName.equals(fieldValueName))
    		{
    			if (afterChange)
    				return entityFieldValue.getAfter();
    			else
    				return entityFieldValue.getBefore();
    		}
    	}
    	return null;    	
    }
}
