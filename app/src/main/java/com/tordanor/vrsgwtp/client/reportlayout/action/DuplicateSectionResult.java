/*
 * The duplicated section returned for a DuplicateSection action.
 */
package com.tordanor.vrsgwtp.client.reportlayout.action;

import com.gwtplatform.dispatch.shared.Result;
import com.tordanor.vrsgwt.shared.reportlayout.Section;

public class DuplicateSectionResult implements Result {

	private static final long serialVersionUID = 1L;

	private Section section;

	/**
	 * For serialisation only.
	 */
	protected DuplicateSectionResult() {
	}

	public DuplicateSectionResult(Section section) {
		this.section = section;
	}

	public Section getSection() {
		return section;
	}
}
