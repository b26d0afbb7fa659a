/*
 * Base of the GWTP action handlers: keeps the servlet context and the provider of the current
 * HTTP request, both injected by Guice, for the handlers to read the session and context from.
 */
package com.tordanor.vrsgwtp.server.common.handler;

import com.google.inject.Provider;
import com.gwtplatform.dispatch.server.actionhandler.ActionHandler;
import com.gwtplatform.dispatch.shared.Action;
import com.gwtplatform.dispatch.shared.Result;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public abstract class VRSAbstractActionHandler<A extends Action<R>, R extends Result> implements ActionHandler<A, R> {

	protected final ServletContext servletContext;
	protected final Provider<HttpServletRequest> requestProvider;

	public VRSAbstractActionHandler(final ServletContext servletContext,
			final Provider<HttpServletRequest> requestProvider) {
		this.servletContext = servletContext;
		this.requestProvider = requestProvider;
	}
}
