/*
 * Holds a fixed list of two selectable connectors, ids 1 and 2, each with permission 1, built in
 * the constructor and returned by getConnectorListData; they live in ConnectorListData, not in the
 * inherited list.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Connectors extends ArrayList {
	
	private static Log _log = LogFactory.getLog(Connectors.class);
	
	ViewCompListData ConnectorListData = new ViewCompListData();
	
	ViewCompData connectorValueData = new ViewCompData();
	
	public Connectors() {
		
		_log.info("In connectors++++");
		
		connectorValueData.setCompId(1);
			
		connectorValueData.setCompName("Connector1");
		
		connectorValueData.setSelect(true);
		
		connectorValueData.setPermission(1);
		
		ConnectorListData.add(connectorValueData);
		
		_log.info("In connectors");
		
		_log.info("+++++++++++++++" + ConnectorListData.getSize());
		
		// A fresh object is needed, since changing the first one would alter the entry already
		// added.
		connectorValueData = new ViewCompData();
		
		connectorValueData.setCompId(2);
			
		connectorValueData.setCompName("Connector2");
		
		connectorValueData.setSelect(true);
		
		connectorValueData.setPermission(1);
		
		ConnectorListData.add(connectorValueData);
				
	}
	
	public ArrayList getConnectorListData() {
		
		return ConnectorListData.getComponents();
		
	}

}
