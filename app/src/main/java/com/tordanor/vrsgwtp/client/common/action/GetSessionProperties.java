/*
 * Asks the server for the values of the named tenant properties, answered by
 * SessionPropertiesActionHandler with a SessionPropertiesResult.
 */
package com.tordanor.vrsgwtp.client.common.action;

import com.gwtplatform.dispatch.shared.ActionImpl;

import java.util.ArrayList;

public class GetSessionProperties extends ActionImpl<SessionPropertiesResult> {

	private ArrayList<String> props;

	/**
	 * For serialisation only.
	 */
	protected GetSessionProperties() {
	}

	public GetSessionProperties(ArrayList<String> props) {
		this.props = props;
	}

	public ArrayList<String> getProps() {
		return props;
	}
}
