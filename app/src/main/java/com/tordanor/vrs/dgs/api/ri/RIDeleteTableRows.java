/*
 * Parses and applies a grid rendering instruction that limits which rows show, using a record
 * count. getInstance turns a maximum count and a set of row ids into instruction XML, and
 * setInstructionXML parses that XML into arrRowIds and maxRowsInGroup. processGridInstruction
 * later uses those two fields to edit the grid's detail or group settings, then swaps the
 * regenerated XML back into the component element. Row ids are "D" for detail rows, or "G"
 * followed by a group number and then "H" or "T" for that group's header or trailer.
 */
package com.tordanor.vrs.dgs.api.ri;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.dgs.api.RenderingInstruction;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs3.reportdefinition.biz.data.GridGroup;
import com.tordanor.vrs3.reportdefinition.biz.data.GridSettings;
import com.tordanor.vrs.reportdefinition.util.GridUtility;
import com.tordanor.vrs.reportdefinition.util.SchemaParser;
import com.tordanor.vrs.rg.biz.data.ComponentListData;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

public class RIDeleteTableRows extends RenderingInstruction {

	/**
	 * Rebuilt on every setInstructionXML call, so ids from an earlier instruction never carry
	 * over.
	 */
	private ArrayList arrRowIds;
	/**
	 * Applied alike to every row id in arrRowIds.
	 */
	private int maxRowsInGroup;
	
	private static Log logManager = LogFactory.getLog(RIDeleteTableRows.class);
	/**
	 * SAXBuilder loads this parser class by name when it builds, so the class must be on the
	 * classpath.
	 */
	private static final String SAX_DRIVER = "org.apache.xerces.parsers."+
	"SAXParser";
	private static final String TARGET="WRS,Grid";
	private static final String HEADING="H";
	private static final String DETAIL="D";
	private static final String GROUP="G";
	private static final String TRAILER="T";
	
	/**
	 * Constructs the object.
	 *
	 * @param     xml the instruction XML.
	 */
	public RIDeleteTableRows(final String xml) throws VermilionFatalException {
		super(xml);
	}

	/**
	 * Gets the instance.
	 *
	 * @param     maxRows the maximum number of rows to show.
	 * @param     rowIds an array of the row identifiers ( i.e. detail, group header, group trailer).
	 * @return the rendering instruction
	 */
	public static RIDeleteTableRows getInstance(final int maxRows, final String[] rowIds) throws VermilionNonFatalException, VermilionFatalException {
		StringBuilder sbXML = new StringBuilder();
		// Example: maxRows 5 with rowIds {"D", "G2T"} gives <deltabrows
		// maxrows="5"><row>D</row><row>G2T</row></deltabrows> before wrapping; ids are inserted as
		// given, so they must already be valid XML text.
		sbXML.append("<deltabrows maxrows=\"" + Integer.toString(maxRows) + "\">");
		for (int i = 0 ; i < rowIds.length ; i++) {
			sbXML.append("<row>" + rowIds[i] + "</row>");
		}
		sbXML.append("</deltabrows>");
		sbXML = RenderingInstruction.wrapInstructionXML(sbXML, "Deltabrow",TARGET);
		RIDeleteTableRows riDelTabRows = new RIDeleteTableRows(sbXML.toString());
		return riDelTabRows;	
	}
	
	/**
	 * Sets the instruction XML.
	 *
	 * @param     xml the instruction XML.
	 */
	@Override
	public void setInstructionXML(final String xml) throws VermilionFatalException {
		super.setInstructionXML(xml);
		logManager.info("Rendering Instruction set to :" + xml);
		
		try {
			SAXBuilder builder = new SAXBuilder(SAX_DRIVER);
			// do not resolve external entities or DTDs
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			StringReader reader = new StringReader(xml);
			InputSource objInputSource = new InputSource(reader);
			// A parse error, a missing deltabrows element or maxrows attribute, or a non-numeric
			// maxrows all end in the catch below as a fatal exception.
			Document document = builder.build(objInputSource);

			//only the first deltabrows element is read
			Element delTabRowsEle = document.getRootElement().getChild("deltabrows"); 
			// The list is replaced before maxrows is parsed, so if that parse fails the earlier
			// row ids are already gone.
			arrRowIds = new ArrayList();
			maxRowsInGroup = Integer.parseInt(delTabRowsEle.getAttribute("maxrows").getValue());
			List liRow = delTabRowsEle.getChildren("row");
			Element rowEle;
			for ( int iRow = 0 ; iRow < liRow.size() ; iRow++ ) {
				rowEle = (Element)liRow.get(iRow);
				// getText is not trimmed, so " D" would not match DETAIL later and would be logged
				// as unrecognised.
				arrRowIds.add(rowEle.getText());
			}			
			
		} catch (Exception e) {
			logManager.error("Exception in setInstructionXML of RIDeleteTableRows :" + e, e);
			throw new VermilionFatalException("Exception in setInstructionXML of RIDeleteTableRows :" + e, 0);
		}
	}

	/**
	 * Process the rendering instruction. Called by the renderer to process the instruction
	 * @param tid leads to the current PWRS Core Session
	 * @param eleCompRoot root element of the parent of the component for which the instruction applies
	 * @param compListData instance of the ComponentListData class or one of its subclasses.
	 */
	 @Override
	 public void processInstruction(final int tid, Element eleCompRoot,ComponentListData compListData) throws VermilionFatalException {
	 	// A missing ComDt or Type child throws here, outside the try in processGridInstruction.
	 	String compType = eleCompRoot.getChild("ComDt").getChild("Type").getText();
	 	if ( compType.equals("Grid")) {
	 		processGridInstruction(tid,eleCompRoot);
	 	}
		
	 }
	 
 	/**
	 * processes a rendering instruction for grid components
	 * @param tid Transaction id of the current PWRS Core session
	 * @param eleCompRoot the <Component> element of the component to be processed
	 */
	public void processGridInstruction(final int tid, Element eleCompRoot) throws VermilionFatalException { 
		logManager.info("Entered processGridInstruction (RIDeleteTableRows).");
		try {
			boolean gridUpdated = false;
			// The Style element is serialised and parsed again into a GridComponent so that its
			// settings can be edited through typed setters.
			Element styleElement = eleCompRoot.getChild("Style");
			XMLOutputter xmlOutput = new XMLOutputter();
			String gridXML = xmlOutput.outputString(styleElement);
			GridComponent gridComponent = GridUtility.parseGridComponentXML(tid, gridXML);
			int groupCount = gridComponent.getGroupCount();
			Iterator iterator = arrRowIds.iterator();
			while(iterator.hasNext()) {
			    String rowIdentifier = (String) iterator.next();
			    logManager.info("Processing rendering instruction " + rowIdentifier);
			    if ( rowIdentifier.equals(DETAIL) ) {
			    	//apply to detail rows
			    	GridSettings gridSettings = gridComponent.getGridSettings();
			   		// A repeated "D" sets the same values again and changes nothing further.
			   		gridSettings.setGridShowDataFlag("When more than");
			   		gridSettings.setGridShowDataRecords(maxRowsInGroup);
			   		gridComponent.setGridSettings(gridSettings);
			   		gridUpdated = true;
				} else if ( rowIdentifier.startsWith(GROUP) && 
						( rowIdentifier.endsWith(HEADING) || rowIdentifier.endsWith(TRAILER) ) ) {
					//group header or trailer instruction
					String groupNumberString = rowIdentifier.substring(1, rowIdentifier.length()-1);
					// Example: "G12H" yields "12", meaning group 12's header; "GH" yields "" and
					// "GXT" yields "X", and both fail parseInt and go to the catch below.
					try {
						//do this in case groupNumberString contains invalid number e.g. 'X'
						int groupNumber = Integer.parseInt(groupNumberString);
						// Only numbers above groupCount are rejected here; that id is skipped and
						// the loop goes on to the next.
						if ( groupNumber > groupCount ) {
							logManager.warn("Invalid group " + groupNumber + " specified for rendering instruction. Group count is " + groupCount + ".");
							continue;
						}
						GridGroup gridGroup = gridComponent.getGridGroup(groupNumber);
						// A header id sets the group-header condition; any other id reaching here
						// ends with "T" and sets the group-totals condition.
						if ( rowIdentifier.endsWith(HEADING) ) {
					    	gridGroup.setShowGroupHeadersCondition("When more than");
					    	gridGroup.setShowGroupHeadersRecordCount(maxRowsInGroup);
					    	gridUpdated = true;
						} else {
					    	gridGroup.setShowGroupTotalsCondition("When more than");
							gridGroup.setShowGroupTotalsRecordCount(maxRowsInGroup);
							gridUpdated = true;
						}
						// The group is written back by number so the edit reaches gridComponent
						// whether or not getGridGroup handed out a shared object.
						gridComponent.setGridGroup(groupNumber,gridGroup);
					} catch (Exception e) {
						// Also catches failures inside getGridGroup or setGridGroup, which are
						// reported as an invalid row id instead of ending the instruction.
						logManager.warn("Invalid row id " + rowIdentifier + " specified for rendering instruction.");
						continue;
					}
				} else {
					// Unrecognised ids never set gridUpdated.
					logManager.warn("Unrecognised row id " + rowIdentifier + " specified for rendering instruction.");
				}
			}
			//only update grid XML if the grid has changed
			if ( gridUpdated ) {
				logManager.debug("Updating Grid XML.");
				SchemaParser schemaParser = new SchemaParser(tid);
				Document newGridDoc = schemaParser.getXmlDocument(gridComponent.getXML(false).toString());
				// The content is cloned because, in JDOM, content still attached to newGridDoc
				// cannot be added under another parent.
				Collection content = newGridDoc.cloneContent();
				Element parent = styleElement.getParentElement();
				// Removes the first Style child; the new content is appended after the remaining
				// children, so its place among the siblings can change.
				parent.removeChild("Style");
				parent.addContent(content);
			}
		} catch (Exception exception) {
	        String errorMsg = "Exception in processInstruction of RIDeleteTableRows:" + exception.getMessage();
					exception.printStackTrace();
	        logManager.error(errorMsg);
	        // Only the exception message reaches the thrown exception; the stack trace goes to
	        // standard error.
	        throw new VermilionFatalException(errorMsg, 0);
		}
		logManager.info("Exiting processGridInstruction (RIDeleteTableRows).");
	}

	private void outputGridProperties(GridComponent gridComponent) {
		try {
			System.out.println("groupCount = "+ gridComponent.getGroupCount() + " rowCount = " + gridComponent.getRowCount());
			GridSettings gridSettings = gridComponent.getGridSettings();
			if ( gridSettings != null ) {
				System.out.println("GridShowData = " + gridSettings.getGridShowDataFlag() + " " +
						gridSettings.getGridShowDataRecords());
			}
			Iterator iterator = gridComponent.getGridGroups().iterator();
			while(iterator.hasNext()) {
			    GridGroup gridGroup = (GridGroup) iterator.next();
				System.out.println("Group Level = " + gridGroup.getGroupLevel() + " groupHeadersCondition = " + gridGroup.getShowGroupHeadersCondition() + " " + gridGroup.getShowGroupHeadersRecordCount() +
				" groupTotalsCondition = " + gridGroup.getShowGroupTotalsCondition() + " " + gridGroup.getShowGroupTotalsRecordCount());	
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
}
