/*
 * Rewrites DST instance XML held as strings, using JDOM and XPath over /DSTInstance/DST/Rw rows
 * that are ordered by their numeric sq attribute. addDefaultRows renumbers the existing rows' ids,
 * appends sorted copies of a second document's rows after the highest sq in steps of 10, and
 * records maxRowCount. updateOrderingAndChangeDSTTypeToInternal sets every DST's typ to 3 and
 * rewrites sq to 10, 20, 30 and so on, following the current sq order. Both parse with a
 * SchemaParser built from the tenancy id and return the serialized document starting at its
 * <DSTInstance> tag.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.reportdefinition.util.SchemaParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

public class MaintainDataHelper {

	private static final int DEFAULT_ORDER_INCREMENT = 10;
	private Log logManager = LogFactory.getLog(getClass().getName());
	private int tid;

	public MaintainDataHelper(int tid) {
		this.tid = tid;
	}

	/**
	 * Every data row must carry a numeric sq; a missing or non-numeric value makes parseInt throw
	 * NumberFormatException. The data document must also contain /DSTInstance/DST, since that
	 * element receives the new rows and the maxRowCount attribute. Example: data rows with sq 10,
	 * 30, 20 get ids 1 to 3 and maxSeq 30. Two default rows, once sorted by sq, get sq 40 and 50
	 * and ids 4 and 5, and maxRowCount becomes 6, one past the last id.
	 */
	public String addDefaultRows(String dataXml, String defaultXml)
			throws JDOMException, IOException {

		logManager.debug("Entered addDefaultRows");
		SchemaParser xmlParser = new SchemaParser(this.tid);
		Document dataXMLDoc = xmlParser.getXmlDocument(dataXml);
		Document defaultXMLDoc = xmlParser.getXmlDocument(defaultXml);

		XPath savedPath = XPath.newInstance("/DSTInstance/DST/Rw");
		List rowElements = savedPath.selectNodes(dataXMLDoc);
		Iterator rowIterator = rowElements.iterator();

		// Extracting Max Seq no
		int maxSeq = 0;
		int rowNo = 1;
		while (rowIterator.hasNext()) {
			Element dataRowElement = (Element) rowIterator.next();
			String seqStr = dataRowElement.getAttributeValue("sq");
			int seqNo = Integer.parseInt(seqStr);
			if (seqNo > maxSeq) {
				maxSeq = seqNo;
			}

			// Re-evaluate Id.
			dataRowElement.setAttribute("id", Integer.toString(rowNo));
			rowNo++;
		}// while ends
		logManager.debug("maxSeq=" + maxSeq);
		// maxSeq obtained

		// Get the DST Element
		savedPath = XPath.newInstance("/DSTInstance/DST");
		Element dstElement = (Element) savedPath.selectSingleNode(dataXMLDoc);

		// Add Default Rows.
		XPath defPath = XPath.newInstance("/DSTInstance/DST/Rw");
		rowElements = defPath.selectNodes(defaultXMLDoc);
		rowIterator = rowElements.iterator();
		ArrayList rowList = new ArrayList();
		while (rowIterator.hasNext()) {
			Element defaultRowElement = (Element) rowIterator.next();
			// Cloning is required because JDOM refuses to add an element that already has a
			// parent; it also leaves the default document unchanged.
			Element newElement = (Element) defaultRowElement.clone();
			rowList.add(newElement);
		}

		// Sort
		Collections.sort(rowList, new DataRowComparator());
		rowIterator = rowList.iterator();

		// Increment maxSeq
		int newSeqNo = maxSeq + DEFAULT_ORDER_INCREMENT;
		int newRowCount = 0;
		while (rowIterator.hasNext()) {
			Element newElement = (Element) rowIterator.next();

			// Re-calc the Sequence No
			newElement.setAttribute("sq", Integer.toString(newSeqNo));
			newElement.setAttribute("id", Integer.toString(rowNo));
			rowNo++;
			dstElement.addContent(newElement);
			// Increment the Sequence number with a value of
			// DEFAULT_ORDER_INCREMENT
			newSeqNo += DEFAULT_ORDER_INCREMENT;
		}

		dstElement.setAttribute("maxRowCount", Integer.toString(rowNo));

		XMLOutputter DataXMLOutput = new XMLOutputter();
		String xMLOutput = DataXMLOutput.outputString(dataXMLDoc);
		if (xMLOutput != null) {
			// Trimming to the root tag drops the XML declaration that XMLOutputter writes; if the
			// root tag carries attributes the match fails and the whole output is returned.
			int dstStart = xMLOutput.indexOf("<DSTInstance>");
			if (dstStart >= 0) {
				xMLOutput = xMLOutput.substring(dstStart);
			}

		}
		logManager.debug("Exiting addDefaultRows");
		return xMLOutput;
	}// method ends

	public String updateOrderingAndChangeDSTTypeToInternal(String dataXml)
			throws JDOMException, IOException {

		logManager
				.debug("Entered updateOrderingAndChangeDSTTypeToInternal");
		SchemaParser xmlParser = new SchemaParser(this.tid);
		Document dataXMLDoc = xmlParser.getXmlDocument(dataXml);

		// Convert the Instance type to Internal Instance.
		XPath filtDSTPath = XPath.newInstance("/DSTInstance/DST");
		List filtDSTElements = filtDSTPath.selectNodes(dataXMLDoc);
		Iterator filtDSTIterator = filtDSTElements.iterator();
		while (filtDSTIterator.hasNext()) {
			Element filtDSTElement = (Element) filtDSTIterator.next();
			filtDSTElement.setAttribute("typ", Integer.toString(3));
		}

		// Update Ordering
		XPath defPath = XPath.newInstance("/DSTInstance/DST/Rw");
		List rowElements = defPath.selectNodes(dataXMLDoc);
		Iterator rowIterator = rowElements.iterator();
		// Sorting works on clones, so the document's row order is left unchanged; only the sq
		// values change, matched back to the rows by id.
		ArrayList rowList = new ArrayList();
		while (rowIterator.hasNext()) {
			Element defaultRowElement = (Element) rowIterator.next();
			Element newElement = (Element) defaultRowElement.clone();
			rowList.add(newElement);
		}

		// Sort
		Collections.sort(rowList, new DataRowComparator());

		// Start new sequence numbers
		int newSeqNo = DEFAULT_ORDER_INCREMENT;
		HashMap rowIdToSeqNoMap = new HashMap();
		rowIterator = rowList.iterator();
		// Map the row Ids to order they are currently in
		while (rowIterator.hasNext()) {

			Element rowElement = (Element) rowIterator.next();

			// Get the Row Id
			String rowId = rowElement.getAttributeValue("id");
			// Example: rows id 1 sq 50, id 2 sq 5 and id 3 sq 20 sort to 2, 3, 1 and map to 10,
			// 20, 30. Rows that share an id all receive the value mapped last for that id.
			rowIdToSeqNoMap.put(rowId, Integer.toString(newSeqNo));
			newSeqNo += DEFAULT_ORDER_INCREMENT;
		}

		// Now update the order no
		rowElements = defPath.selectNodes(dataXMLDoc);
		rowIterator = rowElements.iterator();
		while (rowIterator.hasNext()) {

			Element rowElement = (Element) rowIterator.next();

			// Get the Row Id
			String rowId = rowElement.getAttributeValue("id");

			// Get the corresponding Row Seq No.
			String rowSeqNo = (String) rowIdToSeqNoMap.get(rowId);

			// If found, set the row Seq no with this one
			if (rowSeqNo != null) {
				rowElement.setAttribute("sq", rowSeqNo);
			}

		}// while

		XMLOutputter DataXMLOutput = new XMLOutputter();
		String xMLOutput = DataXMLOutput.outputString(dataXMLDoc);
		if (xMLOutput != null) {
			int dstStart = xMLOutput.indexOf("<DSTInstance>");
			if (dstStart >= 0) {
				xMLOutput = xMLOutput.substring(dstStart);
			}

		}

		logManager
				.debug("Exiting updateOrderingAndChangeDSTTypeToInternal");

		return xMLOutput;

	}// method ends

	/**
	 * Orders rows by numeric sq. A null or non-Element argument counts as equal, and because
	 * Collections.sort is stable, equal rows keep their document order. A missing or non-numeric
	 * sq throws NumberFormatException from the Integer constructor.
	 */
	public class DataRowComparator implements Comparator {
		@Override
		public int compare(Object row1, Object row2) {
			int returnValue = 0;

			if ((row1 != null) && (row2 != null) && (row1 instanceof Element)
					&& (row2 instanceof Element)) {

				Integer seq1 = new Integer(((Element) row1)
						.getAttributeValue("sq"));
				Integer seq2 = new Integer(((Element) row2)
						.getAttributeValue("sq"));
				returnValue = seq1.compareTo(seq2);

			}// if
			return returnValue;
		}// method ends
	} // Inner class ends

}
