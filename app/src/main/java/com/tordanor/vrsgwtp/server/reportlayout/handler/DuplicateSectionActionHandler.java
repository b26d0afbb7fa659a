package com.tordanor.vrsgwtp.server.reportlayout.handler;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.gwtplatform.dispatch.server.ExecutionContext;
import com.gwtplatform.dispatch.shared.ActionException;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrsgwt.shared.reportlayout.Area;
import com.tordanor.vrsgwt.shared.reportlayout.Component;
import com.tordanor.vrsgwt.shared.reportlayout.Item;
import com.tordanor.vrsgwt.shared.reportlayout.Section;
import com.tordanor.vrsgwt.shared.reportlayout.SharedAxis;
import com.tordanor.vrsgwtp.client.reportlayout.action.DuplicateSection;
import com.tordanor.vrsgwtp.client.reportlayout.action.DuplicateSectionResult;
import com.tordanor.vrsgwtp.server.common.handler.VRSAbstractActionHandler;
import com.tordanor.vrsgwtp.server.core.util.GWTCommonHelper;
import com.tordanor.vrsgwtp.server.reportlayout.util.ReportComponentHelper;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles a DuplicateSection action by copying, on the server, every component in a section and
 * pointing the section at the copies. Components in the header, the body, each area and the footer
 * each go to ReportComponentHelper.create, and each one's id is replaced by the new id. Any
 * shared-axis item that named the old id is moved to the new id. The same Section object, now
 * holding the new ids, is sent back to the client.
 */
public class DuplicateSectionActionHandler extends VRSAbstractActionHandler<DuplicateSection, DuplicateSectionResult> {
	
	private static Log logManager = LogFactory.getLog(DuplicateSectionActionHandler.class);

	@Inject
	public DuplicateSectionActionHandler(ServletContext servletContext,
			Provider<HttpServletRequest> requestProvider) {
		super(servletContext, requestProvider);
	}

	@Override
	public DuplicateSectionResult execute(DuplicateSection action,
			ExecutionContext context) throws ActionException {
		try {
			final HttpServletRequest req = requestProvider.get();
			// Tenancy and user come from the session, not from the action.
			int tid = GWTCommonHelper.getTidFromSession(req);
			int userId = GWTCommonHelper.getUserIdFromSession(req);
			
			Section section = action.getSection();
			
			// Header and footer are used without null checks, so the incoming section must carry
			// both.
			for (Component comp : section.getHeader().getComponents()) {
				// duplicateComponent runs before setId, so both the copy and the shared-axis
				// update see the original id.
				comp.setId(duplicateComponent(tid, section, userId, comp));
			}
			for (Component comp : section.getComponents()) {
				comp.setId(duplicateComponent(tid, section, userId, comp));
			}
			for (Area area : section.getAreas()) {
				for (Component comp : area.getComponents()) {
					comp.setId(duplicateComponent(tid, section, userId, comp));
				}
			}
			for (Component comp : section.getFooter().getComponents()) {
				comp.setId(duplicateComponent(tid, section, userId, comp));
			}

			return new DuplicateSectionResult(section);		
			} catch (Exception e) {
				String errorMessage = "Exception caught in execute of DuplicateSectionActionHandler: " + e.getMessage();
				logManager.error(errorMessage, e);
			
			throw new ActionException(errorMessage);
		}
	}

	@Override
	public void undo(DuplicateSection action, DuplicateSectionResult result,
			ExecutionContext context) throws ActionException {
	}

	public Class<DuplicateSection> getActionType() {
		return DuplicateSection.class;
	}
	
	/**
	 * Creates the copy from the component's current id, with true as the last argument to create.
	 * It then rewires shared-axis references before the caller overwrites the component's id.
	 */
	private Integer duplicateComponent(int tid, Section section, int userId,
			Component component) throws VermilionNonFatalException,
			VermilionFatalException {
		Integer newComponentId = ReportComponentHelper.create(tid, userId, component.getId(), true);

		updateSharedAxis(section, component.getId(), newComponentId);
		
		return newComponentId;
	}

	/**
	 * A section without a shared axis is left unchanged. Every item holding the old id moves to
	 * the new one, so several items on the same component all follow it.
	 */
	private void updateSharedAxis(Section section, int oldComponentId, Integer newComponentId) {
		SharedAxis sharedAxis = section.getSharedAxis();
		if (sharedAxis != null) {
			for (Item item : sharedAxis.getItemsList()) {
				if (oldComponentId == item.getComponentId()) {
					item.setComponentId(newComponentId);
				}
			}
		}
	}
	
}
