/*
 * Builds and starts preview runs and regeneration runs of reports for the tid held by the
 * instance, which is passed to every property lookup, parser and delegate call. A component
 * preview merges a Grid or Raw preview template, the component's style XML and a DataMap of its
 * datasource columns, then saves a temporary component and report definition. A report preview
 * copies every component in an existing report layout, rewrites the layout XML to point at the
 * copies and saves a new report definition. Each path builds a report instance, entity values and
 * empty XML payloads into a GenerateReportData and passes it to RgBD.generateReport, choosing the
 * output language from the language entity value or a default. Style property tables are merged so
 * that more specific widget properties overwrite base widget properties.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.EntityKeyInfoData;
import com.tordanor.vrs.core.biz.data.UserInfoListData;
import com.tordanor.vrs.core.biz.data.UserPreferencesData;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDSTMapListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDataSrcMapData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnEntityData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnEntityListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompOverrdRstData;
import com.tordanor.vrs.reportdefinition.biz.data.DuplicateCompData;
import com.tordanor.vrs.reportdefinition.biz.data.GenericPermListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportEntityData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportEntityListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableRSListData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoData;
import com.tordanor.vrs.reportdefinition.util.GridUtility;
import com.tordanor.vrs.reportdefinition.util.RDUtility;
import com.tordanor.vrs.reportdefinition.util.RawComponentUtility;
import com.tordanor.vrs.reportdefinition.util.SchemaParser;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.GenerateReportData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportXMLData;
import com.tordanor.vrs.wf.biz.bd.WfBD;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * Its only instance state is the tid given to the constructor, so one instance serves a single tid
 * and can be reused across calls.
 */
public class RGHelper {
	
	/**
	 * One logger shared by all instances; most methods log failures here and return a fallback
	 * value instead of throwing.
	 */
	private static Log logManager = LogFactory.getLog(RGHelper.class);
	
	/**
	 * Set once in the constructor and passed to every property lookup, SchemaParser and delegate
	 * call made by this class.
	 */
	private int tid;
	public RGHelper(int tid) {
		this.tid = tid;
	}
	
	/** This method creates and returns the PreviewXML on the basis of inputStyleXML
     *  of a component and Datasource ID.
     *  Input - inputStyleXML of a component, Datasource ID
     *  return - PreviewXML string
     */
	public String getGridPreviewXML(String strInputStyleXML,int idataSourceID){
		
		// Starts as an empty string, so any failure below returns "" rather than null, and the
		// caller receives an empty preview.
		String strGridPreviewXML="";
		try{
			// The template path is built from ROOT_DATA_PATH in VRSGlobal.properties, the tid's
			// directory prefix and PREVIEW_XML_FILE in VRSLocal.properties. Grid.xml is then
			// appended as the file name.
			String rootPath = FilePropertyManager.getProperty(this.tid, "ROOT_DATA_PATH", "VRSGlobal.properties");
			String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(this.tid);
			String path = FilePropertyManager.getProperty(this.tid, "PREVIEW_XML_FILE", "/config/VRSLocal.properties");
			String fullPath = VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, path);
			fullPath = VRMUtility.concatenateFilePathComponents(fullPath, "Grid.xml");
			logManager.info("fullPath = [" + fullPath + "]");
			// Reads the Grid template text through CoreBD before the style and column data are
			// merged into it.
			String strPreviewXML = CoreBD.loadTextFile(this.tid, fullPath);
			// Builds the DataMap of the datasource's columns that the template needs for column
			// names and preferred names.
			String strDataMapXML = returnDataMapXML(idataSourceID);
			// Merges the three XML strings in a fixed order: template, component style, DataMap.
			// The result is what the caller stores as the preview section properties.
			strGridPreviewXML = RDUtility.fnCollateXML(this.tid, strPreviewXML, strInputStyleXML, strDataMapXML);
			
		}catch (Exception ex){
			// Any failure in path lookup, file loading or merging is logged and swallowed, so the
			// method returns the empty string.
			logManager.error("Exception in getGridPreviewXML() method of CompAction.java",ex);
		}
		return strGridPreviewXML;
	}
	
	/** This method creates and returns the PreviewXML on the basis of inputStyleXML
     *  of a component and Datasource ID.
     *  Input - inputStyleXML of a component, Datasource ID
     *  return - PreviewXML string
     */
	public String getRawPreviewXML(String strInputStyleXML,int idataSourceID){
		
		// Same contract as the Grid variant: an empty string is returned when anything fails.
		String strRawPreviewXML="";
		try{
			String rootPath = FilePropertyManager.getProperty(this.tid, "ROOT_DATA_PATH", "VRSGlobal.properties");
			String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(this.tid);
			String path = FilePropertyManager.getProperty(this.tid, "PREVIEW_XML_FILE", "/config/VRSLocal.properties");
			String fullPath = VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, path);
			// The only difference from getGridPreviewXML is the template file name appended to the
			// configured preview directory.
			fullPath = VRMUtility.concatenateFilePathComponents(fullPath, "Raw.xml");
			logManager.info("fullPath = [" + fullPath + "]");
			String strPreviewXML = CoreBD.loadTextFile(this.tid, fullPath);
			String strDataMapXML = returnDataMapXML(idataSourceID);
			// Merge order matches the Grid variant: template, then style XML, then the DataMap
			// from returnDataMapXML.
			strRawPreviewXML = RDUtility.fnCollateXML(this.tid, strPreviewXML, strInputStyleXML, strDataMapXML);
			
		}catch (Exception ex){
			logManager.error("Exception in getRawPreviewXML() method of CompAction.java",ex);
		}
		return strRawPreviewXML;
	}
	
	/**
	 * This method creates and returns the DataMap XML on the basis of Columnnames
	 * of a component and Datasource ID. It is called from getGridPreviewXML() and getRawPreviewXML().
	 * Input - Datasource ID
	 * return - DataMap XML string
	 */
	private String returnDataMapXML(int iDataSourceID){
		// Anything appended before a failure is discarded, so an exception returns an empty
		// string.
		StringBuilder sbDataMapXML = new StringBuilder();
		try{    
			CompDefnDSTMapListData compDefnDST = null;		
			CompDefnDataSrcMapData compDefnData = null;			
			// The datasource id is converted to a String because createCompRSTColumns takes it in
			// that form.
			String strDataSourceID = String.valueOf(iDataSourceID);
			compDefnDST = ReportDefinitionBD.createCompRSTColumns(this.tid, strDataSourceID);		
			int iSize = compDefnDST.getSize();
			
			sbDataMapXML.append("<DataMap>");				
			// Each column produces one Sr element. Example: column "ACCT_NO" with an empty
			// preferred name gives
			// <Sr><Val><![CDATA[ACCT_NO]]></Val><Pref><![CDATA[ACCT_NO]]></Pref></Sr>.
			for(int iLoopCounter=0;iLoopCounter < iSize;iLoopCounter++){					
				compDefnData = new CompDefnDataSrcMapData();
				compDefnData = compDefnDST.getCompDefnDSMapDataAt(iLoopCounter);				
				String strColName = compDefnData.getColumnName();
				String strColPrefName=  compDefnData.getStrPrefColName();
				// An empty or null preferred name falls back to the raw column name.
				if(strColPrefName == null || strColPrefName.length() <= 0)
				{   
					strColPrefName = strColName ;			
				}	
				
				sbDataMapXML.append("<Sr><Val>");
					// Wrapping the names in CDATA lets characters such as < or & appear in column
					// names without escaping.
					sbDataMapXML.append ("<![CDATA[");
					// Both names are trimmed, so padded database column names become clean values.
					sbDataMapXML.append(strColName.trim());
					sbDataMapXML.append("]]>");
					sbDataMapXML.append("</Val><Pref><![CDATA[");
					sbDataMapXML.append(strColPrefName.trim()); 
					sbDataMapXML.append("]]></Pref></Sr>");
			}
			sbDataMapXML.append("</DataMap>");	
		}
		catch (Exception e){
			logManager.error("Exception Caught in returnDataMapXML() method of CompAction while forming DataMap XML " , e);
			sbDataMapXML.setLength(0);
		}
		return sbDataMapXML.toString();		
	}//End of the method returnDataMapXML()
	
	/** It is a helper method and help to get the Style XML from Report Xml
	 *  @param: String (XML String)
	 *  @returns: String (XML String)
	 */
	public String getStyleXML( String strXML ){
		// Stays null when parsing or the XPath lookup fails, so callers must handle a null result.
		String strReturnValue = null;
		try{
			XMLOutputter getStyleElement = new XMLOutputter();
			SchemaParser schemaParser = new SchemaParser(this.tid);
			Document docXML = schemaParser.getXmlDocument(strXML);
			
			// The //Style expression searches the whole document. selectSingleNode returns the
			// first Style element in document order, so any later Style elements are ignored.
			XPath pathULSty = XPath.newInstance("//Style");
			Element eleStyle = (Element)pathULSty.selectSingleNode(docXML);
			// The selected element is serialized with all its children and attributes as a
			// standalone XML string.
			strReturnValue = getStyleElement.outputString(eleStyle);
			
		}catch(Exception ex){
			logManager.error("Exception Caught in getStyleXML(). " + ex.toString(),ex );
		}
		return strReturnValue;
	}
	

	/**
	 * This method changes the original componentId in layout XML to the newly created 
	 * componentId.
	 * 
	 * Input Parameters  -
     * (i)  strLayoutXML -  Original template layout XML.
     * (ii) componentListData - List of duplicated component details (old and new component ids).   
     */
	public String resetLayoutXML(String strLayoutXML,ViewCompListData componentListData){
		Element eleComponent = null;
		Element elementID = null;
		String strReturnXML = null;
		SchemaParser schemaParser = new SchemaParser(this.tid);
		Element eleShare = null;
		String strComId = null;
		Iterator itrShareAxis = null;
		try{
			// Both the duplicate list and the layout are required. If either is missing nothing is
			// parsed and strReturnXML stays null.
			if(componentListData != null && strLayoutXML != null) {
				Document doclayoutXML = schemaParser.getXmlDocument(strLayoutXML);
				Element eleRoot = doclayoutXML.getRootElement();
				
				// With an empty duplicate list the layout is not rewritten and strReturnXML
				// remains null.
				if(componentListData.getSize() != 0){
					for(int iCount=0;iCount<componentListData.getSize();iCount++) {
						DuplicateCompData dupCompData = (DuplicateCompData) componentListData.getCompAt(iCount);
					
						// The predicate compares the Id child with the old component id. Example:
						// old id 42 builds //ComDt[Id=42], and selectSingleNode rewrites only the
						// first ComDt whose Id is 42.
						XPath pathComponent = XPath.newInstance("//ComDt[Id="+Integer.toString(dupCompData.getCompId())+"]");
						eleComponent = (Element)pathComponent.selectSingleNode(doclayoutXML);
						// Only the Id child's text changes, so the rest of the component's layout
						// entry keeps its original settings.
						elementID =  eleComponent.getChild("Id");
						elementID.setText(Integer.toString(dupCompData.getNewComponentId()));
					
						
						// ShareAxis references are rewritten separately, because they hold
						// component ids outside ComDt. Every matching ComId is updated, not just
						// the first one.
						List lstShareAxis = XPath.selectNodes(eleRoot,"//ShareAxis/Item/ComId");
						if(lstShareAxis != null ) {
							itrShareAxis = lstShareAxis.iterator();
						}
						if(itrShareAxis != null) {
							while(itrShareAxis.hasNext() )	{
								eleShare = (Element)itrShareAxis.next();
								if(eleShare != null) {
									strComId = eleShare.getText();
									// The comparison is a plain string match on the element text,
									// so "42" matches but text with surrounding whitespace does
									// not.
									if(strComId.equalsIgnoreCase(String.valueOf(dupCompData.getCompId()))) {
										eleShare.setText(String.valueOf(dupCompData.getNewComponentId()));
									}
								}	
							}
						}
						// The document is serialized after each pair. Only the last assignment,
						// which reflects every rewrite, is returned.
						strReturnXML = schemaParser.docToString(doclayoutXML);
					}
				}
			}
		}catch(Exception e){
			// Parse or XPath failures are logged here and are not rethrown.
			logManager.error("Exception occured in while forming the XML",e);
		}
		return (strReturnXML != null) ? strReturnXML : strLayoutXML;
	}//End of method resetLayoutXML()
	
	/**This is the main method of Datasource preview which save the data in DB and generates the preview report
	 *
	 * @param int iUserId - USER LOGGED IN ID
	 * @param int iDstId - direct selected DST component ID
	 * @param int iPrevCompId - preview component ID
	 * @param String strDstName - selected datasource name
	 * @param HashMap hmpEntityDetails - contains system entity Id as key and ViewDataEntityInfo object as value
	 * @param boolean isFromWF - whether the preview is requested from a workflow
	 * @throws VermilionFatalException - if error occurs
	 * @throws VermilionNonFatalException - if error occurs
	 * @return GenerateReportData - includes information about generation details
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public GenerateReportData generateDatasourceComponentPreview(int iUserId,int iDstId, int iPrevCompId, 
			String strDstName,HashMap hmpEntityDetails,boolean isFromWF) throws VermilionFatalException, VermilionNonFatalException {
		
		String strCompStyleXML = null;
		String strPreviewXML = null;
		String strOutputLanguage = null;
		// Captured at entry and later used as the instance start date, so the start time reflects
		// when the preview was requested.
		Date startDt = new Date();
		
		//Retrieve the preview component details
		CompDefnInfoListData compList = ReportDefinitionBD.getCompDefnDetails(this.tid,iPrevCompId);
		// The definition and the override result-set data both come from one lookup. compValues
		// may be null and is checked before use.
		CompDefnData compData = compList.getMCompDefnData();
		CompOverrdRstData compValues = compList.getMCompOverrdRstData();
		
		ReportEntityListData repEntityLD = new ReportEntityListData();
		CompDefnEntityListData compEntityLD = new CompDefnEntityListData();
		
		// Each map entry becomes one component entity and one report entity. Keys must be numeric
		// strings, because parseInt throws and nothing here catches it. The order follows the
		// HashMap's iteration order.
		Iterator entIdIt = hmpEntityDetails.keySet().iterator();
		while (entIdIt.hasNext()) {
			String strEntityId = (String) entIdIt.next();
			ViewDataEntityInfo getDataEntityInfo = (ViewDataEntityInfo)hmpEntityDetails.get(strEntityId);
			CompDefnEntityData compEntityData = new CompDefnEntityData();
			compEntityData.setIEntityID(Integer.parseInt(strEntityId));
			compEntityData.setUserId(iUserId);
			compEntityData.setIModifdByID(iUserId);
			compEntityData.setIDstID(iDstId);
			compEntityData.setIEntityRowID(getDataEntityInfo.getRowID());
			compEntityData.setComponentEntityValue(getDataEntityInfo.getValue());
			
			ReportEntityData repEntityData = new ReportEntityData();
			repEntityData.setStrEntityID(strEntityId);
			// The report definition id is 0 because the definition does not exist yet. It is
			// created by saveComponentPreviewData below.
			repEntityData.setIReportDefnID(0);
			repEntityData.setIModifiedByID(iUserId);
			
			compEntityLD.add(compEntityData);
			repEntityLD.add(repEntityData);
		}
		
		// The preview always uses the default output format from VRSLocal.properties, not a format
		// taken from the component.
		String strOutputFormat = FilePropertyManager.getProperty(this.tid, "DEFAULT_OUTPUT_FORMAT", "/config/VRSLocal.properties");		
		ViewCompListData roleViewLD = CoreBD.viewRoleList(this.tid);
		// The first role in the returned list becomes the default production owner of the
		// temporary report definition.
		ViewCompData roleData = roleViewLD.getCompAt(0);
		String strDefaultProdnOwner = String.valueOf(roleData.getCompId());
		
		UserInfoListData userListData = CoreBD.getUserDetails(this.tid, iUserId);
		UserPreferencesData userPreferences = userListData.getUserPreferences();
		// The user's measurement unit is passed to the style builders so sizes in the style XML
		// use that unit.
		String strMeasurementUnit = userPreferences.getMeasurementUnit();
		
		// Style names are compared case-insensitively. Styles other than Grid and Raw leave
		// strCompStyleXML and strPreviewXML null, and their XML is built from the style table
		// further down.
		if(compData.getStyleName().equalsIgnoreCase("Grid")){
			
			strCompStyleXML = GridUtility.getGridCompMode(this.tid, Integer.toString(compData.getIStyleDefnID()), strMeasurementUnit).getXML(false).toString();
			strPreviewXML = getGridPreviewXML(strCompStyleXML,iDstId);
			
		}else if(compData.getStyleName().equalsIgnoreCase("Raw")){
			// Only the Raw branch wraps failures; any error is rethrown as a fatal exception so
			// the preview stops before anything is saved.
			try {
				strCompStyleXML = RawComponentUtility.replaceUnderlyingStyleValues(this.tid, Integer.toString(compData.getIStyleDefnID()), Integer.toString(compData.getIStyleRefDefnID()), strMeasurementUnit);
			}catch(Exception excep){
				logManager.error("Error while generation component data preview" + excep,excep);
				throw new VermilionFatalException("Error while generation component data preview", 10,excep);
			}
			strPreviewXML = getRawPreviewXML(strCompStyleXML,iDstId);
		}
		
		// The loaded component is saved as a temporary copy named Prev_Tmp, not marked as default,
		// under the REPORT module.
		compData.setUserId(iUserId);	
		compData.setIModifdByID(iUserId);
		compData.setStrCompDefnName("Prev_Tmp");
		compData.setICompDefnDefltFlg(0);
		compData.setStrModuleID("REPORT");
		
		if(compValues!=null){
			// Sets the insert flag so the override values are inserted with the new copy rather
			// than left attached to the source component.
			compValues.setDoInserFlag(true);
		}
		
		//create the Report Document object
		ReportDefnInfoListData repDefaultLD = new ReportDefnInfoListData();
		ReportDefnData repDefnData = new ReportDefnData();
		
		// Example: a datasource named "Sales" gives the report definition name "Sales Data Preview
		// Component".
		String strFileName = strDstName+" Data Preview Component";
		repDefnData.setStrReportDefnName(strFileName);
		repDefnData.setStrReportDefnCode("CP_RD");
		repDefnData.setStrDefltProdOwnerID(strDefaultProdnOwner);
		repDefnData.setStrDeliveryMethod("FTP");
		repDefnData.setCsvDataDelimeter(",");
		repDefnData.setIModifdByID(iUserId);
		repDefnData.setUserId(iUserId);
		repDefnData.setStrDefltOutputType(strOutputFormat);
		// "-1" is passed as the delete-after-months setting of the temporary definition.
		repDefnData.setStrDelAfterMonths("-1");
		
		repDefaultLD.setMReportDefnData(repDefnData);
		repDefaultLD.setMReportEntityListData(repEntityLD);
		
		ReportTableRSListData repTblLD = new ReportTableRSListData();
		ReportTableData repTblData = new ReportTableData();
		
		repTblData.setUserId(iUserId);
		repTblData.setIModifdByID(iUserId);
		// The single table row carries no result-set values and is bound to the component's
		// associated datasource.
		repTblData.setStrResultsetValues(null);
		repTblData.setIDstID(compData.getIAssocDstID());
		
		repTblLD.add(repTblData);
		repDefaultLD.setMReportTableRSListData(repTblLD);
		
		ReportSectionData repSectionData = new ReportSectionData();
		repSectionData.setUserId(iUserId);
		repSectionData.setIModifiedByID(iUserId);
		
		// The preview XML becomes the section properties only for Grid and Raw. For other styles,
		// strPreviewXML is null and the section properties are not set.
		if(compData.getStyleName().equalsIgnoreCase("Grid") || compData.getStyleName().equalsIgnoreCase("Raw")){
			repSectionData.setStrReportProperties(strPreviewXML);
		}

		repDefaultLD.setMReportSectionData(repSectionData);
		
		WidgetData selWidgetData = new WidgetData();
		selWidgetData.setStrWidgetName(compData.getStyleName());
		selWidgetData.setStrRefWidgName(compData.getStyleName());

		compList.setWidgetModXML(selWidgetData);
		
		// saveComponentPreviewData reads this list by position: 0 component, 1 report definition,
		// 2 style table, 3 user id string, 4 widget data, 5 "true". Changing the order or count
		// breaks that contract.
		ArrayList alCompPreview = new ArrayList();
		alCompPreview.add(0,compList);
		alCompPreview.add(1,repDefaultLD);
		// The merged property table, with widget values overriding reference widget values, is
		// also the input for building non-Grid and non-Raw style XML.
		Hashtable htbValues = getStylesTable(Integer.toString(compData.getIStyleDefnID()));		
		alCompPreview.add(2,htbValues);
		
		SchemaParser schemaXML = new SchemaParser(this.tid);		
		WidgetData widgData = new WidgetData();
		// Grid and Raw reuse the style XML built above. Every other style generates its XML from
		// the merged property table through modifyHashTable.
		if(!compData.getStyleName().equalsIgnoreCase("Grid") && !compData.getStyleName().equalsIgnoreCase("Raw")){
			widgData.setModXMLString(schemaXML.modifyHashTable(htbValues,compData.getStyleName()));
		}else {
			widgData.setModXMLString(strCompStyleXML);
		}
		widgData.setRefStyleID(compData.getIStyleRefDefnID());
		widgData.setIModifdById(iUserId);
		widgData.setILockedCount(0);
		alCompPreview.add(3,Integer.toString(iUserId));
		alCompPreview.add(4,widgData);
		alCompPreview.add(5,"true");
		
		// A null result means the save was rejected. This is reported as a fatal error about the
		// entity values.
		alCompPreview = ReportDefinitionBD.saveComponentPreviewData(this.tid, alCompPreview);
		if(alCompPreview==null){
			throw new VermilionFatalException("Invalid Entitiy values", 17013);
		}
		// The saved objects are read back from the same positions to obtain the database-generated
		// report and component definition ids.
		compList = (CompDefnInfoListData)alCompPreview.get(0);
		compData = compList.getMCompDefnData();
		repDefaultLD = (ReportDefnInfoListData)alCompPreview.get(1);
		repDefnData = repDefaultLD.getMReportDefnData();
		repSectionData = repDefaultLD.getMReportSectionData();
		
		// Both ids come back as strings. parseInt throws if the save did not fill them with
		// numbers.
		int iReportDefnID = Integer.parseInt(repDefnData.getStrReportDefnID());
		int iCompDefnID = Integer.parseInt(compData.getStrCompDefnID());
		
		//create the Report Document generate object
		GenerateReportData genRepData = new GenerateReportData();
		genRepData.setDstID(iDstId);
		
		genRepData.setReportDefnID(iReportDefnID);
		genRepData.setCompDefnID(iCompDefnID);
		genRepData.setLstOutputFormat(strOutputFormat);
				
		// Entity instances are built from the component entity list so each one carries the newly
		// created report definition id.
		ReportEntityInstanceListData repEntityInstLD = new ReportEntityInstanceListData();
		int iEntities = 0;
		if(compEntityLD!=null){
			iEntities = compEntityLD.getSize();
		}
		for (int i = 0; i < iEntities; i++) {
			CompDefnEntityData compEntityData = compEntityLD.getEntityDataAt(i);
			ReportEntityInstanceData repEntityInstData = new ReportEntityInstanceData();
			repEntityInstData.setReportDefnID(iReportDefnID);
			repEntityInstData.setIModifdByID(iUserId);
			repEntityInstData.setUserId(iUserId);
			
			repEntityInstData.setEntityID(compEntityData.getIEntityID());
			repEntityInstData.setEntityRowID(compEntityData.getIEntityRowID());
			repEntityInstData.setEntityValue(compEntityData.getComponentEntityValue());
			
			repEntityInstLD.addEntityInstData(repEntityInstData);
			repEntityInstData = null;
		}
		genRepData.setReportEntityLD(repEntityInstLD);
		
		// Get the entity value of language entity
		EntityKeyInfoData langEntity = CoreBD.getSystemLangDateEntity(this.tid, 3);
		   
		int iLangEntity = langEntity.getEntityID();
		int iEntSize = repEntityInstLD.getSize();
		// The first matching entity wins. Example: if the language entity id is 7 and the user
		// supplied entity 7 with value "FR", the output language is "FR".
		for(int i = 0; i<iEntSize; i++) { 
			if(iLangEntity == repEntityInstLD.getFieldAt(i).getEntityID()) { 
				strOutputLanguage = repEntityInstLD.getFieldAt(i).getEntityValue();
				break;
			} 
		}		

		//set language as component default language if no value is set for system language entity attribute
		if(strOutputLanguage == null || strOutputLanguage.length() == 0) {	
			// Falls back to the component's own language when the language entity was not supplied
			// or had an empty value.
			strOutputLanguage = compData.getStrLanguage();
		}
		genRepData.setLstOutputLang(strOutputLanguage);
		
		//create the Report Document instance object
		ReportInstanceData repInstData = new ReportInstanceData();
		repInstData.setReportDefnID(iReportDefnID);
		repInstData.setUserId(iUserId);
		repInstData.setModifdByID(iUserId);
		repInstData.setStrtDate(startDt);
		// Workflow requests and interactive previews use different priority properties. A missing
		// or non-numeric property makes parseInt throw.
		if(isFromWF) {
			repInstData.setPriority(Integer.parseInt(FilePropertyManager.getProperty(this.tid, "THREAD_PRIORITY_WF_GENERATE", "/config/VRSLocal.properties")));
		} else {
			repInstData.setPriority(Integer.parseInt(FilePropertyManager.getProperty(this.tid, "THREAD_PRIORITY_PREVIEW", "/config/VRSLocal.properties")));
		}
		// These fixed preview, status, error, lock, sign-off and crop-mark values mark the
		// instance as a new preview run.
		repInstData.setPreviewNum(6);
		repInstData.setReportStat("1");
		repInstData.setErrFlg(1);
		repInstData.setLockedFlg(1);
		repInstData.setSignOffStat(2);
		repInstData.setSignOffNotes("");
		repInstData.setCropMarkFlg(1);
		repInstData.setOutFormat(strOutputFormat);
		repInstData.setOutLang(strOutputLanguage);
		repInstData.setReportName(repDefnData.getStrReportDefnName());
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDt);		
		// The true flag is also used by the report preview path, while regenerateReport passes
		// false. The output format determines the generated file name.
		String reportFileName = FileNameHelper.generateReportFileName(this.tid, true, iUserId, strOutputFormat);
	    repInstData.setDispReportName(reportFileName);
		
		genRepData.setRepInstData(repInstData);		
		ReportXMLData xmlData = new ReportXMLData();
			
		// The four XML payloads start as empty strings rather than null, matching what the
		// regenerate and report preview paths send.
		xmlData.setRprtData("");
		xmlData.setRprtProp("");
		xmlData.setRprtPropTran("");
		xmlData.setRprtDataTran("");
		xmlData.setModifdByID(iUserId);				
		genRepData.setXmlData(xmlData);
		
		// The returned data from generateReport, not the one built here, is what callers receive.
		genRepData = RgBD.generateReport(this.tid, genRepData);
		
		return genRepData;
		
	}//End of method generateDatasourceComponentPreview

	/** This method returns the modified hash table of a component
     *  @param: String (Style Definition Id)
     *  @returns: Hashtable
     */
	public Hashtable<String,String> getStylesTable(String strStyleId) throws VermilionFatalException, VermilionNonFatalException {
		Hashtable<String,String> htbValues = null;
		Hashtable<String,String> htbModValues = null;
		
		// The style's widget info provides two ids: its own widget and the reference widget it is
		// based on.
		WidgetInfoData widInfoData = ReportDefinitionBD.getWidgetCompProperties(this.tid, strStyleId);
		String strWidgetId =  String.valueOf(widInfoData.getIWidgetID());
		String strWidgetRefId =  String.valueOf(widInfoData.getIRefWidgID());
		
		WidgetData widgetData = ReportDefinitionBD.getWidgetDetails(this.tid, strWidgetId);
		WidgetData modWidgetData = ReportDefinitionBD.getWidgetDetails(this.tid, strWidgetRefId);
		
		// Both property tables are read with raw casts, so callers rely on them holding String
		// keys and values.
		htbValues = (Hashtable)widgetData.getObjWidgProperties();
		htbModValues = (Hashtable)modWidgetData.getObjWidgProperties();
		if(htbModValues == null){
			htbModValues = new Hashtable<String,String>();
		}
		
		// Widget values are copied over the reference widget's table, so on a key clash the widget
		// wins. Example: reference {Font=Arial, Size=10} and widget {Size=12} give {Font=Arial,
		// Size=12}.
		if(htbValues != null){
			for(String key : htbValues.keySet())
			{
				htbModValues.put(key, htbValues.get(key));
			}
		}		
		// The returned table is the reference widget's table with the widget's entries put into
		// it.
		return htbModValues;
	}
	
	/** This method returns the modified hash table of a component (passed as a style)
     *  A parent report defn component instance might be associated to a component definition
     *  which might be further associated to a underlying parent section style
     *  @param: String (Style Definition Id)
     *  @returns: Hashtable
     */
	public Hashtable<String,String> getRepCompStylesTable(String strRepCompStyleID) throws VermilionFatalException, VermilionNonFatalException {
		
		Hashtable<String,String> htbRepCompValues = null;
		Hashtable<String,String> htbCompValues = null;
		Hashtable<String,String> htbStyleValues = null;
		
		//Get the associated style or base widget for the report component
		WidgetInfoData repCompWidgetInfoData = ReportDefinitionBD.getWidgetCompProperties(this.tid, strRepCompStyleID);
		String strRepCompWidgetID =  String.valueOf(repCompWidgetInfoData.getIWidgetID());
		
		//Now from the report component -> underlying component -> underlying style -> base widget
		StyleDefnInfoListData styleInfoData = ReportDefinitionBD.getStyleDetails(this.tid, Integer.parseInt(strRepCompStyleID));
		StyleDefnData repCompStyleData = styleInfoData.getMStyleData();
		String strRepCompStyleRefStyleID = String.valueOf(repCompStyleData.getIRefStyleID());
		
		//Now from the component refstyleid -> base widget
		ReportDefinitionBD.getWidgetDetails(this.tid, strRepCompWidgetID);
		// The widget info of that referenced style gives the component widget and the base style
		// widget it builds on.
		WidgetInfoData compWidgetInfoData = ReportDefinitionBD.getWidgetCompProperties(this.tid, strRepCompStyleRefStyleID);
		
		String strCompWidgetID =  String.valueOf(compWidgetInfoData.getIWidgetID());
		String strCompWidgetRefID =  String.valueOf(compWidgetInfoData.getIRefWidgID());
		
		//check for raw base widgets at component and style level
		if(strCompWidgetID.equalsIgnoreCase(strCompWidgetRefID)){
			return getStylesTable(strRepCompStyleID);
		}
		
		//Now from the style refwidgetid -> base widget
		WidgetData repCompWidgetData = ReportDefinitionBD.getWidgetDetails(this.tid, strRepCompWidgetID);
		WidgetData compWidgetData = ReportDefinitionBD.getWidgetDetails(this.tid, strCompWidgetID);
		WidgetData styleWidgetData = ReportDefinitionBD.getWidgetDetails(this.tid, strCompWidgetRefID);
		
		// Three property tables, from most to least specific: report component, component, base
		// style.
		htbRepCompValues = (Hashtable)repCompWidgetData.getObjWidgProperties();
		htbCompValues = (Hashtable)compWidgetData.getObjWidgProperties();
		htbStyleValues = (Hashtable)styleWidgetData.getObjWidgProperties();
		
		// A missing base style table becomes empty, so the merged values still have somewhere to
		// go.
		if(htbStyleValues == null){
			htbStyleValues = new Hashtable<String,String>();
		}
		
		// Report component values overwrite component values, but only when both tables exist. If
		// the component table is null, the report component values are dropped.
		if(htbRepCompValues != null && htbCompValues != null){
			for(String key : htbRepCompValues.keySet())
			{
				htbCompValues.put(key, htbRepCompValues.get(key));
			}
		}	
		// Component values, already carrying report component overrides, are copied onto the style
		// table. Example: style {Color=Black, Size=10}, component {Size=11}, report component
		// {Color=Red} give {Color=Red, Size=11}.
		if(htbCompValues != null){
			for(String key : htbCompValues.keySet())
			{
				htbStyleValues.put(key, htbCompValues.get(key));
			}
		}
		
		return htbStyleValues;
	}
	
	
	
	/**
	 * Duplicates the selected report definition with its components and generates a preview report for it
	 *
	 * @param iUserId - USER LOGGED IN ID
	 * @param iDstId - selected datasource ID
	 * @param iPrevRepId - preview report definition ID
	 * @param strDstName - selected datasource name
	 * @param hmpEntityDetails - contains system entity Id as key and ViewDataEntityInfo object as value
	 * @param isFromWF - whether the preview is requested from a workflow
	 * @throws VermilionFatalException - if error occurs
	 * @throws VermilionNonFatalException - if error occurs
	 * @return GenerateReportData - returning the genreportdata
	 */
	@SuppressWarnings("unchecked")
	public GenerateReportData generateDatasourceReportPreview(int iUserId,int iDstId,int iPrevRepId,String strDstName,HashMap hmpEntityDetails,boolean isFromWF) throws VermilionFatalException, VermilionNonFatalException {
		
		// Captured at entry and used as the new instance's start date.
		Date startDt = new Date();
		
		ReportEntityListData repEntityLD = new ReportEntityListData();
		CompDefnEntityListData compEntityLD = new CompDefnEntityListData();
		ViewDataInputListData dstInstEntityData = new ViewDataInputListData();
		
		dstInstEntityData.setUserId(iUserId);
		dstInstEntityData.setCompId(iDstId);
		dstInstEntityData.setCompName(strDstName);
		
		// Same conversion as the component preview, except each report entity is tied to the
		// source report definition. Keys must parse as integers or a NumberFormatException
		// escapes.
		Iterator entIdIt = hmpEntityDetails.keySet().iterator();
		while (entIdIt.hasNext()) {
			String strEntityId = (String) entIdIt.next();
			ViewDataEntityInfo getDataEntityInfo = (ViewDataEntityInfo)hmpEntityDetails.get(strEntityId);
			CompDefnEntityData compEntityData = new CompDefnEntityData();
			compEntityData.setIEntityID(Integer.parseInt(strEntityId));
			compEntityData.setUserId(iUserId);
			compEntityData.setIModifdByID(iUserId);	
			compEntityData.setIDstID(iDstId);
			compEntityData.setIEntityRowID(getDataEntityInfo.getRowID());
			compEntityData.setComponentEntityValue(getDataEntityInfo.getValue());
			
			ReportEntityData repEntityData = new ReportEntityData();
			repEntityData.setStrEntityID(strEntityId);
			repEntityData.setIReportDefnID(iPrevRepId);
			repEntityData.setIModifiedByID(iUserId);
			
			compEntityLD.add(compEntityData);
			repEntityLD.add(repEntityData);
		}
		
		//Fetch the Selected Section Rules for the duplicated Report Instance
		ReportSectionListData sectionRules = RgBD.getReportSectionRules(this.tid, iPrevRepId);
		
		//Fetch the Selected Component Rules for the duplicated Report Instance
		ReportTableRSListData componentRules = RgBD.getReportComponentRules(this.tid, iPrevRepId);
				
		dstInstEntityData.setSelEntities(hmpEntityDetails);
		
		ViewCompListData roleViewLD = CoreBD.viewRoleList(this.tid);
		// The first role in the list becomes the default production owner of the new definition.
		ViewCompData roleData = roleViewLD.getCompAt(0);
		String strDefaultProdnOwner = String.valueOf(roleData.getCompId());
		
		//Get the selected report defns details
		ReportDefnInfoListData repDefaultLD = ReportDefinitionBD.getReportDefnDetails(this.tid, iPrevRepId);
		ReportDefnData repDefnData = repDefaultLD.getMReportDefnData();
		// The same value is set as the preview type on the entity list and as the changed flag
		// when asking RgBD for generate details.
		int iPreviewType = 111;
		repDefnData.setStrReportDefnName(strDstName+" Data Preview Report");
		repDefnData.setStrReportDefnCode("RP_RG");
		repDefnData.setStrDefltProdOwnerID(strDefaultProdnOwner);
		repDefnData.setStrDeliveryMethod("FTP");
		repDefnData.setIModifdByID(iUserId);
		repDefnData.setUserId(iUserId);
		repDefnData.setStrDelAfterMonths("-1");
				
		//Use the report defn's default output format, falling back to the one in VRSLocal.properties
		String strOutputFormat = repDefnData.getStrDefltOutputType();
		// An empty or missing default output type on the source definition falls back to
		// DEFAULT_OUTPUT_FORMAT in VRSLocal.properties.
		if(strOutputFormat == null || strOutputFormat.length() == 0){
			strOutputFormat = FilePropertyManager.getProperty(this.tid, "DEFAULT_OUTPUT_FORMAT", "/config/VRSLocal.properties");
		}
		repDefnData.setStrDefltOutputType(strOutputFormat);
		
		// The entity list saved with the new definition is the source definition's own list, not
		// the one built from the map above.
		repEntityLD = repDefaultLD.getMReportEntityListData();
		repEntityLD.setPreviewType(iPreviewType);
		
		ViewCompListData componentListData = new ViewCompListData();
		ReportTableRSListData objTableLstData = null;
		CompDefnData objArrCompData = null;
		CompDefnInfoListData objArrCompLstData = null;
		CompDefnData objCompData = null;
		ReportTableData objTableData = null;
		CompOverrdRstData objCompOverRst = null;
		CompDefnInfoListData objCompLstData = null;
		
		//Duplicate the components present in the report layout
		String strReportProperties = repDefaultLD.getMReportSectionData().getStrReportProperties();
		// Each ComDt Id in the layout becomes one entry. A layout without components skips
		// duplication, leaving objTableLstData null and componentListData empty.
		ArrayList alCompId = getReportLayoutCompList( strReportProperties );
		if( (alCompId != null) && (alCompId.size()!=0)) {
			for(int iCount=0; iCount<alCompId.size(); iCount++) {
				objArrCompData = new CompDefnData();
				objArrCompLstData = (CompDefnInfoListData)alCompId.get(iCount);
				objArrCompData  = objArrCompLstData.getMCompDefnData();
				DuplicateCompData dupCompData = new DuplicateCompData();
				dupCompData.setCompId(Integer.parseInt(objArrCompData.getStrCompDefnID()));
				dupCompData.setUserId(iUserId);
				componentListData.add(dupCompData);
			}
			// The delegate returns the same list with a new component id filled in next to each
			// old id.
			componentListData = ReportDefinitionBD.addDuplicateReportComponent(this.tid, componentListData);
			alCompId = new ArrayList<>();
			objArrCompData=  null;
			objArrCompLstData =  null;
			if(componentListData != null) {
				alCompId = new ArrayList<>();
				for(int iCount=0; iCount<componentListData.getSize(); iCount++) {
					objArrCompLstData = new CompDefnInfoListData();
					objArrCompData = new CompDefnData();
					DuplicateCompData dupCompData = (DuplicateCompData)componentListData.getCompAt(iCount);
					int iNewCompID = dupCompData.getNewComponentId();
					int iOldCompID = dupCompData.getCompId();
					// Both ids are kept so the old id can look up the source component's rules and
					// the new id can go into the table row.
					objArrCompData.setStrCompDefnID(Integer.toString(iNewCompID));
					objArrCompData.setIOldCompDefnId(iOldCompID);
					
					// The new copy's details supply its associated datasource, thumbnail rows and
					// override result-set values.
					CompDefnInfoListData tempCompInfLstData = ReportDefinitionBD.getCompDefnDetails(this.tid, Integer.parseInt(objArrCompData.getStrCompDefnID()));
					CompDefnData tempCompData = new CompDefnData();
					CompOverrdRstData tempCompOverrdData = new CompOverrdRstData();
					tempCompData = tempCompInfLstData.getMCompDefnData();
					tempCompOverrdData = tempCompInfLstData.getMCompOverrdRstData();
					objArrCompData.setIAssocDstID(tempCompData.getIAssocDstID());
					objArrCompData.setThumbnailDataRows(tempCompData.getThumbnailDataRows());
					objArrCompLstData.setMCompDefnData(objArrCompData);
					objArrCompLstData.setMCompOverrdRstData(tempCompOverrdData);
					alCompId.add(objArrCompLstData);
				}
			}
			objTableLstData = new ReportTableRSListData();
			// One table row is built per duplicated component, in the same order as the copies
			// were returned.
			for(int iCount=0; iCount<alCompId.size(); iCount++) {
				ReportTableData oldCompRule = null;
				objCompData = new CompDefnData();
				objTableData = new ReportTableData();
				objCompOverRst = new CompOverrdRstData();
				objCompLstData = (CompDefnInfoListData)alCompId.get(iCount);
				objCompData = objCompLstData.getMCompDefnData();
				objCompOverRst = objCompLstData.getMCompOverrdRstData();
				objTableData.setICompDefnID(Integer.parseInt(objCompData.getStrCompDefnID()));
				objTableData.setIDstID(objCompData.getIAssocDstID());
				objTableData.setIModifdByID(iUserId);
				if(objCompOverRst != null)
				{
					objTableData.setStrResultsetValues(objCompOverRst.getStrResultsetVal());
					// The overridden flag is set only when the override holds a non-empty
					// result-set value; a null or empty value leaves the flag at its default.
					if(objCompOverRst.getStrResultsetVal() != null && !objCompOverRst.getStrResultsetVal().equals("")) {
						objTableData.setIIsOverriddenFlg(1);
					}
				}
				//Copy the rules of the original component to its duplicate
				oldCompRule = componentRules.getComponentRuleByComponentId(objCompData.getIOldCompDefnId());
								
				// Components without rules in the source report keep the default rule values of a
				// new ReportTableData.
				if(oldCompRule != null) {
					objTableData.setHideRule(oldCompRule.getHideRule());
					objTableData.setHideWhenEmptyOrZero(oldCompRule.getHideWhenEmptyOrZero());
					objTableData.setRepeatCustomClass(oldCompRule.getRepeatCustomClass());
					objTableData.setRepeatEntityFieldId(oldCompRule.getRepeatEntityFieldId());
					objTableData.setRepeatEntityId(oldCompRule.getRepeatEntityId());
					objTableData.setRepeatGroupWithNextComponent(oldCompRule.getRepeatGroupWithNextComponent());
					objTableData.setRepeatRuleType(oldCompRule.getRepeatRuleType());
					objTableData.setRepeatSortFieldId(oldCompRule.getRepeatSortFieldId());
					objTableData.setFacingPagesOption(oldCompRule.getFacingPagesOption());
				}
				objTableLstData.add(objTableData);
			}
		}
		
		//Replace the original component ids with the newly created component ids
		strReportProperties = resetLayoutXML( strReportProperties,componentListData );
		
		// A new section object is used so that only the rewritten properties and the user ids are
		// carried into the new definition.
		ReportSectionData reportSection = new ReportSectionData();
		reportSection.setUserId(iUserId);
		reportSection.setIModifiedByID(iUserId);
		reportSection.setStrReportProperties(strReportProperties);
		repDefaultLD.setMReportSectionData(reportSection);
		repDefaultLD.setMReportSectionRulesData(sectionRules);
		/************End of Duplicate component generation factor*********************/
		repDefaultLD.setMReportTableRSListData(objTableLstData);
		GenericPermListData repPermLD = new GenericPermListData();
		// The new definition is saved with an empty permission list.
		repDefaultLD.setMReportDefnPermList(repPermLD);
		
		// Saving returns the definition with its generated id, which every later step uses in
		// place of iPrevRepId.
		repDefaultLD = ReportDefinitionBD.createReportDefnDetails(this.tid, repDefaultLD);
		int iReportDefnID = Integer.parseInt(repDefaultLD.getMReportDefnData().getStrReportDefnID());
		
		ViewCompData rdData = new ViewCompData();
		rdData.setCompId(iReportDefnID);
		rdData.setUserId(iUserId);
		rdData.setIsChanged(iPreviewType);
		
		GenerateReportData genRepData = RgBD.viewGenerateDetails(this.tid, rdData);
		
		// The template file type decides which output formats are acceptable for the new
		// definition.
		String strTemplateFileType = RgBD.getReportTemplateFileType(this.tid, iReportDefnID);
		
		//Perform the check here whether the output format selected is valid for the template selected
		//if it is not valid output format
		if(strTemplateFileType != null){
			if(strTemplateFileType.equals("WORD")){
				if(!(strOutputFormat.equals("WORD") ||
						strOutputFormat.equals("PDF") ||
						strOutputFormat.equals("PS") ||
						strOutputFormat.equals("HTML") ||
						strOutputFormat.equals("CSV") ||
						strOutputFormat.equals("XML")	)){
					//no match found between output selected and template type, hence change output format
					strOutputFormat = "WORD";
				}
			}else if(strTemplateFileType.equals("WORD2010")){
				if(!(strOutputFormat.equals("WORD2010") ||
						strOutputFormat.equals("PDF") ||
						strOutputFormat.equals("PS") ||
						strOutputFormat.equals("HTML") ||
						strOutputFormat.equals("CSV") ||
						strOutputFormat.equals("XML")	)){
					//no match found between output selected and template type, hence change output format
					strOutputFormat = "WORD2010";
				}
				
			}else if(strTemplateFileType.equals("PPT")){
				if(!(strOutputFormat.equals("PPT") ||
						strOutputFormat.equals("PDFPPT") ||
						strOutputFormat.equals("CSV") ||
						strOutputFormat.equals("XML")	)){
					//no match found between output selected and template type, hence change output format
					strOutputFormat = "PPT";
				}
			
			}else if(strTemplateFileType.equals("PPT2010")){
				if(!(strOutputFormat.equals("PPT2010") ||
						strOutputFormat.equals("PDFPPT") ||
						strOutputFormat.equals("CSV") ||
						strOutputFormat.equals("XML")	)){
					//no match found between output selected and template type, hence change output format
					strOutputFormat = "PPT2010";
				}
			
			}else if(strTemplateFileType.equals("EXCEL")){
				if(!(strOutputFormat.equals("EXCEL") ||
						strOutputFormat.equals("CSV") ||
						strOutputFormat.equals("XML")	)){
					//no match found between output selected and template type, hence change output format
					strOutputFormat = "EXCEL";
				}
				
			}else if(strTemplateFileType.equals("EXCEL2010")){
				if(!(strOutputFormat.equals("EXCEL2010") ||
						strOutputFormat.equals("CSV") ||
						strOutputFormat.equals("XML")	)){
					//no match found between output selected and template type, hence change output format
					strOutputFormat = "EXCEL2010";
				}				
			}else if(strTemplateFileType.equals("INDD")){
				if(!strOutputFormat.equals("INDD")){
					strOutputFormat = "INDD";
				}			
			}
		}
		
		//fetch the reports default language
		String strRepDfltLang = RgBD.getReportDefaultLang(this.tid, iReportDefnID);
		
		ReportInstanceData repInstData = new ReportInstanceData();
		repInstData.setReportDefnID(iReportDefnID);
		repInstData.setStrtDate(startDt);
		repInstData.setReportName( repDefaultLD.getMReportDefnData().getStrReportDefnName() );
		repInstData.setReportStat("1");
		// Same fixed preview value as the component preview path.
		repInstData.setPreviewNum(6);
		
		if(isFromWF) {
			repInstData.setPriority(Integer.parseInt(FilePropertyManager.getProperty(this.tid, "THREAD_PRIORITY_WF_GENERATE", "/config/VRSLocal.properties")));
		} else { 
			repInstData.setPriority(Integer.parseInt(FilePropertyManager.getProperty(this.tid, "THREAD_PRIORITY_PREVIEW", "/config/VRSLocal.properties")));
		}
		repInstData.setDelFreq(0);
		repInstData.setErrFlg(1);
		repInstData.setLockedFlg(1);
		repInstData.setSignOffStat(1);
		repInstData.setSignOffNotes("");
		// The output format used here is the one after the template compatibility check, not the
		// format read from the definition.
		repInstData.setOutFormat(strOutputFormat);
		repInstData.setCropMarkFlg(1);
		repInstData.setModifdByID(iUserId);
		repInstData.setReportContentFilterId(0);
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDt);
		
		//Add the default XML Data to avoid the error in insertion to the DB for new line character if any
		ReportXMLData xmlData = new ReportXMLData();
		
		xmlData.setRprtData("");
		xmlData.setRprtProp("");
		xmlData.setRprtPropTran("");
		xmlData.setRprtDataTran("");
		xmlData.setModifdByID(iUserId);				
		
		// A fresh GenerateReportData replaces the one from viewGenerateDetails, so only the
		// instance, XML payloads and entity list set below are sent to generateReport.
		genRepData = new GenerateReportData();
		genRepData.setRepInstData(repInstData);
		genRepData.setXmlData(xmlData);

		ReportEntityInstanceListData repEntityInstLD = new ReportEntityInstanceListData();
		int iEntities = 0;
		if(compEntityLD!=null){
			iEntities = compEntityLD.getSize();
		}
		// Entity instances reuse the entity values from the map but carry the new report
		// definition id.
		for (int i = 0; i < iEntities; i++) {
			CompDefnEntityData compEntityData = compEntityLD.getEntityDataAt(i);
			ReportEntityInstanceData repEntityInstData = new ReportEntityInstanceData();
			repEntityInstData.setReportDefnID(iReportDefnID);
			repEntityInstData.setIModifdByID(iUserId);
			repEntityInstData.setUserId(iUserId);
			
			repEntityInstData.setEntityID(compEntityData.getIEntityID());
			repEntityInstData.setEntityRowID(compEntityData.getIEntityRowID());
			repEntityInstData.setEntityValue(compEntityData.getComponentEntityValue());
			
			repEntityInstLD.addEntityInstData(repEntityInstData);
			repEntityInstData = null;
		}
		genRepData.setReportEntityLD(repEntityInstLD);

        // Generated after the compatibility check so the file name matches the final output
        // format.
        String reportFileName = FileNameHelper.generateReportFileName(this.tid, true, iUserId, strOutputFormat);
        repInstData.setDispReportName(reportFileName);
		
		genRepData.setRepInstData(repInstData);	
		
		// Get the entity value of language entity and set the language in the ReportInstance
		EntityKeyInfoData langEntity = CoreBD.getSystemLangDateEntity(this.tid, 3);
		   
		int iLangEntity = langEntity.getEntityID();
		int iEntSize = repEntityInstLD.getSize();
		// The first entity matching the language entity sets the output language on the instance.
		for(int i = 0; i<iEntSize; i++) { 
			if(iLangEntity == repEntityInstLD.getFieldAt(i).getEntityID()) { 
				repInstData.setOutLang(repEntityInstLD.getFieldAt(i).getEntityValue());
				break;
			} 
		}		

		//set language as report default language if no value is set for system language entity attribute
		if(repInstData.getOutLang() == null || repInstData.getOutLang().length() == 0) {	
			// Falls back to the new definition's default language when the language entity was
			// absent or empty.
			repInstData.setOutLang(strRepDfltLang);
		}
		
		// The data returned by generateReport, holding the created instance, is what callers
		// receive.
		genRepData = RgBD.generateReport(this.tid, genRepData);
		
		return genRepData;
		
	}//End of the method generateDatasourceReportPreview()
	

	/**
	 * This method does the following in sequence
	 * 1) Get the report instance details (REPORT_INSTANCE_ID)
	 * 2) Get the report definition related to the report instance
	 * 3) Get the report definition entities related to the report instance
	 * 4) Call the RgBD.generateReport API to regenerate the report
	 * 
	 * @param genRepData - genreportdata
	 * @param iUserId - userId
	 * @param iReportInstanceId - reportInstanceId
	 * @return GenerateReportData - details of the regenerated report
	 */
	public GenerateReportData regenerateReport( GenerateReportData genRepData, int iUserId, int iReportInstanceId )
						throws VermilionFatalException, VermilionNonFatalException {
		
		Date startDt = new Date();
		
		//Step 1) Get the report instance details (REPORT_INSTANCE_ID)
		ReportInstanceData repInstData = new ReportInstanceData();
		// Only the instance id is filled in before the lookup; RgBD returns the full stored
		// instance.
		repInstData.setReportInstID(iReportInstanceId);
		repInstData = RgBD.getReportInstanceDetails(this.tid, repInstData);
		
		// Instances whose definition is not valid cannot be regenerated. This is signalled as a
		// non-fatal exception rather than a fatal one.
		if(!repInstData.getValidReportDefinition()) {
			throw new VermilionNonFatalException("Cannot regenerate a report instance without a report definition", 19005);
		}
		
		// The instance id is cleared before generating. The original id is still held in
		// iReportInstanceId for the workflow update at the end.
		repInstData.setReportInstID(0);
		repInstData.setStrtDate(startDt);
		repInstData.setReportStat("1");
		// Regeneration uses THREAD_PRIORITY_GENERATE whether or not a workflow is involved, unlike
		// the preview paths.
		repInstData.setPriority(Integer.parseInt(FilePropertyManager.getProperty(this.tid, "THREAD_PRIORITY_GENERATE", "/config/VRSLocal.properties")));
		repInstData.setErrFlg(1);
		repInstData.setLockedFlg(1);
		
		// false is passed here where both preview paths pass true, and the file name is based on
		// the stored instance's output format.
		String reportFileName = FileNameHelper.generateReportFileName(this.tid, false, iUserId, repInstData.getOutFormat());
        repInstData.setDispReportName(reportFileName);
		
		repInstData.setModifdByID(iUserId);
		repInstData.setSignOffStat(1);
		// Sign-off notes are cleared with null here, where the preview paths use an empty string.
		repInstData.setSignOffNotes(null);
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDt);
		
		//Add the default XML Data to avoid the error in insertion to the DB for new line character if any
		ReportXMLData xmlData = new ReportXMLData();
		
		xmlData.setRprtData("");
		xmlData.setRprtProp("");
		xmlData.setRprtPropTran("");
		xmlData.setRprtDataTran("");
		xmlData.setModifdByID(iUserId);
		
		genRepData.setRepInstData(repInstData);
		genRepData.setXmlData(xmlData);

		//Step 3) Get the report definition entities related to the report instance
		ReportEntityInstanceListData repEntityInstLD = RgBD.getReportInstanceEntityList(this.tid, iReportInstanceId);
		if(repEntityInstLD != null) {
			for(int i = 0; i < repEntityInstLD.getSize(); i++) {
				ReportEntityInstanceData reportEntity = repEntityInstLD.getFieldAt(i);
				reportEntity.setReportDefnID(repInstData.getReportDefnID());
				reportEntity.setReportInstID(0);
				reportEntity.setIModifdByID(iUserId);
			}
		}
		genRepData.setReportEntityLD(repEntityInstLD);
		
		// Get the entity value of language entity and set the language in the ReportInstance
		EntityKeyInfoData langEntity = CoreBD.getSystemLangDateEntity(this.tid, 3);
		   
		// The first entity matching the language entity overrides the stored instance's output
		// language.
		int iLangEntity = langEntity.getEntityID();
		int iEntSize = (repEntityInstLD != null) ? repEntityInstLD.getSize() : 0;
		for(int i = 0; i<iEntSize; i++) { 
			if(iLangEntity == repEntityInstLD.getFieldAt(i).getEntityID()) { 
				repInstData.setOutLang(repEntityInstLD.getFieldAt(i).getEntityValue());
				break;
			} 
		}		

		//set language as report default language if no value is set for system language entity attribute
		if(repInstData.getOutLang() == null || repInstData.getOutLang().length() == 0) {	
			// The definition's default language is fetched only when no language value is
			// available.
			String strRepDfltLang = RgBD.getReportDefaultLang(this.tid, repInstData.getReportDefnID());
			repInstData.setOutLang(strRepDfltLang);
		}
		
		// The data returned by generateReport holds the new instance id needed by the workflow
		// update below.
		genRepData = RgBD.generateReport(this.tid, genRepData);

		//Update relevant WF_TASK (as applicable) with new report instance ID
        updateWFTasksWithRegeneratedReportInstance(iReportInstanceId, genRepData.getRepInstData().getReportInstID());
		
		return genRepData;
	}

    /**
     * Update the respective workflow task with the regenerated report instance id
     *
     * @param oldReportInstanceId - oldReportInstanceId
     * @param newReportInstanceId - newReportInstanceId
     * @throws VermilionFatalException - fatal error
     * @throws VermilionNonFatalException - non-fatal error
     */
    private void updateWFTasksWithRegeneratedReportInstance( int oldReportInstanceId, int newReportInstanceId )
                                                throws VermilionFatalException, VermilionNonFatalException {

		// Passes both ids to WfBD, which repoints the matching workflow tasks from the old
		// instance to the new one.
		WfBD.updateWFTasksWithRegeneratedReportInstance(this.tid, oldReportInstanceId, newReportInstanceId);
    }
	
	/** This method returns the list of the component Ids present in the layout
	 * @param strLayoutXML - report layout XML
	 * @return ArrayList - list of the component details
	 * @throws VermilionFatalException - fatal error
	 */
	private ArrayList getReportLayoutCompList(String strLayoutXML) throws VermilionFatalException {
		
		SchemaParser schemaParser = new SchemaParser(this.tid);
		// A null or blank layout returns this empty list rather than null.
		ArrayList alCompId =  new ArrayList();
		CompDefnInfoListData objCompInfLstData = null;
		CompDefnInfoListData tempCompInfLstData = null;
		String sCompId = null;
		
		try{
		
		if(strLayoutXML != null && strLayoutXML.trim().length() != 0) {
			
			Document doclayoutXML = schemaParser.getXmlDocument(strLayoutXML);
			// Starting from the document, this expression matches every ComDt/Id below the root
			// element in document order. An id that appears twice in the layout yields two
			// entries.
			XPath pathComponent = XPath.newInstance("*//ComDt/Id");
			List lstComDtId =  pathComponent.selectNodes( doclayoutXML );
			Iterator itrComDtId = lstComDtId.iterator();
			
			while(itrComDtId.hasNext()) {
				Element eleComDtID = (Element)itrComDtId.next();
				sCompId = eleComDtID.getText();
				// Each Id text is parsed and looked up. A non-numeric id or a failed lookup is
				// caught below and rethrown as a fatal error.
				tempCompInfLstData = ReportDefinitionBD.getCompDefnDetails(this.tid, Integer.parseInt(sCompId));
				objCompInfLstData = new CompDefnInfoListData();
				// Only the definition and override data are copied into a new container. Other
				// fields of the lookup result are not carried over.
				objCompInfLstData.setMCompDefnData(tempCompInfLstData.getMCompDefnData());
				objCompInfLstData.setMCompOverrdRstData(tempCompInfLstData.getMCompOverrdRstData());
				alCompId.add(objCompInfLstData);
			}	
		}	
		return alCompId;
		}catch(Exception e){
			logManager.error("Exception occured in while parsing report layout XML",e);
			// Parse, XPath and lookup failures all reach the caller as one fatal exception.
			throw new VermilionFatalException("Exception occured in while parsing report layout XML", 10,e);
		}
	}//End of the method getReportLayoutCompList()
	
	/**
	 * Method to rework facing pages option based on component location in report layout.
	 * The option is kept only for components in section headers/footers, otherwise "ALL" is used.
	 *  
	 * @param facingPagesOption - the current facing pages option set for the component
	 * @param iCompDefnID - compdefinitionid
	 * @param strReportProperties - report properties
	 * @param tid - tenant id
	 * @return the facing pages option to use
	 */
	public String reworkFacingOptionBasedOnComponentLocationInReportLayout(String facingPagesOption,
			int iCompDefnID, String strReportProperties, int tid) {
		
		String compLocationInReportLayout = "";
		// "ALL" is the result whenever the component is not in a section header or footer, or when
		// any step fails.
		String fpO = "ALL";
		
		try {
			// Uses the tid parameter rather than the instance field, so the parser runs for
			// whichever tid the caller passes.
			SchemaParser schemaParser = new SchemaParser(tid);
			Document repDoc = schemaParser.getXmlDocument(strReportProperties);
			Element rootElement = repDoc.getRootElement();
			// The four paths are searched in order: section content, header, footer, area. The
			// first path containing the id decides the location.
			XPath[] xPaths = new XPath[4];
			
			//Search in section components
			xPaths[0] = XPath.newInstance("/Report/SecList/Section/ComList/Item/ComDt/Id");
			
			//Search in section header components
			xPaths[1] = XPath.newInstance("/Report/SecList/Section/Header/ComList/Item/ComDt/Id");
			
			//Search in section footer components
			xPaths[2] = XPath.newInstance("/Report/SecList/Section/Footer/ComList/Item/ComDt/Id");
			
			//Search in section area components
			xPaths[3] = XPath.newInstance("/Report/SecList/Section/AreaList/Area/ComList/Item/ComDt/Id");
			
			for(int i = 0; i < 4; i ++) {
				List idElementList = xPaths[i].selectNodes(rootElement);
				for(Object idElementObj : idElementList) {
					Element idElement = (Element)idElementObj;
					// A non-numeric Id value throws here and is caught below, so the method
					// returns "ALL".
					if(Integer.parseInt(idElement.getValue()) == iCompDefnID) {
						switch(i) {
							case 0:
								//Section page content
								compLocationInReportLayout = "S";
								break;
							case 1:
								//Section page header
								compLocationInReportLayout = "H";
								break;
							case 2:
								//Section page footer	
								compLocationInReportLayout = "F";
								break;
							case 3:
								//Section area
								compLocationInReportLayout = "A";
								break;
						}
						// Stops scanning the current path at the first match; the check after the
						// inner loop then stops scanning the remaining paths.
						break;
					}
				}
				if(!compLocationInReportLayout.equals("")) {
					break;
				}
			}
			
			// Example: component 15 found in a header with option "ODD" returns "ODD". If it is
			// found in section content first, in an area, or not at all, "ALL" is returned. A null
			// or empty option also returns "ALL".
			if( (compLocationInReportLayout.equals("H")
					|| compLocationInReportLayout.equals("F"))
					&& facingPagesOption != null && !facingPagesOption.equals(""))
			{
				fpO = facingPagesOption;
			}	
			
		}catch(Exception e){
			logManager.error("Exception in reworkFacingOptionBasedOnComponentLocationInReportLayout() method of RGHelper.java",e);
		}
		
		return fpO;
	}
}
