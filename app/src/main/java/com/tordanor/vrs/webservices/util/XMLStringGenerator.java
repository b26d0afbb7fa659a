/*
 * Builds XML response strings for web-service requests by concatenating text. It can produce a
 * name-sorted list of DSTs, the entities of one DST with their key and description field metadata
 * and rows, or the paired key and description rows of one entity. Each method writes its root
 * element even when the input is null. It returns the string only if nothing threw; any exception
 * is logged and rethrown as a VermilionFatalException carrying the value 10, so callers never get
 * partial XML. Names and values go into CDATA sections, and ids go into attributes.
 */
package com.tordanor.vrs.webservices.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.DefineFieldsListData;
import com.tordanor.vrs.core.biz.data.EntityDataListData;
import com.tordanor.vrs.core.biz.data.EntityFieldMetaData;
import com.tordanor.vrs.core.biz.data.EntityFieldValueListData;
import com.tordanor.vrs.core.biz.data.EntityKeyInfoData;
import com.tordanor.vrs.core.biz.data.EntityRowData;
import com.tordanor.vrs.dgs.biz.data.EntityKeyFldListData;
import com.tordanor.vrs.dgs.biz.data.ViewDSTData;
import com.tordanor.vrs.dgs.biz.data.ViewDSTListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataListData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * XMLStringGenerator is containes logic to generate the XML Response from each listdata objects
 * for all requests from WebServices
 */

public class XMLStringGenerator
{
	/**
	 * Static and shared by all three methods; it only logs the message of an exception before that
	 * exception is wrapped and rethrown.
	 */
	private static Log logManager = LogFactory.getLog( XMLStringGenerator.class );
	/* 
	 * Method ViewDSTListDataToXML : 
	 * Generates XML string for the Available DST list
	 */
	public String ViewDSTListDataToXML( ViewDSTListData vdLD )
			throws VermilionNonFatalException,
			VermilionFatalException
	{
		// Produces one <DST id type> element per row inside <DSTList>, and a null list gives
		// <DSTList></DSTList>. The catch covers runtime exceptions too, such as a null component
		// name reaching toLowerCase during the sort.
		try
		{
			StringBuilder sbXML = new StringBuilder( );
			sbXML.append( "<DSTList>" );
			if( vdLD != null )
			{
				ViewDSTData[] aVDLD = (ViewDSTData[]) vdLD.getAllRows( ).toArray( new ViewDSTData[ 0 ] );
				// Both names are lowercased, so "beta", "Alpha", "Gamma" come out as Alpha, beta,
				// Gamma; names equal apart from case keep their input order, because Arrays.sort
				// on objects is stable.
				Arrays.sort( aVDLD, new Comparator( ) {
					public int compare( Object o1, Object o2 )
					{
						ViewDSTData dsta = (ViewDSTData) o1;
						ViewDSTData dstb = (ViewDSTData) o2;
						return ( dsta.getCompName( ).toLowerCase( ).compareTo( dstb.getCompName( ).toLowerCase( ) ) );
					}
				} );

				for( int i = 0 ; i < aVDLD.length ; i++ )
				{
					// Comp id and source type are written as decimal attributes, for example comp
					// id 12 with source type 3 gives <DST id="12" type="3">.
					sbXML.append( "<DST id=\""
							+ Integer.toString( aVDLD[ i ].getCompId( ) ) + "\" type=\""
							+ Integer.toString( aVDLD[ i ].getSourceType( ) ) + "\">" );
					sbXML.append( "<![CDATA[" + aVDLD[ i ].getCompName( ) + "]]>" );
					sbXML.append( "</DST>" );
				}
			}

			sbXML.append( "</DSTList>" );
			return sbXML.toString( );
					
		}
		catch( Exception e )
		{
			logManager.error( "Error while generating a XML. Error Message " + e.getMessage( ) );
			throw new VermilionFatalException( "Generating XML. Error Message "
					+ e.getMessage( ), 10 );
		}
		
		
	}
	
	/* 
	 * Method DSTEntitiesToXML
	 * Parameters: vdLD the view data list holding the entities of a DST
	 * Returns: A XML string containing Entity Data
	 * Description: Generates XML string of all the entities for a requested DST
	 */	
	
	public String DSTEntitiesToXML( ViewDataListData vdLD )
			throws VermilionNonFatalException,
			VermilionFatalException
	{
		// Emits one <Entity> per value of getEntities, each holding a name, a <KeyField>, an
		// optional <DescField> and a <Rows> list; a null input gives <Entities></Entities>.
		try
		{
			StringBuilder sbXML = new StringBuilder( );
			sbXML.append( "<Entities>" );
			if( vdLD != null )
			{
				HashMap hmpEntities = vdLD.getEntities( );
				// Entities come out in the HashMap's iteration order, which is neither sorted nor
				// tied to insertion order.
				ArrayList alEntities = new ArrayList( hmpEntities.values( ) );
				EntityKeyFldListData entityKeyFldLD;
				for( Iterator itrEntityKeyFldLD = alEntities.iterator( ) ; itrEntityKeyFldLD.hasNext( ) ; )
				{
					// Every map value must be an EntityKeyFldListData, or the ClassCastException
					// becomes the fatal exception below.
					entityKeyFldLD = (EntityKeyFldListData) itrEntityKeyFldLD.next( );
					//generate xml for the entity
					EntityKeyInfoData entityKeyinfoData = entityKeyFldLD.getEntityInfo( );
					EntityDataListData entityDataListData = entityKeyFldLD.getEntityData( );
					//entity => defn, data
					//define = metadata = defn, meta definition(s) ; data = values, rows
					//meta = keyfield, descfield, and others
					DefineFieldsListData defineFieldsListData = entityDataListData.getFieldMetaData( );
					EntityFieldMetaData keyFieldMeta = defineFieldsListData.getKeyFieldData( );
					EntityFieldMetaData descFieldMeta = defineFieldsListData.getDescFieldData( );

					/*
					 * generated XML for entity meta data Attributes -> id,
					 * selector,
					 */
					sbXML.append( "<Entity" );
					//entity information
					sbXML.append( " id=\""
							+ Integer.toString( entityKeyinfoData.getEntityID( ) )
							+ "\"" );
					// Selector, data type and format are appended unchanged, so a null value
					// appears as the text null.
					sbXML.append( " selector=\"" + entityKeyinfoData.getSelMethod( ) + "\"" );
					sbXML.append( " typein=\"" + Boolean.toString( entityKeyinfoData.getTypeInValue( ) ) + "\">" );
					sbXML.append( "<name><![CDATA["
							+ entityKeyinfoData.getEntityName( ) + "]]></name>" );
					sbXML.append( "<KeyField" );
					sbXML.append( " id=\""
							+ Integer.toString( keyFieldMeta.getFieldID( ) )
							+ "\"" );
					sbXML.append( " datatype=\"" + keyFieldMeta.getDataType( ) + "\"" );
					sbXML.append( " format=\"" + keyFieldMeta.getDisplayFormat( ) + "\">" );
					sbXML.append( "<name><![CDATA["
							+ keyFieldMeta.getFieldName( ) + "]]></name>" );
					sbXML.append( "</KeyField>" );

					// The description field is written only when its id differs from the key
					// field's. Key id 5 with desc id 7 gives both elements, while 5 and 5 gives
					// only <KeyField>.
					if( keyFieldMeta.getFieldID( ) != descFieldMeta.getFieldID( ) )
					{
						sbXML.append( "<DescField" );
						sbXML.append( " id=\""
								+ Integer.toString( descFieldMeta.getFieldID( ) )
								+ "\"" );
						sbXML.append( " datatype=\"" + descFieldMeta.getDataType( ) + "\"" );
						sbXML.append( " format=\"" + descFieldMeta.getDisplayFormat( ) + "\">" );
						sbXML.append( "<name><![CDATA["
								+ descFieldMeta.getFieldName( ) + "]]></name>" );
						sbXML.append( "</DescField>" );
					}

					/*
					 * End entity meta data generation
					 */

					/*
					 * start entity data generation attributes -> id key
					 */
					EntityFieldValueListData valuesLD = entityDataListData.getFieldValues( );
					EntityRowData rowData;
					ArrayList allRows = valuesLD.getAllRows( );
					Iterator itrAllRows = allRows.iterator( );
					sbXML.append( "<Rows>" );
					while( itrAllRows.hasNext( ) )
					{						
						rowData = (EntityRowData) itrAllRows.next( );
						// Rows keep the order of getAllRows, and each row's id attribute is its
						// comp id.
						sbXML.append("<Row"  + " id=\"" + Integer.toString( rowData.getCompId( ) ) + "\">" );
						sbXML.append("<Key><![CDATA[" + rowData.getKeyFieldData( ).getValue( ) + "]]></Key>" );
						// This is the same test as for <DescField>, so <Desc> appears in a row
						// exactly when a separate description field exists, and getDescFieldData
						// is only called then.
						if( keyFieldMeta.getFieldID( ) != descFieldMeta.getFieldID( ) )
						{
							sbXML.append("<Desc><![CDATA[" + rowData.getDescFieldData( ).getValue( ) + "]]></Desc>" );
						}
						sbXML.append("</Row>" );		
						
					}// EOFor Printing each row
					sbXML.append( "</Rows>" );
					sbXML.append( "</Entity>" );
				}// EOF for Entities
			}// EOF entity string generation
			sbXML.append( "</Entities>" );
			return sbXML.toString( );
		}
		catch( Exception e )
		{
			logManager.error( "Error while generating a XML. Error Message " + e.getMessage( ) );
			throw new VermilionFatalException( "Generating XML. Error Message "
					+ e.getMessage( ), 10 );
		}
	}// EOFunction

	/**
	 * Pairs keyLD and descLD by index into lowercase <row>, <key> and <desc> tags, and a null
	 * keyLD gives <Entity></Entity>. descLD is not checked, so with a non-empty keyLD it must be
	 * non-null and hold at least keyLD.getSize() entries, or the fatal exception is thrown.
	 */
	public String EntityDataXML(ViewCompListData keyLD, ViewCompListData descLD)
			throws VermilionNonFatalException,
			VermilionFatalException
	{
		try
		{
			StringBuilder sbXML = new StringBuilder( );
			sbXML.append( "<Entity>" );
			if( keyLD != null )
			{
				for( int i = 0 ; i < keyLD.getSize( ) ; i++ )
				{
					// The row id comes from the key list only, for example key entry 0 with id 9
					// and desc entry 0 with id 4 gives <row id="9">.
					sbXML.append( "<row"
							+ " id=\""
							+ Integer.toString( keyLD.getCompAt( i ).getCompId( ) )
							+ "\">" );
					sbXML.append( "<key>" );
					sbXML.append( "<![CDATA[" + keyLD.getCompAt( i ).getCompName( ) + "]]>" );
					sbXML.append( "</key>" );
					sbXML.append( "<desc>" );
					sbXML.append( "<![CDATA[" + descLD.getCompAt( i ).getCompName( ) + "]]>" );
					sbXML.append( "</desc>" );
					sbXML.append( "</row>" );
				}
			}
			sbXML.append( "</Entity>" );
			return sbXML.toString( );

		}
		catch( Exception e )
		{
			logManager.error( "Error while generating a XML. Error Message " + e.getMessage( ) );
			throw new VermilionFatalException( "Generating XML. Error Message "
					+ e.getMessage( ), 10 );
		}

	}

}
