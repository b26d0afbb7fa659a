/*
 * Creates report components for the report layout editor on the server.
 */
package com.tordanor.vrsgwtp.server.reportlayout.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs.reportdefinition.biz.data.DuplicateCompData;
import com.tordanor.vrs3.common.ejb3.utility.WebClientEJB3ServiceLocator;

public class ReportComponentHelper {

	/**
	 * Creates a copy of component compId for user uid and returns the id of the copy. With
	 * duplicateThumbnail the copy also takes over the thumbnail instance of the original, so it
	 * shows the same thumbnail until it is regenerated.
	 */
	public static Integer create(int tid, int uid, int compId, boolean duplicateThumbnail)
			throws VermilionNonFatalException, VermilionFatalException {
		ViewCompListData componentListData = new ViewCompListData();
		DuplicateCompData compData = new DuplicateCompData();
		compData.setCompId(compId);
		compData.setUserId(uid);
		componentListData.add(compData);

		componentListData = ReportDefinitionBD.addDuplicateReportComponent(tid, componentListData);
		int newCompId = ((DuplicateCompData) componentListData.getCompAt(0)).getNewComponentId();

		if (duplicateThumbnail) {
			WebClientEJB3ServiceLocator.getInstance().getComponentDefinitionService()
					.duplicateThumbnailInstanceId(tid, compId, newCompId);
		}
		return newCompId;
	}
}
