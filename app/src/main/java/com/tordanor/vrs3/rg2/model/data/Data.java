/*
 * The data of one report component: its id, warning and error state, the error and caution
 * messages, the rendering instructions and the component's data set. toXML writes it as one Data
 * element of the report data XML; parsing that element back (the XMLReader constructors) fills
 * the same fields, the Dst, Ent, Collist, Record and Col elements being read into the data set the
 * way ComponentDataContentHandler reads them.
 */
package com.tordanor.vrs3.rg2.model.data;

import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.util.ComponentDataContentHandler;
import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataColumn;
import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataRecord;
import com.tordanor.vrs3.reportdefinition.biz.data.DSTInstanceDataSet;
import com.tordanor.vrs3.reportdefinition.biz.data.DSTInstanceEntity;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;
import com.tordanor.vrs3.rg2.model.data.tags.CollistTags;
import com.tordanor.vrs3.rg2.model.data.tags.DataTags;
import com.tordanor.vrs3.rg2.model.data.tags.DataXMLTags;
import com.tordanor.vrs3.rg2.model.data.tags.DatasourceTags;
import com.tordanor.vrs3.rg2.model.data.tags.EntTags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parsing splits the elements between two handlers: data-set elements are passed to a
 * ComponentDataContentHandler, and every other element goes to the base handler or to the special
 * cases in endElement.
 */
public class Data extends SAXElementHandler {
	private static final long serialVersionUID = 1L;

	/** Elements of the data set, read by the data set handler rather than into fields. */
	private static final Set<String> DATA_SET_ELEMENTS = new HashSet<String>(Arrays.asList(
			DataTags.Dst, DatasourceTags.Ent, DataTags.Collist, DataTags.Record, CollistTags.Col));

	/**
	 * Always written by toXML, even when it is 0. When parsed, text that is not a number gives 0.
	 */
	public long compid;
	public boolean errorFlag;
	public int warnings;
	public boolean dataExists;
	/**
	 * Stays null until the first Caution element is parsed. toXML writes no Caution elements while
	 * it is null.
	 */
	public List<String> Caution;
	/**
	 * Starts as an empty list so that endElement can append without a null check. deepClone copies
	 * null as null.
	 */
	public List<String> Error = new ArrayList<String>();
	@VRSXMLElement(complexType = true)
	public Renderinginstructions Renderinginstructions;
	public DSTInstanceDataSet componentDataSet;

	/**
	 * Only the two parser constructors create this. Data() and Data(long) leave it null, so
	 * characters has to check for it.
	 */
	private transient ComponentDataContentHandler dataSetHandler;

	public Data() {
	}

	public Data(long compid) {
		this.compid = compid;
	}

	public Data(XMLReader parser) {
		super(parser);
		// Built on the same reader, so it is handed the same SAX events that this object forwards
		// to it.
		this.dataSetHandler = new ComponentDataContentHandler(parser);
	}

	public Data(XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
		this.dataSetHandler = new ComponentDataContentHandler(parser);
	}

	public DSTInstanceDataSet getComponentDataSet() {
		return componentDataSet;
	}

	public void setComponentDataSet(DSTInstanceDataSet componentDataSet) {
		this.componentDataSet = componentDataSet;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
		super.startElement(namespaceURI, localName, qName, attr);
		// The base handler still sees the start of a data-set element. The forwarding is an extra
		// step, not a replacement.
		if (DATA_SET_ELEMENTS.contains(localName.trim())) {
			dataSetHandler.startElement(namespaceURI, localName, qName, attr);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		String elementName = localName.trim();
		// Data-set elements skip super.endElement, so the base handler never treats them as fields
		// of this object.
		if (DATA_SET_ELEMENTS.contains(elementName)) {
			dataSetHandler.endElement(namespaceURI, localName, qName);
			if (elementName.equals(DataTags.Dst)) {
				// The data set is taken from the handler when Dst closes.
				componentDataSet = dataSetHandler.getComponentData();
			}
		} else if (elementName.equals(DataTags.compid)) {
			// a long field, which the generic handler does not convert
			compid = VRMUtility.convertToLong(contents.toString().trim(), 0L);
			// super.endElement is bypassed for compid, so the element is marked as parsed here
			// instead.
			elementsParsedSet.add(DataTags.compid);
		} else if (elementName.equals(DataTags.Error)) {
			// Each Error element appends one entry, so repeated and duplicate messages are kept in
			// document order.
			Error.add(contents.toString().trim());
		} else if (elementName.equals(DataTags.Caution)) {
			// Created lazily, so a Data without Caution elements keeps Caution null and writes
			// none back.
			if (Caution == null) {
				Caution = new ArrayList<String>();
			}
			Caution.add(contents.toString().trim());
		} else {
			super.endElement(namespaceURI, localName, qName);
		}
	}

	@Override
	public void characters(char[] buf, int offset, int len) throws SAXException {
		super.characters(buf, offset, len);
		// Text goes both to the base buffer (contents) and to the data-set handler, because either
		// one may own the element being read.
		if (dataSetHandler != null) {
			dataSetHandler.characters(buf, offset, len);
		}
	}

	/**
	 * The order is compid, warnings, errorFlag, dataExists, Renderinginstructions, data set,
	 * Errors, then Cautions. Booleans come out as 1 or 0, so errorFlag true gives 1 inside the
	 * errorFlag element.
	 */
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(XMLUtil.openTag(DataXMLTags.Data));
		sb.append(XMLUtil.createElement(DataTags.compid, compid));
		sb.append(XMLUtil.createElement(DataTags.warnings, warnings));
		sb.append(XMLUtil.createElement(DataTags.errorFlag, errorFlag));
		sb.append(XMLUtil.createElement(DataTags.dataExists, dataExists));
		if (Renderinginstructions != null) {
			sb.append(Renderinginstructions.toXML());
		}
		if (componentDataSet != null) {
			appendDataSetXML(sb, componentDataSet);
		}
		if (Error != null) {
			for (String error : Error) {
				// Messages go into CDATA, so markup characters in them are written as they are
				// rather than escaped.
				sb.append(XMLUtil.createCDATAElement(DataTags.Error, error));
			}
		}
		if (Caution != null) {
			for (String caution : Caution) {
				sb.append(XMLUtil.createCDATAElement(DataTags.Caution, caution));
			}
		}
		sb.append(XMLUtil.closeTag(DataXMLTags.Data));
		return sb.toString();
	}

	/**
	 * Writes the data set in the form ComponentDataContentHandler reads: the Dst element with its
	 * entities, the column list, then one Record per data record.
	 */
	private static void appendDataSetXML(StringBuilder sb, DSTInstanceDataSet dataSet) {
		// Attributes are appended by hand so that null ones are left out. For example, dstId 5,
		// code "C" and a null name give only id="5" and the code attribute.
		sb.append("<").append(DataTags.Dst);
		appendAttribute(sb, "id", String.valueOf(dataSet.getDstId()));
		appendAttribute(sb, DatasourceTags.code, dataSet.getDstCode());
		appendAttribute(sb, DatasourceTags.name, dataSet.getDstName());
		sb.append(">");
		for (DSTInstanceEntity entity : dataSet.getEntities()) {
			sb.append("<").append(DatasourceTags.Ent);
			appendAttribute(sb, "id", String.valueOf(entity.getEntityId()));
			appendAttribute(sb, EntTags.code, entity.getEntityCode());
			appendAttribute(sb, EntTags.name, entity.getEntityName());
			appendAttribute(sb, EntTags.rowId, String.valueOf(entity.getEntityRowId()));
			// A null entity value writes an empty element, because escape returns "".
			sb.append(">").append(escape(entity.getEntityValue())).append(XMLUtil.closeTag(DatasourceTags.Ent));
		}
		sb.append(XMLUtil.closeTag(DataTags.Dst));

		sb.append(XMLUtil.openTag(DataTags.Collist));
		List<String> columnNames = dataSet.getDataColumnNames();
		for (int i = 0; i < columnNames.size(); i++) {
			// Names and types are matched by index i. A null type still writes the datatype
			// attribute, as an empty value.
			sb.append(XMLUtil.openTag(CollistTags.Col, CollistTags.datatype, dataSet.getDataColumnType(i)));
			sb.append(escape(columnNames.get(i))).append(XMLUtil.closeTag(CollistTags.Col));
		}
		sb.append(XMLUtil.closeTag(DataTags.Collist));

		for (ComponentDataRecord record : dataSet.getDataRecords()) {
			sb.append(XMLUtil.openTag(DataTags.Record));
			for (ComponentDataColumn column : record.getDataColumns()) {
				sb.append("<").append(CollistTags.Col);
				// The o attribute is written only when there is an original value. The formatted
				// value is always the element text.
				if (column.getOriginalValue() != null) {
					appendAttribute(sb, CollistTags.o, column.getOriginalValue());
				}
				sb.append(">").append(escape(column.getFormattedValue())).append(XMLUtil.closeTag(CollistTags.Col));
			}
			sb.append(XMLUtil.closeTag(DataTags.Record));
		}
	}

	private static void appendAttribute(StringBuilder sb, String name, String value) {
		if (value != null) {
			sb.append(" ").append(name).append("=\"").append(escape(value)).append("\"");
		}
	}

	private static String escape(String value) {
		// Null becomes "" rather than the text "null".
		return value == null ? "" : StringEscapeUtils.escapeXml(value);
	}

	@Override
	public Data deepClone() {
		// The clone is built without a parser, so it has no data-set handler and cannot be used to
		// parse. Lists are copied into new ArrayLists, and the parts are deep-cloned.
		Data clone = new Data(compid);
		super.deepCloneBase(clone);
		clone.errorFlag = errorFlag;
		clone.warnings = warnings;
		clone.dataExists = dataExists;
		clone.Caution = (Caution != null ? new ArrayList<String>(Caution) : null);
		clone.Error = (Error != null ? new ArrayList<String>(Error) : null);
		clone.Renderinginstructions = (Renderinginstructions != null ? Renderinginstructions.deepClone() : null);
		clone.componentDataSet = (componentDataSet != null ? componentDataSet.deepClone() : null);
		return clone;
	}
}
