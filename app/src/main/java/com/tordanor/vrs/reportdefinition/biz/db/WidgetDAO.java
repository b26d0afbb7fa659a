/*
 * Reads, creates, updates and deletes widget rows in TBL_WIDGET and their links in
 * TBL_WIDGET_REFERENCE, binding the tenancy id tid into every statement and running all of them on
 * the connection kept by the superclass as dbCon. findByCriteria joins a widget with its reference
 * row and the referenced widget's name, decompresses the properties blob and, for most widget
 * types, parses it with SchemaParser into a property hashtable that the private upgrade helpers
 * rewrite in place from legacy key names to current ones. createByCriteria and storeByCriteria go
 * the other way: they merge a property hashtable into the base widget document (or take the XML
 * string as is), strip entities, write the row, and then hand the blob content to
 * updateWidgetTableBlob. No method commits, so the caller owns the transaction and must commit or
 * roll back after each call.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoListData;
import com.tordanor.vrs.reportdefinition.util.SchemaParser;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.JDOMException;

/**
* Description: Does the Database Work on tables TBL_WIDGET and TBL_WIDGET_REFERENCE
*
*/

public class WidgetDAO extends WidgetUtilityDAO {
	
	/**
	 * One logger shared by all instances; methods log at debug on entry and exit and at error
	 * before each wrapping exception.
	 */
	private static Log log = LogFactory.getLog(WidgetDAO.class);
	
	/**
	 * WidgetDAO constructor.
	 * @param dbCon Database connection for the DAO to use
	 */
	public WidgetDAO(Connection dbCon) throws VermilionFatalException{

		// The superclass keeps this connection as dbCon, which every statement in this class is
		// prepared on, so one DAO instance works inside one caller-managed transaction.
		super(dbCon);
	} 
	
	/**
	 * This method is used to get the WidgetData object by the criteria provided.
	 * If the widget is not found for the specified criteria then null
	 * is returned
	 *
	 *@param
	 *  widgetID  primary Key Widget ID
	 *  
	 *@return WidgetData, or null if not found
	 */

	public WidgetData findByCriteria( int tid, int widgetID) 
							throws VermilionNonFatalException, VermilionFatalException {

		// Always asks for decompression, so callers of this overload get decompressed XML and, for
		// widget types that are parsed, the upgraded property hashtable.
		return findByCriteria( tid, widgetID, true);
	}						
	
	/**
	 * This method is used to get the WidgetData object by the criteria provided.
	 * If the widget is not found for the specified criteria then null
	 * is returned.  If the decompress argument is false, then the blob is not
	 * decompressed but returned as a hex string.
	 *
	 *@param
	 *  widgetID  primary Key Widget ID
	 *  decompressBlob if true, the blob should be decompressed.  If false, decompression
	 *  is not required.
	 *  
	 *@return WidgetData, or null if not found
	 */

	public WidgetData findByCriteria( int tid, int widgetID, boolean decompressBlob) 
							throws VermilionNonFatalException, VermilionFatalException {
		
		// Only the widget id is logged on entry; the tenancy prefix is added to the error logs
		// below.
		log.debug("Entering method findByCriteria(). Widget Id=" + widgetID);

		LoggableStatement psGetWidgetProp   = null;
		ResultSet				  rsGetWidgetProp   = null;
		// Stays null when the query returns no rows; when several rows come back, each row
		// replaces it, so the last row read is what gets returned.
		WidgetData        mWidgData         = null;
		StringBuilder     sbBufQry      	= null;
		String            strWidgProp       = null;
		String						strBaseWidgType = null;
		// Created once per call with the tenancy id and reused for every row, both to parse the
		// XML and to extract the property hashtable.
		SchemaParser schemaParser = null;
		
		try {
			//Initialize the parser object, used to get default values and update widget props
			schemaParser = new SchemaParser(tid);

			//Get the widget props, also get the reference widget name and reference widget id
			sbBufQry = new StringBuilder();

			// Three-way join: WID is the requested widget, REF is its TBL_WIDGET_REFERENCE row and
			// WIDTEMP is the widget that REF points to, whose name gives the base type. A widget
			// with no reference row, or whose target is missing in the same tenancy, produces no
			// row and so a null result.
			sbBufQry.append("SELECT "); 
			sbBufQry.append("   WID.WIDGET_ID WIDGET_ID, "); //0
			sbBufQry.append("   WID.WIDGET_NAME_NM WIDGET_NAME, ");  //1	
			// The widget name can't be used to look up the base widget because only grid is constant
			sbBufQry.append("   WIDTEMP.WIDGET_NAME_NM WIDGET_REFERENCE_NAME,");	//2
			sbBufQry.append("   WID.WIDGET_PROPERTIES_BLOB WIDGET_PROP_BLOB, "); //3
			sbBufQry.append("   WID.WIDGET_DEFAULT_FLAG_FG WIDGET_FLAG, "); //4
			sbBufQry.append("   WID.MODIFIEDBY_ID MODIFIEDBY_ID, "); //5
			sbBufQry.append("   WID.UPT_DT UPT_DT,");//6
			sbBufQry.append("   WID.LOCKCOUNT LOCKCOUNT, "); // 7
			sbBufQry.append("   REF.WIDGET_REFERENCE_ID WIDGET_REF_ID ");	//8
			sbBufQry.append("FROM "); 
			sbBufQry.append("   TBL_WIDGET WID, ");
			sbBufQry.append("   TBL_WIDGET WIDTEMP, "); 
			sbBufQry.append("   TBL_WIDGET_REFERENCE REF ");
			sbBufQry.append("WHERE  "); 
			sbBufQry.append("   WID.TID = ? ");
			sbBufQry.append("AND ");
			sbBufQry.append("   WIDTEMP.TID = ? ");
			sbBufQry.append("AND ");
			sbBufQry.append("   REF.TID = ? ");
			sbBufQry.append("AND ");
			sbBufQry.append("   WID.WIDGET_ID = ? "); 
			sbBufQry.append("AND "); 
			sbBufQry.append("   WID.WIDGET_ID = REF.WIDGET_ID ");
			sbBufQry.append("AND ");
			sbBufQry.append("   WIDTEMP.WIDGET_ID = REF.WIDGET_REFERENCE_ID");
			
			// Binds the four placeholders in the order they appear in the WHERE clause (WID.TID,
			// WIDTEMP.TID, REF.TID, WID.WIDGET_ID); reordering the clauses means reordering these
			// calls.
			int iCounter = 1;
			psGetWidgetProp = new LoggableStatement( tid, dbCon, sbBufQry.toString());
			psGetWidgetProp.setInt(iCounter++, tid);
			psGetWidgetProp.setInt(iCounter++, tid);
			psGetWidgetProp.setInt(iCounter++, tid);
			psGetWidgetProp.setInt(iCounter++, widgetID);
			
			rsGetWidgetProp = psGetWidgetProp.executeQuery();
			
			// Counts the rows read so that the empty result can be told apart from a found widget
			// once the loop ends.
			int iFetchSize = 0;
			// Parsing the properties might throw an org.jdom.JDOMException or java.io.IOException
			while (rsGetWidgetProp.next()) {

				iFetchSize++;
				
				// A fresh object per row, so no values carry over from an earlier row.
				mWidgData = new WidgetData();
				mWidgData.setIWidgetID(rsGetWidgetProp.getInt("WIDGET_ID"));
				mWidgData.setIRefWidgID(rsGetWidgetProp.getInt("WIDGET_REF_ID"));
				mWidgData.setStrWidgetName( emptyStringToNull(rsGetWidgetProp.getString("WIDGET_NAME")) );
				mWidgData.setIWidgetDefltFlag(rsGetWidgetProp.getInt("WIDGET_FLAG"));
				
				mWidgData.setIModifdById(rsGetWidgetProp.getInt("MODIFIEDBY_ID"));
				mWidgData.setDtUpdate_Dt(rsGetWidgetProp.getDate("UPT_DT"));
				mWidgData.setILockedCount(rsGetWidgetProp.getInt("LOCKCOUNT"));
				
				// The referenced widget's name is the base type; it decides below whether the XML
				// is parsed into properties and, on create or store, which base document is used.
				strBaseWidgType = emptyStringToNull( rsGetWidgetProp.getString("WIDGET_REFERENCE_NAME") );
				mWidgData.setStrRefWidgName( strBaseWidgType );

				//manipulate the blob
				Blob blPropBlob = rsGetWidgetProp.getBlob("WIDGET_PROP_BLOB");
				// Only in the decompress branch is the XML parsed and upgraded; the other branch
				// stores the raw blob as a hex string and leaves the property hashtable unset.
				if (decompressBlob) {
					if(blPropBlob != null) {
						try {
							// Any failure while decompressing is caught below and turned into the
							// same single-space placeholder that a null blob gets.
							strWidgProp = VRSUtility.blobDecompress(blPropBlob);
						}
						catch (Exception e){
							// A single space marks "no usable properties"; the parse condition
							// further down tests for exactly this value.
							strWidgProp = " ";
						} 
						// Encoded carriage returns are removed before the string is stored on the
						// data object and before it is parsed.
						strWidgProp = strWidgProp.replaceAll("&#xD;","");
						mWidgData.setStrXMLString(strWidgProp);
					} else {
						// Setting the placeholder instead of null keeps the replaceAll and equals
						// calls that follow working on a non-null string.
						strWidgProp = " ";
						mWidgData.setStrXMLString(strWidgProp);
					} 
					
					//If the widget is grid raw or data, don't update the widget default val
					//If widget props is null or improper, don't try to update the default values
					if( (!strBaseWidgType.equalsIgnoreCase("grid") && 
							 !strBaseWidgType.equalsIgnoreCase("raw") &&
							 !strBaseWidgType.equalsIgnoreCase("templatedata")) &&
							 !strWidgProp.equals(" ") && strWidgProp.length() >= 20 ) {
						//Update the properties withthe correct default values
						
						Document inputDoc = schemaParser.getXmlDocument(strWidgProp);
						// Returns only the tags which have values into a hash table
						Hashtable<String, String> htbProp = schemaParser.getWidgetDefProps(inputDoc);
						
						//Because of upgrades, the widget properties need to change
						String widgetName = mWidgData.getStrWidgetName();
						
						// This block is reached only when the base type is not grid, raw or
						// templatedata and the XML is neither the single-space placeholder nor
						// shorter than 20 characters. The dispatch is on the widget's own name,
						// compared without regard to case, and any other name keeps the parsed
						// keys unchanged.
						if (widgetName.equalsIgnoreCase("LineChart")){
							upgradeLineChartProperties(htbProp);
						} else if (widgetName.equalsIgnoreCase("BarChart")) {
							upgradeBarChartProperties(htbProp);
						} else if (widgetName.equalsIgnoreCase("ColumnChart")) {
							upgradeColumnChartProperties(htbProp);
						} else if (widgetName.equalsIgnoreCase("StockChart")) {
							upgradeStockChartProperties(htbProp);
						} else if (widgetName.equalsIgnoreCase("ScatterChart")) {
							upgradeScatterChartProperties(htbProp);
						} else if (widgetName.equalsIgnoreCase("PieChart")) {
							upgradePieChartProperties(htbProp);
						} else if (widgetName.equalsIgnoreCase("Text")) {
							upgradeTextProperties(htbProp);
						} else if (widgetName.equalsIgnoreCase("TableOfContents")) {
							upgradeTableOfContentsProperties(htbProp);
						}
						
						// The upgraded hashtable is stored as the widget's object properties. For
						// grid, raw and templatedata widgets, or for short XML, only the XML
						// string is set.
						mWidgData.setObjWidgProperties(htbProp);
					} // end update props
					
				} //end if blob is to be decompressed 
				else {
					// Without decompression, no SchemaParser work is done for this row and the XML
					// field holds the hex form of the blob.
					mWidgData.setStrXMLString( getBlobAsHexString(blPropBlob) );
				}
				
			} //end while Loop
			//If no rows were returned then signify this by returning
			//null for the widget data
			if (iFetchSize == 0) {
				// A missing widget id, or a widget that has no reference row, gives the caller
				// null rather than an empty object.
				mWidgData = null;
			}
	
		} //end try
	
		catch (SQLException  e) {
			// SQL error code 8504 becomes a non-fatal exception that carries the same code; every
			// other SQL error becomes fatal with code 10, and only that fatal path logs the stack
			// trace.
			if (e.getErrorCode() == 8504) {
				log.error(VRMUtility.getTenancyPrefix(tid) + "Error Message: " + e.toString() + "; SQL state: " + e.getSQLState() + "; Error code: ["  + e.getErrorCode() +"]");
				throw new VermilionNonFatalException( VRMUtility.getTenancyPrefix(tid) + "[WidgetDAO.findByCriteria()] ERROR: " + e.toString() + "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode() + "]", 8504 );
			} else {
				log.error(VRMUtility.getTenancyPrefix(tid) + "Error Message: " + e.toString() + "SQL state: " +e.getSQLState() + "Error code: ["  + e.getErrorCode() + "]", e); 
				throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + " Error Message =>" + e.toString() + "; SQL state: " +e.getSQLState() + "; Error code: ["  + e.getErrorCode() + "]", 10);
			}
		}
		
		catch (IOException ioe) {
			log.error(VRMUtility.getTenancyPrefix(tid) + "Error Message: " + ioe.toString() + "Error code: [" + ioe.getLocalizedMessage());
		}
		catch(JDOMException e){
			log.error(VRMUtility.getTenancyPrefix(tid) + "Error Message: " + e.toString() + " widgetID: "+ widgetID);
			// A parse failure in SchemaParser.getXmlDocument or getWidgetDefProps is reported as
			// fatal with code 15102, and the JDOM exception is kept as the cause.
			throw new VermilionFatalException( VRMUtility.getTenancyPrefix(tid) + "Error Message: " + e.getMessage(),  15102, e);
		} 
		catch(NumberFormatException e){
			log.error(VRMUtility.getTenancyPrefix(tid) + "NumberFormatException " + e.toString() );
			// A NumberFormatException raised while the row is processed becomes fatal with code
			// 14104, and the original exception is kept as the cause.
			throw new VermilionFatalException( VRMUtility.getTenancyPrefix(tid) + "Error Message: " + e.getMessage(),  14104, e);
		}
		finally {
			
			// The result set is closed before its statement. Close errors are swallowed so that
			// they cannot replace an exception already on its way out.
			if (rsGetWidgetProp != null) {
				try { rsGetWidgetProp.close(); } catch (Exception e) {}
			}
			
			if (psGetWidgetProp != null) {
				try { psGetWidgetProp.close(); } catch (Exception e) {}
			}
		
		}

		Document inputDoc = null;
		
		// Either the populated widget or null; an SQL, JDOM or number-format failure leaves
		// through an exception instead.
		return mWidgData;
		
	}

	/**
	 * This method is used to get the base widget id for
	 * a specific widget type. 
	 * @param tid Account (tenancy) id
	 * @param widgetTypeId ID of the widget type
	 * @return base widget ID, or -1 if there is no base widget.
	 * @throws VermilionNonFatalException if a non-fatal error occurred
	 * @throws VermilionFatalException if a fatal error occurred
	 */
	public int getBaseWidgetId(int tid, int widgetTypeId)
			throws VermilionNonFatalException, VermilionFatalException {
		// The entry and exit debug lines both carry tid and the type id, so a lookup can be traced
		// from start to finish.
		log.debug("Entering method getBaseWidgetId(). Tid = "
				+ tid
				+ " Widget Type Id = "
				+ widgetTypeId);

		LoggableStatement psGetBaseWidgetId = null;
		ResultSet rsGetBaseWidgetId = null;
		StringBuilder sbBufQry = null;
		// -1 is what the caller gets when no widget has a default flag equal to the type id.
		int iBaseWidgetId = -1;

		try {
			// Get the id of the widget whose default flag matches the widget type
			sbBufQry = new StringBuilder();

			// A base widget is identified by its WIDGET_DEFAULT_FLAG_FG being equal to the
			// requested type id, within the caller's tenancy.
			sbBufQry.append("SELECT WIDGET_ID ");
			sbBufQry.append("FROM TBL_WIDGET ");
			sbBufQry.append("WHERE TID = ? "); // 1
			sbBufQry.append("AND WIDGET_DEFAULT_FLAG_FG = ? "); // 2

			int iCounter = 1;
			psGetBaseWidgetId = new LoggableStatement(tid, dbCon, sbBufQry
					.toString());
			psGetBaseWidgetId.setInt(iCounter++, tid);
			psGetBaseWidgetId.setInt(iCounter++, widgetTypeId);
			// Only the first row is ever read, so a fetch size of one is enough.
			psGetBaseWidgetId.setFetchSize(1);

			rsGetBaseWidgetId = psGetBaseWidgetId.executeQuery();

			// If several widgets share the flag value, the query has no ORDER BY, so the id
			// returned is whichever row the database yields first.
			if (rsGetBaseWidgetId.next()) {
				iBaseWidgetId = rsGetBaseWidgetId.getInt("WIDGET_ID");
			} else {
				// A missing base widget is logged at info level only and is not an error here; the
				// -1 return value tells the caller.
				String msg = VRMUtility.getTenancyPrefix(tid) + "Info: No base widget found for widget type id = " + widgetTypeId;
				log.info(msg);
			}

		} // end try

		catch (SQLException e) {
			String msg = VRMUtility.getTenancyPrefix(tid) + "Error Message: "
					+ e.toString() + "; SQL state: " + e.getSQLState()
					+ "; Error code: [" + e.getErrorCode() + "]";
			log.error(msg);
			// Unlike the other methods, every SQL error here is wrapped as non-fatal, with code
			// 10.
			throw new VermilionNonFatalException(msg, 10);
		}

		finally {
			if (rsGetBaseWidgetId != null) {
				try {
					rsGetBaseWidgetId.close();
				} catch (Exception e) {
				}
			}

			if (psGetBaseWidgetId != null) {
				try {
					psGetBaseWidgetId.close();
				} catch (Exception e) {
				}
			}

		}

		log.debug("Exiting method getBaseWidgetId(). Tid = "
				+ tid
				+ " Widget Type Id = "
				+ widgetTypeId
				+ " Base Widget Id = "
				+ iBaseWidgetId);
		// Returns either the WIDGET_ID from the first matching row or -1.
		return iBaseWidgetId;
	}

	/**
	 * This method is used to create a widget in the database.
	 * It will get the widget properties from the passed in WidgetData parameter
	 * and apply them to the base widget xml document to be stored in the
	 * database.
	 * @param tid Account (tenancy) id
	 * @param mWidgData widget data to be created in the database
	 * @throws VermilionNonFatalException if a non-fatal error occurred
	 * @throws VermilionFatalException if a fatal error occured
	 */
	public void createByCriteria(int tid, WidgetData mWidgData) throws VermilionNonFatalException, VermilionFatalException {
		
		// Everything this method writes stays uncommitted until the caller commits, and a thrown
		// exception leaves any rows already inserted for the caller to roll back.
		log.debug("In the createByCriteria() of WidgetDAO");
		
		LoggableStatement psCreateWidget     = null;
		LoggableStatement psInsertWidgetRef  = null;
		SchemaParser objSchemaParser  = null;
		StringBuilder		sbBufQry          = null;
		String            strWidgProp       = null;
		String						strWidgetType			= null;
		
		try {

			//Do application side parsing using jdom
			objSchemaParser = new SchemaParser(tid);
		
			//Check if the widget name is pre-defined or not
			if ( !mWidgData.getStrRefWidgName().equalsIgnoreCase("GRID") &&  
				   !mWidgData.getStrRefWidgName().equalsIgnoreCase("RAW")  &&
				   !mWidgData.getStrRefWidgName().equalsIgnoreCase("TEMPLATEDATA") ) {
				//Parsing is done to update the values of the props that are in modified data

				//Get the default document
				//Note this is for the REF widget to get the default xml
				strWidgetType = mWidgData.getStrRefWidgName();
				// The base document for the reference type name supplies the default XML
				// structure; the caller's properties are laid onto it, so keys the caller omits
				// keep their base values.
				Document inputDoc = objSchemaParser.baseWidgetDoc(strWidgetType);
				
				//Check if htb-properties is null or not
				if (mWidgData.getHtbHashProperties() != null) {
					//if not null, update the xml document with the values
					Document outputDoc = objSchemaParser.updateValInXMLDoc(inputDoc, mWidgData.getHtbHashProperties());
						
					// The merged document is serialised back to text; that text is what is written
					// to the blob.
					strWidgProp = objSchemaParser.docToString(outputDoc);
					
				} else {
					//No need to parse the xml, simple copy the xml to db as is
					strWidgProp = mWidgData.getModXMLString();
				
				} //end if
				
				//Unescape all &amp; to avoid the &amp;amp;
				//Removing &#xD;, tabs and new lines to avoid the conversion on stored xml
				strWidgProp = strWidgProp.replaceAll("&lt;","<");
				// The text is reduced to a single line: escaped angle brackets and ampersands
				// become literal, &#xD; is removed, and tabs, newlines and carriage returns are
				// deleted, all in this order.
				strWidgProp = strWidgProp.replaceAll("&gt;",">");
				strWidgProp = strWidgProp.replaceAll("&amp;","&");
				strWidgProp = strWidgProp.replaceAll("&#xD;", ""); 
				strWidgProp = strWidgProp.replaceAll("\t", "");
				strWidgProp = strWidgProp.replaceAll("\n", "");
				strWidgProp = strWidgProp.replaceAll("\r", "");
				
				// For grid, raw and templatedata types, this value is replaced by the unmodified
				// XML string in the next block, so those types never go through the base document
				// or the replacements above.
				mWidgData.setObjWidgProperties(strWidgProp); 
			} //end if widgetname

			//Just check the diff for grid and not grid					
			if ( mWidgData.getStrRefWidgName().equalsIgnoreCase("GRID") ||  
				   mWidgData.getStrRefWidgName().equalsIgnoreCase("RAW")  ||
				   mWidgData.getStrRefWidgName().equalsIgnoreCase("TEMPLATEDATA") ) {
				//No default touch, store the data as is
				mWidgData.setObjWidgProperties(mWidgData.getModXMLString());
			}
		
			//Insert into TBL_WIDGET
			sbBufQry = new StringBuilder();
			
			// WIDGET_NAME_NM is filled from the reference (type) name, and the blob column first
			// receives DAOConstants.BLOB_DUMMY_VALUE. The real properties are written later by
			// updateWidgetTableBlob, so the row must exist before that call.
			sbBufQry.append("INSERT INTO TBL_WIDGET ( ");
			sbBufQry.append("          TID, ");
			sbBufQry.append("          WIDGET_ID, ");
			sbBufQry.append("          WIDGET_NAME_NM, "); 
			sbBufQry.append("          WIDGET_DEFAULT_FLAG_FG, ");
			sbBufQry.append("          WIDGET_PROPERTIES_BLOB,");
			sbBufQry.append("          MODIFIEDBY_ID,");
			sbBufQry.append("          UPT_DT,");
			sbBufQry.append("          LOCKCOUNT ");
			sbBufQry.append("        )");
			sbBufQry.append("  VALUES    (?,?,?,?,?,?,");
			// getSQLFuncFormatDate supplies the SQL fragment that wraps the date placeholder; the
			// string from VRMUtility.getCurrentDate is bound to it.
			sbBufQry.append( getSQLFuncFormatDate() );
			sbBufQry.append(",?)");
			
			psCreateWidget = new LoggableStatement(tid, dbCon, sbBufQry.toString());
			
			int iCounter=1;	
			psCreateWidget.setInt(iCounter++, tid);			
			psCreateWidget.setInt(iCounter++, mWidgData.getIWidgetID());
			psCreateWidget.setString(iCounter++,  mWidgData.getStrRefWidgName());
			psCreateWidget.setInt(iCounter++, mWidgData.getIWidgetDefltFlag());
			psCreateWidget.setBytes(iCounter++, DAOConstants.BLOB_DUMMY_VALUE);
			
			psCreateWidget.setInt(iCounter++, mWidgData.getIModifdById());
			// The same date string is reused for the reference row, so both inserted rows carry
			// identical timestamps.
			String strDate = VRMUtility.getCurrentDate();
			psCreateWidget.setString(iCounter++, strDate);				
			psCreateWidget.setInt(iCounter++, mWidgData.getILockedCount());				
			
			int iFlgExec = psCreateWidget.executeUpdate();
			
			// Any count other than exactly one inserted row is thrown as fatal with code 8502.
			if(iFlgExec != 1) { 
				throw new VermilionFatalException( VRMUtility.getTenancyPrefix(tid) + "Error occured while inserting into TBL_WIDGET.", 8502);
			}
			
			//Close the statement
			psCreateWidget.close();
			// Nulling the closed statement keeps the finally block from closing it a second time.
			psCreateWidget = null;
			
			//Store the properties blob
			updateWidgetTableBlob(tid, mWidgData);
			
			// The reference row can only be inserted after the widget row, because findByCriteria
			// joins both tables and needs the two to match.
			StringBuilder sbBufQry2 = new StringBuilder();

			//Now Insert into TBL_WIDGET_REFERENCE table
			sbBufQry2.append("INSERT INTO TBL_WIDGET_REFERENCE (TID, WIDGET_ID, WIDGET_REFERENCE_ID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) ");
      sbBufQry2.append("VALUES (?, ?, ?, ?,");
      sbBufQry2.append(getSQLFuncFormatDate() );
      sbBufQry2.append(",?) ");
			
			iCounter = 1;			

			psInsertWidgetRef = new LoggableStatement(tid, dbCon, sbBufQry2.toString());

      psInsertWidgetRef.setInt(iCounter++, tid);			 
			psInsertWidgetRef.setInt(iCounter++, mWidgData.getIWidgetID());
			//A user defined widget references its base widget,
			//a base widget references itself
			if (mWidgData.getIWidgetDefltFlag() == 0) {
				// A widget whose default flag is 0 gets the id of its base widget, looked up by
				// reference name; any other flag value makes the widget its own reference, e.g.
				// widget 5 with a non-zero flag is stored with WIDGET_REFERENCE_ID 5.
				psInsertWidgetRef.setInt(iCounter++, ReportDefinitionBD.getBaseWidgetId(tid, mWidgData.getStrRefWidgName()));
			} else {
				psInsertWidgetRef.setInt(iCounter++, mWidgData.getIWidgetID());
			}
			
			psInsertWidgetRef.setInt(iCounter++, mWidgData.getIModifdById());
			psInsertWidgetRef.setString(iCounter++, strDate);				
			psInsertWidgetRef.setInt(iCounter++, mWidgData.getILockedCount());	
			
			iFlgExec = psInsertWidgetRef.executeUpdate();
			
			if(iFlgExec != 1) { 
				String errMsg = VRMUtility.getTenancyPrefix(tid) + "Error occured while inserting into TBL_WIDGET_REFERENCE. ";
				// A count of zero is reported as an unresolved base widget and any count above one
				// as multiple base widgets; both are fatal with code 8502.
				if (iFlgExec == 0) {
					errMsg += "Unable to retrieve base widget for widget id [" + mWidgData.getIWidgetID() + "]. Base widget name = [" + mWidgData.getStrRefWidgName() + "].";
				} else {
					errMsg += "Multiple base widgets found for widget id [" + mWidgData.getIWidgetID() + "]. Base widget name = [" + mWidgData.getStrRefWidgName() + "].";
				}
				throw new VermilionFatalException( errMsg, 8502);
			}

			//No commit here. Let calling method decide if commit or rollback.
		} //end try
		catch (SQLException  e) {
			// SQL error code 8502 becomes non-fatal and keeps the code; every other SQL error is
			// logged with its stack trace and becomes fatal with code 10.
			if (e.getErrorCode() == 8502) {
				log.error(VRMUtility.getTenancyPrefix(tid) + VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of" +
									 "com.tordanor.vrs.reportdefinition.biz.db.WidgetDAO " +
									 " Error Message: " + e.toString() +
									 "; SQL state: " + e.getSQLState() +
									 "; Error code: ["  + e.getErrorCode() +"]");
				throw new VermilionNonFatalException( VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of " +
																			"com.tordanor.vrs.reportdefinition.biz.db.WidgetDAO " +
																			" Error Message: " + e.toString() +
																			"; SQL state: " + e.getSQLState() +
																			"; Error code: ["  + e.getErrorCode() +"]", 8502 );
			} else {
				log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: createByCriteria() method of" +
									 "com.tordanor.vrs.reportdefinition.biz.db.WidgetDAO" +
									 "Error Message: "  +
									 e.toString() +
									 " SQL state: " + e.getSQLState() +
									 " Error code: ["  + e.getErrorCode() +
									 "] " , e);

				throw new VermilionFatalException( VRMUtility.getTenancyPrefix(tid) + "SQL Error while in createbyCriteria() method in WidgetDAO" +
																			 "of com.tordanor.vrs.reportdefinition.biz.db.WidgetDAO" +
																			 " Error Message =>" +
																			 e.toString() +
																			 "; SQL state: " + e.getSQLState() +
																			 "; Error code: ["  + e.getErrorCode() + "]", 10);
			}
		}
		catch (VermilionFatalException vfe) {
			throw vfe;
		}
		catch (VermilionNonFatalException vnfe) {
			throw vnfe;
		}
		catch (Exception excCreate) {
			// Any other Exception from this block is logged with its stack trace and rethrown as
			// fatal with code 10.
			log.error(VRMUtility.getTenancyPrefix(tid) + "Unhandled exception caught in createByCriteria method", excCreate);
			throw new VermilionFatalException( VRMUtility.getTenancyPrefix(tid) + "Unhandled Exception caught: " + excCreate.toString(), 10);
		}
		
		finally {
			
			// Either statement may still be open here if an exception interrupted the sequence;
			// each is closed separately so that one failure cannot skip the other.
			if (psCreateWidget != null) {
				try { psCreateWidget.close(); } catch (SQLException se) {}
			}
			if (psInsertWidgetRef != null) {
				try { psInsertWidgetRef.close(); } catch (SQLException se) {}
			}
			
		}
		
		Document inputDoc = null;
		Document outputDoc = null;

		
		log.debug("Exiting the createByCriteria() of WidgetDAO");
	}

	/**
	 * Stores the widget properties of an existing widget.
	 * @param tid Account (tenancy) id
	 * @param mWidgData data to store to the database
	 * @throws VermilionNonFatalException if a non-fatal error occurred 
	 * @throws VermilionFatalException if a fatal error occured
	 */
	public void storeByCriteria(int tid, WidgetData mWidgData)
																throws VermilionNonFatalException, VermilionFatalException{

		// Like createByCriteria, this leaves the commit or rollback to the caller.
		log.debug("In storeByCriteria() of Widget DAO" );

		String						strWidgProp = null;

		//Get the base widget document
		SchemaParser objSchemaParser = new SchemaParser(tid);
		// The base document is always built from the reference name here, with no separate grid,
		// raw or templatedata branch as in createByCriteria.
		Document docInput = objSchemaParser.baseWidgetDoc( mWidgData.getStrRefWidgName() );

		//Check if the hashtable is null or not
		if (mWidgData.getHtbHashProperties() != null ) {
			//Parse the model and update it with the new values
			Document docOutput = objSchemaParser.updateValInXMLDoc(docInput, mWidgData.getHtbHashProperties());
			// With a hashtable, the stored text is the base document with the caller's values
			// merged in; otherwise it is the caller's XML string unchanged.
			strWidgProp = objSchemaParser.docToString(docOutput); 

		} else {
			//No need to parse the xml, simple copy the xml to db as is
			strWidgProp = mWidgData.getModXMLString(); 
		} //end if
		
		// Order matters: once &amp; is unescaped at the third step, a remaining "&amp;#xD;" has
		// already become "&#xD;" and is removed by the fourth step. Unlike createByCriteria, tabs
		// and line breaks are kept here.
		strWidgProp = strWidgProp.replaceAll("&lt;", "<");
		strWidgProp = strWidgProp.replaceAll("&gt;", ">");
		strWidgProp = strWidgProp.replaceAll("&amp;", "&");
		strWidgProp = strWidgProp.replaceAll("&#xD;",""); 
		strWidgProp = strWidgProp.replaceAll("&amp;#xD;","");
		strWidgProp = strWidgProp.replaceAll("#xD;","");
		mWidgData.setObjWidgProperties(strWidgProp);
		
		//Update the TBL_WIDGET
		int iFlgExec = updateWidgetTable(tid, mWidgData);

		// updateWidgetTable returns the number of rows updated; zero means no matching widget in
		// this tenancy, so the blob is not written and a non-fatal error with code 9 is thrown.
		if (iFlgExec == 0)	{
			//No record updated
			log.error(VRMUtility.getTenancyPrefix(tid) + "Error in executeUpdate / Updating Widget Table");
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Error occured while updating of TBL_WIDGETS. ", 9 );
		}
		else{
			//Update the properties blob
			updateWidgetTableBlob(tid, mWidgData);
		}
		
		//No commit here. Let calling method decide if commit or rollback.
	  docInput = null;
		Document docOutput = null;

		log.debug("Exiting storeByCriteria() of WidgetDAO." );
	}

	/**
	 * Removes widgets from the database.
	 *
	 *@param mWidgetLD    WidgetInfoListData object which has to be removed.
	 * 
	 **/
	public void removeByCriteria(int tid, WidgetInfoListData mWidgetLD)
																throws VermilionNonFatalException,
																			 VermilionFatalException {

		// Both DELETE statements are prepared once and rebound for each widget in the list.
		LoggableStatement psDelQry1 = null;
		LoggableStatement psDelQry2 = null;
		WidgetInfoData mWidgInfoData = null;

		try {

			//Delete Query 1 - deletes this widget reference
			//from widget_reference if the widget is not a base widget
			StringBuilder sbDelQry = new StringBuilder();
			
			// The reference row is deleted only when the same widget in the same tenancy is
			// user-defined, meaning its default flag is 0, so base widgets keep their
			// self-reference.
			sbDelQry.append( "DELETE FROM TBL_WIDGET_REFERENCE ");
			sbDelQry.append( "WHERE  TID = ? "); // 1
			sbDelQry.append( "AND\tWIDGET_ID = ? "); //2
			//Check that widget is not default in TBL_WIDGET
			sbDelQry.append( "AND    EXISTS (SELECT WIDGET_ID ");
			sbDelQry.append( "               FROM   TBL_WIDGET WIDG ");
			sbDelQry.append( "               WHERE  WIDG.TID = ? "); //3
			sbDelQry.append( "               AND    WIDG.WIDGET_ID = ? "); //4
			sbDelQry.append( "               AND    WIDG.WIDGET_DEFAULT_FLAG_FG = 0 ");		//default of 0 means user defined widget
			//If the ids match
			sbDelQry.append( "               AND    WIDG.WIDGET_ID = TBL_WIDGET_REFERENCE.WIDGET_ID)");
			
			psDelQry1 = new LoggableStatement(tid, dbCon, sbDelQry.toString());
			
			//Delete query 2 - deletes the widget itself
			sbDelQry = new StringBuilder();
			// Deleting the widget row comes second, after its reference row has been removed.
			sbDelQry.append( "DELETE FROM TBL_WIDGET ");
			sbDelQry.append( "WHERE TID = ? AND WIDGET_ID = ? ");
			
			psDelQry2 = new LoggableStatement(tid, dbCon, sbDelQry.toString());
			
			//Intialise the iLoopCondition var with value zero
			int iLoopCondition = 0;
			
			//If mWidgetLD object is not null...
			//Set the value iLoopCondidtion to Size of mWidgetLD object
			if (mWidgetLD != null) {
				// A null list leaves the loop count at zero, so nothing is deleted and no error is
				// raised.
				iLoopCondition = mWidgetLD.getSize();
			}

			for (int i=0; i < iLoopCondition; i++) {

				// Widgets are removed one at a time in list order, with the reference row deleted
				// before the widget row each time.
				mWidgInfoData = mWidgetLD.getWidgetInfoAt(i);
				
				//get widgetID of the widget that needs to be deleted
				int iWidgetID = mWidgInfoData.getIWidgetID();
				int iCounter = 1;
				//set parameters in the Delete Query 1
				psDelQry1.setInt(iCounter++, tid); //iCounter will be 2 next
				psDelQry1.setInt(iCounter++, iWidgetID); //iCounter will be 3 next
				psDelQry1.setInt(iCounter++, tid); //iCounter will be 4 next
				psDelQry1.setInt(iCounter++, iWidgetID); //iCounter will be 5 next
				
				// Zero rows means the widget is a base widget, is not user-defined or has no
				// reference row; the loop then stops with non-fatal code 8506. Deletes made for
				// earlier widgets stay in the uncommitted transaction.
				int iFlgExec = psDelQry1.executeUpdate();
				
				if (iFlgExec==0) {
					// No reference deleted: the widget is a base widget or
					// it has been changed in the meantime
					log.info(VRMUtility.getTenancyPrefix(tid) + "Delete query not executed as Style has been modified.");
					throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Style Modified. Please Refresh",  8506 );
				}
				
				iCounter = 1;
				//set parameters to the Delete Query 2
				psDelQry2.setInt(iCounter++, tid); //will increment itself to 2
				psDelQry2.setInt(iCounter++, iWidgetID); //will increment itself to 3
				// The row count of this delete is not checked, so a widget row that is already
				// absent does not stop the loop.
				psDelQry2.executeUpdate();

			} //end for loop
			
			//No commit here. Let calling method decide if commit or rollback.
			
		} //end try
		
		catch(SQLException e) {
			// SQL error code 8506 is passed on as non-fatal with the same code; otherwise a
			// deadlock (checked with DAOConstants.SQL_DEADLOCK) is non-fatal with code 314 and
			// logged as a warning, and anything else is fatal with code 10.
			if (e.getErrorCode() == 8506) {
				log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: removeByCriteria() method of" +
						" com.tordanor.vrs.reportdefinition.biz.db.WidgetDAO " +
						"Error Message: " + 
						e.toString() + 
						"; SQL state: " + e.getSQLState() + 
						"; Error code: ["  + e.getErrorCode() +"]");
				throw new VermilionNonFatalException( VRMUtility.getTenancyPrefix(tid) + "SQLException in: removeByCriteria() method of " +
						"com.tordanor.vrs.reportdefinition.biz.db.WidgetDAO " +
						"Error Message: " + 
						e.getMessage() +
						"; SQL state: " + e.getSQLState() + 
						"; Error code: ["  + e.getErrorCode() +"]", 8506 );
			}

			String msg = VRMUtility.getTenancyPrefix(tid) + "SQLException in: removeByCriteria() method of " +
					"com.tordanor.vrs.reportdefinition.biz.db.WidgetDAO " +
					"Error Message: " +
					e.getMessage() +
					" SQL state: " + e.getSQLState() + 
					" Error code: [" + e.getErrorCode() +
					"] ";
				if ( isThisSQLError(DAOConstants.SQL_DEADLOCK, e)) {
				log.warn(msg);
				throw new VermilionNonFatalException( msg,
																							314);
			} else {
				log.error(msg);
				throw new VermilionFatalException( VRMUtility.getTenancyPrefix(tid) + "SQL Error while in removebyCriteria() method in WidgetDAO" +
																		"of com.tordanor.vrs.reportdefinition.biz.db.WidgetDAO" +
																		" Error Message =>" +
																		e.getMessage() +
																		"; SQL state: " + e.getSQLState() + 
																		"; Error code: ["  + e.getErrorCode() + "]", 10);
			}
		}
		
		finally {

			// Both prepared statements are closed whatever happened, and close errors are ignored.
			if (psDelQry1 != null ) {
				try { psDelQry1.close();} catch (SQLException se) {}
			}

			if (psDelQry2 != null) {
				try { psDelQry2.close();} catch (SQLException se) {}
			}
			
		} //end finally

	}
	
	/**
	 * Handles conversion of the bar chart properties
	 * 
	 * @param htbProp Hashtable of the properties
	 */
	private void upgradeBarChartProperties(Hashtable<String, String> htbProp) {
		//General properties changes
		upgradeGridLinesProperties(htbProp, true);
		// Bar charts are the only chart here whose grid lines take vertical names and whose value
		// axes are PHAxis and SHAxis; their value labels are on VAxis.
		upgradeCommonValueAxisProperties("PHAxis", htbProp);
		upgradeCommonValueAxisProperties("SHAxis", htbProp);
		
		//VAxis specific
		upgradeValueLabelProperties("VAxis", htbProp);
		
		//Headings properties
		upgradeCommonPrecedingHeadingProperties(htbProp);
	}
	
	/**
	 * Handles conversion of the column chart properties.
	 * 
	 * @param htbProp Hashtable of the properties
	 */
	private void upgradeColumnChartProperties(Hashtable<String, String> htbProp) {
		//General properties changes
		upgradeGridLinesProperties(htbProp, false);
		// Column, scatter and stock charts share this sequence: horizontal grid line names, value
		// axes PVAxis and SVAxis, and value labels on HAxis.
		upgradeCommonValueAxisProperties("PVAxis", htbProp);
		upgradeCommonValueAxisProperties("SVAxis", htbProp);
		
		//HAxis specific
		upgradeValueLabelProperties("HAxis", htbProp);
		
		//Headings properties
		upgradeCommonPrecedingHeadingProperties(htbProp);
	}
	
	/**
	 * Converts the line chart properties, including the date settings
	 * of the horizontal axis.
	 * 
	 * @param htbProp Hashtable of the properties
	 */
	private void upgradeLineChartProperties(Hashtable<String, String> htbProp) {
		//General properties changes
		upgradeGridLinesProperties(htbProp, false);
		// Line charts follow the column chart sequence and also rename the horizontal axis date
		// keys before the value label conversion.
		upgradeCommonValueAxisProperties("PVAxis", htbProp);
		upgradeCommonValueAxisProperties("SVAxis", htbProp);
		
		//HAxis Specific
		if (htbProp.containsKey( "/HAxis/MinDate" )){
			// Each legacy date key is copied to its new name and removed, and the matching Auto
			// key is set to "0"; e.g. "/HAxis/DateMajUnitNum"="3" becomes "/HAxis/MajStep"="3"
			// plus "/HAxis/AutoMajStep"="0".
			htbProp.put("/HAxis/MinDat", htbProp.get("/HAxis/MinDate"));
			htbProp.put("/HAxis/AutoMinDate", "0");
			htbProp.remove("/HAxis/MinDate");
		}
		if (htbProp.containsKey( "/HAxis/MaxDate" )){
			htbProp.put("/HAxis/MaxDat", htbProp.get("/HAxis/MaxDate"));
			htbProp.put("/HAxis/AutoMaxDate", "0");
			htbProp.remove("/HAxis/MaxDate");
		}
		if (htbProp.containsKey( "/HAxis/DateMajUnitNum" )){
			htbProp.put("/HAxis/MajStep", htbProp.get("/HAxis/DateMajUnitNum"));
			htbProp.put("/HAxis/AutoMajStep", "0");
			htbProp.remove("/HAxis/DateMajUnitNum");
		}
		// The unit keys are renamed without touching any Auto flag.
		if (htbProp.containsKey( "/HAxis/DateMajUnitScale" )){
			htbProp.put("/HAxis/MajStepUnit", htbProp.get("/HAxis/DateMajUnitScale"));
			htbProp.remove("/HAxis/DateMajUnitScale");
		}
		if (htbProp.containsKey( "/HAxis/DateMinUnitNum" )){
			htbProp.put("/HAxis/MnrStep", htbProp.get("/HAxis/DateMinUnitNum"));
			htbProp.put("/HAxis/AutoMnrStep", "0");
			htbProp.remove("/HAxis/DateMinUnitNum");
		}
		if (htbProp.containsKey( "/HAxis/DateMinUnitScale" )){
			htbProp.put("/HAxis/MnrStepUnit", htbProp.get("/HAxis/DateMinUnitScale"));
			htbProp.remove("/HAxis/DateMinUnitScale");
		}
		// The reverse setting keeps its value and moves from CatDateReverse to InRev.
		if (htbProp.containsKey( "/HAxis/CatDateReverse" )){
			htbProp.put("/HAxis/InRev", htbProp.get("/HAxis/CatDateReverse"));
			htbProp.remove("/HAxis/CatDateReverse");
		}
		
		// Runs after the date renames; it only touches ShowValLab and ValLabPos, so the order
		// between the two steps does not affect the result.
		upgradeValueLabelProperties("HAxis", htbProp);
		
		//Headings properties
		upgradeCommonPrecedingHeadingProperties(htbProp);
	}
	
	/**
	 * Handles conversion of the pie chart properties
	 * 
	 * @param htbProp Hashtable of the properties
	 */
	private void upgradePieChartProperties(Hashtable<String, String> htbProp) {
		//Headings properties
		upgradeCommonPrecedingHeadingProperties(htbProp);
	}
	
	/**
	 * Handles conversion of the scatter chart properties
	 * 
	 * @param htbProp Hashtable of the properties
	 */
	private void upgradeScatterChartProperties(Hashtable<String, String> htbProp) {
		//General properties changes
		upgradeGridLinesProperties(htbProp, false);
		// Same steps as the column chart.
		upgradeCommonValueAxisProperties("PVAxis", htbProp);
		upgradeCommonValueAxisProperties("SVAxis", htbProp);
		
		//HAxis specific
		upgradeValueLabelProperties("HAxis", htbProp);
		
		//Headings properties
		upgradeCommonPrecedingHeadingProperties(htbProp);
	}
	
	/**
	 * Handles conversion of the stock chart properties
	 * 
	 * @param htbProp Hashtable of the properties
	 */
	private void upgradeStockChartProperties(Hashtable<String, String> htbProp) {
		//General properties changes
		upgradeGridLinesProperties(htbProp, false);
		// Same steps as the column chart.
		upgradeCommonValueAxisProperties("PVAxis", htbProp);
		upgradeCommonValueAxisProperties("SVAxis", htbProp);
		
		//HAxis specific
		upgradeValueLabelProperties("HAxis", htbProp);
		
		//Headings properties
		upgradeCommonPrecedingHeadingProperties(htbProp);
	}
	
	/** 
	 * Handles conversion of the grid lines properties. There are updates to the 
	 * names of a number of properties. 
	 * 
	 * @param htbProp Hashtable of the properties
	 * @param vertical true if the grid lines are for a vertical axis, false if
	 * for a horizontal axis
	 */
	private void upgradeGridLinesProperties(Hashtable<String, String> htbProp, boolean vertical) {
		// Every rename copies the value to the new key and then removes the old one; an existing
		// new key is overwritten. E.g. "/GridLines/Maj"="1" with vertical false becomes
		// "/GridLines/HMaj"="1".
		if (vertical){
			if (htbProp.containsKey("/GridLines/ShoMaj")){
				htbProp.put("/GridLines/ShoVMaj", htbProp.get("/GridLines/ShoMaj"));
				htbProp.remove("/GridLines/ShoMaj");
			}
			if (htbProp.containsKey("/GridLines/ShoMin")){
				htbProp.put("/GridLines/ShoVMin", htbProp.get("/GridLines/ShoMin"));
				htbProp.remove("/GridLines/ShoMin");
			}
			if (htbProp.containsKey("/GridLines/Maj")){
				htbProp.put("/GridLines/VMaj", htbProp.get("/GridLines/Maj"));
				htbProp.remove("/GridLines/Maj");
			}
			if (htbProp.containsKey("/GridLines/Min")){
				htbProp.put("/GridLines/VMin", htbProp.get("/GridLines/Min"));
				htbProp.remove("/GridLines/Min");
			}
		} else {
			if (htbProp.containsKey("/GridLines/ShoMaj")){
				htbProp.put("/GridLines/ShoHMaj", htbProp.get("/GridLines/ShoMaj"));
				htbProp.remove("/GridLines/ShoMaj");
			}
			if (htbProp.containsKey("/GridLines/ShoMin")){
				htbProp.put("/GridLines/ShoHMin", htbProp.get("/GridLines/ShoMin"));
				htbProp.remove("/GridLines/ShoMin");
			}
			if (htbProp.containsKey("/GridLines/Maj")){
				htbProp.put("/GridLines/HMaj", htbProp.get("/GridLines/Maj"));
				htbProp.remove("/GridLines/Maj");
			}
			if (htbProp.containsKey("/GridLines/Min")){
				htbProp.put("/GridLines/HMin", htbProp.get("/GridLines/Min"));
				htbProp.remove("/GridLines/Min");
			}
		}
	}
	
	/**
	 * Handles conversion of the text properties
	 * 
	 * @param htbProp Hashtable of the properties
	 */
	private void upgradeTextProperties(Hashtable<String, String> htbProp) {
		// Text widgets only need the heading key conversion.
		upgradeCommonPrecedingHeadingProperties(htbProp);
	}
	
	/**
	 * Handles conversion of the table of contents properties
	 * 
	 * @param htbProp Hashtable of the properties
	 */
	private void upgradeTableOfContentsProperties(Hashtable<String, String> htbProp) {
		// Table of contents widgets only need the heading key conversion.
		upgradeCommonPrecedingHeadingProperties(htbProp);
	}
	
	/**
	 * Handles upgrade for the preceding heading common properties, that is,
	 * those found on all widgets that support headings
	 * 
	 * @param htbProp Hashtable of the properties
	 */
	private void upgradeCommonPrecedingHeadingProperties(Hashtable<String, String> htbProp){
		// The alignment value moves unchanged from Align to HAlign.
		if (htbProp.containsKey("/Hd/Align")) {
			htbProp.put("/Hd/HAlign", htbProp.get("/Hd/Align"));
			htbProp.remove("/Hd/Align");
		}
		
		// The legacy spacing values are taken to be in points; they are converted only when at
		// least one of them is present.
		if (htbProp.containsKey("/Hd/spBfr") || htbProp.containsKey("/Hd/spAft")){
			String unit = htbProp.get("/Hd/IndUnit");
			// With no indent unit stored, centimetres are assumed and the unit key is added, so
			// the converted values and the unit stay consistent.
			if (unit == null) {
				// Without a unit, default to centimetres
				unit = "Centimetres";
				htbProp.put("/Hd/IndUnit", unit);
			}
			if (htbProp.containsKey("/Hd/spBfr")) {
				// The raw point value goes into IndTp and the converted value into IndTpVal; e.g.
				// spBfr "12" with unit "Centimetres" stores IndTp "12.0" and IndTpVal as 12 points
				// converted to centimetres. 0.0 is passed to convertToDouble as the default.
				double bfrInd = VRMUtility.convertToDouble(htbProp.get("/Hd/spBfr"), 0.0);
				double bfrIndVal = VRMUtility.convertMeasurementUnit("Points", unit, bfrInd, true);
				htbProp.put("/Hd/IndTp", Double.toString(bfrInd));
				htbProp.put("/Hd/IndTpVal", Double.toString(bfrIndVal));
				htbProp.remove("/Hd/spBfr");
			}
			if (htbProp.containsKey("/Hd/spAft")) {
				// Space after becomes the bottom indent (IndBm, IndBmVal) by the same conversion
				// as space before.
				double aftInd = VRMUtility.convertToDouble(htbProp.get("/Hd/spAft"), 0.0);
				double aftIndVal = VRMUtility.convertMeasurementUnit("Points", unit, aftInd, true);
				htbProp.put("/Hd/IndBm", Double.toString(aftInd));
				htbProp.put("/Hd/IndBmVal", Double.toString(aftIndVal));				
				htbProp.remove("/Hd/spAft");
			}
		}
	}
	
	/**
	 * Handles the common value axis properties
	 * 
	 * @param axis Name of the axis without a leading "/" e.g. "PVAxis"
	 * @param htbProp Hashtable of the properties
	 */
	private void upgradeCommonValueAxisProperties(String axis, Hashtable<String, String> htbProp){
		// "UseMin" is now "AutoMin" 
		if (htbProp.containsKey("/" + axis + "/UseMin")){
			// Eight legacy keys under "/<axis>/" are renamed with their values copied unchanged;
			// e.g. for "PVAxis", "/PVAxis/UseMin"="1" becomes "/PVAxis/AutoMin"="1".
			htbProp.put("/" + axis + "/AutoMin", htbProp.get("/" + axis + "/UseMin"));
			htbProp.remove("/" + axis + "/UseMin");
		}
		
		// "MinScale" is now "Min"
		if (htbProp.containsKey("/" + axis + "/MinScale")){
			htbProp.put("/" + axis + "/Min", htbProp.get("/" + axis + "/MinScale"));
			htbProp.remove("/" + axis + "/MinScale");
		}
		
		// "UseMax" is now "AutoMax"
		if (htbProp.containsKey("/" + axis + "/UseMax")){
			htbProp.put("/" + axis + "/AutoMax", htbProp.get("/" + axis + "/UseMax"));
			htbProp.remove("/" + axis + "/UseMax");
		}
		
		// "MaxScale" is now "Max"
		if (htbProp.containsKey("/" + axis + "/MaxScale")){
			htbProp.put("/" + axis + "/Max", htbProp.get("/" + axis + "/MaxScale"));
			htbProp.remove("/" + axis + "/MaxScale");
		}
		
		// "UseMinAuto" is now "AutoMnrStep"
		if (htbProp.containsKey("/" + axis + "/UseMinAuto")){
			htbProp.put("/" + axis + "/AutoMnrStep", htbProp.get("/" + axis + "/UseMinAuto"));
			htbProp.remove("/" + axis + "/UseMinAuto");
		}
		
		// "MinAuto" is now "MnrStep"
		if (htbProp.containsKey("/" + axis + "/MinAuto")){
			htbProp.put("/" + axis + "/MnrStep", htbProp.get("/" + axis + "/MinAuto"));
			htbProp.remove("/" + axis + "/MinAuto");
		}
		
		// "UseMaxAuto" is now "AutoMajStep"
		if (htbProp.containsKey("/" + axis + "/UseMaxAuto")){
			htbProp.put("/" + axis + "/AutoMajStep", htbProp.get("/" + axis + "/UseMaxAuto"));
			htbProp.remove("/" + axis + "/UseMaxAuto");
		}
		
		// "MaxAuto" is now "MajStep"
		if (htbProp.containsKey("/" + axis + "/MaxAuto")){
			htbProp.put("/" + axis + "/MajStep", htbProp.get("/" + axis + "/MaxAuto"));
			htbProp.remove("/" + axis + "/MaxAuto");
		}
	}
	
	/**
	 * Handles conversion of the value labels properties for an axis. The
	 * boolean "ShowValLab" is removed; when it was false, "ValLabPos" is set
	 * to "None".
	 * 
	 * @param axis Name of the axis without a leading "/" e.g. "HAxis"
	 * @param htbProp Hashtable of the properties
	 */
	private void upgradeValueLabelProperties(String axis, Hashtable<String, String> htbProp) {
		// A true value removes ShowValLab and leaves any ValLabPos as it was; a false value also
		// sets ValLabPos to "None".
		if (htbProp.containsKey("/" + axis + "/ShowValLab")){
			boolean showValLab = VRMUtility.convertToBoolean(htbProp.get("/" + axis + "/ShowValLab"));
			if (!showValLab) {
				htbProp.put("/" + axis + "/ValLabPos", "None");
			} 
			htbProp.remove("/" + axis + "/ShowValLab");
		}
	}

	/**
	 * Makes sure that the TBL_WIDGET_REFERENCE table entry between the
	 * given widget and its base widget is correct. If there is no entry, or
	 * the entry references a different base widget, the entry is replaced
	 * by one referencing the correct base widget.
	 * 
	 * @param tid Account id for multi-tenancy
	 * @param mWidgData Widget data as provided by client
	 */
	public void updateStyleDefinitionWidgetReference(int tid, WidgetData mWidgData)
			throws VermilionFatalException, VermilionNonFatalException {
		// The method name is kept in one place and reused by the debug lines and the error
		// messages.
		final String methodName = "updateStyleDefinitionWidgetReference()";
		log.debug("Entering method " + methodName + ".");

		LoggableStatement psCheckWidgetRef = null;
		LoggableStatement psUpdateWidgetRef = null;
		ResultSet rsCheckWidgetRef = null;

		try {
			// Find current value of base widget associated to this id here
			StringBuilder sbufQuery = new StringBuilder();
			// Reads the base widget that is referenced now together with the lock count of the
			// reference row; joining TBL_WIDGET means a reference whose target widget does not
			// exist counts as no reference.
			sbufQuery.append("SELECT W.WIDGET_ID, WR.LOCKCOUNT ");
			sbufQuery.append("FROM   TBL_WIDGET_REFERENCE WR, TBL_WIDGET W ");
			sbufQuery.append("WHERE  W.TID = ? "); // 1
			sbufQuery.append("AND    WR.TID = ? "); //2
			sbufQuery.append("AND    WR.WIDGET_ID = ? "); //3
			sbufQuery.append("AND    W.WIDGET_ID = WR.WIDGET_REFERENCE_ID ");
			psCheckWidgetRef = new LoggableStatement(tid, dbCon, sbufQuery.toString());
			int iCounter = 1;
			psCheckWidgetRef.setInt(iCounter++, tid);
			psCheckWidgetRef.setInt(iCounter++, tid);
			psCheckWidgetRef.setInt(iCounter++, mWidgData.getIWidgetID());
			rsCheckWidgetRef = psCheckWidgetRef.executeQuery();
			// 0 stands for "no current reference"; the lock count stays 0 in that case as well.
			int currRefWidgetId = 0;
			int currLockCount = 0;
			
			// Only the first row is read if the widget has several reference rows.
			if (rsCheckWidgetRef.next()){
				// If there is a base widget referenced
				currRefWidgetId = rsCheckWidgetRef.getInt("WIDGET_ID");
				currLockCount = rsCheckWidgetRef.getInt("LOCKCOUNT");
			}
			
			// Closed as soon as it has been read, so the connection is free for the updates; the
			// nulls stop the finally block from closing these again.
			rsCheckWidgetRef.close();
			rsCheckWidgetRef = null;
			psCheckWidgetRef.close();
			psCheckWidgetRef = null;
						
			// If the reference id hasn't been set, look up the base widget
			int refWidgetId = mWidgData.getIRefWidgID();
			// A reference id of zero or less on the data object is resolved through
			// ReportDefinitionBD by the reference widget name.
			if (refWidgetId <= 0){
				refWidgetId = ReportDefinitionBD.getBaseWidgetId(tid, mWidgData.getStrRefWidgName());
			}
			
			// Replace the entry when missing or referencing another base widget
			if ( (currRefWidgetId == 0) || (currRefWidgetId != refWidgetId) ) {
				// First remove existing entry
				sbufQuery = new StringBuilder();
				// All reference rows for this widget in this tenancy are deleted before the single
				// new row is inserted, so the widget ends up with exactly one reference.
				sbufQuery.append("DELETE FROM TBL_WIDGET_REFERENCE ");
				sbufQuery.append("WHERE  TID = ? "); // 1
				sbufQuery.append("AND    WIDGET_ID = ? "); // 2
				psUpdateWidgetRef = new LoggableStatement(tid, dbCon, sbufQuery.toString());
				iCounter = 1;
				psUpdateWidgetRef.setInt(iCounter++, tid);			 
				psUpdateWidgetRef.setInt(iCounter++, mWidgData.getIWidgetID());
				psUpdateWidgetRef.executeUpdate();
				psUpdateWidgetRef.close();
				psUpdateWidgetRef = null;
				
				// Now insert new entry
				sbufQuery = new StringBuilder();
				// The new row takes its date from getSQLFuncFormatDate like TBL_WIDGET rows, and
				// keeps the previous lock count, or 0 when there was no reference.
				sbufQuery.append("INSERT INTO TBL_WIDGET_REFERENCE (TID, WIDGET_ID, WIDGET_REFERENCE_ID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) ");
				sbufQuery.append("VALUES (?, ?, ?, ?,");
				sbufQuery.append( getSQLFuncFormatDate() ); // Same as TBL_WIDGET
				sbufQuery.append(",?) ");
				psUpdateWidgetRef = new LoggableStatement(tid, dbCon, sbufQuery.toString());
				iCounter = 1;
				psUpdateWidgetRef.setInt(iCounter++, tid);			 
				psUpdateWidgetRef.setInt(iCounter++, mWidgData.getIWidgetID());
				psUpdateWidgetRef.setInt(iCounter++, refWidgetId);
				psUpdateWidgetRef.setInt(iCounter++, mWidgData.getIModifdById());
				psUpdateWidgetRef.setString(iCounter++, VRMUtility.getCurrentDate());
				psUpdateWidgetRef.setInt(iCounter++, currLockCount);
				psUpdateWidgetRef.executeUpdate();
				psUpdateWidgetRef.close();
				psUpdateWidgetRef = null;
			}
			
		} catch (SQLException sqle) {
			log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException caught in " + methodName + ". Error Message: " + sqle.toString() + ". SQL state: " + sqle.getSQLState() + ". Error code: " + sqle.getMessage(), sqle);
			// Every SQL error here is fatal with code 10, and the log entry keeps the stack trace.
			throw new VermilionFatalException( VRMUtility.getTenancyPrefix(tid) + "SQLException caught in " + methodName + ". Error Message: " + sqle.toString() + ". SQL state: " + sqle.getSQLState() + ". Error code: " + sqle.getMessage(), 10);
		} finally {
			// Logged in finally, so the exit line also appears when an exception is on its way
			// out.
			log.debug("Exiting method " + methodName + ".");
			if (rsCheckWidgetRef != null){
				try {rsCheckWidgetRef.close();} catch (SQLException sqle){}
			}
			if (psCheckWidgetRef != null){
				try {psCheckWidgetRef.close();} catch (SQLException sqle){}
			}
			if (psUpdateWidgetRef != null){
				try {psUpdateWidgetRef.close();} catch (SQLException sqle){}
			}
		}		
	}

	
} //end class
