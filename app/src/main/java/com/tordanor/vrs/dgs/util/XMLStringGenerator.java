/*
 * Serializes a data set instance into an XML string under a DSTInstance root. The two-argument
 * generator writes one DST element that holds every row in sorted key order, with each row's
 * fields as CDATA-wrapped Fd elements. filterGenerator instead splits the rows into a master DST,
 * which holds only header rows and no fields, and a detail DST, which holds the remaining rows
 * with their fields. Both then append the warnings, cautions, rendering instructions and output
 * status sections from the public helper methods in that fixed order. Both store the finished
 * string on the instance with setXML and return it through getXML. Any exception is logged and
 * rethrown as VermilionFatalException with code 10.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.api.CautionMessage;
import com.tordanor.vrs.dgs.api.RenderingInstruction;
import com.tordanor.vrs.dgs.api.WarningMessage;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSRowProperty;
import com.tordanor.vrs.dgs.biz.data.OutputFieldData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds the XML string of a data set instance.
 */
public class XMLStringGenerator {
    // Initialize the logger
	private static Log logManager = LogFactory.getLog(XMLStringGenerator.class);
    // Constructors
    /**
     * default constructor
     */
    public XMLStringGenerator() {
    }
	/**
	 * Delegates with _updSeqNumFlag set to true. Each row's non-zero overridden sequence number is
	 * therefore written as sq and also copied into that row's own sequence number.
	 */
	public String generator(DSInstanceListData _dsInstLD)	throws VermilionNonFatalException, VermilionFatalException {
		return generator(_dsInstLD, true);
	}
    /** 
     * Generates the XML of a data set instance
     *
     * @param _dsInstLD DSInstanceListData object
     * @param _updSeqNumFlag whether an overridden sequence number replaces the row's sequence number
     * @return String XML generated
     * @throws VermilionNonFatalException, VermilionFatalException
     * 
     */
	public String generator(DSInstanceListData _dsInstLD, boolean _updSeqNumFlag)
			throws VermilionNonFatalException, VermilionFatalException {
		// Any Exception raised inside this block is caught below and converted to a fatal
		// exception. This includes a failed cast or a checked exception from the section helpers.
		try {
			StringBuilder sbXML = new StringBuilder();
			DSRowProperty rowData = null;
			HashMap dataRowValuesMap = _dsInstLD.getDataRowValues();
			ViewCompListData rowFieldValuesLD = null;
			ViewCompData rowFieldData = null;
			OutputFieldData fieldInfo = null;
			// The template type is read once here. It decides below whether fields of type 17 are
			// dropped from every row.
			int iLoopCondition = 0, iRow = 0, iDSType = _dsInstLD.getDSTType();
			sbXML.append("<DSTInstance>");
			// Data Set Template
			sbXML.append("<DST instId=\"");
			// Unlike the master DST in filterGenerator, this DST also carries maxRowCount.
			sbXML.append(_dsInstLD.getDSInstanceID());
			sbXML.append("\" typ=\"");
			sbXML.append(_dsInstLD.getDSTType());
			sbXML.append("\" maxRowCount=\"");
			sbXML.append(_dsInstLD.getMaxRowCount());
			sbXML.append("\"> ");
			// Preparing the SET of row values to iterate for getting each row
			TreeSet dataRowValuesSet = new TreeSet(dataRowValuesMap.keySet());
			// get iterator for the set and iterate
			Iterator itrDataRowValues = dataRowValuesSet.iterator();
			// Rows are visited in the TreeSet's natural ordering of DSRowProperty. The map keys
			// must therefore be Comparable, or the TreeSet constructor throws a ClassCastException
			// that becomes a fatal exception. An empty map produces a DST with no Rw elements.
			while (itrDataRowValues.hasNext()) {
				rowData = (DSRowProperty) itrDataRowValues.next();
				sbXML.append("<Rw");
				sbXML.append(" id=\"");
				sbXML.append(rowData.getCompId());
				// The uniqueRowId attribute is written only when the value is non-zero, so a row
				// whose id is 0 has no such attribute.
				if (rowData.getUniqueRowId() != 0) {
					sbXML.append("\" uniqueRowId=\"");
					sbXML.append(rowData.getUniqueRowId());
				}
				sbXML.append("\" sq=\"");
				// An overridden sequence number replaces the row's own when updating is requested
				if ((rowData.getOverridenSeqNum() != 0) && (_updSeqNumFlag))
				{
					// This changes the row object held by the instance, not just the output. For
					// example, a row with seqNum 5 and override 2 is written as sq="2", and its
					// seqNum becomes 2 for any later reader, including a later call with the flag
					// false.
					rowData.setSeqNum(rowData.getOverridenSeqNum());
					sbXML.append(rowData.getOverridenSeqNum());
				} else
					sbXML.append(rowData.getSeqNum());
				// The override is always written, even when it is 0.
				sbXML.append("\" overRidSeq=\"");
				sbXML.append(rowData.getOverridenSeqNum());
				sbXML.append("\" order=\"");
				// order does not depend on the flag. With the flag false, seqNum 5 and override 2
				// give sq="5" overRidSeq="2" order="2". With override 0, order equals seqNum.
				if (rowData.getOverridenSeqNum() == 0) {
					sbXML.append(rowData.getSeqNum());
				} else {
					sbXML.append(rowData.getOverridenSeqNum());
				}
				sbXML.append("\" isInc=\"");
				// Booleans are written as 1 or 0, not true or false.
				if (rowData.isInclude()) {
					sbXML.append(1);
				} else {
					sbXML.append(0);
				}
				sbXML.append("\" chkBoxType=\"");
				sbXML.append(rowData.getIncludeType());
				sbXML.append("\" isMaster=\"");
				if (!rowData.checkMaster()) {
					sbXML.append(0);
				} else {
					sbXML.append(1);
				}
				sbXML.append("\">");
				// A row with no field list gets an empty Rw element rather than being skipped.
				rowFieldValuesLD = _dsInstLD.getFieldValuesOf(rowData);
				if (rowFieldValuesLD != null) {
					iLoopCondition = rowFieldValuesLD.getSize();
					// iLoopCondition holds the size so that it is read only once
					if (iDSType != 4) {
						// every field is written
						for (iRow = 0; iRow < iLoopCondition; iRow++) {
							// Every component must be an OutputFieldData, or the cast fails and
							// the whole generation ends in a fatal exception.
							rowFieldData = rowFieldValuesLD.getCompAt(iRow);
							fieldInfo = (OutputFieldData) rowFieldData;
							sbXML.append("<Fd");
							sbXML.append(" id=\"");
							sbXML.append(fieldInfo.getCompId());
							sbXML.append("\" typ=\"");
							sbXML.append(fieldInfo.getType());
							sbXML.append("\">");
							sbXML.append("<![CDATA[");
							// A null value produces an empty CDATA section. Other values are
							// inserted with any CDATA end sequence split across sections.
							if (fieldInfo.getValue() != null) {
								sbXML.append(cdataSafe(fieldInfo.getValue()));
							}
							sbXML.append("]]>");
							sbXML.append("</Fd>");
						}
					} else {
						// template type 4 skips fields of type 17
						for (iRow = 0; iRow < iLoopCondition; iRow++) {
							rowFieldData = rowFieldValuesLD.getCompAt(iRow);
							fieldInfo = (OutputFieldData) rowFieldData;
							// Only the Fd element is dropped for type 17. The enclosing Rw element
							// is still written, and it may end up with no fields.
							if (fieldInfo.getType() != 17) {
								sbXML.append("<Fd");
								sbXML.append(" id=\"");
								sbXML.append(fieldInfo.getCompId());
								sbXML.append("\" typ=\"");
								sbXML.append(fieldInfo.getType());
								sbXML.append("\">");
								sbXML.append("<![CDATA[");
								if (fieldInfo.getValue() != null) {
									sbXML.append(cdataSafe(fieldInfo.getValue()));
								}
								sbXML.append("]]>");
								sbXML.append("</Fd>");
							}
						}
					}
				}
				sbXML.append(" </Rw> ");
			}
			sbXML.append(" </DST> ");
			// These four sections follow the closing DST in a fixed order. Each one is always
			// present, even when empty.
			sbXML.append(getWarningsXML(_dsInstLD));
			sbXML.append(getCautionsXML(_dsInstLD));
			sbXML.append(getRenderingInstructionsXML(_dsInstLD));
			sbXML.append(getReasonCodeXML(_dsInstLD));
			sbXML.append(" </DSTInstance> ");
			// The XML is stored on the instance first. The value returned is whatever the
			// instance's getXML then gives back.
			_dsInstLD.setXML(sbXML.toString());
			return _dsInstLD.getXML();
		} catch (Exception e) {
			// Only the exception message is logged and passed on, not the original exception, and
			// the error code is always 10.
			logManager.error("Error while generating a XML. Error Message "
					+ e.getMessage());
			throw new VermilionFatalException(
					"generating a XML. Error Message " + e.getMessage(),
					10);
		}
	}
    /** 
     * Generates XML with the master rows in one DST and the other rows with their fields in a second DST.
     *
     * @param instanceInfo DSInstanceListData object
     * @return String XML generated
     * @throws VermilionNonFatalException, VermilionFatalException
     */
    public String filterGenerator(DSInstanceListData instanceInfo) throws VermilionNonFatalException, VermilionFatalException {
        try {
            StringBuilder sbXML =new StringBuilder();
            HashMap hmpRowProperty = new HashMap();
            TreeMap hmpFieldValue = new TreeMap();
            Iterator itrRows = null;
            DSRowProperty rowInfo = null;
            ViewCompListData rowFieldValuesLD = null;
            ViewCompData rowFieldData = null;
            OutputFieldData fieldInfo = null;
            Map.Entry  meRowProperty = null;
            Set setOfRowProperty = null;
            int iLoopCondition = 0, iRow = 0;

            // The TreeMap created above is replaced here. The returned map is keyed by
            // DSRowProperty and is walked twice, once per DST, in the same key order both times.
            hmpFieldValue = instanceInfo.getOrderedDataRowValues();

            sbXML.append("<DSTInstance>");

            // Master template XML
            sbXML.append("<DST instId=\"");
            // The master DST takes the master instance id and a fixed typ of 3, and carries no
            // maxRowCount.
            sbXML.append(instanceInfo.getMasterInstanceID());
            sbXML.append("\" typ=\"");
            sbXML.append(3);
            sbXML.append("\">");

            // Adding only Header rows
            setOfRowProperty = hmpFieldValue.entrySet();
            itrRows = setOfRowProperty.iterator();
            while (itrRows.hasNext()) {
                meRowProperty = (Map.Entry) itrRows.next();
                rowInfo = (DSRowProperty) meRowProperty.getKey();
                // Only master rows go in this DST. They carry no uniqueRowId and no fields. Their
                // sq is always the row's own seqNum, because this method never applies or stores
                // the override.
                if (rowInfo.checkMaster()) {
            // Setting Row Info
                    sbXML.append("<Rw");
                    sbXML.append(" id=\"");
                    sbXML.append(rowInfo.getCompId());
                    sbXML.append("\" sq=\"");
                    sbXML.append(rowInfo.getSeqNum());
                    sbXML.append("\" overRidSeq=\"");
                    sbXML.append(rowInfo.getOverridenSeqNum());
                    sbXML.append("\" order=\"");
                    if (rowInfo.getOverridenSeqNum() == 0) {
                        sbXML.append(rowInfo.getSeqNum());
                    } else {
                        sbXML.append(rowInfo.getOverridenSeqNum());
                    }
                    sbXML.append("\" isInc=\"");
                    if (rowInfo.isInclude()) {
                        sbXML.append(1);
                    } else {
                        sbXML.append(0);
                    }
                    sbXML.append("\" chkBoxType=\"");
                    sbXML.append(rowInfo.getIncludeType());
                    sbXML.append("\" isMaster=\"");
                    // The value is written as a constant 1 because the check above already admits
                    // only master rows.
                    sbXML.append(1);
                    sbXML.append("\" >");
                    sbXML.append(" </Rw> ");
                }
            }

            sbXML.append(" </DST> ");
            
            // Detail Template

            sbXML.append("<DST instId=\"");
            // The detail DST uses the instance's own id and template type.
            sbXML.append(instanceInfo.getDSInstanceID());
            sbXML.append("\" typ=\"");
            sbXML.append(instanceInfo.getDSTType());
            sbXML.append("\"> ");

            // Adding only detail rows
            setOfRowProperty = hmpFieldValue.entrySet();
            // A second pass over the same entries picks out the rows the first pass skipped. Every
            // row therefore appears in exactly one of the two DSTs.
            itrRows = setOfRowProperty.iterator();
            while (itrRows.hasNext()) {
                meRowProperty = (Map.Entry) itrRows.next();
                rowInfo = (DSRowProperty) meRowProperty.getKey();
                // Non-master rows only. Unlike generator, this pass does not drop type-17 fields
                // for template type 4.
                if (!rowInfo.checkMaster()) {
            // Setting Row Info
                    sbXML.append("<Rw");
                    sbXML.append(" id=\"");
                    sbXML.append(rowInfo.getCompId());
                    sbXML.append("\" sq=\"");
                    sbXML.append(rowInfo.getSeqNum());
                    sbXML.append("\" overRidSeq=\"");
                    sbXML.append(rowInfo.getOverridenSeqNum());
                    sbXML.append("\" order=\"");
                    if (rowInfo.getOverridenSeqNum() == 0) {
                        sbXML.append(rowInfo.getSeqNum());
                    } else {
                        sbXML.append(rowInfo.getOverridenSeqNum());
                    }
                    sbXML.append("\" isInc=\"");
                    if (rowInfo.isInclude()) {
                        sbXML.append(1);
                    } else {
                        sbXML.append(0);
                    }
                    sbXML.append("\" chkBoxType=\"");
                    sbXML.append(rowInfo.getIncludeType());
                    sbXML.append("\" isMaster=\"");
                    sbXML.append(0);
                    sbXML.append("\" >");
            // Getting fields info
                    rowFieldValuesLD = instanceInfo.getFieldValuesOf(rowInfo);
                    if (rowFieldValuesLD != null) {
                        iLoopCondition = rowFieldValuesLD.getSize();
                        for (iRow = 0; iRow < iLoopCondition; iRow ++) {
                            rowFieldData = rowFieldValuesLD.getCompAt(iRow);
                            fieldInfo = (OutputFieldData) rowFieldData;
                            sbXML.append("<Fd");
                            sbXML.append(" id=\"");
                            sbXML.append(fieldInfo.getCompId());
                            sbXML.append("\" typ=\"");
                            sbXML.append(fieldInfo.getType());
                            sbXML.append("\">");
                            sbXML.append("<![CDATA[");
                            if (fieldInfo.getValue() != null) {
                                sbXML.append(cdataSafe(fieldInfo.getValue()));
                            }
                            sbXML.append("]]>");
                            sbXML.append("</Fd>");
                        }
                    }
                    sbXML.append(" </Rw> ");
                }
            }

            sbXML.append(" </DST> ");
            // The same trailing sections as in generator follow the detail DST.
            sbXML.append(getWarningsXML(instanceInfo));
            sbXML.append(getCautionsXML(instanceInfo));
            sbXML.append(getRenderingInstructionsXML(instanceInfo));
            sbXML.append(getReasonCodeXML(instanceInfo));
            sbXML.append(" </DSTInstance> ");

            instanceInfo.setXML(sbXML.toString());
            return instanceInfo.getXML();
       } catch (Exception e) {    
            logManager.error("Error while generating a XML. Error Message " + e.getMessage());
            throw new VermilionFatalException("generating a XML. Error Message " + e.getMessage(), 10);
        }
    }
    /*
     * This method returns the warnings that are added to the instance
     */
    public String getWarningsXML(DSInstanceListData instanceInfo) throws VermilionNonFatalException {
        // The warnings wrapper is always written, so a count of 0 yields an empty element.
        // Messages are fetched by index from 0 to count minus 1, so a count of 2 produces two
        // warning children in index order.
        StringBuilder sbXML=new StringBuilder();
        // Add warnings if generated
        sbXML.append("<warnings>");
        int numberOfWarningMessages = instanceInfo.getWarningMessageCount();
        logManager.debug("Adding " + numberOfWarningMessages + " warnings messages to the xml.");

        for (int warningMsgLoop = 0; warningMsgLoop < numberOfWarningMessages; warningMsgLoop++) {
            WarningMessage warningMessage = instanceInfo.getWarningMessage(warningMsgLoop);
            sbXML.append("<warning code=\"");
            // Code, group and behaviour become attributes. The message text becomes the element
            // content without a CDATA wrapper.
            sbXML.append(warningMessage.getMessageCode() + "\"");
            sbXML.append(" group=\"");
            sbXML.append(warningMessage.getMessageGroup() + "\"");
            sbXML.append(" behaviour=\"");
            sbXML.append(warningMessage.getMessageBehaviour() + "\">");
            sbXML.append(escapeText(warningMessage.getMessageText()));
            sbXML.append("</warning>");
        }
        sbXML.append("</warnings>");
        return sbXML.toString();        
    }
    /*
     * This method returns the cautions that are added to the instance
     */
    public String getCautionsXML(DSInstanceListData instanceInfo) throws VermilionNonFatalException {
        // Built the same way as the warnings section, with each caution message's code, group and
        // behaviour as attributes and its text as content.
        StringBuilder sbXML=new StringBuilder();
        // Add cautions if generated
        sbXML.append("<cautions>");
        int numberOfCautionMessages = instanceInfo.getCautionMessageCount();
        logManager.debug("Adding " + numberOfCautionMessages + " caution messages to the xml.");

        for (int cautionMsgLoop = 0; cautionMsgLoop < numberOfCautionMessages; cautionMsgLoop++) {
            CautionMessage cautionMessage = instanceInfo.getCautionMessage(cautionMsgLoop);
            sbXML.append("<caution code=\"");
            sbXML.append(cautionMessage.getMessageCode() + "\"");
            sbXML.append(" group=\"");
            sbXML.append(cautionMessage.getMessageGroup() + "\"");
            sbXML.append(" behaviour=\"");
            sbXML.append(cautionMessage.getMessageBehaviour() + "\">");
            sbXML.append(escapeText(cautionMessage.getMessageText()));
            sbXML.append("</caution>");
        }
        sbXML.append("</cautions>");
        return sbXML.toString();        
    }

    public String getRenderingInstructionsXML(DSInstanceListData instanceInfo) throws VermilionNonFatalException {
        // Each rendering instruction already supplies its own XML through getInstructionXML. This
        // method only concatenates those fragments inside one wrapper element, which is written
        // even when there are no instructions.
        StringBuilder sbXML = new StringBuilder();
        // Add rendering instructions if generated
        sbXML.append("<renderinginstructions>");
        int numberOfInstructions = instanceInfo.getRenderingInstructionCount();
        logManager.debug("Adding " + numberOfInstructions + " rendering instructions to the xml.");
        for (int instructionLoop = 0; instructionLoop < numberOfInstructions; instructionLoop++) {
            RenderingInstruction renderingInstruction = instanceInfo.getRenderingInstruction(instructionLoop);
            sbXML.append(renderingInstruction.getInstructionXML());
        }
        sbXML.append("</renderinginstructions>");
        return sbXML.toString();
    }

    /*
     * This method returns the output status and reason code of the instance
     */

    public String getReasonCodeXML(DSInstanceListData instanceInfo) throws VermilionNonFatalException {
        // Output status and reason code are written as two sibling elements with no common parent.
        // A null reason code becomes an empty reasoncode element instead of the text null.
        StringBuilder sbXML = new StringBuilder();
        // Add output status and reason code
        sbXML.append("<outputstatus>");
        sbXML.append(instanceInfo.getOutputStatus());
        sbXML.append("</outputstatus>");
        sbXML.append("<reasoncode>");
        String reasonCode = instanceInfo.getReasonCode();
        sbXML.append(reasonCode == null ? "" : reasonCode);
        sbXML.append("</reasoncode>");
        return sbXML.toString();
    }

    // The '>' of a CDATA end sequence goes between the sections as text: JDOM joins adjacent
    // CDATA sections into one and refuses one that holds "]]>".
    private static String cdataSafe(Object value) {
        return String.valueOf(value).replace("]]>", "]]]]>&gt;<![CDATA[");
    }

    private static String escapeText(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
