/*
 * Turns workflow action XML strings into request objects: one for a data-set entry (dstid, dstname
 * and record elements) and one for report generation (rdid, record and outFormatCode elements).
 * Both methods read only the root's direct children in document order, build their result field by
 * field, and turn any failure into a VermilionFatalException after logging it. As a subclass of
 * CustomTaskHelper it also exposes all of that class's static helpers, so calls made through this
 * class name reach the inherited code.
 */
package com.tordanor.vrs.wf.util.tasks;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.rg.biz.data.GenerateReportData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 * Helper class for custom tasks and rules. This class contains static methods
 * to access various functionality in VRM.
 */
public class CustomTaskProcessorHelper extends CustomTaskHelper
{

	/* Instantiate the logger */
    private static Log logManager = LogFactory.getLog(CustomTaskProcessorHelper.class);
	
    /**
     * Constructor
     *
     */
    public CustomTaskProcessorHelper() 
    {

    }
    /**
     * get the DST data from XML (Action)
     * 
     * @param strActionXML XML String
     * @return ViewDataInputListData DST data as Listdata object
     * @throws VermilionFatalException
     */
    public static ViewDataInputListData getDSTDataFromActionXML(
            int tid,
            String strActionXML)
        throws VermilionFatalException
    {
    	// Any failure, whether a parse error, a NumberFormatException or a delegate error, is
    	// caught below, logged with its stack trace, and rethrown with only its message.
    	try
    	{
            String saxDriverClass = "org.apache.xerces.parsers.SAXParser";
            // The parser is chosen by class name, so the Xerces SAX parser must be on the
            // classpath at run time.
            SAXBuilder builder = new SAXBuilder(saxDriverClass);
            //Do not resolve external entities or DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            StringReader reader = new StringReader( strActionXML );
            InputSource objInputSource = new InputSource( reader );
            Document document = builder.build( objInputSource );
            Element rootElement = document.getRootElement();
            // Only the root's direct children are examined, in document order; deeper elements are
            // read only under record.
            Iterator itrDSTID = rootElement.getChildren().iterator();
            ReportEntityInstanceListData repEntityLD = new ReportEntityInstanceListData();
            Element element = null;
            int iReportDefnID = 0;
            int iEntityID = 0;
            ViewDataInputListData dstData = new ViewDataInputListData();
            ViewDataEntityInfo getDataEntityInfo = null;
            HashMap hmpEntityDetails = new HashMap();
            while (itrDSTID.hasNext())
            {
            	element = (Element) itrDSTID.next();
            	// A fresh entity info is made for each child, but it is stored only when the child
            	// is a record.
            	getDataEntityInfo = new ViewDataEntityInfo();
            	if( element.getName().equals("dstid") )
            	{
            		// The parsed id is later used for the DgsBD definition lookup; if no dstid
            		// element is present, that lookup uses whatever comp id the object already
            		// holds.
            		dstData.setCompId(Integer.parseInt(element.getValue()));
                }
            	if( element.getName().equals("dstname") )
            	{
            		dstData.setCompName(element.getValue());
                }
            	if( element.getName().equals("record") )
                {
            		List childList = element.getChildren();
            		Iterator itrEntities = childList.iterator();
            		
            		while(itrEntities.hasNext())
            		{
            			Element child = (Element) itrEntities.next();
            			if( child.getName().equals("entityid") )
            			{
            				// The entity id is kept across iterations and becomes the map key
            				// below.
            				iEntityID = (Integer.parseInt(child.getValue()));
                        }
            			if( child.getName().equals("fieldid") )
            			{
            				getDataEntityInfo.setFieldID(Integer.parseInt(child.getValue()));
                        }
            			if( child.getName().equals("rowid") )
            			{
            				getDataEntityInfo.setRowID(Integer.parseInt(child.getValue()));
                        }
            			if( child.getName().equals("keyvalue") )
            			{
            				getDataEntityInfo.setValue(child.getValue());
                        }
            		}
            		String strEntityID = String.valueOf(iEntityID);
            		// Records are keyed by entity id as a string, so a later record with the same
            		// id replaces an earlier one. For example, two records with entityid 7 leave
            		// only the second.
            		hmpEntityDetails.put(strEntityID, getDataEntityInfo);
            		getDataEntityInfo = null;
                }
            }
	        dstData.setSelEntities(hmpEntityDetails);
	        // The data is attributed to the workflow engine user, the same user type used for the
	        // helper class's lookups.
	        Integer userID = CoreBD.getUserIdByUserType(tid,UserConstants.USER_TYPE_WFENGINE);
	        dstData.setUserId(userID);

	        DSTDefnListData viewDSTListData = DgsBD.basicDstDetails(tid,dstData.getCompId());
		    // The source type is not in the XML; it is taken from the stored definition of the
		    // parsed comp id.
		    dstData.setSourceType(viewDSTListData.getDataSourceType());
	        
	        return dstData;
    	}
    	catch(Exception e)
        {
    		logManager.error("Exception in getDSTDataFromActionXML() method of CustomTaskProcessorHelper: "+e.getMessage(),e);
            throw new VermilionFatalException("Exception in getDSTDataFromActionXML() method of CustomTaskProcessorHelper: "+e.getMessage(),10); 
        }
    }
    /**
     * @param strActionXML xml String
     * @return report generation data object
     * @throws VermilionFatalException
     */
    public static GenerateReportData getReportGenerationDataFromActionXML(String strActionXML) throws VermilionFatalException
    {
        // Errors are handled as in the DST method: logged in full, then rethrown as fatal with the
        // message only.
        try
        {
            String saxDriverClass = "org.apache.xerces.parsers.SAXParser";
            SAXBuilder builder = new SAXBuilder(saxDriverClass);
            //Do not resolve external entities or DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            StringReader reader = new StringReader( strActionXML );
            InputSource objInputSource = new InputSource( reader );
            Document document = builder.build( objInputSource );
            Element rootElement = document.getRootElement();
            Iterator itrRDID = rootElement.getChildren().iterator();
            ReportEntityInstanceListData repEntityLD = new ReportEntityInstanceListData();
            Element element = null;
            int iReportDefnID = 0;
            String strOutputFormat = null;
            while (itrRDID.hasNext())
            {
                element = (Element) itrRDID.next();
                // Each record takes the report definition id current when it is read, so rdid must
                // come before the records. A record placed before rdid gets 0.
                if( element.getName().equals("rdid") )
                {
                    iReportDefnID = (Integer.parseInt(element.getValue()));
                }
                if( element.getName().equals("record") )
                {
                    List childList = element.getChildren();
                    Iterator itrEntities = childList.iterator();
                    ReportEntityInstanceData repEntityData = new ReportEntityInstanceData();
                    repEntityData.setReportDefnID(iReportDefnID);
                    while(itrEntities.hasNext())
                    {
                        Element child = (Element) itrEntities.next();
                        if( child.getName().equals("entityid") )
                        {
                            repEntityData.setEntityID(Integer.parseInt(child.getValue()));
                        }
                        if( child.getName().equals("rowid") )
                        {
                            repEntityData.setEntityRowID(Integer.parseInt(child.getValue()));
                        }
                    }
                    // Records are added in document order; a record without entityid or rowid
                    // keeps the defaults of ReportEntityInstanceData.
                    repEntityLD.addEntityInstData(repEntityData);
                    repEntityData = null;
                }
                if( element.getName().equals("outFormatCode") )
                {
                    // If several outFormatCode elements appear, the last one wins; if there are
                    // none, the format stays null.
                    strOutputFormat = element.getValue();                   
                }
            }
	        GenerateReportData genData = new GenerateReportData();
	        genData.setReportEntityLD(repEntityLD);
	        // The definition id set here is the last rdid seen, which may differ from the id
	        // stored on earlier records.
	        genData.setReportDefnID(iReportDefnID);
	        genData.setLstOutputFormat(strOutputFormat);
            
	        return genData;
        }
        catch(Exception e)
        {
            logManager.error("Exception in getReportGenerationDataFromActionXML() method of CustomTaskProcessorHelper: "+e.getMessage(),e);
            // Only the message is passed on; the original exception appears in the log above but
            // is not attached as a cause.
            throw new VermilionFatalException("Exception in getReportGenerationDataFromActionXML() method of CustomTaskProcessorHelper: "+e.getMessage(),10); 
        }
    }
 
}
