/*
 * The data model of a whole report: one Data object per component, keyed by component id, and
 * the report's entity values text. The get-data threads fill the map side by side, so it is a
 * synchronized map. toXML writes the report data XML, VRSDataXML, holding each Data element and the
 * EntityValues element.
 */
package com.tordanor.vrs3.rg2.model.data;

import com.tordanor.vrs.common.util.VRSStringBuilder;
import com.tordanor.vrs3.reportdefinition.biz.data.DSTInstanceDataSet;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;
import com.tordanor.vrs3.rg2.model.data.tags.DataXMLTags;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataXML {

	public Map<Long, Data> Data;
	public String EntityValues;

	public DataXML(int numberOfComponents) {
		Data = Collections.synchronizedMap(new LinkedHashMap<Long, Data>(Math.max(numberOfComponents, 1)));
	}

	public Data getComponentData(Long componentId) {
		return Data.get(componentId);
	}

	/**
	 * @return the data set of the component, or null when the component has no data
	 */
	public DSTInstanceDataSet getComponentDataSet(Long componentId) {
		Data componentData = Data.get(componentId);
		return componentData != null ? componentData.getComponentDataSet() : null;
	}

	public VRSStringBuilder toXML(boolean compressed) {
		VRSStringBuilder sb = new VRSStringBuilder(compressed);
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append(XMLUtil.openTag(DataXMLTags.TOP_TAG));
		synchronized (Data) {
			for (Data componentData : Data.values()) {
				sb.append(componentData.toXML());
			}
		}
		sb.append(XMLUtil.createCDATAElement(DataXMLTags.EntityValues, EntityValues));
		sb.append(XMLUtil.closeTag(DataXMLTags.TOP_TAG));
		return sb;
	}
}
