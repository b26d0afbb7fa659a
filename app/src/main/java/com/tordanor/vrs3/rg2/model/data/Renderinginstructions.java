/*
 * Wraps the Instruction children parsed under one element. The list field shares its name with the
 * Instruction class, so Instruction means the type in declarations and generics but the list in
 * expressions such as Instruction.size().
 */
package com.tordanor.vrs3.rg2.model.data;

import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class Renderinginstructions extends SAXElementHandler {
	private static final long serialVersionUID = 1L;
	
	@VRSXMLElement(complexType = true)
	public List <Instruction> Instruction;

	public Renderinginstructions() {
	}
	
	public Renderinginstructions (XMLReader parser) {
		super(parser);
	}
	
	public Renderinginstructions (XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
	}
	/**
	 * Writes the instructions under the element that Data's field of this class is named after,
	 * so a Data handler reads them back into that field.
	 */
	public String toXML() {
		StringBuilder sb = new StringBuilder(XMLUtil.openTag("Renderinginstructions"));
		if (Instruction != null) {
			for (Instruction instructionObject: Instruction) {
				sb.append(instructionObject.toXML());
			}
		}
		return sb.append(XMLUtil.closeTag("Renderinginstructions")).toString();
	}
	@Override
	public Renderinginstructions deepClone() {
		Renderinginstructions clone = new Renderinginstructions();
		
		super.deepCloneBase(clone);
		
		// A null list stays null in the clone; otherwise a list presized to the same length is
		// filled with per-element clones, so the copy holds no Instruction object from the
		// original.
		if (Instruction != null) {
			clone.Instruction = new ArrayList <Instruction> (Instruction.size());
			for (Instruction instructionObject: Instruction) {
				clone.Instruction.add(instructionObject.deepClone());
			}
		}
		
		return clone;
	}
}
