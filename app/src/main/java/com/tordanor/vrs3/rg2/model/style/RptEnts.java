/*
 * Base for element lists that serialize a list of Ent children under a tag that the subclass sets
 * through topTag. toXML wraps each entry's own XML in that tag, and deepCloneBase lets subclass
 * clone methods copy the entries deeply.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public abstract class RptEnts extends SAXElementHandler {
	private static final long serialVersionUID = 1L;
	/**
	 * Empty by default, so a subclass must assign it before toXML, which uses it for both the
	 * opening and the closing tag.
	 */
	protected String topTag = "";
	@VRSXMLElement(complexType = true)
	public List<Ent> Ent;

	public RptEnts() {
	}

	public RptEnts(XMLReader parser) {
		super(parser);
	}

	public RptEnts(XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
	}

	/**
	 * A null Ent list writes just the opening and closing tags, with no children.
	 */
	public String toXML() {
		StringBuilder sb = new StringBuilder();

		// Open element
		sb.append(XMLUtil.openTag(this.topTag));

		// Generate children
		if (this.Ent != null) {
			for (Ent ent : this.Ent) {
				sb.append(ent.toXML());
			}
		}

		// Close element
		sb.append(XMLUtil.closeTag(this.topTag));

		return sb.toString();
	}

	protected void deepCloneBase(final RptEnts clonedRptEnts) {
		super.deepCloneBase(clonedRptEnts);

		if (this.Ent != null) {
			// Each entry is deep-cloned into a new list sized to the source, so the clone shares
			// no Ent objects. A null list leaves the clone's Ent unchanged.
			clonedRptEnts.Ent= new ArrayList<Ent>(this.Ent.size());
			for(Ent instance : this.Ent) {
				clonedRptEnts.Ent.add(instance.deepClone());
			}
		}
	}
}
