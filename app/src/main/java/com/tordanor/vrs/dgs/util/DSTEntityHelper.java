package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.dgs.biz.data.InputRSTData;
import com.tordanor.vrs.dgs.biz.data.InputRSTListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

public class DSTEntityHelper {
	
	public static HashMap<String, ViewDataEntityInfo> getEntityDetailsFromXML(String strEntityXML) throws IOException, JDOMException, ParseException {
		HashMap<String, ViewDataEntityInfo> hmpEntityDetails = new HashMap<String, ViewDataEntityInfo>();
		Document document = null;
		Element rootElement = null;
		Element element = null;
		Element recordElement = null;
		Iterator<Element> itrEntities = null;
		Iterator<Element> itrRecords = null;
		SAXBuilder builder = null;
		ViewDataEntityInfo viewDataEntityInfo = null;
		String strDate = null;
		String strDateTypeIn = null;
		SimpleDateFormat sdScreenFormat = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");
		SimpleDateFormat sdDefault = new SimpleDateFormat("dd-MMM-yyyy");
		String saxDriverClass="org.apache.xerces.parsers.SAXParser";
		builder = new SAXBuilder(saxDriverClass);
		// Do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		if (strEntityXML != null && !strEntityXML.startsWith("<")) {
			strEntityXML = VRMUtility.decodeForHTML(strEntityXML);
		}
		StringReader reader = new StringReader(strEntityXML);
		InputSource objInputSource = new InputSource(reader);
		document =  builder.build(objInputSource);
		int iEntityID=0;
		int iEntityType=0;
		rootElement = document.getRootElement();
		itrEntities=rootElement.getChildren().iterator();
		while (itrEntities.hasNext()){
			String strKeyValue="";
			viewDataEntityInfo = new ViewDataEntityInfo();
			element = itrEntities.next();
			itrRecords = element.getChildren().iterator();
			while(itrRecords.hasNext()){
				recordElement=itrRecords.next();
				if (recordElement.getName().equals("entityid")){
					iEntityID = Integer.parseInt(recordElement.getValue());
					viewDataEntityInfo.setEntityId(iEntityID);
				}
				if (recordElement.getName().equals("entityname")){
					viewDataEntityInfo.setEntityName(recordElement.getValue());
				}
				if (recordElement.getName().equals("entitytype")){
					iEntityType = Integer.parseInt(recordElement.getValue());
					viewDataEntityInfo.setEntityType(iEntityType);
				}
				if (recordElement.getName().equals("fieldid")){
					viewDataEntityInfo.setFieldID(Integer.parseInt(recordElement.getValue()));
				}
				if (recordElement.getName().equals("rowid")){
					if (!recordElement.getValue().equals("NULL"))
						viewDataEntityInfo.setRowID(Integer.parseInt(recordElement.getValue()));
				}
				if (recordElement.getName().equals("keyvalue")){
					if (!recordElement.getValue().equals("NULL")) {
						strKeyValue=recordElement.getValue();
						strDate=strKeyValue;
						strDateTypeIn=recordElement.getAttribute("typein").getValue();
						if (strDateTypeIn.equals("1")) {
							try {
								Date dateFormat = sdDefault.parse(strDate);
								strDate = sdScreenFormat.format(dateFormat);
							} catch (ParseException pe) {
								Date dateFormat = sdScreenFormat.parse(strDate);
								strDate = sdScreenFormat.format(dateFormat);
							}
						}
						viewDataEntityInfo.setValue(strDate);
					}
				}
			}
			String strEntityID = String.valueOf(iEntityID);
			hmpEntityDetails.put(strEntityID, viewDataEntityInfo);
		}
		return hmpEntityDetails;
	}
	
	
	
	public static String getLanguageEntityValue(HashMap<String, ViewDataEntityInfo> hmpEntityDetails) {
		String langVal = null;
		ViewDataEntityInfo viewDataEntityInfo = null;
		Iterator<ViewDataEntityInfo> entDetailIt = hmpEntityDetails.values().iterator();
		while(entDetailIt.hasNext()) {
			viewDataEntityInfo = entDetailIt.next();
			if("Language".equals(viewDataEntityInfo.getEntityName())) {
				langVal = viewDataEntityInfo.getValue();
			}
		}
		return langVal;
	}
	
	
	
	public static String mergeEntityDetails(HashMap<String, ViewDataEntityInfo> hmpEntityDetails, HashMap<String, ViewDataEntityInfo> hmpEntityOverrides,
			ArrayList<String> dstEntityIds) {
		HashMap<String, ViewDataEntityInfo> hmpMerged = new HashMap<String, ViewDataEntityInfo>();
		ViewDataEntityInfo viewDataEntityInfo = null;
		Iterator<String> entDetailIt = hmpEntityDetails.keySet().iterator();
		while (entDetailIt.hasNext()) {
			String strEntityId = entDetailIt.next();
			if (dstEntityIds==null || dstEntityIds.contains(strEntityId)) {
				viewDataEntityInfo = hmpEntityDetails.get(strEntityId);
				hmpMerged.put(strEntityId, viewDataEntityInfo);
			}
		}
		entDetailIt = hmpEntityOverrides.keySet().iterator();
		while (entDetailIt.hasNext()) {
			String strEntityId = entDetailIt.next();
			if (dstEntityIds==null || dstEntityIds.contains(strEntityId)) {
				viewDataEntityInfo = hmpEntityOverrides.get(strEntityId);
				hmpMerged.put(strEntityId, viewDataEntityInfo);
			}
		}
		return getEntityXMLFromDetails(hmpMerged);
	}
	
	
	
	
	public static String getEntityDescFromDetails(HashMap<String, ViewDataEntityInfo> hmpEntityDetails) {
		StringBuilder sbEntityDesc = new StringBuilder();
		ViewDataEntityInfo viewDataEntityInfo = null;
		Iterator<ViewDataEntityInfo> entDetailIt = new TreeMap<String, ViewDataEntityInfo>(hmpEntityDetails).values().iterator();
		while (entDetailIt.hasNext()) {
			viewDataEntityInfo = entDetailIt.next();
			if (sbEntityDesc.length()>0) {
				sbEntityDesc.append(", ");
			}
			sbEntityDesc.append(viewDataEntityInfo.getValue());
		}
		
		return sbEntityDesc.toString();
	}
	
	public static String getEntityXMLFromDetails(HashMap<String, ViewDataEntityInfo> hmpEntityDetails) {
		StringBuilder sbEntityDescXml = new StringBuilder();
		sbEntityDescXml.append("<document>");
		ViewDataEntityInfo viewDataEntityInfo = null;
		Iterator<ViewDataEntityInfo> entDetailIt = new TreeMap<String, ViewDataEntityInfo>(hmpEntityDetails).values().iterator();
		while (entDetailIt.hasNext()) {
			viewDataEntityInfo = entDetailIt.next();
			sbEntityDescXml.append("<record>");
			sbEntityDescXml.append("<entityid>");
			sbEntityDescXml.append(viewDataEntityInfo.getEntityId());
			sbEntityDescXml.append("</entityid>");
			sbEntityDescXml.append("<entityname>");
			sbEntityDescXml.append(VRMUtility.encodeForXML(viewDataEntityInfo.getEntityName()));
			sbEntityDescXml.append("</entityname>");
			sbEntityDescXml.append("<entitytype>");
			sbEntityDescXml.append(viewDataEntityInfo.getEntityType());
			sbEntityDescXml.append("</entitytype>");
			sbEntityDescXml.append("<fieldid>");
			sbEntityDescXml.append(0);
			sbEntityDescXml.append("</fieldid>");
			sbEntityDescXml.append("<rowid>");
			sbEntityDescXml.append(viewDataEntityInfo.getRowID());
			sbEntityDescXml.append("</rowid>");
			sbEntityDescXml.append("<keyvalue typein='0'>");
			sbEntityDescXml.append(VRMUtility.encodeForXML(viewDataEntityInfo.getValue()));
			sbEntityDescXml.append("</keyvalue>");
			sbEntityDescXml.append("</record>");
		}
		sbEntityDescXml.append("</document>");
		return (sbEntityDescXml.toString());
	}
	
	
	public static String getUnderlyingDSXML(int tid, InputRSTListData inputDS, HashMap<String, ViewDataEntityInfo> hmpEntityDetails, boolean dataPermRequired)
		throws VermilionNonFatalException, VermilionFatalException, ParseException, IOException, JDOMException{
		StringBuilder sbInputDS = new StringBuilder();
		int i;
		String strDstXml;
		InputRSTData inputDST;
		Collections.sort(inputDS.getInputRST(), new Comparator<InputRSTData>() { // sort in ascending order
			@Override
			public int compare(InputRSTData inputRSTData1, InputRSTData inputRSTData2) {
				String val1 = "";
				String val2 = "";
				if (inputRSTData1 != null) {
					val1 = (inputRSTData1.getDSTName() == null) ? "" : inputRSTData1.getDSTName();
				}
				if (inputRSTData2 != null) {
					val2 = (inputRSTData2.getDSTName() == null) ? "" : inputRSTData2.getDSTName();
				}
				return(val1.compareTo(val2));
			}
		});
		// Add the referenced entity values to the entity details.
		HashMap hmpRefEntDetails = CoreBD.getReferencedEntityValues(tid, hmpEntityDetails);
		HashMap<String, ViewDataEntityInfo> hmpFullEntDetails = new HashMap<String, ViewDataEntityInfo>(hmpEntityDetails);
		Iterator refEntIt = hmpRefEntDetails.values().iterator();
		while (refEntIt.hasNext()) {
			hmpFullEntDetails.putAll((HashMap<String, ViewDataEntityInfo>)refEntIt.next());
		}
		sbInputDS.append("<document>");
		for (i=0; i<inputDS.getSize(); i++){
			inputDST=inputDS.getInputRSTAt(i);
			sbInputDS.append("<record>");
			sbInputDS.append("<name>");
			sbInputDS.append(VRMUtility.encodeForXML(inputDST.getDSTName()));
			sbInputDS.append("</name>");
			sbInputDS.append("<id>");
			sbInputDS.append(inputDST.getInoutSourceID());
			sbInputDS.append("</id>");
			sbInputDS.append("<dsttype>");
			sbInputDS.append(inputDST.getInputSourceType());
			sbInputDS.append("</dsttype>");
			if (dataPermRequired){
				sbInputDS.append("<dstdataperm>");
				sbInputDS.append(inputDST.getInputSourcePermission());
				sbInputDS.append("</dstdataperm>");
				sbInputDS.append("<dstEntityXML><![CDATA[");
				strDstXml = mergeEntityDetails(hmpFullEntDetails, getEntityDetailsFromXML(inputDST.getEntDescXML()), 
						inputDST.getDSTEntityIds());
				sbInputDS.append(VRMUtility.encodeForXML(strDstXml));
				sbInputDS.append("]]></dstEntityXML>");
			}
			sbInputDS.append("</record>");
		}
		sbInputDS.append("</document>");
		return (sbInputDS.toString());
	}

}
