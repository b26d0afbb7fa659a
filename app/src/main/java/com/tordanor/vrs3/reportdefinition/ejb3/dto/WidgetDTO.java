/*
 * Carries one TBL_WIDGET row between the beans and their callers: the key, the widget name, its
 * default flag (the base widget type id for a base widget) and the compressed properties blob.
 * The String form of the blob goes through XMLUtil.unescapeXml and BlobHelper in both directions,
 * as on the Widget entity.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;
import com.tordanor.vrs3.common.ejb3.utility.BlobHelper;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.io.IOException;
import java.util.zip.DataFormatException;

public class WidgetDTO extends VRSUpdateDTO {

	private static final long serialVersionUID = 1L;

	private Long widgetId;
	private String widgetName;
	private Integer defaultFlag;
	private byte[] propertiesBlob;

	public WidgetDTO() {
	}

	public Long getWidgetId() {
		return widgetId;
	}

	public void setWidgetId(Long widgetId) {
		this.widgetId = widgetId;
	}

	public String getWidgetName() {
		return widgetName;
	}

	public void setWidgetName(String widgetName) {
		this.widgetName = widgetName;
	}

	public Integer getDefaultFlag() {
		return defaultFlag;
	}

	public void setDefaultFlag(Integer defaultFlag) {
		this.defaultFlag = defaultFlag;
	}

	public byte[] getPropertiesBlob() {
		return propertiesBlob;
	}

	public void setPropertiesBlob(byte[] propertiesBlob) {
		this.propertiesBlob = propertiesBlob;
	}

	/**
	 * Stores the XML text unescaped and compressed.
	 */
	public void setPropertiesBlob(String propertiesBlob) throws IOException {
		this.propertiesBlob = BlobHelper.compressBytes(XMLUtil.unescapeXml(propertiesBlob, false));
	}

	/**
	 * Returns the decompressed and unescaped properties XML.
	 */
	public String getPropertiesBlobAsString() throws IOException, DataFormatException {
		return XMLUtil.unescapeXml(BlobHelper.extractBytes(propertiesBlob), false);
	}
}
