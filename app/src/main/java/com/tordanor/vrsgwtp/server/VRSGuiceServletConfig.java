/*
 * Starts the GWTP dispatch of the report-layout editor: the listener of web.xml that creates the
 * Guice injector for GuiceFilter. Its ServletModule serves GWTP's DispatchServiceImpl under
 * <GWT module>/dispatch/, with the session cookie JSESSIONID as the security cookie that the
 * secured actions (ActionImpl) must echo, and its HandlerModule binds each action to its handler.
 * It also puts the server's HTTP address, as CommonBD gives it, into the context attribute
 * serverHttpAddress that the handlers hand to the client.
 */
package com.tordanor.vrsgwtp.server;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.servlet.GuiceServletContextListener;
import com.google.inject.servlet.ServletModule;
import com.gwtplatform.dispatch.server.guice.DispatchServiceImpl;
import com.gwtplatform.dispatch.server.guice.HandlerModule;
import com.gwtplatform.dispatch.shared.SecurityCookie;
import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrsgwtp.client.common.action.GetSessionProperties;
import com.tordanor.vrsgwtp.client.reportlayout.action.DuplicateSection;
import com.tordanor.vrsgwtp.client.reportlayout.action.GetComponentThumbnail;
import com.tordanor.vrsgwtp.client.reportlayout.action.GetDefaultThumbnailEntityValues;
import com.tordanor.vrsgwtp.server.common.handler.SessionPropertiesActionHandler;
import com.tordanor.vrsgwtp.server.reportlayout.handler.DuplicateSectionActionHandler;
import com.tordanor.vrsgwtp.server.reportlayout.handler.GetComponentThumbnailActionHandler;
import com.tordanor.vrsgwtp.server.reportlayout.handler.GetDefaultThumbnailEntityValuesActionHandler;

import javax.servlet.ServletContextEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VRSGuiceServletConfig extends GuiceServletContextListener {

	private static Log log = LogFactory.getLog(VRSGuiceServletConfig.class);

	@Override
	public void contextInitialized(ServletContextEvent event) {
		super.contextInitialized(event);
		try {
			event.getServletContext().setAttribute("serverHttpAddress", CommonBD.getServerHttpAddress());
		} catch (Exception e) {
			log.error("Cannot determine the server's HTTP address: " + e.getMessage(), e);
		}
	}

	@Override
	protected Injector getInjector() {
		return Guice.createInjector(new ServletModule() {
			@Override
			protected void configureServlets() {
				bindConstant().annotatedWith(SecurityCookie.class).to("JSESSIONID");
				serveRegex("/[^/]+/dispatch/.*").with(DispatchServiceImpl.class);
			}
		}, new HandlerModule() {
			@Override
			protected void configureHandlers() {
				bindHandler(GetSessionProperties.class, SessionPropertiesActionHandler.class);
				bindHandler(DuplicateSection.class, DuplicateSectionActionHandler.class);
				bindHandler(GetComponentThumbnail.class, GetComponentThumbnailActionHandler.class);
				bindHandler(GetDefaultThumbnailEntityValues.class, GetDefaultThumbnailEntityValuesActionHandler.class);
			}
		});
	}
}
