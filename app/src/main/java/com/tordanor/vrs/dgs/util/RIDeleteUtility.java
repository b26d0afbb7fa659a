/*
 * Removes filtered-out components from a report definition's bookkeeping. It gathers the component
 * ids inside a section element, or the single id of a component element, and deletes the
 * error-report entries of their component data through RgBD. It then records each id as a c child
 * of the FilteredOutComps element under the enclosing Report element. All failures are logged and
 * swallowed, so work done before an exception stays in place.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.dgs.api.ri.RIDeleteSection;
import com.tordanor.vrs.reportdefinition.util.ContentFilterUtil;
import com.tordanor.vrs.reportdefinition.util.SchemaParser;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.ComponentData;
import com.tordanor.vrs.rg.biz.data.ComponentListData;
import com.tordanor.vrs.rg.biz.data.ErrorRemovalData;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;

public class RIDeleteUtility {
    
    private static Log logManager = LogFactory.getLog(RIDeleteSection.class);

    
    public static  void RemoveComponentDataFromLog(int tid, Element element, ComponentListData compListData, boolean isSection) {

		ArrayList  compsToRemove = new ArrayList();
		
		ComponentData compData = null;
		String dataXml = null;
		String dataCompId = null;
		ErrorRemovalData rData = null;
		
		SchemaParser schemaParser = new SchemaParser (tid);

		try  {
			 
			if (isSection) {
			  compsToRemove = ContentFilterUtil.getIdsOfComponentsInSection(tid, compsToRemove, null, element);
			} else {
			  // A component element must have ComDt/Id children; otherwise a NullPointerException
			  // ends the method through the catch below.
			  compsToRemove.add(element.getChild("ComDt").getChild("Id").getText());
			}
	    	
			// Delete the error report entries of each removed component
			for (int m=0; m < compsToRemove.size(); m++) {
	             for (int n=0; n < compListData.getSize(); n++) {
	                     compData = compListData.getComponenDataAt(n);
	                 // Only the first component data whose definition id matches is handled,
	                 // because of the break below.
	                 if (compData.getCompDefID().equals(compsToRemove.get(m))) {
	                      dataXml = compData.getStrCompData();
	                      dataCompId = null;
	                      if (dataXml != null && !dataXml.trim().equals("")) {
		                   if(schemaParser.getXmlDocument(dataXml).getRootElement() != null) {
			               // An absent compid attribute makes getAttribute return null and
			               // getValue throw.
			               dataCompId = schemaParser.getXmlDocument(dataXml).getRootElement().getAttribute("compid").getValue();
		                   }
	                      }					
	                      rData = new ErrorRemovalData();					
	                      rData.setReportInstanceID(Integer.parseInt(compData.getReportInstanceID()));
	                      rData.setComponentID(dataCompId);
	                      RgBD.deleteErrorReport(tid, rData);
	                	  break;					
	                 }
	             }	     
	        }
            // Record the removed components under the Report element
            if (compsToRemove.size() > 0) {
	         Element reportRoot = element.getParentElement(); 
	         // The element must have a Report ancestor; if none is found, getParentElement
	         // eventually returns null and the loop throws, after the error reports have already
	         // been deleted.
	         while (!"Report".equals(reportRoot.getName())) {	 
	          reportRoot = reportRoot.getParentElement();
	         }
	         Element newElement = null;
	         // FilteredOutComps is created once and then reused, so repeated calls append further
	         // c entries, including duplicates of ids already recorded.
	         if (reportRoot.getChild("FilteredOutComps") == null) {
	 	      newElement = new Element("FilteredOutComps");
	 	      reportRoot.addContent(newElement);
	         }
			 for (int m=0; m < compsToRemove.size(); m++) {			
			     newElement = new Element("c");
			     newElement.setText((String)compsToRemove.get(m));
			     reportRoot.getChild("FilteredOutComps").addContent(newElement);
			 }
			}
		}	
		catch(Exception e) {
	       logManager.error("Exception in RemoveComponentDataFromLog() of RIDeleteUtility: " + e.getMessage());
		}
		
	}
    
}
