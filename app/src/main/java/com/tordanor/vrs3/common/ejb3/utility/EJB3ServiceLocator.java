/*
 * Base of the Local, Remote and WebClient service locators: finds the EJB 3 session beans by JNDI
 * name and hands them out under their service interfaces. Each bean <X>Bean is bound under
 * "<X>Bean/local" for its @Local view and "<X>Bean/remote" for its @Remote view. A locator made
 * for a remote deployment looks the remote views up through the remote provider of
 * VermilionJNDI.properties (REMOTE_PROVIDER_URL); otherwise the local views are looked up through
 * the local context. ServiceLocator holds both contexts and caches what it found.
 */
package com.tordanor.vrs3.common.ejb3.utility;

import com.tordanor.vrs.common.exception.ServiceLocatorException;
import com.tordanor.vrs.common.util.ServiceLocator;
import com.tordanor.vrs3.common.ejb3.service.CommonService;
import com.tordanor.vrs3.core.ejb3.service.AuditTrailService;
import com.tordanor.vrs3.core.ejb3.service.AuditTrailStageService;
import com.tordanor.vrs3.core.ejb3.service.EntityService;
import com.tordanor.vrs3.core.ejb3.service.EntityFieldService;
import com.tordanor.vrs3.core.ejb3.service.TenantService;
import com.tordanor.vrs3.core.ejb3.service.UserService;
import com.tordanor.vrs3.reportdefinition.ejb3.service.ComponentDefinitionService;
import com.tordanor.vrs3.reportdefinition.ejb3.service.WidgetService;
import com.tordanor.vrs3.rg2.ejb3.service.InstantPreviewService;
import com.tordanor.vrs3.rg2.ejb3.service.ReportGenerationService;
import com.tordanor.vrs3.rg2.ejb3.service.RgReportErrorLogService;
import com.tordanor.vrs3.rg2.ejb3.service.RgReportRevisionService;
import com.tordanor.vrs3.rg2.ejb3.service.RgReportXMLService;
import com.tordanor.vrs3.rg2.ejb3.service.ThumbnailImageService;
import com.tordanor.vrs3.rg2.ejb3.service.TranslationService;
import com.tordanor.vrs3.wf.ejb3.service.ObligationService;
import com.tordanor.vrs3.wf.ejb3.service.ObligationRuleService;
import com.tordanor.vrs3.wf.ejb3.service.ObligationSyncService;

import javax.ejb.EJBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EJB3ServiceLocator {

	private static Log log = LogFactory.getLog(EJB3ServiceLocator.class);

	private final boolean remoteDeployment;

	/** A locator of the local views. */
	public EJB3ServiceLocator() {
		this(false);
	}

	/**
	 * @param remoteDeployment look up the remote views through the remote provider
	 */
	public EJB3ServiceLocator(boolean remoteDeployment) {
		this.remoteDeployment = remoteDeployment;
	}

	/**
	 * The view of the bean: "<beanName>/remote" or "<beanName>/local".
	 *
	 * @throws EJBException when the name is not bound
	 */
	private Object lookup(String beanName) {
		String jndiName = beanName + (remoteDeployment ? "/remote" : "/local");
		try {
			if (remoteDeployment) {
				return ServiceLocator.getInstance().getRemoteResource(jndiName);
			}
			return ServiceLocator.getInstance().getResource(jndiName);
		} catch (ServiceLocatorException e) {
			if (!remoteDeployment) {
				// local views exist only inside the server: a process outside it (a tool) takes the
				// remote view of the same service
				try {
					return ServiceLocator.getInstance().getRemoteResource(beanName + "/remote");
				} catch (ServiceLocatorException remoteFailure) {
					// reported below with the local name
				}
			}
			log.error("Cannot look up EJB 3 service [" + jndiName + "]: " + e.getMessage());
			throw new EJBException("Cannot look up EJB 3 service [" + jndiName + "]: " + e.getMessage());
		}
	}

	public AuditTrailService getAuditTrailService() {
		return (AuditTrailService) lookup("AuditTrailBean");
	}

	public AuditTrailStageService getAuditTrailStageService() {
		return (AuditTrailStageService) lookup("AuditTrailStageBean");
	}

	public CommonService getCommonService() {
		return (CommonService) lookup("CommonBean");
	}

	public ComponentDefinitionService getComponentDefinitionService() {
		return (ComponentDefinitionService) lookup("ComponentDefinitionBean");
	}

	public EntityService getEntityService() {
		return (EntityService) lookup("EntityBean");
	}

	public EntityFieldService getEntityFieldService() {
		return (EntityFieldService) lookup("EntityFieldBean");
	}

	public InstantPreviewService getInstantPreviewService() {
		return (InstantPreviewService) lookup("InstantPreviewBean");
	}

	public ObligationService getObligationService() {
		return (ObligationService) lookup("ObligationBean");
	}

	public ObligationRuleService getObligationRuleService() {
		return (ObligationRuleService) lookup("ObligationRuleBean");
	}

	public ObligationSyncService getObligationSyncService() {
		return (ObligationSyncService) lookup("ObligationSyncBean");
	}

	public ReportGenerationService getReportGenerationService() {
		return (ReportGenerationService) lookup("ReportGenerationBean");
	}

	public RgReportErrorLogService getRgReportErrorLogService() {
		return (RgReportErrorLogService) lookup("RgReportErrorLogBean");
	}

	public RgReportRevisionService getRgReportRevisionService() {
		return (RgReportRevisionService) lookup("RgReportRevisionBean");
	}

	public RgReportXMLService getRgReportXMLService() {
		return (RgReportXMLService) lookup("RgReportXMLBean");
	}

	public TenantService getTenantService() {
		return (TenantService) lookup("TenantBean");
	}

	public ThumbnailImageService getThumbnailImageService() {
		return (ThumbnailImageService) lookup("ThumbnailImageBean");
	}

	public TranslationService getTranslationService() {
		return (TranslationService) lookup("TranslationBean");
	}

	public UserService getUserService() {
		return (UserService) lookup("UserBean");
	}

	public WidgetService getWidgetService() {
		return (WidgetService) lookup("WidgetBean");
	}

}
