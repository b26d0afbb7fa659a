/*
 * Turns a SAX stream of serialized component data into a DSTInstanceDataSet. Dst sets the data
 * set's id, code and name, each Ent adds an entity, Collist lists column types and names, and each
 * Record becomes a numbered row of columns. The inColList and inRecord flags decide whether a Col
 * element is a column heading or a data cell. The inherited contents buffer, cleared at every
 * start tag, supplies element text at the end tag. State is never reset, so a second parse with
 * the same handler would continue the row numbers and append to the same data set.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataColumn;
import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataRecord;
import com.tordanor.vrs3.reportdefinition.biz.data.DSTInstanceDataSet;
import com.tordanor.vrs3.reportdefinition.biz.data.DSTInstanceEntity;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This class implements a SAX parser content handler used to process input XML containing a serialized 
 * component data result set into the application's internal object model that is used for report generation
 *
 */
public class ComponentDataContentHandler extends SAXContentHandler 
{	
	/**
	 * An internal object containing the deserialized component data result set that will ultimately be 
	 * returned by this class
	 */
	private DSTInstanceDataSet componentData = new DSTInstanceDataSet ();
	
	/**
	 * An internal flag indicating whether the parser is currently parsing a column list
	 */
	boolean inColList = false;
	
	/**
	 * An internal flag indicating whether the parser is currently parsing a data record
	 */
	boolean inRecord = false;
	
	/**
	 * The current row number being parsed. It is incremented before each record is created, so rows
	 * are numbered starting with 1
	 */
	int rowNum = 0;
	
	/**
	 * The current instance of the component data entity class being parsed
	 */
	DSTInstanceEntity currentEntity = null;
		
	/**
	 * The current instance of the component data record class being parsed
	 */
	ComponentDataRecord currentRecord = null;
	
	/**
	 * The current instance of the component data column class being parsed
	 */
	ComponentDataColumn currentColumn = null;
	
	/**
	 * Creates a new instance of the ComponentDataContentHandler class
	 * 
	 * @param parser the XMLReader used in the creation of this class
	 */
	public ComponentDataContentHandler (XMLReader parser)
	{
		// parser is a field inherited from SAXContentHandler.
		this.parser = parser;
	}
	
	/**
	 * Returns the component data result set parsed from the input XML
	 * 
	 * @return the parsed component data result set
	 */
	public DSTInstanceDataSet getComponentData ()
	{
		return this.componentData;
	}
	
	/**
	 * This method is called when the start of an element is parsed
	 * 
	 * @param namespaceURI the namespace URI
	 * @param localName the local name
	 * @param qName the qName
	 * @param attr the attributes of the element being parsed
	 */
	@Override
	public void startElement (String namespaceURI, String localName, String qName, Attributes attr) throws SAXException 
	{
		// Clear the contents buffer for the newly opened element
		contents.reset ();
		
		// The data set element
		if (localName.equals ("Dst")) 
		{			
            // The id attribute is converted with 0 given to VRMUtility.convertToInt as the
            // default. Code and name are stored as read, and are null when absent.
            this.componentData.setDstId (VRMUtility.convertToInt (attr.getValue ("id"), 0));
            this.componentData.setDstCode (attr.getValue ("code"));
            this.componentData.setDstName (attr.getValue ("name"));
		}
		else if (localName.equals ("Ent")) 
		{
			// The entity is added to the data set only at its end tag, once its text value is
			// known.
			this.currentEntity = new DSTInstanceEntity ();			
			this.currentEntity.setEntityId (VRMUtility.convertToInt (attr.getValue ("id"), 0));
			this.currentEntity.setEntityCode (attr.getValue ("code"));
			this.currentEntity.setEntityName (attr.getValue ("name"));
			this.currentEntity.setEntityRowId (VRMUtility.convertToInt (attr.getValue ("rowId"), 0));
		}
		else if (localName.equals ("Collist")) 
		{
			// Entering one section clears the other flag, so a Col is never treated as both a
			// heading and a cell.
			this.inColList = true;
			this.inRecord = false;
		}
		else if (localName.equals ("Record")) 
		{
			this.inRecord = true;
			this.inColList = false;			
			// Pre-increment numbers rows from 1: the first Record gets 1 and the third gets 3. The
			// record joins the data set at once and is filled with columns as they are parsed.
			currentRecord = new ComponentDataRecord (++this.rowNum);
			this.componentData.addDataRecord (currentRecord);
		}
		else if (localName.equals ("Col")) 
		{			
			if (this.inColList) 
			{		
				String dataType = attr.getValue ("dataType");
				// A missing or empty dataType falls back to "string", so every heading Col adds
				// exactly one type.
				if (dataType != null && dataType.length () > 0)
				{
					this.componentData.addDataColumnType (dataType);
				}
				else
				{
					this.componentData.addDataColumnType ("string");
				}
			}
			else if (this.inRecord) 
			{
				this.currentColumn = new ComponentDataColumn ();	
				// The o attribute carries the original value. When it is absent, setOriginalValue
				// is not called.
				String originalVal = attr.getValue ("o");
				if (originalVal != null)
				{
					this.currentColumn.setOriginalValue (originalVal);
				}
				// currentRecord is the record opened by the enclosing Record element. A cell Col
				// is added here at its start tag, and its formatted value is filled in at its end
				// tag.
				this.currentRecord.addDataColumn (this.currentColumn);	
			}
		}	
	}
	
	/**
	 * This method is called when the end of an element is parsed
	 * 
	 * @param namespaceURI the namespace URI
	 * @param localName the local name
	 * @param qName the qName
	 */
	@Override
	public void endElement (String namespaceURI, String localName, String qName) throws SAXException 
	{
		if (localName.equals ("Ent"))
		{
			String entVal = contents.toString ();
			if (currentEntity != null)
			{
				this.currentEntity.setEntityValue (entVal);
				this.componentData.addEntity (this.currentEntity);
				// Clearing currentEntity keeps a repeated or unmatched Ent end tag from adding the
				// entity twice.
				currentEntity = null;
			}
		}
		else if (localName.equals ("Collist")) 
		{
			this.inColList = false;
		}
		else if (localName.equals ("Record")) 
		{
			this.inRecord = false;
		}
		else if (localName.equals ("Col")) 
		{
			String colVal = contents.toString ();
			if (this.inColList) 
			{
				// A heading adds its name at the end tag, after its type was added at the start
				// tag, so the i-th type and the i-th name describe the same column.
				this.componentData.addDataColumnName (colVal);
			}
			else if (this.inRecord) 
			{
				// The cell's formatted value is its text. A Col outside both sections is ignored
				// at both start and end.
				this.currentColumn.setFormattedValue (colVal);
			}
		}
	}
}
