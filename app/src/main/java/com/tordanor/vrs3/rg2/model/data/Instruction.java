/*
 * Holds one parsed instruction as public string fields, built through SAXElementHandler
 * constructors that take the XMLReader and optionally the parent handler and element name. Cloning
 * fills inherited state through deepCloneBase, then copies the type and target references, which
 * the clone and original may share because strings are immutable.
 */
package com.tordanor.vrs3.rg2.model.data;

import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class Instruction extends SAXElementHandler {
	
	private static final long serialVersionUID = 1L;
	
	public String type;

	public String target;
	
	public String Delcomp;
	
	public String Delsect;

	public Instruction() {
	}
	
	public Instruction (XMLReader parser) {
		super(parser);
	}
	
	public Instruction (XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
	}
	
	public String toXML() {
		return XMLUtil.openTag("Instruction") + XMLUtil.createElement("type", type)
				+ XMLUtil.createElement("target", target) + XMLUtil.createElement("Delcomp", Delcomp)
				+ XMLUtil.createElement("Delsect", Delsect) + XMLUtil.closeTag("Instruction");
	}
	
	@Override
	public Instruction deepClone() {
		Instruction clone = new Instruction();
		
		super.deepCloneBase(clone);
		
		clone.type = type;
		clone.target = target;
		clone.Delcomp = Delcomp;
		clone.Delsect = Delsect;
		
		return clone;
	}
}
