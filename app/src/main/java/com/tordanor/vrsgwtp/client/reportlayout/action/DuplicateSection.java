/*
 * Asks the server to copy every component of a section, answered by
 * DuplicateSectionActionHandler with the section holding the new component ids.
 */
package com.tordanor.vrsgwtp.client.reportlayout.action;

import com.gwtplatform.dispatch.shared.ActionImpl;
import com.tordanor.vrsgwt.shared.reportlayout.Section;

public class DuplicateSection extends ActionImpl<DuplicateSectionResult> {

	private Section section;

	/**
	 * For serialisation only.
	 */
	protected DuplicateSection() {
	}

	public DuplicateSection(Section section) {
		this.section = section;
	}

	public Section getSection() {
		return section;
	}
}
