/*
 * Opens connections to the data behind a record-set definition (RST) and fetches its rows. JDBC
 * connectors get a driver class and a DAO from DGSFactory; FTP and file connectors get a
 * FileURLInterface from DGSFileFactory; custom parsers are loaded through the tenant's
 * CustomClassHelper. configureRSTProcessor ties these together: it loads the RST, its define
 * fields and its connector, then either fills the SQL's ?N placeholders from the selected entity
 * rows and runs the query, or reads the file through a parser. The JDBC methods store their
 * settings in the shared connectionInfo field, and every error leaves as a
 * VermilionNonFatalException or VermilionFatalException with a numeric code.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.biz.db.DGSFactory;
import com.tordanor.vrs.common.biz.db.DGSFileFactory;
import com.tordanor.vrs.common.biz.db.DGSInterface;
import com.tordanor.vrs.common.biz.db.FileURLInterface;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionInfo;
import com.tordanor.vrs.common.util.CustomClassHelper;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.core.biz.data.DefineFieldsListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.data.EntityFieldListData;
import com.tordanor.vrs.core.biz.data.EntityFieldMetaData;
import com.tordanor.vrs.core.biz.data.EntityFieldQueryData;
import com.tordanor.vrs.core.biz.data.EntityFieldValueListData;
import com.tordanor.vrs.core.biz.db.DefFieldsDAO;
import com.tordanor.vrs.core.biz.db.EntityFieldValueDAO;
import com.tordanor.vrs.dgs.api.ConnectorInfo;
import com.tordanor.vrs.dgs.api.CustomParser;
import com.tordanor.vrs.dgs.api.ParameterList;
import com.tordanor.vrs.dgs.api.RecordSet;
import com.tordanor.vrs.dgs.api.RecordSetMetaData;
import com.tordanor.vrs.dgs.biz.data.ConnectorKeyInfoData;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.ParameterRSTListData;
import com.tordanor.vrs.dgs.biz.data.RSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.RSTKeyInfoData;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.dgs.biz.db.ConnectorTableDAO;
import com.tordanor.vrs.dgs.biz.db.DefineFieldsRSTTableDAO;
import com.tordanor.vrs.dgs.biz.db.ParameterRSTDAO;
import com.tordanor.vrs.dgs.biz.db.RSTTableDAO;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RSTProcessor 
{

	private static Log logManager    = LogFactory.getLog(RSTProcessor.class);
	/**
	 * Each JDBC method replaces this with a new object, so it holds the settings of the most
	 * recent JDBC call on this instance.
	 */
	private ConnectionInfo connectionInfo;
		
	/**
	 * Maps the connector's settings into a ConnectionInfo and asks DGSFactory for the
	 * "JDBCViewDataDAO" implementation. The caller owns the returned interface and must close it,
	 * as configureRSTProcessor does in its finally block.
	 */
	public DGSInterface establishJDBCConnection(ConnectorKeyInfoData connectorKeyInfo) throws VermilionFatalException,VermilionNonFatalException 
	{
		connectionInfo = new ConnectionInfo();
		String strPackage 	= "JDBCViewDataDAO";
		DGSInterface dgs =null;
		String strDriver = null;
		try
		{
			// form the connectionInfo object
			connectionInfo.setDBType(connectorKeyInfo.getDBType());
			connectionInfo.setLoginId(connectorKeyInfo.getLoginId());
			connectionInfo.setPassword(connectorKeyInfo.getPassword());
			connectionInfo.setURL(connectorKeyInfo.getURL());
			String strOverRide = connectorKeyInfo.getOverrideJDBC();
			strOverRide = strOverRide == null ? "" : strOverRide;
			logManager.info(connectionInfo.getURL());
			
			// A non-empty override driver class wins over the DB type. Otherwise the DB type is
			// compared case-insensitively, so "Oracle" and "ORACLE" both choose the Oracle driver.
			if(connectorKeyInfo.getOverrideJDBC() != null && connectorKeyInfo.getOverrideJDBC().length() != 0){
				strDriver = connectorKeyInfo.getOverrideJDBC();
			}
			else if(connectorKeyInfo.getDBType().equalsIgnoreCase("oracle"))
			{
				strDriver = "oracle.jdbc.driver.OracleDriver" ;
			}
			else if(connectorKeyInfo.getDBType().equalsIgnoreCase("sqlserver"))
			{
				strDriver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			}			
			else if(connectorKeyInfo.getDBType().equalsIgnoreCase("sybase"))
			{
				strDriver = "com.sybase.jdbc2.jdbc.SybDriver";
			}
			logManager.info(strDriver);
			// For a DB type other than the three named above, with no override, the driver is
			// still null when it is set here.
			connectionInfo.setDriver(strDriver);
			logManager.info("Before calling DGSFactory");
			// The first argument names the DAO implementation the factory builds, not a Java
			// package.
			dgs = DGSFactory.getDGSFactory().getDGSInterface(strPackage, connectionInfo);
			logManager.info("Sucessfully retrieved DGSInterface");
			
			return dgs;
		}
		catch(Exception e)
		{
			logManager.warn("Warning: " + e.getMessage(),e);
			throw new VermilionNonFatalException("Exception: "+e.getMessage()+" in RSTProcessor.establishJDBCConnection(). ", 310,e.toString());
		}
	}
	
	/**
	 * Builds the connection the same way as establishJDBCConnection and returns the DAO's
	 * testConnection result. The finally block closes the connection whether the test passes,
	 * fails or throws.
	 */
	public boolean jdbcTestConnection(ConnectorKeyInfoData connectorKeyInfo) throws VermilionFatalException,VermilionNonFatalException 
	{
		connectionInfo = new ConnectionInfo();
		String strPackage 	= "JDBCViewDataDAO";
		DGSInterface dgs =null;
		String strDriver = null;
		try
		{
			// form the connectionInfo object
			connectionInfo.setDBType(connectorKeyInfo.getDBType());
			connectionInfo.setLoginId(connectorKeyInfo.getLoginId());
			connectionInfo.setPassword(connectorKeyInfo.getPassword());
			connectionInfo.setURL(connectorKeyInfo.getURL());
			String strOverRide = connectorKeyInfo.getOverrideJDBC();
			strOverRide = strOverRide == null ? "" : strOverRide;
			logManager.info(connectionInfo.getURL());
			logManager.info(strOverRide.length()+"");
			
			// Uses the null-safe copy, so a null override counts as empty and the DB type decides
			// the driver.
			if(strOverRide.length() != 0){
				strDriver = strOverRide;
			}
			else if(connectorKeyInfo.getDBType().equalsIgnoreCase("oracle"))
			{
				strDriver = "oracle.jdbc.driver.OracleDriver" ;
			}
			else if(connectorKeyInfo.getDBType().equalsIgnoreCase("sqlserver"))
			{
				strDriver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			}			
			else if(connectorKeyInfo.getDBType().equalsIgnoreCase("sybase"))
			{
				strDriver = "com.sybase.jdbc2.jdbc.SybDriver";
			}
			logManager.info(strDriver);
			connectionInfo.setDriver(strDriver);
			dgs = DGSFactory.getDGSFactory().getDGSInterface(strPackage, connectionInfo);
			// The finally block runs after testConnection returns, so the connection is already
			// closed when the caller gets the boolean.
			return dgs.testConnection(connectionInfo);
		}
		catch(Exception e)
		{
			logManager.warn("Error connecting to the database. Verify the connector details. " 
						+ "Error Message : "+e.getMessage());
			// Wraps any failure, including a false-free exception path from testConnection, as
			// non-fatal 310; a plain false return is passed through unchanged.
			throw new VermilionNonFatalException("Error connecting to the database. Verify the connector details. " 
					+ "ERROR: "+e.getMessage(), 310,e.toString());			
		}
		finally
		{
			if(dgs!=null)
				dgs.closeConnection();
		}
		
	}
	
	public FileURLInterface establishFTPConnection(ConnectorKeyInfoData connectorKeyInfo) throws VermilionFatalException,VermilionNonFatalException 
	{
		try
		{
			String strFTPUrl = null; 
			StringBuilder sbFTPUrl = new StringBuilder();
			sbFTPUrl.append("ftp://");
			// A null login throws here and becomes non-fatal 14010. An empty login is written as
			// two spaces, so the URL keeps its user:password@ shape.
			if(connectorKeyInfo.getLoginId().length() != 0)
				sbFTPUrl.append(encodeUserInfo(connectorKeyInfo.getLoginId()));
			else
				sbFTPUrl.append("  ");
			sbFTPUrl.append(":");
			
			// Normalizes a null password to "" on the caller's connector object, so the change
			// stays visible after this call returns.
			if(connectorKeyInfo.getPassword() == null)
				connectorKeyInfo.setPassword("");
				
			if(connectorKeyInfo.getPassword().length() != 0)
				sbFTPUrl.append(encodeUserInfo(connectorKeyInfo.getPassword()));
			else
				sbFTPUrl.append("  ");
			
			sbFTPUrl.append("@");
			sbFTPUrl.append(connectorKeyInfo.getResourceLocation().substring(6));
			strFTPUrl = sbFTPUrl.toString();
			// the full URL carries the password, so only the resource location is logged
			logManager.info(connectorKeyInfo.getResourceLocation());
			// The factory also gets the unencoded login and password, separate from the encoded
			// copies inside the URL.
			FileURLInterface ftpInterface = DGSFileFactory.getDGSFactory().getFileURLInterface("FTPViewDataDAO", strFTPUrl,
					connectorKeyInfo.getLoginId(), connectorKeyInfo.getPassword());
			
			return ftpInterface; 
		}
		catch(Exception e)
		{
			logManager.error("Error connecting to the FTP file.Verify the connector details ." +
					"Error Message : "+e.getMessage(),e); 
			throw new VermilionNonFatalException("Error connecting to the FTP file.Verify the connector details ." +
					"Error Message : "+e.getMessage(),14010); 
		}

	}

	/**
	 * Builds the same URL as establishFTPConnection and returns the interface's testConnection
	 * result instead of the interface itself.
	 */
	public boolean ftpTestConnection(ConnectorKeyInfoData connectorKeyInfo) throws VermilionFatalException,VermilionNonFatalException 
	{
		try
		{
			String strFTPUrl = null; 
			StringBuilder sbFTPUrl = new StringBuilder();
			sbFTPUrl.append("ftp://");
			if(connectorKeyInfo.getLoginId().length() != 0)
				sbFTPUrl.append(encodeUserInfo(connectorKeyInfo.getLoginId()));
			else
				sbFTPUrl.append("  ");
			sbFTPUrl.append(":");

			if(connectorKeyInfo.getPassword() == null)
				connectorKeyInfo.setPassword("");

			if(connectorKeyInfo.getPassword().length() != 0)
				sbFTPUrl.append(encodeUserInfo(connectorKeyInfo.getPassword()));
			else
				sbFTPUrl.append("  ");
			
			sbFTPUrl.append("@");
			sbFTPUrl.append(connectorKeyInfo.getResourceLocation().substring(6));
			strFTPUrl = sbFTPUrl.toString();
			// the full URL carries the password, so only the resource location is logged
			logManager.info(connectorKeyInfo.getResourceLocation());
			FileURLInterface ftpInterface = DGSFileFactory.getDGSFactory().getFileURLInterface("FTPViewDataDAO", strFTPUrl,
					connectorKeyInfo.getLoginId(), connectorKeyInfo.getPassword());
			
			return ftpInterface.testConnection(); 
		}
		catch(VermilionNonFatalException vnfe){
			throw vnfe;
		}
		catch(Exception e)
		{
			logManager.error("Error connecting to the FTP file.Verify the connector details ." +
					"Error Message : "+e.getMessage(),e); 
			throw new VermilionNonFatalException("Error connecting to the FTP file. Verify the connector details ." +
					"Error Message : "+e.getMessage(),14010); 
		}

	}

	// URL.getUserInfo keeps the encoding, so the login and password also go to the DAO as they are.
	private static String encodeUserInfo(String value) throws java.io.UnsupportedEncodingException
	{
		// URLEncoder uses form encoding, which turns a space into "+"; the replace turns it into
		// "%20" so the URL's user info decodes back to a space. Example: "a b@c" becomes
		// "a%20b%40c".
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
	}

	/**
	 * Passes the resource location unchanged, with the login and password, to DGSFileFactory's
	 * "FileViewDataDAO". It does not test the connection, and any failure becomes non-fatal 14010.
	 */
	public FileURLInterface establishFileConnection(ConnectorKeyInfoData connectorKeyInfo) throws VermilionFatalException,VermilionNonFatalException 
	{
		try
		{
			FileURLInterface fileInterface = DGSFileFactory.getDGSFactory().getFileURLInterface("FileViewDataDAO",
							connectorKeyInfo.getResourceLocation(),connectorKeyInfo.getLoginId(),connectorKeyInfo.getPassword());
			return fileInterface; 
		}
		catch(Exception e)
		{
			logManager.error("Error connecting to the file.Verify the connector details ." +
					"Error Message : "+e.getMessage(),e); 
			throw new VermilionNonFatalException("Error connecting to the  file.Verify the connector details ." +
					"Error Message : "+e.getMessage(),14010); 
		}		
	}

	/**
	 * Builds the same file interface as establishFileConnection and returns its testConnection
	 * result.
	 */
	public boolean fileTestConnection(ConnectorKeyInfoData connectorKeyInfo) throws VermilionFatalException,VermilionNonFatalException 
	{
		try
		{
			FileURLInterface fileInterface = DGSFileFactory.getDGSFactory().getFileURLInterface("FileViewDataDAO",
							connectorKeyInfo.getResourceLocation(),connectorKeyInfo.getLoginId(),connectorKeyInfo.getPassword());
			return fileInterface.testConnection(); 
		}
		catch(VermilionNonFatalException vnfe){
			logManager.error("Invalid file path." + vnfe.getMessage());
			throw vnfe;
		}
		catch(Exception e)
		{
			logManager.error("Error connecting to the file.Verify the connector details ." +
					"Error Message : "+e.getMessage(),e); 
			throw new VermilionNonFatalException("Error connecting to the  file.Verify the connector details ." +
					"Error Message : "+e.getMessage(),14010); 
		}		
	}
	
	
	/**
	 * Loads the named parser class through the tenant's class loader and reflectively calls its
	 * testConnection(ConnectorInfo). NoSuchMethodException is declared and re-thrown unchanged so
	 * configureRSTProcessor can tell "parser has no test" apart from "test failed".
	 */
	public boolean customTestConnection(int tid,ConnectorKeyInfoData connectorKeyInfo) throws VermilionFatalException,VermilionNonFatalException, NoSuchMethodException
	{
		boolean success = false;
		// With no parser name the method throws fatal 17008 and never loads a class.
		if(connectorKeyInfo.getCustomParser() != null)
		{
			try
			{
				Class<IGenericCustomParser> customParser = null;
				logManager.info("Loading custom parser "+ connectorKeyInfo.getCustomParser()
						+" using custom class loader.");
				CustomClassHelper classHelper = CustomClassHelper.getInstance(tid);
				customParser = classHelper.loadGenericCustomParserClass(connectorKeyInfo.getCustomParser());
				Class[] ParamList = {ConnectorInfo.class};			
				// getDeclaredMethod only finds a method declared on the loaded class itself, not
				// one it inherits. The lookup runs before newInstance, so a parser without the
				// method is never instantiated.
				Method meth = customParser.getDeclaredMethod("testConnection",ParamList);

				IGenericCustomParser methobj= customParser.newInstance();
				ConnectorInfo connectorInfo = new ConnectorInfo(tid,connectorKeyInfo);
				Object arglist[] = {connectorInfo};
				Object retobj = meth.invoke(methobj, arglist);
				// The reflective result is cast to Boolean and unboxed. A null return throws
				// during unboxing and is reported as 14010 below.
				Boolean retBoolean = (Boolean) retobj;
				success = retBoolean;
				return success;
			}
			catch(NoSuchMethodException noMethod){
				throw noMethod;
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
				// InvocationTargetException wraps an exception thrown inside the parser's
				// testConnection, so the parser's own message is surfaced with code 14015.
				if(exception instanceof InvocationTargetException) 
				{
					Throwable causeEx = exception.getCause();
					throw new VermilionNonFatalException(causeEx.getMessage(), 14015);
				}
				logManager.error("Error connecting to the resource "+exception.getMessage(), exception);
				throw new VermilionNonFatalException("Error connecting to the resource. Verify the connector details ." +
						"Error Message : "+exception.getMessage(),14010); 
			}
		}
		else
		{
			throw new VermilionFatalException("No custom parser specified.",17008);
		}
	}
	
	
	/**
	 * Builds the rows for RST _iRstId. It loads the RST and its define fields, requires a
	 * connector, and then takes one of two paths. JDBC connectors get their SQL placeholders
	 * filled from _viewDataInpLD and the query is run. Other sources are read through a default or
	 * custom parser, with calculated fields applied afterwards. The result always carries the
	 * define fields as metadata and the RST id, and a null result is reported as an empty file.
	 */
	public DSInstanceListData configureRSTProcessor(int tid,Connection conn,int _iRstId,ViewDataInputListData _viewDataInpLD, ViewDataInputListData _viewDataParentLD) throws VermilionFatalException,VermilionNonFatalException
	{
		VRSUtility.logMemoryUsageInfo("Starting configureRSTProcessor", logManager);
		RSTKeyInfoData rstInfoData = new RSTKeyInfoData();
		RSTDefnListData rstLD = new RSTDefnListData();
		ParameterRSTListData parameterLD = new ParameterRSTListData(); 
		DefineFieldsRSTListData defineFieldsLD = new DefineFieldsRSTListData();
		ConnectorKeyInfoData connectorKeyInfo = new ConnectorKeyInfoData();
		RSTTableDAO rstTableDAO = null;
		ParameterRSTDAO parameterRSTDAO = null;
		DefineFieldsRSTTableDAO defineFieldsRSTTableDAO = null;
		EntityFieldValueDAO entityFieldValueDAO = null;
		ConnectorTableDAO connectorTableDAO = null;
		DefFieldsDAO defFieldsDAO = null;
		StringBuffer sbSQL = new StringBuffer();
		HashMap<String, String> hmpEntityRows = new HashMap<String, String>();
		String strSQL = null;
		DGSInterface dgs = null;
		DSInstanceListData outDsInstLD = null;
		
		try
		{
			
		  //Get RST Information	
			rstInfoData.setRSTId(_iRstId);
			rstTableDAO = new RSTTableDAO(conn);
			// The lookup result replaces the key object, so rstInfoData now holds the stored RST
			// row, including its SQL and connector id.
			rstInfoData = rstTableDAO.findByPrimaryKey(tid,rstInfoData); 
				
	     //Get DefineFields  Information 
			defineFieldsRSTTableDAO = new DefineFieldsRSTTableDAO(conn);
			defineFieldsLD = defineFieldsRSTTableDAO.findByPrimaryKey(tid, rstInfoData);
			// Define fields are loaded before the connector check so that the early return for
			// null SQL can still send them as metadata.
			rstLD.setdefineFieldsLD(defineFieldsLD);
			rstLD.setTid(tid);
				
	     //Get ConnectorKeyInfoData
	        if (rstInfoData.getConnectorId()==0)
			{
				logManager.error("[configureRSTProcessor] Connector is not selected for the RST id = [ "+_iRstId +"]"+". Select a connector to process RST. ");
				throw new VermilionNonFatalException("Error in configureRSTProcessor of RSTProcessor. Connector is not selected for the RST id = [ "+_iRstId +"]" +
										"Select a connector to process rst. ",14003);
			}
			
			connectorTableDAO = new ConnectorTableDAO(conn);
			connectorKeyInfo = connectorTableDAO.findByPrimaryKey(tid,rstInfoData.getConnectorId());
			
			// The data source string is compared case-insensitively here and in the parser
			// selection below. A null data source throws and is reported as fatal "UNHANDLED" code
			// 10.
			if(connectorKeyInfo.getDataSource().equalsIgnoreCase("jdbc")){

				//Get Parameter Info
				parameterRSTDAO = new ParameterRSTDAO(conn);
				parameterLD = parameterRSTDAO.findByCriteria(tid, rstInfoData);
				
				//Change SQL
				strSQL = rstInfoData.getSQL();
				
				// With no SQL the method returns an empty result that carries only the metadata
				// and RST id, and no database connection is opened.
				if(strSQL == null)
				{
					logManager.info(" SQL is not defined. Hence No records Fetches. ");
					outDsInstLD = new DSInstanceListData();
					outDsInstLD.setMetaData(defineFieldsLD);
					outDsInstLD.setDSTID(_iRstId);
					return outDsInstLD;				
				}	
				
				int iFieldId =0;
				int iRowId=0;
				int iEntityId=0;
				String strFieldVal=null;
				String strDataType=null;
				String strParamReplace=null;
				EntityFieldMetaData fieldMetaData=null;
				EntityFieldValueListData entityFieldValueLD=null;
		    	// entityData is one object reused for every placeholder; each iteration overwrites
		    	// its entity id, row id and user id before querying.
		    	DefineFieldsListData entityFieldsLD =new DefineFieldsListData();
		    	EntityFieldQueryData entityData = new EntityFieldQueryData();
 
		        hmpEntityRows = _viewDataInpLD.getEntityRows();
				
				// Matches placeholders such as "?1" or "?12": a question mark followed by one or
				// more digits. The matched text, for example "?12", is the name looked up in
				// parameterLD.
				Pattern p = Pattern.compile("\\?\\d+");
				Matcher m = p.matcher(strSQL);
				// Look for 'WHERE' clause
				int whereIndex = strSQL.toString().toLowerCase().indexOf("where");
				entityFieldValueDAO = new EntityFieldValueDAO(conn);
				defFieldsDAO = new DefFieldsDAO(conn);
				
				while(m.find())
				{
					// Use parameter name to find the corresponding ParameterRST
					strParamReplace = m.group();
					// Every placeholder in the SQL must have a parameter with the same name,
					// otherwise the method stops with non-fatal 15104.
					if(parameterLD.getParamOfName(strParamReplace)==null){ 
						logManager.error("[configureRSTProcessor] Not all parameters are are defined. Please correct.");
						throw new VermilionNonFatalException("[configureRSTProcessor] Not all parameters are are defined. Please correct.",15104);						
					}
					iEntityId = parameterLD.getParamOfName(strParamReplace).getEntityID();
					// The parameter's entity must have a selected value in the input; otherwise
					// the method stops with non-fatal 17001, naming the RST.
					if(_viewDataInpLD.getSelEntityValue(iEntityId) == null){
						logManager.warn("Entities not sufficient for processing the RST [" + rstInfoData.getName() +"]");
						throw new VermilionNonFatalException("WARNING: Entities not sufficient for processing the RST [" + rstInfoData.getName() +"]",17001);
					}
					iRowId = _viewDataInpLD.getSelEntityValue(iEntityId).getRowID();
					entityData.setCompId(iEntityId);
					entityData.setEntityRowId(iRowId);
					iFieldId = parameterLD.getParamOfName(strParamReplace).getEntityFieldID();
					entityData.setUserId(_viewDataInpLD.getUserId());
					 //Get Entity Metadata
					entityFieldValueLD = entityFieldValueDAO.findByCriteria(tid,entityData);
					entityFieldsLD = defFieldsDAO.findByCriteria(tid,entityData);
					fieldMetaData = entityFieldsLD.getFieldOf(iFieldId);
					strDataType = fieldMetaData.getDataType();
					EntityFieldListData tempEntityFieldValueLD = entityFieldValueLD.getFieldValuesOf(iRowId);
					if(tempEntityFieldValueLD!= null){
						String strParameterFormat = parameterLD.getParamOfName(strParamReplace).getParameterFormat();
						// The literal string "null" counts as no format, the same as null or
						// empty.
						if(strParameterFormat != null && !strParameterFormat.equals("") && !strParameterFormat.equalsIgnoreCase("null"))
						{

							{
								// Only datetime fields use the parameter format; other types fall
								// back to the non-formatted value, the same as when no format is
								// set.
								if(strDataType.equals("datetime"))
								{
									// format with the parameter format, then restore the field's own display format
									EntityFieldData entityField = entityFieldValueLD.getFieldValuesOf(iRowId).getFieldDataOf(iFieldId);
									String originalDisplayFormat = entityField.getDisplayFormat();
									entityField.setDisplayFormat(strParameterFormat);
									entityField.setFormattedValue();
									strFieldVal = entityField.getFormattedValue();
									// The field object belongs to entityFieldValueLD, so its own
									// display format is restored and its formatted value rebuilt
									// after the value has been read.
									entityField.setDisplayFormat(originalDisplayFormat);
									entityField.setFormattedValue();
								}
								else{
									strFieldVal = entityFieldValueLD.getFieldValuesOf(iRowId).getNonFormattedValuesOf(iFieldId, whereIndex < m.start());
								}
							}
						}else{
							strFieldVal = entityFieldValueLD.getFieldValuesOf(iRowId).getNonFormattedValuesOf(iFieldId, whereIndex < m.start());
						}
						
						
						// Single quotes are doubled for SQL, and quoteReplacement keeps "$" and
						// "\" literal in appendReplacement. Example: "where name = '?1'" with
						// value O'Brien becomes "where name = 'O''Brien'".
						m = m.appendReplacement(sbSQL, Matcher.quoteReplacement(strFieldVal.replaceAll("'","''")));
					}
					else{
						// When the selected row has no field values, the placeholder is removed
						// and nothing is put in its place.
						m = m.appendReplacement(sbSQL, "");
					}
				}  
				
				// add the remnants of the whole string
				strSQL = m.appendTail(sbSQL).toString();
				
				//Set the new SQL 
				rstInfoData.setSQL(strSQL);

				// get the updated rstinfodata object into rstLD
				rstLD.setrstInfoData(rstInfoData);
				//Establish JDBC connection
				try {
					// establishJDBCConnection resets the shared connectionInfo field. The finally
					// block closes the DAO even if getData throws, and a connection that fails to
					// open leaves dgs null, so nothing is closed.
					dgs = establishJDBCConnection(connectorKeyInfo);
					outDsInstLD =  (DSInstanceListData)dgs.getData(rstLD);
					if (outDsInstLD!= null){ 
						outDsInstLD.setSqlUsed(strSQL);
					}
				} finally {
					if (dgs != null) {
						dgs.closeConnection();
					}
				}
			}
			else{
				IGenericCustomParser genericFileParser = null;
				
			   // Built-in parsers are chosen by data source name. "custom" loads the named class
			   // through the tenant's class loader, and any other name stops with fatal 17011.
			   if(connectorKeyInfo.getDataSource().equalsIgnoreCase("excel")){
					logManager.info("Loading default excel parser");
					genericFileParser = new ExcelFileReader();					
				}
			   else if(connectorKeyInfo.getDataSource().equalsIgnoreCase("csv")){
					logManager.info("Loading default csv parser");
					genericFileParser = new CSVFileReader();					
				}
			   else if(connectorKeyInfo.getDataSource().equalsIgnoreCase("xml")){
					logManager.info("Loading default XML parser");
					genericFileParser = new XMLFileReader();					
				}
				else if(connectorKeyInfo.getDataSource().equalsIgnoreCase("custom"))
				{
					if(connectorKeyInfo.getCustomParser() != null){
						Class<IGenericCustomParser> customFileParser = null;
						logManager.info("Loading custom parser "+ connectorKeyInfo.getCustomParser()
								+" using custom class loader.");
						CustomClassHelper classHelper = CustomClassHelper.getInstance(tid);
						customFileParser = classHelper.loadGenericCustomParserClass(connectorKeyInfo.getCustomParser());				
						// newInstance can throw InstantiationException or IllegalAccessException,
						// and the outer catch maps these to 17006 and 8000.
						genericFileParser = customFileParser.newInstance();
					}
					else{
						// A custom data source without a parser class name is fatal 17008, the
						// same code customTestConnection uses.
						throw new VermilionFatalException("No custom parser specified.",17008);
					}
				}
				else
				{
					throw new VermilionFatalException("Unknown data source specified : " + connectorKeyInfo.getDataSource(),17011);
				}

				// A parser that implements neither IFileParser nor CustomParser leaves outDsInstLD
				// null, which ends in the 8601 check below.
				if (genericFileParser instanceof IFileParser ) {
					IFileParser fileParser = (IFileParser)genericFileParser;
					String strFile = "" ;
					// A variable path lets the parser work out the file from the input entities;
					// otherwise the connector's resource location is read over FTP or from the
					// file system.
					if(fileParser.hasVariablePath()){
						strFile = fileParser.getFilePath(_viewDataInpLD);
					}
					else{
						FileURLInterface fileInterface = null;
						if (connectorKeyInfo.getResourceLocation().substring(0,3).equalsIgnoreCase("ftp"))
						{
							fileInterface = establishFTPConnection(connectorKeyInfo);
						}
						else{
							fileInterface = establishFileConnection(connectorKeyInfo);	
						}
						strFile = (String) fileInterface.getData(connectorKeyInfo);
					}
					// The user id is set on the connector before parsing so the parser can read it
					// from there.
					connectorKeyInfo.setUserId(_viewDataInpLD.getUserId());
					outDsInstLD = fileParser.getFileData(strFile ,connectorKeyInfo,defineFieldsLD,_viewDataParentLD);
					// Calculated fields are applied only when rows exist and at least one define
					// field is calculated. The rows are wrapped in a RecordSet for the helper and
					// then unwrapped again.
					if(outDsInstLD != null && outDsInstLD.getDSRows().size() > 0 &&  RSTCalculationFieldHelper.isCalculatedColumns(defineFieldsLD))
					{
						RecordSet outputRecordSet = 
							new RecordSet(tid,outDsInstLD);
					
						RSTCalculationFieldHelper helper = new RSTCalculationFieldHelper();			
						RecordSetMetaData recordSetMetaData = new RecordSetMetaData(tid, defineFieldsLD, rstInfoData);
						helper.processCalculatedFields(defineFieldsLD,outputRecordSet, recordSetMetaData);
						outDsInstLD = outputRecordSet.getInstanceListData();
					}
					
				}
				else if(genericFileParser instanceof CustomParser){					
					CustomParser customParser = (CustomParser)genericFileParser;
					String strFile = "" ;
					if(customParser.hasVariablePath()){
						// CustomParser paths are built from the parent input list, not from
						// _viewDataInpLD, which the IFileParser branch uses.
						ParameterList parameterList = new ParameterList(tid,_viewDataParentLD);
						ConnectorInfo connectorInfo = new ConnectorInfo(tid,connectorKeyInfo);
						strFile = customParser.getFilePath(connectorInfo,parameterList);
					}
					else{
						boolean customTestConnectionCalled = false;
						boolean customTestConnectionCallSuccess = false;
						try{
							// When the parser declares testConnection, the parser itself is given
							// the resource location as strFile and this method opens no
							// connection. The boolean result is only logged, so false still goes
							// on to getFileData.
							customTestConnectionCallSuccess = customTestConnection(tid,connectorKeyInfo);
							customTestConnectionCalled = true;
							logManager.debug("customTestConnectionCallSuccess="+customTestConnectionCallSuccess);
							strFile = connectorKeyInfo.getResourceLocation();
						}
						catch(NoSuchMethodException noMethod){
							// parser has no testConnection method; fall back to reading the resource
						}
						// Reached only when the parser has no testConnection, so the file is
						// fetched here the same way as in the IFileParser branch.
						if(!customTestConnectionCalled){
							FileURLInterface fileInterface = null;
							if (connectorKeyInfo.getResourceLocation().substring(0,3).equalsIgnoreCase("ftp"))
							{
								fileInterface = establishFTPConnection(connectorKeyInfo);
							}
							else{
								fileInterface = establishFileConnection(connectorKeyInfo);	
							}
							strFile = (String) fileInterface.getData(connectorKeyInfo);
						}
					}
					ParameterList parameterList = new ParameterList(tid,_viewDataParentLD);
					connectorKeyInfo.setUserId(_viewDataInpLD.getUserId());
					ConnectorInfo connectorInfo = new ConnectorInfo(tid,connectorKeyInfo);
					ViewDataEntityInfo viewDataEntityInfo = null;
					RecordSetMetaData recordSetMetaData = new RecordSetMetaData(tid,defineFieldsLD,rstInfoData);
					
					// The parser gets the file content or location, the connector, the field
					// metadata and the parent parameters, and returns the rows as a RecordSet.
					RecordSet outputRecordSet = customParser.getFileData(strFile, connectorInfo,recordSetMetaData,parameterList);
					
					if(outputRecordSet != null && outputRecordSet.getRowCount() > 0 && RSTCalculationFieldHelper.isCalculatedColumns(defineFieldsLD))
					{
						RSTCalculationFieldHelper helper = new RSTCalculationFieldHelper();	
						helper.processCalculatedFields(defineFieldsLD, outputRecordSet, recordSetMetaData);
					}
					// A null RecordSet gives a null result, which is reported as an empty file
					// just below.
					outDsInstLD = outputRecordSet != null ? outputRecordSet.getInstanceListData() : null;
				}
			}
			
			// Both paths come here; a null result becomes non-fatal 8601. The JDBC path can reach
			// this if getData returns null.
			if(outDsInstLD == null)
			{
				logManager.info(" File is empty. RST Define Fields Meta Data cannot be fetched ");
				throw new VermilionNonFatalException("File is empty. RST Define Fields Meta Data cannot be fetched ",8601);				
			}
			// Metadata and RST id are set last, so they overwrite anything the DAO or parser put
			// on the result.
			outDsInstLD.setMetaData(defineFieldsLD);
			outDsInstLD.setDSTID(_iRstId);
			return outDsInstLD;	
		}
		catch(Exception e)
		{
			// The two Vermilion exception types are re-thrown unchanged with their codes. The
			// three reflection errors from loading a custom parser get their own non-fatal codes,
			// and anything else becomes fatal code 10.
			if (e instanceof VermilionNonFatalException) 
			{
				logManager.info("[configureRSTProcessor] NON-FATAL: "+e.getMessage());
				throw (VermilionNonFatalException)e;
			}
			else if (e instanceof VermilionFatalException)
			{
				logManager.error("[configureRSTProcessor] FATAL: "+e.getMessage(),e);
				throw (VermilionFatalException)e;
			}
			else if(e instanceof java.lang.ClassNotFoundException){
				logManager.warn("Warning: the custom file parser "
		+ connectorKeyInfo.getCustomParser()+" not found."+e.getMessage(),e);
				throw new VermilionNonFatalException("Error in RSTProcessor.configureRSTProcessor() "
					+ connectorKeyInfo.getCustomParser()+" not found. "+e.getMessage(),15004);
			}
			else if(e instanceof IllegalAccessException)
			{
				logManager.warn("Warning: Access Denied to file "+connectorKeyInfo.getCustomParser()
						+" "+e.getMessage(),e);				
				throw new VermilionNonFatalException("Error in RSTProcessor.configureRSTProcessor()." +
				" Cannot access "+connectorKeyInfo.getCustomParser()
				+" "+e.getMessage(),8000);
			}
			else if(e instanceof InstantiationException){
				logManager.warn("Warning: could not instantiate "+ connectorKeyInfo.getCustomParser()
						+" "+e.getMessage(),e);				
				throw new VermilionNonFatalException("Error in RSTProcessor.configureRSTProcessor(), "+
				"failed to instantiate class "
					+ connectorKeyInfo.getCustomParser()+" not found. "+e.getMessage(),17006);
			}
			else{
				logManager.error("[configureRSTProcessor] UNHANDLED: "+e.getMessage(),e);
				throw new VermilionFatalException("[configureRSTProcessor] UNHANDLED: "+e.getMessage(),10,e);	
			}			
		}
		finally 
		{
			// Runs on both success and failure, pairing with the memory log at the start of the
			// method.
			VRSUtility.logMemoryUsageInfo("Finishing configureRSTProcessor", logManager);
		}
	}
}
