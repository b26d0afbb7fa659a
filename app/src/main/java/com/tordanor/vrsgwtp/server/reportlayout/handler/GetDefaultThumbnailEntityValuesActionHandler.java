/*
 * Builds the default entity selection used for thumbnails of a set of report components. It
 * collects the preview entity ids of those components. Any id that another preview entity
 * references is dropped, and the dropped ids are recorded under the referencing entity. One value
 * is then created per remaining entity, using the row id cached in the session, either as a plain
 * id and row pair or as full value data with calendar key formats standardised. The selection is
 * initialised through CoreBD, and any failure is logged and rethrown as ActionException.
 */
package com.tordanor.vrsgwtp.server.reportlayout.handler;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.gwtplatform.dispatch.server.ExecutionContext;
import com.gwtplatform.dispatch.shared.ActionException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.util.EntitySelectionHelper;
import com.tordanor.vrsgwt.shared.core.EntitySelection;
import com.tordanor.vrsgwt.shared.core.EntitySelectionValueData;
import com.tordanor.vrsgwtp.client.reportlayout.action.GetDefaultThumbnailEntityValues;
import com.tordanor.vrsgwtp.client.reportlayout.action.GetDefaultThumbnailEntityValuesResult;
import com.tordanor.vrsgwtp.server.common.handler.VRSAbstractActionHandler;
import com.tordanor.vrsgwtp.server.core.util.GWTCommonHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GetDefaultThumbnailEntityValuesActionHandler extends VRSAbstractActionHandler<GetDefaultThumbnailEntityValues, GetDefaultThumbnailEntityValuesResult> {
	private static Log logManager = LogFactory.getLog(GetDefaultThumbnailEntityValuesActionHandler.class);

	@Inject
	public GetDefaultThumbnailEntityValuesActionHandler(ServletContext servletContext, Provider<HttpServletRequest> requestProvider) {
		super(servletContext, requestProvider);
	}

	@Override
	public GetDefaultThumbnailEntityValuesResult execute(GetDefaultThumbnailEntityValues action, ExecutionContext context) throws ActionException {
		try {
			// Computed lazily, at most once per request, from the user's date format and shared by
			// every calendar value that has no format of its own.
			String defaultDateFormat = null;

			HttpServletRequest req = requestProvider.get();
			int tid = GWTCommonHelper.getTidFromSession(req);
			int userId = GWTCommonHelper.getUserIdFromSession(req);

			// derive the entity ids the report preview references - including referenced entity sets
			ArrayList<Integer> reportPreviewEntityIds = EntitySelectionHelper.getReportPreviewEntityIds(tid, userId, action.getComponentIds());
			// Only entities with a non-empty reference collection get a map entry.
			Map<Integer, Collection<Integer>> entityReferenceMap = new HashMap<Integer, Collection<Integer>>();
			for (Integer reportPreviewEntityId : reportPreviewEntityIds) {
				Collection<Integer> entityReferences = EntitySelectionHelper.getReferencedEntities(tid, reportPreviewEntityId);
				if (entityReferences!=null && entityReferences.size()>0) {
					entityReferenceMap.put(reportPreviewEntityId, entityReferences);
				}
			}
			Map<Integer, Collection<Integer>> toResolveMap = new HashMap<Integer, Collection<Integer>>();
			for (Map.Entry<Integer, Collection<Integer>> referenceEntry : entityReferenceMap.entrySet()) {
				Collection<Integer> references = referenceEntry.getValue();
				
				// intersect the preview entity ids with the references
				Collection<Integer> tmpReportPreviewEntityIds = new HashSet<Integer>(reportPreviewEntityIds);
				// retainAll leaves the preview ids this entity references: preview ids 1, 2, 5
				// where entity 1 references 2 and 8 give {1=[2]}. An entry is made only when
				// retainAll reports a change, that is when some preview id is not among the
				// references.
				if (tmpReportPreviewEntityIds.retainAll(references)) {
					if (tmpReportPreviewEntityIds!=null && tmpReportPreviewEntityIds.size()>0) {
						toResolveMap.put(referenceEntry.getKey(), tmpReportPreviewEntityIds);
					}
				}
			}
			// Referenced ids leave the preview list, so in that example only 1 and 5 get values;
			// removeAll drops every occurrence from the ArrayList.
			for (Collection<Integer> entities : toResolveMap.values()) {
				reportPreviewEntityIds.removeAll(entities);
			}

			EntitySelection entitySelection = new EntitySelection(userId);

			// use the cached default preview rows to set the values for each entity
			HashMap<Integer, EntitySelectionHelper.DefaultEntityValue> defaultEntityValues = EntitySelectionHelper.getSessionEntityDefaultValues(req);
			for (int reportPreviewEntityId : reportPreviewEntityIds) {
				// An entity with no cached session default is given row id 0.
				int reportPreviewEntityRowId = 0;
				EntitySelectionHelper.DefaultEntityValue defaultValue = defaultEntityValues.get(reportPreviewEntityId);
				if (defaultValue!=null) {
					reportPreviewEntityRowId = defaultValue.getEntityRowId();
				}

				// Both branches attach this entity's dropped ids as a fresh HashSet copy, so each
				// value owns its set; in the example entity 1 carries refs {2}.
				if (action.fetchEntityRowData()) {
					// need to get entity selection val data from cache
					EntitySelectionValueData entitySelValData = EntitySelectionHelper.getEntitySelectionValueData(tid, userId, reportPreviewEntityId, reportPreviewEntityRowId);
					// Calendar values always leave with a standardised key format: their own when
					// present, otherwise the user's default.
					if (entitySelValData.getSelectionType().equals(EntitySelectionValueData.SelectionType.CALENDAR)) {
						// standardise the key field format of a calendar value
						if (entitySelValData.getKeyFieldFormat()==null || entitySelValData.getKeyFieldFormat().length()==0) {
							// no format - will need to apply a default based on the users preferences
							if (defaultDateFormat==null) {
								defaultDateFormat = VRMUtility.standardiseFormat(GWTCommonHelper.getDefaultDateFromat(req));
							}
							entitySelValData.setKeyFieldFormat(defaultDateFormat);
						} else {
							// if the value read has a format get it and parse the date pattern
							entitySelValData.setKeyFieldFormat(VRMUtility.standardiseFormat(entitySelValData.getKeyFieldFormat()));
						}
					}
					
					// if the value read has been substituted - add the originals to the references collection so they can be reset as required
					if (toResolveMap.containsKey(reportPreviewEntityId)) {
						// has substituted references
						entitySelValData.setEntityRefs( new HashSet<Integer>(toResolveMap.get(reportPreviewEntityId)) );
					}

					entitySelection.addEntityValue(entitySelValData);
				} else {
					// use standard entity selection val data ctor
					EntitySelectionValueData entitySelValData = new EntitySelectionValueData(reportPreviewEntityId, reportPreviewEntityRowId);
					
					// if the value read has been substituted - add the originals to the references collection so they can be reset as required
					if (toResolveMap.containsKey(reportPreviewEntityId)) {
						// has substituted references
						entitySelValData.setEntityRefs( new HashSet<Integer>(toResolveMap.get(reportPreviewEntityId)) );
					}
					
					entitySelection.addEntityValue(entitySelValData);
				}
			}
			// The initialised selection replaces the local one and is what the result carries.
			entitySelection = CoreBD.initialiseEntitySelection(tid, userId, entitySelection, EntitySelectionHelper.EntitySelectionType.DEFAULT, 0, true, null);
			
			return new GetDefaultThumbnailEntityValuesResult(entitySelection);
		} catch (Exception e) {
			// Every exception is logged with its stack trace, but the client receives only the
			// message text.
			String errorMessage = "Exception caught in execute of GetDefaultThumbnailEntityValuesActionHandler: " + e.getMessage();
    		logManager.error(errorMessage, e);
			throw new ActionException(errorMessage);
		}
	}

	/**
	 * Undo is a no-op.
	 */
	@Override
	public void undo(GetDefaultThumbnailEntityValues action, GetDefaultThumbnailEntityValuesResult result, ExecutionContext context) throws ActionException {
	}

	public Class<GetDefaultThumbnailEntityValues> getActionType() {
		return GetDefaultThumbnailEntityValues.class;
	}
}
