/*
 * Builds the field metadata of a record set definition by running its design-time query or by
 * reading its source file. populateByExample loads the connector for the tenant id and connector
 * id. For JDBC connectors it substitutes sample values for the numbered placeholders in the SQL,
 * opens a connection through establishJDBCConnection, and asks the returned interface for the
 * field list. For every other data source it picks a file parser, gets the file content or path,
 * and asks the parser for metadata. Failures are rethrown as non-fatal or fatal exceptions with
 * numeric codes.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.biz.db.DGSFactory;
import com.tordanor.vrs.common.biz.db.DGSInterface;
import com.tordanor.vrs.common.biz.db.FileURLInterface;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionInfo;
import com.tordanor.vrs.common.util.CustomClassHelper;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.core.biz.data.DefineFieldsListData;
import com.tordanor.vrs.core.biz.data.EntityFieldMetaData;
import com.tordanor.vrs.core.biz.db.DefFieldsDAO;
import com.tordanor.vrs.dgs.api.ConnectorInfo;
import com.tordanor.vrs.dgs.api.CustomParser;
import com.tordanor.vrs.dgs.api.ParameterList;
import com.tordanor.vrs.dgs.api.RecordSetMetaData;
import com.tordanor.vrs.dgs.biz.data.ConnectorKeyInfoData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.ParameterRSTData;
import com.tordanor.vrs.dgs.biz.data.ParameterRSTListData;
import com.tordanor.vrs.dgs.biz.data.RSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.dgs.biz.db.ConnectorTableDAO;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RSTDefineFieldsPopulation
{
  /**
   * Shared by all instances; both methods log errors here before throwing.
   */
  private static Log logManager = LogFactory.getLog(RSTDefineFieldsPopulation.class);
  /**
   * Instance state that populateByExample replaces on every call and fills only for JDBC
   * connectors, so concurrent calls on one object would overwrite each other's value.
   */
  private ConnectionInfo connectionInfo;
  public RSTDefineFieldsPopulation()
  {
  }
  
/**
 * Builds its own local ConnectionInfo from the connector's type, login, password and URL, resolves
 * a driver class, and asks the factory for the "JDBCPopulateByExampleDAO" interface. Any
 * exception, including a null database type, is logged and rethrown as non-fatal code 310.
 * populateByExample closes the returned interface in a finally block.
 */
public DGSInterface establishJDBCConnection(ConnectorKeyInfoData connectorKeyInfo) throws VermilionFatalException, VermilionNonFatalException
{
    
  ConnectionInfo connectionInfo = new ConnectionInfo();
  String strPackage = "JDBCPopulateByExampleDAO";
	DGSInterface metaDataPopulationInterface = null;
	String strDriver = null;
	
  try
	{
		connectionInfo.setDBType(connectorKeyInfo.getDBType());
		connectionInfo.setLoginId(connectorKeyInfo.getLoginId());
		connectionInfo.setPassword(connectorKeyInfo.getPassword());
		connectionInfo.setURL(connectorKeyInfo.getURL());
		
		// A non-empty override wins over the type-based choice. Otherwise the database type is
		// compared case-insensitively against three known types, and an unknown type leaves the
		// driver null.
		if((connectorKeyInfo.getOverrideJDBC()!= null) && !(connectorKeyInfo.getOverrideJDBC().equals("")))
			 strDriver = connectorKeyInfo.getOverrideJDBC();
    else if(connectorKeyInfo.getDBType().equalsIgnoreCase("oracle"))
			strDriver = "oracle.jdbc.driver.OracleDriver";
  	else if(connectorKeyInfo.getDBType().equalsIgnoreCase("sqlserver"))
		 	strDriver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
		else if(connectorKeyInfo.getDBType().equalsIgnoreCase("sybase"))
			strDriver = "com.sybase.jdbc2.jdbc.SybDriver";
 		
    connectionInfo.setDriver(strDriver);
		  										
    metaDataPopulationInterface = DGSFactory.getDGSFactory().getDGSInterface(strPackage, connectionInfo);
   
  }
  catch(Exception e)
  {
    logManager.error("Error connecting to the database.Verify the connector details .Error Message : " + e.getMessage(),e);
    throw new VermilionNonFatalException("Error connecting to the database.Verify the connector details .Error Message : " + e.getMessage(), 310);
  }

  return metaDataPopulationInterface;


}
  /**
 * @param conn
 * @throws VermilionFatalException
 * @throws VermilionNonFatalException
 */
public DefineFieldsRSTListData populateByExample(int tid, Connection conn, RSTDefnListData rstLD) throws VermilionFatalException, VermilionNonFatalException
  {

  // populateByExample follows two paths. JDBC connectors get sample values put into the SQL before
  // the query runs. File connectors choose a parser and get metadata from it. Either path must
  // produce a non-null field list, or code 8504 is thrown.
  ConnectorTableDAO connectorTableDAO = null;
  DefFieldsDAO defFieldsDAO = null;
  String strSampleVal = null;
  int iFieldId = 0;
  String strFieldVal = null;
  String strDataType = null;
  String strSQL = null;
  // Starts empty; each branch below replaces it with the definition's own parameter list before
  // reading it.
  ParameterRSTListData parameterLD = new ParameterRSTListData();
  // Supplies the FTP and file connections and the customTestConnection probe used on the file
  // path.
  RSTProcessor rstConnection = new RSTProcessor();
    
  connectorTableDAO = new ConnectorTableDAO(conn);
  defFieldsDAO = new DefFieldsDAO(conn);
  // Collects the rewritten SQL as appendReplacement and appendTail copy text into it.
  StringBuffer sbSQL = new StringBuffer();
  // Reused for each parameter; its component id is reset before every findByCriteria lookup.
  ViewCompData entityData = new ViewCompData();
  DefineFieldsListData entityFieldsLD = new DefineFieldsListData();
  EntityFieldMetaData fieldMetaData = null;
  DGSInterface metaDataPopulationInterface = null;
  DefineFieldsRSTListData rstFieldsLD = null;
  String strQuery = null;
  String strDriver = null;
	  
  connectionInfo = new ConnectionInfo(); 
  // The lookup runs outside the try, so its exceptions are not mapped by the catch below. A null
  // result would throw NullPointerException on the next line.
  ConnectorKeyInfoData connectorKeyInfo = connectorTableDAO.findByPrimaryKey(tid, rstLD.getrstInfoData().getConnectorId());
  connectorKeyInfo.setUserId(rstLD.getUserId()); 
   
  
  try   
  {
    // The comparison ignores case. Any data source other than "jdbc" takes the file branch.
    if(connectorKeyInfo.getDataSource().equalsIgnoreCase("jdbc"))
    {
      connectionInfo.setDBType(connectorKeyInfo.getDBType());
      connectionInfo.setLoginId(connectorKeyInfo.getLoginId());
      connectionInfo.setPassword(connectorKeyInfo.getPassword());
      connectionInfo.setURL(connectorKeyInfo.getURL());
      // A null override becomes an empty string, so the length check below sends both cases to
      // type-based selection.
      String strOverRide = connectorKeyInfo.getOverrideJDBC();
      if(strOverRide == null)
        strOverRide = "";
	     
      logManager.info(connectionInfo.getURL());
      if((strOverRide == null) || (strOverRide.length() == 0))
      {
        if(connectorKeyInfo.getDBType().equalsIgnoreCase("oracle"))
          strDriver = "oracle.jdbc.driver.OracleDriver";
        else if(connectorKeyInfo.getDBType().equalsIgnoreCase("sqlserver"))
          strDriver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
        else if(connectorKeyInfo.getDBType().equalsIgnoreCase("sybase"))
          strDriver = "com.sybase.jdbc2.jdbc.SybDriver";
      }
      else
        strDriver = strOverRide;
        
      logManager.info(strDriver);
      connectionInfo.setDriver(strDriver);
            							
      strSQL = rstLD.getrstInfoData().getSQL();
	    	
      // If the design time query is null
      if(strSQL == null)
      {
   	    logManager.info(" No records found. RST Define Fields Meta Data cannot be fetched ");
        throw new VermilionNonFatalException("No records found.RST Define Fields Meta Data cannot be fetched ", 8504);
      }
	    		  
      // Newlines become spaces so the query is a single line before placeholders are replaced.
      if(strSQL.indexOf("\n") >= 0)           
	  	  strSQL = strSQL.replaceAll("\n"," ");
     
	  	//Getting Design Time Values for Parameters[From Parameter_RSTData].
	  	parameterLD = rstLD.getparameterLD();
		
	  	// Matches a question mark followed by one or more digits. The match is greedy, so "?12" is
	  	// read as one placeholder, not "?1" followed by "2".
	  	Pattern p = Pattern.compile("\\?\\d+");
	  	Matcher m = p.matcher(strSQL);
		   
	  	// Each placeholder is looked up by its exact text, for example "?1". appendReplacement
	  	// copies the text before the match, then the sample value. For "a = ?1 and b = ?2" with
	  	// samples 5 and 'x', the result is "a = 5 and b = 'x'". Values go in verbatim, so any
	  	// quoting must already be in the sample value.
	  	while (m.find())
	  	{
	  	  strQuery = m.group();
				 
	  	  // A null parameter list, or a placeholder with no matching parameter, ends the call with
	  	  // non-fatal code 15104.
	  	  if(((parameterLD != null)) && (parameterLD.getParamOfName(strQuery) != null))   
	  	  {
	  		strSampleVal = parameterLD.getParamOfName(strQuery).getSampleValue();
	  			
	  		// A missing sample value, or the literal text "null" in any case, is rejected with
	  		// code 15051.
	  		if((strSampleVal == null) || (strSampleVal.equalsIgnoreCase("null")))
	  		  throw new VermilionNonFatalException("Error in populateByExample() of  RSTDefineFieldsPopulation. Not all sample values are" +
	  		                                       "are defined.Please define all the sample values." + "ErrorMessage : " + "null", 15051);
	  			
	  		entityData.setCompId(parameterLD.getParamOfName(strQuery).getEntityID());				
	  		iFieldId = parameterLD.getParamOfName(strQuery).getEntityFieldID();
	  			
	  		// Loads the field definitions of the parameter's entity, then picks the field by its
	  		// id.
	  		entityFieldsLD = defFieldsDAO.findByCriteria(tid, entityData);
	  		fieldMetaData = entityFieldsLD.getFieldOf(iFieldId);
	  		strDataType = fieldMetaData.getDataType();
	  			
	  		strFieldVal = strSampleVal;
	  			
	  		// quoteReplacement makes any dollar sign or backslash in the sample value literal
	  		// instead of a group reference.
	  		m = m.appendReplacement(sbSQL,Matcher.quoteReplacement(strFieldVal));
	  		strSQL = sbSQL.toString();	
	  	  }
	  	  else
	  	  {
	  	 	logManager.error("Error in populateByExample() of  RSTDefineFieldsPopulation. Not all parameters are" +
	  							    		"are defined.Please define all the parameters." + "ErrorMessage : " + "null");
	  		throw new VermilionNonFatalException("Error in populateByExample() of  RSTDefineFieldsPopulation. Not all parameters are" +
	  						  										"are defined.Please define all the parameters." + "ErrorMessage : " + "null", 15104);
	  	  }
	  	}   
         
	  	// Appends the text after the last placeholder. When the SQL has no placeholders, the
	  	// buffer is empty, so the result is the whole SQL unchanged.
	  	strSQL = m.appendTail(sbSQL).toString();
	  	// Writes the substituted SQL back into the caller's definition, because getData reads the
	  	// query from rstLD.
	  	rstLD.getrstInfoData().setSQL(strSQL);
		  
	    // The finally block closes the connection even when getData throws. If
	    // establishJDBCConnection itself fails, the interface is still null and nothing is closed.
	    try
	    {
		   metaDataPopulationInterface = establishJDBCConnection(connectorKeyInfo);
		   // A result of another type fails the cast and ends up as fatal code 10.
		   rstFieldsLD = (DefineFieldsRSTListData)metaDataPopulationInterface.getData(rstLD);
	    }
	    finally
	    {
          if(metaDataPopulationInterface != null)
               metaDataPopulationInterface.closeConnection();
	    }
    }   
	  
    else
    {
      // Establish a File connection to read a File
      IGenericCustomParser genericFileParser = null;

      // Any non-null name, including an empty one, goes through the tenant's custom class loader.
      // newInstance needs an accessible no-argument constructor, and its failures are mapped to
      // codes 15004, 8000 or 17006 below.
      if (connectorKeyInfo.getCustomParser() != null)
      {
        // Get the Custom File Parser Class Handle.
        Class customFileParser = null;        
        logManager.info("Loading custom parser "+connectorKeyInfo.getCustomParser()+" using custom class loader.");
        CustomClassHelper classHelper = CustomClassHelper.getInstance(tid);
        customFileParser = classHelper.loadGenericCustomParserClass(connectorKeyInfo.getCustomParser());
        genericFileParser = (IGenericCustomParser)customFileParser.newInstance();
      }
      else
      {
        // Without a custom parser, "excel" and "csv" get their readers, and every other data
        // source gets the XML reader.
        if (connectorKeyInfo.getDataSource().equalsIgnoreCase("excel"))
        {
          logManager.info("Loading default Excel parser");
          genericFileParser = new ExcelFileReader();
        }
        else if (connectorKeyInfo.getDataSource().equalsIgnoreCase("csv"))
        {
          logManager.info("Loading default CSV parser");
          genericFileParser = new CSVFileReader();
        }
        else
        {
          logManager.info("Loading default custom parser");
          genericFileParser = new XMLFileReader();
        }
      }
      
      // Ends up holding either the fetched file content or a resource location, depending on the
      // branch taken.
      String strFile = "";
      
      // A parser that implements neither interface leaves the field list null, which leads to code
      // 8504 below.
      if (genericFileParser instanceof IFileParser)
      {
        IFileParser fileParser = (IFileParser)genericFileParser;
        // This parser type cannot resolve a variable file location without runtime values, so such
        // parsers are rejected with code 17009.
        if (fileParser.hasVariablePath())
          throw new VermilionNonFatalException("Cannot populate by example with a custom parser which has variable file locations", 17009);
        
  		  FileURLInterface fileInterface = null;
  		  
         // The first three characters, compared ignoring case, choose FTP. A location shorter than
         // three characters throws and becomes fatal code 10.
         if(connectorKeyInfo.getResourceLocation().substring(0, 3).equalsIgnoreCase("ftp"))
           fileInterface = rstConnection.establishFTPConnection(connectorKeyInfo);
         else
           fileInterface = rstConnection.establishFileConnection(connectorKeyInfo);
     
         // The returned data is cast to String and passed to the parser as the file content.
         strFile = (String)fileInterface.getData(connectorKeyInfo);
         
        rstFieldsLD = fileParser.getMetaData(strFile,connectorKeyInfo);
        
      }
      else if (genericFileParser instanceof CustomParser)
      {
        CustomParser fileParser = (CustomParser)genericFileParser;
        // Wraps the tenant id and connector, which are passed to the custom parser calls.
        ConnectorInfo connectorInfo = new ConnectorInfo(tid, connectorKeyInfo);
        RecordSetMetaData recordSetMetaData = null;
        
        // Variable-path parsers need parameter values to resolve the file, so the sample values
        // stand in for runtime inputs here.
        if (fileParser.hasVariablePath())
        {
          // Get parameters based on sample values and get file path
          ViewDataInputListData dstInputLD = new ViewDataInputListData();

          // Add parameters from RST info data to dstInputLD
          parameterLD = rstLD.getparameterLD();
          
          ArrayList<ParameterRSTData> paramRSTLD = null;
          
          // A null parameter list or null rows leave dstInputLD empty; getFilePath is still
          // called.
          if (parameterLD != null)
            paramRSTLD = parameterLD.getAllRows();
          
          if (paramRSTLD != null)
          {          
            Iterator<ParameterRSTData> iterator = paramRSTLD.iterator();
            while (iterator.hasNext())
            {
              ParameterRSTData rstData = iterator.next();
              // Each parameter's sample value is paired with its entity's name from the field
              // metadata and added under its entity id.
              int entityId = rstData.getEntityID();
              String sampleValue = rstData.getSampleValue();
              int entityFieldId = rstData.getEntityFieldID();
                            
		          entityData.setCompId(entityId);              
		          entityFieldsLD = defFieldsDAO.findByCriteria(tid, entityData);
		          fieldMetaData = entityFieldsLD.getFieldOf(entityFieldId);
		          strDataType = fieldMetaData.getDataType();
                            
		          String entityName = fieldMetaData.getEntityName();
              
              ViewDataEntityInfo viewDataEntityInfo = new ViewDataEntityInfo();
              viewDataEntityInfo.setCompId(entityId);
              viewDataEntityInfo.setCompName(entityName);
              viewDataEntityInfo.setFieldID(entityFieldId);
              viewDataEntityInfo.setValue(sampleValue);
              dstInputLD.addEntity(entityId, viewDataEntityInfo);
            }
          }
          
          // The same parameter list feeds both getFilePath and the three-argument getMetaData.
          ParameterList parameterList = new ParameterList(tid, dstInputLD);
          strFile = fileParser.getFilePath(connectorInfo, parameterList);
          
          boolean customGetMetaDataCalled = false;

          try
          {        
            // getDeclaredMethod only finds a method declared on the parser's own class, not an
            // inherited one. Exceptions thrown inside the method arrive wrapped in
            // InvocationTargetException, which the outer catch unwraps.
            Class customParserClass = fileParser.getClass();      
            Class[] ParamList = {String.class, ConnectorInfo.class, ParameterList.class};
            Method meth = customParserClass.getDeclaredMethod("getMetaData", ParamList);
            Object[] arglist = {strFile, connectorInfo, parameterList};
            logManager.info("Call dynamic getMetaData().");
            Object retobj = meth.invoke(fileParser, arglist);
            recordSetMetaData = (RecordSetMetaData)retobj;
            customGetMetaDataCalled = true;
          }
          catch(NoSuchMethodException noMethod)
          {
            // Parser has no getMetaData with parameters; fall back to the standard call
          }
          
          // Used when the parser declares no three-argument getMetaData.
          if (!customGetMetaDataCalled)
          {
            logManager.info("Call standard getMetaData().");
            recordSetMetaData = fileParser.getMetaData(strFile, connectorInfo);            
          }
          
        }
        else
        {
          // Check if customTestConnection is defined.
          boolean customTestConnectionCalled = false;
          // Only a NoSuchMethodException is treated as an undefined probe. The probe's boolean
          // result is just logged, and the parser then gets the resource location rather than file
          // content.
          boolean customTestConnectionCallSuccess = false;
          
          try
          {            
            // Try calling customTestConnection, if it fails we will assume it is not defined
            customTestConnectionCallSuccess = rstConnection.customTestConnection(tid, connectorKeyInfo);
            customTestConnectionCalled = true;
            logManager.debug("customTestConnectionCallSuccess=" + customTestConnectionCallSuccess);
            strFile = connectorKeyInfo.getResourceLocation();
          }
          catch (NoSuchMethodException noMethod)
          {
            // customTestConnection not defined; fetch the file below
          }
          
          // Without the probe, the file is fetched through FTP or a file connection, chosen by the
          // same three-character check as above.
          if (!customTestConnectionCalled)
          {
            FileURLInterface fileInterface = null;
          
            if(connectorKeyInfo.getResourceLocation().substring(0, 3).equalsIgnoreCase("ftp"))
              fileInterface = rstConnection.establishFTPConnection(connectorKeyInfo);
            else
              fileInterface = rstConnection.establishFileConnection(connectorKeyInfo);
            
            strFile = (String)fileInterface.getData(connectorKeyInfo);            
          }
                    
          // Receives the location or the content, depending on whether the probe ran.
          recordSetMetaData = fileParser.getMetaData(strFile, connectorInfo);
        }
        
        // A null metadata object here throws NullPointerException and becomes fatal code 10.
        rstFieldsLD = recordSetMetaData.getRSTFieldsListData();
      }  

    }
    
    // Applies to both the JDBC and file paths, so a successful return is never null.
    if(rstFieldsLD == null)
    {
      logManager.info(" No records found. RST Define Fields Meta Data cannot be fetched ");
      throw new VermilionNonFatalException("No records found.RST Define Fields Meta Data cannot be fetched ",8504);
    }
  }		
  catch(Exception e)
  {
    // Exceptions this method already coded, such as 8504, 15051, 15104 and 17009, pass through
    // unchanged.
    if (e instanceof VermilionFatalException) throw (VermilionFatalException)e;
    if (e instanceof VermilionNonFatalException) throw (VermilionNonFatalException)e;
    
    // Thrown by the reflective getMetaData call. A coded cause is rethrown as is, and any other
    // cause becomes fatal code 10 without being logged.
    if (e instanceof InvocationTargetException)
    {
      if (e.getCause() instanceof VermilionNonFatalException) throw (VermilionNonFatalException)e.getCause();
      if (e.getCause() instanceof VermilionFatalException) throw (VermilionFatalException)e.getCause();
      throw new VermilionFatalException("Error in populateByExample() of  RSTDefineFieldsPopulation. ErrorMessage : " + e.getMessage(), 10);            
    }
    else if (e instanceof ClassNotFoundException)
    {
      // Raised when the custom loader cannot find the parser class; it is reported as non-fatal
      // code 15004.
      logManager.warn("Warning: the custom file parser " + connectorKeyInfo.getCustomParser()  + " not found." + e.getMessage(), e);
      throw new VermilionNonFatalException("Error in RSTDefineFieldsPopulation.populateByExample() " + connectorKeyInfo.getCustomParser() + " not found. " + e.getMessage(), 15004);
    }
    else if (e instanceof IllegalAccessException)
    {
      // Raised when the parser class or its constructor cannot be accessed; it is reported as code
      // 8000.
      logManager.warn("Warning: Access Denied to file " + connectorKeyInfo.getCustomParser() +" " + e.getMessage(), e);
      throw new VermilionNonFatalException("Error in RSTDefineFieldsPopulation.populateByExample(). Cannot access " + connectorKeyInfo.getCustomParser()+ " " + e.getMessage(), 8000);
    }
    else if (e instanceof InstantiationException)
    {
      // Raised when the parser class cannot be instantiated; it is reported as code 17006.
      logManager.warn("Warning: could not instantiate " + connectorKeyInfo.getCustomParser() +" " + e.getMessage(), e);
      throw new VermilionNonFatalException("Error in RSTDefineFieldsPopulation.populateByExample(), failed to instantiate class " + connectorKeyInfo.getCustomParser() + " not found. " + e.getMessage(), 17006);
    }
    
    // Every remaining exception, such as NullPointerException or ClassCastException, is logged and
    // becomes fatal code 10.
    logManager.error("Error in populateByExample() of RSTDefineFieldsPopulation. ErrorMessage : " + e.getMessage(),e);
    throw new VermilionFatalException("Error in populateByExample() of  RSTDefineFieldsPopulation. ErrorMessage : " + e.getMessage(), 10);            
    
  }
	 	   
  return rstFieldsLD;
  }     
  
  
}
