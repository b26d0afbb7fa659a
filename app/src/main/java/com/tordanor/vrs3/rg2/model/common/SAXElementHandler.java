/*
 * Fills public fields of handler subclasses from SAX events by reflection, with one handler object
 * per complex XML element. Each handler makes itself the XMLReader's content handler. A start tag
 * naming a complex field builds a child handler of the field's class, or of a List field's element
 * class; that child takes over the event stream and hands it back to its parent at its own end
 * tag. Simple element text and attributes are converted to the field's primitive or String type.
 * Field names written are kept in order in elementsParsedSet, which merge replays to copy or merge
 * those fields from another handler of the same class.
 */
package com.tordanor.vrs3.rg2.model.common;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.style.Font;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Generic SAX Parser class that can handle / parse any particular occurrence of an XML element.
 */
public class SAXElementHandler extends SAXContentHandler {
    private static Log								log						= LogFactory.getLog(SAXElementHandler.class);
    private static final long serialVersionUID = 1L;

    /** Standard XML / SAX / Java elements are defined below. **/
    protected static final String	NAMESPACES_URI					= "http://xml.org/sax/features/namespaces";
    /**
     * The prefix Class.toString gives for classes; startElement uses it to tell a class-typed
     * field from an interface such as List, whose string starts with interface instead.
     */
    protected static final String 	STR_CLASS						= "class";
    protected static final String	STR_SYMBOL_LESSTHAN				= "<";
    protected static final String	STR_SYMBOL_GREATERTHAN			= ">";
    /**
     * Type names Class.toString returns for primitive fields. initializePrimitiveData converts
     * text only for these five, so a wrapper field such as Boolean, whose string is class
     * java.lang.Boolean, receives the raw String.
     */
    protected static final String	STR_BOOLEAN						= "boolean";
    protected static final String	STR_DOUBLE						= "double";
    protected static final String	STR_FLOAT						= "float";
    protected static final String	STR_INT							= "int";
    protected static final String	STR_BYTE						= "byte";

    /**
     * Every child handler class needs a public constructor with this signature, since
     * getConstructor sees only public ones. The arguments passed are the shared parser, this
     * handler as parent, and the element name.
     */
    protected static final Class[]	DEFAULT_FIELD_CONSTRUCTOR_PARAMETER_TYPES	= { XMLReader.class, ContentHandler.class, String.class };

    /**
     * Length of the class prefix plus the following space, 6, so substring turns class com.x.Bar
     * into com.x.Bar.
     */
    protected static final int INT_FIELD_TYPE_CLASS_MIN_DEFAULT_LENGTH = STR_CLASS.length() + 1;

    /** Supporting members of this class are declared below. */
    protected String initiatedElement = "";
    
    /**
     * Names of fields marked complexType, filled from annotations at construction and copied by
     * deepCloneBase. The names must equal the XML local names exactly, since startElement looks
     * them up directly.
     */
    public Set<String> complexElementSet = new HashSet<String>();
    /**
     * Names of fields whose start tags go to initiateElementDynamicBindingProcess instead of
     * reflective construction.
     */
    protected Set<String> elementsHandledByDynamicBindingSet = new HashSet<String>();
    /**
     * Every field name this handler has written, in first-seen order. merge replays this set, so a
     * field never parsed here is never copied from this handler.
     */
    public Set<String> elementsParsedSet = new LinkedHashSet<String>();
    
    /**
     * Name of the public field that merge handles after its main loop; a NoSuchFieldException
     * mentioning it is not logged.
     */
    protected static final String	FONT_FIELD = "Font";
  
    ////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR SECTION
    ///////////////////////////////////////////////////////////////////////////////////

    public SAXElementHandler() {}

    /**
     * Used for the top-level handler: initiatedElement stays empty, so the first start tag seen
     * becomes this handler's root element. The no-argument constructor instead leaves the
     * annotation sets empty and registers nothing.
     */
    public SAXElementHandler(XMLReader parser) {
    	super(parser);
    	processComplexFieldMappings();
    	initializeParserData();
    }

    /**
     * Used for nested handlers created in startElement. The element name is preset because the
     * parent already consumed that start tag, and it is the tag endElement waits for before
     * returning control to parent.
     */
    public SAXElementHandler(final XMLReader parser, final ContentHandler parent, final String initiatedElement) {
	super(parser);
	this.parent = parent;
	this.initiatedElement = initiatedElement;
	processComplexFieldMappings();
	initializeParserData();
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR SECTION ENDS HERE
    ///////////////////////////////////////////////////////////////////////////////////

    /**
     * Initialization of expected XML parsed data. 
     */
    private void initializeParserData() {
	// This only runs when a parser is present. If setFeature throws, setContentHandler is skipped
	// and the error is only logged, so the handler is built but receives no events.
	try {
	    if (parser != null) {
		// Namespace processing is turned on so that the localName argument read by startElement
		// and endElement is filled in.
		parser.setFeature(NAMESPACES_URI, true);
		parser.setContentHandler(this);
	    }
	} catch (SAXException exception) {
	   
	    String errorMessage = "Error while initializing parser data : " + exception.getMessage();
	    log.error(errorMessage, exception);
	}
    }

    /**
     * This method is used to actually process and collect annotation information
     * for individual elements / fields in related classes. 
     */
    private void processComplexFieldMappings() {
	// getFields returns only public fields, inherited ones included, so an annotated private or
	// protected field is never registered.
	Field[] fieldsArray = getClass().getFields();

	for (Field field : fieldsArray) {
	    Annotation[] fieldAnnotationArray = field.getAnnotations();

	    if (fieldAnnotationArray != null) {
		int fieldAnnotationArrayLength = fieldAnnotationArray.length;

		if (fieldAnnotationArrayLength > 0) {
		    Annotation fieldAnnotation = field.getAnnotation(VRSXMLElement.class);
		    
		    // Other annotations on a field are ignored, and a field can carry both flags
		    // independently.
		    if (fieldAnnotation != null) {
			String fieldName = field.getName();
			boolean isFieldComplexType = ((VRSXMLElement)fieldAnnotation).complexType();
			
			if (isFieldComplexType) {
			    complexElementSet.add(fieldName);
			}
			
			boolean isDynamicBindingSupported = ((VRSXMLElement)fieldAnnotation).isDynamicBindingSupported();
			
			if (isDynamicBindingSupported) {
			    elementsHandledByDynamicBindingSet.add(fieldName);
			}
		    }
		}
	    }
	}
    }
    
    /**
     * Parsing action to be performed at start of elements. 
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
    	// Clears the inherited text buffer so the value read in endElement holds only text that
    	// follows this tag.
    	contents.reset();
		String elementName = localName.trim();
	
		// parsing for a new element has started. This can be the main element or a nested element.
		if (initiatedElement == null || initiatedElement.trim().equals("")) {
		    // A top-level handler adopts the first element it sees as its root.
		    initiatedElement = elementName;
		}
	
		try {
		    // The root's own start tag is skipped, and so are elements not marked complex; their
		    // text is handled in endElement.
		    if (!elementName.trim().equals(initiatedElement)) {
		    	if (complexElementSet.contains(elementName)) {
			    	elementsParsedSet.add(elementName);
			    	// getField needs a public field named exactly like the element; a miss is
			    	// logged by the NoSuchFieldException handler below.
			    	Field field = getClass().getField(elementName);
	
			    	Type fieldType = field.getType();		
			    	String fieldTypeString = fieldType.toString();
	
			    	if (fieldTypeString.contains(STR_CLASS)) {
			    		if (elementsHandledByDynamicBindingSet.contains(elementName)) {
			    			// No child handler is built here, so the element's nested events keep
			    			// arriving at this handler.
			    			initiateElementDynamicBindingProcess(elementName, field);
			    		} else {
					    	// Example: class com.x.Bar loses its first 6 characters, and com.x.Bar
					    	// is loaded.
					    	Class fieldClass = Class.forName(fieldTypeString.substring(INT_FIELD_TYPE_CLASS_MIN_DEFAULT_LENGTH));
					    	Constructor fieldConstructorObject = fieldClass.getConstructor(DEFAULT_FIELD_CONSTRUCTOR_PARAMETER_TYPES);
					    	// The new child registers itself as the content handler in its
					    	// constructor, so from the next event on it receives everything up to
					    	// its own end tag.
					    	Object fieldObject = fieldConstructorObject.newInstance(parser, this, elementName);
			
						    // The child never sees this start tag, so its attributes are written
						    // into it here.
						    if (attr.getLength() > 0) {
						    	processAttributes(fieldObject, attr);
						    }

						    // A repeated element replaces the earlier object; only List fields
						    // keep every occurrence.
						    field.set(this, fieldObject);
			    		}
					} else if (fieldTypeString.equals(List.class.toString())) {
						// Example: a field declared List<com.x.Row> gives
						// java.util.List<com.x.Row>, and the text between the angle brackets,
						// com.x.Row, is loaded. A raw List has no brackets, so that element is
						// skipped without a log entry.
						Type listFieldGenericType = field.getGenericType();
				    	String listFieldGenericTypeString = listFieldGenericType.toString();
				    	
				    	if (listFieldGenericTypeString.contains(STR_SYMBOL_LESSTHAN) && listFieldGenericTypeString.contains(STR_SYMBOL_GREATERTHAN)) {
				    		String listFieldGenericClassString = listFieldGenericTypeString.substring(listFieldGenericTypeString.indexOf(STR_SYMBOL_LESSTHAN) + 1, listFieldGenericTypeString.indexOf(STR_SYMBOL_GREATERTHAN));
				    		Class listFieldGenericClass = Class.forName(listFieldGenericClassString);

				    		Constructor listFieldGenericClassConstructorObject = listFieldGenericClass.getConstructor(DEFAULT_FIELD_CONSTRUCTOR_PARAMETER_TYPES);
	
				    		// As in the class branch, the new entry takes over parsing until its
				    		// end tag.
				    		Object listFieldGenericObject = listFieldGenericClassConstructorObject.newInstance(parser, this, elementName);
	
						    if (attr.getLength() > 0) {
						    	processAttributes(listFieldGenericObject, attr);
						    }
	
						    if (listFieldGenericObject != null) {
						    	// List field retrieval (if it has already been initialized)
						    	Object listObject = field.get(this);
		
						    	// The list is created on the first occurrence and each later
						    	// occurrence is appended, so document order is kept.
						    	if (listObject == null) {
				    				listObject = new ArrayList<Object>();
						    	}
		
						    	if (listObject instanceof List<?>) {
				    				((List<Object>)listObject).add(listFieldGenericObject);
				    				// Writing the field back matters only for a newly created
				    				// list; setting an existing list again changes nothing.
				    				field.set(this, listObject);	    					
						    	}
						    }
				    	}
					}
		    	}
		    }
		} catch (IllegalArgumentException exception) {
		    // Every reflection failure is logged and parsing continues. Because no child handler
		    // was registered, the element's nested events then come to this handler, and its
		    // simple children go to same-named fields here.
		    log.warn("IllegalArgumentException raised. " + getCommonLogMessage(true, exception));
		} catch (SecurityException exception) {
		    log.warn("SecurityException raised. " + getCommonLogMessage(true, exception));
		} catch (IllegalAccessException exception) {
		    log.warn("IllegalAccessException raised. " + getCommonLogMessage(true, exception));
		} catch (NoSuchFieldException exception) {
		    log.warn("Field: " + elementName + " not found in class: " + getClass().getName() + ". Initiated Element: <" + initiatedElement + ">. " + getProcessingLogMessage());
		} catch (InstantiationException exception) {
		    log.warn("InstantiationException raised. " + getCommonLogMessage(true, exception));
		} catch (NoSuchMethodException exception) {
		    log.warn("NoSuchMethodException raised. " + getCommonLogMessage(true, exception));
		} catch (InvocationTargetException exception) {
		    log.warn("InvocationTargetException raised. " + getCommonLogMessage(true, exception));
		} catch (ClassNotFoundException exception) {
		    log.warn("ClassNotFoundException raised. " + getCommonLogMessage(true, exception));
		}
    }

    /**
     * Parsing action to be performed at end of elements. 
     */
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
	String elementName = localName.trim();

	// Parsing will reach this point only when all the elements in the current object have been parsed.  
	if (elementName.equals(initiatedElement)) {
	    // Closing the element this handler was created for: the hook runs while this handler is
	    // still current, then control returns to the parent for the next sibling event.
	    processElementFinalData();

	    // Once the parsing of the object is complete, the original parent handler is restored for further processing.
	    parser.setContentHandler(parent);
	} else {
	    // Note: The element contents can not be directly text contents 
	    // in this handler since the associated text value can also have blank / extra spaces.
	    // This value is retrieved from internal parsed XML data separately and looked up. 
	    String value = contents.toString();

	    // primitive attributes are retrieved and assigned to the fields in this object.
	    if (!complexElementSet.contains(elementName)) {
	    	// Complex names are skipped because their text belongs to the child object. A simple
	    	// element with an empty body still reaches initializePrimitiveData.
	    	initializePrimitiveData(this, elementName, value);
	    }
	}
    }
    
    /**
     * This method is used to take specific parsing action at end of the area in the XML.
     */
    protected void processElementFinalData() {}

    /**
     * This method is used to process attribute information for the XML element.
     */
    protected void processAttributes(final Object obj, final Attributes attr) {
		// Each attribute is treated like a simple child element of the same name: its value is
		// converted to the type of obj's public field with that local name.
		int attrLength = attr.getLength();
		
		for (int index = 0; index < attrLength; index++) {
		    initializePrimitiveData(obj, attr.getLocalName(index).trim(), attr.getValue(index));
		}
    }

    /**
     * This method is used to handle any required initialization for dynamic bindings.
     */
    protected void initiateElementDynamicBindingProcess(final String elementName, final Field field) {}

    /**
     * Primitive data (string, float, etc.) is initialized for parsed fields in the object based on the input data. 
     */
    protected void initializePrimitiveData(final Object obj, final String fieldName, String fieldStringValue) {
    	try {
    		// Works on any obj, not only this, through its public field named fieldName. A null or
    		// blank name is ignored and not recorded as parsed.
    		if (fieldName != null && !fieldName.trim().equals("")) {
	    		if (fieldStringValue != null) {
	    			// Example: text " 12 " for an int field becomes Integer 12. The text "1.5" for
	    			// the same field throws NumberFormatException, which is logged and leaves the
	    			// field as it was.
	    			fieldStringValue = fieldStringValue.trim();
	    			
	    			// Initializing temporary holder for object value that will be assigned to the required field. 
	    			Object fieldValueObject = fieldStringValue;
		
	    			// field object used to retrieve the field information
	    			Field field = obj.getClass().getField(fieldName);
	    			
	    			Type fieldType = field.getType();
		
	    			// Empty text is written only to String fields, as an empty string. Primitive
	    			// fields keep their current value, but the name is still recorded below.
	    			if (!fieldStringValue.equals("")) {
	    				// Any type not listed, including String and wrapper classes, keeps the
	    				// trimmed String as its value. field.set then succeeds only for fields a
	    				// String fits; otherwise it throws IllegalArgumentException, which is
	    				// logged.
	    				if (fieldType.toString().equals(STR_BOOLEAN)) {
	    					fieldValueObject = new Boolean(VRMUtility.convertToBoolean(fieldStringValue));
	    				} else if (fieldType.toString().equals(STR_DOUBLE)) {
	    					fieldValueObject = new Double(fieldStringValue);
	    				} else if (fieldType.toString().equals(STR_FLOAT)) {
	    					fieldValueObject = new Float(fieldStringValue);
	    				} else if (fieldType.toString().equals(STR_INT)) {
	    					fieldValueObject = new Integer(fieldStringValue);
	    				} else if (fieldType.toString().equals(STR_BYTE)) {
	    					fieldValueObject = new Byte(fieldStringValue);
	    				}
	
	    			    // Associating the processed object with field information	
	    			    field.set(obj, fieldValueObject);
	    			} else if (fieldType.toString().equals(String.class.toString())) {
	    				field.set(obj, fieldValueObject);
	    			}
	    		}
	    		
	    		// Recorded even when the value was null or empty, so a later merge copies this
	    		// field's current value to the target.
	    		if (obj instanceof SAXElementHandler) {
	    			((SAXElementHandler)obj).elementsParsedSet.add(fieldName);
	    		}
	    	}
    	} catch (NullPointerException exception) {
    		String fieldXmlElement = STR_SYMBOL_LESSTHAN + fieldName + STR_SYMBOL_GREATERTHAN + fieldStringValue + "</" + fieldName + STR_SYMBOL_GREATERTHAN;
    		log.warn("Unable to parse info present in " + fieldXmlElement + " of <" + initiatedElement + STR_SYMBOL_GREATERTHAN + " (Message: " + exception.getMessage() + "). Value not initialized. " + getProcessingLogMessage());
    	} catch (NumberFormatException exception) {
    		String fieldXmlElement = STR_SYMBOL_LESSTHAN + fieldName + STR_SYMBOL_GREATERTHAN + fieldStringValue + "</" + fieldName + STR_SYMBOL_GREATERTHAN;
    		log.warn("Unable to parse number present in " + fieldXmlElement + " of <" + initiatedElement + STR_SYMBOL_GREATERTHAN + " (Message: " + exception.getMessage() + "). Value not initialized. " + getProcessingLogMessage());
    	} catch (SecurityException exception) {
    		log.warn("SecurityException raised. " + getCommonLogMessage(false, exception));
    	} catch (IllegalArgumentException exception) {
    		log.warn("IllegalArgumentException raised. " + getCommonLogMessage(false, exception));
    	} catch (NoSuchFieldException exception) {
    		String fieldXmlElement = STR_SYMBOL_LESSTHAN + fieldName + STR_SYMBOL_GREATERTHAN + fieldStringValue + "</" + fieldName + STR_SYMBOL_GREATERTHAN;
    		log.warn("Field: " + fieldName + " not found in class: " + obj.getClass().getName() + ". So " + fieldXmlElement + " of <" + initiatedElement + STR_SYMBOL_GREATERTHAN + " not initialized. " + getProcessingLogMessage());
    	} catch (IllegalAccessException exception) {
    		log.warn("IllegalAccessException raised. " + getCommonLogMessage(false, exception));
    	}
    }
    
    /**
     * Implementation needs to be supported by all classes in the model for deep cloning. 
     */
    public SAXElementHandler deepClone() {
    	// The base returns null, and merge stores whatever an override returns, so without one a
    	// merged complex field is set to null.
    	return null;
    }
    
    /**
     * Copies the three name sets into a clone. A clone made with the no-argument constructor
     * starts with empty sets, so without this call it would parse and merge nothing.
     */
    protected void deepCloneBase(final SAXElementHandler clonedSAXElementHandler) {
    	clonedSAXElementHandler.complexElementSet.addAll(this.complexElementSet);
    	clonedSAXElementHandler.elementsHandledByDynamicBindingSet.addAll(this.elementsHandledByDynamicBindingSet);
    	clonedSAXElementHandler.elementsParsedSet.addAll(this.elementsParsedSet);
    }
    
    /**
     * Implementation needs to be supported by all classes in the model for processing elements merge.
     */
    public void merge(final SAXElementHandler toBeMergedWith) {
    	// Only handlers of exactly the same runtime class are merged, so every name in the other
    	// handler's parsed set is a public field here too; otherwise nothing happens.
    	if (this.getClass().getName().equals(toBeMergedWith.getClass().getName())) {
    		try {
    			Field toBeMergedClassField = null;
    			Object toBeMergedClassFieldValue = null;
    			Object toBeMergedClassFieldDeepCloneValue = null;
    			SAXElementHandler toBeMergedClassFieldSAXElementValue = null;
    			Field thisClassField = null;
    			Object thisClassFieldValue = null;
    			SAXElementHandler thisClassFieldSAXElementValue = null;
    			boolean isMergedElementComplexType = false;
    			
    			// Fields are replayed in the order the other handler parsed them, and fields it
    			// never parsed are left untouched. An empty set also skips the Font handling
    			// below.
    			Set<String> mergeElementSet = toBeMergedWith.elementsParsedSet;
    			
    			if (mergeElementSet.size() > 0) {
			    	for (String mergeElementSetFieldName : mergeElementSet) {
			    		// initializing from the value in the merge element field
				    	toBeMergedClassField = toBeMergedWith.getClass().getField(mergeElementSetFieldName);
				    	toBeMergedClassFieldValue = toBeMergedClassField.get(toBeMergedWith);
				    	
				    	// setting the value in this element field
				    	thisClassField = this.getClass().getField(mergeElementSetFieldName);
				    	thisClassFieldValue = thisClassField.get(this);
				    	
				    	isMergedElementComplexType = toBeMergedWith.complexElementSet.contains(mergeElementSetFieldName);
				    	
				    	if (isMergedElementComplexType) {
				    		if (toBeMergedClassFieldValue instanceof SAXElementHandler) {	    				

				    			toBeMergedClassFieldSAXElementValue = (SAXElementHandler)toBeMergedClassFieldValue;
				    			
				    			// A missing object here receives the source's deepClone result; an
				    			// existing one is merged recursively, field by field.
				    			if (thisClassFieldValue == null) {
				    				toBeMergedClassFieldDeepCloneValue = toBeMergedClassFieldSAXElementValue.deepClone();
					    			thisClassField.set(this, toBeMergedClassFieldDeepCloneValue);
					    			elementsParsedSet.add(mergeElementSetFieldName);
				    			} else if (thisClassFieldValue instanceof SAXElementHandler) {
				    				thisClassFieldSAXElementValue = (SAXElementHandler)thisClassFieldValue;
					    			elementsParsedSet.add(mergeElementSetFieldName);
				    				thisClassFieldSAXElementValue.merge(toBeMergedClassFieldSAXElementValue);
				    			}
				    		} else if (toBeMergedClassFieldValue instanceof List) {
			    				boolean isSAXElementList = false;
				    			List toBeMergedClassFieldList = (List)toBeMergedClassFieldValue;
				    			int toBeMergedClassFieldListSize = toBeMergedClassFieldList.size();
				    			
				    			List<Object> amendedList = new ArrayList<Object>(toBeMergedClassFieldListSize);
				    			
				    			if (toBeMergedClassFieldListSize > 0) {
				    				Iterator toBeMergedClassFieldValueListIterator = toBeMergedClassFieldList.iterator();
				    				
				    				while (toBeMergedClassFieldValueListIterator.hasNext()) {
				    					Object toBeMergedClassFieldValueListObject = toBeMergedClassFieldValueListIterator.next();
				    					
				    					if (toBeMergedClassFieldValueListObject instanceof SAXElementHandler) {
				    						SAXElementHandler toBeMergedClassFieldValueListSAXElementObject = (SAXElementHandler)toBeMergedClassFieldValueListObject;				    						
				    						toBeMergedClassFieldDeepCloneValue = toBeMergedClassFieldValueListSAXElementObject.deepClone();
				    						amendedList.add(toBeMergedClassFieldDeepCloneValue);
				    						isSAXElementList = true;
				    					}
				    				}
				    			} else {
				    				isSAXElementList = true;
				    			}
				    			
			    				if (isSAXElementList) {
			    					thisClassField.set(this, amendedList);
			    					elementsParsedSet.add(mergeElementSetFieldName);			    					
			    				}
				    		}
				    	} else {
					    	// Simple values are assigned directly, so an object value is shared
					    	// with the source rather than cloned.
					    	thisClassField.set(this, toBeMergedClassFieldValue);
					    	elementsParsedSet.add(mergeElementSetFieldName);
				    	}
			    	}
			    	
			    	// Font class Handling
			    	Font toBeMergedClassFontObject = null;
			    	Field thisClassFontField = null;
			    	Object thisClassFontObject = null;
			    	Object toBeMergedClassFontObjectFieldDeepCloneValue = null;
			    	Set<String> toBeMergedClassFontObjectParsedSet = null;
			    	Set<String> thisClassFontObjectParsedSet = null;
			    	
			    	// Font member
			    	Field toBeMergedClassFontObjectMemberField = null;
			    	Object toBeMergedClassFontObjectMemberFieldValue = null;
			    	Field thisClassFontObjectMemberField = null;
			    	Object thisClassFontObjectMemberFieldValue = null;
			    	SAXElementHandler toBeMergedClassFontObjectMemberFieldSAXElementValue = null;
			    	SAXElementHandler thisClassFontObjectMemberFieldSAXElementValue = null;
			    	
			    	// Font is treated apart from the loop. getField throws NoSuchFieldException
			    	// for classes without a public Font field, which ends the merge here after all
			    	// listed fields are done.
			    	toBeMergedClassField = toBeMergedWith.getClass().getField(FONT_FIELD);
			    	toBeMergedClassFieldValue = toBeMergedClassField.get(toBeMergedWith);
			    	
			    	if (toBeMergedClassFieldValue != null) {
			    		if (toBeMergedClassFieldValue instanceof Font) {	    			
			    			toBeMergedClassFontObject = (Font)toBeMergedClassFieldValue;
			    			
			    			thisClassFontField = this.getClass().getField(FONT_FIELD);
			    			thisClassFontObject = thisClassFontField.get(this);
	
			    			// With no Font here, a deep clone is stored; otherwise only the
			    			// members listed in the source Font's getElementsParsedSet are copied
			    			// across.
			    			if (thisClassFontObject == null) {
			    				toBeMergedClassFontObjectFieldDeepCloneValue = toBeMergedClassFontObject.deepClone();
			    				thisClassFontField.set(this, toBeMergedClassFontObjectFieldDeepCloneValue);
			    			} else {
			    				thisClassFontObjectParsedSet = ((Font)thisClassFontObject).getElementsParsedSet();
			    				toBeMergedClassFontObjectParsedSet = toBeMergedClassFontObject.getElementsParsedSet();
			    				
			    				for (String toBeMergedFontParsedSetFieldName : toBeMergedClassFontObjectParsedSet) {
			    				    // initializing from the value in the merge element field
			    					toBeMergedClassFontObjectMemberField = toBeMergedClassFontObject.getClass().getField(toBeMergedFontParsedSetFieldName);
			    			    	toBeMergedClassFontObjectMemberFieldValue = toBeMergedClassFontObjectMemberField.get(toBeMergedClassFontObject);
			    					
			    			    	// setting the value in this element field
			    			    	thisClassFontObjectMemberField = thisClassFontObject.getClass().getField(toBeMergedFontParsedSetFieldName);
			    			    	thisClassFontObjectMemberFieldValue = thisClassFontObjectMemberField.get(thisClassFontObject);
	
			    			    	isMergedElementComplexType = toBeMergedWith.complexElementSet.contains(toBeMergedFontParsedSetFieldName);
	
			    			    	// Complex members are cloned or merged as in the main loop and
			    			    	// recorded in both this Font's parsed set and this handler's.
			    			    	// Simple members are assigned and recorded only in the Font's
			    			    	// set.
			    			    	if (isMergedElementComplexType) {
			    			    		if (toBeMergedClassFontObjectMemberFieldValue instanceof SAXElementHandler) {	    				
			    			    			toBeMergedClassFontObjectMemberFieldSAXElementValue = (SAXElementHandler)toBeMergedClassFontObjectMemberFieldValue;
	
			    							if (thisClassFontObjectMemberFieldValue == null) {
			    			    				toBeMergedClassFontObjectFieldDeepCloneValue = toBeMergedClassFontObjectMemberFieldSAXElementValue.deepClone();
			    			    				thisClassFontObjectMemberField.set(thisClassFontObject, toBeMergedClassFontObjectFieldDeepCloneValue);
			    			    				thisClassFontObjectParsedSet.add(toBeMergedFontParsedSetFieldName);
			    				    			elementsParsedSet.add(toBeMergedFontParsedSetFieldName);
			    			    			} else if (thisClassFontObjectMemberFieldValue instanceof SAXElementHandler) {
			    			    				thisClassFontObjectMemberFieldSAXElementValue = (SAXElementHandler)thisClassFontObjectMemberFieldValue;
			    				    			thisClassFontObjectParsedSet.add(toBeMergedFontParsedSetFieldName);
			    			    				elementsParsedSet.add(toBeMergedFontParsedSetFieldName);
			    			    				thisClassFontObjectMemberFieldSAXElementValue.merge(toBeMergedClassFontObjectMemberFieldSAXElementValue);
			    			    			}
			    			    		}
			    			    	} else {
			    			    		thisClassFontObjectMemberField.set(thisClassFontObject, toBeMergedClassFontObjectMemberFieldValue);
	    				    			thisClassFontObjectParsedSet.add(toBeMergedFontParsedSetFieldName);
			    			    	}
			    				}
			    			}
			    		}
			    	}
    			}
    		} catch (SecurityException exception) {
    			// Any of these failures ends the whole merge: fields already handled stay merged
    			// and the rest stay untouched.
    			log.warn("SecurityException raised during merge. " + getCommonLogMessage(false, exception));
    		} catch (IllegalArgumentException exception) {
    			log.warn("IllegalArgumentException raised during merge. " + getCommonLogMessage(false, exception));
    		} catch (NoSuchFieldException exception) {
    			String exceptionMessage = exception.getMessage();
    			
    			// A missing Font field is expected for many classes and is not logged; an
    			// exception with a null message is not logged either.
    			if (exceptionMessage != null && !exceptionMessage.contains(FONT_FIELD)) {
    				log.warn("NoSuchFieldException raised during merge. " + getCommonLogMessage(false, exception));
    			}
    		} catch (IllegalAccessException exception) {
    			log.warn("IllegalAccessException raised during merge. " + getCommonLogMessage(false, exception));
    		}
    	}
    }
    
    /**
     * Logging data for exceptions.
     */
    private String getCommonLogMessage(final boolean includeInitiatedElement, final Exception exception) {
    	// Builds the shared warning text. startElement includes the root element name, while
    	// initializePrimitiveData and merge leave it out.
    	StringBuilder logMessageBuilder = new StringBuilder();
    	logMessageBuilder.append("Exception Message: ");
    	logMessageBuilder.append(exception.getMessage() + ". ");
    	
    	if (includeInitiatedElement) {
    		logMessageBuilder.append("Initiated Element: <" + initiatedElement + ">. ");
    	}
    	logMessageBuilder.append(getProcessingLogMessage());
    	
    	return logMessageBuilder.toString();
    }

    /**
     * Logging data for processing.
     */
    private String getProcessingLogMessage() {
    	// Names the concrete handler class, so each warning shows which subclass skipped a value.
    	return "Continuing processing [" + getClass().getName() + "].";
    }
}
