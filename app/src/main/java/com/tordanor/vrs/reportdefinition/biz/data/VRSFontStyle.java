/*
 * Holds seven independent on/off text decorations for a font and moves them between three forms.
 * The forms are XML child elements, read by XPath in one constructor and written by appendXML; a
 * list of style names, through getFontStyle and setFontStyle; and a colon-joined string that also
 * drives hashCode. equals compares the seven flags directly, and toString prints the same seven in
 * a fixed order, so equal objects always get equal hash codes. getFontStyleIndexFromList relies on
 * that value equality to keep one shared entry per distinct style in a list and return its 1-based
 * position.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.util.SchemaParser;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * Basically a data structure to implement the Font style associated to VRSFontFace data structure. 
 */
public class VRSFontStyle implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * All seven flags start false in the no-argument constructor, and every one of them takes part
	 * in equals, toString and therefore hashCode, so a new flag has to be added to all three as
	 * well as to both XML methods.
	 */
	private boolean bold;
	private boolean italic;
	private boolean underlined;
	private boolean struckThrough;
	private boolean superScript;
	private boolean subScript;
	private boolean shadowed;
	
	 /**
	 * Constructor for initialising the VRSFontStyle object.
	 * Default values are: bold = false, italic = false, underlined = false, struckThrough = false,
	 * superScript = false, subScript = false, shadowed = false.
	 */

	public VRSFontStyle() {}
	
	public VRSFontStyle(SchemaParser sp, Document docStyleXML, int id) throws IOException, JDOMException, VermilionFatalException {
		String rootPath = "//Style/FntStyls/FntStyl[@id='"+Integer.toString(id)+"']/";
		XPath xpath = XPath.newInstance(rootPath + "FntBold");
		setBold(VRMUtility.convertToBoolean(((Element)xpath.selectSingleNode(docStyleXML)).getText()));
		xpath = XPath.newInstance(rootPath + "FntItl");
		setItalic(VRMUtility.convertToBoolean(((Element)xpath.selectSingleNode(docStyleXML)).getText()));
		xpath = XPath.newInstance(rootPath + "FntUl");
		setUnderlined(VRMUtility.convertToBoolean(((Element)xpath.selectSingleNode(docStyleXML)).getText()));
		xpath = XPath.newInstance(rootPath + "FntStrk");
		setStruckThrough(VRMUtility.convertToBoolean(((Element)xpath.selectSingleNode(docStyleXML)).getText()));
		xpath = XPath.newInstance(rootPath + "FntSup");
		setSuperScript(VRMUtility.convertToBoolean(((Element)xpath.selectSingleNode(docStyleXML)).getText()));
		xpath = XPath.newInstance(rootPath + "FntSub");
		setSubScript(VRMUtility.convertToBoolean(((Element)xpath.selectSingleNode(docStyleXML)).getText()));
		xpath = XPath.newInstance(rootPath + "FntShd");
		setShadowed(VRMUtility.convertToBoolean(((Element)xpath.selectSingleNode(docStyleXML)).getText()));
	}

	/**
	 * Getter for bold.
	 *
	 * @return the bold
	 */
	public boolean getBold() {
		return bold;
	}

	/**
	 * Getter for italic.
	 *
	 * @return the italic
	 */
	public boolean getItalic() {
		return italic;
	}


	/**
	 * Getter for shadowed.
	 *
	 * @return the shadowed
	 */
	public boolean getShadowed() {
		return shadowed;
	}

	/**
	 * Getter for struckThrough.
	 *
	 * @return the struckThrough
	 */
	public boolean getStruckThrough() {
		return struckThrough;
	}

	/**
	 * Getter for subScript.
	 *
	 * @return the subScript
	 */
	public boolean getSubScript() {
		return subScript;
	}

	/**
	 * Getter for superScript.
	 *
	 * @return the superScript
	 */
	public boolean getSuperScript() {
		return superScript;
	}

	/**
	 * Getter for underlined.
	 *
	 * @return the underlined
	 */
	public boolean getUnderlined() {
		return underlined;
	}

	/**
	 * Setter for bold.
	 *
	 * @param inBold the bold to set
	 */
	public void setBold(boolean inBold) {
		bold = inBold;
	}

	/**
	 * Setter for italic.
	 *
	 * @param inItalic the italic to set
	 */
	public void setItalic(boolean inItalic) {
		italic = inItalic;
	}


	/**
	 * Setter for shadowed.
	 *
	 * @param inShadowed the shadowed to set
	 */
	public void setShadowed(boolean inShadowed) {
		shadowed = inShadowed;
	}

	/**
	 * Setter for struckThrough.
	 *
	 * @param inStruckThrough the struckThrough to set
	 */
	public void setStruckThrough(boolean inStruckThrough) {
		struckThrough = inStruckThrough;
	}

	/**
	 * Setter for subScript.
	 *
	 * @param inSubScript the subScript to set
	 */
	public void setSubScript(boolean inSubScript) {
		subScript = inSubScript;
	}

	/**
	 * Setter for superScript.
	 *
	 * @param inSuperScript the superScript to set
	 */
	public void setSuperScript(boolean inSuperScript) {
		superScript = inSuperScript;
	}

	/**
	 * Setter for underlined.
	 *
	 * @param inUnderlined the underlined to set
	 */
	public void setUnderlined(boolean inUnderlined) {
		underlined = inUnderlined;
	}

     /**
      * Getter for font style.
      *
      * @return alFontStyle Simple list of font style
      */
	public List<String> getFontStyle() {
		// Names are added in a fixed order, e.g. bold and shadowed set give ["Bold", "Shadow"];
		// with no flag set the result is an empty list, never null.
		ArrayList<String> alFontStyle = new ArrayList<String>();

		if (bold) {
			alFontStyle.add("Bold");
		}
		if (italic) {
			alFontStyle.add("Italic");
		}
		if (underlined) {
			alFontStyle.add("Underline");
		}
		if (struckThrough) {
			alFontStyle.add("Strike");
		}
		if (superScript) {
			alFontStyle.add("Superscript");
		}
		if (subScript) {
			alFontStyle.add("Subscript");
		}
		if (shadowed) {
			alFontStyle.add("Shadow");
		}

		// The list is read-only for callers; style changes go through setFontStyle, which accepts
		// exactly these names, so setFontStyle(getFontStyle()) restores the same flags.
		return Collections.unmodifiableList(alFontStyle);
	}

	/**
	 * Setter for font style based on the input list.
	 *
	 * @param inFontStyle the fontStyle to set
	 */
    public void setFontStyle(List<String> inFontStyle) {
    	// Clearing every flag first makes the call a full replacement: a null or empty list leaves
    	// all seven false, and a flag missing from the list is turned off rather than kept.
    	bold = false;
    	italic = false;
    	underlined = false;
    	struckThrough = false;
    	superScript = false;
    	subScript = false;
    	shadowed = false;
		
		if (inFontStyle != null) {
			Iterator<String> iterIswFontStyle = inFontStyle.iterator();
			while (iterIswFontStyle.hasNext()) {

				String strTmpStyle = iterIswFontStyle.next();

				// Matching is exact and case-sensitive, unknown names are skipped, a repeated name
				// just sets the same flag again, and a null element throws a NullPointerException
				// from equals.
				if (strTmpStyle.equals("Bold")) {
					bold = true;
				} else if (strTmpStyle.equals("Italic")) {
					italic = true;
				} else if (strTmpStyle.equals("Underline")) {
					underlined = true;
				} else if (strTmpStyle.equals("Strike")) {
					struckThrough = true;
				} else if (strTmpStyle.equals("Superscript")) {
					superScript = true;
				} else if (strTmpStyle.equals("Subscript")) {
					subScript = true;
				} else if (strTmpStyle.equals("Shadow")) {
					shadowed = true;
				}
			}
		}
	}
    
    @Override
    public boolean equals(Object oThat) {
		if (this == oThat){
			return true;
		}
		if (!(oThat instanceof VRSFontStyle)){
			return false;
		}
		
		VRSFontStyle that = (VRSFontStyle)oThat;			
		return (bold == that.bold && italic == that.italic
				&& underlined == that.underlined && struckThrough == that.struckThrough
				&& superScript == that.superScript && subScript == that.subScript
				&& shadowed == that.shadowed);			
	}
	
	/**
	 * Hashing the toString text stays consistent with equals because both cover the same seven
	 * flags; e.g. only bold set hashes the string "true:false:false:false:false:false:false".
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	/**
	 * Unique string presentation of this object
	 *
	 * @return Unique string presentation
	 */
	@Override
	public String toString() {
		StringBuilder sbuf = new StringBuilder();
		sbuf.append(getBold());
		sbuf.append(":");
		sbuf.append(getItalic());
		sbuf.append(":");
		sbuf.append(getUnderlined());
		sbuf.append(":");
		sbuf.append(getStruckThrough());
		sbuf.append(":");
		sbuf.append(getSuperScript());	
		sbuf.append(":");
		sbuf.append(getSubScript());
		sbuf.append(":");
		sbuf.append(getShadowed());
		return sbuf.toString();
	}
	
	/**
	 * Append the XML representation the font style.
	 * 
	 * @param sbuf
	 */
	public void appendXML(StringBuilder sbuf) {
		// Passing -1 makes the two-argument form leave out the id attribute.
		appendXML(sbuf, -1);
	}
	
	/**
	 * Append the XML representation the font style.
	 * 
	 * @param sbuf
	 * @param id
	 */
	public void appendXML(StringBuilder sbuf, final int id) {
		// Writes the same seven child element names that the XPath constructor reads, each holding
		// the getYN text of its flag, and adds the id attribute only when id is zero or more.
		ComponentXMLUtility.beginTag(sbuf, "FntStyl");
		if (id >= 0) {
			ComponentXMLUtility.addAttribute(sbuf, "id", Integer.toString(id));
		}
		ComponentXMLUtility.endTag(sbuf, true);
		ComponentXMLUtility.appendElement(sbuf, "FntBold", ComponentXMLUtility.getYN(getBold()));
		ComponentXMLUtility.appendElement(sbuf, "FntItl", ComponentXMLUtility.getYN(getItalic()));
		ComponentXMLUtility.appendElement(sbuf, "FntUl", ComponentXMLUtility.getYN(getUnderlined()));
		ComponentXMLUtility.appendElement(sbuf, "FntStrk", ComponentXMLUtility.getYN(getStruckThrough()));
		ComponentXMLUtility.appendElement(sbuf, "FntSup", ComponentXMLUtility.getYN(getSuperScript()));
		ComponentXMLUtility.appendElement(sbuf, "FntSub", ComponentXMLUtility.getYN(getSubScript()));
		ComponentXMLUtility.appendElement(sbuf, "FntShd", ComponentXMLUtility.getYN(getShadowed()));
		ComponentXMLUtility.closeElement(sbuf, "FntStyl");
	}
	
	/**
	 * Object.clone copies every field and all fields are primitives, so this copy is already fully
	 * independent; implementing Cloneable keeps clone from throwing.
	 */
	public VRSFontStyle deepClone() throws CloneNotSupportedException {
		VRSFontStyle clone = (VRSFontStyle)clone();
		return clone;
	}
	
	/**
	 * Returns the 1-based position of a value-equal style in fontStyleList, appending fontStyle
	 * first when none is there, or -1 when fontStyle is null. For an empty list the style is added
	 * at index 0 and 1 is returned, and a later call with an equal style finds index 0 and returns
	 * 1 again. The list must accept additions, and a null list throws when fontStyle is not null.
	 */
	public static int getFontStyleIndexFromList(List<VRSFontStyle> fontStyleList, VRSFontStyle fontStyle) {
		int index = -1;
		if (fontStyle != null) {
			int idx = fontStyleList.indexOf(fontStyle);
			if (idx < 0) {
				fontStyleList.add(fontStyle);
				idx = fontStyleList.indexOf(fontStyle);
			}
			index = idx + 1;
		}
		return index;
	}
}
